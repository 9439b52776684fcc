/*
 * Menu screen whose three buttons each put a new screen (profile, shop or acne zone info) into the
 * content container on the back stack. Before it does, it sets the title bar and back icon through
 * the callback. The inflated view is kept in fragmentView and reused when the fragment's view is
 * created again after Back. When built with toProfile true, the first onCreateView presses the
 * profile button itself. The next onResume then leaves the bar alone once, so the profile title is
 * not overwritten by "More".
 */
package th.co.zenneren.acnezonefinder.More;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drivemode.android.typeface.TypefaceHelper;

import th.co.zenneren.acnezonefinder.AcneZoneInfo.AcneZoneInfoViewFragment;
import th.co.zenneren.acnezonefinder.Profile.ProfileViewFragment;
import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Shop.ShopViewFragment;
import th.co.zenneren.acnezonefinder.Utils.Callback;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class MoreViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only by the constructors that take it; onResume and onClick both call it, and it is
     * handed on to the acne zone info screen.
     */
    private Callback callback;
    private ProfileViewFragment profileViewFragment;
    private ShopViewFragment shopViewFragment;
    private AcneZoneInfoViewFragment acneZoneInfoViewFragment;
    /**
     * Stays true only until the first onResume, or the next view re-creation, clears it.
     */
    private boolean toProfile = false;

    public MoreViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public MoreViewFragment(Callback callback) {
        this.callback = callback;
    }

    @SuppressLint("ValidFragment")
    public MoreViewFragment(Callback callback, boolean toProfile) {
        this.callback = callback;
        this.toProfile = toProfile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Right after the first view opened the profile, the profile's title and back icon stay.
        if (toProfile) {
            toProfile = false;
            return;
        }
        callback.setTitleBar("More");
        callback.setHideTitleBar(false);
        callback.setHideBackIcon(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned; returning it while still attached would make the add throw.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
            // Back from the profile: onResume shows this screen's own title again.
            toProfile = false;
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_more_view, container ,false);
            // Fonts are set once on the whole tree, because only this branch builds the views.
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            fragmentView.findViewById(R.id.btn_more_profile).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_more_shop).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_more_acne_zone_info).setOnClickListener(this);

            // The replace transaction commits asynchronously, so this fragment's own onResume can
            // still run afterwards; toProfile, still true then, makes that onResume skip resetting
            // the title.
            if(toProfile) {
                onClick(fragmentView.findViewById(R.id.btn_more_profile));
            }
        }

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        // Each case logs a click event, shows the back icon and sets the title. It then replaces
        // the content container with a fresh fragment and adds the step to the back stack, so Back
        // brings this menu back.
        switch (v.getId()) {
            case R.id.btn_more_profile:
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(),"zenneren","click","profile_menu_click",null);
                callback.setHideBackIcon(false);
                callback.setTitleBar("Profile");
                profileViewFragment = new ProfileViewFragment();
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, profileViewFragment).commit();
                break;

            case R.id.btn_more_shop:
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(),"zenneren","click","shop_menu_click",null);
                callback.setHideBackIcon(false);
                callback.setTitleBar("Shop");
                shopViewFragment = new ShopViewFragment();
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, shopViewFragment).commit();
                break;
            case R.id.btn_more_acne_zone_info:
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(),"zenneren","click","acne_info_menu_click",null);
                callback.setHideBackIcon(false);
                callback.setTitleBar("Acne Zone Info");
                // Only this screen is given the callback.
                acneZoneInfoViewFragment = new AcneZoneInfoViewFragment(callback);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, acneZoneInfoViewFragment).commit();
                break;
        }
    }
}
