/*
 * Lists tips fetched from a web service, falls back to the last saved copy when offline, and opens
 * a TipDetailViewFragment for a tapped row. The data list is shared by the adapter, the click
 * handler and the network callback. connectToService appends each parsed row to it, saves the
 * whole list as JSON in shared preferences, then tells the adapter to redraw. The instance is
 * retained and its view cached. onDestroyView and onDetach cancel pending requests, and
 * onRefreshData clears the list before loading again.
 */
package th.co.zenneren.acnezonefinder.Tip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Utils.Callback;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

public class TipViewFragment extends BaseFragment {


    //variable for connect
    private AsyncHttpClient client;

    private ListView listview;
    /**
     * Backing list for the adapter. Rows are only appended to it, so a reload has to clear it
     * first.
     */
    private ArrayList<TipModel> data = new ArrayList<>();
    private ListViewAdapter adapter;


    private String url = "http://service.example/app/getTips.php";

    /**
     * Host controls for the title bar, back icon and right button. Only the one-argument
     * constructor sets it, and onResume, onDestroyView and the click handler use it.
     */
    private Callback callback;

    private TipDetailViewFragment tipDetailViewFragment;

    public TipViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public TipViewFragment(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the list comes to the front it sets the bar up again, because opening a tip
        // turns the back icon on.
        callback.setHideTitleBar(false);
        callback.setHideBackIcon(true);
        callback.setButtonRight(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshData();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Keeps this instance, and with it data and fragmentView, across configuration changes
        // instead of building a new fragment.
        setRetainInstance(true);
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
            // onDestroyView cancelled a load that had not come back yet: start it again.
            if (data.isEmpty() && Utils.isNetworkConnected(getActivity())) {
                connectToService();
            }
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_tip_view, container, false);

            listview = (ListView) fragmentView.findViewById(R.id.listview);
            adapter = new ListViewAdapter(getActivity().getApplicationContext(),data);
            listview.setAdapter(adapter);

             listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     // The label embeds the row's id, so id "12" is logged as
                     // tips_item_(id12)_click.
                     Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "tips_item_(id" + data.get(position).getId() + ")_click", null);
                   tipDetailViewFragment = new TipDetailViewFragment(data.get(position));
                     callback.setHideBackIcon(false);
                   // addToBackStack lets Back return to this list, where onCreateView reattaches
                   // the cached view instead of inflating again.
                   getActivity().getSupportFragmentManager().beginTransaction().
                           addToBackStack(null).replace(R.id.container_content, tipDetailViewFragment).commit();
                 }
             });

            if (Utils.isNetworkConnected(getActivity())) {
                connectToService();
            } else {
                //no connect

                Gson gson = new Gson();
                Type type = new TypeToken<List<TipModel>>() {
                }.getType();
                // Gson rebuilds the list from the JSON saved by the last successful load.
                data = gson.fromJson(Utils.getSharedPreferenceString(getActivity().getApplicationContext(), Utils.SHAREDPREFERENCES_KEY_DATA_LIST_TIP), type);
                // Nothing usable was cached. Keep an empty list so the adapter and click handler
                // have a list to read, and tell the user.
                if (data == null) {
                    data = new ArrayList<>();
                    MyAlertDialog.show(getActivity(), "No data.Please Connect Internet");
                }

                // A new adapter is needed because data now points to a different list than the one
                // the first adapter was given.
                adapter = new ListViewAdapter(getActivity().getApplicationContext(), data);
                listview.setAdapter(adapter);

            }

        }
        return fragmentView;
    }

    private void connectToService() {

        RequestParams params = new RequestParams();
        client = new AsyncHttpClient();
        client.post(getActivity(), url, params, new JsonHttpResponseHandler() {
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

                // Each element becomes one TipModel. A row that is not an object or fails to parse
                // is logged and skipped, so three rows with one bad one give two tips.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject rowObj = response.getJSONObject(i);
                        TipModel mModel = new TipModel();
                        mModel.parseToNewArrivalModel(rowObj);
                        data.add(mModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //save list to sharedPreference
                Gson gson = new Gson();
                String jsonTip = gson.toJson(data);
                // The reply can arrive after the fragment is detached. Without an activity there
                // is no context for saving, so both the save and the redraw are skipped, though
                // data already holds the new rows.
                if (getActivity() != null) {
                    Utils.updateSharedPreference(getActivity().getApplicationContext(), Utils.SHAREDPREFERENCES_KEY_DATA_LIST_TIP, jsonTip);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (client != null) {
            // Passing true interrupts requests already in flight as well as queued ones.
            client.cancelAllRequests(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (client != null) {
            client.cancelAllRequests(true);
        }
        // Removes the refresh button set in onResume so it does not stay on the bar for the next
        // screen.
        callback.setButtonRight(false, null);
    }

    /**
     * Does nothing when offline, leaving the current rows on screen.
     */
    void onRefreshData() {
        if (Utils.isNetworkConnected(getActivity())) {
            // An earlier load still running would add its rows to the cleared list too.
            if (client != null) {
                client.cancelAllRequests(true);
            }
            data.clear();
            adapter.notifyDataSetChanged();
            connectToService();
        }
    }


}
