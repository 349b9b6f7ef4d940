package com.renrorex.fs.widget.refreshlayout

/**
 * COMMON_MODEL loads more at the end of the list; NONE does not.
 */
enum class LoadModel {
    COMMON_MODEL, NONE
}
