// Replacement for the TypefaceHelper library: loads fonts from the app's assets
// (cached once per path) and applies them to a TextView or a whole view tree.
package com.drivemode.android.typeface;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceHelper {

    private static TypefaceHelper instance;

    private final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    private TypefaceHelper() {
    }

    /**
     * The library's getInstance fails until initialize has been called; this stub creates the
     * instance on first use instead.
     */
    public static synchronized TypefaceHelper getInstance() {
        if (instance == null) {
            instance = new TypefaceHelper();
        }
        return instance;
    }

    public void setTypeface(Activity activity, String typefaceName) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            apply(content, typefaceName);
        }
    }

    public void setTypeface(ViewGroup viewGroup, String typefaceName) {
        if (viewGroup != null) {
            apply(viewGroup, typefaceName);
        }
    }

    public void setTypeface(TextView textView, String typefaceName) {
        if (textView != null) {
            apply(textView, typefaceName);
        }
    }

    private void apply(View view, String typefaceName) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(load(textView.getContext().getAssets(), typefaceName));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typefaceName);
            }
        }
    }

    private synchronized Typeface load(AssetManager assets, String typefaceName) {
        Typeface typeface = cache.get(typefaceName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, typefaceName);
            cache.put(typefaceName, typeface);
        }
        return typeface;
    }
}
