/*
 * Lets a signed-in user send one document to the server. The spinner gives its type, the system
 * file picker gives its content Uri, and onActivityResult resolves a display name and turns the
 * Upload button on. uploadVolley then reads the whole file into memory, Base64-encodes it and
 * posts it as form fields with the stored login, showing a progress dialog until the server
 * replies. fileUri and fileName are shared between the picker result and the upload, so an upload
 * needs a file to have been picked first, and the button stays disabled until then.
 */
package com.obravex.icmbapp.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one document of the chosen type for the stored user. The file is picked with
 * ACTION_GET_CONTENT and sent as Base64 text; Upload is enabled once a file is chosen.
 */
public class UploadDocumentsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the picker's result to the check in onActivityResult.
     */
    static final int PICK_FILE = 1;
    /**
     * Labels shown in the spinner; the selected label text itself is posted as doctype.
     */
    String[] DOC_TYPES = {"Passport", "National ID", "Proof of Address", "Bank Statement"};
    Spinner doc_type_spinner;
    Button choose_file_btn, upload_btn;
    TextView file_name_txt;
    /**
     * Set only by a successful pick and read by uploadVolley.
     */
    Uri fileUri;
    /**
     * Starts as the Uri's last path segment and is kept when the provider gives no display name.
     */
    String fileName;
    /**
     * Held in a field so the response callbacks can dismiss it.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_documents);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Upload Documents");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The back arrow does what the system Back button does, which by default finishes this
            // screen.
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UploadDocumentsActivity.this.onBackPressed();
                }
            });
        }

        doc_type_spinner = findViewById(R.id.doc_type_spinner);
        choose_file_btn = findViewById(R.id.choose_file_btn);
        upload_btn = findViewById(R.id.upload_btn);
        file_name_txt = findViewById(R.id.file_name_txt);

        // Built-in one-line item layouts; the adapter shows DOC_TYPES in their array order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, DOC_TYPES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        doc_type_spinner.setAdapter(adapter);

        choose_file_btn.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        // Upload starts disabled and gray until a file is chosen.
        upload_btn.setEnabled(false);
        upload_btn.setBackgroundColor(upload_btn.getContext().getResources().getColor(R.color.colorTCGray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.choose_file_btn:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted; no size or type check happens before the upload.
                intent.setType("*/*");
                startActivityForResult(intent, PICK_FILE);
                break;
            case R.id.upload_btn:
                uploadVolley();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an empty result leaves the earlier file and
        // button state as they were.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            fileUri = data.getData();
            fileName = fileUri.getLastPathSegment();
            // A picker's content Uri ends in an id; its display name is the file's own name.
            Cursor cursor = getContentResolver().query(fileUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // A cursor with no rows keeps the path-segment name.
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                }
                cursor.close();
            }
            file_name_txt.setText(fileName);
            // Enabled and turned red to show that Upload can now be used.
            upload_btn.setEnabled(true);
            upload_btn.setBackgroundColor(upload_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }
    }

    private void uploadVolley()
    {
        final String file;
        try {
            // Reads through the content resolver in 8 KB chunks until read returns -1, so the
            // whole file ends up in memory.
            InputStream in = getContentResolver().openInputStream(fileUri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            in.close();
            // NO_WRAP keeps the Base64 text on one line without newlines; every 3 bytes become 4
            // characters, so a 3 MB file is about 4 MB of text in the form body.
            file = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be read, nothing is sent and no message is shown.
            return;
        }

        App app = new App();
        final String login = app.getUserName(getApplicationContext(), App.USERNAME);
        // Whatever label the spinner shows at upload time, e.g. "Proof of Address".
        final String doctype = doc_type_spinner.getSelectedItem().toString();
        pd = new ProgressDialog(UploadDocumentsActivity.this);
        pd.setMessage("Uploading Document..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, App.UPLOAD_DOCUMENTS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed only while the activity still exists; a reply that
                // arrives after the screen is destroyed skips it.
                if (!isDestroyed()) pd.dismiss();
                try {
                    JSONObject objres = new JSONObject(response);
                    // Shows the server's "message" text whatever it says; a reply without that key
                    // only logs the exception.
                    String message = objres.getString("message");
                    Toast.makeText(UploadDocumentsActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isDestroyed()) pd.dismiss();
                volleyError.printStackTrace();
                // Timeouts and HTTP errors both end up here with the same generic message.
                Toast.makeText(UploadDocumentsActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", login);
                params.put("doctype", doctype);
                params.put("filename", fileName);
                params.put("file", file);
                return params;
            }
        };
        // 15 s timeout and no retries, so the document is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }
}
