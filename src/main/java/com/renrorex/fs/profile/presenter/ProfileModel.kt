/*
 * Mutable profile record, defaulted to zero, empty or null, delivered to
 * ProfileView.onProfileModel.
 */
package com.renrorex.fs.profile.presenter

class ProfileModel {
    var id: Long = 0
    var phone = ""
    var avatar = ""
    var nickName = ""
    var sex: Int? = null
    var vipExpireDays = 0
    var vipType = 0
    var vipEndTime: String = ""
}
