/*
 * Lets the user enter a four-digit verification code sent to a phone number, then submits it to
 * bind that phone through AccountPresenter. On start it reads the phone from the arguments, shows
 * it masked and asks the presenter for a code. The presenter answers through the AccountView
 * callbacks, which update the resend button's countdown, show failure messages and close the
 * screen on login success. Digits arrive from NumberKeybordView into four boxes, and numberIndex
 * and lastBack track which box the next key affects.
 */
package com.renrorex.fs.account

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.renrorex.fs.R
import com.renrorex.fs.account.presenter.AccountPresenter
import com.renrorex.fs.account.presenter.AccountView
import com.renrorex.fs.event.LoginSuccessEvent
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.presenter.isSuccess
import com.renrorex.fs.main.toast
import com.renrorex.fs.profile.presenter.ProfileModel
import org.greenrobot.eventbus.EventBus

class CheckPhoneVCodeFragment : NavigationFragment(), AccountView{
    private val presenter: AccountPresenter by lazyFast{AccountPresenter(this, this)}
    override var layoutId: Int= R.layout.frg_check_phone_vcode
    private var phoneNumber = ""
    private var numberIndex = 0
    /**
     * True when the previous key was a delete; after deletes numberIndex sits one box before the
     * first empty one, so the next digit must step forward first.
     */
    private var lastBack = false//是否上一步删除键盘
    override fun onComplete() {
        super.onComplete()

    }
    override fun onLoading() {
        super.onLoading()
    }
    override fun onError(error: Throwable) {
        super.onError(error)
    }
    /**
     * A countdown of 0 restores the resend label, and the send_code click handler checks for that
     * label before it requests another code.
     */
    override fun onSendCodeButtonFreeze(countDown: Int) {
        (requireView().findViewById<TextView>(R.id.send_code)).text = if (countDown==0) getString(R.string.resend_verifi_code)  else "${countDown}S"
    }
    override fun onSendCodeButtonEnable(enable: Boolean) {
    }
    private fun setPhoneNumber(phone:String){
        this.phoneNumber = phone
        // Characters at positions 3 to 6 are masked, so an 11-digit number keeps its first 3 and
        // last 4 digits; the phone must be at least 7 characters long.
        requireView().findViewById<TextView>(R.id.phone_number).text = getString(R.string.yourPhoneNumber,phone.replaceRange(3,7,"****"))
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        setPhoneNumber(arguments?.getString("phone")!!)
        presenter.getCodeByPhone(phoneNumber, 2)

        requireView().findViewById<NumberKeybordView>(R.id.keybord_view).setOnNumberInputListener { num, deleteLast ->
            if(lastBack&&!deleteLast && requireView().findViewById<TextView>(R.id.number1).text.isNotEmpty()) numberIndex+=1
            else if(deleteLast&&!lastBack && requireView().findViewById<TextView>(R.id.number4).text.isEmpty()) numberIndex-=1
            // The else branch takes index -1 (a delete before anything is typed) or 4, and writes
            // to number4.
            when(numberIndex){
                0->{
                    requireView().findViewById<TextView>(R.id.number1).text = num
                }
                1->{
                    requireView().findViewById<TextView>(R.id.number2).text = num
                }
                2->{
                    requireView().findViewById<TextView>(R.id.number3).text = num
                }
                3->{
                    requireView().findViewById<TextView>(R.id.number4).text = num
                }
                else->{
                    requireView().findViewById<TextView>(R.id.number4).text  = num
                }
            }
            // Moves the cursor after the write; a delete leaves it one box before the box it just
            // cleared.
            numberIndex = if(deleteLast){
                lastBack = true
                --numberIndex
            }
            else{
                lastBack = false
                ++numberIndex
            }
            // Reaching 4 submits the joined code with the binding data from the arguments; every
            // argument is force-unwrapped, so a missing one throws.
            if(numberIndex==4){
                presenter.bind(
                    arguments?.getString("uid")!!,
                    arguments?.getString("name")!!,
                    arguments?.getString("iconurl")!!,
                    phoneNumber,
                    requireView().findViewById<TextView>(R.id.number1).text.toString() + requireView().findViewById<TextView>(
                        R.id.number2).text + requireView().findViewById<TextView>(R.id.number3).text + requireView().findViewById<TextView>(
                        R.id.number4).text,
                    arguments?.getInt("type")!!,
                )
            }
            // Clamps to 0..3, so after a submission each further digit overwrites number4 and
            // submits again.
            numberIndex = numberIndex.coerceAtMost(3).coerceAtLeast(0)
        }
        requireView().findViewById<TextView>(R.id.send_code).setOnClickListener {
            if(getString(R.string.resend_verifi_code)== (requireView().findViewById<TextView>(R.id.send_code)).text){
                presenter.getCodeByPhone(phoneNumber,2)
            }
        }
    }

    /**
     * Only failures are shown to the user.
     */
    override fun onMessage(msg: String, code: Int) {
        if(!isSuccess(code)){
            toast(this,msg)
        }
    }

    override fun onMessage(msg: Int, code: Int) {
        super.onMessage(msg, code)
        if(!isSuccess(code)){
            toast(this,msg)
        }
    }

    override fun onSign(sign: String) {

    }
    /**
     * Closes this screen, then posts LoginSuccessEvent so EventBus subscribers can react.
     */
    override fun onLoginSuccess(m: ProfileModel) {
        Log.e("Tag", m.toString())
        finish()
        EventBus.getDefault().post(LoginSuccessEvent())
    }

    override fun onLoginfail() {

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
