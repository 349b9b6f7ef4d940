/*
 * Plain data holder for one content item's details. Every field defaults to empty text or 0, and
 * toString lists all of them.
 */
package com.renrorex.fs.contents

class DetailsModel {
    var auditionVideo = ""
    var auditionVoice = ""
    var descr = ""
    var id = 0
    /**
     * The free flag is stored as an Int, and getFree treats only 1 as free, so the default 0 means
     * paid.
     */
    var isFree = 0
    var issueTo = 0
    var playImg = ""
    var price = 0
    var salePrice = 0
    var showImg = ""
    var subTitle = ""
    var title = ""
    var video = ""
    var videoShare = ""
    var videoSize = ""
    var voice = ""
    var voiceShare = ""
    var voiceTime = ""

    fun getFree(): Boolean {
        return isFree == 1
    }

    override fun toString(): String {
        return "DetailsModel(auditionVideo='$auditionVideo', auditionVoice='$auditionVoice', descr='$descr', id=$id, isFree=$isFree, issueTo=$issueTo, playImg='$playImg', price=$price, salePrice=$salePrice, showImg='$showImg', subTitle='$subTitle', title='$title', video='$video', videoShare='$videoShare', videoSize='$videoSize', voice='$voice', voiceShare='$voiceShare', voiceTime='$voiceTime')"
    }
}
