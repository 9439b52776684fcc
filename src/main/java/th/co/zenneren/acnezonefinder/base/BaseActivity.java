/*
 * Empty common parent for the app's activities, built on ActionBarActivity.
 */
package th.co.zenneren.acnezonefinder.base;

import android.support.v7.app.ActionBarActivity;

public abstract class BaseActivity extends ActionBarActivity {

}
