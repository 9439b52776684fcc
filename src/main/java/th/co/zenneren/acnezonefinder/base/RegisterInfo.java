/*
 * Runs the second registration step: the user picks a gender and a birthdate from a date dialog,
 * and types an email when the stored login type is facebook. Click handlers set the gender, the
 * birthdate and two flags. The Next button checks email, gender and birthdate in that order,
 * showing an alert and stopping at the first gap. Once all pass, the values and a logged-in flag
 * go to shared preferences through Utils, and the app opens the mobile or tablet main activity and
 * closes this one. Device type, read from the is_mobile and is_tablet resources, also fixes the
 * orientation and the background.
 */
package th.co.zenneren.acnezonefinder.base;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drivemode.android.typeface.TypefaceHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Tablet.TabletActivity;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;

public class RegisterInfo extends BarActivity {

    private TextView txtEmail;
    private TextView txtDate;
    private TextView txtMonth;
    private TextView txtYear;
    private ImageView imgMale;
    private ImageView imgFemale;
    /**
     * These two flags gate the Next button, and they only ever go from false to true.
     */
    private boolean isSelectGender = false;
    private boolean isSelectBirthDate = false;
    /**
     * Held as year/month/day with a two-digit month and day, built in ondate; it stays empty until
     * a date is set.
     */
    private String birthdate = "";
    private String gender = "";
    private ImageView bgBackgound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, as it sets the content view that holds these
        // views.
        setContentViewHeaderBar(R.layout.activity_register_info);

        TypefaceHelper.getInstance().setTypeface(this, "fonts/DB Helvethaica X Li.ttf");

        Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "page", "register_page_2", null);

        bgBackgound = (ImageView) findViewById(R.id.bg_backgound);

        txtEmail = (TextView) findViewById(R.id.regis_txt_email);
        imgMale = (ImageView) findViewById(R.id.img_gender_male);
        imgFemale = (ImageView) findViewById(R.id.img_gender_female);
        txtDate = (TextView) findViewById(R.id.txt_date);
        txtMonth = (TextView) findViewById(R.id.txt_month);
        txtYear = (TextView) findViewById(R.id.txt_year);

        if (getResources().getBoolean(R.bool.is_mobile)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Glide.with(this).load(R.mipmap.bg_base_mobile).into(bgBackgound);
        } else if (getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            Glide.with(this).load(R.mipmap.bg_base_tablet).into(bgBackgound);
        }
        setTextTitle("Register");

        // Only a facebook login shows the email field, and only then does Next check and store the
        // email.
        if (Utils.getSharedPreferenceString(getApplicationContext(), "key_logintype").equalsIgnoreCase("facebook")) {
            findViewById(R.id.container_email_for_fb).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email is checked first. isValidEmail shows its own alert, so a bad email stops
                // here with no second message.
                if (Utils.getSharedPreferenceString(getApplicationContext(), "key_logintype").equalsIgnoreCase("facebook")) {
                    if (!isValidEmail(txtEmail.getText().toString().trim()))
                        return;
                }
                if (!isSelectGender) {
                    MyAlertDialog.show(RegisterInfo.this, "Please select Gender");
                } else if (!isSelectBirthDate) {
                    MyAlertDialog.show(RegisterInfo.this, "Please select Birthdate");
                } else {
                    Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren", "click", "register_finish", null);
                    updateData();
                    // If neither device flag is set, nothing is launched and this screen stays
                    // open, though the data has already been saved.
                    if (getResources().getBoolean(R.bool.is_mobile)) {
                        Intent i = new Intent(RegisterInfo.this, MobileActivity.class);
                        startActivity(i);
                        finish();
                    } else if(getResources().getBoolean(R.bool.is_tablet)){
                        Intent i = new Intent(RegisterInfo.this, TabletActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });

        // The day, month and year buttons all open the same dialog, which fills all three fields
        // at once.
        findViewById(R.id.btn_select_date).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        findViewById(R.id.btn_select_month).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        findViewById(R.id.btn_select_year).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Male is index 0 and female is index 1 in setSelectGender.
        findViewById(R.id.btn_gender_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectGender = true;
                setSelectGender(0);
            }
        });
        findViewById(R.id.btn_gender_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectGender = true;
                setSelectGender(1);
            }
        });

    }

    private void updateData() {
        if (Utils.getSharedPreferenceString(getApplicationContext(), "key_logintype").equalsIgnoreCase("facebook"))
            Utils.updateSharedPreference(getApplicationContext(), "key_email", txtEmail.getText().toString().trim());
        Utils.updateSharedPreference(getApplicationContext(), "key_gender", gender);
        Utils.updateSharedPreference(getApplicationContext(), "key_birthdate", birthdate);
        Utils.updateSharedPreference(getApplicationContext(), "key_isLogin", true);
    }

    /**
     * Stores the label for the choice and tints only the chosen icon, clearing the other's tint so
     * at most one shows as selected. Any value other than 0 counts as female.
     */
    private void setSelectGender(int select) {
        if (select == 0) {
            gender = "ชาย";
            imgFemale.clearColorFilter();
            imgMale.setColorFilter(getResources().getColor(R.color.LightBlue));
        } else {
            gender = "หญิง";
            imgMale.clearColorFilter();
            imgFemale.setColorFilter(getResources().getColor(R.color.LightBlue));
        }
    }

    /**
     * Opens the date dialog at a default date ten years back, in today's month, with the day one
     * less than today's, and keeps the user from picking today or later. onDateChanged checks the
     * picked year, then the month within this year, then the day within this month against now.
     * For example, if today's month index is 5, picking month 7 of this year resets the dialog to
     * the default.
     */
    private void showDatePicker() {
        final Calendar now = Calendar.getInstance();
        Calendar calender = Calendar.getInstance();
        final int year = calender.get(Calendar.YEAR) - 10;
        final int month = calender.get(Calendar.MONTH);
        final int day = calender.get(Calendar.DATE) - 1;
        DatePickerDialog date = new DatePickerDialog(this, ondate, year, month
                , day) {
            @Override
            public void onDateChanged(DatePicker view, int myear, int mmonth, int mday) {
                // Reset to the default date when today or a future date is picked
                if (myear > now.get(Calendar.YEAR))
                    view.updateDate(year, month, day);
                if (mmonth > now.get(Calendar.MONTH) && myear == now.get(Calendar.YEAR))
                    view.updateDate(year, month, day);
                // An equal day counts too, so today itself is refused, not just future days.
                if ((mday > now.get(Calendar.DAY_OF_MONTH) || mday == now.get(Calendar.DAY_OF_MONTH)) && myear == now.get(Calendar.YEAR) && mmonth == now.get(Calendar.MONTH))
                    view.updateDate(year, month, day);

            }
        };
        date.show();
    }

    /**
     * Called with the picked date. monthOfYear is 0-based, so 1 is added before use. For month
     * index 2 and day 5, the fields show 05 and 03, and birthdate becomes the year followed by
     * /03/05.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String date = "";
            if (dayOfMonth < 10)
                date += "0" + String.valueOf(dayOfMonth);
            else
                date += String.valueOf(dayOfMonth);
            String month = "";
            monthOfYear += 1;
            if (monthOfYear < 10)
                month += "0" + String.valueOf(monthOfYear);
            else
                month += String.valueOf(monthOfYear);
            txtDate.setText(date);
            txtMonth.setText(month);
            txtYear.setText(year + "");
            isSelectBirthDate = true;
            // Rebuilt from scratch, so picking again replaces the earlier date instead of
            // appending to it.
            birthdate = "";
            birthdate += String.valueOf(year) + "/";
            if (monthOfYear < 10)
                birthdate += "0" + String.valueOf(monthOfYear) + "/";
            else
                birthdate += String.valueOf(monthOfYear) + "/";

            if (dayOfMonth < 10)
                birthdate += "0" + String.valueOf(dayOfMonth);
            else
                birthdate += String.valueOf(dayOfMonth);

        }
    };

    /**
     * Returns true only for non-empty text that matches Android's EMAIL_ADDRESS pattern. On
     * failure it shows an alert saying whether the email was missing or malformed, so callers only
     * need to return.
     */
    private boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            MyAlertDialog.show(this, "Require Email Address");
            return false;
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
                MyAlertDialog.show(this, "Invalid Email Address");
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

}
