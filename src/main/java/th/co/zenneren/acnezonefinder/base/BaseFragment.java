/*
 * Fragment base on StatedFragment that holds a host activity and an integer id, both set from
 * outside through plain setters. Subclasses can keep their inflated root view in fragmentView.
 */
package th.co.zenneren.acnezonefinder.base;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;

public class BaseFragment extends StatedFragment {

    protected ActionBarActivity mActivity;
    protected int fragmentId;

    protected View fragmentView;

    public int getFragmentId() {
        return fragmentId;
    }
    public ActionBarActivity getmActivity() {
        return mActivity;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;

    }

    public void setmActivity(ActionBarActivity mActivity) {
        this.mActivity = mActivity;
    }

}
