/*
 * Shows the splash screen for one second through a delayed Handler post. It then starts the
 * download service, opens MainActivity with a custom transition and closes itself. onDestroy
 * clears the pending post.
 */
package com.renrorex.fs.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.renrorex.fs.R;
import com.renrorex.fs.Utils.FileDownloadManager;
import com.renrorex.fs.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    private View ivSplash;
    private Timer timer;
    private TimerTask timerTask;
    private boolean isFrist = true;
    /**
     * The no-argument constructor binds to the looper of the thread that creates the activity, so
     * init runs on the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 延迟1秒后进入主页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        // The download service is started before MainActivity opens.
        FileDownloadManager.getInstance().startService();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Called right after startActivity so the custom animations apply to this change of
        // screen.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
        // Finishing the splash keeps Back in MainActivity from coming back to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A splash left within the first second opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
