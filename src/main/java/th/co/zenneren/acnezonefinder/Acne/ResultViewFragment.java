/*
 * Shows the outcome of an acne questionnaire: on first view creation it reads a saved photo path
 * from shared preferences, displays the photo and uploads it. When the upload finishes, it posts
 * the user's answers with the uploaded file name to a save endpoint. The JSON reply fills the
 * cause texts and a product grid. The calls always run in the order connectUpload, then
 * connectResult, then manageResult and adaptProductList. A progress dialog opened when the upload
 * starts is hidden by connectResult's handlers, three buttons toggle accordion-like sections, and
 * tapping a product fetches its details and pushes a detail fragment onto the back stack.
 */
package th.co.zenneren.acnezonefinder.Acne;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zenneren.acnezonefinder.Product.ProductDetailViewFragment;
import th.co.zenneren.acnezonefinder.Product.ProductModel;
import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.CallbackAcneDiag;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

/**
 * Implements OnClickListener so the one onClick method serves all three section buttons registered
 * in onCreateView.
 */
public class ResultViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Collapsible result sections; the third is opened and closed together with gridView by the
     * suggestion button.
     */
    private LinearLayout container1, container2, container3;
    /**
     * Each arrow icon sits at rotation 90 when its section is open and -90 when it is closed.
     */
    private ImageView iconOpen1, iconOpen2, iconOpen3, picAcne;
    private TextView txtBtn1, txtBtn2, txtBtn3;
    /**
     * Value texts that stay hidden until manageResult finds a non-empty matching entry in the
     * server reply; each one pairs with the title view of the same topic declared below.
     */
    private TextView txtZoneHead, txtZone, txtAge, txtGender, txtSkin, txtEnvir,
            txtSleep, txtDrink, txtStrain, txtCigarette, txtSweetmeat;
    private TextView txtZoneTitle, txtAgeTitle, txtGenderTitle, txtSkinTitle, txtEnvirTitle,
            txtSleepTitle, txtDrinkTitle, txtStrainTitle, txtCigaretteTitle, txtSweetmeatTitle;
    private GridView gridView;
    private ArrayList<ProductModel> data;
    /**
     * Set only by the one-argument constructor; used to hide the title bar on phones and to show
     * the back icon before opening product details.
     */
    private CallbackAcneDiag callbackAcneDiag;
    private ProductDetailViewFragment productDetailViewFragment;
    /**
     * Endpoint that receives the questionnaire answers and the uploaded picture's name; urlUpload
     * receives the photo file itself.
     */
    private String url = "http://service.example/app/saveResult.php";
    private String imgPath, urlUpload = "http://service.example/app/uploadImageResult.php";

    /**
     * Rebuilt on every result; the grid's item click indexes it by position, so it must stay the
     * list the adapter was built from.
     */
    private ArrayList<ProductSuggestModel> listProductSuggest;

    public ResultViewFragment() {
    }

    /**
     * The lint rule suppressed here flags fragment constructors that take arguments, since the
     * platform recreates fragments through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public ResultViewFragment(CallbackAcneDiag callbackAcneDiag) {
        this.callbackAcneDiag = callbackAcneDiag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only where the is_mobile resource flag is true: hides the title bar and zeroes the
        // margins of the activity's container_content so the result fills it; nothing here
        // restores them.
        if (getResources().getBoolean(R.bool.is_mobile)) {
            callbackAcneDiag.setHideTitleBar(true);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getActivity().findViewById(R.id.container_content).getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            getActivity().findViewById(R.id.container_content).setLayoutParams(param);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in fragmentView. When the fragment comes back from the back
        // stack, the cached view is detached from its old parent before it is returned, because a
        // view cannot be added to two parents. All setup and network calls sit in the else branch,
        // so they run only on first inflation and returning from a product detail does not upload
        // again.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_result_view, container, false);

            // The font is applied to the whole inflated tree before the views are looked up, so
            // every text view below already carries it.
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");
            Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "page", "acnediag_result_page", null);

            picAcne = (ImageView) fragmentView.findViewById(R.id.image);

            container1 = (LinearLayout) fragmentView.findViewById(R.id.container_result1);
            container2 = (LinearLayout) fragmentView.findViewById(R.id.container_result2);
            container3 = (LinearLayout) fragmentView.findViewById(R.id.container_result3);
            iconOpen1 = (ImageView) fragmentView.findViewById(R.id.icon_open1);
            iconOpen2 = (ImageView) fragmentView.findViewById(R.id.icon_open2);
            iconOpen3 = (ImageView) fragmentView.findViewById(R.id.icon_open3);
            txtBtn1 = (TextView) fragmentView.findViewById(R.id.txt_btn1);
            txtBtn2 = (TextView) fragmentView.findViewById(R.id.txt_btn2);
            txtBtn3 = (TextView) fragmentView.findViewById(R.id.txt_btn3);
            txtZoneHead = (TextView) fragmentView.findViewById(R.id.txt_zone_head);
            txtZone = (TextView) fragmentView.findViewById(R.id.txt_zone);
            txtAge = (TextView) fragmentView.findViewById(R.id.txt_age);
            txtGender = (TextView) fragmentView.findViewById(R.id.txt_gender);
            txtSkin = (TextView) fragmentView.findViewById(R.id.txt_skin);
            txtEnvir = (TextView) fragmentView.findViewById(R.id.txt_envir);
            txtSleep = (TextView) fragmentView.findViewById(R.id.txt_sleep);
            txtDrink = (TextView) fragmentView.findViewById(R.id.txt_drink);
            txtStrain = (TextView) fragmentView.findViewById(R.id.txt_strain);
            txtCigarette = (TextView) fragmentView.findViewById(R.id.txt_cigarette);
            txtSweetmeat = (TextView) fragmentView.findViewById(R.id.txt_sweetmeat);

            txtZoneTitle = (TextView) fragmentView.findViewById(R.id.txt_zone_title);
            txtAgeTitle = (TextView) fragmentView.findViewById(R.id.txt_age_title);
            txtGenderTitle = (TextView) fragmentView.findViewById(R.id.txt_gender_title);
            txtSkinTitle = (TextView) fragmentView.findViewById(R.id.txt_skin_title);
            txtEnvirTitle = (TextView) fragmentView.findViewById(R.id.txt_envir_title);
            txtSleepTitle = (TextView) fragmentView.findViewById(R.id.txt_sleep_title);
            txtDrinkTitle = (TextView) fragmentView.findViewById(R.id.txt_drink_title);
            txtStrainTitle = (TextView) fragmentView.findViewById(R.id.txt_strain_title);
            txtCigaretteTitle = (TextView) fragmentView.findViewById(R.id.txt_cigarette_title);
            txtSweetmeatTitle = (TextView) fragmentView.findViewById(R.id.txt_sweetmeat_title);

            gridView = (GridView) fragmentView.findViewById(R.id.gridview_product);

            // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and only adds
            // the underline.
            txtZoneTitle.setPaintFlags(txtZoneTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtAgeTitle.setPaintFlags(txtAgeTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtGenderTitle.setPaintFlags(txtGenderTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtSkinTitle.setPaintFlags(txtSkinTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtEnvirTitle.setPaintFlags(txtEnvirTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtSleepTitle.setPaintFlags(txtSleepTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtDrinkTitle.setPaintFlags(txtDrinkTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtStrainTitle.setPaintFlags(txtStrainTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtCigaretteTitle.setPaintFlags(txtCigaretteTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtSweetmeatTitle.setPaintFlags(txtSweetmeatTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // The same path is displayed, uploaded and then deleted by connectUpload's handlers,
            // so the photo is used for this screen only.
            imgPath = Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_acneDiagPicPath");

            ImageLoader.getInstance().displayImage("file://" + imgPath, picAcne);

            // Starts the request chain; the result is requested only from this upload's callbacks.
            connectUpload(imgPath);

            fragmentView.findViewById(R.id.btn_about_your_skin).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_how_to).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_our_sug).setOnClickListener(this);
        }

        return fragmentView;
    }

    /**
     * Sends the identity fields, a checksum and the questionnaire answers. fileUrl is the server's
     * name for the uploaded picture, or "" when the upload did not succeed, so the result is still
     * saved and shown either way.
     */
    private void connectResult(String fileUrl) {
        // The upload's answer may come after the user has left this screen.
        if (getActivity() == null) return;
        RequestParams params = new RequestParams();
        params.put("username", Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_username"));
        // The checksum is the MD5 of the stored username joined with a fixed suffix; connectUpload
        // sends the same value.
        params.put("checksum", Utils.md5(Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_username") + "YOUR_CHECKSUM_SALT"));
        params.put("logintype", Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_logintype"));
        params.put("user_id", Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_userid"));
        // Answers come from the shared model held by Utils; behaviour indexes 0 to 4 map in order
        // to ans4 through ans8.
        params.put("zone_id", Utils.getAcneAnsModel().getSelectFaceZone());
        params.put("ans1", Utils.getAcneAnsModel().getTypeSkin());
        params.put("ans2", Utils.getAcneAnsModel().isSentsitiveSkin());
        params.put("ans3", Utils.getAcneAnsModel().getEnvironmentType());
        params.put("ans4", Utils.getAcneAnsModel().getBehavior(0));
        params.put("ans5", Utils.getAcneAnsModel().getBehavior(1));
        params.put("ans6", Utils.getAcneAnsModel().getBehavior(2));
        params.put("ans7", Utils.getAcneAnsModel().getBehavior(3));
        params.put("ans8", Utils.getAcneAnsModel().getBehavior(4));
        params.put("resultPic", fileUrl);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Closes the dialog opened in connectUpload's onStart. Both failure overloads do
                // this because the library calls whichever one matches how the error body was
                // parsed.
                Utils.hideProgressDialogBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.hideProgressDialogBar();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Utils.hideProgressDialogBar();
                // The dialog is hidden before this check, so it is closed even when the fragment
                // has already left its activity.
                if (getActivity() == null) return;
                try {
                    // The decision rests on the "code" field in the JSON body, not on the HTTP
                    // status; the server's message is shown in both branches.
                    if (response.getInt("code") == 200) {
                        MyAlertDialog.show(getActivity(), response.getString("message"));

                        JSONObject result = response.getJSONObject("result");

                        // manageResult runs first; a JSONException thrown inside it skips
                        // adaptProductList, so the product grid stays empty.
                        manageResult(result);

                        adaptProductList(result);
                    } else if (response.getInt("code") != 200) {
                        MyAlertDialog.show(getActivity(), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the photo as a multipart file together with the username and checksum. If the file
     * cannot be opened, the exception is caught and the request is sent without the resultPic
     * part.
     */
    private void connectUpload(String filepath) {
        final File myFile = new File(filepath);
        RequestParams params = new RequestParams();
        params.put("username", Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_username"));
        params.put("checksum", Utils.md5(Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_username") + "YOUR_CHECKSUM_SALT"));
        try {
            params.put("resultPic", myFile);
        } catch (FileNotFoundException e) {

        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), urlUpload, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog stays up through both requests and is dismissed only by
                // connectResult's handlers.
                Utils.showProgressDialogBar(getActivity(), "Please Wait", "Connect Server", false);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The local photo is deleted here and on the failure path below, whichever way the
                // upload ends.
                myFile.delete();
                try {
                    // A server code of 200 passes the stored picture name on; any other code, or
                    // an unreadable body, passes "", so connectResult runs in every outcome.
                    if (response.getInt("code") == 200) {
                        connectResult(response.getString("resultPicName"));
                    } else {
                        connectResult("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    connectResult("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                myFile.delete();
                connectResult("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards the JSON-error variant to the string variant, so deletion and the
                // fallback call live in one place.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    /**
     * Greys all three labels first, then turns the tapped one blue only if its section ends up
     * open. For example, with section one open, tapping the second button leaves all labels grey,
     * opens container2, turns label two blue, hides container1 and the grid, and sets icons one
     * and three to -90.
     */
    @Override
    public void onClick(View v) {
        txtBtn1.setTextColor(getResources().getColor(R.color.LightGray));
        txtBtn2.setTextColor(getResources().getColor(R.color.LightGray));
        txtBtn3.setTextColor(getResources().getColor(R.color.LightGray));
        switch (v.getId()) {
            case R.id.btn_about_your_skin:
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_about_click", null);
                container1.setVisibility(container1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                txtBtn1.setTextColor(container1.getVisibility() == View.VISIBLE ? getResources().getColor(R.color.LightBlue) :getResources().getColor(R.color.LightGray));
                // Flips between 90 and -90; any starting rotation other than 90 becomes 90.
                iconOpen1.setRotation(iconOpen1.getRotation() == 90 ? -90 : 90);
                if (container1.getVisibility() == View.VISIBLE) {
                    container2.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    iconOpen2.setRotation(-90);
                    iconOpen3.setRotation(-90);
                }
                break;
            case R.id.btn_how_to:
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_how_to_click", null);
                container2.setVisibility(container2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                txtBtn2.setTextColor(container2.getVisibility() == View.VISIBLE ? getResources().getColor(R.color.LightBlue) :getResources().getColor(R.color.LightGray));
                iconOpen2.setRotation(iconOpen2.getRotation() == 90 ? -90 : 90);
                if (container2.getVisibility() == View.VISIBLE) {
                    container1.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    iconOpen1.setRotation(-90);
                    iconOpen3.setRotation(-90);
                }
                break;
            case R.id.btn_our_sug:
                Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "acnediag_suggestion_click", null);
                container3.setVisibility(container3.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                txtBtn3.setTextColor(container3.getVisibility() == View.VISIBLE ? getResources().getColor(R.color.LightBlue) :getResources().getColor(R.color.LightGray));
                iconOpen3.setRotation(iconOpen3.getRotation() == 90 ? -90 : 90);
                // Section three's open state is judged from the grid's visibility, which is
                // toggled separately from container3.
                gridView.setVisibility(gridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (gridView.getVisibility() == View.VISIBLE) {
                    container1.setVisibility(View.GONE);
                    container2.setVisibility(View.GONE);
                    iconOpen1.setRotation(-90);
                    iconOpen2.setRotation(-90);
                }
                break;
        }
    }


    /**
     * A field rather than a local; manageResult only ever sets it to true, and it decides whether
     * the behaviour heading is hidden.
     */
    private boolean flagBehav = false;
    /**
     * Each topic has a title key and a body key ending in "-text". A topic is shown only when its
     * title is present, not null and not empty, for example "age" = "X" shows X and the text under
     * "age-text". A missing body key throws JSONException and stops the remaining topics.
     */
    private void manageResult(JSONObject response) throws JSONException {
        // The heading is a fixed Thai prefix followed by the selected zone id from the answer
        // model.
        txtZoneHead.setText("สาเหตุของสิวโซนที่ " + Utils.getAcneAnsModel().getSelectFaceZone());
        // zone-text is shown whenever it is present and not null, with no empty check.
        if (!response.isNull("zone-text")) {
            String txttemp = response.getString("zone-text");
            txtZone.setVisibility(View.VISIBLE);
            txtZone.setText(txttemp);
        }
        if (!response.isNull("age")) {
            String txttemp = response.getString("age");
            if (!txttemp.equalsIgnoreCase("")) {
                txtAgeTitle.setVisibility(View.VISIBLE);
                txtAge.setVisibility(View.VISIBLE);
                txtAgeTitle.setText(txttemp);
                txtAge.setText(response.getString("age-text"));
            }
        }
        if (!response.isNull("gender")) {
            String txttemp = response.getString("gender");
            if (!txttemp.equalsIgnoreCase("")) {
                txtGenderTitle.setVisibility(View.VISIBLE);
                txtGender.setVisibility(View.VISIBLE);
                txtGenderTitle.setText(txttemp);
                txtGender.setText(response.getString("gender-text"));
            }
        }
        if (!response.isNull("skin")) {
            String txttemp = response.getString("skin");
            if (!txttemp.equalsIgnoreCase("")) {
                txtSkinTitle.setVisibility(View.VISIBLE);
                txtSkin.setVisibility(View.VISIBLE);
                txtSkinTitle.setText(txttemp);
                txtSkin.setText(response.getString("skin-text"));
            }
        }
        // The only non-behaviour topic whose heading view is hidden here, both when its title is
        // empty and when the key is absent or null.
        if (!response.isNull("enviroment")) {
            String txttemp = response.getString("enviroment");
            if (!txttemp.equalsIgnoreCase("")) {
                txtEnvirTitle.setVisibility(View.VISIBLE);
                txtEnvir.setVisibility(View.VISIBLE);
                txtEnvirTitle.setText(txttemp);
                txtEnvir.setText(response.getString("enviroment-text"));
            } else {
                fragmentView.findViewById(R.id.txt_envir_head).setVisibility(View.GONE);
            }
        } else {
            fragmentView.findViewById(R.id.txt_envir_head).setVisibility(View.GONE);
        }

        if (!response.isNull("sleep")) {
            String txttemp = response.getString("sleep");
            if (!txttemp.equalsIgnoreCase("")) {
                flagBehav = true;
                txtSleepTitle.setVisibility(View.VISIBLE);
                txtSleep.setVisibility(View.VISIBLE);
                txtSleepTitle.setText(txttemp);
                txtSleep.setText(response.getString("sleep-text"));
            }
        }
        if (!response.isNull("drink")) {
            String txttemp = response.getString("drink");
            if (!txttemp.equalsIgnoreCase("")) {
                flagBehav = true;
                txtDrinkTitle.setVisibility(View.VISIBLE);
                txtDrink.setVisibility(View.VISIBLE);
                txtDrinkTitle.setText(txttemp);
                txtDrink.setText(response.getString("drink-text"));
            }
        }
        if (!response.isNull("strain")) {
            String txttemp = response.getString("strain");
            if (!txttemp.equalsIgnoreCase("")) {
                flagBehav = true;
                txtStrainTitle.setVisibility(View.VISIBLE);
                txtStrain.setVisibility(View.VISIBLE);
                txtStrainTitle.setText(txttemp);
                txtStrain.setText(response.getString("strain-text"));
            }
        }
        if (!response.isNull("cigarette")) {
            String txttemp = response.getString("cigarette");
            if (!txttemp.equalsIgnoreCase("")) {
                flagBehav = true;
                txtCigaretteTitle.setVisibility(View.VISIBLE);
                txtCigarette.setVisibility(View.VISIBLE);
                txtCigaretteTitle.setText(txttemp);
                txtCigarette.setText(response.getString("cigarette-text"));
            }
        }
        if (!response.isNull("sweetmeat")) {
            String txttemp = response.getString("sweetmeat");
            if (!txttemp.equalsIgnoreCase("")) {
                flagBehav = true;
                txtSweetmeatTitle.setVisibility(View.VISIBLE);
                txtSweetmeat.setVisibility(View.VISIBLE);
                txtSweetmeatTitle.setText(txttemp);
                txtSweetmeat.setText(response.getString("sweetmeat-text"));
            }
        }
        // Hides the behaviour heading when none of the five behaviour topics was shown.
        if (!flagBehav) {
            fragmentView.findViewById(R.id.txt_behav_head).setVisibility(View.GONE);
        }
    }

    /**
     * Reads three parallel arrays and pairs them by index. The loop length comes from product-id,
     * so with 3 ids it builds 3 models, and a shorter title or picture array throws JSONException.
     * Devices with the is_mobile flag use the "pic" images and others use "pic1".
     */
    private void adaptProductList(JSONObject result) throws JSONException {
        JSONArray id = result.getJSONArray("product-id");
        JSONArray title = result.getJSONArray("title");
        JSONArray picUrl;
        if (getActivity().getApplicationContext().getResources().getBoolean(R.bool.is_mobile)) {
            picUrl = result.getJSONArray("pic");
        } else {
            picUrl = result.getJSONArray("pic1");
        }
        listProductSuggest = new ArrayList<ProductSuggestModel>();
        for (int i = 0; i < id.length(); i++) {
            listProductSuggest.add(new ProductSuggestModel(id.getString(i), title.getString(i), picUrl.getString(i)));
        }

        Adapter adapter = new Adapter(getActivity().getApplicationContext(), listProductSuggest);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the index in listProductSuggest because the adapter was
                // built from that same list.
                connectToServiceCallContent(listProductSuggest.get(position).getId());
            }
        });
    }

    /**
     * Fetches the product list, parses each row into a ProductModel appended to data, and stores
     * the whole list as Gson JSON under key_dataProduct.
     */
    private void connectToService() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), "http://service.example/app/getProduct.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Each row has its own try, so one malformed row is skipped without dropping the
                // rest.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject rowObj = response.getJSONObject(i);

                        ProductModel mModel = new ProductModel();
                        mModel.parseToNewArrivalModel(rowObj);
                        data.add(mModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Gson gson = new Gson();
                String jsonTip = gson.toJson(data);
                if (getActivity().getApplicationContext() != null) {
                    Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_dataProduct", jsonTip);
                }
            }
        });
    }

    /**
     * Requests one product by content_id in the query string. Each row in the reply builds a
     * detail fragment and runs its own replace transaction on container_content with a back-stack
     * entry, so Back returns to this cached result view.
     */
    private void connectToServiceCallContent(String selectId) {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), "http://service.example/app/getProduct.php?content_id=" + selectId, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (getActivity() == null) return;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject rowObj = response.getJSONObject(i);

                        ProductModel mModel = new ProductModel();
                        mModel.parseToNewArrivalModel(rowObj);
                        productDetailViewFragment = new ProductDetailViewFragment(mModel);

                        // The back icon is shown because the detail screen is pushed onto the back
                        // stack.
                        callbackAcneDiag.setHideBackIcon(false);

                        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, productDetailViewFragment).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
