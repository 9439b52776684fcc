/*
 * Robolectric tests for sign-up, forgotten password, Facebook sign-in, guest entry and the gender
 * and birthdate step, run against the server whose database serverDatabase opens. Each test drives
 * screens by clicking views and typing into fields. It then checks the alert text, the next
 * activity started, the server's tables and files, and the login keys in shared preferences.
 * Facebook tests set the facebook.account system property to an account id and expect the app to
 * sign in as that account; the property is cleared after every test.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.Profile.ProfileViewFragment;
import th.co.zenneren.acnezonefinder.Tablet.TabletActivity;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.LoginActivity;
import th.co.zenneren.acnezonefinder.base.RegisterInfo;

public class AccountTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, so a Facebook account set by one test cannot sign in during a later
     * one.
     */
    @After
    public void clearFacebookAccount() {
        System.clearProperty("facebook.account");
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until an alert other than Connect Server is showing, then returns its text and
     * dismisses it.
     */
    private static String answer() {
        waitUntil(() -> alertMessage() != null && !"Connect Server".equals(alertMessage()));
        String message = alertMessage();
        // Without this dismissal, the next answer call could read this same message again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_title_header)).getText().toString();
    }

    /**
     * The fragment now in container_content, the area where the app swaps screens.
     */
    private static Object content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    @Test
    public void registeringSignsInAndAsksForGenderAndBirthdate() throws Exception {
        String email = uniqueEmail("register");
        LoginActivity activity = loginScreen();
        activity.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_regis).getVisibility());
        type(activity, R.id.edittext_regis_username, email);
        type(activity, R.id.edittext_regis_password, "secret1");
        // The confirmation is mismatched first, so the app must refuse before any account is made.
        type(activity, R.id.edittext_regis_confirm_password, "secret2");
        activity.findViewById(R.id.btn_confirm_sign_up).performClick();
        assertEquals("Password not matching", answer());

        type(activity, R.id.edittext_regis_confirm_password, "secret1");
        activity.findViewById(R.id.btn_confirm_sign_up).performClick();
        // With matching passwords the account is made, the user is signed in and RegisterInfo
        // opens.
        opened(RegisterInfo.class, activity);
        assertTrue(Utils.getSharedPreferenceBoolean(app, "key_isLogin"));
        // The id stored on the device must equal the id the server gave the new row for this
        // email.
        String userId = Utils.getSharedPreferenceString(app, "key_userid");
        try (SQLiteDatabase db = serverDatabase();
             Cursor user = db.rawQuery("SELECT id FROM users WHERE username = ?", new String[]{email})) {
            assertTrue(user.moveToFirst());
            assertEquals(user.getString(0), userId);
        }
    }

    @Test
    public void forgottenPasswordIsMailedToAKnownAddressOnly() throws Exception {
        String email = uniqueEmail("forget");
        registerOnServer(email, "secret1", "username");
        LoginActivity activity = loginScreen();
        activity.findViewById(R.id.btn_forget).performClick();
        type(activity, R.id.edittext_email_forget, email);
        activity.findViewById(R.id.btn_confirm_forget).performClick();
        // The server writes outgoing mail to outbox.txt under stub.data.dir, and the test looks
        // for a To line with this exact address.
        assertEquals("A new password has been sent to " + email, answer());
        String outbox = Files.readString(Paths.get(System.getProperty("stub.data.dir"), "outbox.txt"));
        assertTrue(outbox.contains("To: " + email + "\n"));

        // An address that was never registered gets E-mail not found.
        type(activity, R.id.edittext_email_forget, uniqueEmail("nobody"));
        activity.findViewById(R.id.btn_confirm_forget).performClick();
        assertEquals("E-mail not found", answer());

        // The .invalid domain never resolves, so this request fails; the progress dialog must
        // still appear and then close.
        swapField(activity, "urlForgetPassword", "http://unreachable.invalid/app/forgotPassword.php");
        activity.findViewById(R.id.btn_confirm_forget).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewFacebookAccountGoesOnToRegisterInfo() {
        LoginActivity withoutAccount = loginScreen();
        withoutAccount.findViewById(R.id.btn_connect_facebook).performClick();
        // With no account set, the click must leave the login screen in place and the user signed
        // out, even after the clock is advanced by 1000.
        advance(1000);
        assertNull(shadowOf(withoutAccount).getNextStartedActivity());
        assertFalse(Utils.getSharedPreferenceBoolean(app, "key_isLogin"));

        // The id is made fresh from nanoTime, so the server does not know it yet and this sign-in
        // counts as new.
        String id = "fb" + System.nanoTime();
        System.setProperty("facebook.account", id);
        LoginActivity activity = loginScreen();
        activity.findViewById(R.id.btn_connect_facebook).performClick();
        opened(RegisterInfo.class, activity);
        // A new Facebook user is recorded with login type facebook and the Facebook id as the
        // username.
        assertEquals("facebook", Utils.getSharedPreferenceString(app, "key_logintype"));
        assertEquals(id, Utils.getSharedPreferenceString(app, "key_username"));
    }

    @Test
    public void aRegisteredFacebookAccountOpensTheMainScreen() throws Exception {
        String id = "fb" + System.nanoTime();
        // Registered with the id as both username and password and login type facebook, so the
        // sign-in below finds an existing account.
        registerOnServer(id, id, "facebook");
        System.setProperty("facebook.account", id);
        LoginActivity activity = loginScreen();
        activity.findViewById(R.id.btn_connect_facebook).performClick();
        opened(MobileActivity.class, activity);
        assertTrue(Utils.getSharedPreferenceBoolean(app, "key_isLogin"));
    }

    @Test
    public void enteringWithoutSigningInOrGettingASampleOnAPhone() {
        LoginActivity enter = loginScreen();
        enter.findViewById(R.id.btn_enter).performClick();
        // Plain entry opens the main screen without the toProfile extra; the sample button further
        // down leads to the Profile screen.
        assertFalse(opened(MobileActivity.class, enter).getBooleanExtra("toProfile", false));

        LoginActivity sample = loginScreen();
        sample.findViewById(R.id.btn_to_profile).performClick();
        // The main screen is built from the exact intent the login screen sent, so whatever extras
        // it carries take effect.
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class, opened(MobileActivity.class, sample)).setup().get();
        advance(100);
        assertTrue(content(main) instanceof ProfileViewFragment);
        assertEquals("Profile", title(main));
    }

    /**
     * The sw600dp-land qualifier gives a tablet-sized landscape screen, where the same sample
     * button opens TabletActivity and ends on the Profile tab.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void gettingASampleOnATabletOpensTheProfileTab() {
        LoginActivity sample = loginScreen();
        sample.findViewById(R.id.btn_to_profile).performClick();
        TabletActivity main = Robolectric.buildActivity(TabletActivity.class, opened(TabletActivity.class, sample)).setup().get();
        advance(100);
        assertTrue(content(main) instanceof ProfileViewFragment);
        assertEquals("Profile", title(main));
    }

    @Test
    public void genderAndBirthdateAreStoredAndTheMainScreenOpens() {
        RegisterInfo activity = Robolectric.setupActivity(RegisterInfo.class);
        activity.findViewById(R.id.btn_gender_female).performClick();
        activity.findViewById(R.id.btn_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the stored date reads
        // 2001/03/05.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
        assertEquals("2001", ((TextView) activity.findViewById(R.id.txt_year)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();

        opened(MobileActivity.class, activity);
        // The female button stores this exact word as the gender.
        assertEquals("หญิง", Utils.getSharedPreferenceString(app, "key_gender"));
        assertEquals("2001/03/05", Utils.getSharedPreferenceString(app, "key_birthdate"));
        assertTrue(Utils.getSharedPreferenceBoolean(app, "key_isLogin"));
    }

    @Test
    public void registerInfoRefusesMissingGenderAndAFacebookUsersBadEmail() {
        RegisterInfo plain = Robolectric.setupActivity(RegisterInfo.class);
        // The email field stays hidden unless the stored login type is facebook.
        assertEquals(View.GONE, plain.findViewById(R.id.container_email_for_fb).getVisibility());
        plain.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select Gender", answer());

        // Switches the stored login type, so the next RegisterInfo asks for an email.
        Utils.updateSharedPreference(app, "key_logintype", "facebook");
        RegisterInfo facebook = Robolectric.setupActivity(RegisterInfo.class);
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.container_email_for_fb).getVisibility());
        facebook.findViewById(R.id.btn_gender_male).performClick();
        facebook.findViewById(R.id.btn_next).performClick();
        // Gender alone is not enough for a Facebook user: an empty email is refused first, then
        // one that is not a valid address.
        assertEquals("Require Email Address", answer());
        type(facebook, R.id.regis_txt_email, "not-an-email");
        facebook.findViewById(R.id.btn_next).performClick();
        assertEquals("Invalid Email Address", answer());
        // After all three refusals, no activity has been started.
        assertNull(shadowOf(facebook).getNextStartedActivity());
    }
}
