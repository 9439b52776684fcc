/*
 * Shows a news list: the first item fills a header view and the rest come through ListViewAdapter,
 * which shares the data list. Online, connectToService posts to the service, appends each returned
 * JSON row as a NewModel and saves the whole list as JSON under "key_dataPromotion". Offline, the
 * list is read back from that key. A tap opens the item in a detail screen on the back stack, and
 * the title bar's right button reloads through onRefreshData. Pending requests are cancelled in
 * onDestroyView and onDetach, and onCreateView restarts a load if the list is still empty and the
 * network is up.
 */
package th.co.zenneren.acnezonefinder.New;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class NewViewFragment extends BaseFragment {

    private Callback callback;

    /**
     * Replaced on each connectToService call, so the cancel calls reach the latest client.
     */
    private AsyncHttpClient client;

    /**
     * The same list object is given to the adapter, so rows appended by onSuccess appear after
     * notifyDataSetChanged; the offline path replaces it and so has to build a new adapter.
     */
    private ArrayList<NewModel> data = new ArrayList<>();
    private String url = "http://news-service.example/getNews.php";
    private ListView listview;
    /**
     * Header row that shows item 0 of data.
     */
    private View containerNewPromotion;
    private TextView txtNewPromotionTitle, txtNewPromotionSubTitle;
    private ImageView imageTitlePromotion;
    private NewDetailViewFragment newDetailViewFragment;
    private ListViewAdapter adapter;


    public NewViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public NewViewFragment(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        callback.setHideTitleBar(false);
        callback.setHideBackIcon(true);
        // Cleared again in onDestroyView.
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

        // The instance, with data and fragmentView, is kept across configuration changes, so the
        // reuse branch below can serve the rebuilt activity.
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
            fragmentView = inflater.inflate(R.layout.fragment_new_view, container, false);
            TypefaceHelper.getInstance().setTypeface((ViewGroup) fragmentView, "fonts/DB Helvethaica X Li.ttf");

            // Inflated without a parent, because the ListView attaches it as a header.
            containerNewPromotion = inflater.inflate(R.layout.view_new_promotion, null);

            TypefaceHelper.getInstance().setTypeface((ViewGroup) containerNewPromotion, "fonts/DB Helvethaica X Li.ttf");

            imageTitlePromotion = (ImageView) containerNewPromotion.findViewById(R.id.promotion_image_title);
            txtNewPromotionTitle = (TextView) containerNewPromotion.findViewById(R.id.txt_new_promotion_title);
            txtNewPromotionSubTitle = (TextView) containerNewPromotion.findViewById(R.id.txt_new_promotion_subtitle);


            listview = (ListView) fragmentView.findViewById(R.id.listview);
            adapter = new ListViewAdapter(getActivity().getApplicationContext(), data);
            // The header is added before setAdapter; older Android versions throw if it comes
            // after.
            listview.addHeaderView(containerNewPromotion);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions count the header as 0. Tapping the header opens data item
                    // 0, and tapping the first row (position 1) opens item 1, the same item the
                    // adapter showed there.
                    Utils.sendEventToGoogleAnalytic(getActivity().getApplicationContext(),"zenneren","click","promotion&News_item_(id"+data.get(position).getId()+")_click",null);
                    newDetailViewFragment = new NewDetailViewFragment(data.get(position));
                    callback.setHideBackIcon(false);
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container_content, newDetailViewFragment).commit();

                }
            });

            if(Utils.isNetworkConnected(getActivity())) {
                connectToService();
            }else{
                // Offline: fall back to the last cached list
                Gson gson = new Gson();
                Type type = new TypeToken<List<NewModel>>() {
                }.getType();
                // Gson returns null for a null JSON string; the next check turns a null result
                // into an empty list and an alert.
                data = gson.fromJson(Utils.getSharedPreferenceString(getActivity().getApplicationContext(), "key_dataPromotion"), type);
                if (data==null) {
                    data = new ArrayList<>();
                    MyAlertDialog.show(getActivity(),"No data.Please Connect Internet");
                }
                // data now points to a different list from the one the first adapter holds, so a
                // new adapter is needed to show it.
                adapter = new ListViewAdapter(getActivity().getApplicationContext(), data);
                listview.setAdapter(adapter);

                if (data.size() != 0) {
                    ImageLoader.getInstance().displayImage(
                            data.get(0).getPicUrl(),
                            imageTitlePromotion);
                    txtNewPromotionTitle.setText(data.get(0).getTitle());
                    txtNewPromotionSubTitle.setText(data.get(0).getContentShort());
                }
            }
        }

        return fragmentView;
    }
    private void connectToService(){
        RequestParams params = new RequestParams();
        client = new AsyncHttpClient();
        // Runs asynchronously, and onSuccess gets a JSONArray only when the response body is a
        // top-level JSON array. onStart and onFailure only call super, so a failed load leaves the
        // list as it was.
        client.post(getActivity(),url,params,new JsonHttpResponseHandler(){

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
                // A row that fails to parse is skipped after its stack trace is printed; the other
                // rows are still added.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject rowObj = response.getJSONObject(i);
                        NewModel mModel = new NewModel();
                        mModel.parseToNewArrivalModel(rowObj);
                        data.add(mModel);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Gson gson = new Gson();
                // The cache is overwritten with the full list, so after a refresh it holds only
                // the newly loaded rows.
                String jsonTip = gson.toJson(data);

                // getActivity is null once the fragment is detached; in that case neither the
                // cache nor the views are updated.
                if(getActivity()!=null) {
                    Utils.updateSharedPreference(getActivity().getApplicationContext(), "key_dataPromotion", jsonTip);
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                        // The header is filled from item 0 only when there is one.
                        if (data.size() != 0) {
                            ImageLoader.getInstance().displayImage(
                                    data.get(0).getPicUrl(),
                                    imageTitlePromotion);
                            txtNewPromotionTitle.setText(data.get(0).getTitle());
                            txtNewPromotionSubTitle.setText(data.get(0).getContentShort());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (client != null) {
            client.cancelAllRequests(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (client != null) {
            client.cancelAllRequests(true);
        }
        // Takes the refresh action off the shared title bar, so it does not call into this
        // fragment while its view is gone.
        callback.setButtonRight(false,null);
    }

    /**
     * Does nothing when offline, leaving the current list on screen.
     */
    void onRefreshData(){
        if(Utils.isNetworkConnected(getActivity())) {
            // An earlier load still running would add its rows to the cleared list too.
            if (client != null) {
                client.cancelAllRequests(true);
            }
            // Clearing and notifying first empties the list on screen until the new rows arrive.
            data.clear();
            adapter.notifyDataSetChanged();
            connectToService();
        }
    }
}
