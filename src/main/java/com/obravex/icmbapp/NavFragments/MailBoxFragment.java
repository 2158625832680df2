/*
 * Fetches mails as JSON from App.MAILBOX_URL each time the view is created and lists the title and
 * upload date of each mail. getMails shows a progress dialog, makes a fresh dataModels list and
 * queues the request on the shared Volley queue. The response handler fills that list, attaches a
 * CustomAdapter over it and sets a click listener that opens ViewMailActivity with the chosen
 * mail's title and link. Success and network error both dismiss the dialog, and both a network
 * error and malformed JSON show a toast.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Activity.ViewMailActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailBoxFragment extends Fragment {
    ListView lv;
    ArrayList<DataModelMailbox> dataModels;
    private CustomAdapter adapter;
    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mailbox, container, false);
        lv = rootView.findViewById(R.id.listView);
        // Called on each view creation, so coming back to this fragment sends a new request.
        getMails();
        return rootView;
    }

    /**
     * A fresh dataModels list is created on every call, so each call starts from an empty list.
     */
    private void getMails() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Fetching Mails..");
        pd.show();

        String url = App.MAILBOX_URL;
        // Assigned before the request is queued because the response handler and the click
        // listener read this field, not a local copy.
        dataModels = new ArrayList<>();

        // Request a JSON object response from the provided URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Ignores replies that arrive after the fragment has detached, since the
                        // toast, the adapter and the Intent all need the activity.
                        if (getActivity() == null) return;

                        Log.d("Response", response.toString());
                        pd.dismiss();


                        try {
                            // A missing "mails" array or any missing field throws before the
                            // adapter is set. In that case no rows are shown, even for mails
                            // parsed before the failure, and the user is told.
                            JSONArray mails = response.getJSONArray("mails");
                            int len_mails = mails.length();
                            for (int i = 0; i < len_mails; i++) {
                                JSONObject mail = mails.getJSONObject(i);
                                String id = mail.getString("id");
                                String title = mail.getString("title");
                                String link = mail.getString("link");
                                String created = mail.getString("created");
                                String uploaded = mail.getString("uploaded");
                                String status = mail.getString("status");
                                dataModels.add(new DataModelMailbox(id,title,link,created,uploaded,status));

                            }

                            adapter = new CustomAdapter(dataModels, getActivity());
                            lv.setAdapter(adapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // The position maps directly to a dataModels index because the
                                    // ArrayAdapter is backed by this same list.
                                    DataModelMailbox dataModel = dataModels.get(position);
                                    Intent intent = new Intent(getActivity(), ViewMailActivity.class);
                                    intent.putExtra("title", dataModel.title);
                                    intent.putExtra("link", dataModel.link);
                                    startActivity(intent);
                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Logs an empty message; the VolleyError itself is not recorded.
                Log.d("Error.Response", "");
                pd.dismiss();
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        });

// Instantiate the RequestQueue.
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
// Add the request to the RequestQueue.
        queue.add(jsObjRequest);


    }


    /**
     * An ArrayAdapter over dataModels that inflates list_mails rows and reuses them through a
     * ViewHolder stored as the row's tag.
     */
    public class CustomAdapter extends ArrayAdapter<DataModelMailbox> implements View.OnClickListener {
        private ArrayList<DataModelMailbox> dataSet;
        Context mContext;
        /**
         * Set to the position of each row as it is bound.
         */
        private int lastPosition = -1;

        public CustomAdapter(ArrayList<DataModelMailbox> data, Context context) {
            super(context, R.layout.list_mails, data);
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public void onClick(View v) {
            System.out.println("detailed: clicked");
            int position = (Integer) v.getTag();
            DataModelMailbox dataModel = getItem(position);
        }

        /**
         * getView fills only title and uploaded; id and created stay null.
         */
        private class ViewHolder {
            TextView id, title, created, uploaded;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DataModelMailbox dataModel = getItem(position);


            ViewHolder viewHolder;

            final View result;

            // A new row is inflated and its holder stored as the tag. A recycled row takes its
            // holder back from the tag, so findViewById runs once per row view.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_mails, parent, false);
                viewHolder.title = convertView.findViewById(R.id.title_txt);
               viewHolder.uploaded= convertView.findViewById(R.id.date_txt);

                result = convertView;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                result = convertView;
            }


            lastPosition = position;

            viewHolder.title.setText(dataModel.title);
            viewHolder.uploaded.setText(dataModel.uploaded);
         
            return convertView;
        }
    }

    /**
     * One mail, with every field kept as the string from the JSON. This code reads only title,
     * link and uploaded.
     */
    public class DataModelMailbox {

        String id,title,link,created,uploaded,status;

        public DataModelMailbox(String id, String title, String link, String created, String uploaded, String status) {
            this.id = id;
            this.title = title;
            this.link = link;
            this.created = created;
            this.uploaded = uploaded;
            this.status = status;
        }
    }

}
