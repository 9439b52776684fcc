// Stand-in for the Facebook sign-in service. It signs in no one by itself: the
// account is the Facebook id in the system property "facebook.account", set only
// by a run or a test. Each getInstance call returns a fresh, signed-out instance.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

    public static final String ACCOUNT_PROPERTY = "facebook.account";

    private static final String TAG = "SimpleFacebook";

    private String accountId;

    private SimpleFacebook() {
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook();
    }

    public boolean isLogin() {
        return accountId != null;
    }

    public void login(OnLoginListener listener) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (account == null || account.trim().isEmpty()) {
            Log.i(TAG, "login failed: no account");
            if (listener != null) {
                listener.onFail("No Facebook account on this device");
            }
            return;
        }
        accountId = account.trim();
        Log.i(TAG, "login " + accountId);
        if (listener != null) {
            listener.onLogin();
        }
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (accountId == null) {
            Log.i(TAG, "getProfile ignored: not logged in");
            return;
        }
        if (listener != null) {
            listener.onComplete(new Profile(accountId, "", ""));
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
