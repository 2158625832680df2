/*
 * Shows the daily reports for a chosen day as a list of cards. updateDate turns myCalendar into
 * weekday and date labels plus a MM/dd/yyyy string kept in showdate, then calls getPreEUVolley.
 * getPreEUVolley posts that date and rebuilds the list and adapter from the reply's "reports"
 * array. The date picker reaches it through updateDate after setting the calendar, and
 * pull-to-refresh reaches it through onItemsLoadComplete with the last showdate. Tapping a card
 * opens the detail activity with that report's raw JSON.
 */
package com.obravex.icmbapp.Fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Activity.DailyReportsDetailedActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreEUFragment extends Fragment {

    View v;

    TextView day_txt;
    TextView date_txt;
    Button calender_btn;
    App app;

    /**
     * Holds the selected day. It starts at the current time, and the picker writes year, month and
     * day into it.
     */
    Calendar myCalendar;
    private CardViewAdapter mAdapter;

    /**
     * One list instance for the fragment's whole life. Each load clears and refills it, and every
     * adapter is given this same instance.
     */
    ArrayList<PreEUList> preEUList = new ArrayList<PreEUList>();

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last requested date in MM/dd/yyyy form, reused when the list is pulled to refresh.
     */
    String showdate = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pre_eu, container, false);


        day_txt = v.findViewById(R.id.day_txt);
        date_txt = v.findViewById(R.id.date_txt);
        calender_btn = v.findViewById(R.id.calender_btn);


        myCalendar = Calendar.getInstance();


        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        app = new App();

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                    }
                }
        );

        // The first load runs here, with today's date. It needs mSwipeRefreshLayout and app, which
        // are assigned above.
        updateDate();


        date = new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is passed
                // straight through.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }

        };


        calender_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the day currently held in myCalendar.
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        return v;
    }

    private void updateDate() {

        String myFormat = "EEEE";
        // Locale.US keeps weekday and month names in English whatever the device language, so the
        // posted date's form does not change with the locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        String myFormat2 = "dd MMM yyyy";
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);

        String myFormat3 = "MM/dd/yyyy";
        SimpleDateFormat sdf3 = new SimpleDateFormat(myFormat3, Locale.US);

        String day_selected = sdf.format(myCalendar.getTime());
        String date_selected = sdf2.format(myCalendar.getTime());
        showdate = sdf3.format(myCalendar.getTime());

        day_txt.setText(day_selected);
        date_txt.setText(date_selected);

        getPreEUVolley(v, showdate);
    }


    /**
     * Assigned in onCreateView and read only by the calendar button's click handler.
     */
    DatePickerDialog.OnDateSetListener date;


    @Override
    public void onResume() {
        super.onResume();
    }


    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop the pull's own animation; the load below runs the spinner until its reply.
        mSwipeRefreshLayout.setRefreshing(false);

        getPreEUVolley(v, showdate);
    }


    /**
     * One report. jsonObj keeps the whole report object as text so the detail screen gets every
     * field, not just these three.
     */
    class PreEUList {
        String etitle;
        String econtent;
        String eimage;
        String jsonObj;

        public PreEUList(String title, String content, String imageurl, String jsonObjfinal) {
            this.etitle = title;
            this.econtent = content;
            this.eimage = imageurl;
            this.jsonObj = jsonObjfinal;
        }
    }

    private void getPreEUVolley(final View v, final String showdateinner) {


        // On the first call mAdapter is still null, so the notify throws and the empty catch
        // absorbs it. On later calls the shown list empties at once while the request is in
        // flight.
        try {


            preEUList.clear();
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e){

        }


        String url = app.DAILY_REPORT_URL;

        // The spinner is turned on for both picker and refresh loads, and both the success and
        // error listeners turn it off.
        mSwipeRefreshLayout.setRefreshing(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String ServerResponse) {
                if (getActivity() == null) return;

                mSwipeRefreshLayout.setRefreshing(false);

                try {
                    System.out.println("UserId: " + ServerResponse);
                    JSONObject jobject = new JSONObject(ServerResponse);
                    // Emptied again here, so loads that overlap do not add to each other's reports.
                    preEUList.clear();

                    // A reply without a "reports" array throws. The trace is printed, no toast is
                    // shown, and the spinner is already off.
                    JSONArray jarray = jobject.getJSONArray("reports");
                    /////////For Displaying Card View for Categories

                    for (int i = 0; i < jarray.length(); i++) {

                        JSONObject jsonObject = jarray.getJSONObject(i);
                        System.out.println("UsefrId: " + jsonObject);

                        // Each report needs "title", "desc" and "graph". A missing key throws out
                        // of the loop and skips the adapter setup below.
                        String title = jsonObject.getString("title");
                        String content = jsonObject.getString("desc");
                        String imageUrl = jsonObject.getString("graph");

                        String jsonObjFinal = jsonObject.toString();



                        preEUList.add(new PreEUList(title, content, imageUrl, jsonObjFinal));



                    }


                    // A new adapter and layout manager are set on every successful load, but the
                    // list passed in is always the same preEUList.
                    mAdapter = new CardViewAdapter(preEUList);
                    RecyclerView recyclerView = v.findViewById(R.id.itemsRecyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                    recyclerView.setAdapter(mAdapter);


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        volleyError.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // showdateinner was captured when the load started, so the posted date is the one
                // that began this request even if showdate changes later.
                params.put("date", showdateinner);


                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //Timeout
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Reads the list by reference, so it sees the clears and refills made by the fragment.
     */
    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        List<PreEUList> preEUList;

        CardViewAdapter(ArrayList<PreEUList> preEUList) {
            // Keeps the caller's list itself; with the fragment's list passed in, both share one
            // instance.
            this.preEUList = preEUList;
        }

        public CardViewAdapter(List<String> sample) {
            this.preEUList = preEUList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView content;
            NetworkImageView network_image;

            public ViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.title);
                content = itemView.findViewById(R.id.content);
                network_image = itemView.findViewById(R.id.network_image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition picks the tapped report, and its raw JSON goes to the
                        // detail activity under "itemdetails".
                        Log.d("Tap", "Element " + getAdapterPosition() + " clicked." + preEUList.get(getAdapterPosition()).etitle);


                        Intent intent = new Intent(getActivity().getApplicationContext(), DailyReportsDetailedActivity.class);
                        intent.putExtra("itemdetails", preEUList.get(getAdapterPosition()).jsonObj);
                        startActivity(intent);



                    }
                });





            }
        }


        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pre_eu_pre_us, parent, false);
            return new CardViewAdapter.ViewHolder(v);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(CardViewAdapter.ViewHolder holder, int position) {

            holder.title.setText(preEUList.get(position).etitle);
            holder.content.setText(preEUList.get(position).econtent);

            // Uses the shared ImageLoader. The listener shows the launcher icon as a default and
            // the alert icon on error, then setImageUrl hands loading to the NetworkImageView.
            ImageLoader imageLoader = CustomVolleyRequestQueue.getInstance(getActivity().getApplicationContext())
                    .getImageLoader();

            String imageURL = preEUList.get(position).eimage;

            imageLoader.get(imageURL, ImageLoader.getImageListener(
                            holder.network_image,
                            R.mipmap.ic_launcher,
                            android.R.drawable.ic_dialog_alert)
            );

            //Set image url of NetworkImageView
            holder.network_image.setImageUrl(imageURL, imageLoader);

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return (null != preEUList ? preEUList.size() : 0);
        }

        /**
         * Removes index 0 once per item, emptying the shared list that the fragment also holds,
         * then sends a single range-removed notice.
         */
        public void clearData() {
            int size = this.preEUList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    this.preEUList.remove(0);
                }

                this.notifyItemRangeRemoved(0, size);
            }
        }
    }
}
