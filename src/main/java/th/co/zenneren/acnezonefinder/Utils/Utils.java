/*
 * Static helpers shared across the app: a cached shared-preferences handle with typed getters and
 * setters, dp and pixel conversion, keyboard and fade helpers, and a network check. It also
 * provides an MD5 hex digest, one reusable progress dialog, a shared AcneAnsModel and analytics
 * events. The key constants name entries in one preferences file, and each setter writes
 * synchronously with commit. The preferences handle, the dialog and the answer model are static
 * fields, so every caller shares one of each.
 */
package th.co.zenneren.acnezonefinder.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import th.co.zenneren.acnezonefinder.Acne.AcneAnsModel;
import th.co.zenneren.acnezonefinder.R;

public class Utils {

    public static final String DIRECTORY_NAME = "Zenneren";

    public static final String SHAREDPREFERENCES_APP = "zenneren";
    public static final String SHAREDPREFERENCES_KEY_NAME = "key_name";
    public static final String SHAREDPREFERENCES_KEY_EMAIL = "key_email";
    public static final String SHAREDPREFERENCES_KEY_ISLOGIN = "key_isLogin";
    public static final String SHAREDPREFERENCES_KEY_LOGINTYPE = "key_logintype";
    public static final String SHAREDPREFERENCES_KEY_PROFILEPIC = "key_profilePic";
    public static final String SHAREDPREFERENCES_KEY_USERNAME = "key_username";
    public static final String SHAREDPREFERENCES_KEY_ACNEDIAG_PIC_PATH = "key_acneDiagPicPath";
    public static final String SHAREDPREFERENCES_KEY_USER_ID = "key_userid";
    public static final String SHAREDPREFERENCES_KEY_BIRTHDATE = "key_birthdate";
    public static final String SHAREDPREFERENCES_KEY_DATA_LIST_PRODUCT = "key_dataProduct";
    public static final String SHAREDPREFERENCES_KEY_DATA_LIST_PRODUCT_CATEGORY = "key_dataProductCategory";
    public static final String SHAREDPREFERENCES_KEY_DATA_LIST_TIP = "key_dataTip";
    public static final String SHAREDPREFERENCES_KEY_DATA_LIST_PROMOTION = "key_dataPromotion";
    public static final String SHAREDPREFERENCES_KEY_GENDER = "key_gender";
    public static final String SHAREDPREFERENCES_KEY_USERPROFILE = "key_userDataJSON";



    /**
     * Set on the first getSharedPreference call and reused after that, whatever context later
     * callers pass.
     */
    private static SharedPreferences sharedPreferences;

    public static final int INTENT_PHOTO_CAMERA = 1;
    public static final int INTENT_PHOTO_GALLERY = 2;
    public static final int INTENT_CROP_IMAGE = 3;

    public static final int INTENT_PHOTO_CAMERA_PROFILE = 11;
    public static final int INTENT_PHOTO_GALLERY_PROFILE = 12;
    public static final int INTENT_CROP_IMAGE_PROFILE = 13;

    /**
     * The single dialog behind showProgressDialogBar and hideProgressDialogBar. Hiding dismisses
     * whichever one was shown last.
     */
    private static ProgressDialog progressDialog;

    /**
     * One answer model shared by all callers. getAcneAnsModel creates it on first use, and the
     * field can also be replaced directly.
     */
    public static AcneAnsModel acneAnsModel;

    public static SharedPreferences getSharedPreference(Context mContext) {
        if (sharedPreferences == null) {
            // Mode 0 is MODE_PRIVATE, so only this app can read the file.
            sharedPreferences = mContext.getSharedPreferences(SHAREDPREFERENCES_APP, 0);
        }
        return sharedPreferences;
    }

    public static void clearSharePreference(Context mContext) {
        // Removes every key in the file, including login state and the cached tip, product and
        // promotion lists.
        SharedPreferences.Editor editor = getSharedPreference(mContext).edit();
        editor.clear();
        editor.commit();
    }


    public static void updateSharedPreference(Context mContext, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreference(mContext).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, so a read right after sees the value, at the
        // cost of blocking the calling thread.
        editor.commit();
    }
    public static void updateSharedPreference(Context mContext ,String key ,int value) {
        SharedPreferences.Editor editor = getSharedPreference(mContext).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void updateSharedPreference(Context mContext, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreference(mContext).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as false here and as 0 in the int getter, so an absent flag and a stored
     * false look the same.
     */
    public static boolean getSharedPreferenceBoolean(Context mContext, String key) {
        return getSharedPreference(mContext).getBoolean(key, false);
    }

    public static String getSharedPreferenceString(Context mContext, String key) {
        return getSharedPreference(mContext).getString(key, "");
    }

    public static int getSharedPreferenceInt(Context mContext, String key) {
        return getSharedPreference(mContext).getInt(key, 0);
    }

    public static int dpToPx(Context mContext, int dp) {
        DisplayMetrics displayMetrics = mContext.getResources()
                .getDisplayMetrics();
        // Rounds dp times density. At density 2.0, 16 dp gives 32 px; at 1.5, 15 dp gives 22.5,
        // which rounds to 23.
        int px = Math
                .round(dp * displayMetrics.density);
        return px;
    }

    public static int pxToDp(Context mContext, int px) {
        DisplayMetrics displayMetrics = mContext.getResources()
                .getDisplayMetrics();
        // Dividing an int by a float keeps the fraction until rounding. 45 px at density 1.5 gives
        // 30 dp, and 31 px at 2.0 gives 15.5, which rounds to 16.
        int dp = Math
                .round(px / displayMetrics.density);
        return dp;
    }

    public static void hidenKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened explicitly.
        imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void fadeOutView(Context mContext, View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(mContext,
                R.anim.fadeout);
        view.startAnimation(fadeOut);
        view.setVisibility(View.GONE);
    }

    public static void fadeInView(Context mContext, View view) {
        // The view is made visible before the animation starts so the fade-in can be seen.
        view.setVisibility(View.VISIBLE);

        Animation fadeIn = AnimationUtils.loadAnimation(mContext,
                R.anim.fadein);
        view.startAnimation(fadeIn);
    }

    public static boolean isNetworkConnected(Activity mContext) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        return ni != null && ni.isConnected();
    }


    public static String md5(String pass) {

        MessageDigest mdEnc = null;
        String result = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            mdEnc.update(pass.getBytes());
            // Signum 1 reads the 16 digest bytes as a positive number, but toString(16) drops
            // leading zeros. A digest starting with byte 0x0A yields 31 digits and one starting
            // with 0x00 yields 30; the loop pads both back to 32.
            String myHash = new BigInteger(1, mdEnc.digest()).toString(16);
            while (myHash.length() < 32) {
                myHash = "0" + myHash;
            }
            result = myHash;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public static void showProgressDialogBar(Activity mActivity, String title, String message, boolean isCancel) {
        if (progressDialog != null) progressDialog.onDetachedFromWindow();
        // A dialog made for another activity would show on that one's window, which may be gone.
        if (progressDialog == null || progressDialog.getOwnerActivity() != mActivity) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setOwnerActivity(mActivity);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancel);
        // Title, message and cancel flag are set again on every call, so a reused dialog never
        // keeps the previous caller's text.
        progressDialog.show();
    }

    public static void hideProgressDialogBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static AcneAnsModel getAcneAnsModel() {
        if (acneAnsModel == null) {
            acneAnsModel = new AcneAnsModel();
        }
        return acneAnsModel;
    }

    public static void sendEventToGoogleAnalytic(Context act, String category, String action, String label, Long value) {
        // The event is built from category, action, label and an optional value. The tip list
        // passes null for the value.
        EasyTracker easyTracker = EasyTracker.getInstance(act);

// MapBuilder.createEvent().build() returns a Map of event fields and values
// that are set and sent with the hit.
        easyTracker.send(MapBuilder
                .createEvent(category,     // Event category (required)
                        action,  // Event action (required)
                        label,   // Event label
                        value)            // Event value
                .build()
        );
    }
}
