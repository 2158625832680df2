/*
 * Collects the old, new and confirm passwords, checks locally that new and confirm match, then
 * posts all three with the stored login to CHANGE_PASSWORD_URL. The activity is its own click
 * listener and text watcher, so every edit in any of the three fields re-runs checkValidation.
 * That method decides whether submit is usable. The server's message is toasted on every parsed
 * reply, and only status "true" saves the new password and closes the screen; otherwise the form
 * stays for another try.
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
 * Changes the stored user's password. Submit is enabled while all three fields are filled; on
 * success the new password replaces the stored USERPASS.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * All three are watched by this activity. Old and confirm are read again inside getParams when
     * Volley builds the body.
     */
    EditText old_pass_edt_txt, new_pass_edt_txt, confirm_pass_edt_txt;
    Button submit_btn;
    /**
     * Created per submit in changePasswordVolley and dismissed by either callback.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Change Password");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangePasswordActivity.this.onBackPressed();
                }
            });
        }

        old_pass_edt_txt = findViewById(R.id.old_pass_edt_txt);
        new_pass_edt_txt = findViewById(R.id.new_pass_edt_txt);
        confirm_pass_edt_txt = findViewById(R.id.confirm_pass_edt_txt);
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
        // Starts disabled and gray. Only checkValidation turns it back on.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

        old_pass_edt_txt.addTextChangedListener(this);
        new_pass_edt_txt.addTextChangedListener(this);
        confirm_pass_edt_txt.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.submit_btn:
                // Exact string comparison, so a trailing space in one field counts as a mismatch
                // and nothing is sent.
                if (!new_pass_edt_txt.getText().toString().equals(confirm_pass_edt_txt.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(), "Passwords do not match", Toast.LENGTH_LONG).show();
                }
                else
                {
                    changePasswordVolley();
                }
                break;
        }
    }

    /**
     * Sends the change and reads a {"status", "message"} reply. newpwd is copied into a final
     * local before queuing, so the value saved on success is the one that was sent, even if the
     * field is edited while waiting.
     */
    private void changePasswordVolley()
    {
        final App app = new App();
        String url = App.CHANGE_PASSWORD_URL;
        final String login = app.getUserName(getApplicationContext(), App.USERNAME);
        final String newpwd = new_pass_edt_txt.getText().toString();
        pd = new ProgressDialog(ChangePasswordActivity.this);
        pd.setMessage("Changing Password..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply may come after the activity is destroyed; the guard skips the dialog
                // then.
                if (!isDestroyed()) pd.dismiss();
                try {
                    JSONObject objres = new JSONObject(response);
                    // message is read before status, so a reply without "message" throws here and
                    // nothing below runs: no toast, no save, no finish.
                    String message = objres.getString("message");
                    Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                    String status = objres.getString("status");
                    // Any status other than "true" leaves the stored password and the open screen
                    // unchanged.
                    if (status.equals("true"))
                    {
                        // Replaces the stored password so it matches the one the server just
                        // accepted.
                        app.saveUserPass(getApplicationContext(), App.USERPASS, newpwd);
                        finish();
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
                Toast.makeText(ChangePasswordActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The body carries four keys: login, oldpwd, newpwd and cpwd.
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", login);
                params.put("oldpwd", old_pass_edt_txt.getText().toString());
                params.put("newpwd", newpwd);
                params.put("cpwd", confirm_pass_edt_txt.getText().toString());
                return params;
            }
        };
        // 15 s timeout and no retries, so the change is sent at most once.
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
        // One watcher serves all three fields, so s is ignored and every field is re-checked on
        // each edit.
        checkValidation();
    }

    private void checkValidation()
    {
        // Reset first so the method always ends in one of two states: gray and disabled, or red
        // and enabled.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));
        // Only emptiness is tested; whether new and confirm match is checked in onClick. A field
        // holding only spaces counts as filled.
        if (old_pass_edt_txt.getText().toString().equals("") || new_pass_edt_txt.getText().toString().equals("")
                || confirm_pass_edt_txt.getText().toString().equals(""))
            return;
        submit_btn.setEnabled(true);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
    }
}
