/*
 * Checks the list, grid and face-map screens of the phone activity against what the server's
 * database holds. Expected titles and zone texts are read straight from the server's SQLite file
 * through serverDatabase. The app's rows are rebuilt from each adapter, so a difference in order,
 * count or header placement fails the assertion. Every test first waits, through loadedList, for
 * the server's rows to post back on the main looper before it compares anything. The offline cases
 * switch off the network and start a fresh activity, so they pass only if an earlier online load
 * left the rows stored on the device.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static th.co.zenneren.acnezonefinder.MainScreenTest.assertScreen;
import static th.co.zenneren.acnezonefinder.MainScreenTest.loadedList;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import th.co.zenneren.acnezonefinder.AcneZoneInfo.AcneZoneInfoViewFragment;
import th.co.zenneren.acnezonefinder.AcneZoneInfo.AcneZoneResultViewFragment;
import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.New.NewDetailViewFragment;
import th.co.zenneren.acnezonefinder.Product.ProductDetailViewFragment;
import th.co.zenneren.acnezonefinder.Tip.TipDetailViewFragment;
import th.co.zenneren.acnezonefinder.Tip.TipViewFragment;

public class ListsTest extends AppTestBase {

    /**
     * Starts the phone activity and returns once its first tab, Tips, has rows; callers find the
     * list again by id.
     */
    private static MobileActivity mainScreen() {
        MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
        loadedList(activity);
        return activity;
    }

    /**
     * Clicks a tab button and runs 100 ms of main-looper time so the fragment swap happens. It
     * then waits until the new tab's list holds more than one entry.
     */
    private static ListView openTab(MobileActivity activity, int button) {
        activity.findViewById(button).performClick();
        advance(100);
        return loadedList(activity);
    }

    /**
     * Collects column 0 of every result row as a string, in query order; an empty table gives an
     * empty list. The try closes the cursor and then the database.
     */
    private static List<String> serverColumn(String sql) {
        List<String> values = new ArrayList<>();
        try (SQLiteDatabase db = serverDatabase(); Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /**
     * Newest first by content_date, with the higher id first on a tie; the app's lists must show
     * rows in this same order. The table name is pasted into the SQL, so only fixed table names
     * are passed.
     */
    private static List<String> serverTitles(String table) {
        return serverColumn("SELECT title FROM " + table + " ORDER BY content_date DESC, id DESC");
    }

    /**
     * Starts past the header views, so a header showing one item is not counted as a row. Each row
     * is built anew with a null convert view, which reads the adapter's data rather than whichever
     * views the list has laid out.
     */
    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.txt_title));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The fragment now in the content container, which is the screen that tab clicks and row taps
     * swap in.
     */
    private static Fragment shown(MobileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    /** Taps list position pos and returns the title the opened detail screen shows. */
    private static String tapRow(MobileActivity activity, ListView list, int pos, Class<?> detail) {
        // pos is an adapter position, so headers count: in the news list, position 0 is the header
        // item.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        advance(100);
        assertEquals(detail, shown(activity).getClass());
        return text(shown(activity).getView(), R.id.txt_title);
    }

    private static void goOffline() {
        // Removes the active network, so the app's connectivity check reports offline for the rest
        // of this test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void tipsListTheServersTipsReloadOpenOnTapAndStayOffline() {
        List<String> titles = serverTitles("tips");
        MobileActivity activity = mainScreen();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(titles, rowTitles(list));

        // Refresh empties the adapter at once, before the reload posts back. The second loadedList
        // waits for the reload, and the order must match again.
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(0, list.getAdapter().getCount());
        loadedList(activity);
        assertEquals(titles, rowTitles(list));

        // Position 1 is the second tip because the tips list has no header.
        assertEquals(titles.get(1), tapRow(activity, list, 1, TipDetailViewFragment.class));

        goOffline();
        // A new activity started while offline can only get its rows from what the online run
        // stored.
        MobileActivity offline = Robolectric.setupActivity(MobileActivity.class);
        assertEquals(titles, rowTitles(loadedList(offline)));
    }

    @Test
    public void newsShowTheFirstItemInTheHeaderAndTheRestAsRowsOnlineAndOffline() {
        List<String> titles = serverTitles("news");
        MobileActivity activity = mainScreen();
        ListView list = openTab(activity, R.id.btn_menu_new);
        // The header shows the newest item, titles index 0, and the rows start from the second;
        // for example, 5 news items give a header plus 4 rows.
        assertEquals(titles.get(0), text(list, R.id.txt_new_promotion_title));
        assertEquals(titles.subList(1, titles.size()), rowTitles(list));

        // Tapping position 0 taps the header, which opens the newest item's detail; position 1 is
        // the first row, the second-newest item.
        assertEquals(titles.get(0), tapRow(activity, list, 0, NewDetailViewFragment.class));
        // Back returns to the list, so the same ListView can be tapped again.
        activity.onBackPressed();
        advance(100);
        assertEquals(titles.get(1), tapRow(activity, list, 1, NewDetailViewFragment.class));

        goOffline();
        MobileActivity offline = Robolectric.setupActivity(MobileActivity.class);
        ListView cached = openTab(offline, R.id.btn_menu_new);
        assertEquals(titles.get(0), text(cached, R.id.txt_new_promotion_title));
        assertEquals(titles.subList(1, titles.size()), rowTitles(cached));
    }

    @Test
    public void aDetailScreenRebuiltByTheSystemComesBackAsTheTipsTab() {
        // Keeps the controller so the same activity can be stopped, saved to a Bundle and rebuilt
        // from it, as when the system ends a background activity.
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        ListView list = loadedList(controller.get());
        tapRow(controller.get(), list, 1, TipDetailViewFragment.class);
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(MobileActivity.class).setup(state);
        // Restored from the saved state, the activity shows the Tips list, not the tip detail that
        // was open.
        assertScreen(controller.get(), TipViewFragment.class, "Tips");

        list = openTab(controller.get(), R.id.btn_menu_new);
        tapRow(controller.get(), list, 1, NewDetailViewFragment.class);
        // recreate covers a configuration change; an open news detail also comes back as Tips.
        assertScreen(controller.recreate().get(), TipViewFragment.class, "Tips");
    }

    @Test
    public void productsListTheServersProductsAndATapOpensItsDetailWithBack() {
        List<String> titles = serverTitles("products");
        MobileActivity activity = mainScreen();
        ListView list = openTab(activity, R.id.btn_menu_product);
        assertEquals(titles, rowTitles(list));

        assertEquals(titles.get(1), tapRow(activity, list, 1, ProductDetailViewFragment.class));
        // On a detail screen, the back arrow in the header is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBack).getVisibility());
    }

    @Test
    public void theShopGridShowsItsEighteenIcons() {
        MobileActivity activity = mainScreen();
        activity.findViewById(R.id.btn_menu_more).performClick();
        advance(100);
        activity.findViewById(R.id.btn_more_shop).performClick();
        advance(100);
        GridView grid = activity.findViewById(R.id.gridview);
        // Index 0's icon comes from mipmap and index 17's from drawable, so both resource folders
        // are checked.
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals(R.mipmap.icon_shop1, iconOf(grid, 0));
        assertEquals(R.drawable.icon_shop18, iconOf(grid, 17));
    }

    private static int iconOf(GridView grid, int pos) {
        // The drawable records the resource id it was created from, so the test compares ids
        // instead of pixels.
        return shadowOf(((ImageView) grid.getAdapter().getView(pos, null, grid)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Native graphics mode is needed so the face bitmap and the image matrix give real pixel and
     * coordinate values for the touch lookup.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchingAZoneShowsTheServersTextForItAndTheBorderDoesNothing() {
        MobileActivity activity = mainScreen();
        activity.findViewById(R.id.btn_menu_more).performClick();
        advance(100);
        activity.findViewById(R.id.btn_more_acne_zone_info).performClick();
        advance(100);

        // A point at (5, 5), near the bitmap's corner, lies outside every zone, so the info screen
        // stays.
        touchFace(activity, 5, 5);
        assertScreen(activity, AcneZoneInfoViewFragment.class, "Acne Zone Info");

        List<String> texts = serverColumn("SELECT text FROM zones ORDER BY id");
        for (int zone = 1; zone <= 12; zone++) {
            // Each touch is at x = 100, in the middle of zone n's 20-pixel band; for example, zone
            // 1 is at y = 30 and zone 12 at y = 20 + 220 + 10 = 250.
            touchFace(activity, 100, 20 + 20 * (zone - 1) + 10);
            assertEquals(AcneZoneResultViewFragment.class, shown(activity).getClass());
            View screen = shown(activity).getView();
            assertEquals("Zone " + zone, text(screen, R.id.txt_title));
            String expected = texts.get(zone - 1);
            // The detail text comes from the server after the screen opens, so the test waits for
            // it instead of reading it at once.
            waitUntil(() -> expected.equals(text(screen, R.id.txt_detail)));
            // Back returns to the face map before the next zone is touched.
            activity.onBackPressed();
            advance(100);
        }
    }

    /** Touches the face map where the reference bitmap's point (x, y) is shown. */
    private static void touchFace(MobileActivity activity, float x, float y) {
        // The point is mapped from bitmap pixels to view coordinates with the reference image's
        // matrix, but the touch goes to the visible face view. The test therefore relies on the
        // two views sharing size and scaling.
        float[] point = {x, y};
        ((ImageView) activity.findViewById(R.id.imge_face_ref)).getImageMatrix().mapPoints(point);
        activity.findViewById(R.id.imge_face).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // The touch handler's fragment swap runs during these 100 ms.
        advance(100);
    }
}
