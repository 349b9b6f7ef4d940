/*
 * Handles avatar selection and upload and profile edits. selectAvatarImage opens the camera or
 * gallery, and avatarOnResult takes the results. Each image goes to UCrop for a square crop into a
 * cache file, which is then passed to the view. uploadAvatar and update send their data to the
 * service, store successful values in Account, and post the reply.
 */
package com.renrorex.fs.profile.myprofile.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.renrorex.fs.account.Account
import com.renrorex.fs.main.ALog
import com.renrorex.fs.main.presenter.MainServicePresenter
import com.yalantis.ucrop.UCrop

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * avatarOnResult uses these request codes to tell a gallery pick from a camera capture.
 */
private const val REQUEST_CODE_PICK = 10086
private const val REQUEST_CODE_CAPTURE = 10087
class MyProfilePresenter(owner: LifecycleOwner, private val view: MyProfileView) :
    MainServicePresenter(owner, view) {

    /**
     * Each selection overwrites both files. The capture target is kept separate from the crop
     * output, so UCrop reads one file and writes the other.
     */
    private fun avatarCacheFile(cx: Context) = File(cx.externalCacheDir, "avatar_cache.jpg")
    private fun avatarTmpCacheFile(cx: Context) = File(cx.externalCacheDir, "avatar_cache_tmp.jpg")

    fun selectAvatarImage(frg: Fragment, capture: Boolean) {
        // With no attached context, no activity can be started, so the call is dropped.
        val cx = frg.context ?: return
        if (capture) {
            frg.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                val outImagePath = avatarTmpCacheFile(cx)
                // The camera app writes into the temporary file through the app's FileProvider
                val contentUri = FileProvider.getUriForFile(cx, "com.renrorex.fs.provider", outImagePath)
                putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            }, REQUEST_CODE_CAPTURE)
        } else {
            frg.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                type = "image/*"
            }, REQUEST_CODE_PICK)
        }
    }

    fun avatarOnResult(frg: Fragment, intent: Intent?, requestCode: Int) {
        val cx = frg.context ?: return
        when (requestCode) {
            // A pick result with no data URI is ignored.
            REQUEST_CODE_PICK -> intent?.data?.let {
                UCrop.of(it, Uri.fromFile(avatarCacheFile(cx)))
                    .withAspectRatio(1f, 1f)
                    .start(cx, frg)
            }
            // The camera returns no URI here, so the photo is read back from the temporary file
            // given as EXTRA_OUTPUT.
            REQUEST_CODE_CAPTURE -> {
                UCrop.of(Uri.fromFile(avatarTmpCacheFile(cx)), Uri.fromFile(avatarCacheFile(cx)))
                    .withAspectRatio(1F, 1F)
                    .start(cx, frg)
            }
            UCrop.REQUEST_CROP -> {
                view.onSelectAvatarDataCallback(avatarCacheFile(cx))
            }
        }
    }

    /**
     * A null argument leaves the matching Account field unchanged, so update(gender = 1) stores
     * only the gender.
     */
    fun update(nickname: String? = null, gender: Int? = null) {
        apiLaunch {
            val localData = getService().updateMyProfile(nickname, gender).await()
            log(localData)
            if (localData.success) {
                if (nickname != null) Account.updateNickName(nickname)
                if (gender != null) Account.updateGender(gender)
            }
            postMessage(localData)
        }
    }

    fun uploadAvatar(file: File) {
        view.onUploadAvatarStart()
        launch {
            // The file is read and the part built on the IO dispatcher, and only the parts list
            // leaves the block.
            val part = withContext(Dispatchers.IO) {
                log("file:${file.exists()}")
                val reqBody = RequestBody.create(MediaType.parse("image/jpg"), file)
                MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, reqBody)
                    .build().parts()
            }

            val localData = getService().uploadAvatar(part).await()
            log(localData)
            postMessage(localData)
            if (localData.success)
            {
                // The avatar is stored only when the response data is a String.
                localData.data.apply {
                    if (this is String)
                    {
                        Account.updateAvatar(this)
                        ALog.p("头像上传完成：" + this)
                    }
                }
                view.onUploadAvatarFinish(file)
            }
        }.invokeOnCompletion {
            // This runs whenever the job ends, whether it succeeds, fails or is cancelled, so the
            // view always gets a finish call with null.
            view.onUploadAvatarFinish(null)
        }
    }
}
