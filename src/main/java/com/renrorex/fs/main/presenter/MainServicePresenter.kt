package com.renrorex.fs.main.presenter

import androidx.lifecycle.LifecycleOwner
import com.renrorex.fs.api.MainService
import com.renrorex.fs.api.RetrofitFactory
import com.renrorex.fs.main.ALog
import com.renrorex.fs.ui.UILifecycle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs MainService requests on the main thread's coroutines, cancelled when the owner is destroyed.
 */
open class MainServicePresenter(owner: LifecycleOwner, private val view: BaseView) : CoroutineScope {
    private val job = SupervisorJob()

    /**
     * A request started with plain launch that fails also ends in onError.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + CoroutineExceptionHandler { _, e -> onError(e) }

    init {
        UILifecycle(owner) { onRelease() }
    }

    open fun getView(): BaseView = view

    fun getService(): MainService = RetrofitFactory.mainService

    /**
     * Reports loading, then completion; a failed request goes to onError.
     */
    fun apiLaunch(block: suspend CoroutineScope.() -> Unit) = launch {
        getView().onLoading()
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onError(e)
        } finally {
            getView().onComplete()
        }
    }

    open fun onError(error: Throwable) {
        getView().onError(error)
    }

    fun postMessage(result: Result<*>) {
        getView().onMessage(result.message ?: "", result.code)
    }

    fun log(msg: Any?) = ALog.p(msg.toString())

    open fun onRelease() {
        cancel()
    }
}
