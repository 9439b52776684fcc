/*
 * Tests sign-in through LoginActivity against the server database that AppTestBase reaches. Each
 * test registers an account for a distinct e-mail tag, drives the login form, and then checks
 * which screen opens and what was stored on the device or the server. The phone and tablet cases
 * differ only in the sw600dp-land qualifier. The failure cases point the activity's private URL
 * fields at a host that cannot be reached, or drop the active network, and then check the alert
 * shown or the screen that still opens.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.Tablet.TabletActivity;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.LoginActivity;

public class SignInTest extends AppTestBase {

    /**
     * Opens the login screen and submits the credentials in one step, returning the activity so a
     * test can then inspect the alerts and started activities.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity activity = loginScreen();
        signIn(activity, email, password);
        return activity;
    }

    @Test
    public void signInOnAPhoneRegistersTheDeviceAndOpensTheMainScreen() throws Exception {
        String email = uniqueEmail("phone");
        registerOnServer(email, "secret1", "username");
        LoginActivity activity = signIn(email, "secret1");
        opened(MobileActivity.class, activity);

        // The user id that sign-in left in shared preferences is the key for finding this device's
        // row on the server.
        String userId = Utils.getSharedPreferenceString(RuntimeEnvironment.getApplication(), "key_userid");
        assertTrue(Utils.getSharedPreferenceBoolean(RuntimeEnvironment.getApplication(), "key_isLogin"));
        // Sign-in must have written a devices row for this user whose udid equals the registration
        // id the app kept under PROPERTY_REG_ID, which shows the device registration reached the
        // server.
        try (SQLiteDatabase db = serverDatabase();
             Cursor devices = db.rawQuery("SELECT udid FROM devices WHERE user_id = ?", new String[]{userId})) {
            assertTrue(devices.moveToFirst());
            assertEquals(Utils.getSharedPreferenceString(RuntimeEnvironment.getApplication(), LoginActivity.PROPERTY_REG_ID),
                    devices.getString(0));
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void signInOnATabletOpensTheTabletScreen() throws Exception {
        String email = uniqueEmail("tablet");
        registerOnServer(email, "secret2", "username");
        opened(TabletActivity.class, signIn(email, "secret2"));
    }

    @Test
    public void aServerOutOfReachIsReportedAndAFailedDeviceSaveStillOpensTheMainScreen() throws Exception {
        String email = uniqueEmail("down");
        registerOnServer(email, "secret4", "username");
        LoginActivity activity = loginScreen();
        // A host under .invalid never resolves, so the login request fails and the app must report
        // it rather than hang or crash.
        Object login = swapField(activity, "urlLogin", "http://unreachable.invalid/app/checkLogin.php");
        signIn(activity, email, "secret4");
        // The alert appears only after the failed request returns, so the test waits instead of
        // asserting at once.
        waitUntil(() -> alertMessage() != null);
        assertEquals("Cannot connect to server.", alertMessage());

        // The login URL is put back and only the notification save is broken, so the second click
        // signs in while the device save fails, and the main screen must still open.
        swapField(activity, "urlLogin", login);
        swapField(activity, "urlSaveNotification", "http://unreachable.invalid/app/saveNotification.php");
        activity.findViewById(R.id.btn_sign_in).performClick();
        opened(MobileActivity.class, activity);
    }

    @Test
    public void aNetworkLostRightAfterSignInStillOpensTheMainScreen() throws Exception {
        String email = uniqueEmail("lost");
        registerOnServer(email, "secret5", "username");
        LoginActivity activity = signIn(email, "secret5");
        // With no active network, register in the GoogleCloudMessaging stub throws, so no
        // registration id is stored and PROPERTY_REG_ID stays empty, yet the main screen still
        // opens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        opened(MobileActivity.class, activity);
        assertEquals("", Utils.getSharedPreferenceString(RuntimeEnvironment.getApplication(), LoginActivity.PROPERTY_REG_ID));
    }

    @Test
    public void anEmptyOrWrongPasswordIsRefused() throws Exception {
        String email = uniqueEmail("wrong");
        registerOnServer(email, "secret3", "username");
        // An empty password is refused before any request, so the alert is already there without
        // waiting.
        LoginActivity activity = signIn(email, "");
        assertEquals("Please enter your password.", alertMessage());

        ((EditText) activity.findViewById(R.id.edittext_password)).setText("not-it");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The server answer comes later, so the test waits for the earlier alert text to be
        // replaced; asserting too soon would read the old message.
        waitUntil(() -> !"Please enter your password.".equals(alertMessage()));
        assertEquals("Invalid username or password", alertMessage());
        // A refused sign-in starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
