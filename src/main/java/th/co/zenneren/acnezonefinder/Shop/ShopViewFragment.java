/*
 * Displays a fixed set of shop icons in a GridView. The layout is inflated and the grid filled
 * only on the first onCreateView; later calls hand back that same view.
 */
package th.co.zenneren.acnezonefinder.Shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drivemode.android.typeface.TypefaceHelper;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

/**
 * Fragment for the Shop tab: shows the icons in resId in a grid and keeps the same view across
 * repeated onCreateView calls.
 */
public class ShopViewFragment extends BaseFragment {

    /**
     * Eighteen icons, passed in this order to the grid's adapter.
     */
    private int[] resId = {R.mipmap.icon_shop1, R.mipmap.icon_shop2, R.mipmap.icon_shop3,
            R.mipmap.icon_shop4, R.mipmap.icon_shop5, R.mipmap.icon_shop6,
            R.mipmap.icon_shop7, R.mipmap.icon_shop8, R.mipmap.icon_shop9,
            R.mipmap.icon_shop10, R.mipmap.icon_shop11, R.mipmap.icon_shop12,
            R.mipmap.icon_shop13, R.mipmap.icon_shop14, R.mipmap.icon_shop15,
            R.mipmap.icon_shop16, R.mipmap.icon_shop17, R.drawable.icon_shop18
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        // The cached view may still sit in the container it was attached to last time. A view can
        // have only one parent, so it is detached here; otherwise adding it again throws
        // IllegalStateException.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            fragmentView = inflater.inflate(R.layout.fragment_shop_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            GridView gridview = (GridView) fragmentView.findViewById(R.id.gridview);
            // The adapter is set only here, on first creation, so returning to the tab reuses the
            // filled grid.
            Adapter adapter = new Adapter(getActivity().getApplicationContext(), resId);
            gridview.setAdapter(adapter);

        }
        return fragmentView;
    }
}
