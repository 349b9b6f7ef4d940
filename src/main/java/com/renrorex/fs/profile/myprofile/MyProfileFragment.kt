/*
 * Edits the signed-in user's nickname, gender and avatar, starting from Account's current user
 * model and sending changes through MyProfilePresenter. The nickname is saved when the soft
 * keyboard hides. Gender is saved when a list item is picked that differs from the stored value.
 * The avatar goes through the selection dialog, the activity result and the upload callbacks. The
 * gender field holds the pending choice, written by selectGenderItem and read by genderClick. One
 * loading dialog is shown by onLoading and onUploadAvatarStart and dismissed by onComplete and
 * onUploadAvatarFinish.
 */
package com.renrorex.fs.profile.myprofile

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageButton
import com.renrorex.fs.R
import com.renrorex.fs.account.Account
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.loadImage
import com.renrorex.fs.main.presenter.isSuccess
import com.renrorex.fs.main.toast
import com.renrorex.fs.profile.AvatarSelectDialog
import com.renrorex.fs.profile.myprofile.presenter.MyProfilePresenter
import com.renrorex.fs.profile.myprofile.presenter.MyProfileView
import com.renrorex.fs.widget.LoadingDialog
import java.io.File

class MyProfileFragment : NavigationFragment(), MyProfileView {

    /**
     * context!! throws if the fragment has no context when this dialog is first accessed.
     */
    private val loadingDialog by lazyFast {
        LoadingDialog(context!!)
    }

    /**
     * Index 0 passes true to selectAvatarImage; any other index passes false.
     */
    private val avatarSelectDialog by lazyFast {
        AvatarSelectDialog(context!!
            ) { index ->
                presenter.selectAvatarImage(
                    this,
                    index == 0
                )
        }
    }

    override var layoutId: Int = R.layout.frg_my_profile


    internal val presenter by lazyFast {
        MyProfilePresenter(this, this)
    }

    /**
     * Pending gender: null for the gender_list_1 item, 0 for female, 1 for male; only
     * selectGenderItem writes it.
     */
    private var gender: Int? = null

    /**
     * gender_current_text is visible exactly when this is false, and gender_ground exactly when it
     * is true.
     */
    private var showGenderListView = false

    override fun onError(error: Throwable) {
        super<MyProfileView>.onError(error)
    }

    override fun onMessage(@StringRes messageId: Int, what: Int) {
        super<MyProfileView>.onMessage(messageId, what)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        // One listener serves the three list items and the current-gender text, so tapping the
        // text opens or closes the list without saving anything.
        requireView()!!.findViewById<TextView>(R.id.gender_list_1)
            .setOnClickListener(genderClick)
        requireView()!!.findViewById<TextView>(R.id.gender_list_male)
            .setOnClickListener(genderClick)
        requireView()!!.findViewById<TextView>(R.id.gender_list_female)
            .setOnClickListener(genderClick)

        requireView()!!.findViewById<TextView>(R.id.gender_current_text)
            .setOnClickListener(genderClick)

        // Taps on the root view, the nickname field or the avatar collapse the gender list.
        view.setOnClickListener {
            setShowGenderListView(false)
        }
        requireView()!!.findViewById<EditText>(R.id.edit_nickname)
            .setOnClickListener {
                setShowGenderListView(false)
            }
        // Only an Enter key-down is consumed, and it hides the keyboard; every other key event
        // returns false and is handled normally.
        requireView()!!.findViewById<EditText>(R.id.edit_nickname)
            .setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    requireView().findViewById<SoftInputView>(R.id.softinput)
                        .hideSoftInput()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        requireView()!!.findViewById<AppCompatImageButton>(R.id.avatar)
            .setOnClickListener {
                setShowGenderListView(false)
                avatarSelectDialog.show()
            }

        // With no user model value, the fields keep their layout defaults. Stored gender 0 maps to
        // female and 1 to male; any other value, including null, maps to gender_list_1. This also
        // sets the gender field.
        Account.getUserModel().value?.let { user ->
            requireView()!!.findViewById<EditText>(R.id.edit_nickname)
                .setText(user.nickName)
            selectGenderItem(
                when (user.gender) {
                    0 -> R.id.gender_list_female
                    1 -> R.id.gender_list_male
                    else -> R.id.gender_list_1
                }
            )
            requireView()!!.findViewById<AppCompatImageButton>(R.id.avatar)
                .loadImage(user.avatar, centerInside = true, placeholder = R.drawable.ic_person_logo)
        }

        requireView()!!.findViewById<SoftInputView>(R.id.softinput)
            .apply {
                setEditTextView(requireView()!!.findViewById<EditText>(R.id.edit_nickname))
                // When the keyboard hides, restore an emptied nickname or save a changed one
                setSoftInputShowHideListener { showing ->
                    if (!showing) {
                        // Example: with stored "Ann", a cleared field is reset to "Ann" and
                        // nothing is sent; "Bo" calls update("Bo", null); an unchanged "Ann" sends
                        // nothing.
                        val origNickName =
                            Account.getUserModel().value?.nickName
                        if (requireView()!!.findViewById<EditText>(R.id.edit_nickname)
                                .text.isEmpty()
                        ) {
                            requireView()!!.findViewById<EditText>(R.id.edit_nickname)
                                .setText(origNickName)
                        } else {
                            if (requireView()!!.findViewById<EditText>(R.id.edit_nickname)
                                    .text.toString() != origNickName
                            ) {
                                presenter.update(
                                    requireView()!!.findViewById<EditText>(R.id.edit_nickname).text.toString(),
                                    null
                                )
                            }
                        }
                    }
                }
            }
    }

    private fun setShowGenderListView(value: Boolean) {
        showGenderListView = value
        requireView()!!.findViewById<LinearLayout>(R.id.gender_ground)
            .visibility = if (value) View.VISIBLE else View.GONE
        requireView()!!.findViewById<TextView>(R.id.gender_current_text)
            .visibility = if (!value) View.VISIBLE else View.GONE
    }

    /**
     * selectGenderItem runs before the comparison, so gender already holds the new choice.
     * Example: stored 1, tapping female sets gender to 0, which differs, so update(null, 0) is
     * called. Tapping gender_list_1 while the stored value is null sends nothing.
     */
    private val genderClick = View.OnClickListener {
        setShowGenderListView(!showGenderListView)
        selectGenderItem(it.id)
        // Only a picked list item that differs from the stored gender is saved
        if (it != requireView()!!.findViewById<TextView>(R.id.gender_current_text)
            ) {
            val userGender =
                Account.getUserModel().value?.gender
            val nextGender =
                gender
            if (userGender != nextGender) {
                presenter.update(null, this@MyProfileFragment.gender)
            }
        }
    }

    /**
     * The current-gender text copies the label of the chosen item. An id outside the three list
     * items leaves gender unchanged and sets the text to its own contents.
     */
    private fun selectGenderItem(selectId: Int) {
        val cur: TextView
        when (selectId) {
            R.id.gender_list_1 -> {
                gender = null
                cur =
                    requireView()!!.findViewById(R.id.gender_list_1)
            }
            R.id.gender_list_female -> {
                gender = 0
                cur =
                    requireView()!!.findViewById(R.id.gender_list_female)
            }
            R.id.gender_list_male -> {
                gender = 1
                cur =
                    requireView()!!.findViewById(R.id.gender_list_male)
            }
            else -> {
                cur =
                    requireView()!!.findViewById(R.id.gender_current_text)
            }
        }
        requireView()!!.findViewById<TextView>(R.id.gender_current_text)
            .setText(cur.text)
    }

    /**
     * Every result is forwarded whatever its resultCode, and the presenter receives the
     * requestCode along with the data.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.avatarOnResult(
            this,
            data,
            requestCode
        )
    }

    override fun onUploadAvatarStart() {
        loadingDialog.show()
    }

    /**
     * A null file only dismisses the dialog. Otherwise the local file's path is shown on the
     * button and stored through Account.updateAvatar.
     */
    override fun onUploadAvatarFinish(avatarFile: File?) {
        loadingDialog.dismiss()
        avatarFile?.run {
            requireView()!!.findViewById<AppCompatImageButton>(R.id.avatar)
                .loadImage(absolutePath, true, true)
            Account.updateAvatar(absolutePath)
        }
    }

    /**
     * Only codes that isSuccess rejects show a toast; successful messages stay silent here.
     */
    override fun onMessage(msg: String, what: Int) {
        super<MyProfileView>.onMessage(msg, what)
        if (!isSuccess(what)) {
            toast(msg)
        }
    }

    /**
     * The file chosen through the avatar dialog goes straight to the presenter for upload.
     */
    override fun onSelectAvatarDataCallback(file: File) {
        presenter.uploadAvatar(file)
    }

    /**
     * This shares the loading dialog with the avatar upload, so it is dismissed by whichever of
     * onComplete or onUploadAvatarFinish runs first.
     */
    override fun onLoading() {
        loadingDialog.show()
    }

    override fun onComplete() {
        loadingDialog.dismiss()
    }

}
