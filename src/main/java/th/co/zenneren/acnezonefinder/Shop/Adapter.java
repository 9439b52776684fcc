/*
 * Feeds a grid with one image cell per drawable resource id, in the order of the array. Each cell
 * fills the grid's width and is 100 dp tall, and a recycled cell only has its image swapped.
 */
package th.co.zenneren.acnezonefinder.Shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import th.co.zenneren.acnezonefinder.Utils.Utils;

/**
 * One ImageView cell per icon resource, in array order.
 */
public class Adapter extends BaseAdapter {

    private Context mContext;

    private int[] resId;

    public Adapter(Context context, int[] resId) {
        super();
        this.mContext = context;
        this.resId = resId;
    }

    @Override
    public int getCount() {
        // An empty array gives an empty grid.
        return resId.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed and every id is 0, so only the position identifies a cell.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // Only a new cell gets its size settings; a recycled convertView already has them and
            // just takes the new resource below.
            imageView = new ImageView(mContext);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPx(mContext, 100)));
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(resId[position]);

        return imageView;
    }

}
