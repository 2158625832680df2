/*
 * Shows market quotes that reload from App.LIVE_QUOTES_URL on a repeating three-second timer.
 * onCreateView builds the views and takes the shared Volley queue, then countdown shows a progress
 * dialog, sends the first request and starts a timer whose onFinish fetches again and restarts
 * itself. Each response empties and refills liveQuoteList. setUpView creates the adapter over that
 * same list object on the first reply and only notifies it afterwards. The lifecycle callbacks
 * cancel the timer on pause, stop and destroy, and restart it on resume.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveQuotesFragment extends Fragment {

    RecyclerView recyclerView;
    private CardViewAdapter mAdapter;
    CountDownTimer timer;
    RequestQueue queue;
    ProgressDialog pd;

    /**
     * JSON keys read from each element of the "quotes" array; the value under TAG_IMAGE
     * ("direction") picks the colour and arrow in onBindViewHolder.
     */
    final static String TAG_QUOTES = "quotes";
    final static String TAG_IMAGE = "direction";
    final static String TAG_SYMBOL = "symbol";
    final static String TAG_BID = "bid";
    final static String TAG_ASK = "ask";
    final static String TAG_LOW = "low";
    final static String TAG_HIGH = "high";
    JSONArray quotes = null;
    /**
     * Rebuilt as a new list on each parsed response, with one key-value map per quote keyed by the
     * TAG_ constants.
     */
    ArrayList<HashMap<String, String>> quotesList;
    /**
     * Stays true until the first response reaches setUpView, and decides whether the adapter is
     * created or only notified.
     */
    boolean isfirst=true;
    /**
     * This instance is handed to the adapter, so it has to be cleared and refilled in place;
     * assigning a new list would leave the adapter bound to the old one.
     */
    ArrayList<LiveQuoteList> liveQuoteList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_live_quotes, container, false);


        recyclerView = rootView.findViewById(R.id.itemsRecyclerView);
        // Returning false leaves every touch to the RecyclerView's normal handling, so this
        // listener changes nothing.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


        NestedScrollView nestedScrollView = rootView.findViewById(R.id.swipeRefreshLayout);
        // ACTION_DOWN asks the parent not to intercept and ACTION_UP releases it, so the scroll
        // view keeps the whole gesture. The event is passed to the view by hand and true is
        // returned, which consumes it.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });


        // Must be set before countdown runs, because every fetch, including the first one inside
        // countdown, adds its request to this queue.
        queue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        countdown();

        return rootView;
    }

    /**
     * The dialog made here is dismissed by the first response or error of any fetch.
     */
    public void countdown() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Fetching..");
        pd.show();

        fetchLiveQuotesVolley();

        // Refetch the quotes every three seconds
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                fetchLiveQuotesVolley();
                timer.start();
            }
        };

        timer.start();
    }

    private void fetchLiveQuotesVolley() {

        String url = App.LIVE_QUOTES_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Drops replies that arrive after the fragment has detached, since
                        // setUpView needs getActivity() for the layout manager.
                        if (getActivity() == null) return;
                        Log.d("Response", response);
                        // Only the first dismiss has a visible effect; later responses call it on
                        // an already dismissed dialog.
                        pd.dismiss();
                        try {
                            // Emptying as each reply arrives keeps refreshes, even overlapping
                            // ones, from appending to the previous set; a failed request keeps it.
                            // Each response then adds one entry per quote.
                            liveQuoteList.clear();
                        } catch (Exception e) {
                        }
                        // A JSONException stops the loop partway, so the entries parsed before it
                        // stay in the list and setUpView still shows them.
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // Getting JSON Array node
                            quotes = jsonObj.getJSONArray(TAG_QUOTES);
                            quotesList = new ArrayList<>();
                            for (int i = 0; i < quotes.length(); i++) {
                                JSONObject c = quotes.getJSONObject(i);

                                String direction = c.getString(TAG_IMAGE);
                                String esymbol = c.getString(TAG_SYMBOL);
                                String ebid = c.getString(TAG_BID);
                                String eask = c.getString(TAG_ASK);
                                String ehigh = c.getString(TAG_HIGH);
                                String elow = c.getString(TAG_LOW);

                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put(TAG_IMAGE, direction);
                                map.put(TAG_SYMBOL, esymbol);
                                map.put(TAG_BID, ebid);
                                map.put(TAG_ASK, eask);
                                map.put(TAG_HIGH, ehigh);
                                map.put(TAG_LOW, elow);


                                quotesList.add(map);
                                liveQuoteList.add(new LiveQuoteList(direction, esymbol, ebid, eask, ehigh, elow));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a parse failure as well, so the list is redrawn even when
                        // it was left empty or partly filled.
                        setUpView();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                pd.dismiss();
            }
        }
        );
        queue.add(stringRequest);
    }

    /**
     * The first call attaches a LinearLayoutManager and the adapter. Later calls redraw the whole
     * set, because each response can replace every row.
     */
    private void setUpView() {
        if (isfirst) {
            isfirst = false;

            mAdapter = new CardViewAdapter(liveQuoteList);
            // getActivity() is non-null here because onResponse returns early when the fragment is
            // detached.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mAdapter);
            recyclerView.invalidate();

        } else {
            // Any exception from notifying is swallowed and the old rows stay on screen.
            try {
                mAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            } catch (Exception e) {

            }
        }
    }


    /**
     * start() restarts the countdown from the full 3000 ms. The catch swallows a
     * NullPointerException if the timer has not been created yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            timer.start();
        }
        catch (Exception e){}
    }

    /**
     * Cancelling drops the pending onFinish, but a request already in the queue can still reach
     * onResponse, which checks getActivity() first.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            timer.cancel();
        }
        catch (Exception e){}
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            timer.cancel();
        }
        catch (Exception e){}
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            timer.cancel();
        }
        catch (Exception e){}
    }


    /**
     * Binds each LiveQuoteList entry to a card_live_quotes row. It reads the list object passed to
     * the first constructor, so changes the fragment makes show up after a notify.
     */
    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

        List<LiveQuoteList> liveQuoteList;

        CardViewAdapter(ArrayList<LiveQuoteList> liveQuoteList){
            this.liveQuoteList = liveQuoteList;

        }


        public CardViewAdapter(List<String> list) {
            this.liveQuoteList = liveQuoteList;

        }



        /**
         * Looks up the row's views once, so binding a recycled row needs no findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView symbol, bid, ask, low, high;
            ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);


                symbol = itemView.findViewById(R.id.symbol);
                bid = itemView.findViewById(R.id.bid);
                ask = itemView.findViewById(R.id.ask);
                high = itemView.findViewById(R.id.high);
                low = itemView.findViewById(R.id.low);
                img = itemView.findViewById(R.id.img);


            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_live_quotes, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {


            viewHolder.symbol.setText(liveQuoteList.get(i).esymbol);
            viewHolder.bid.setText(liveQuoteList.get(i).ebid);
            viewHolder.ask.setText(liveQuoteList.get(i).eask);
            viewHolder.high.setText(liveQuoteList.get(i).ehigh);
            viewHolder.low.setText(liveQuoteList.get(i).elow);

            // Only "down" and "up" set the colours and the arrow. With any other value the row
            // keeps whatever a recycled holder last showed.
            if (liveQuoteList.get(i).eimg.equals("down")) {
                viewHolder.bid.setTextColor(getResources().getColor(R.color.colorDarkRed));
                viewHolder.ask.setTextColor(getResources().getColor(R.color.colorDarkRed));
                viewHolder.img.setBackgroundResource(R.drawable.down);
            } else if (liveQuoteList.get(i).eimg.equals("up")) {
                viewHolder.bid.setTextColor(getResources().getColor(R.color.colorTCGray));
                viewHolder.ask.setTextColor(getResources().getColor(R.color.colorTCGray));
                viewHolder.img.setBackgroundResource(R.drawable.up);

            }


        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return (liveQuoteList == null) ? 0 : liveQuoteList.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Removes from index 0 once per original element and then sends one range notification;
         * with 4 items that is four removals and notifyItemRangeRemoved(0, 4). The list is shared,
         * so this also empties the fragment's liveQuoteList.
         */
        public void clearData() {
            int size = liveQuoteList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    liveQuoteList.remove(0);
                }

                notifyItemRangeRemoved(0, size);
            }
        }

    }


    /**
     * One quote row. eimg holds the "direction" string and the other fields hold the raw JSON
     * strings.
     */
    class LiveQuoteList {

        String eimg, esymbol, ebid, eask, ehigh, elow;

        public LiveQuoteList(String eimg, String esymbol, String ebid, String eask, String ehigh, String elow) {
            this.eimg = eimg;
            this.esymbol = esymbol;
            this.ebid = ebid;
            this.eask = eask;
            this.ehigh = ehigh;
            this.elow = elow;
        }
    }
}
