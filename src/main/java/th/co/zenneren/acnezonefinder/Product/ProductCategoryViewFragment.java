/*
 * Shows the product list. When the device is online, it posts to the product service, turns each
 * object of the JSON array reply into a ProductModel, appends it to data and saves the whole list
 * as JSON in shared preferences. When offline, it reads that saved list back instead. The adapter
 * holds the same list object as data, so appending and then calling notifyDataSetChanged redraws
 * the rows. The built view and data survive the view's destruction through fragmentView and
 * setRetainInstance. The title bar's right button is wired to a reload in onResume and cleared
 * again in onDestroyView.
 */
package th.co.zenneren.acnezonefinder.Product;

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
import th.co.zenneren.acnezonefinder.Tip.ListViewAdapter;
import th.co.zenneren.acnezonefinder.Utils.Callback;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;
import th.co.zenneren.acnezonefinder.base.BaseFragment;

/**
 * Product tab: lists all products from the service, or the cached list when offline.
 */
public class ProductCategoryViewFragment extends BaseFragment {

    /**
     * A new client is made for each load in connectToService, and that client is what detach, view
     * destruction and refresh cancel.
     */
    private AsyncHttpClient client;

    private ListView listview;
    /**
     * Shared with the adapter, so it must stay the same list object for appends to show; the
     * offline branch replaces it and sets a new adapter to match.
     */
    private ArrayList<ProductModel> data = new ArrayList<>();
    private ListViewAdapter adapter;

    private String url = "http://service.example/app/getProduct.php";

    private Callback callback;

    private ProductDetailViewFragment productDetailViewFragment;

    public ProductCategoryViewFragment() {
    }

    /**
     * Keeps the callback that onResume, onDestroyView and item clicks use to drive the host's
     * title bar and back icon.
     */
    @SuppressLint("ValidFragment")
    public ProductCategoryViewFragment(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the tab comes back, the title bar is shown, the back icon hidden and the right
        // button wired to a reload.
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
        // Keeps this instance, and with it data and fragmentView, when the host activity is
        // recreated, so an already loaded list is not fetched again.
        setRetainInstance(true);
        if (fragmentView != null) {
            // A kept view may still belong to its old parent. It is removed first, because Android
            // refuses to add a view that already has a parent.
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
            // The adapter gets the application context, so it holds no reference to the activity
            // for its inflater.
            adapter = new ListViewAdapter(getActivity().getApplicationContext(), data);
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The event label carries the item's id; for id 7 it reads
                    // product_item_(id7)_click.
                    Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(), "zenneren", "click", "product_item_(id" + data.get(position).getId() + ")_click", null);
                    // The detail screen replaces this list in container_content and is put on the
                    // back stack, so Back returns here; the back icon is shown to match.
                    productDetailViewFragment = new ProductDetailViewFragment(data.get(position));
                    callback.setHideBackIcon(false);
                    getActivity().getSupportFragmentManager().beginTransaction().
                            addToBackStack(null).replace(R.id.container_content, productDetailViewFragment).commit();
                }
            });

            if (Utils.isNetworkConnected(getActivity())) {
                connectToService();
            } else {
                Gson gson = new Gson();
                // TypeToken keeps the generic element type, so Gson builds ProductModel objects
                // rather than generic maps.
                Type type = new TypeToken<List<ProductModel>>() {
                }.getType();
                // Reads the list saved by the last load that got a reply; when this yields null,
                // an empty list is used and the user is asked to connect.
                data = gson.fromJson(Utils.getSharedPreferenceString(getActivity().getApplicationContext(), Utils.SHAREDPREFERENCES_KEY_DATA_LIST_PRODUCT), type);
                if (data == null) {
                    data = new ArrayList<>();
                    MyAlertDialog.show(getActivity(), "No data.Please Connect Internet");
                }

                // data is now a different list object, so the adapter made above, which still
                // holds the old list, is replaced.
                adapter = new ListViewAdapter(getActivity().getApplicationContext(), data);
                listview.setAdapter(adapter);
            }
        }
        return fragmentView;
    }

    private void connectToService() {
        // No fields are sent; the service is posted to with empty parameters.
        RequestParams params = new RequestParams();
        client = new AsyncHttpClient();
        client.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                for (int i = 0; i < response.length(); i++) {
                    // A row that fails to parse is logged and skipped, and the remaining rows are
                    // still appended in order.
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
                // The whole list is saved, including any rows already in data before this reply;
                // this is what the offline branch reads back later.
                String jsonProduct = gson.toJson(data);
                // The reply can arrive after the fragment has left its activity; in that case
                // nothing is saved or redrawn.
                if (getActivity() != null) {
                    Utils.updateSharedPreference(getActivity().getApplicationContext(), Utils.SHAREDPREFERENCES_KEY_DATA_LIST_PRODUCT, jsonProduct);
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
            // Stops the pending load once the fragment leaves its activity.
            client.cancelAllRequests(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (client != null) {
            client.cancelAllRequests(true);
        }
        // Removes the refresh button this screen put on the shared title bar, so the next screen
        // is not left with a reload for this list.
        callback.setButtonRight(false, null);
    }

    void onRefreshData() {
        if (Utils.isNetworkConnected(getActivity())) {
            // An earlier load still running would add its rows to the cleared list too.
            if (client != null) {
                client.cancelAllRequests(true);
            }
            // The old rows are cleared and redrawn as empty before the new load appends, so no row
            // is shown twice; when offline, nothing here runs and the list stays as it is.
            data.clear();
            adapter.notifyDataSetChanged();
            connectToService();
        }
    }
}
