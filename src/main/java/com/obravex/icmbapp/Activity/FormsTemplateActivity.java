/*
 * Fetches a catalogue of form templates from the server, shows it as an expandable list grouped by
 * category, and downloads a chosen file through the system DownloadManager. onCreate sets up the
 * toolbar, gets the DownloadManager, registers the completion receiver, asks for storage
 * permission, and then fires a Volley POST. The JSON "entries" array from that request becomes the
 * adapter's data. Each child row's button passes the row's name and link to DownloadFromUrl, which
 * enqueues the file and records its id in list. The onComplete receiver later checks the status
 * for the id it receives and shows a toast and a notification.
 */
package com.obravex.icmbapp.Activity;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormsTemplateActivity extends AppCompatActivity implements ExpandableListView.OnGroupExpandListener {
    /**
     * Download ids enqueued from this screen. DownloadFromUrl clears the list before adding one
     * id, so it holds at most one at a time. onComplete removes an id by value: the long boxes to
     * Long, which selects remove(Object) rather than removal by index.
     */
    ArrayList<Long> list = new ArrayList<>();
    private DownloadManager downloadManager;
    /**
     * Id of the most recent enqueue; each new download overwrites it.
     */
    private long refid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_template);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_text = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        (getSupportActionBar()).setTitle("");
        toolbar_text.setText("Forms Templates");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onBackPressed();
                }
            });
        }

        // Must be set before any row can be clicked, because both DownloadFromUrl and onComplete
        // use it.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Paired with unregisterReceiver in onDestroy. Each ACTION_DOWNLOAD_COMPLETE broadcast
        // carries the finished download's id in EXTRA_DOWNLOAD_ID.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // On API 23 and above, if the permission is missing, this shows the system prompt; the
        // answer arrives later in onRequestPermissionsResult.
        isStoragePermissionGranted();
        mElv = findViewById(R.id.elv);
        mElv.setOnGroupExpandListener(this);
        // Runs after mElv is found, because the response handler sets the adapter on it.
        getFormsVolley();
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // Falls back to -1 when the extra is missing; the query then matches no row and the
            // failure path runs.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "xvxvxvcv" + reference);
            list.remove(reference);

            // Only a download that ended well is reported as completed.
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(reference));
            // done is true only when a row exists and its status is STATUS_SUCCESSFUL. An unknown
            // or removed id gives an empty cursor, and a failed download gives another status;
            // both end in the failure toast.
            boolean done = cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            // Closed before branching so the cursor is released on both paths.
            cursor.close();
            if (!done) {
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
                return;
            }

            // Intent launched when the notification is tapped: an ACTION_GET_CONTENT picker
            // pointed at the downloads subfolder, accepting any MIME type.
            Intent downloadsIntent = new Intent();
            downloadsIntent.setAction(Intent.ACTION_GET_CONTENT);
            downloadsIntent.setDataAndType(Uri.parse(Environment.DIRECTORY_DOWNLOADS
                    + "/DocVault/"), "*/*");

            PendingIntent pIntent = PendingIntent.getActivity(FormsTemplateActivity.this, 0, downloadsIntent, 0);

            Log.e("INSIDE", "" + reference);


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(FormsTemplateActivity.this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("DocVault")
                            .setContentIntent(pIntent)
                            .setContentText("All Download completed");

            Toast.makeText(getApplicationContext(), "Download Completed Successfully.. Please Check Your Downloads Folder.", Toast.LENGTH_LONG).show();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed notification id 0 makes each completion replace the previous notification
            // rather than stack a new one.
            notificationManager.notify(0, mBuilder.build());
        }
    };

    ExpandableListView mElv;
    JSONArray mCategory;
    private ExpandListAdapter mlistAdapter;

    private void getFormsVolley() {

        String url = App.FORMS_LIST_URL;

        // Shown until one of the two listeners runs.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("loading");
        pd.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed on both the success and error paths so it
                        // cannot stay on screen after the request ends.
                        if (!isDestroyed()) pd.dismiss();
                        try {
                            System.out.println("UserId: " + response);
                            // Expected shape: an object with an "entries" array. Each entry holds
                            // a "category" object (title, desc) and a "files" array of objects
                            // (name, link, desc). Malformed text or a missing "entries" key throws
                            // JSONException, which is only printed, so the list stays empty and no
                            // toast appears.
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("entries");

                            Log.d("Response b", jsonArray.toString());
                                                                                      //string got converted into json array


                            mCategory = jsonArray;

                            // A new adapter is built per response, wrapping the same array kept in
                            // mCategory.
                            mlistAdapter = new ExpandListAdapter(mCategory);
                            mElv.setAdapter(mlistAdapter);

                            for (int i = 0; i < mCategory.length(); i++) {
                            }
                            mlistAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The isDestroyed check skips the dismiss when the reply arrives after the
                        // activity has been destroyed.
                        if (!isDestroyed()) pd.dismiss();
                        error.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
                    }
                }) {
            // Returns an empty map, so the POST carries no form fields.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }
        };
        // A 15000 ms timeout with 0 retries allows one attempt: with no reply after 15 seconds,
        // the error listener runs. The backoff multiplier has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    /**
     * Reads straight from the JSON array without copying it. Groups are the entries, and children
     * are the items of each entry's "files" array.
     */
    private class ExpandListAdapter extends BaseExpandableListAdapter {
        JSONArray mCategory;

        public ExpandListAdapter(JSONArray category) {
            this.mCategory = category;
        }

        @Override
        public int getGroupCount() {
            return mCategory.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Any failure falls back to 0 children instead of crashing. For example, an entry
            // without "files" makes optJSONArray return null, length() then throws
            // NullPointerException, and the catch keeps count at 0.
            int count = 0;
            try {
                Log.e("test", String.valueOf(mCategory.optJSONObject(groupPosition).optJSONArray("files").length()));
                count = mCategory.optJSONObject(groupPosition).optJSONArray("files").length();
            } catch (Exception e) {

            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mCategory.optJSONObject(groupPosition).optString("category");
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCategory.optJSONObject(groupPosition).optJSONArray("files").optJSONObject(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // All ids are 0; hasStableIds returns false, so the list does not rely on them.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled: the layout is inflated only when there is no convertView, and the
            // holder rides along as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_parent_item_detail, null);
                // The GroupViewHolder constructor already sets itself as the tag, so this setTag
                // stores the same object a second time.
                convertView.setTag(new GroupViewHolder(convertView));
            }
            GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new GroupViewHolder(convertView);
            }
            try {
                // getJSONObject throws if "category" is missing or not an object. The catch then
                // leaves the recycled view showing its previous texts.
                JSONObject category = mCategory.optJSONObject(groupPosition).getJSONObject("category");
                String parent_title = category.optString("title");
                String parent_desc = category.optString("desc");
                holder.parent_name.setText(parent_title);
                holder.parent_desc.setText(parent_desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The rotation is set on every bind, because a reused view may still carry the other
            // group's arrow state.
            if (isExpanded) {
                holder.dropdown_ico.setRotation(180);
            } else {
                holder.dropdown_ico.setRotation(0);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_child_item_detail, null);
                convertView.setTag(new ChildViewHolder(convertView));
            }
            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ChildViewHolder(convertView);
            }

            // No try block is needed here. getChildView is only called for positions below
            // getChildrenCount, so a missing "files" array yields 0 children and this line is
            // never reached.
            JSONObject files = mCategory.optJSONObject(groupPosition).optJSONArray("files").optJSONObject(childPosition);
            String child_name = files.optString("name");
            final String child_link = files.optString("link");
            String child_desc = files.optString("desc");

            holder.child_name.setText(child_name);
            holder.child_desc.setText(child_desc);
            // The link is kept as the button's content description so the click listener can read
            // it back through the holder.
            holder.child_link.setContentDescription(child_link);
            final View finalConvertView = convertView;
            holder.child_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the name and link from the view's current holder at click time, so a
                    // recycled row downloads what it shows now, not what it showed when the
                    // listener was set.
                    ChildViewHolder holder = (ChildViewHolder) finalConvertView.getTag();
                    DownloadFromUrl(holder.child_name.getText().toString(), holder.child_link.getContentDescription().toString());
                    Log.e("clicked", holder.child_name.toString());
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows cannot be selected; a download starts only from the row's button.
            return false;
        }

        public void DownloadFromUrl(String title, String url) {

            // Cleared first, so list ends with only the id added below.
            list.clear();

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Allows Wi-Fi or mobile but not roaming. The row name with ".pdf" appended is used in
            // the title, the description and the file name, saved under the public Downloads
            // directory; for example, the name "Leave Form" gives "Leave Form.pdf".
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle("DocVault Downloading " + title + ".pdf")
                    .setDescription("Downloading " + title + ".pdf")
                    .setVisibleInDownloadsUi(true)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/DocVault//" + title + ".pdf");
            // enqueue returns the id at once; completion is reported later through onComplete.
            refid = downloadManager.enqueue(request);
            Log.e("OUT", "" + refid);

            list.add(refid);

        }

        class GroupViewHolder {
            TextView parent_name, parent_desc;
            ImageView dropdown_ico;

            public GroupViewHolder(View view) {
                parent_name = view.findViewById(R.id.parent_name);
                parent_desc = view.findViewById(R.id.parent_desc);
                dropdown_ico = view.findViewById(R.id.dropdown_ico);
                view.setTag(this);
            }
        }

        class ChildViewHolder {
            TextView child_name, child_desc;
            Button child_link;

            public ChildViewHolder(View view) {
                child_name = view.findViewById(R.id.child_name);
                child_desc = view.findViewById(R.id.child_desc);
                child_link = view.findViewById(R.id.child_link);
                view.setTag(this);
            }
        }
    }

    public boolean isStoragePermissionGranted() {
        // Runtime permission checks apply only from API 23 (M); on older versions the permission
        // comes from the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                // Request code 1; the result is delivered to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(onComplete);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A dismissed permission dialog delivers no results.
        int grantresult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
    }

}
