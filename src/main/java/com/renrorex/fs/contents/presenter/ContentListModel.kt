/*
 * Holds one page of a content list as parsed data: totals plus an optional list of items, each
 * item deriving two flags from its integer isFree code.
 */
package com.renrorex.fs.contents.presenter

data class ContentListModel(val totalElements: Int = 0, val totalPages: Int = 0,
                            val content: MutableList<ContentModel>? = null) {
    data class ContentModel(val descr: String, val id: Int = 0, private val isFree: Int = 0,
                            val issueTo: Int = 0, val playImg: String = "", val showImg: String = "",
                            val subTitle: String = "", val title: String = "",
                            val voiceTime: String?, val voice: String?,
                            val voicePath: String?, val videoPath: String?,
                            val playImgSmall: String = "", val showImgSmall: String = "") {
        val free
            get() = isFree == 1

        /**
         * free holds only for code 1, while canPlay holds for any nonzero code, so 2 gives canPlay
         * true but free false, and the default 0 makes both false.
         */
        val canPlay
            get() = isFree != 0
    }
}
