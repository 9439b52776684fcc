/*
 * Walks the tab bars of the phone and tablet activities, checking after each tap which fragment
 * fills the content container and which title the header shows. Every step goes through
 * assertScreen. loadedList, also used by ListsTest, waits for a list tab's server rows before the
 * next tap. The tablet test runs under the sw600dp-land qualifier, so the tablet layout and its
 * extra tab buttons are in use.
 */
package th.co.zenneren.acnezonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import th.co.zenneren.acnezonefinder.AcneZoneInfo.AcneZoneInfoViewFragment;
import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.More.MoreViewFragment;
import th.co.zenneren.acnezonefinder.New.NewViewFragment;
import th.co.zenneren.acnezonefinder.Product.ProductCategoryViewFragment;
import th.co.zenneren.acnezonefinder.Profile.ProfileViewFragment;
import th.co.zenneren.acnezonefinder.Shop.ShopViewFragment;
import th.co.zenneren.acnezonefinder.Tablet.TabletActivity;
import th.co.zenneren.acnezonefinder.Tip.TipViewFragment;

public class MainScreenTest extends AppTestBase {

    /**
     * Runs 100 ms of looper time first, so the click's fragment transaction and title change have
     * already happened.
     */
    static void assertScreen(FragmentActivity activity, Class<?> fragment, String title) {
        advance(100);
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.container_content).getClass());
        assertEquals(title, ((TextView) activity.findViewById(R.id.txt_title_header)).getText().toString());
    }

    static void tapAndAssert(FragmentActivity activity, int button, Class<?> fragment, String title) {
        activity.findViewById(button).performClick();
        assertScreen(activity, fragment, title);
    }

    /** The list on screen, once the server's rows are in it (a header alone counts as empty). */
    static ListView loadedList(FragmentActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        // The check is more than one entry because the news list's header alone makes the count 1
        // before any row arrives.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    /** Tips first, then News & Promotion and Product, the tabs both activities share, each with its rows. */
    private static void theThreeListTabs(FragmentActivity activity) {
        // Tips is what either activity shows at start, before any tap.
        assertScreen(activity, TipViewFragment.class, "Tips");
        loadedList(activity);
        tapAndAssert(activity, R.id.btn_menu_new, NewViewFragment.class, "News & Promotion");
        loadedList(activity);
        tapAndAssert(activity, R.id.btn_menu_product, ProductCategoryViewFragment.class, "Product");
        loadedList(activity);
    }

    @Test
    public void eachPhoneTabShowsItsScreenAndBackOnATabClosesTheApp() {
        MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
        theThreeListTabs(activity);
        tapAndAssert(activity, R.id.btn_menu_more, MoreViewFragment.class, "More");
        tapAndAssert(activity, R.id.btn_menu_tip, TipViewFragment.class, "Tips");

        // Back on a top-level tab does not step through earlier tabs; it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The qualifier selects the smallest-width-600dp landscape resources, where the activity's own
     * bar carries Profile, Shop and Acne Zone Info.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void eachTabletTabShowsItsScreen() {
        TabletActivity activity = Robolectric.setupActivity(TabletActivity.class);
        theThreeListTabs(activity);
        tapAndAssert(activity, R.id.btn_menu_profile, ProfileViewFragment.class, "Profile");
        tapAndAssert(activity, R.id.btn_menu_shop, ShopViewFragment.class, "Shop");
        tapAndAssert(activity, R.id.btn_menu_acnezone, AcneZoneInfoViewFragment.class, "Acne Zone Info");
    }

    @Test
    public void moreOpensProfileShopAndAcneZoneInfoAndBackReturnsToMore() {
        MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
        loadedList(activity);
        tapAndAssert(activity, R.id.btn_menu_more, MoreViewFragment.class, "More");
        // Each entry holds a button on the More screen, the fragment it opens and the header title
        // expected.
        Object[][] entries = {
                {R.id.btn_more_profile, ProfileViewFragment.class, "Profile"},
                {R.id.btn_more_shop, ShopViewFragment.class, "Shop"},
                {R.id.btn_more_acne_zone_info, AcneZoneInfoViewFragment.class, "Acne Zone Info"}};
        for (Object[] entry : entries) {
            tapAndAssert(activity, (Integer) entry[0], (Class<?>) entry[1], (String) entry[2]);
            // Back from a screen opened from More returns to More rather than finishing the
            // activity, unlike back on a tab.
            activity.onBackPressed();
            assertScreen(activity, MoreViewFragment.class, "More");
        }
        // After three backs, the activity is still running.
        assertFalse(activity.isFinishing());
    }
}
