/*
 * Robolectric tests for the acne check. A face photo comes from the gallery or the camera and is
 * framed on EditPhotoViewFragment, then a face zone is picked. Skin type, sensitivity and
 * environment are chosen, five behaviour cards are swiped, and the result screen shows advice and
 * suggested products. Helpers reach views through the fragment in container_content and idle the
 * main looper after each click, so committed fragment transactions have run. Results are checked
 * against the advice texts, the row the server stores and the app's stored answers.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import th.co.zenneren.acnezonefinder.Acne.BehaviorViewFragment;
import th.co.zenneren.acnezonefinder.Acne.EditPhotoViewFragment;
import th.co.zenneren.acnezonefinder.Acne.ResultViewFragment;
import th.co.zenneren.acnezonefinder.Acne.TypeSkinViewFragment;
import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.Product.ProductDetailViewFragment;
import th.co.zenneren.acnezonefinder.Tablet.TabletActivity;
import th.co.zenneren.acnezonefinder.Tip.TipViewFragment;
import th.co.zenneren.acnezonefinder.Utils.Utils;

/**
 * Native graphics mode gives real bitmap encoding and decoding and real image matrices, which the
 * photo loading and drag checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcneDiagnosisTest extends AppTestBase {

    /**
     * The screen under test, which every helper reads; tests assign it again when they build a new
     * screen.
     */
    private FragmentActivity activity;

    private Fragment shown() {
        // Runs pending main-thread work first, so a fragment that was just committed is the one
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 300 by 400 bitmap is enough, since the flow only needs an image file it can
            // decode.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Opens the acne menu, checks the Select Method chooser and clicks an item, then returns the
     * intent the app started; the tests use 0 for the camera and 1 for the gallery.
     */
    private Intent chooseMethod(int item) {
        activity.findViewById(R.id.btn_menu_acne).performClick();
        assertEquals("Select Method", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ImageView loadedPhoto() {
        assertTrue(shown() instanceof EditPhotoViewFragment);
        ImageView image = (ImageView) view(R.id.image);
        // The photo can arrive after the fragment shows, so the helper polls until the view has a
        // drawable.
        waitUntil(() -> image.getDrawable() != null);
        return image;
    }

    private ImageView galleryPhoto() throws Exception {
        activity = Robolectric.setupActivity(MobileActivity.class);
        return pickedPhoto();
    }

    /** Leaves a link into a plain file where the app's folder in Pictures goes, so it can't be made. */
    static File blockPictures(String folder) throws Exception {
        // The link points to a path under a regular file, so making the folder through it must
        // fail.
        File plain = File.createTempFile("plain", null, RuntimeEnvironment.getApplication().getCacheDir());
        File link = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // The link is returned so the test can delete it, after which the folder can be made
        // again.
        return Files.createSymbolicLink(link.toPath(), new File(plain, folder).toPath()).toFile();
    }

    private static View titleBar(Activity a) {
        // The title bar is the parent of bg_title, and its visibility shows whether this screen
        // hid the bar.
        return (View) a.findViewById(R.id.bg_title).getParent();
    }

    private ImageView pickedPhoto() throws Exception {
        Intent pick = chooseMethod(1);
        // The gallery is reached through a chooser whose wrapped intent is ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        writePng(photo);
        // Hands back a file URI to this PNG as the gallery's result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return loadedPhoto();
    }

    private void frame() {
        click(R.id.btn_ok);
        // OK saves the framed photo, and the zone prompt becoming visible marks the end of that
        // step.
        waitUntil(() -> view(R.id.txt_select_zone).getVisibility() == View.VISIBLE);
    }

    private void touchZoneMap(ImageView image, float x, float y) {
        // x and y are in the zone map's image coordinates; mapping them through image_face_ref's
        // matrix gives the view point, which is then touched on the photo view.
        float[] point = {x, y};
        ((ImageView) view(R.id.image_face_ref)).getImageMatrix().mapPoints(point);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }

    private static void touch(View v, int action, long time, float x) {
        // Every event is at height 50 and only x and time change, so each gesture is a horizontal
        // swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 50, 0));
    }

    private void fling(boolean yes) {
        int index = ((ViewPager) view(R.id.view_pager)).getCurrentItem();
        // FragmentPagerAdapter tags its pages android:switcher, then the pager id, then the
        // position, so this finds the card now shown.
        View area = shown().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index)
                .getView().findViewById(R.id.container_button_area);
        // With yes true, the swipe runs left from x 250 to 10 in four 60 px steps over 40 ms;
        // otherwise it runs right from 20 to 260.
        float from = yes ? 250 : 20, step = yes ? -60 : 60;
        touch(area, MotionEvent.ACTION_DOWN, 0, from);
        for (int i = 1; i <= 4; i++) {
            touch(area, MotionEvent.ACTION_MOVE, 10 * i, from + step * i);
        }
        touch(area, MotionEvent.ACTION_UP, 50, from + step * 4);
        // Moves the clock on 250 ms, so whatever the swipe set off can finish before the next
        // swipe.
        advance(250);
    }

    private void answerSteps(int skin, int sensitive, int environment) {
        // Each of the three steps takes one choice and then Next, in this order.
        for (int choice : new int[]{skin, sensitive, environment}) {
            click(choice);
            click(R.id.btn_next);
        }
    }

    private GridView answerBehaviour() {
        // Five swipes alternate yes and no, starting and ending with yes, and after the last one
        // the result screen must be showing.
        fling(true);
        fling(false);
        fling(true);
        fling(false);
        fling(true);
        assertTrue(shown() instanceof ResultViewFragment);
        GridView grid = (GridView) view(R.id.gridview_product);
        // Waits until the product grid has an adapter before handing it back.
        waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void aGalleryPhotoIsFramedZonedAnsweredAndGetsTheServersAdvice() throws Exception {
        String email = uniqueEmail("acne");
        // The server must know this user, so that the result row can be stored under its id.
        registerOnServer(email, "secret", "username");
        String userId;
        try (SQLiteDatabase db = serverDatabase();
             Cursor c = db.rawQuery("SELECT id FROM users WHERE username = ?", new String[]{email})) {
            c.moveToFirst();
            userId = c.getString(0);
        }
        Context app = RuntimeEnvironment.getApplication();
        Utils.updateSharedPreference(app, "key_username", email);
        Utils.updateSharedPreference(app, "key_userid", userId);
        Utils.updateSharedPreference(app, "key_logintype", "username");

        activity = Robolectric.setupActivity(MobileActivity.class);
        // A second main screen, used to show that hiding the title bar while framing on one screen
        // leaves the other screen's bar visible.
        MobileActivity other = Robolectric.setupActivity(MobileActivity.class);
        ImageView image = pickedPhoto();
        assertEquals(View.INVISIBLE, titleBar(activity).getVisibility());
        assertEquals(View.VISIBLE, titleBar(other).getVisibility());
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        // A one-finger drag from 50,50 to 80,90 must move the image matrix by exactly 30 across
        // and 40 down.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 90, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 90, 0));
        image.getImageMatrix().getValues(after);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(40, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);

        frame();
        // Framing writes the photo to a file whose path is kept under key_acneDiagPicPath.
        assertTrue(new File(Utils.getSharedPreferenceString(app, "key_acneDiagPicPath")).isFile());
        // A touch at 5,160 on the zone map picks nothing and the screen stays; 100,70 picks a zone
        // and moves on to the skin type step.
        touchZoneMap(image, 5, 160);
        assertTrue(shown() instanceof EditPhotoViewFragment);
        touchZoneMap(image, 100, 70);
        assertTrue(shown() instanceof TypeSkinViewFragment);

        // Oily skin, yes to sensitivity and outdoor environment.
        answerSteps(R.id.btn_skin_oil, R.id.btn_yes, R.id.btn_envir_outdoor);
        GridView grid = answerBehaviour();

        assertEquals(View.VISIBLE, view(R.id.txt_skin).getVisibility());
        // Oily skin together with a yes on sensitivity yields this combined skin advice, and
        // outdoor gives its own environment line.
        assertEquals("ใช้ผลิตภัณฑ์คุมมัน ซับมันระหว่างวัน ผิวแพ้ง่าย ทดสอบก่อนใช้และเลี่ยงน้ำหอม",
                ((TextView) view(R.id.txt_skin)).getText().toString());
        assertEquals("ทากันแดดและซับเหงื่อบ่อย ๆ", ((TextView) view(R.id.txt_envir)).getText().toString());
        // For the yes-no-yes-no-yes swipe pattern, the sleep and cigarette lines show and the
        // drink line is hidden.
        assertEquals(View.VISIBLE, view(R.id.txt_sleep).getVisibility());
        assertEquals(View.GONE, view(R.id.txt_drink).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txt_cigarette).getVisibility());
        try (SQLiteDatabase db = serverDatabase();
             Cursor c = db.rawQuery("SELECT zone_id, result_pic FROM results WHERE user_id = ?", new String[]{userId})) {
            assertTrue(c.moveToFirst());
            // The touch at 100,70 is stored on the server as zone 3, along with a non-empty result
            // picture.
            assertEquals(3, c.getInt(0));
            assertNotEquals("", c.getString(1));
        }

        assertTrue(grid.getAdapter().getCount() > 0);
        // Tapping the first suggested product must end on its detail screen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitUntil(() -> shown() instanceof ProductDetailViewFragment);
    }

    @Test
    public void aCameraPhotoOpensTheSameFramingScreen() throws Exception {
        // Runs the same camera flow on a phone and on a tablet, each with its own folder name
        // under Pictures.
        cameraPhoto(MobileActivity.class, "Zenneren");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aTabletCameraPhotoOpensTheSameFramingScreen() throws Exception {
        cameraPhoto(TabletActivity.class, "Samplebrand");
    }

    /**
     * Without a Pictures folder the camera is not opened; with it, the photo reaches the framing
     * screen, once directly and once after the system ended the app while the camera was in front.
     */
    private void cameraPhoto(Class<? extends FragmentActivity> type, String folder) throws Exception {
        // The controller is kept so the first activity can later be taken through pause, stop,
        // state saving and destroy.
        ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type).setup();
        activity = screen.get();
        File pictures = blockPictures(folder);
        activity.findViewById(R.id.btn_menu_acne).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With the folder blocked, the camera is never launched and an alert says the photo cannot
        // be saved.
        assertEquals("Cannot save the photo.", alertMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(pictures.delete());

        Intent capture = chooseMethod(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output path comes from EXTRA_OUTPUT, and writing a PNG there takes the camera's
        // place; the result intent is null.
        writePng(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        loadedPhoto();

        capture = chooseMethod(0);
        writePng(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Bundle state = new Bundle();
        // The activity is destroyed with its state saved, and the rebuilt one must still know
        // where the photo was to be written.
        screen.pause().stop().saveInstanceState(state).destroy();
        activity = Robolectric.buildActivity(type).setup(state).get();
        // The result goes straight to the rebuilt activity with request code 1, since the launch
        // belonged to the destroyed one.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        loadedPhoto();
    }

    private void expectPleaseSelect() {
        // Next without a choice must show Please Select and stay on the same step.
        click(R.id.btn_next);
        assertEquals("Please Select", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void theLastBandIsZone14EvenWithoutAStoredPhotoAndAResultLeftBeforeItsProductAnswersIsHarmless() throws Exception {
        ImageView image = galleryPhoto();
        // Pictures is blocked before framing, so the photo cannot be stored, yet the zone must
        // still be found.
        File pictures = blockPictures("Zenneren");
        frame();
        // y 290 lies in the last band of the zone map and must give zone 14.
        touchZoneMap(image, 100, 290);
        assertEquals(14, Utils.getAcneAnsModel().getSelectFaceZone());

        expectPleaseSelect();
        click(R.id.btn_skin_dry);
        click(R.id.btn_next);
        expectPleaseSelect();
        click(R.id.btn_no);
        click(R.id.btn_next);
        expectPleaseSelect();
        click(R.id.btn_envir_urban);
        click(R.id.btn_next);
        // After the last choice, no alert is left and the behaviour cards come up.
        assertEquals(null, alertMessage());
        assertTrue(shown() instanceof BehaviorViewFragment);
        answerBehaviour();
        // The zone text for zone 14 shows even though no photo was stored.
        assertEquals("ผลิตภัณฑ์ดูแลผิวกายและเหงื่อ", ((TextView) view(R.id.txt_zone)).getText().toString());

        // Unblocking the folder lets the second run store its photo.
        assertTrue(pictures.delete());
        image = pickedPhoto();
        frame();
        touchZoneMap(image, 100, 70);
        answerSteps(R.id.btn_skin_dry, R.id.btn_no, R.id.btn_envir_urban);
        GridView grid = answerBehaviour();

        // A suggested product tapped, then the Tips tab before the product's answer comes.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Tips is opened at once, before the tapped product's detail has arrived.
        activity.findViewById(R.id.btn_menu_tip).performClick();
        // A full second of real time is waited out so any late reply lands; the Tips screen must
        // still be the one shown.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(shown() instanceof TipViewFragment);
    }
}
