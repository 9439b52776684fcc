/*
 * Shows the detail for one face zone: the title is built from the zone number and the detail text
 * is fetched by posting that number to a web service. onCreateView builds the view once and starts
 * the request. The success handler fills txtDetail when the reply's code is 200. The zone comes
 * only from the one-argument constructor; the empty one leaves it at 0.
 */
package th.co.zenneren.acnezonefinder.AcneZoneInfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class AcneZoneResultViewFragment extends BaseFragment {

    private TextView txtTitle;
    private TextView txtDetail;
    /**
     * Both constructors set the same service address, so the request target does not depend on
     * which constructor ran.
     */
    private String url;
    private int zoneSelect;

    public AcneZoneResultViewFragment() {
        url = "http://acnezone.example/zenneren/getZone.php";
    }

    @SuppressLint("ValidFragment")
    public AcneZoneResultViewFragment(int zoneSelect) {
        url = "http://acnezone.example/zenneren/getZone.php";
        this.zoneSelect = zoneSelect;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Reuses the saved view. The analytics event and the request run only on the first
        // inflate, so coming back to this screen does not fetch again.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_acne_zone_result_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "page", "acne_info_result_page", null);

            txtTitle = (TextView) fragmentView.findViewById(R.id.txt_title);
            txtDetail = (TextView) fragmentView.findViewById(R.id.txt_detail);

            TypefaceHelper.getInstance().setTypeface(txtTitle, "fonts/DB Helvethaica X Med.ttf");

            // A zone of 7 shows the title Zone 7.
            txtTitle.setText("Zone "+zoneSelect);

            connectToService();
        }

        return fragmentView;
    }

    private void connectToService(){

        RequestParams params = new RequestParams();
        // Sent as the form field zone_id, so zone 7 posts zone_id=7.
        params.add("zone_id", Integer.toString(zoneSelect));
        AsyncHttpClient client = new AsyncHttpClient();
        // The post is asynchronous and reports back through this handler. onStart and onFailure
        // add nothing to the base handler, so a failed request leaves the detail text as the
        // layout set it.
        client.post(getActivity(), url, params , new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The reply must hold an int code and a string text. A code other than 200
                    // leaves the text unchanged, and a missing or mistyped key throws
                    // JSONException, which is only printed.
                    if(response.getInt("code") == 200){
                        txtDetail.setText(response.getString("text"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
