/*
 * Collects a phone number, checks it and passes it to the verification-code screen, then closes
 * itself once a login succeeds. It subscribes to EventBus when its view is set up and unsubscribes
 * on detach, so LoginSuccessEvent is delivered on the main thread while it is attached.
 */
package com.renrorex.fs.account

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renrorex.fs.R
import com.renrorex.fs.account.widget.PhoneEditText
import com.renrorex.fs.event.LoginSuccessEvent
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.toast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneNumberFragment : NavigationFragment() {

    override var layoutId = R.layout.frg_bind_phone_number

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        EventBus.getDefault().register(this)


        requireView().findViewById<TextView>(R.id.button_next).setOnClickListener {
            val phone = requireView().findViewById<PhoneEditText>(R.id.edit_phone).phoneText

            // Accepts exactly 11 characters starting with 1. For example, 10000000000 passes,
            // while a 10-character input or one starting with 2 fails; empty input gets its own
            // prompt.
            if (phone.startsWith("1") && phone.length == 11) {
                val args = arguments
                if (args != null) {
                    // The number is added to this fragment's own arguments, so the next screen
                    // receives both together.
                    args.putString("phone", phone)
                }
                navigate(R.id.checkPhoneVCodeFragment, args)
            } else {
                if (phone.isEmpty()) {
                    toast("请输入手机号")
                } else {
                    toast("请输入正确的手机号码")
                }
            }
        }
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
