/*
 * Sets up the shared ImageLoader with default settings when the app process starts, before any
 * adapter calls displayImage.
 */
package th.co.zenneren.acnezonefinder.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
