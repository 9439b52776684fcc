/*
 * Hosts the phone layout's five tabs, chosen with bottom menu icons, in the container_content
 * view. A tab switch highlights the tapped icon in onButtonClick, sets the title bar and back
 * icon, and sets the container's top margin. It then clears the back stack and commits the tab's
 * fragment as the stack's only entry. The acne tab opens no fragment directly: it asks for a
 * camera or gallery photo, and onActivityResult opens EditPhotoViewFragment with the resulting
 * fileUri. fileUri and mediaFile are the state shared between launching the camera and reading its
 * result, and they are saved across activity rebuilds.
 */
package th.co.zenneren.acnezonefinder.Mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drivemode.android.typeface.TypefaceHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import th.co.zenneren.acnezonefinder.Acne.EditPhotoViewFragment;
import th.co.zenneren.acnezonefinder.More.MoreViewFragment;
import th.co.zenneren.acnezonefinder.New.NewViewFragment;
import th.co.zenneren.acnezonefinder.Product.ProductCategoryViewFragment;
import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Tip.TipViewFragment;
import th.co.zenneren.acnezonefinder.Utils.Callback;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BarActivity;

public class MobileActivity extends BarActivity implements View.OnClickListener {

    /**
     * Tab positions passed to switchFragment and held in currentFragment and previousPosition.
     */
    private static final int FRAGMENT_TIP = 0;
    private static final int FRAGMENT_NEW = 1;
    private static final int FRAGMENT_ACNE = 2;
    private static final int FRAGMENT_PRODUCT = 3;
    private static final int FRAGMENT_MORE = 4;

    /**
     * The fragment most recently committed into the content container.
     */
    private Fragment mContent;

    /**
     * Position of the last tab switch, set at the end of switchFragment and of the toProfile path.
     */
    private int previousPosition = FRAGMENT_TIP;
    /**
     * Tab position of what is currently shown, set in each switchFragment branch.
     */
    public int currentFragment = FRAGMENT_TIP;

    private ImageView btnMenuTip;
    private ImageView btnMenuNew;
    private ImageView btnMenuAcne;
    private ImageView btnMenuProduct;
    private ImageView btnMenuMore;
    /**
     * The highlighted menu icon. onButtonClick restores its normal look before another icon takes
     * its place, and onClick compares against it to ignore repeat taps.
     */
    private ImageView btnSelect;
    private RelativeLayout viewContent;

    private TipViewFragment tipViewFragment;
    private NewViewFragment newViewFragment;
    private ProductCategoryViewFragment productCategoryViewFragment;
    private MoreViewFragment moreViewFragment;
    private EditPhotoViewFragment editPhotoViewFragment;

    /**
     * File the camera writes to, made by getOutputMediaFile. onActivityResult needs it to hand the
     * photo to the media scanner.
     */
    private File mediaFile;
    /**
     * Camera file URI or picked gallery URI, whichever came last. switchFragment passes it to
     * EditPhotoViewFragment.
     */
    private Uri fileUri;
    /**
     * The container's own layout params object. switchFragment changes its margins in place and
     * sets it back on viewContent.
     */
    private RelativeLayout.LayoutParams param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab is built anew below, so the fragments of a saved state are not rebuilt: they
        // would come back through their empty constructors, without the callback or item they need.
        super.onCreate(null);
        // Restores the camera output so a result arriving after a rebuild still finds its file.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            mediaFile = (File) savedInstanceState.getSerializable("mediaFile");
        }

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentViewHeaderBar(R.layout.activity_mobile);
        TypefaceHelper.getInstance().setTypeface(this, "fonts/DB Helvethaica X Li.ttf");

        btnMenuTip = (ImageView) findViewById(R.id.btn_menu_tip);
        btnMenuNew = (ImageView) findViewById(R.id.btn_menu_new);
        btnMenuAcne = (ImageView) findViewById(R.id.btn_menu_acne);
        btnMenuProduct = (ImageView) findViewById(R.id.btn_menu_product);
        btnMenuMore = (ImageView) findViewById(R.id.btn_menu_more);

        // Starting with the tip icon as the selection means the call below clears and then
        // re-applies the highlight on that same icon, leaving Tips highlighted.
        btnSelect = (ImageView) findViewById(R.id.btn_menu_tip);

        viewContent   = (RelativeLayout) findViewById(R.id.container_content);
        param = (RelativeLayout.LayoutParams)viewContent.getLayoutParams();

        // The listeners are attached only after this first highlight, so no click arrives before
        // btnSelect is set.
        onButtonClick(btnSelect.getId());

        btnMenuTip.setOnClickListener(this);
        btnMenuNew.setOnClickListener(this);
        btnMenuAcne.setOnClickListener(this);
        btnMenuProduct.setOnClickListener(this);
        btnMenuMore.setOnClickListener(this);

        // With the toProfile extra the More tab opens directly instead of Tips. This mirrors
        // switchFragment's More branch, except that the More fragment is built with a second
        // argument true.
        if(getIntent().getBooleanExtra("toProfile", false)){
            onButtonClick(btnMenuMore.getId());
            // Only builds the More fragment if none exists yet, so one already made is reused with
            // its first callback.
            if(moreViewFragment == null) {
                moreViewFragment = new MoreViewFragment(new Callback() {

                    @Override
                    public void setTitleBar(String txtTitle) {
                        setTextTitle(txtTitle);
                    }

                    @Override
                    public void setHideTitleBar(boolean isShow) {
                        // Qualified with MobileActivity.this because, inside this callback, an
                        // unqualified setHideTitleBar would call the callback's own method and
                        // recurse.
                        MobileActivity.this.setHideTitleBar(isShow);
                    }

                    @Override
                    public void setHideBackIcon(boolean isHide) {
                        setHideBackViewIcon(isHide);

                    }

                    @Override
                    public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {
                            // On this path the right button is always hidden, whatever the
                            // fragment asks for.
                            setBtnRight(false);
                    }
                }, true);
            }
            // The same state switchFragment would set for More: back icon and title bar state,
            // title More, and a 65 dp top margin under the title bar.
            currentFragment = FRAGMENT_MORE;
            setHideBackViewIcon(true);
            setHideTitleBar(false);
            setTextTitle("More");
            Fragment fragment = moreViewFragment;
            // Utils.dpToPx converts 65 dp to pixels for this screen.
            param.setMargins(0, Utils.dpToPx(getApplicationContext(), 65), 0, 0);
            viewContent.setLayoutParams(param);
            viewContent.invalidate();

            // Emptying the back stack first leaves More as its only entry, so Back from here
            // finishes the activity.
            clearBackStack();
            if (fragment != null) {
                mContent = fragment;
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container_content, mContent)
                        .commit();
            }

            previousPosition = FRAGMENT_MORE;

        }else {
            // Default start: the Tips tab, already highlighted above.
            switchFragment(FRAGMENT_TIP);
        }
    }

    /**
     * Keeps the camera's output file, which onActivityResult needs if the system rebuilt this
     * activity while the camera was in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putSerializable("mediaFile", mediaFile);
    }

    @Override
    public void onClick(View v) {
        // A tap on the tab already selected is ignored, except the acne icon, which reopens the
        // photo dialog every time so a new picture can be chosen.
        if(v.getId() == btnSelect.getId() && v.getId() != R.id.btn_menu_acne) return;
        switch (v.getId()){

            case R.id.btn_menu_tip:
                onButtonClick(v.getId());
                switchFragment(FRAGMENT_TIP);
                break;

            case R.id.btn_menu_new:
                onButtonClick(v.getId());
                switchFragment(FRAGMENT_NEW);
                break;

            case R.id.btn_menu_acne:
                // The acne icon is not highlighted here; switchFragment highlights it only once a
                // photo has been returned.
                alertDialogSelectListPhoto();
                break;

            case R.id.btn_menu_product:
                onButtonClick(v.getId());
                switchFragment(FRAGMENT_PRODUCT);
                break;

            case R.id.btn_menu_more:
                onButtonClick(v.getId());
                switchFragment(FRAGMENT_MORE);
                break;

        }
    }

    /**
     * Moves the highlight to the icon with id res. The old icon is restored first: the acne icon
     * swaps back to its plain image, and every other icon loses its color filter. The new icon is
     * then either given the selected acne image or tinted LightBlue.
     */
    private void onButtonClick(int res){
        if(btnSelect != null) {
            if(btnSelect.getId() == R.id.btn_menu_acne){
                btnSelect.setImageResource(R.mipmap.icon_menu_acne);
            }else {
                btnSelect.clearColorFilter();
            }
        }
        // Looked up again by id, so any menu id from the layout works, including the one already
        // selected.
        btnSelect = (ImageView)findViewById(res);
        if (res == R.id.btn_menu_acne){
            btnSelect.setImageResource(R.mipmap.icon_menu_acne_select);
        }else {
            btnSelect.setColorFilter(getResources().getColor(R.color.LightBlue));
        }
    }

    /**
     * Shows the tab at position. Each branch reuses its fragment if one was built before, except
     * acne, which is built anew. The branch then sets the tab's title, back icon and title bar
     * state and sends its analytics event. After the switch, the margin is set, the back stack is
     * cleared and the fragment is committed. The More branch sends no analytics event.
     */
    private void switchFragment(int position){
        Fragment fragment = null;
        setHideTitleBar(false);
        switch (position){
            case FRAGMENT_TIP:
                // Built once and kept, so returning to Tips shows the same fragment instance and
                // its state.
                if(tipViewFragment == null){
                    tipViewFragment = new TipViewFragment(new Callback() {

                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            MobileActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {
                            if(isShow) {
                                setBtnRight(onClickListener);
                            }else {
                                setBtnRight(false);
                            }
                        }
                    });
                }
                currentFragment = FRAGMENT_TIP;
                setHideBackViewIcon(true);
                setHideTitleBar(false);
                setTextTitle("Tips");
                fragment = tipViewFragment;

                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "click", "tips_menu_click", null);

                break;
            case FRAGMENT_NEW:
                if(newViewFragment == null){
                    newViewFragment = new NewViewFragment(new Callback() {

                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            MobileActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {
                            if(isShow) {
                                setBtnRight(onClickListener);
                            }else {
                                setBtnRight(false);
                            }
                        }
                    });
                }

                currentFragment = FRAGMENT_NEW;

                setHideBackViewIcon(true);
                setHideTitleBar(false);
                setTextTitle("News & Promotion");
                fragment = newViewFragment;

                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "click", "promotion&News_menu_click", null);
                break;
            case FRAGMENT_ACNE:
                // Highlights the acne icon, which onClick left unhighlighted when the photo dialog
                // was opened.
                onButtonClick(R.id.btn_menu_acne);
                // Rebuilt each time because fileUri changes with every photo. Its selectPicture
                // callback reopens the same photo dialog from inside the acne screen.
                editPhotoViewFragment = new EditPhotoViewFragment(fileUri, new CallbackAcneDiag() {
                    @Override
                    public void selectPicture() {
                        alertDialogSelectListPhoto();
                    }

                    @Override
                    public void setHideTitleBar(boolean isShow) {
                        MobileActivity.this.setHideTitleBar(isShow);
                    }

                    @Override
                    public void setHideBackIcon(boolean isHide) {
                        setHideBackViewIcon(isHide);
                    }
                });
                currentFragment = FRAGMENT_ACNE;

                setHideBackViewIcon(true);
                // The acne tab is the only one that passes true to setHideTitleBar. Its content
                // also gets no top margin below.
                setHideTitleBar(true);
                setTextTitle("Acne Diagnosis");
                fragment = editPhotoViewFragment;

                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "click", "acnediag_menu_click", null);
                break;
            case FRAGMENT_PRODUCT:
                // The if without braces covers only the assignment; the lines after it run for
                // every Product switch.
                if(productCategoryViewFragment == null)
                    productCategoryViewFragment = new ProductCategoryViewFragment(new Callback() {

                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            MobileActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {
                            if(isShow) {
                                setBtnRight(onClickListener);
                            }else {
                                setBtnRight(false);
                            }
                        }
                    });
                currentFragment = FRAGMENT_PRODUCT;

                setHideBackViewIcon(true);
                setHideTitleBar(false);
                setTextTitle("Product");
                fragment = productCategoryViewFragment;

                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "click", "product_menu_click", null);
                break;
            case FRAGMENT_MORE:
                if(moreViewFragment == null){
                    moreViewFragment = new MoreViewFragment(new Callback() {
                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            MobileActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {

                        }
                    });
                }
                // The More fragment here gets a callback that ignores setButtonRight, so it never
                // changes the right button.
                currentFragment = FRAGMENT_MORE;

                setHideBackViewIcon(true);
                setHideTitleBar(false);
                setTextTitle("More");
                fragment = moreViewFragment;
                break;
        }

        // The acne screen fills the container from the top with no margin. Every other tab is
        // pushed 65 dp down, converted by Utils.dpToPx, to leave room for the title bar.
        if(position == FRAGMENT_ACNE){
            param.setMargins(0, 0, 0, 0);
            viewContent.setLayoutParams(param);
            viewContent.invalidate();
        }else {
            param.setMargins(0, Utils.dpToPx(getApplicationContext(), 65), 0, 0);
            viewContent.setLayoutParams(param);
            viewContent.invalidate();
        }

        // Popping everything is queued before the commit below, so it runs first and the new tab
        // becomes the back stack's single entry.
        clearBackStack();
        if (fragment != null) {
            mContent = fragment;
            getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.container_content, mContent)
                    .commit();
        }

        // Records the position after the commit so it names the tab now shown.
        previousPosition = position;

    }

    /**
     * Back pops screens pushed over a tab, such as a zone result. It finishes the activity when
     * only the tab's own entry is left. With no entries at all it does nothing, because the base
     * method is not called.
     */
    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();

        // Example: Tips alone gives a count of 1, so Back finishes. Tips with one pushed screen
        // gives 2, so Back pops back to Tips.
        if (fm.getBackStackEntryCount() == 1) {
            Log.e("MainActivity", "Last Stack");
            this.finish();

        } else if (fm.getBackStackEntryCount() > 0) {
            Log.e("MainActivity", "popping backstack");
            fm.popBackStack();

        }
    }


    /**
     * Offers camera, gallery or cancel. It is called from the acne menu icon and from the acne
     * screen's selectPicture callback. Choosing cancel, or dismissing the dialog, leaves the
     * current tab unchanged.
     */
    public void alertDialogSelectListPhoto(){
        final CharSequence[] items = {"Take a photo", "Photo Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Method");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item){
                    case 0:
                        Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "click", "acnediag_capture_image", null);
                        openCamera();
                        break;
                    case 1:
                        Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "click", "acnediag_load_image", null);
                        openPhotoGallery();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        }).show();
    }

    /**
     * fileUri is stored before launch so the acne screen can read the captured file.
     */
    public void openCamera(){
        // The camera writes to the file given in EXTRA_OUTPUT, so the result data carries no image
        // and onActivityResult reads the photo through fileUri and mediaFile.
        Intent intentPhoto = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri();
        // Null means the pictures folder could not be made, so the user is told and the camera is
        // not started.
        if (fileUri == null) {
            MyAlertDialog.show(this, "Cannot save the photo.");
            return;
        }
        intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The result comes back to onActivityResult under Utils.INTENT_PHOTO_CAMERA.
        startActivityForResult(intentPhoto, Utils.INTENT_PHOTO_CAMERA);
    }

    /**
     * The picked image's URI comes back in the result data under Utils.INTENT_PHOTO_GALLERY.
     */
    private void openPhotoGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), Utils.INTENT_PHOTO_GALLERY);
    }

    // create a file Uri for saving an image, or null when there is no folder for it
    public Uri getOutputMediaFileUri(){
        File file = getOutputMediaFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Builds a JPEG path named from the current time in a Zenneren folder under the public
     * Pictures directory, creating the folder if needed. The path is also kept in mediaFile for
     * the media scan after capture. The file itself is not created here; the camera writes it.
     */
    private File getOutputMediaFile(){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zenneren");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // When the folder cannot be created this returns null, which getOutputMediaFileUri and
            // openCamera pass on as a failure.
            if (! mediaStorageDir.mkdirs()){
                Log.d("Zenneren", "Oops! Failed create Zenneren directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name follows IMG_ then the yyyyMMdd_HHmmss time stamp then .jpg, formatted with the
        // device's default locale.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act. A cancelled camera or picker leaves the current tab and
        // fileUri as they were.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case Utils.INTENT_PHOTO_CAMERA:
                    // fileUri still holds the camera file set in openCamera, or restored after a
                    // rebuild, so the acne screen opens on the new photo.
                    switchFragment(FRAGMENT_ACNE);

                    // Asks the media scanner to index the new file so it shows in the gallery. The
                    // listener only logs the scanned path and its URI.
                    MediaScannerConnection.scanFile(this,
                            new String[] { mediaFile.toString() } , null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });

                    break;
                case Utils.INTENT_PHOTO_GALLERY:
                    // The picked content URI replaces any earlier camera URI before the acne
                    // screen is built with it.
                    fileUri = data.getData();
                    switchFragment(FRAGMENT_ACNE);
                    break;
            }
    }

    /**
     * Pops every back stack entry; with a null name and POP_BACK_STACK_INCLUSIVE nothing is kept.
     */
    protected void clearBackStack() {
        getSupportFragmentManager()
                .popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
