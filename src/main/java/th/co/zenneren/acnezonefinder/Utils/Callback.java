/*
 * Lets a fragment adjust its host screen's title bar, back icon and right-hand button.
 */
package th.co.zenneren.acnezonefinder.Utils;

import android.view.View;

public interface Callback {

    void setTitleBar(String str);

    void setHideBackIcon(boolean isHide);

    void setHideTitleBar(boolean isHide);
    void setButtonRight(boolean isHide, View.OnClickListener onClick);

}
