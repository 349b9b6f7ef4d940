/*
 * Shows one shared confirmation dialog whose state lives in static fields. createDialog closes and
 * clears any earlier dialog, then builds a new one at 66% of the screen width. The setters store
 * texts in static fields and return the shared instance for chaining. showDialog reads those texts
 * to label or hide the buttons and the title, sets clicks that close the dialog and clear all
 * state, and then shows it. Callers must call createDialog, then the setters, then showDialog, and
 * only one dialog can exist at a time.
 */
package com.renrorex.fs.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renrorex.fs.R;

public class CommonDialog extends Dialog {

    /**
     * Single shared instance; it is replaced on each createDialog and set to null when a dialog
     * closes through disDialog.
     */
    private static CommonDialog dialog;
    private static Context mContext;
    /**
     * A null text means no value was set: showDialog hides the matching button, the sure row or
     * the title update, or uses a default label.
     */
    public static String mCancelText;
    public static String mTitle;
    public static String mSureText;


    /**
     * Returns the shared static dialog rather than this, so before createDialog the chain gets
     * null.
     */
    public CommonDialog setTitle(String title) {
        mTitle = title;
        return dialog;
    }

    public CommonDialog setCancelText(String cancelText) {
        CommonDialog.mCancelText = cancelText;
        return dialog;
    }

    public CommonDialog setSureText(String sureText) {
        mSureText = sureText;
        return dialog;
    }

    public CommonDialog(@NonNull Context context, int i) {
        super(context, i);
    }


    /**
     * Reports false once disDialog has cleared the shared reference, even if a window is still on
     * screen.
     */
    public static boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * A showing dialog is dismissed. The state is reset in any case, so a dialog closed by an
     * outside touch or Back leaves no texts for the next createDialog.
     */
    private static void disDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        mContext = null;
        mTitle = null;
        mSureText = null;
        mCancelText = null;
    }

    public static CommonDialog createDialog(Context context) {
        mContext = context;
        // Clears all static texts, so setters called before createDialog are lost; they must be
        // called on its result.
        disDialog();

        dialog = new CommonDialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.media_delete_dialog);
        dialog.setCanceledOnTouchOutside(true);
        //屏幕宽度的66%
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.66f);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the theme's other window settings, so only the
        // width and height change.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }


    /**
     * @param dialogOnClickListener 点击事件
     */
    public void showDialog(DialogOnClickListener dialogOnClickListener) {
        // Looks the views up on the shared dialog, not on this, so a stale reference still drives
        // the latest dialog.
        Button cancelBtn = dialog.findViewById(R.id.media_delete_cancel_btn);
        Button sureBtn = dialog.findViewById(R.id.media_delete_confirm_btn);
        TextView title = dialog.findViewById(R.id.media_delete_dialog_title);
        LinearLayout mSureLinearLayout = dialog.findViewById(R.id.ll_cancel_and_sure);

        if (mCancelText != null) {
            cancelBtn.setText(mCancelText);
        } else {
            cancelBtn.setVisibility(View.GONE); // 取消按钮删除
        }

        if (mSureText != null) {
            sureBtn.setText(mSureText);
        } else {
            // Without a sure text, the whole ll_cancel_and_sure row is hidden, not just the sure
            // button.
            mSureLinearLayout.setVisibility(View.GONE);// 确认按钮删除
        }

        if (mTitle != null) {
            title.setText(mTitle);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is cleared before the callback runs, so the listener sees no showing
                // dialog and may open a new one with createDialog.
                disDialog();
                if (dialogOnClickListener != null) {
                    dialogOnClickListener.onCancel();
                }
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disDialog();
                if (dialogOnClickListener != null) {
                    dialogOnClickListener.onSure();
                }
            }
        });
        dialog.show();
    }

    /**
     * Variant without a listener: both buttons only close the dialog, and a missing sure text
     * falls back to a fixed label instead of hiding the button.
     */
    public void showDialog() {
        Button cancelBtn = dialog.findViewById(R.id.media_delete_cancel_btn);
        Button sureBtn = dialog.findViewById(R.id.media_delete_confirm_btn);
        TextView title = dialog.findViewById(R.id.media_delete_dialog_title);

        if (mCancelText != null) {
            cancelBtn.setText(mCancelText);
        } else {
            cancelBtn.setVisibility(View.GONE); // 取消按钮删除
        }

        if (mSureText != null) {
            sureBtn.setText(mSureText);
        } else {
            sureBtn.setText("确定");
        }

        if (mTitle != null) {
            title.setText(mTitle);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disDialog();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disDialog();
            }
        });
        dialog.show();
    }

    /**
     * Receives exactly one of the two calls per button click, after the dialog has already been
     * closed and reset.
     */
    public interface DialogOnClickListener {
        void onCancel();

        void onSure();
    }

}
