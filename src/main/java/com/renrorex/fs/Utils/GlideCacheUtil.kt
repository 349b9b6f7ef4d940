/*
 * One shared instance measures and clears Glide's photo disk cache directory. A null context gives
 * an empty size text or does nothing.
 */
package com.renrorex.fs.Utils

import android.content.Context
import android.text.format.Formatter
import com.bumptech.glide.Glide
import java.io.File

/**
 * Size and clearing of Glide's disk and memory caches.
 */
class GlideCacheUtil private constructor() {

    fun getCacheSize(context: Context?): String {
        context ?: return ""
        val dir = Glide.getPhotoCacheDir(context)
        return Formatter.formatFileSize(context, dir?.let { folderSize(it) } ?: 0L)
    }

    fun clearImageAllCache(context: Context?) {
        context ?: return
        // Glide requires clearMemory to run on the main thread, so this method must be called from
        // it.
        Glide.get(context).clearMemory()
        Glide.getPhotoCacheDir(context)?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Sums file lengths recursively; a directory that cannot be listed counts as 0.
     */
    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0L else file.length()

    companion object {
        private val instance = GlideCacheUtil()

        fun getInstance() = instance
    }
}
