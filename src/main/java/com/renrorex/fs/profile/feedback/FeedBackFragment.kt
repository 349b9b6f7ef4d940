/*
 * Collects feedback text and a phone number, checks them when submit is tapped, and sends valid
 * input through FeedbackPresenter. The outcome returns through onMessage: success navigates up,
 * and any other code shows its message.
 */
package com.renrorex.fs.profile.feedback

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renrorex.fs.R
import com.renrorex.fs.api.ApiCode
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.enabled
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.presenter.BaseView
import com.renrorex.fs.main.toast
import com.renrorex.fs.profile.feedback.presenter.FeedbackPresenter
import kotlinx.android.synthetic.main.frg_feedback.*

class FeedBackFragment : NavigationFragment(), BaseView {
    override var layoutId = R.layout.frg_feedback

    // Passes this fragment as both the LifecycleOwner and the BaseView.
    private val presenter by lazyFast { FeedbackPresenter(this, this) }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)

        // Checks run in order, and the first failing one shows its toast and returns before the
        // presenter is called.
        view.findViewById<TextView>(R.id.submit).setOnClickListener {
            if (edit_feedback_text.text.isEmpty()) {
                toast("请输入内容")
                return@setOnClickListener
            }
            if (edit_phone_number.phoneText.isEmpty()) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            // Accepts 11 or more characters starting with 1: "13800000000" passes, while
            // "1380000000" (10 characters) or "23800000000" shows the error toast.
            if (!(edit_phone_number.phoneText.length < 11) && edit_phone_number.phoneText.startsWith("1")) {
                val info = edit_feedback_text.text.toString()
                presenter.feedback(edit_phone_number.phoneText, info)
            }else{
                toast("请输入正确的手机号码")
            }
        }
    }

    private fun checkInput() {
        submit.enabled(true)
    }

    override fun onMessage(msg: String, code: Int) {
        super.onMessage(msg, code)
        // Success closes the screen; any other code keeps the typed input and shows msg.
        if (code == ApiCode.CODE_SUCCESS) {
            navigateUp()
        }else{
            toast(msg)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
