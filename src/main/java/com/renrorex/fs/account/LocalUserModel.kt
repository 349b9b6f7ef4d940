/*
 * Holds the user's token and profile fields, filled from an optional ProfileModel at construction
 * or later through setProfile; a missing gender becomes -1 and a missing vipType becomes 0.
 */
package com.renrorex.fs.account

import com.renrorex.fs.profile.presenter.ProfileModel

class LocalUserModel(pf: ProfileModel? = null) {
    var token: String? = null//用户的身份标识
    private var isSignin: Boolean = false//用户是否是登录过的用户
    var nickName: String ? = pf?.nickName//用户的nickName
    var avatar:String ? = pf?.avatar
    var gender:Int = pf?.sex?:-1

    var phone:String? = pf?.phone
    var vipType = pf?.vipType?:0
    var vipExpireDays: Int ? = pf?.vipExpireDays
    var vipEndTime: String?  = pf?.vipEndTime
    fun setSignin(isSignin: Boolean){
        this.isSignin = isSignin
    }
    fun isSignin():Boolean{
        // Sign-in status comes only from having a non-empty token.
        return !(token.isNullOrEmpty())
    }
    /**
     * Overwrites every profile field but leaves token unchanged.
     */
    fun setProfile(pf: ProfileModel){
        nickName = pf.nickName
        avatar = pf.avatar
        gender = pf.sex?:-1
        phone = pf.phone
        vipType = pf.vipType
        vipExpireDays = pf.vipExpireDays
        vipEndTime = pf.vipEndTime
    }
}
