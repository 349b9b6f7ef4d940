/*
 * Keeps the signed-in user in a process-wide singleton. The user model is stored as JSON in
 * private SharedPreferences, cached in memory and published through LiveData. invoke must run
 * first, because every preference read or write throws until the preferences are bound. Sign-in
 * state, VIP status and token are all read from the cached model. The checkSignIn overloads send
 * users who are not signed in to the sign-in screen.
 */
package com.renrorex.fs.account

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.renrorex.fs.R
import com.renrorex.fs.api.ApiCode
import com.renrorex.fs.event.ElseWhereSigninEvent
import com.renrorex.fs.main.ALog
import com.renrorex.fs.main.MainActivity
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.gson
import com.renrorex.fs.main.presenter.Result
import com.renrorex.fs.profile.presenter.ProfileModel
import org.greenrobot.eventbus.EventBus

object Account {

    private var isLogin = false
    private var isVip = false
    private var isVipExpire = false

    private fun setLogin(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    /**
     * Returns true only when a model is cached or stored and it reports isSignin; with no model
     * the answer is false.
     */
    fun isLogin(): Boolean {
        val m = get_userModel()
        return if (m != null) m.isSignin() else false
    }

    fun setVip(isVip: Boolean) {
        this.isVip = isVip
    }

    /**
     * True only when vipType is exactly 1, while isVipExpire checks for 2, so at most one of the
     * two is true.
     */
    fun isVip(): Boolean {
        val m = get_userModel()
        return if (m != null) m.vipType == 1 else false
    }

    fun setVipExpire(isVipExpire: Boolean) {
        this.isVipExpire = isVipExpire
    }

    fun isVipExpire(): Boolean {
        val m = get_userModel()
        return if (m != null) m.vipType == 2 else false
    }


    private var token: String? = null

    private fun setToken(token: String?) {
        this.token = token
    }

    /**
     * Read from the model, so the token is null whenever no model exists.
     */
    fun getToken(): String? {
        val m = get_userModel()
        return if (m != null) m.token else null
    }

    fun checkSignIn(context: MainActivity): Boolean {
        return if (isLogin().not()) {
            context.navigate(R.id.signInFragment)
            false
        } else {
            true
        }
    }

    /**
     * When the user is not signed in, only a MainActivity is navigated, with requestCode under the
     * key "resultCode"; any other activity just gets false back.
     */
    fun checkSignIn(activity: Activity, requestCode: Int): Boolean {
        return if (isLogin().not()) {
            if (activity is MainActivity) {
                val bundle = Bundle();bundle.putInt("resultCode", requestCode)
                activity.navigate(R.id.signInFragment, bundle)
            }
            false
        } else {
            true
        }
    }

    /**
     * Works like the activity overload, but the navigation happens only for a NavigationFragment.
     */
    fun checkSignIn(fragment: Fragment, requestCode: Int): Boolean {
        return if (isLogin().not()) {
            if (fragment is NavigationFragment) {
                val bundle = Bundle();bundle.putInt("resultCode", requestCode)
                fragment.navigate(R.id.signInFragment, bundle)
            }
            false
        } else {
            true
        }
    }

    fun checkSignIn(context: NavigationFragment): Boolean {
        return if (isLogin().not()) {
            context.navigate(R.id.signInFragment)
            false
        } else {
            true
        }
    }


    private var _userModel: LocalUserModel? = null

    private val userModel = MutableLiveData<LocalUserModel>()

    /**
     * Fills the cache lazily from the stored JSON; while the cache stays null, each call reads and
     * parses preferences again.
     */
    private fun get_userModel(): LocalUserModel? {
        if (_userModel == null) {
            _userModel = gson.fromJson(getS(KEY_LOCAL_USER, ""), LocalUserModel::class.java)
        }
        return _userModel
    }


    fun getUserModel(): MutableLiveData<LocalUserModel> {
        return userModel
    }

    /**
     * Persists first, then publishes. On sign-out it drops the cache and stores an empty string;
     * otherwise it writes the current model back as JSON. postValue may be called from any thread,
     * but setting value directly must happen on the main thread.
     */
    private fun saveLocalUserModel(postWorkerThread: Boolean = false, signOut: Boolean = false) {
        if (signOut) {
            _userModel = null
            add(KEY_LOCAL_USER, "")
        } else {
            add(KEY_LOCAL_USER, gson.toJson(get_userModel()))
        }
        if (postWorkerThread) {
            userModel.postValue(get_userModel())
        } else {
            userModel.value = get_userModel()
        }
    }

    /**
     * Each update changes the cached model in place, then persists and publishes it with a direct
     * set, so call it from the main thread.
     */
    fun updateNickName(nk: String) {
        get_userModel()?.nickName = nk
        saveLocalUserModel()
    }

    fun updateGender(g: Int) {
        get_userModel()?.gender = g
        saveLocalUserModel()
    }

    fun updateAvatar(a: String) {
        get_userModel()?.avatar = a
        saveLocalUserModel()
    }

    /**
     * Replaces any earlier model with one built from the profile and attaches the token before
     * saving, so the stored JSON includes it.
     */
    fun signin(token: String?, pf: ProfileModel?) {
        _userModel = LocalUserModel(pf)
        get_userModel()?.token = token
        saveLocalUserModel()
    }


    fun signout(postWorkerThread: Boolean = false) {
        saveLocalUserModel(postWorkerThread, true)
        ALog.p("注销登录")
    }

    /**
     * Signs out only when signed in and the code is token-invalid or signed-in-elsewhere. The lock
     * runs concurrent results one at a time, and signing out with postValue lets this run off the
     * main thread.
     */
    @Synchronized
    fun checkSignOut(r: Result<*>) {
        if (Account.isLogin() && r.code == ApiCode.CODE_TOKEN_INVALID || Account.isLogin() && r.code == ApiCode.CODE_ELSEWHERE_SIGNIN) {
            signout(true)
            EventBus.getDefault().post(ElseWhereSigninEvent())
        }
    }

    private lateinit var preferences: SharedPreferences

    /**
     * Must be called before any member that touches preferences; it sets LiveData directly, so
     * call it on the main thread.
     */
    fun invoke(app: Application) {
        preferences =
            app.applicationContext.getSharedPreferences(
                PREFERENCE_NAME,
                Context.MODE_PRIVATE
            )
        userModel.value = get_userModel()
    }


    const val PREFERENCE_NAME = "com.renrorex.fs_account"

    const val KEY_LOCAL_USER = "local_user_model"

    /**
     * Only Boolean, Int and String values are stored; apply writes asynchronously, and the method
     * returns true whenever it does not throw.
     */
    fun add(key: String, value: Any): Boolean {
        if (!::preferences.isInitialized) throw java.lang.RuntimeException("Account\u8fd8\u6ca1\u6709\u7ed1\u5b9a\u5230Application")
        when (value) {
            is Boolean -> preferences.edit().putBoolean(key, value).apply()
            is Int -> preferences.edit().putInt(key, value).apply()
            is String -> preferences.edit().putString(key, value).apply()
            else -> throw IllegalArgumentException("\u6682\u4e0d\u652f\u6301\u5b58\u50a8\u6b64\u6570\u636e\u7c7b\u578b\uff1a$value")
        }
        return true
    }

    fun getB(key: String, defaultValue: Boolean = false): Boolean {
        if (!::preferences.isInitialized) throw java.lang.RuntimeException("Account\u8fd8\u6ca1\u6709\u7ed1\u5b9a\u5230Application")
        return preferences.getBoolean(key, defaultValue)
    }

    fun getS(key: String, defaultValue: String = ""): String {
        if (!::preferences.isInitialized) throw java.lang.RuntimeException("Account\u8fd8\u6ca1\u6709\u7ed1\u5b9a\u5230Application")
        return preferences.getString(key, defaultValue)!!
    }

    fun getI(key: String, defaultValue: Int = -1): Int {
        if (!::preferences.isInitialized) throw java.lang.RuntimeException("Account\u8fd8\u6ca1\u6709\u7ed1\u5b9a\u5230Application")
        return preferences.getInt(key, defaultValue)
    }
}
