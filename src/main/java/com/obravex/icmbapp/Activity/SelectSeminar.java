/*
 * Fetches the upcoming seminars as JSON from a fixed URL through Volley, shows them in a list, and
 * returns the tapped seminar's title to the activity that started this one. onCreate sets up the
 * toolbar and starts the fetch. The response listener parses each row into a DataModelUpcomingReq,
 * wraps the list in a CustomAdapter and installs the item click handler. A tap stores the title in
 * selectedSeminar and calls onBackPressed, which turns that field into the activity result. The
 * toolbar arrow and the system back button both end in onBackPressed, so every way out reports a
 * result.
 */
package com.obravex.icmbapp.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSeminar extends AppCompatActivity {

    ListView lv;
    ProgressDialog pd;
    private CustomAdapter adapter;
    ArrayList<DataModelUpcomingReq> dataModels;
    App app;
    /**
     * Shared between the click handlers and onBackPressed; the empty string means nothing was
     * picked, and onBackPressed uses it to choose between RESULT_CANCELED and RESULT_OK.
     */
    String selectedSeminar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_seminar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so only the custom toolbar_title TextView shows the
        // heading.
        getSupportActionBar().setTitle("");
        title.setText("Upcoming Seminars");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The arrow calls onBackPressed rather than finish, so leaving this way sets the same
            // result as the system back button.
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        lv = findViewById(R.id.listView);
        app = new App();
        // The fetch runs on every onCreate, so a recreated activity requests the list again and
        // starts with nothing selected.
        getUpcomingSeminars();
    }

    /**
     * Shows a progress dialog and loads the seminar list. The list and its click handling are only
     * installed once a response parses. Each call starts a fresh list on the app's one request
     * queue.
     */
    private void getUpcomingSeminars() {
        pd = new ProgressDialog(this);
        pd.setMessage("Fetching Seminars..");
        pd.show();


        // A new list replaces the old one; the click listener indexes dataModels by position, so
        // it must be the same list object the adapter is built on below.
        dataModels = new ArrayList<>();

        // Request a JSON object response from the provided URL.
        String url = "http://seminars.example/api//siteapi/upcoming_seminars";

        // GET with no request body; Volley delivers both listeners on the main thread, which is
        // why they can touch the dialog and the ListView directly.
        JsonObjectRequest jsonobjectrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());

                // The response can arrive after the activity is gone, and the dialog's window goes
                // with it, so dismissal is skipped once the activity is destroyed.
                if (!isDestroyed()) pd.dismiss();

                try {
                    // A missing "rows" key throws JSONException into the catch below; the dialog
                    // is already dismissed, no adapter is set and no message is shown, so the
                    // screen stays empty.
                    JSONArray seminarsjson = response.getJSONArray("rows");

                    for (int i=0;i<seminarsjson.length();i++){
                        JSONObject temp = seminarsjson.getJSONObject(i);
                        // getString throws when any of these nine keys is absent from a row, which
                        // ends the whole loop; rows parsed earlier stay in dataModels, but the
                        // adapter is never installed, so nothing is listed.
                        String title = temp.getString("Title");
                        String location = temp.getString("Location");
                        String dateandtime = temp.getString("DateTime");
                        String exleveldesc = temp.getString("ExLevelDesc");
                        String bullet1 = temp.getString("Bullet1");
                        String bullet2 = temp.getString("Bullet2");
                        String bullet3 = temp.getString("Bullet3");
                        String bullet4 = temp.getString("Bullet4");
                        String bullet5 = temp.getString("Bullet5");
                        // Keeps the whole row as JSON text, including its Title, Location and
                        // bullet fields; getView never displays it.
                        String seminarlist = String.valueOf(temp);
                        dataModels.add(new DataModelUpcomingReq(title, dateandtime, exleveldesc, location, bullet1, bullet2, bullet3, bullet4, bullet5, seminarlist));
                    }

                    // The adapter gets the application context, and getView inflates rows through
                    // getContext(), so the rows are inflated with that context.
                    adapter= new CustomAdapter(dataModels,getApplicationContext());
                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position maps straight into dataModels because the adapter wraps
                            // the same list in the same order.
                            DataModelUpcomingReq dataModel= dataModels.get(position);
                            selectedSeminar = dataModel.title;
                            onBackPressed();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "");
                if (!isDestroyed()) pd.dismiss();
                Toast.makeText(SelectSeminar.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }
        );

        // Add the request to the RequestQueue.
        CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(jsonobjectrequest);

    }

    /**
     * Holds the display strings of one parsed row; the adapter and the click handler read its
     * fields directly.
     */
    public class DataModelUpcomingReq {
        String title;
        String dateandtime;
        String exleveldesc;
        String location;
        String bullet1,bullet2,bullet3,bullet4,bullet5,seminarlist;

        public DataModelUpcomingReq(String title, String dateandtime, String exleveldesc, String location , String bullet1 , String bullet2 , String bullet3 ,
                                    String bullet4 , String bullet5 , String seminarlist) {
            this.title = title;
            this.dateandtime = dateandtime;
            this.exleveldesc = exleveldesc;
            this.location = location;
            this.bullet1 = bullet1;
            this.bullet2 = bullet2;
            this.bullet3 = bullet3;
            this.bullet4 = bullet4;
            this.bullet5 = bullet5;
            this.seminarlist = seminarlist;
        }
    }

    /**
     * An ArrayAdapter over the list passed in; getView binds each row and reuses row views through
     * a ViewHolder.
     */
    public class CustomAdapter extends ArrayAdapter<DataModelUpcomingReq> implements View.OnClickListener{

        private ArrayList<DataModelUpcomingReq> dataSet;
        Context mContext;

        // View lookup cache
        private class ViewHolder {
            TextView title,dateandtime,exleveldesc,location,bullet1,bullet2,bullet3,bullet4,bullet5;
        }

        public CustomAdapter(ArrayList<DataModelUpcomingReq> data, Context context) {
            super(context, R.layout.select_seminar_list, data);
            this.dataSet = data;
            this.mContext=context;
        }

        @Override
        public void onClick(View v) {

            System.out.println("detailed: clicked");
            int position=(Integer) v.getTag();
            DataModelUpcomingReq dataModel=getItem(position);
            selectedSeminar = dataModel.title;
            onBackPressed();

        }

        private int lastPosition = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            DataModelUpcomingReq dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag

            // A null convertView means a new row, so it is inflated and its nine TextViews are
            // cached in a ViewHolder kept as the view's tag; a recycled row takes the holder back
            // from the tag and skips the findViewById lookups.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // attachToRoot is false because the ListView adds the row itself; passing parent
                // still gives the row its layout params.
                convertView = inflater.inflate(R.layout.select_seminar_list, parent, false);
                viewHolder.title = convertView.findViewById(R.id.seminar_title);
                viewHolder.dateandtime = convertView.findViewById(R.id.seminar_dateandtime);
                viewHolder.exleveldesc = convertView.findViewById(R.id.seminar_exleveldesc);
                viewHolder.location = convertView.findViewById(R.id.seminar_location);
                viewHolder.bullet1 = convertView.findViewById(R.id.seminar_bullet1);
                viewHolder.bullet2 = convertView.findViewById(R.id.seminar_bullet2);
                viewHolder.bullet3 = convertView.findViewById(R.id.seminar_bullet3);
                viewHolder.bullet4 = convertView.findViewById(R.id.seminar_bullet4);
                viewHolder.bullet5 = convertView.findViewById(R.id.seminar_bullet5);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            lastPosition = position;

            // Every field is set on each bind, so a recycled row shows only this position's data
            // and nothing of the seminar it held before.
            viewHolder.title.setText(dataModel.title);
            viewHolder.dateandtime.setText(dataModel.dateandtime);
            viewHolder.exleveldesc.setText(dataModel.exleveldesc);
            viewHolder.location.setText(dataModel.location);
            // An empty bullet string empties that TextView, so a recycled row keeps no bullet of the
            // seminar it showed before. Only non-empty bullets get the arrow prefix.
            viewHolder.bullet1.setText(dataModel.bullet1.equals("") ? "" : "\u25BA" + "  " + dataModel.bullet1);
            viewHolder.bullet2.setText(dataModel.bullet2.equals("") ? "" : "\u25BA" + "  " + dataModel.bullet2);
            viewHolder.bullet3.setText(dataModel.bullet3.equals("") ? "" : "\u25BA" + "  " + dataModel.bullet3);
            viewHolder.bullet4.setText(dataModel.bullet4.equals("") ? "" : "\u25BA" + "  " + dataModel.bullet4);
            viewHolder.bullet5.setText(dataModel.bullet5.equals("") ? "" : "\u25BA" + "  " + dataModel.bullet5);

            return convertView;
        }
    }

    /**
     * Returns the picked title to the caller under the "result" extra with RESULT_OK. With
     * nothing picked it returns RESULT_CANCELED and an empty intent. A seminar whose title is an
     * empty string is therefore reported as cancelled.
     */
    @Override
    public void onBackPressed() {
        if(selectedSeminar.equals("")) {
            // setResult must come before finish for the caller to receive it; the empty intent
            // carries no "result" extra.
            setResult(RESULT_CANCELED,new Intent());
            finish();
        }
        else {
            Intent returnIntent = new Intent();
            // The caller reads the chosen title from this "result" extra when the code is
            // RESULT_OK.
            returnIntent.putExtra("result", selectedSeminar);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
