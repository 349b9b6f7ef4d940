package com.renrorex.fs.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.gson.Gson
import java.io.File

val gson = Gson()

/**
 * lazy without synchronisation, for values that are only touched on the main thread.
 */
fun <T> lazyFast(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun toast(fragment: Fragment, msg: String) {
    fragment.context?.let { toast(it, msg) }
}

fun toast(fragment: Fragment, @StringRes msg: Int) {
    fragment.context?.let { toast(it, it.getString(msg)) }
}

fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * A disabled view is also dimmed.
 */
fun View.enabled(enable: Boolean) {
    isEnabled = enable
    alpha = if (enable) 1f else 0.5f
}

fun <T> LiveData<T>.observeX(owner: LifecycleOwner, block: (T?) -> Unit) {
    observe(owner, Observer { block(it) })
}

fun View.dp(value: Int): Float = value * resources.displayMetrics.density

/**
 * Loads url with Glide. placeholder shows while loading, default when the url is empty or fails.
 */
fun ImageView.loadImage(
    url: String?,
    centerInside: Boolean = false,
    cornerRadius: Boolean = false,
    placeholder: Int = 0,
    default: Int = 0
) {
    var options = RequestOptions().placeholder(placeholder).error(default).fallback(default)
    if (centerInside) options = options.centerInside()
    if (cornerRadius) options = options.transform(CircleCrop())
    // a local file is rewritten in place (the avatar crop), so its modification time keys the caches
    if (url != null && File(url).isFile) options = options.signature(ObjectKey(File(url).lastModified()))
    Glide.with(this).load(if (url.isNullOrEmpty()) null else url).apply(options).into(this)
}
