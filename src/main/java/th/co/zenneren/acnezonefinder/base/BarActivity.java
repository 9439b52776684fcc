/*
 * Gives activities a shared screen frame: a base layout whose content area holds the subclass's
 * own layout with a header bar over it. It also has helpers to set the title and to show or hide
 * the back icon, the bar and the right-hand button. Subclasses must call setContentViewHeaderBar
 * first, since each helper needs views or fields it creates. Each start and stop of the activity
 * is also reported to EasyTracker.
 */
package th.co.zenneren.acnezonefinder.base;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import th.co.zenneren.acnezonefinder.R;

public abstract class BarActivity extends BaseActivity {

    private ImageView bgTitle;
    private ImageView btnRefresh;
    /**
     * This activity's own header, made by setContentViewHeaderBar; setHideTitleBar acts on it.
     */
    private View bar;

    /**
     * Builds the screen from three inflated layouts. The content is added before the bar, so the
     * bar is the later child of the RelativeLayout and is drawn on top of the content.
     */
    protected void setContentViewHeaderBar(int idRes) {

        View actionbar = getLayoutInflater().inflate(R.layout.activity_base, null);
        bar = getLayoutInflater().inflate(R.layout.header_bar, null);

        bgTitle = (ImageView) bar.findViewById(R.id.bg_title);
        // Picks the title background by the is_mobile flag first, then is_tablet; if neither is
        // set, the layout's own background stays.
        if (getResources().getBoolean(R.bool.is_mobile)) {
            bgTitle.setBackgroundResource(R.mipmap.bg_titlebar_mobile);
        } else if(getResources().getBoolean(R.bool.is_tablet)){
            bgTitle.setBackgroundResource(R.mipmap.bg_titlebar_tablet);
        }

        btnRefresh = (ImageView) bar.findViewById(R.id.btn_refresh);

        View content = getLayoutInflater().inflate(idRes, null);

        RelativeLayout mainContent = (RelativeLayout) actionbar.findViewById(R.id.contentView);

        mainContent.addView(content);
        mainContent.addView(bar);

        setContentView(actionbar);

        // This lookup has to come after setContentView, since the activity's findViewById searches
        // only the view already set.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setClickIconBack(v);
            }
        });
    }

    /**
     * Frees the image loader's memory cache before going back; subclasses can override this to
     * change what the back icon does.
     */
    protected void setClickIconBack(View v) {
        ImageLoader.getInstance().clearMemoryCache();
        onBackPressed();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    protected void setTextTitle(String txt) {
        TextView txtTitle = (TextView) findViewById(R.id.txt_title_header);
        txtTitle.setText(txt);
    }

    protected void setHideBackViewIcon(boolean isHide) {
        if (isHide) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            findViewById(R.id.imgBack).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        }
    }

    protected void setHideTitleBar(boolean isHide) {
        if (isHide) {
            bar.setVisibility(View.INVISIBLE);
        } else {
            bar.setVisibility(View.VISIBLE);
        }
    }

    protected void setBtnRight(boolean isShow) {
        btnRefresh.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setBtnRight(View.OnClickListener onRightClick) {
        btnRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setOnClickListener(onRightClick);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }



}
