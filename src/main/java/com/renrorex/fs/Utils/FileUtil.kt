/*
 * Thin file helpers whose failures are silent: an empty name counts as absent, and the results of
 * mkdirs and delete are ignored.
 */
package com.renrorex.fs.Utils

import java.io.File

object FileUtil {

    @JvmStatic
    fun existsFileInDirPath(dirPath: String, name: String): Boolean = name.isNotEmpty() && File(dirPath, name).isFile

    @JvmStatic
    fun mkDerectory(dir: File) {
        if (!dir.exists()) dir.mkdirs()
    }

    @JvmStatic
    fun deleteFile(path: String?) {
        if (path != null) File(path).delete()
    }
}
