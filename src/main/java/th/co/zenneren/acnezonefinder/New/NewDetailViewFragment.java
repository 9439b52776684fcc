/*
 * Detail screen for a single news item, showing the picture, title, date, long text and author
 * from the NewModel passed to its constructor. The views are filled only when the layout is first
 * inflated. When the view is created again after Back, the kept view is detached from its old
 * parent and returned with its content unchanged.
 */
package th.co.zenneren.acnezonefinder.New;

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

public class NewDetailViewFragment extends BaseFragment{
    /**
     * Set only by the one-argument constructor and read in onCreateView.
     */
    private NewModel data;
    private ImageView img;
    private TextView txtTitle,txtDateAdd,txtDes,txtAddBy;
    public NewDetailViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public NewDetailViewFragment(NewModel data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (fragmentView != null) {
            // A view can have only one parent, so the kept view leaves its old container before it
            // is returned.
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_new_detail_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            img = (ImageView) fragmentView.findViewById(R.id.image);
            txtTitle = (TextView) fragmentView.findViewById(R.id.txt_title);
            txtDateAdd = (TextView) fragmentView.findViewById(R.id.txt_date_add);
            txtDes = (TextView) fragmentView.findViewById(R.id.txt_description);
            txtAddBy = (TextView) fragmentView.findViewById(R.id.txt_add_by);

            // Comes after the whole-tree call so the title keeps the medium weight; in the other
            // order the light font would replace it.
            TypefaceHelper.getInstance().setTypeface(txtTitle, "fonts/DB Helvethaica X Med.ttf");
            ImageLoader.getInstance().displayImage(
                    data.getPicUrl(),
                    img);
            txtTitle.setText(data.getTitle());
            txtDes.setText(data.getContentLong());
            txtDateAdd.setText(data.getContentDate());
            // The author text gets a fixed prefix, so the view reads " :| Added by " followed by
            // the name.
            txtAddBy.setText(" :| Added by "+ data.getContentBy());
        }

        return fragmentView;
    }

}
