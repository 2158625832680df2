/*
 * Shows four market sessions as cards placed along a 24-hour timeline that begins at 17:00,
 * refreshed from a server about every eight seconds. onCreateView hides the cards, opens a loading
 * dialog, records the screen width in dp and the density, and calls countdown, which fetches once
 * and then fetches again each time an 8-second CountDownTimer finishes. Each response is parsed
 * into jsonlist, one map per session, and setUpView then sets the progress bar from the server's
 * current time and positions, labels and colors each card. The lifecycle methods cancel or restart
 * the timer, and jsonlist and the dp fields are shared between the fetch, layout and conversion
 * steps.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;
import com.obravex.icmbapp.Segmentation.FloatTextProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketHoursFragment extends Fragment {

    RequestQueue queue;
    CountDownTimer timer;
    TextView session1, session2, session3, session4;
    TextView workingtimerem1, workingtimerem2, workingtimerem3, workingtimerem4;
    TextView fromto1, fromto2, fromto3, fromto4;

    static final String TAG_SESSION = "session";
    static final String TAG_START_TIME = "starttime";
    static final String TAG_END_TIME = "endtime";

    static final String TAG_ACTIVE = "active";
    static final String TAG_MESSAGE = "message";
    static final String TAG_CURRENT_TIME = "current_time";

    FloatTextProgressBar floatTextProgressBar;

    CardView card_view_1, card_view_2, card_view_3, card_view_4;
    /**
     * Replaced with a fresh list at each fetch; setUpView reads entries 0 to 3 by position, so the
     * response must hold at least four sessions in display order.
     */
    ArrayList<HashMap<String, String>> jsonlist = new ArrayList<HashMap<String, String>>();

    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_market_hrs, container, false);

        session1=view.findViewById(R.id.session1);
        session2=view.findViewById(R.id.session2);
        session3=view.findViewById(R.id.session3);
        session4=view.findViewById(R.id.session4);

        workingtimerem1=view.findViewById(R.id.workingtimerem1);
        workingtimerem2=view.findViewById(R.id.workingtimerem2);
        workingtimerem3=view.findViewById(R.id.workingtimerem3);
        workingtimerem4=view.findViewById(R.id.workingtimerem4);



        fromto1=view.findViewById(R.id.fromto1);
        fromto2=view.findViewById(R.id.fromto2);
        fromto3=view.findViewById(R.id.fromto3);
        fromto4=view.findViewById(R.id.fromto4);

        card_view_1=view.findViewById(R.id.card_view_1);
        card_view_2=view.findViewById(R.id.card_view_2);
        card_view_3=view.findViewById(R.id.card_view_3);
        card_view_4=view.findViewById(R.id.card_view_4);

        floatTextProgressBar = view.findViewById(R.id.floatTextProgressBar);

        card_view_1.setVisibility(View.GONE);
        card_view_2.setVisibility(View.GONE);
        card_view_3.setVisibility(View.GONE);
        card_view_4.setVisibility(View.GONE);
        floatTextProgressBar.setVisibility(View.GONE);

        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading..");
        pd.show();

        queue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        density = displayMetrics.density;

        countdown();

        return view;
    }

    /**
     * Set in onCreateView and 0 until then; converToMinutesandPixels and findwidthfromStartEndTime
     * read dpWidth, and setUpView multiplies their dp results by density to get pixels.
     */
    float dpHeight = 0;
    float dpWidth = 0;
    float density=0;

    public void countdown() {
        fetchMarketHoursVolley();
        // Runs for 8000 ms with empty 1-second ticks; onFinish fetches again and restarts the same
        // timer, so it acts as an 8-second polling loop until cancelled.
        timer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                fetchMarketHoursVolley();
                start();
            }
        };
        timer.start();
    }

    private void fetchMarketHoursVolley() {

        // A new list is assigned before the request is queued, so a response fills only this
        // fetch's list and the sessions from earlier polls are not added to again.
        jsonlist =new ArrayList<HashMap<String, String>>();

        String url = App.MARKET_HRS_URL;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity; in that case
                // the views and the dialog are not touched.
                if (getActivity() == null) return;

                Log.d("Response",response);
                try {
                    // Each array element must carry all six keys; getString throws on a missing
                    // key, and a JSONException ends the loop with the sessions read so far kept,
                    // after which setUpView still runs.
                    JSONArray array = new JSONArray(response);
                    for (
                            int i = 0; i < array.length(); i++) {

                        JSONObject e = array.getJSONObject(i);

                        String session = e.getString(TAG_SESSION);
                        String start_time = e.getString(TAG_START_TIME);
                        String end_time = e.getString(TAG_END_TIME);
                        String active = e.getString(TAG_ACTIVE);
                        String message = e.getString(TAG_MESSAGE);
                        String currentTime=e.getString(TAG_CURRENT_TIME);

                        HashMap<String, String> hashmap = new HashMap<>();

                        hashmap.put(TAG_SESSION,session);
                        hashmap.put(TAG_START_TIME,start_time);
                        hashmap.put(TAG_END_TIME,end_time);
                        hashmap.put(TAG_ACTIVE,active);
                        hashmap.put(TAG_MESSAGE,message);
                        hashmap.put(TAG_CURRENT_TIME,currentTime);

                        jsonlist.add(hashmap);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                setUpView();
            }
        }, new Response.ErrorListener() {
            // A failed request changes no view, so the screen keeps its previous content; the first
            // load's dialog closes.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                pd.cancel();
            }
        });

        // Volley delivers both listeners on the main thread, which lets them update views
        // directly.
        queue.add(request);
    }

    private void setUpView() {

        // Closes the loading dialog; on later polls it is already closed and this has no visible
        // effect.
        pd.cancel();

        card_view_1.setVisibility(View.VISIBLE);
        card_view_2.setVisibility(View.VISIBLE);
        card_view_3.setVisibility(View.VISIBLE);
        card_view_4.setVisibility(View.VISIBLE);
        floatTextProgressBar.setVisibility(View.VISIBLE);


        Date date = null;

        // The first session's current_time carries the server clock in 12-hour form; convertto24
        // turns for example "05:30 PM" into "17:30", which is then split back into hour and
        // minute.
        String timeString= jsonlist.get(0).get(TAG_CURRENT_TIME);
        Calendar now = Calendar.getInstance();

        String timeconverted=convertto24(timeString);

        int minute = 0;
        int Hr24= 0;

        try {
            date = new SimpleDateFormat("HH:mm").parse(timeconverted);

            DateFormat format2=new SimpleDateFormat("mm");
            String min=format2.format(date);
            minute=Integer.parseInt(min);

            DateFormat format3=new SimpleDateFormat("HH");
            String hrs24=format3.format(date);
            Hr24=Integer.parseInt(hrs24);


        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        now.set(Calendar.HOUR_OF_DAY, Hr24);
        now.set(Calendar.MINUTE, minute);
        now.set(Calendar.SECOND, 0);

        // Only the hour and minute of now are used, so the date held by the Calendar plays no
        // role.
        int timelineMinutes = now.get(Calendar.HOUR_OF_DAY)*60 + now.get(Calendar.MINUTE);

        // the timeline starts at 17:00
        if(timelineMinutes < 1020){
            // 17:00 is 1020 minutes, so earlier times add 420 (1440 minus 1020), e.g. 09:30 = 570
            // becomes 990, while 17:00 and later subtract 1020, e.g. 18:15 = 1095 becomes 75.
            timelineMinutes+=420;

        } else{

            timelineMinutes-=1020;
        }

        // Share of the 1440-minute day, truncated to a whole percent: 990 minutes gives 68.75, set
        // as 68.
        int timelinePercent = (int) ((timelineMinutes / 1440.0f) * 100.0f);

        floatTextProgressBar.setProgress(timelinePercent);

        // Cards are filled strictly by list position 0 to 3; a response with fewer than four
        // sessions throws IndexOutOfBoundsException at the first missing index.
        session1.setText(jsonlist.get(0).get(TAG_SESSION));
        session2.setText(jsonlist.get(1).get(TAG_SESSION));
        session3.setText(jsonlist.get(2).get(TAG_SESSION));
        session4.setText(jsonlist.get(3).get(TAG_SESSION));

        workingtimerem1.setText(jsonlist.get(0).get(TAG_MESSAGE));
        workingtimerem2.setText(jsonlist.get(1).get(TAG_MESSAGE));
        workingtimerem3.setText(jsonlist.get(2).get(TAG_MESSAGE));
        workingtimerem4.setText(jsonlist.get(3).get(TAG_MESSAGE));

        fromto1.setText("from :"+jsonlist.get(0).get(TAG_START_TIME)+" to :"+jsonlist.get(0).get(TAG_END_TIME));
        fromto2.setText("from :"+jsonlist.get(1).get(TAG_START_TIME)+" to :"+jsonlist.get(1).get(TAG_END_TIME));
        fromto3.setText("from :"+jsonlist.get(2).get(TAG_START_TIME)+" to :"+jsonlist.get(2).get(TAG_END_TIME));
        fromto4.setText("from :"+jsonlist.get(3).get(TAG_START_TIME)+" to :"+jsonlist.get(3).get(TAG_END_TIME));

        findwidthfromStartEndTime(jsonlist.get(0).get(TAG_START_TIME),jsonlist.get(0).get(TAG_END_TIME));


        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) card_view_1.getLayoutParams();

        // The left margin puts each card at its start time on the timeline: the dp offset times
        // density gives pixels, e.g. 244 dp at density 3.0 is 732 px, and the top margin is a
        // fixed 20 px. requestLayout applies the changed margins.
        int converttopadding1 = converToMinutesandPixels(jsonlist.get(0).get(TAG_START_TIME));
        int padding1 = (int)(converttopadding1 * density);
        layoutParams1.setMargins(padding1, 20, 0, 0);
        card_view_1.requestLayout();

        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) card_view_2.getLayoutParams();

        int converttopadding2 = converToMinutesandPixels(jsonlist.get(1).get(TAG_START_TIME));
        int padding2 = (int)(converttopadding2 * density);
        layoutParams2.setMargins(padding2, 20, 0, 0);
        card_view_2.requestLayout();

        ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) card_view_3.getLayoutParams();

        int converttopadding3 = converToMinutesandPixels(jsonlist.get(2).get(TAG_START_TIME));
        int padding3 = (int)(converttopadding3 * density);
        layoutParams3.setMargins(padding3, 20, 0, 0);
        card_view_3.requestLayout();

        ViewGroup.MarginLayoutParams layoutParams4 = (ViewGroup.MarginLayoutParams) card_view_4.getLayoutParams();

        int converttopadding4 = converToMinutesandPixels(jsonlist.get(3).get(TAG_START_TIME));
        int padding4 = (int)(converttopadding4 * density);
        layoutParams4.setMargins(padding4, 20, 0, 0);
        card_view_4.requestLayout();

        // active is compared as the string "1"; any other value gets the second background color.
        if (jsonlist.get(0).get(TAG_ACTIVE).equals("1")) {
            card_view_1.setCardBackgroundColor(Color.parseColor("#ed3044"));

        } else {
            card_view_1.setCardBackgroundColor(Color.parseColor("#686868"));
        }

        if (jsonlist.get(1).get(TAG_ACTIVE).equals("1")) {
            card_view_2.setCardBackgroundColor(Color.parseColor("#ed3044"));

        } else {
            card_view_2.setCardBackgroundColor(Color.parseColor("#686868"));
        }

        if (jsonlist.get(2).get(TAG_ACTIVE).equals("1")) {
            card_view_3.setCardBackgroundColor(Color.parseColor("#ed3044"));

        } else {
            card_view_3.setCardBackgroundColor(Color.parseColor("#686868"));
        }

        if (jsonlist.get(3).get(TAG_ACTIVE).equals("1")) {
            card_view_4.setCardBackgroundColor(Color.parseColor("#ed3044"));

        } else {
            card_view_4.setCardBackgroundColor(Color.parseColor("#686868"));
        }

    }

    private int findwidthfromStartEndTime(String start_time, String end_time) {

        // Width in dp of a 480-minute span: 48000 / 1440 truncates to 33 percent, and with dpWidth
        // 360 that gives 360 * 33 / 100 = 118. The percent is rounded down before scaling, so the
        // result is slightly below the exact share.
        int oneminsize = (int)(480 * 100.0f) / 1440;
        oneminsize = (int) dpWidth * oneminsize/100;
        Log.e("padding", String.valueOf(oneminsize) + "width" + (int) dpWidth);
        return oneminsize;
    }


    private int converToMinutesandPixels(String timeString) {


        Date date = null;
        int minute = 0;
        int Hr24= 0;

        try {
            // Expects a 24-hour "HH:mm" string; if it does not parse, hour and minute stay 0 and
            // the card lands at the midnight position, 420 minutes into the timeline.
            date = new SimpleDateFormat("HH:mm").parse(timeString);

            DateFormat format2=new SimpleDateFormat("mm");
            String min=format2.format(date);
            minute=Integer.parseInt(min);

            DateFormat format3=new SimpleDateFormat("HH");
            String hrs24=format3.format(date);
            Hr24=Integer.parseInt(hrs24);


        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        int timelineMinutes = (Hr24*60) + minute ;

        // the timeline starts at 17:00
        if(timelineMinutes < 1020){
            timelineMinutes+=420;

        } else{

            timelineMinutes-=1020;
        }

        // The percent is truncated before scaling, and the int cast applies to dpWidth alone, so
        // the rest is integer math: 09:30 gives 990 minutes, 68 percent, and with dpWidth 360 an
        // offset of 24480 / 100 = 244 dp.
        int offset = (int) (timelineMinutes * 100.0f / 1440);
        offset = (int) dpWidth * offset/100;

        Log.e("padding", String.valueOf(offset));
        return offset;
    }

    private String convertto24(String timeString) {

        // Starts as the device's current time, so a string that fails to parse yields the device
        // clock in HH:mm instead.
        Date date = new Date();
        try {
            // Parses 12-hour time with an AM/PM marker, e.g. "05:30 PM", which the format below
            // returns as "17:30".
            date = new SimpleDateFormat("hh:mm a").parse(timeString);
            System.out.println(date);
            DateFormat df2 = new SimpleDateFormat("HH:mm");

            System.out.println(df2.format(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateFormat df3 = new SimpleDateFormat("HH:mm");

        return df3.format(date);

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
        // Restarts the countdown from a full 8 seconds, so after a resume the next fetch comes
        // when it finishes rather than right away; timer was created in onCreateView, which runs
        // before the fragment resumes.
        timer.start();
     } catch (Exception e) {

        }


    }

    @Override
    public void onStop() {
        super.onStop();

        try {
        // Stops the polling loop while the fragment is not visible; onPause cancels it first, and
        // cancelling a timer that is not running has no further effect.
        timer.cancel();
    } catch (Exception e) {

        }
    }


    @Override
    public void onPause() {
        super.onPause();

        try {
        timer.cancel();
        } catch (Exception e) {

       }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Last cancel, so no onFinish can fetch or restart the timer after the fragment is
            // destroyed.
            timer.cancel();
        } catch (Exception e) {

        }

    }
}
