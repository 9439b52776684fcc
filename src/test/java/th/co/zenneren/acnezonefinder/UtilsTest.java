/*
 * Pins Utils.md5 to a fixed digest for an input that mixes Thai characters with ASCII. It also
 * checks that the wait dialog shown by the static Utils calls attaches to the activity passed on
 * each call.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.LoginActivity;

/** The shared rules in Utils that every request's checksum and wait dialog rest on. */
public class UtilsTest extends AppTestBase {

    @Test
    public void theChecksumHashesEveryByteOfAThaiName() {
        // The input mixes multi-byte Thai characters with ASCII, and the expected digest is fixed,
        // so any change in how Utils turns the string into bytes fails here.
        assertEquals("31b4cf32c466194fc3bf36344e85b3c4", Utils.md5("สมชาย@example.com"));
    }

    @Test
    public void theWaitDialogShowsOnTheActivityThatAsksForItAfterAnEarlierOneIsGone() {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        // The first activity shows and hides a dialog and is then destroyed; the second show must
        // not go to that dead activity.
        Utils.showProgressDialogBar(first.get(), "Please Wait", "Connect Server", false);
        Utils.hideProgressDialogBar();
        first.pause().stop().destroy();

        LoginActivity second = Robolectric.setupActivity(LoginActivity.class);
        Utils.showProgressDialogBar(second, "Please Wait", "Connect Server", false);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog's context wraps the activity, so it is unwrapped with getBaseContext before
        // comparing.
        assertSame(second, ((ContextWrapper) shown.getContext()).getBaseContext());
    }
}
