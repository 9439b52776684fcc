package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.LoginActivity;

/**
 * Shared steps of the job tests: the app's statics reset between tests, waiting for the stub
 * server's answers on the main looper, and reading what the server stored.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetAppStatics() throws Exception {
        // Utils caches the first SharedPreferences and dialog it sees; each test has a new app.
        setStatic(Utils.class, "sharedPreferences", null);
        setStatic(Utils.class, "progressDialog", null);
        Utils.acneAnsModel = null;
    }

    @After
    public void releaseImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** Sets a screen's private field, e.g. a server URL to a host that doesn't resolve; returns the old value. */
    public static Object swapField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(target);
        field.set(target, value);
        return old;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, letting background work (HTTP, image loads) post back, until done. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The message of the newest alert, or null while none is showing. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** LoginActivity once the splash has passed. */
    public static LoginActivity loginScreen() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        advance(2000);
        return activity;
    }

    public static void signIn(LoginActivity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.edittext_username)).setText(email);
        ((TextView) activity.findViewById(R.id.edittext_password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    /** Waits for the activity that from starts, checks its class and returns its intent. */
    public static Intent opened(Class<?> expected, Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    public static String uniqueEmail(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** Registers an account on the stub server directly, as a user did on an earlier day. */
    public static void registerOnServer(String username, String password, String logintype) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://server.example/app/saveRegister.php").openConnection();
        connection.setDoOutput(true);
        String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&email=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8") + "&logintype=" + logintype
                + "&gender=null&birthdate=null&checksum=x";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.contains("\"code\":200")) {
            throw new AssertionError(body);
        }
    }

    /** The stub server's database, for checking what a job stored there. */
    public static SQLiteDatabase serverDatabase() {
        return SQLiteDatabase.openDatabase(System.getProperty("stub.data.dir") + "/stub.sqlite", null,
                SQLiteDatabase.OPEN_READONLY);
    }
}
