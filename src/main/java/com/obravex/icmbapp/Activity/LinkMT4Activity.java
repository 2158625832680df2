/*
 * Two chained POSTs. linkMT4Volley sends the stored login with the typed MT4 account number and
 * password to LINK_MT4_URL. On status "true", searchMT4AccountVolley asks SEARCH_MT4_URL for the
 * user's accounts and hands the raw reply to MainActivity.storeMT4Accounts. The progress dialog
 * covers only the first request and is dismissed before the second starts. Every edit in either
 * field re-runs checkValidation, which enables submit only while both are non-empty.
 */
package com.obravex.icmbapp.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links an MT4 account to the stored user. After a successful link the stored MT4LINKED and
 * MT4DETAILS are fetched again, so the other screens see the new account, and the screen closes.
 */
public class LinkMT4Activity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * Both are watched by this activity and read again in getParams when the request body is
     * built.
     */
    EditText mt4_acc_edt_txt, mt4_pass_edt_txt;
    Button submit_btn;
    /**
     * Created per submit and closed by either callback of the link request.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_mt4);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Link MT4 Account");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkMT4Activity.this.onBackPressed();
                }
            });
        }

        mt4_acc_edt_txt = findViewById(R.id.mt4_acc_edt_txt);
        mt4_pass_edt_txt = findViewById(R.id.mt4_pass_edt_txt);
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
        // Starts disabled and gray. Only checkValidation turns it back on.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

        mt4_acc_edt_txt.addTextChangedListener(this);
        mt4_pass_edt_txt.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.submit_btn:
                // No local checks beyond the enabled button; whether the account and password are
                // valid is left to the server's reply.
                linkMT4Volley();
                break;
        }
    }

    /**
     * Reads a {"status", "message"} reply. The message is always toasted when present. Any status
     * other than "true" keeps the screen open with its fields, so the user can correct them and
     * resubmit.
     */
    private void linkMT4Volley()
    {
        App app = new App();
        String url = App.LINK_MT4_URL;
        final String login = app.getUserName(getApplicationContext(), App.USERNAME);
        pd = new ProgressDialog(LinkMT4Activity.this);
        pd.setMessage("Linking MT4 Account..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips the dialog if the activity was destroyed while the request was in flight.
                if (!isDestroyed()) pd.dismiss();
                try {
                    JSONObject objres = new JSONObject(response);
                    String message = objres.getString("message");
                    Toast.makeText(LinkMT4Activity.this, message, Toast.LENGTH_SHORT).show();
                    String status = objres.getString("status");
                    if (status.equals("true"))
                    {
                        // login is passed on rather than read from App again, so the search is for
                        // the same user the link was made for.
                        searchMT4AccountVolley(login);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isDestroyed()) pd.dismiss();
                volleyError.printStackTrace();
                Toast.makeText(LinkMT4Activity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", login);
                // Read from the fields when Volley builds the body, not when the button was
                // pressed.
                params.put("account", mt4_acc_edt_txt.getText().toString());
                params.put("password", mt4_pass_edt_txt.getText().toString());
                return params;
            }
        };
        // 15 s timeout and no retries, so the link is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Stores MT4LINKED (true when the user has accounts) and MT4DETAILS (a JSON array of their
     * numbers), the same way MainActivity does, then closes the screen.
     */
    private void searchMT4AccountVolley(final String login)
    {
        // No dialog here: the first one was already dismissed in the link reply, so only the toast
        // is on screen while this runs.
        StringRequest request = new StringRequest(Request.Method.POST, App.SEARCH_MT4_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is passed along unparsed; MainActivity.storeMT4Accounts decides what
                // is stored from it.
                MainActivity.storeMT4Accounts(getApplicationContext(), response);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // The link itself already succeeded, so a failed refresh still closes the screen.
                // storeMT4Accounts is not called, and the stored account values stay as they were
                // before.
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", login);
                return params;
            }
        };
        // One attempt with a 15 s timeout, the same policy as the link request.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by both fields, so s is ignored and both are re-checked.
        checkValidation();
    }

    private void checkValidation()
    {
        // Reset first, so each call ends either gray and disabled or red and enabled.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));
        // Emptiness is the only test; a field of spaces counts as filled.
        if (mt4_acc_edt_txt.getText().toString().equals("") || mt4_pass_edt_txt.getText().toString().equals(""))
            return;
        submit_btn.setEnabled(true);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
    }
}
