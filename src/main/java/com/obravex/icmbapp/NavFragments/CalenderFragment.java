/*
 * Shows a scrollable list of calendar entries fetched from a web endpoint for the day picked on a
 * horizontal date strip, and opens a full-screen details dialog when a row is tapped. onCreateView
 * sets up the list and picker and builds a timezone query suffix in apival. Each date choice
 * stores a date query in date and calls fetchCalenderVolley, which posts to App.CALENDER_FOREX_URL
 * + date + apival. A result from AddFilterActivity replaces apival and fetches the same date
 * again. Responses are parsed into CalenderItemList rows, wrapped in a new CardViewAdapter and
 * bound to the RecyclerView, and row taps reach inflateDetails through the holder.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Activity.AddFilterActivity;
import com.obravex.icmbapp.DatePicker.DatePickerListener;
import com.obravex.icmbapp.DatePicker.HorizontalPicker;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the picker as its DatePickerListener, so each date choice on the strip comes in
 * through onDateSelected.
 */
public class CalenderFragment extends Fragment implements DatePickerListener {
    /**
     * The response callbacks read this field when they run, so they dismiss whichever dialog was
     * assigned last.
     */
    ProgressDialog pd;
    /**
     * Holds the query prefix and day, such as ?dt= followed by yyyy-MM-dd. onDateSelected sets it,
     * and onActivityResult reuses it.
     */
    String date;
    /**
     * Suffix placed after date in the request URL: first the &tz= offset built in onCreateView,
     * then the string AddFilterActivity returns under the key result.
     */
    String apival;
    RecyclerView recyclerView;
    private CardViewAdapter mAdapter;
    /**
     * Set by inflateDetails to the last details dialog it opened.
     */
    AlertDialog detailsDialog;
    RelativeLayout filter_rel;

    /**
     * apival starts empty, so the URL has no suffix until onCreateView builds the timezone part.
     */
    public CalenderFragment() {
        // Required empty public constructor
        apival="";
    }
    /**
     * Swapped for a new list at the start of each fetch, so rows from different responses are
     * never mixed in one list.
     */
    ArrayList<CalenderItemList> calenderItemList=new ArrayList<CalenderItemList>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rView =  inflater.inflate(R.layout.fragment_calender, container, false);

        recyclerView = rView.findViewById(R.id.recyclerView);
        // A vertical LinearLayoutManager shows one card per row, in response order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

       filter_rel=rView.findViewById(R.id.filter_rel);

        HorizontalPicker picker = rView.findViewById(R.id.datePicker);

        // initialize it and attach a listener
        DateTime d=new DateTime();
        picker.setListener(this) ;
        // The setters chain, so each returns the picker, and init runs last after every option is
        // set.
        picker.setDays(90)
                .setOffset(30)
                .setDateSelectedColor(Color.DKGRAY)
                .showTodayButton(true)
                .init();

        // Only the instant of this calendar is used, so its GMT zone does not reach the text
        // below.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());

        // The pattern Z gives the offset of the formatter's own zone, the device default, as sign,
        // hours and minutes with no colon.
        SimpleDateFormat formatter = new SimpleDateFormat("Z");
        String stringDate = formatter.format(calendar.getTime());

        // Adds a colon to the offset: +0530 becomes +05 + : + 30, giving +05:30. A negative offset
        // such as -0400 becomes -04:00.
        String timeZone = stringDate.substring(0, 3)+":"+stringDate.substring(3, 5);
        Log.e("fsdfsdf",timeZone);
        apival = "&tz=" + timeZone;
        // Starts the strip on the current moment from the DateTime made above.
        picker.setDate(d);
        picker.setBackgroundColor(getResources().getColor(R.color.colorTCRed));

        // Tapping the filter area opens the filter screen, whose answer arrives in
        // onActivityResult.
        filter_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iAddfilter=new Intent(getActivity().getApplicationContext(), AddFilterActivity.class);
                // Request code 1 is the value onActivityResult checks, so both must change
                // together.
                startActivityForResult(iAddfilter, 1);


            }
        });

        return rView;
    }


    @Override
    public void onDateSelected(DateTime dateSelected) {
        Log.i("HorizontalPicker", "Fechalll=" + dateSelected.toString());

        // toDate keeps the instant, and the formatter below renders it in the device's default
        // zone as yyyy-MM-dd.
        Date d=dateSelected.toDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Only the day is sent; the offset in apival goes with it in the URL.
        date = "?dt=" + dateFormat.format(d);

        try {
            fetchCalenderVolley(date);
        }catch (Exception e){}

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the filter screen started with code 1 is handled here.
        if(requestCode==1)
        {
            if(resultCode==getActivity().RESULT_OK){
                // Replaces the whole suffix, the &tz= part included, with the returned string,
                // then reloads the day last chosen.
                apival=data.getStringExtra("result");
                fetchCalenderVolley(date);

            }
            // A cancelled filter screen still reloads the same day with the unchanged apival.
            if (resultCode == getActivity().RESULT_CANCELED) {
                fetchCalenderVolley(date);
            }
        }
    }

    /**
     * Each call makes a new dialog and list and sends on the app's one request queue. The list
     * field is replaced, not cleared, so an adapter bound earlier keeps its old list until a
     * response binds a new adapter.
     */
    private void fetchCalenderVolley(final String date) {
        // A new blocking dialog is shown each fetch. It cannot be dismissed by the user, so only
        // the response or error callback closes it.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Fetching..");
        pd.show();
        pd.setCancelable(false);
        // The response loop adds to this new list, which becomes the list of the adapter bound
        // afterwards.
        calenderItemList = new ArrayList<CalenderItemList>();

        // Example: base URL + ?dt= followed by the day + &tz=+05:30 when no filter has been
        // applied.
        String requestUrl = App.CALENDER_FOREX_URL + date + apival;
        Log.e("URL",requestUrl);
        // The query travels in the URL, and getParams below gives an empty form body for this
        // POST.
        StringRequest req = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once the fragment has left its activity there is no context for dialogs
                        // or toasts, so the reply is dropped.
                        if (getActivity() == null) return;
                        // Dismissing first clears the dialog on every path, including parse failures
                        // below.
                        pd.dismiss();
                        Log.e("URL", response);
                        try {
                            JSONObject parentObject = new JSONObject(response);
                            // Its value is unused, but a reply with no total key throws here, so
                            // no rows are built and the previous adapter stays bound.
                            parentObject.getString("total");
                            String status=parentObject.getString("status");
                            String message=parentObject.getString("message");
                            // A false status shows the server message but parsing goes on, so the
                            // list may still fill from response.
                            if(status.equals("false"))
                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                            // Each item must have all eleven keys; one missing key throws,
                            // abandoning the whole list, and the old adapter stays shown.
                            JSONArray jsonArray = parentObject.getJSONArray("response");
                            for(int i=0;i<jsonArray.length();i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String category = jsonObject.getString("category");
                                String importance = jsonObject.getString("importance");
                                String time = jsonObject.getString("time");
                                String actstatus = jsonObject.getString("actstatus");
                                String event = jsonObject.getString("event");
                                String actual = jsonObject.getString("actual");
                                String forecast = jsonObject.getString("forecast");
                                String previous = jsonObject.getString("previous");
                                String why_traders_care = jsonObject.getString("why_traders_care");
                                String usual_effect = jsonObject.getString("usual_effect");
                                String notes = jsonObject.getString("notes");

                                // The last field keeps the item's full JSON text alongside the
                                // parsed values.
                                calenderItemList.add(new CalenderItemList(category, importance, time, actstatus, event, actual, forecast, previous, why_traders_care, usual_effect, notes, jsonObject.toString()));

                            }

                            // A new adapter is built per response rather than updating the old
                            // one, so the RecyclerView sees the new rows at once.
                            mAdapter = new CardViewAdapter(calenderItemList);

                            recyclerView.setAdapter(mAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the success path: a detached fragment gets no toast or dismiss.
                if (getActivity() == null) return;
                pd.dismiss();
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }) {

            // Empty map, so no form fields are posted.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Each attempt waits 30000 ms, with up to 3 retries after the first try and the default
        // backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Every fetch goes on the app's one request queue.
        CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(req);
    }



    /**
     * One calendar row, all strings as read from the JSON item.
     */
    class CalenderItemList{
        String ecategory;
        String eimportance;
        String etime;
        String eactstatus;
        String eevent;
        String eactual;
        String eforecast;
        String eprevious;
        String ewhy_traders_care;
        String eusual_effect;
        String enotes;
        /**
         * Raw JSON of the item the other fields came from.
         */
        String eapidetails;

        public CalenderItemList(String ecategory,String eimportance,String etime,String eactstatus,String eevent,String eactual,String eforecast,String eprevious,String ewhy_traders_care,String eusual_effect,String enotes,String eapidetails)
        {
            this.ecategory=ecategory;
            this.eimportance=eimportance;
            this.etime=etime;
            this.eactstatus=eactstatus;
            this.eevent=eevent;
            this.eactual=eactual;
            this.eforecast=eforecast;
            this.eprevious=eprevious;
            this.ewhy_traders_care=ewhy_traders_care;
            this.eusual_effect=eusual_effect;
            this.enotes=enotes;
            this.eapidetails=eapidetails;
        }

    }


    /**
     * Binds CalenderItemList rows to calender_card views; clicks are passed up to the fragment's
     * inflateDetails.
     */
    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        List<CalenderItemList> calenderitemList;

        // Pass in the item list into the constructor
        CardViewAdapter(ArrayList<CalenderItemList> calenderitemList) {
            // Keeps the given list itself, so the rows are the ones the fetch added.
            this.calenderitemList = calenderitemList;
        }



        // Leaves the list unset
        public CardViewAdapter(List<String> list) {
            calenderitemList = calenderitemList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with the parent but not attached, as RecyclerView attaches the view itself.
            View view= LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.calender_card, viewGroup,false);
            return new CardViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CardViewAdapter.ViewHolder holder, final int position) {
            holder.heading_txt.setText(calenderitemList.get(position).eevent);
            holder.time_card_txt.setText(calenderitemList.get(position).etime);
            holder.actual_txt.setText(calenderitemList.get(position).eactual);
            holder.body_txt.setText("  Forcast: "+calenderitemList.get(position).eforecast+"  "+"Previous: "+calenderitemList.get(position).eprevious);
            // Status colors: normal black, better gray, worse dark red. Any other value leaves the
            // color the recycled view already had.
            if(calenderitemList.get(position).eactstatus.equals("normal")){
                holder.actual_txt.setTextColor(getResources().getColor(R.color.colorPureBlack));
            }else if(calenderitemList.get(position).eactstatus.equals("better")) {
                holder.actual_txt.setTextColor(getResources().getColor(R.color.colorTCGray));
            }else if (calenderitemList.get(position).eactstatus.equals("worse")) {
                holder.actual_txt.setTextColor(getResources().getColor(R.color.colorDarkRed));
            }
            int id;

            try{
                // The drawable is looked up by the category name: try maps to try4, other names
                // map to themselves. A missing name gives id 0.
                if (calenderitemList.get(position).ecategory.equals("try")) {
                    id = getResources().getIdentifier(calenderitemList.get(position).ecategory + "4", "drawable", getActivity().getPackageName());
                    holder.category_img.setBackgroundResource(id);
                } else {
                    id = getResources().getIdentifier(calenderitemList.get(position).ecategory, "drawable", getActivity().getPackageName());
                    holder.category_img.setBackgroundResource(id);
                }
            }catch(Exception e){}


            // Star color by importance: high red, moderate orange, low green, holiday brown. Other
            // values leave the image as it was.
            if(calenderitemList.get(position).eimportance.equals("high"))
            {
                holder.importance_img.setBackground(getResources().getDrawable(R.drawable.star_red));
            }
            else if(calenderitemList.get(position).eimportance.equals("moderate"))
            {
                holder.importance_img.setBackground(getResources().getDrawable(R.drawable.star_orange));
            }
            else if(calenderitemList.get(position).eimportance.equals("low"))
            {
                holder.importance_img.setBackground(getResources().getDrawable(R.drawable.star_green));
            }
            else if(calenderitemList.get(position).eimportance.equals("holiday"))
            {
                holder.importance_img.setBackground(getResources().getDrawable(R.drawable.star_brown));
            }

        }


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Zero when the list is null, so the RecyclerView shows an empty list.
            return calenderitemList == null ? 0 : calenderitemList.size();
        }

        /**
         * Removes from index 0 as many times as the starting size, then sends one range-removed
         * notice for all of them.
         */
        public void clearData() {
            int size = this.calenderitemList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    this.calenderitemList.remove(0);
                }

                this.notifyItemRangeRemoved(0, size);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView category_img, importance_img;
            TextView heading_txt, time_card_txt, actual_txt, body_txt;
            public ViewHolder(View itemView) {
                super(itemView);
                importance_img=itemView.findViewById(R.id.importance_img);
                category_img=itemView.findViewById(R.id.category_img);
                heading_txt=itemView.findViewById(R.id.heading_txt);
                actual_txt=itemView.findViewById(R.id.actual_txt);
                body_txt=itemView.findViewById(R.id.body_txt);
                time_card_txt=itemView.findViewById(R.id.time_card_txt);

             // getAdapterPosition gives the row's current place in the adapter, which
             // inflateDetails uses as its index.
             itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     Log.e("Tap", "Element " + getAdapterPosition() + " clicked." + calenderitemList.get(getAdapterPosition()).eevent);
                     inflateDetails(getAdapterPosition());

                 }});
            }
        }
    }

    /**
     * Shows a full-screen dialog with every field of the entry at adapterPosition in the shown
     * adapter's list.
     */
    private void inflateDetails(int adapterPosition) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // Inflated with no parent, since the AlertDialog sets the view into its own layout.
        View dialogLayout = inflater.inflate(R.layout.alert_calender_details, null);
        ImageView flagg_img = dialogLayout.findViewById(R.id.flagg_img);
        ImageView starr_img = dialogLayout.findViewById(R.id.starr_img);
        TextView time_txt = dialogLayout.findViewById(R.id.time_txt);
        TextView eventt_txt = dialogLayout.findViewById(R.id.eventt_txt);
        TextView actuall_txt = dialogLayout.findViewById(R.id.actuall_txt);
        TextView forecastt_txt = dialogLayout.findViewById(R.id.forecastt_txt);
        TextView previouss_txt = dialogLayout.findViewById(R.id.previouss_txt);
        TextView notess_txt = dialogLayout.findViewById(R.id.notess_txt);
        TextView notes_heading = dialogLayout.findViewById(R.id.notes_heading);
        TextView why_traders_care_txt = dialogLayout.findViewById(R.id.why_traders_care_txt);
        TextView why_traders_care_heading = dialogLayout.findViewById(R.id.why_traders_care_heading);
        TextView usual_effect_txt = dialogLayout.findViewById(R.id.usual_effect_txt);
        TextView usual_effect_heading = dialogLayout.findViewById(R.id.usual_effect_heading);
        LinearLayout ln_notes_border=dialogLayout.findViewById(R.id.ln_notes_border);

        // Underlines the section headings through paint flags, keeping the other flags set.
        notes_heading.setPaintFlags(notes_heading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        why_traders_care_heading.setPaintFlags(notes_heading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        usual_effect_heading.setPaintFlags(notes_heading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Button close_btn = dialogLayout.findViewById(R.id.close_btn);
        // The tapped row is one of the shown adapter's, whatever list a newer fetch has started.
        List<CalenderItemList> calenderItemList = mAdapter.calenderitemList;
        final AlertDialog.Builder detailsBuilder = new AlertDialog.Builder(getActivity());
        detailsBuilder.setView(dialogLayout);
        time_txt.setText(calenderItemList.get(adapterPosition).etime);
        eventt_txt.setText(calenderItemList.get(adapterPosition).eevent);
        actuall_txt.setText(calenderItemList.get(adapterPosition).eactual);
        forecastt_txt.setText(calenderItemList.get(adapterPosition).eforecast);
        previouss_txt.setText(calenderItemList.get(adapterPosition).eprevious);
        notess_txt.setText(calenderItemList.get(adapterPosition).enotes);
        why_traders_care_txt.setText(calenderItemList.get(adapterPosition).ewhy_traders_care);
        usual_effect_txt.setText(calenderItemList.get(adapterPosition).eusual_effect);

        // Same status colors as the list card, so the dialog matches the row.
        if(calenderItemList.get(adapterPosition).eactstatus.equals("normal")){
            actuall_txt.setTextColor(getResources().getColor(R.color.colorPureBlack));
        }else if(calenderItemList.get(adapterPosition).eactstatus.equals("better")) {
            actuall_txt.setTextColor(getResources().getColor(R.color.colorTCGray));
        }else if (calenderItemList.get(adapterPosition).eactstatus.equals("worse")) {
            actuall_txt.setTextColor(getResources().getColor(R.color.colorDarkRed));
        }
        // The whole notes block is shown first, and each case below hides only what is empty.
        ln_notes_border.setVisibility(View.VISIBLE);
        // If notes, why_traders_care and usual_effect are all empty, the block goes. For example,
        // with only notes empty, just the notes heading and text are hidden.
        if(calenderItemList.get(adapterPosition).enotes.equals("")&&calenderItemList.get(adapterPosition).ewhy_traders_care.equals("")&&calenderItemList.get(adapterPosition).eusual_effect.equals(""))
            ln_notes_border.setVisibility(View.GONE);
        else
        {
            // hide each empty section on its own
            if(calenderItemList.get(adapterPosition).enotes.equals(""))
            {
              notess_txt.setVisibility(View.GONE);
              notes_heading.setVisibility(View.GONE);
            }
            if(calenderItemList.get(adapterPosition).ewhy_traders_care.equals(""))
            {
                why_traders_care_txt.setVisibility(View.GONE);
                why_traders_care_heading.setVisibility(View.GONE);
            }
            if(calenderItemList.get(adapterPosition).eusual_effect.equals(""))
            {
                usual_effect_txt.setVisibility(View.GONE);
                usual_effect_heading.setVisibility(View.GONE);
            }
        }

        // Same drawable lookup as the card: try loads try4, other categories load by their own
        // name.
        if(calenderItemList.get(adapterPosition).ecategory.equals("try")){
            int id = getResources().getIdentifier(calenderItemList.get(adapterPosition).ecategory+"4", "drawable", getActivity().getPackageName());
            flagg_img.setBackgroundResource(id);
        }
        else{
            int id = getResources().getIdentifier(calenderItemList.get(adapterPosition).ecategory, "drawable", getActivity().getPackageName());
            flagg_img.setBackgroundResource(id);
        }

        if(calenderItemList.get(adapterPosition).eimportance.equals("high")){
            starr_img.setBackground(getResources().getDrawable(R.drawable.star_red));
        }
        else if(calenderItemList.get(adapterPosition).eimportance.equals("moderate"))
            starr_img.setBackground(getResources().getDrawable(R.drawable.star_orange));
        else if(calenderItemList.get(adapterPosition).eimportance.equals("low"))
            starr_img.setBackground(getResources().getDrawable(R.drawable.star_green));
        else if(calenderItemList.get(adapterPosition).eimportance.equals("holiday"))
            starr_img.setBackground(getResources().getDrawable(R.drawable.star_brown));



        // The size is set after show, once the dialog's window exists, so the dialog fills the
        // screen.
        final AlertDialog detailsDialog = detailsBuilder.show();
        Window window = detailsDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

        // The field keeps the newest dialog, and the close button cancels the local one it was
        // built with.
        this.detailsDialog=detailsDialog;
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsDialog.cancel();
            }
        });

    }
}
