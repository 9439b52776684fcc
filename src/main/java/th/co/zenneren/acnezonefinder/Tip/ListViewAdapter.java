/*
 * Binds each item of a list of TipModel or any subclass of it to a row. The row shows a thumbnail
 * loaded from the item's URL through the shared ImageLoader, the item's title and its short
 * content. Lists of tips and of products both use it.
 */
package th.co.zenneren.acnezonefinder.Tip;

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
 * One row per item. It keeps the list passed in without copying it, so changes to that list show
 * after notifyDataSetChanged.
 */
public class ListViewAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The wildcard lets one adapter serve a list of any TipModel subclass, such as ProductModel;
     * the adapter only reads from the list.
     */
    private ArrayList<? extends TipModel> data;

    private LayoutInflater mInflater;

    public ListViewAdapter(Context context, ArrayList<? extends TipModel> arr) {
        super();
        this.mContext = context;

        this.data = arr;

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so a click handler must look the item up
        // by position in the list it owns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds a row's three child views and is stored as the row's tag, so a recycled row skips the
     * lookups.
     */
    class Holder {
        ImageView thumbnail;
        TextView txtTitle;
        TextView txtSubTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_view, parent, false);
            holder = new Holder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txtSubTitle = (TextView) convertView.findViewById(R.id.txt_subtitle);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        // Font, image and both texts are set on every bind, so a recycled row shows only the
        // current item.
        TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, "fonts/DB Helvethaica X Li.ttf");
        ImageLoader.getInstance().displayImage(data.get(position).getThumbnailUrl(), holder.thumbnail);
        holder.txtTitle.setText(data.get(position).getTitle());
        holder.txtSubTitle.setText(data.get(position).getContentShort());

        return convertView;
    }

}
