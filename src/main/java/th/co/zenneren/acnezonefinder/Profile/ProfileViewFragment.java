/*
 * Shows the signed-in user's profile as an editable form, lets the user pick a new picture, and
 * sends the changes to a server. onCreateView fills the fields from a JSON string and other values
 * kept in shared preferences, and connects each tappable field to a picker dialog. A picture comes
 * from the camera or the gallery and passes through a square crop screen via onActivityResult. It
 * leaves its local path in filePath and sets isNewProfilePic. On apply, validateData runs first;
 * then either connectUpload sends the picture and chains into connectUploadProfileData, or that
 * second call runs alone, and a successful save writes the form back into the stored JSON through
 * updateLocalData.
 */
package th.co.zenneren.acnezonefinder.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;
import th.co.zenneren.acnezonefinder.base.LoginActivity;

/**
 * Holds the form views and the picture state shared by the dialog, camera, crop and network
 * callbacks, all of which report back into this fragment's fields.
 */
public class ProfileViewFragment extends BaseFragment{

    private CircleImageView profileImage;
    private EditText txtName, txtLastName;
    private EditText txtEmail, txtPhone, txtAddress, txtStreet,txtDistrict,txtState,txtPostCode;
    private EditText txtOccupation;
    private TextView txtGender, txtBirthDate, txtRevenue, txtEducation;
    /**
     * Endpoint for the profile data post in connectUploadProfileData; the picture upload posts to
     * its own address inside connectUpload.
     */
    private String url = "http://api.example/sampleapp/updateProfile.php";

    /**
     * Stored profile parsed in onCreateView; updateLocalData writes the saved form into this same
     * object before storing it again, so keys the form does not touch are kept.
     */
    private JSONObject userData;
    /**
     * Camera target file set by getOutputMediaFile; the camera branch of onActivityResult scans
     * this file, so it must still hold the same file when the camera result arrives.
     */
    private File mediaFile;
    private Uri fileUri;
    /**
     * Local path of the picture to upload: first the raw camera or gallery file, then the cropped
     * file once the crop screen returns one.
     */
    private String filePath;
    private String profilePicURL;
    /**
     * Built by ondate as year/month/day with two-digit month and day; only its copy in
     * txtBirthDate is read later.
     */
    private String birthdate;
    /**
     * Set when a camera or gallery picture was accepted; the apply button then uploads filePath
     * before the profile data instead of sending the data alone.
     */
    private boolean isNewProfilePic = false;
    /**
     * Whole-string match of 9 or 10 digits (2 or 3, then 3, then 4); for example 0812345678 passes
     * and 12345678 fails.
     */
    private static final String PHONE_REGEX = "\\d{2,3}\\d{3}\\d{4}";
    /**
     * Exactly five digits with nothing before or after, for example 10110.
     */
    private static final String POSTCODE_REGEX = "\\d{5}";

    /**
     * Builds the form once and returns the same view on later calls, so field contents and
     * listeners set here persist for as long as the fragment keeps its view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse the already inflated view, detaching it from its old parent
        if(fragmentView != null){
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if(parent != null){
                parent.removeView(fragmentView);
            }
            return fragmentView;
        }else{
            fragmentView = inflater.inflate(R.layout.fragment_profile_view, container, false);
            // Applies the bundled font asset to the inflated view tree before any values or
            // listeners are set.
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView,"fonts/DB Helvethaica X Li.ttf");


            fragmentView.findViewById(R.id.btn_log_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the saved preferences through Utils before opening the login screen,
                    // and finishes the current activity so going back does not return to this
                    // form.
                    Utils.clearSharePreference(getActivity().getApplicationContext());

                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
            });

            profileImage = (CircleImageView) fragmentView.findViewById(R.id.profile_image);
            txtName = (EditText) fragmentView.findViewById(R.id.txt_name);
            txtLastName = (EditText) fragmentView.findViewById(R.id.txt_lastname);
            txtEmail = (EditText) fragmentView.findViewById(R.id.profile_txt_email);
            txtPhone = (EditText) fragmentView.findViewById(R.id.profile_txt_phone);
            txtAddress = (EditText) fragmentView.findViewById(R.id.profile_txt_address);
            txtStreet = (EditText) fragmentView.findViewById(R.id.profile_txt_street);
            txtDistrict = (EditText) fragmentView.findViewById(R.id.profile_txt_district);
            txtState = (EditText) fragmentView.findViewById(R.id.profile_txt_state);
            txtPostCode = (EditText) fragmentView.findViewById(R.id.profile_txt_postalcode);
            txtGender = (TextView) fragmentView.findViewById(R.id.profile_txt_gender);
            txtBirthDate = (TextView) fragmentView.findViewById(R.id.profile_txt_birthdate);
            txtRevenue = (TextView) fragmentView.findViewById(R.id.profile_txt_revenue);
            txtEducation = (TextView) fragmentView.findViewById(R.id.profile_txt_education);
            txtOccupation = (EditText) fragmentView.findViewById(R.id.profile_txt_occupation);

            try {
                // Each getString throws JSONException when its key is absent, which skips every
                // field after it; the catch below keeps the form usable with whatever was filled
                // so far.
                userData = new JSONObject(Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_userDataJSON"));
                // Empty values leave a field blank; the last name is only shown when the first
                // name is non-empty.
                if( !userData.getString("firstname").equalsIgnoreCase("")){
                    txtName.setText( userData.getString("firstname"));
                    txtLastName.setText( userData.getString("lastname"));
                }
                // The JSON email only decides whether to fill the field; the text that stays is
                // the separate key_email preference, written over it on the next line.
                if( !userData.getString("email").equalsIgnoreCase("") ) {
                    txtEmail.setText( userData.getString("email"));
                    txtEmail.setText(Utils.getSharedPreferenceString(getActivity().getApplicationContext(),"key_email"));
                }
                if( !userData.getString("mobile").equalsIgnoreCase("") )
                    txtPhone.setText( userData.getString("mobile") );
                // Gender and birthdate are not shown from the JSON directly: usable values are
                // copied into their own preferences and the fields are filled from those after the
                // try block, so an older stored value shows when the JSON holds an empty string,
                // null text or 0000-00-00.
                if( !userData.getString("gender").equalsIgnoreCase("") && !userData.getString("gender").equalsIgnoreCase("null") ){
                    Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_gender", userData.getString("gender"));
                }
                if( !userData.getString("birthdate").equalsIgnoreCase("") && !userData.getString("birthdate").equalsIgnoreCase("0000-00-00") ){
                    Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_birthdate", userData.getString("birthdate"));
                }
                // The picture URL goes into key_profilePic, which is read below for display and
                // later sent back as picture_profile.
                if( !userData.getString("picture_profile").equalsIgnoreCase("") )
                    Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_profilePic", userData.getString("picture_profile"));
                if( !userData.getString("addr").equalsIgnoreCase("") ){
                    txtAddress.setText( userData.getString("addr") ); }
                if( !userData.getString("street").equalsIgnoreCase("") )
                    txtStreet.setText( userData.getString("street"));
                if( !userData.getString("district").equalsIgnoreCase("") )
                    txtDistrict.setText( userData.getString("district"));
                if( !userData.getString("state").equalsIgnoreCase("") )
                    txtState.setText( userData.getString("state") );
                if( !userData.getString("postalcode").equalsIgnoreCase("") )
                    txtPostCode.setText( userData.getString("postalcode"));
                if( !userData.getString("revenue").equalsIgnoreCase("") )
                    txtRevenue.setText( userData.getString("revenue") );
                if( !userData.getString("education").equalsIgnoreCase("") )
                    txtEducation.setText( userData.getString("education") );
                if( !userData.getString("occupation").equalsIgnoreCase("") )
                    txtOccupation.setText( userData.getString("occupation") );

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These run after the try block, so they still fill the fields when JSON parsing
            // stopped part way.
            txtGender.setText( Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_gender") );
            txtBirthDate.setText( Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_birthdate") );
            profilePicURL = Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_profilePic");
            // Picasso is asked to load only a non-empty stored URL; otherwise the layout's own
            // image stays.
            if ( !profilePicURL.equalsIgnoreCase("") )
                Picasso.with( getActivity().getApplicationContext() ).load( profilePicURL ).into( profileImage );

            // Tapping the picture opens the camera or gallery chooser; whatever is picked comes
            // back through onActivityResult.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogSelectListPhoto();
                }
            });

            // Gender, revenue and education come from fixed lists and birthdate from a date
            // picker, so these fields hold exactly the label strings the dialogs write.
            txtGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogSelectGender();
                }
            });
            txtBirthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
            txtRevenue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogSelectRevenue();
                }
            });
            txtEducation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogSelectEducation();
                }
            });

            // Nothing is sent unless every check in validateData passes; a new picture makes the
            // upload go first, and the data post follows from its success handler.
            fragmentView.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( validateData() ){
                        if( isNewProfilePic ){
                            connectUpload( filePath );
                        }else{
                            connectUploadProfileData();
                        }
                    }
                }
            });
            Utils.hidenKeyboard(getActivity().getApplicationContext(), txtName);
            return fragmentView;
        }
    }

    /**
     * Fires only when the user confirms the date picker; the text written here is what
     * validateData checks and connectUploadProfileData sends.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // DatePicker months are zero-based
            int month = monthOfYear + 1;
            // Example: year 1990, monthOfYear 0, dayOfMonth 5 gives month 1 and the text
            // 1990/01/05; values of 10 or more are appended without padding.
            birthdate = "";
            birthdate += String.valueOf(year) + "/";
            if( month < 10 )
                birthdate += "0" + String.valueOf(month) + "/";
            else
                birthdate += String.valueOf(month) + "/";

            if( dayOfMonth < 10)
                birthdate += "0" + String.valueOf(dayOfMonth);
            else
                birthdate += String.valueOf(dayOfMonth);

            txtBirthDate.setText(birthdate);
        }
    };

    /**
     * Item indexes match the items array: 0 starts the camera, 1 the gallery, and 2 only closes
     * the dialog.
     */
    public void alertDialogSelectListPhoto(){
        CharSequence items[] = new CharSequence[] {"Take a photo", "Photo Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Method");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on items[which]
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openPhotoGallery();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Writes the chosen label itself into txtGender; the last item closes the dialog and keeps the
     * current text. The same label is later sent to the server and stored in key_gender.
     */
    public void alertDialogSelectGender(){
        CharSequence items[] = new CharSequence[] {"ชาย", "หญิง", "ยกเลิก"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Gender");
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on items[which]
                switch (which) {
                    case 0:
                        txtGender.setText("ชาย");
                        dialog.dismiss();
                        break;
                    case 1:
                        txtGender.setText("หญิง");
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.show();
    }
    /**
     * Each index writes the same label shown in the list, so the stored revenue is the display
     * text, comma grouping included; index 6 leaves the current value unchanged.
     */
    public void alertDialogSelectRevenue(){
        CharSequence items[] = new CharSequence[] {"น้อยกว่า 10,000", "10,001 - 20,000",
                "20,001 - 30,000", "30,001 - 40,000", "40,001 - 50,000", "มากกว่า 50,000", "ยกเลิก"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Revenue");
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on items[which]
                switch (which) {
                    case 0:
                        txtRevenue.setText("น้อยกว่า 10,000");
                        dialog.dismiss();
                        break;
                    case 1:
                        txtRevenue.setText("10,001 - 20,000");
                        dialog.dismiss();
                        break;
                    case 2:
                        txtRevenue.setText("20,001 - 30,000");
                        dialog.dismiss();
                        break;
                    case 3:
                        txtRevenue.setText("30,001 - 40,000");
                        dialog.dismiss();
                        break;
                    case 4:
                        txtRevenue.setText("40,001 - 50,000");
                        dialog.dismiss();
                        break;
                    case 5:
                        txtRevenue.setText("มากกว่า 50,000");
                        dialog.dismiss();
                        break;
                    case 6:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.show();
    }
    /**
     * Same pattern as revenue: indexes 0 to 5 write their label as shown, and index 6 only closes
     * the dialog.
     */
    public void alertDialogSelectEducation(){
        CharSequence items[] = new CharSequence[] {"น้อยกว่า ปวช.", "ปวช.", "อนุปริญญา",
                "ปริญญาตรี", "ปริญญาโท", "ปริญญาเอก", "ยกเลิก"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Education");
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on items[which]
                switch (which) {
                    case 0:
                        txtEducation.setText("น้อยกว่า ปวช.");
                        dialog.dismiss();
                        break;
                    case 1:
                        txtEducation.setText("ปวช.");
                        dialog.dismiss();
                        break;
                    case 2:
                        txtEducation.setText("อนุปริญญา");
                        dialog.dismiss();
                        break;
                    case 3:
                        txtEducation.setText("ปริญญาตรี");
                        dialog.dismiss();
                        break;
                    case 4:
                        txtEducation.setText("ปริญญาโท");
                        dialog.dismiss();
                        break;
                    case 5:
                        txtEducation.setText("ปริญญาเอก");
                        dialog.dismiss();
                        break;
                    case 6:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.show();
    }

    //UTILITIES
    private boolean isValidEmail(CharSequence target) {
        // Shows its own alert and returns false, so validateData only has to stop; empty text,
        // null included, gets the require message before the pattern is tried.
        if( TextUtils.isEmpty(target) ){
            MyAlertDialog.show(getActivity(), "Require Email Address");
            return false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            MyAlertDialog.show(getActivity(), "Invalid Email Address");
            return false;
        } else {
            return true;
        }
    }
    /**
     * The require flag guards both checks, so with false any text, empty included, passes. The
     * text is not trimmed here, so a space around the digits fails the pattern even though the
     * value sent later is trimmed.
     */
    private boolean isValidTelephone(String telephone, boolean require) {
        if( require && telephone.length() == 0 ){
            MyAlertDialog.show(getActivity(), "Require Telephone Number");
            return false;
        }else if( require && ! Pattern.matches(PHONE_REGEX, telephone) ){
            MyAlertDialog.show(getActivity(), "Invalid Telephone Number");
            return false;
        }
        return true;
    }
    /**
     * Same shape as the phone check; validateData trims the text before passing it, so a trailing
     * space after five digits still passes.
     */
    private boolean isValidPostcode(String postcode, boolean require) {
        if( require && postcode.length() == 0 ){
            MyAlertDialog.show(getActivity(), "Require Postcode");
            return false;
        }else if( require && ! Pattern.matches(POSTCODE_REGEX, postcode) ){
            MyAlertDialog.show(getActivity(), "Invalid Postcode");
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one alert at a
     * time, with the network checked first. Street, district, state and occupation are never
     * required.
     */
    private boolean validateData(){

        if( !Utils.isNetworkConnected(getActivity()) ){ MyAlertDialog.show(getActivity(),"No internet Connection"); return false; }
        if( txtName.getText().toString().trim().equalsIgnoreCase("") || txtLastName.getText().toString().trim().equalsIgnoreCase("") ){ MyAlertDialog.show(getActivity(),"Require Name and Lastname"); return false; }
        else if( !isValidEmail( txtEmail.getText().toString() ) ){ return false; }
        else if( !isValidTelephone( txtPhone.getText().toString(), true ) ){ return false; }
        else if( txtAddress.getText().toString().trim().equalsIgnoreCase("") ){ MyAlertDialog.show(getActivity(),"Require Address"); return false; }
        else if( !isValidPostcode( txtPostCode.getText().toString().trim(), true ) ){ return false; }
        else if( txtBirthDate.getText().toString().trim().equalsIgnoreCase("") ){ MyAlertDialog.show(getActivity(), "Please Select BirthDate"); return false; }
        else if( txtGender.getText().toString().trim().equalsIgnoreCase("") ){ MyAlertDialog.show(getActivity(), "Please Select Gender"); return false; }
        else if( txtRevenue.getText().toString().trim().equalsIgnoreCase("") ){ MyAlertDialog.show(getActivity(),"Please Select Revenue"); return false; }
        else if( txtEducation.getText().toString().trim().equalsIgnoreCase("") ){ MyAlertDialog.show(getActivity(),"Please Select Education"); return false; }
        else{ return true; }

    }

    /**
     * Opens on the day before today and pushes the wheels back whenever they reach today or a
     * later date, so only past dates can be confirmed.
     */
    private void showDatePicker() {

        Calendar now = Calendar.getInstance();
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        // Starts one day back; the listener below resets the picker to this same year, month and
        // day.
        int day = calender.get(Calendar.DAY_OF_MONTH)-1;
        DatePickerDialog date = new DatePickerDialog(getActivity(), ondate, year, month, day) {
            @Override
            public void onDateChanged(DatePicker view, int myear, int mmonth, int mday) {
                // Each branch snaps the picker back to the starting date: a future year, a later
                // month in the current year, or today or a later day in the current month. For
                // example, if today is the 10th, moving to the 12th of this month resets to the
                // 9th.
                if (myear > now.get(Calendar.YEAR)) {
                    view.updateDate(year, month, day);
                }
                if (mmonth > now.get(Calendar.MONTH) && myear == now.get(Calendar.YEAR)) {
                    view.updateDate(year, month, day);
                }
                if ((mday > now.get(Calendar.DAY_OF_MONTH) || mday == now.get(Calendar.DAY_OF_MONTH)) && myear == now.get(Calendar.YEAR) && mmonth == now.get(Calendar.MONTH)) {
                    view.updateDate(year, month, day);
                }
            }
        };
        date.show();
    }

    /**
     * Sends the picture as a multipart post with the user name and a checksum. On success it
     * stores the returned picture URL and then calls connectUploadProfileData, whose callbacks
     * hide the progress dialog opened in onStart.
     */
    private void connectUpload(String filepath){
        File myFile = new File( filepath );

        RequestParams params = new RequestParams();
        params.put("username", Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_username" ));
        // The checksum is the md5 of the stored user name followed by a fixed suffix;
        // connectUploadProfileData and updateLocalData compute it the same way.
        params.put("checksum", Utils.md5( Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_username" ) + "CHECKSUM_SALT_PLACEHOLDER" ) );
        try {
            // When the file cannot be found this put throws and is caught, so the post goes out
            // without the profilePic field.
            params.put("profilePic", myFile);
        } catch (FileNotFoundException e) {
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), "http://api.example/sampleapp/upload.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is not cancelable by the user and stays up across the chained data
                // post.
                Utils.showProgressDialogBar( getActivity(), "Please Wait", "Connect Server", false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                // The code field in the body decides success, not the HTTP status.
                if( response.getInt("code") == 200){
                        profilePicURL = response.getString("profilePicName");
                        Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_profilePic", profilePicURL );
                        // Gender and birthdate preferences take the current form values here,
                        // before the data post runs.
                        Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_gender", txtGender.getText().toString().trim() );
                        Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_birthdate", txtBirthDate.getText().toString().trim() );
                        Picasso.with( getActivity().getApplicationContext() ).load(profilePicURL).into(profileImage);

                        // Chained here, so the data post reads the new key_profilePic value and
                        // the progress dialog stays open until that post's callbacks hide it.
                        connectUploadProfileData();
                }
                else{
                    // On a refused upload the dialog is closed here because no data post follows.
                    Utils.hideProgressDialogBar();
                    MyAlertDialog.show( getActivity(), "Cannot Upload Picture Profile.\nPlease Login again.");
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Utils.hideProgressDialogBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Routes a failure that carries a JSON body into the string overload, so the
                // dialog is hidden on both failure paths.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    /**
     * Posts every form field plus the account values; personal_title, subdistrict and
     * descriptionProfile are always sent empty. On a body code of 200 it shows the server message
     * and mirrors the form into local storage through updateLocalData.
     */
    private void connectUploadProfileData(){
        RequestParams params = new RequestParams();
        params.put("username", Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_username" ));
        params.put("email", txtEmail.getText().toString().trim());

        params.put("checksum", Utils.md5( Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_username" ) + "CHECKSUM_SALT_PLACEHOLDER" ) );
        params.put("logintype", Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_logintype" ));
        // Taken from the preference, not from filePath, so it is the URL stored when the form
        // loaded or the one connectUpload stored just before.
        params.put("picture_profile", Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_profilePic" ));
        params.put("personal_title", "");
        params.put("firstname" , txtName.getText().toString().trim());
        params.put("lastname" , txtLastName.getText().toString().trim());
        params.put("mobile", txtPhone.getText().toString().trim());
        params.put("addr", txtAddress.getText().toString().trim() );
        params.put("street", txtStreet.getText().toString().trim());
        params.put("district", txtDistrict.getText().toString().trim());
        params.put("subdistrict", "");
        params.put("state", txtState.getText().toString().trim());
        params.put("postalcode", txtPostCode.getText().toString().trim());
        params.put("gender", txtGender.getText().toString().trim());
        params.put("birthdate", txtBirthDate.getText().toString().trim());
        params.put("revenue", txtRevenue.getText().toString().trim());
        params.put("education", txtEducation.getText().toString().trim());
        params.put("occupation", txtOccupation.getText().toString().trim());
        params.put("descriptionProfile", "");

        AsyncHttpClient client = new AsyncHttpClient();
        // This request opens no progress dialog of its own; the one hidden in the callbacks is the
        // dialog opened by connectUpload when the picture went first.
        client.post(getActivity(), url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Utils.hideProgressDialogBar();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Utils.hideProgressDialogBar();
                try {
                    if( response.getInt("code") == 200 ){
                        // Local storage only changes after the server accepts the data; a
                        // JSONException from updateLocalData is caught by the handler below.
                        MyAlertDialog.show(getActivity(), response.getString("message"));
                        updateLocalData();
                    }else if( response.getInt("code") != 200 ){
                        // Any other code shows the server message and leaves local data as it was.
                        MyAlertDialog.show(getActivity(), response.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //CAMERA & GALLERY
    public void openCamera(){

        // The camera writes the full image to fileUri instead of returning it in the result
        // intent; the same file is kept in mediaFile for the scan in onActivityResult.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(); // create a file to save the image
        // A null URI means the picture folder could not be created, so the camera is never
        // started.
        if (fileUri == null) {
            MyAlertDialog.show(getActivity(), "Cannot save the photo.");
            return;
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        startActivityForResult(i, Utils.INTENT_PHOTO_CAMERA_PROFILE);
    }
    private void openPhotoGallery(){
        // The pick goes through a chooser; the returned content URI is turned into a file path in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), Utils.INTENT_PHOTO_GALLERY_PROFILE);
    }
    public Uri getOutputMediaFileUri(){
        File file = getOutputMediaFile();
        // Passes a null file through as a null URI so openCamera can stop early.
        return file == null ? null : Uri.fromFile(file);
    }
    /**
     * Builds, but does not create, a file in the public Pictures folder under SampleApp, named
     * IMG_ plus the yyyyMMdd_HHmmss time plus .jpg; two calls in the same second give the same
     * name.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SampleApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("SampleApp", "Oops! Failed create "
                        + "SampleApp" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Also kept in the mediaFile field, which the camera result branch reads.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }
    /**
     * Results other than OK are ignored, so a dismissed crop screen leaves filePath on the
     * uncropped picture while isNewProfilePic stays true, and that picture is what apply uploads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ( resultCode == Activity.RESULT_OK ) {
            switch (requestCode) {
                case Utils.INTENT_PHOTO_CAMERA_PROFILE:
                    isNewProfilePic = true;
                    // The new camera file is scanned into the media store; cropping starts only in
                    // the scan callback, with the scanned path as filePath.
                    MediaScannerConnection.scanFile(getActivity(),
                            new String[]{mediaFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                    filePath = path;
                                    startCropImage();
                                }
                            });
                    break;

                case Utils.INTENT_PHOTO_GALLERY_PROFILE:
                    isNewProfilePic = true;
                    // The gallery returns a content URI, resolved to a file path through
                    // getRealPathFromURI with a Context.
                    fileUri = data.getData();
                    filePath = getRealPathFromURI(getActivity().getApplicationContext(), fileUri );
                    // A picture whose file can't be found is neither cropped nor uploaded.
                    if (filePath == null) {
                        isNewProfilePic = false;
                    } else {
                        startCropImage();
                    }
                    break;

                case Utils.INTENT_CROP_IMAGE_PROFILE:
                    // The crop screen returns the cropped file's path under the same image-path
                    // key it was given; a missing path keeps the previous filePath.
                    filePath = data.getStringExtra("image-path");
                    if( filePath != null ){
                        // Picasso loads the local file for preview only; nothing is uploaded until
                        // apply.
                        Picasso.with( getActivity().getApplicationContext() ).load( new File(filePath)).into(profileImage);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the DATA column of the first row; when the resolver returns no cursor, the URI's own
     * path is used.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    public static Uri handleImageUri(Uri uri) {
        Pattern pattern = Pattern.compile("(content://media/.*\\d)");
        if (uri.getPath().contains("content")) {
            Matcher matcher = pattern.matcher(uri.getPath());
            if (matcher.find())
                return Uri.parse(matcher.group(1));
            else
                throw new IllegalArgumentException("Cannot handle this URI");
        }
        return uri;
    }
    /**
     * Resolves a gallery URI to a file path through the DATA column. Any exception, including a
     * null cursor, a missing column or the IllegalArgumentException from handleImageUri, turns
     * into null, which makes onActivityResult drop the picture; the cursor is closed on every
     * path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            Uri newUri = handleImageUri(uri);
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(newUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Overwrites the form keys in userData with the trimmed form text and the account values, then
     * stores the whole object under key_userDataJSON for the next build of the form; key_name gets
     * the first name alone.
     */
    private void updateLocalData() throws JSONException {
        userData.put("username", Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_username" ));
        userData.put("checksum", Utils.md5( Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_username" ) + "CHECKSUM_SALT_PLACEHOLDER" ) );
        userData.put("logintype", Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_logintype" ));
        userData.put("picture_profile", Utils.getSharedPreferenceString( getActivity().getApplicationContext(), "key_profilePic" ));
        userData.put("personal_title", "");
        userData.put("firstname" , txtName.getText().toString().trim());
        userData.put("lastname" , txtLastName.getText().toString().trim());
        userData.put("mobile", txtPhone.getText().toString().trim());
        userData.put("email", txtEmail.getText().toString().trim());
        userData.put("addr", txtAddress.getText().toString().trim() );
        userData.put("street", txtStreet.getText().toString().trim());
        userData.put("district", txtDistrict.getText().toString().trim());
        userData.put("subdistrict", "");
        userData.put("state", txtState.getText().toString().trim());
        userData.put("postalcode", txtPostCode.getText().toString().trim());
        userData.put("gender", txtGender.getText().toString().trim());
        userData.put("birthdate", txtBirthDate.getText().toString().trim());
        userData.put("revenue", txtRevenue.getText().toString().trim());
        userData.put("education", txtEducation.getText().toString().trim());
        userData.put("occupation", txtOccupation.getText().toString().trim());
        userData.put("descriptionProfile", "");
        Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_userDataJSON", userData.toString() );
        Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_name", txtName.getText().toString().trim() );
    }

    private void startCropImage() {
        // Sends filePath to the crop screen with scaling on and a 1:1 aspect ratio, so the crop is
        // square; the result comes back to onActivityResult under INTENT_CROP_IMAGE_PROFILE.
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", filePath);
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        startActivityForResult(intent, Utils.INTENT_CROP_IMAGE_PROFILE);
    }

}
