/*
 * Checks what LoginActivity shows at start-up: for a signed-out user, a splash that hides the
 * login form until the clock moves 2000 ms, and for a user whose key_isLogin flag is already set,
 * an immediate move to MobileActivity.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.LoginActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void afterTheSplashNobodySignedInSeesTheLoginForm() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Straight after setup the splash is showing and the form is still hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.container_login).getVisibility());
        advance(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_login).getVisibility());
        ImageView background = (ImageView) activity.findViewById(R.id.bg_splash_screen);
        // The splash background drawable arrives asynchronously, so the test waits for it.
        waitUntil(() -> background.getDrawable() != null);
        // A signed-out user stays on the login screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserGoesStraightOnToTheMainScreen() {
        // The flag is set before the activity is created so that start-up sees it.
        Utils.updateSharedPreference(RuntimeEnvironment.getApplication(), "key_isLogin", true);
        LoginActivity activity = loginScreen();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        // After starting MobileActivity, LoginActivity finishes itself.
        assertEquals(true, activity.isFinishing());
    }
}
