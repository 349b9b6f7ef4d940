// Stand-in for the UMeng social SDK (a sign-in and share service, not rebuilt). It answers from
// this machine: a platform is installed when its app's package is. Sign-in through an installed
// platform completes with this device's user there (uid from the platform and the device's
// ANDROID_ID, name from the device model, no icon); otherwise the listener hears why.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (isInstall(activity, platform)) {
            Map<String, String> info = new HashMap<>();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            info.put("uid", platform.name().toLowerCase() + "-" + androidId);
            info.put("name", Build.MODEL);
            info.put("iconurl", "");
            listener.onComplete(platform, ACTION_GET_PROFILE, info);
        } else {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not installed"));
        }
    }
}
