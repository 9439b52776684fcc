/*
 * Shows one tip in full: the picture, title, long text, date and author of the TipModel passed to
 * its constructor. The first onCreateView inflates the layout, sets the fonts and fills the views,
 * and the result is kept in fragmentView. Later calls detach that same view and return it instead
 * of rebuilding it.
 */
package th.co.zenneren.acnezonefinder.Tip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class TipDetailViewFragment extends BaseFragment {

    private ImageView img;
    private TextView txtTitle, txtDateAdd, txtDes, txtAddBy;
    /**
     * The tip to display. Only the one-argument constructor sets it, and createView reads every
     * shown field from it.
     */
    private TipModel data;

    public TipDetailViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public TipDetailViewFragment(TipModel data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (fragmentView != null) {
            // detach the cached view from its old parent before reusing it
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
            return fragmentView;
        }
        // Storing the new view in fragmentView is what lets the branch above reuse it after a
        // back-stack return.
        return fragmentView = createView(inflater, container);
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_tip_detail_view, container, false);
        // The whole tree gets the light face first. The title's medium face, set a few lines
        // later, must come after this call, or this call would replace it.
        TypefaceHelper.getInstance().setTypeface((ViewGroup) view, "fonts/DB Helvethaica X Li.ttf");
        img = (ImageView) view.findViewById(R.id.image);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtDateAdd = (TextView) view.findViewById(R.id.txt_date_add);
        txtDes = (TextView) view.findViewById(R.id.txt_description);
        txtAddBy = (TextView) view.findViewById(R.id.txt_add_by);
        TypefaceHelper.getInstance().setTypeface(txtTitle, "fonts/DB Helvethaica X Med.ttf");


        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(data.getPicUrl(), img);
        txtTitle.setText(data.getTitle());
        txtDes.setText(data.getContentLong());
        txtDateAdd.setText(data.getContentDate());
        txtAddBy.setText(" :| Added by " + data.getContentBy());

        return view;
    }

}
