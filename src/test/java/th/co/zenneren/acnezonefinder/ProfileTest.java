/*
 * Drives the profile screen end to end against the server: an account is registered directly, the
 * user signs in, and More then Profile is opened on the phone activity. The first test fills every
 * field through the pickers, attaches a cropped gallery photo and saves. It then reads the users
 * row and the uploaded file from the server's store, logs out and back in, and checks the saved
 * values in the stored user JSON. The second test clicks Apply again and again to show which alert
 * each missing or malformed field raises, and in what order. The Gallery provider answers the
 * photo lookup with the file path held in galleryPath.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;
import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.LoginActivity;

public class ProfileTest extends AppTestBase {

    /**
     * Read by the provider each time it answers a query, so it must be set before the gallery
     * result is delivered.
     */
    static String galleryPath;

    /**
     * Registered under the media authority, it answers any query with one row whose data column is
     * galleryPath, whatever URI, projection or selection is asked.
     */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{galleryPath});
            return cursor;
        }
        /**
         * The photo flow uses none of the other operations; they return null or 0.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Uses the password that openProfile registered, and returns the intent the login screen
     * started after checking that it targets MobileActivity.
     */
    private static Intent signIn(LoginActivity login, String email) {
        signIn(login, email, "pw1234");
        return opened(MobileActivity.class, login);
    }

    private static MobileActivity openProfile(String email) throws Exception {
        // Registers with the fixed password pw1234 and logintype username before the login screen
        // is opened.
        registerOnServer(email, "pw1234", "username");
        Intent next = signIn(loginScreen(), email);
        // The main activity is built from the login's own intent, so it receives whatever extras
        // the login put there.
        MobileActivity main = Robolectric.buildActivity(MobileActivity.class, next).setup().get();
        main.findViewById(R.id.btn_menu_more).performClick();
        // advance(0) runs what the click posted without moving the clock.
        advance(0);
        main.findViewById(R.id.btn_more_profile).performClick();
        advance(0);
        return main;
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the field, which opens a list dialog, and taps the item at that index in the newest
     * alert.
     */
    private static void pick(Activity a, int id, int item) {
        a.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void theProfileShowsEditsSavesWithANewPhotoAndLogsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = uniqueEmail("profile");
        MobileActivity main = openProfile(email);
        assertEquals(email, text(main, R.id.profile_txt_email));

        pick(main, R.id.profile_txt_gender, 1);
        pick(main, R.id.profile_txt_revenue, 5);
        pick(main, R.id.profile_txt_education, 3);
        main.findViewById(R.id.profile_txt_birthdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January and the field shows 1995/01/05.
        date.updateDate(1995, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
        assertEquals("หญิง", text(main, R.id.profile_txt_gender));
        assertEquals("มากกว่า 50,000", text(main, R.id.profile_txt_revenue));
        assertEquals("ปริญญาตรี", text(main, R.id.profile_txt_education));
        assertEquals("1995/01/05", text(main, R.id.profile_txt_birthdate));

        set(main, R.id.txt_name, "Nok");
        set(main, R.id.txt_lastname, "Suda");
        set(main, R.id.profile_txt_phone, "0812345678");
        set(main, R.id.profile_txt_address, "9 Soi Ari");
        set(main, R.id.profile_txt_postalcode, "1011");
        main.findViewById(R.id.btn_apply).performClick();
        // Four digits fail the postcode check; the field is set to five digits, 10110, before the
        // real save.
        assertEquals("Invalid Postcode", alertMessage());

        File png = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the provider is registered and the gallery result is delivered, because the
        // app's lookup of the picked URI is what reads it.
        galleryPath = png.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Item 1 starts a picker activity. Its result carries a media URI, which the app resolves
        // through Gallery to the file path and passes to the crop screen as image-path.
        pick(main, R.id.profile_image, 1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent cropIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(galleryPath, cropIntent.getStringExtra("image-path"));
        // Running the crop activity for real produces a cropped file, whose path comes back under
        // the same image-path extra.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, cropped);

        set(main, R.id.profile_txt_postalcode, "10110");
        File croppedFile = new File(cropped.getStringExtra("image-path"));
        // Moving the cropped file away makes the first Apply run without it. The test waits only
        // for that attempt's progress dialog to open and close, then puts the file back.
        File aside = new File(app.getCacheDir(), "aside.jpg");
        assertTrue(croppedFile.renameTo(aside));
        main.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(aside.renameTo(croppedFile));
        // With the file back in place, this second Apply must end with the success alert.
        main.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> "Profile updated".equals(alertMessage()));

        // Expected values in the order of SELECT columns 0 to 8; column 9 is the picture URL.
        String[] saved = {"Nok", "Suda", "0812345678", "หญิง", "1995/01/05", "9 Soi Ari", "10110",
                "มากกว่า 50,000", "ปริญญาตรี"};
        String picture;
        try (var db = serverDatabase(); Cursor row = db.rawQuery("SELECT firstname, lastname, mobile, gender,"
                + " birthdate, addr, postalcode, revenue, education, picture_profile FROM users WHERE username = ?",
                new String[]{email})) {
            assertTrue(row.moveToFirst());
            for (int i = 0; i < saved.length; i++) {
                assertEquals(saved[i], row.getString(i));
            }
            picture = row.getString(9);
        }
        assertTrue(picture, picture.startsWith("http://api.example/uploads/"));
        File uploaded = new File(System.getProperty("stub.data.dir") + "/uploads", picture.substring(27));
        // Equal sizes tie the uploaded file to the cropped image rather than to the original PNG.
        assertEquals(new File(cropped.getStringExtra("image-path")).length(), uploaded.length());

        main.findViewById(R.id.btn_log_out).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Logout sets the stored user JSON to an empty string and the login flag to false.
        assertEquals("", Utils.getSharedPreferenceString(app, "key_userDataJSON"));
        assertEquals(false, Utils.getSharedPreferenceBoolean(app, "key_isLogin"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The 2000 ms cover the splash, after which the login form is visible.
        advance(2000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.container_login).getVisibility());
        signIn(login, email);
        // The user JSON saved at sign-in carries the values written by the earlier save, including
        // the uploaded picture URL.
        JSONObject user = new JSONObject(Utils.getSharedPreferenceString(app, "key_userDataJSON"));
        assertEquals("Nok", user.getString("firstname"));
        assertEquals("10110", user.getString("postalcode"));
        assertEquals("1995/01/05", user.getString("birthdate"));
        assertEquals(picture, user.getString("picture_profile"));
    }

    @Test
    public void applyChecksTheFieldsInOrderAndLeavesOutAPhotoItCannotStore() throws Exception {
        // Starts with the name empty, the lastname set, and the email, phone and postcode
        // malformed, so each Apply stops at the first check that fails.
        MobileActivity main = openProfile(uniqueEmail("rules"));
        set(main, R.id.txt_lastname, "Suda");
        set(main, R.id.profile_txt_email, "not-an-email");
        set(main, R.id.profile_txt_phone, "12345");
        set(main, R.id.profile_txt_postalcode, "1011");
        // Each step holds the field to fix, its valid value, and the alert Apply shows before the
        // fix. Only that one field changes between clicks, so the sequence shows the order of the
        // checks: names, email, phone, address, postcode, birthdate, gender, revenue, education.
        Object[][] steps = {
                {R.id.txt_name, "Nok", "Require Name and Lastname"},
                {R.id.profile_txt_email, "nok@example.com", "Invalid Email Address"},
                {R.id.profile_txt_phone, "0812345678", "Invalid Telephone Number"},
                {R.id.profile_txt_address, "9 Soi Ari", "Require Address"},
                {R.id.profile_txt_postalcode, "10110", "Invalid Postcode"},
                {R.id.profile_txt_birthdate, "1995/01/05", "Please Select BirthDate"},
                {R.id.profile_txt_gender, "ชาย", "Please Select Gender"},
                {R.id.profile_txt_revenue, "10,001 - 20,000", "Please Select Revenue"},
                {R.id.profile_txt_education, "ปวช.", "Please Select Education"}};
        // Setting a picker field's text directly is enough to pass its check.
        for (Object[] step : steps) {
            main.findViewById(R.id.btn_apply).performClick();
            assertEquals(step[2], alertMessage());
            set(main, (int) step[0], (String) step[1]);
        }

        // After AcneDiagnosisTest.blockPictures("SampleApp"), choosing item 0 of the photo menu
        // ends in the alert checked below.
        AcneDiagnosisTest.blockPictures("SampleApp");
        pick(main, R.id.profile_image, 0);
        assertEquals("Cannot save the photo.", alertMessage());
        pick(main, R.id.profile_image, 1);
        // A picked URI from an authority other than media leads to no crop activity being started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://other.photos/1")));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // With no new photo attached, Apply still ends with the success alert.
        main.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> "Profile updated".equals(alertMessage()));
    }
}
