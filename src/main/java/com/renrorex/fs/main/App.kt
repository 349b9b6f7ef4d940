package com.renrorex.fs.main

import android.app.Application
import android.content.Context
import com.liulishuo.filedownloader.FileDownloader
import com.renrorex.fs.account.Account
import com.renrorex.fs.contents.bean.MyObjectBox
import io.objectbox.BoxStore

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Companion.applicationContext = this
        // Account must be bound before any screen reads it.
        Account.invoke(this)
        FileDownloader.setup(this)
    }

    companion object {
        /**
         * The home page shown (1 to 3), which picks backgrounds and the content type.
         */
        var HOME_INDEX = 1
        var canPlay = false
        var canDown = false
        var hasNetWork = true
        var is2g3g4g = false
        lateinit var applicationContext: Context

        /**
         * Opened on first use, by MediaDataManager.
         */
        val boxStore: BoxStore by lazy { MyObjectBox.builder().androidContext(applicationContext).build() }
    }
}
