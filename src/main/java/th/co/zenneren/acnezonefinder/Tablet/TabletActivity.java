/*
 * Hosts the tablet layout's side menu of seven tabs and swaps the matching screen into
 * R.id.container_content. A click goes through onClick, which calls onButtonClick to move the
 * highlight and switchFragment to build or reuse the screen, set the title bar and replace the
 * container. The Acne tab instead asks for a photo source. The camera or gallery answer arrives in
 * onActivityResult, which opens the acne screen on outputFileUri. Each tab switch clears the back
 * stack, so Back steps through screens pushed within a tab and then closes the activity.
 */
package th.co.zenneren.acnezonefinder.Tablet;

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

import com.drivemode.android.typeface.TypefaceHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import th.co.zenneren.acnezonefinder.Acne.EditPhotoViewFragment;
import th.co.zenneren.acnezonefinder.AcneZoneInfo.AcneZoneInfoViewFragment;
import th.co.zenneren.acnezonefinder.New.NewViewFragment;
import th.co.zenneren.acnezonefinder.Product.ProductCategoryViewFragment;
import th.co.zenneren.acnezonefinder.Profile.ProfileViewFragment;
import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Shop.ShopViewFragment;
import th.co.zenneren.acnezonefinder.Tip.TipViewFragment;
import th.co.zenneren.acnezonefinder.Utils.Callback;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BarActivity;

public class TabletActivity extends BarActivity implements View.OnClickListener {

    /**
     * Starts at the Tips tab, which onCreate selects unless the intent asks for Profile.
     */
    private int previousPosition = FRAGMENT_TIP;
    /**
     * Buttons, icons and arrows are parallel arrays indexed by the FRAGMENT_ constants, so all
     * three must keep the same tab order.
     */
    private int[] resbtn = {R.id.btn_menu_tip, R.id.btn_menu_new, R.id.btn_menu_acne, R.id.btn_menu_product, R.id.btn_menu_profile, R.id.btn_menu_shop, R.id.btn_menu_acnezone};
    private int[] resIcon = {R.id.icon_menu_tip, R.id.icon_menu_new, R.id.icon_menu_acne, R.id.icon_menu_product, R.id.icon_menu_profile, R.id.icon_menu_shop, R.id.icon_menu_acnezone};
    private int[] resArrow = {R.id.icon_menu_arrow1, R.id.icon_menu_arrow2, R.id.icon_menu_arrow3, R.id.icon_menu_arrow4, R.id.icon_menu_arrow5, R.id.icon_menu_arrow6, R.id.icon_menu_arrow7};
    /**
     * Scratch reference reused by onButtonClick for each icon or arrow it changes.
     */
    private ImageView tempImg;

    /**
     * Tab positions, used both as indexes into the menu arrays and as the switchFragment selector.
     */
    private static final int FRAGMENT_TIP = 0;
    private static final int FRAGMENT_NEW = 1;
    private static final int FRAGMENT_ACNE = 2;
    private static final int FRAGMENT_PRODUCT = 3;
    private static final int FRAGMENT_PROFILE = 4;
    private static final int FRAGMENT_SHOP = 5;
    private static final int FRAGMENT_ACNEZONE = 6;

    /**
     * Created on first visit and reused afterwards, so each tab keeps its fragment across
     * switches. editPhotoViewFragment is the exception and is rebuilt every time.
     */
    private TipViewFragment tipViewFragment;
    private NewViewFragment newViewFragment;
    private EditPhotoViewFragment editPhotoViewFragment;
    private ProductCategoryViewFragment productCategoryViewFragment;
    private ProfileViewFragment profileViewFragment;
    private ShopViewFragment shopViewFragment;
    private AcneZoneInfoViewFragment acneZoneInfoViewFragment;
    /**
     * Last file path made by getOutputMediaFile.
     */
    private File mediaFile;
    /**
     * Either the camera's target file or the URI picked from the gallery; the acne screen is built
     * from it.
     */
    private Uri outputFileUri ;

    /**
     * Fragment most recently placed in the content container.
     */
    private Fragment mContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab is built anew below, so the fragments of a saved state are not rebuilt: they
        // would come back through their empty constructors, without the callback or item they need.
        super.onCreate(null);
        // Restores the camera target after the activity was rebuilt, before any onActivityResult
        // arrives.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }
        setContentViewHeaderBar(R.layout.activity_tablet);
        TypefaceHelper.getInstance().setTypeface(this, "fonts/DB Helvethaica X Li.ttf");

        findViewById(R.id.btn_menu_tip).setOnClickListener(this);
        findViewById(R.id.btn_menu_new).setOnClickListener(this);
        findViewById(R.id.btn_menu_acne).setOnClickListener(this);
        findViewById(R.id.btn_menu_product).setOnClickListener(this);
        findViewById(R.id.btn_menu_profile).setOnClickListener(this);
        findViewById(R.id.btn_menu_shop).setOnClickListener(this);
        findViewById(R.id.btn_menu_acnezone).setOnClickListener(this);

        // This goes through onClick, so the tab guard applies. Profile differs from the initial
        // tab, Tips, so it always passes.
        if (getIntent().getBooleanExtra("toProfile",false)){
            onClick(findViewById(R.id.btn_menu_profile));
        }else{
            // previousPosition already equals FRAGMENT_TIP, so onButtonClick clears the Tips
            // highlight and sets it again, leaving Tips selected.
            onButtonClick(FRAGMENT_TIP);
            switchFragment(FRAGMENT_TIP);
        }

    }

    /**
     * Keeps the camera's output URI, which onActivityResult needs if the system rebuilt this
     * activity while the camera was in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    public void onClick(View view) {
        // Clicking the tab already shown does nothing; for example, on Tips, resbtn[0] is
        // btn_menu_tip, so a Tips click is ignored. Acne is let through every time because it
        // opens the photo dialog rather than a fixed screen.
        if (view.getId() != resbtn[previousPosition] || view.getId() == R.id.btn_menu_acne) {
            switch (view.getId()) {
                case R.id.btn_menu_tip:
                    onButtonClick(FRAGMENT_TIP);
                    switchFragment(FRAGMENT_TIP);

                    break;

                case R.id.btn_menu_new:
                    onButtonClick(FRAGMENT_NEW);
                    switchFragment(FRAGMENT_NEW);

                    break;

                case R.id.btn_menu_acne:
                    // No highlight or switch happens here. Only a returned photo does that,
                    // through onActivityResult, so choosing Cancel leaves the current tab shown.
                    alertDialogSelectListPhoto();

                    break;
                case R.id.btn_menu_product:
                    switchFragment(FRAGMENT_PRODUCT);
                    onButtonClick(FRAGMENT_PRODUCT);
                    break;

                case R.id.btn_menu_profile:
                    onButtonClick(FRAGMENT_PROFILE);
                    switchFragment(FRAGMENT_PROFILE);

                    break;

                case R.id.btn_menu_shop:
                    onButtonClick(FRAGMENT_SHOP);
                    switchFragment(FRAGMENT_SHOP);

                    break;

                case R.id.btn_menu_acnezone:
                    onButtonClick(FRAGMENT_ACNEZONE);
                    switchFragment(FRAGMENT_ACNEZONE);

                    break;
            }
        }
    }

    /**
     * Moves the menu highlight from previousPosition to position. The old icon and arrow are
     * reset, then the new icon is tinted or swapped and its arrow shown. Calling it with the
     * current position leaves that tab selected.
     */
    private void onButtonClick(int position) {

        tempImg = (ImageView) findViewById(resIcon[previousPosition]);

        // The Acne icon is marked by swapping its image rather than by a colour filter, so here
        // its plain image is restored.
        if(previousPosition == FRAGMENT_ACNE){
            tempImg.setImageResource(R.mipmap.icon_menu_tablet_acne);
        }else
            tempImg.clearColorFilter();

        tempImg = (ImageView) findViewById(resArrow[previousPosition]);
        tempImg.clearColorFilter();
        tempImg.setVisibility(View.INVISIBLE);

        tempImg = (ImageView) findViewById(resIcon[position]);

        if (position == FRAGMENT_ACNE)
            tempImg.setImageResource(R.mipmap.icon_menu_tablet_acne_select);
        else{
            tempImg.setColorFilter(getResources().getColor(R.color.LightBlue));
        }

        tempImg = (ImageView) findViewById(resArrow[position]);
        tempImg.setVisibility(View.VISIBLE);

        // Must come last: the next call reads this value to know which tab to reset.
        previousPosition = position;

    }

    /**
     * Picks or creates the fragment for position, sets the back icon and title, and sends an
     * analytics click event. It then clears the back stack and replaces the container, pushing one
     * new entry.
     */
    private void switchFragment(int position) {
        Fragment fragmentToShow = null;

        switch (position) {
            case FRAGMENT_TIP:
                if (tipViewFragment == null) {
                    // The callback lets the fragment drive this activity's title text, title bar,
                    // back icon and right button.
                    tipViewFragment = new TipViewFragment(new Callback() {
                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            TabletActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow,View.OnClickListener onClickListener) {
                            // With isShow the listener is handed to setBtnRight; otherwise the
                            // boolean overload is called with false.
                            if(isShow)
                                TabletActivity.this.setBtnRight(onClickListener);
                            else
                                TabletActivity.this.setBtnRight(false);
                        }
                    });
                }

                // A tab's first screen has no back icon; screens the fragment opens can show it
                // through the callback.
                setHideBackViewIcon(true);
                setTextTitle("Tips");
                fragmentToShow = tipViewFragment;
                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "tips_menu_click", null);
                break;

            case FRAGMENT_NEW:
                if (newViewFragment == null) {
                    newViewFragment = new NewViewFragment(new Callback() {
                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            TabletActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {
                            if(isShow)
                                TabletActivity.this.setBtnRight(onClickListener);
                            else
                                TabletActivity.this.setBtnRight(false);
                        }
                    });
                }

                setHideBackViewIcon(true);
                setTextTitle("News & Promotion");
                fragmentToShow = newViewFragment;
                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "promotion&News_menu_click", null);
                break;

            case FRAGMENT_ACNE:

                // The Acne tab is highlighted here, since its onClick branch only opens the
                // dialog.
                onButtonClick(FRAGMENT_ACNE);
                // Built anew on each visit because it takes outputFileUri at construction, and
                // that URI changes with each photo.
                editPhotoViewFragment = new EditPhotoViewFragment(outputFileUri, new CallbackAcneDiag() {
                    @Override
                    public void selectPicture() {
                        alertDialogSelectListPhoto();
                    }

                    @Override
                    public void setHideTitleBar(boolean isShow) {
                        TabletActivity.this.setHideTitleBar(isShow);
                    }

                    @Override
                    public void setHideBackIcon(boolean isHide) {
                        setHideBackViewIcon(isHide);
                    }
                });
                // Unlike the other tabs, the acne screen shows the back icon from the start.
                setHideBackViewIcon(false);
                setTextTitle("Acne Diagnosis");
                fragmentToShow = editPhotoViewFragment;
                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "acnediag_menu_click", null);

                break;

            case FRAGMENT_PRODUCT:
                if (productCategoryViewFragment == null) {
                    productCategoryViewFragment = new ProductCategoryViewFragment(new Callback() {
                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            TabletActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {
                            if(isShow)
                                TabletActivity.this.setBtnRight(onClickListener);
                            else
                                TabletActivity.this.setBtnRight(false);
                        }
                    });
                }

                setHideBackViewIcon(true);
                setTextTitle("Product");
                fragmentToShow = productCategoryViewFragment;
                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "product_menu_click", null);

                break;

            case FRAGMENT_PROFILE:
                if (profileViewFragment == null) {
                    profileViewFragment = new ProfileViewFragment();
                }
                setHideBackViewIcon(true);
                setTextTitle("Profile");
                fragmentToShow = profileViewFragment;
                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "profile_menu_click", null);

                break;

            case FRAGMENT_SHOP:
                if (shopViewFragment == null) {
                    shopViewFragment = new ShopViewFragment();
                }
                setHideBackViewIcon(true);
                setTextTitle("Shop");
                fragmentToShow = shopViewFragment;
                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "shop_menu_click", null);

                break;

            case FRAGMENT_ACNEZONE:

                if (acneZoneInfoViewFragment == null) {
                    acneZoneInfoViewFragment = new AcneZoneInfoViewFragment(new Callback() {
                        @Override
                        public void setTitleBar(String txtTitle) {
                            setTextTitle(txtTitle);
                        }

                        @Override
                        public void setHideTitleBar(boolean isShow) {
                            TabletActivity.this.setHideTitleBar(isShow);
                        }

                        @Override
                        public void setHideBackIcon(boolean isHide) {
                            setHideBackViewIcon(isHide);
                        }

                        @Override
                        public void setButtonRight(boolean isShow, View.OnClickListener onClickListener) {
                            if(isShow)
                                TabletActivity.this.setBtnRight(onClickListener);
                            else
                                TabletActivity.this.setBtnRight(false);
                        }
                    });
                }
                setHideBackViewIcon(true);
                setTextTitle("Acne Zone Info");
                fragmentToShow = acneZoneInfoViewFragment;

                Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "acne_info_menu_click", null);

                break;

        }
        // The pop is queued before the new transaction, so once both run the stack holds only this
        // tab's entry, which onBackPressed relies on.
        clearBackStack();
        // fragmentToShow stays null only for a position outside the seven constants, and then the
        // container is left as it was.
        if (fragmentToShow != null) {
            mContent = fragmentToShow;
            getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, mContent).commit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // One entry is the tab's own screen. Popping it would leave the container empty, so the
        // activity finishes instead. With zero entries nothing happens.
        if(fm.getBackStackEntryCount() == 1) {
            Log.e("MainActivity", "Last Stack");
            finish();
        } else if (fm.getBackStackEntryCount() > 0) {
            Log.e("MainActivity", "popping backstack");
            fm.popBackStack();
        }
    }

    /**
     * Offers camera, gallery or cancel. The item index passed to onClick follows the order of
     * items.
     */
    public void alertDialogSelectListPhoto() {

        final CharSequence[] items = {"Take a photo", "Photo Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Method");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "acnediag_capture_image", null);
                        openCamera();

                        break;
                    case 1:
                        Utils.sendEventToGoogleAnalytic(getApplicationContext(), "samplebrand", "click", "acnediag_load_image", null);
                        openPhotoGallery();
                        break;
                    case 2:
                        // The other two choices rely on setItems closing the dialog after a pick.
                        dialog.dismiss();
                        break;
                }


            }
        }).show();
    }


    /**
     * outputFileUri is set before launch so that onActivityResult knows where the camera wrote the
     * full-size image.
     */
    public void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        outputFileUri = getOutputMediaFileUri();
        // A null URI means the photo folder could not be made, so the camera is not started.
        if (outputFileUri == null) {
            MyAlertDialog.show(this, "Cannot save the photo.");
            return;
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, Utils.INTENT_PHOTO_CAMERA);
    }

    private void openPhotoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), Utils.INTENT_PHOTO_GALLERY);
    }

    /**
     * Null when there is no folder for the photo.
     */
    public Uri getOutputMediaFileUri() {
        File file = getOutputMediaFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Builds a path under the public Pictures folder, in Samplebrand, named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp plus .jpg. It returns null if the folder is missing and cannot be
     * created. Only the path is made here; the camera writes the file.
     */
    private File getOutputMediaFile() {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Samplebrand");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when creation fails, and the caller then shows an error.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Samplebrand", "Oops! Failed create " + "Samplebrand" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the previous tab shown and highlighted.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Utils.INTENT_PHOTO_CAMERA:
                    // outputFileUri still holds the file URI set in openCamera, or restored after
                    // a rebuild, so the acne screen opens on the new photo.
                    switchFragment(FRAGMENT_ACNE);
                    // Asks the media scanner to index the new file so gallery apps can list it.
                    // getPath works because the URI came from Uri.fromFile.
                    MediaScannerConnection.scanFile(this, new String[]{outputFileUri.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                    break;

                case Utils.INTENT_PHOTO_GALLERY:
                    // The picked URI replaces outputFileUri before switchFragment, because that
                    // call builds the fragment from it.
                    outputFileUri = data.getData();
                    switchFragment(FRAGMENT_ACNE);

                    break;

                default:
                    break;
            }

        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
     */
    protected void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
