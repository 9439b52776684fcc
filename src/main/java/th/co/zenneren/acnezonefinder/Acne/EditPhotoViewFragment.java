/*
 * Lets the user position a chosen photo, saves a half-size PNG of the composed frame, then lets
 * the user pick a face zone by tapping. The photo at imageUri loads asynchronously and is handed
 * to a TouchScreen touch listener. Pressing OK runs keepImg, which captures the keep_image layout
 * on the UI thread and scales and writes it in the background. It also swaps the touch listener
 * for one that samples imageFaceRef's bitmap at the tapped point. touchFace turns that pixel's
 * colour into a zone number, stores it in the shared AcneAnsModel and replaces this screen with
 * TypeSkinViewFragment. updatePicture loads a new Uri and returns the screen to its pre-OK state.
 */
package th.co.zenneren.acnezonefinder.Acne;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drivemode.android.typeface.TypefaceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.Utils.TouchScreen;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class EditPhotoViewFragment extends BaseFragment {
    private CallbackAcneDiag callbackAcneDiag;

    /**
     * Comes from the constructor and is replaced by updatePicture.
     */
    private Uri imageUri;
    private ImageView image;
    /**
     * Never made visible here; its bitmap is only read, pixel by pixel, to decide which zone was
     * tapped.
     */
    private ImageView imageFaceRef;

    private TypeSkinViewFragment typeSkinViewFragment;

    public EditPhotoViewFragment(){}
    @SuppressLint("ValidFragment")
    public EditPhotoViewFragment(Uri imageUri, CallbackAcneDiag callback){
        this.callbackAcneDiag = callback;
        this.imageUri = imageUri;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Phones only: hides the title bar and clears the top margin of container_content;
        // touchFace puts a 60dp margin back before leaving.
        if(getResources().getBoolean(R.bool.is_mobile)){
            callbackAcneDiag.setHideTitleBar(true);

            // The cast requires container_content's layout params to be RelativeLayout params,
            // otherwise ClassCastException.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getActivity().findViewById(R.id.container_content).getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            getActivity().findViewById(R.id.container_content).setLayoutParams(param);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a return from the back stack the cached view, with whatever touch listener it last
        // had, is reused.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_edit_photo_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup)fragmentView, "fonts/DB Helvethaica X Li.ttf");
            Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(),"zenneren","page","acnediag_face_setup_page",null);

            image = (ImageView)fragmentView.findViewById(R.id.image);
            imageFaceRef = (ImageView)fragmentView.findViewById(R.id.image_face_ref);

            // Loading finishes later; until then image has no bitmap and no touch listener.
            ImageLoader.getInstance().loadImage(imageUri.toString(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    image.setImageBitmap(loadedImage);
                    // With MATRIX the view draws using its image matrix, so changes to that matrix
                    // move and scale the photo.
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                    image.setOnTouchListener(new TouchScreen());
                }
            });

            // Tablets hide the back-to-select button; its listener is still attached.
            if(getResources().getBoolean(R.bool.is_tablet)){
                fragmentView.findViewById(R.id.btn_back_to_select).setVisibility(View.GONE);
            }

            fragmentView.findViewById(R.id.btn_back_to_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackAcneDiag.selectPicture();
                }
            });

            fragmentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(),"zenneren","page","acnediag_zone_select_page",null);

                    imageFaceRef.setVisibility(View.INVISIBLE);
                    Utils.showProgressDialogBar(getActivity(), "Please wait", "on Loading",false);
                    // execute() runs onPreExecute synchronously on this thread, so the frame is
                    // captured before the touch listener below is swapped.
                    new keepImg().execute();

                    // Replaces TouchScreen, so from now on a touch selects a zone instead of
                    // moving the photo; returning false leaves the event unconsumed.
                    image.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            float eventX = event.getX();
                            float eventY = event.getY();
                            float[] eventXY = new float[] { eventX, eventY };

                            // The touch lands on image but is mapped through imageFaceRef's
                            // inverse matrix into bitmap pixels, e.g. a 2× scale with no offset
                            // turns (300, 400) into pixel (150, 200); both views need the same
                            // position and size for this to match.
                            Matrix invertMatrix = new Matrix();
                            imageFaceRef.getImageMatrix().invert(invertMatrix);
                            invertMatrix.mapPoints(eventXY);
                            int x = (int) eventXY[0];
                            int y = (int) eventXY[1];


                            // The cast requires imageFaceRef's drawable to be a BitmapDrawable.
                            Bitmap bitmap = ((BitmapDrawable) imageFaceRef.getDrawable()).getBitmap();
                            // Clamps to the bitmap so getPixel cannot throw for touches outside
                            // it, e.g. width 500: x = -3 becomes 0 and x = 620 becomes 499.
                            if (x < 0) {
                                x = 0;
                            } else if (x > (bitmap.getWidth() - 1)) {
                                x = (bitmap.getWidth()-1);
                            }

                            if (y < 0) {
                                y = 0;
                            } else if (y > (bitmap.getHeight() - 1)) {
                                y = bitmap.getHeight() - 1;
                            }

                            int touchedRGB = bitmap.getPixel(x, y);
                            touchFace(touchedRGB);

                            return false;
                        }
                    });



                }
            });
        }

        return fragmentView;
    }

    public void updatePicture(Uri imageUri){

        // Updating the picture needs onCreateView to have run already, since image and
        // fragmentView are used directly.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        this.imageUri = imageUri;
        ImageLoader.getInstance().loadImage(imageUri.toString(), new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                image.setImageBitmap(loadedImage);

                // Both rects are the view's own size, so setRectToRect makes m the identity, e.g.
                // 1080×1200 to 1080×1200 gives scale 1 and offset 0, clearing any earlier pan or
                // zoom.
                Matrix m = image.getImageMatrix();
                RectF drawableRect = new RectF(0, 0, image.getWidth(), image.getHeight());
                RectF viewRect = new RectF(0, 0, image.getWidth(), image.getHeight());
                m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

                image.setImageMatrix(m);

                image.setScaleType(ImageView.ScaleType.MATRIX);
                image.setOnTouchListener(new TouchScreen());
            }
        });

        // Restores the pre-OK layout: OK button and mask shown, zone prompt hidden. The
        // zone-picking touch listener is replaced once the new image loads.
        fragmentView.findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.txt_select_zone).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.image_face_mask).setVisibility(View.VISIBLE);
        imageFaceRef.setVisibility(View.INVISIBLE);
    }

    /**
     * The colour is compared as Integer.toHexString text, which needs an exact match; any other
     * colour leaves select at 0.
     */
    private void touchFace(int touchRGB){
        Log.e("RGB", touchRGB +" : "+ Integer.toHexString(touchRGB));
        int select = 0;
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
            case "ff464646":
                select = 13;
                break;
            case "ff363636":
                select = 14;
                break;
        }

        // The toast appears even when select is 0.
        Toast.makeText(getActivity(), "Select Zone : " + select, Toast.LENGTH_SHORT).show();

        // Zone 0 means no listed colour was hit, so nothing is stored and the screen stays.
        if(select != 0){
            Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(),"zenneren","click","acnediag_zone_"+select+"_click",null);

            // Stores the zone in the shared answer model for the later questionnaire screens.
            Utils.getAcneAnsModel().setSelectFaceZone(select);
            callbackAcneDiag.setHideTitleBar(false);
            callbackAcneDiag.setHideBackIcon(false);
            typeSkinViewFragment = new TypeSkinViewFragment(callbackAcneDiag);

            // Restores on phones the top margin that onResume cleared, so the next screen sits
            // below the title bar.
            if(getResources().getBoolean(R.bool.is_mobile)){
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getActivity().findViewById(R.id.container_content).getLayoutParams();
                param.setMargins(0, Utils.dpToPx(getActivity(),60), 0, 0);
                getActivity().findViewById(R.id.container_content).setLayoutParams(param);
            }

            // With the back stack entry, Back returns to this fragment, whose cached view still
            // has the zone-picking listener.
            getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container_content, typeSkinViewFragment)
                .commit();
        }
    }

    /**
     * frameBitmap is written in onPreExecute on the UI thread and read in doInBackground; bm holds
     * the half-size copy.
     */
    private Bitmap frameBitmap;
    private Bitmap bm;
    /**
     * Halves the keep_image capture that keepImg.onPreExecute took and writes it as a PNG. Any
     * Exception is logged and OutOfMemoryError is swallowed, so the caller always continues.
     */
    private void keepFrame() throws OutOfMemoryError{
        try {

            bm = getResizedBitmap(frameBitmap);

            // The name is a yyyyMMddHHmmss timestamp plus "temp.png", so two saves in the same
            // second use the same file.
            String filename = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES)+ "/Zenneren/" + getCurrentDateAndTime() + "temp.png";
            // The path is stored before writing, so the preference holds it even when the write
            // then fails.
            Utils.updateSharedPreference(getActivity().getApplicationContext(),"key_acneDiagPicPath", filename);
            createImageToSDCard(bm,filename);
        } catch (Exception e) {
            Log.e("Crop Image error","Error keepFrame() = " + e.getMessage());
        }catch (OutOfMemoryError e){

        }
    }

    /**
     * The capture happens in onPreExecute, the save in doInBackground, and the prompt is shown and
     * the dialog dismissed in onPostExecute.
     */
    private class keepImg extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These are hidden, and the frame captured from its drawing cache, on the UI thread;
            // doInBackground only scales and writes the capture.
            fragmentView.findViewById(R.id.btn_ok).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.image_face_mask).setVisibility(View.GONE);

            LinearLayout frame = (LinearLayout)fragmentView.findViewById(R.id.keep_image);
            frame.setDrawingCacheEnabled(true);

            // The drawing cache is copied because disabling it on the next line destroys the
            // cached bitmap.
            frameBitmap = Bitmap.createBitmap(frame.getDrawingCache());
            frame.setDrawingCacheEnabled(false);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Shows the prompt to tap a zone once saving has finished.
            fragmentView.findViewById(R.id.txt_select_zone).setVisibility(View.VISIBLE);
            Log.e("AsynTask","onPost");
            Utils.hideProgressDialogBar();
        }

        @Override
        protected String doInBackground(String... params) {
            keepFrame();
            return null;
        }
    }


    /**
     * Creates the Pictures/Zenneren directory if needed and writes a PNG. Returns false only when
     * the stream cannot be opened. PNG is lossless, so the quality value 50 is ignored.
     */
    public static boolean createImageToSDCard(Bitmap imageData, String filename) {
        // Get path
        FileOutputStream fileOutputStream = null;
        // Builds the same Pictures/Zenneren directory that keepFrame puts in the file name, so the
        // write has somewhere to go.
        File file = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES)+ "/Zenneren/");
        boolean result = true;
        // Create dir
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            Log.e("Acne Diag Image", "Create Image From Choose");
            fileOutputStream = new FileOutputStream(filename);
            imageData.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            Log.e("Create Image", "finally");
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the stream opened; onPostExecute also dismisses the dialog.
        Utils.hideProgressDialogBar();
        return result;
    }

    /**
     * Returns local time as 14 digits, yyyyMMddHHmmss.
     */
    private String getCurrentDateAndTime() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    /**
     * Halves each side, e.g. 1080×1920 becomes 540×960; the false filter flag means no smoothing
     * while scaling.
     */
    public Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();


        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(0.5f, 0.5f);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }


}
