/*
 * Lets the user pick one of twelve face zones by touching a face picture, then opens the result
 * screen for that zone. A touch on the visible face image is mapped through the reference image's
 * matrix into the reference bitmap, and the pixel color there is read. touchFace turns that
 * color's hex string into a zone number from 1 to 12. A matched zone logs an analytics event and
 * swaps an AcneZoneResultViewFragment into the content container on the back stack. The Callback
 * given at construction drives the host's back icon.
 */
package th.co.zenneren.acnezonefinder.AcneZoneInfo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drivemode.android.typeface.TypefaceHelper;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.Callback;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class AcneZoneInfoViewFragment extends BaseFragment {

    private AcneZoneResultViewFragment acneZoneResultViewFragment;

    private ImageView imageFaceRef;
    /**
     * Set only by the one-argument constructor; onResume and touchFace both call it without a null
     * check, so the fragment must be built with a Callback.
     */
    private Callback callback;

    public AcneZoneInfoViewFragment() { }

    @SuppressLint("ValidFragment")
    public AcneZoneInfoViewFragment(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back icon is shown where the is_mobile resource is true and hidden where it is
        // false.
        if(getResources().getBoolean(R.bool.is_mobile)){
            this.callback.setHideBackIcon(false);
        }else {
            this.callback.setHideBackIcon(true);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        // The view is kept for the fragment's life: a later call detaches the saved view from its
        // old parent so it can be returned again, and the setup below runs once per instance.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_acne_zone_info_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            imageFaceRef = (ImageView) fragmentView.findViewById(R.id.imge_face_ref);


            // The listener sits on the visible image but reads colors from imageFaceRef, so the
            // mapped point only lands on the matching spot when both images are laid out alike.
            fragmentView.findViewById(R.id.imge_face).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float eventX = event.getX();
                    float eventY = event.getY();
                    float[] eventXY = new float[] {eventX, eventY};

                    Matrix invertMatrix = new Matrix();
                    // Inverting the reference image's matrix turns view coordinates into bitmap
                    // coordinates, undoing the scale and offset the ImageView applied.
                    imageFaceRef.getImageMatrix().invert(invertMatrix);

                    invertMatrix.mapPoints(eventXY);
                    int x = (int) eventXY[0];
                    int y = (int) eventXY[1];

                    Drawable imgDrawable = imageFaceRef.getDrawable();
                    // The reference drawable must be a BitmapDrawable; any other drawable fails
                    // this cast.
                    Bitmap bitmap = ((BitmapDrawable) imgDrawable).getBitmap();

                    //Limit x, y range within bitmap
                    if(x < 0){
                        x = 0;
                    }else if(x > bitmap.getWidth()-1){
                        x = bitmap.getWidth()-1;
                    }

                    // Clamping keeps getPixel inside the bitmap, where it would otherwise throw;
                    // with a 300-pixel-high bitmap a mapped y of 305 becomes 299 and -4 becomes 0.
                    if(y < 0){
                        y = 0;
                    }else if(y > bitmap.getHeight()-1){
                        y = bitmap.getHeight()-1;
                    }
                    int touchedRGB = bitmap.getPixel(x, y);
                    touchFace(touchedRGB);
                    // Returning false leaves the event unconsumed, so the touched view's own
                    // handling still runs.
                    return false;
                }
            });
        }

        return fragmentView;
    }

    /**
     * Zone 0 means no match. toHexString gives the lowercase ARGB form, so only pixels of exactly
     * the listed colors select a zone, and any other shade does nothing.
     */
    private void touchFace(int touchRGB){
        int select = 0;
        Log.e("RGB", touchRGB + " : " + Integer.toHexString(touchRGB));
        switch (Integer.toHexString(touchRGB)){
            case "ffebebeb":
                select = 1;
                break;
            case "ffe1e1e1":
                select = 2;
                break;
            case "ffd7d7d7":
                select = 3;
                break;
            case "ffc2c2c2":
                select = 4;
                break;
            case "ffb7b7b7":
                select = 5;
                break;
            case "ffa1a1a1":
                select = 6;
                break;
            case "ff959595":
                select = 7;
                break;
            case "ff898989":
                select = 8;
                break;
            case "ff7d7d7d":
                select = 9;
                break;
            case "ff707070":
                select = 10;
                break;
            case "ff636363":
                select = 11;
                break;
            case "ff555555":
                select = 12;
                break;
        }
        if(select != 0) {

            // The event name carries the zone, so zone 3 logs acne_info_zone_3_click.
            Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acne_info_zone_"+select+"_click", null);

            acneZoneResultViewFragment = new AcneZoneResultViewFragment(select);

            // Shows the back icon, since the result screen is reached from here and Back should
            // return to it.
            callback.setHideBackIcon(false);

            // Added to the back stack so Back pops the result and brings this picker back.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.container_content, acneZoneResultViewFragment)
                    .commit();


        }
    }


}
