/*
 * Feeds a grid with one cell per ProductSuggestModel, showing the model's picture and its title.
 * The picture loads through the shared ImageLoader, and the font is applied each time a cell is
 * bound. The adapter keeps the list it is given, so later changes to that list show once the grid
 * is told its data changed. A cell's child views are cached in a Holder stored as the cell's tag,
 * so a recycled cell skips the view lookups.
 */
package th.co.zenneren.acnezonefinder.Acne;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import th.co.zenneren.acnezonefinder.R;

/**
 * Grid cells for the suggested products on the result screen.
 */
public class Adapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<ProductSuggestModel> data;

    private LayoutInflater mInflater;

    public Adapter(Context context, ArrayList<ProductSuggestModel> arr) {
        super();
        this.mContext = context;

        this.data = arr;

        // Taken once from the context and reused for every new cell that getView inflates.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so a click handler has to find the product by position rather
        // than by id.
        return 0;
    }

    /**
     * Caches the two child views of a cell so that a recycled cell does not search for them again.
     */
    class Holder {
        ImageView thumbnail;
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_product, parent, false);
            holder = new Holder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);

            // The holder is stored as the cell's tag, and the else branch reads it back when the
            // grid hands in a recycled view.
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        // Font, image and title are set on every call, for new and recycled cells alike, so a
        // reused cell never keeps the previous product's picture or text.
        TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, "fonts/DB Helvethaica X Li.ttf");
        ImageLoader.getInstance().displayImage(data.get(position).getPic(), holder.thumbnail);
        holder.txtTitle.setText(data.get(position).getTitle());

        return convertView;
    }

}
