/*
 * Host actions for a fragment: picture selection, plus back icon and title bar visibility.
 */
package th.co.zenneren.acnezonefinder.Utils;

public interface CallbackAcneDiag {

    void selectPicture();

    void setHideBackIcon(boolean isHide);

    void setHideTitleBar(boolean isHide);

}
