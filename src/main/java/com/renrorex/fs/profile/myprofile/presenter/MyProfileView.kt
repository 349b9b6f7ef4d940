/*
 * Callbacks from the presenter: the cropped avatar file, upload start, and upload finish.
 */
package com.renrorex.fs.profile.myprofile.presenter

import com.renrorex.fs.main.presenter.BaseView

import java.io.File

interface MyProfileView : BaseView {
    fun onSelectAvatarDataCallback(file: File)

    fun onUploadAvatarStart()
    fun onUploadAvatarFinish(avatar: File?)
}
