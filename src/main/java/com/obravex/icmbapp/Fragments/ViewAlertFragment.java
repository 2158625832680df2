/*
 * Fetches the alerts stored for this device's Firebase token and lists each one's symbol,
 * condition and value with a remove button. onCreateView reads the token and calls
 * getAlertsVolley; a swipe-to-refresh runs the same fetch. Every successful fetch parses the JSON
 * into a fresh list and a fresh CustomAdapter. A row's remove button carries its position as a
 * tag, so the adapter's onClick finds the item and calls removeAlertVolley, whose success reloads
 * the list. fcm_id, dataModels and dataModel are fragment fields the inner classes share.
 */
package com.obravex.icmbapp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAlertFragment extends Fragment {

    View v;
    private CustomAdapter adapter;
    ListView lv;
    App app;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Overwritten by every getView call with the item being drawn, so it only holds the row bound
     * most recently.
     */
    DataModelUpcomingReq dataModel;
    /**
     * Swapped for an empty list each time getAlertsVolley starts; the response listener fills it
     * and the click handlers read it by position.
     */
    ArrayList<DataModelUpcomingReq> dataModels;
    String fcm_id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_alert,container,false);
        lv = v.findViewById(R.id.listView);
        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                    }
                }
        );

        FirebaseApp.initializeApp(getActivity().getApplicationContext());
        fcm_id = FirebaseInstanceId.getInstance().getToken();
        getAlertsVolley();
        return v;
    }

    void refreshItems() {
        // Load complete
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Starts the fetch and stops the spinner at once; the spinner does not wait for the
        // response.
        getAlertsVolley();

        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void getAlertsVolley() {

        String url = "http://alerts.example/push/get_alert_list.php?device_token="+fcm_id;
        // The adapter built from the previous list stays on screen until the new response installs
        // a fresh adapter.
        dataModels = new ArrayList<>();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        Log.d("Response", response.toString());
                        try {
                            // Expects an object whose "alert_list" array holds objects with "id",
                            // "symbol", "condition" and "value"; a missing key makes getString
                            // throw, which ends the loop in the catch below, so no adapter is set
                            // and the list shown before stays on screen.
                            JSONArray arr=response.getJSONArray("alert_list");

                            for(int i =0;i<arr.length();i++){
                                JSONObject obj = arr.getJSONObject(i);

                                String real_id = obj.getString("id");
                                String symbol = obj.getString("symbol");
                                String condition = obj.getString("condition");
                                String value = obj.getString("value");
                                // Keeps the element's whole JSON text, such as
                                // {"id":"7","symbol":…}.
                                String Alertlist = String.valueOf(obj);

                                dataModels.add(new DataModelUpcomingReq(
                                        real_id, symbol, condition, value, Alertlist));
                            }

                            // A new adapter per response means the ListView always shows exactly
                            // the rows from the latest successful fetch.
                            adapter = new CustomAdapter(dataModels,getActivity().getApplicationContext());
                            lv.setAdapter(adapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    DataModelUpcomingReq listModel= dataModels.get(position);

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.d("Error.Response", "");
                // Every network or server error gives the same toast, and the list keeps whatever
                // it last showed.
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }
        );

        // Adding request to request queue
        CustomVolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getRequestQueue().add(jsonObjReq);

    }

    /** Removes the alert of this id from this device's list, then reloads the list. */
    private void removeAlertVolley(String id) {

        // The id is the row item's "id" from the list response, sent with this device's token.
        String url = "http://alerts.example/push/remove_alert.php?id="+id+"&device_token="+fcm_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        Log.d("Response", response);
                        // Any successful body, whatever it says, triggers the reload.
                        getAlertsVolley();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.d("Error.Response", "");
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }
        );

        CustomVolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Plain holder for one alert's strings; as an inner class, each instance keeps a reference to
     * the fragment.
     */
    public class DataModelUpcomingReq {

        String id,symbol,condition,value,Alertlist;

        public DataModelUpcomingReq(String real_id, String symbol, String condition,String value,String Alertlist) {
            this.id=real_id;
            this.symbol =symbol;
            this.condition =condition;
            this.value =value;
            this.Alertlist=Alertlist;

        }

    }

    /**
     * Acts as the click listener for every row's remove button; the button's tag tells which row
     * was pressed.
     */
    public class CustomAdapter extends ArrayAdapter<DataModelUpcomingReq> implements View.OnClickListener{

        private ArrayList<DataModelUpcomingReq> dataSet;
        Context mContext;

        // View lookup cache
        private class ViewHolder {
            TextView alert_symbol,alert_condition,alert_value;
            Button remove_btn;
        }

        public CustomAdapter(ArrayList<DataModelUpcomingReq> data, Context context) {
            super(context, R.layout.view_alert_list, data);
            this.dataSet = data;
            this.mContext=context;

        }

        @Override
        public void onClick(View v) {
            System.out.println("detailed: clicked");
            // The tag is the Integer position set in getView; tapping the button on the third row
            // gives tag 2, getItem(2) returns that alert, and its id goes to removeAlertVolley.
            int position=(Integer) v.getTag();
            DataModelUpcomingReq dataModel=getItem(position);
            removeAlertVolley(dataModel.id);
        }

        private int lastPosition = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag

            // A new row is inflated only when no recycled view is given; its child views are
            // cached in a ViewHolder on the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.view_alert_list, parent, false);
                viewHolder.alert_symbol = convertView.findViewById(R.id.alert_symbol);
                viewHolder.alert_condition = convertView.findViewById(R.id.alert_condition);
                viewHolder.alert_value = convertView.findViewById(R.id.alert_value);
                viewHolder.remove_btn = convertView.findViewById(R.id.remove_btn);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Records the position of the row drawn most recently.
            lastPosition = position;


            viewHolder.alert_symbol.setText(dataModel.symbol);
            viewHolder.alert_condition.setText(dataModel.condition);
            viewHolder.alert_value.setText(dataModel.value);

            // The tag is the row's position, so REMOVE removes this row's own alert.
            viewHolder.remove_btn.setTag(position);
            // Set on every bind, so a recycled button always points at this adapter and carries
            // the new position in its tag.
            viewHolder.remove_btn.setOnClickListener(this);

            // Return the completed view to render on screen
            return convertView;
        }
    }
}
