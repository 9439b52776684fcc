/*
 * Shows five behavior questions as pages of a CustomViewPager with a circle page indicator. The
 * view is inflated once and kept in fragmentView, and later onCreateView calls detach and return
 * that same view instead of inflating again. For each position the inner adapter builds a
 * ViewPagerBehavior with the question text, the shared CallbackAcneDiag and a PagerCallback. A
 * page calls that callback's nextPager to advance the pager one page. onResume asks the host to
 * hide its back icon.
 */
package th.co.zenneren.acnezonefinder.Acne;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drivemode.android.typeface.TypefaceHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class BehaviorViewFragment extends BaseFragment {
    private CirclePageIndicator indicator;

    private CustomViewPager viewPager;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Set only by the one-argument constructor; the no-argument one leaves it null, yet onResume
     * and getItem both use it.
     */
    private CallbackAcneDiag callbackAcneDiag ;

    /**
     * Indexed by page position; getCount returns 5, so positions stay in 0..4 and this array must
     * keep five entries.
     */
    private String[] question = new String[]{
            "คุณพักผ่อนน้อยหรือไม่",
            "คุณดื่มน้ำน้อยหรือไม่",
            "คุณชอบทานอาหารรสหวานหรือไม่",
            "เกิดอาการเครียดเป็นประจำหรือไม่",
            "คุณสูบบุหรี่หรือไม่"
    };

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public BehaviorViewFragment(){}
    /**
     * Silences the lint warning about a fragment constructor that takes arguments.
     */
    @SuppressLint("ValidFragment")
    public BehaviorViewFragment(CallbackAcneDiag callbackAcneDiag){
        this.callbackAcneDiag = callbackAcneDiag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = null;
        myPagerAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        callbackAcneDiag.setHideBackIcon(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A View can have only one parent, so the cached view is removed from its old container
        // before it is returned again.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_behavior_view, container, false);
            // Applies the font to every text view in the freshly inflated tree.
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            viewPager = (CustomViewPager) fragmentView.findViewById(R.id.view_pager);
            indicator = (CirclePageIndicator) fragmentView.findViewById(R.id.indicator);
            // The current page's dot is LightBlue and the others are white, with no stroke and
            // radius 12.
            indicator.setFillColor(getActivity().getResources().getColor(R.color.LightBlue));
            indicator.setStrokeWidth(0);
            indicator.setRadius(12);
            indicator.setPageColor(getActivity().getResources().getColor(R.color.white));

            // The child fragment manager is used because the pages are fragments nested inside
            // this one.
            myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(myPagerAdapter);
            // The indicator is bound after setAdapter, since CirclePageIndicator requires the
            // pager to already have an adapter.
            indicator.setViewPager(viewPager);

        }
        return fragmentView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myPagerAdapter = null;
        viewPager.destroyDrawingCache();
        viewPager.removeAllViews();
        System.gc();
        Log.e("Pager","Destroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myPagerAdapter = null;
        viewPager.destroyDrawingCache();
        viewPager.removeAllViews();
        System.gc();
        Log.e("Pager","Detach");
    }

    private class MyPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager holds no fragment for the
            // position, so a page is not rebuilt on every swipe.
            ViewPagerBehavior viewPagerChild = new ViewPagerBehavior(position,question[position],callbackAcneDiag,new PagerCallback() {
                @Override
                public void nextPager() {
                    // On the last page (index 4) this asks for item 5, which ViewPager clamps to
                    // the last page.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);
                }
            });

            return viewPagerChild;
        }

        @Override
        public int getIconResId(int index) {
            // No icons are used; the method is required by IconPagerAdapter.
            return 0;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    /**
     * Lets a page ask this fragment to move on without holding a reference to the pager.
     */
    interface PagerCallback{
        void nextPager();
    }


}
