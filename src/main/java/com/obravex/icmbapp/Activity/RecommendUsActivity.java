/*
 * Lets the signed-in user send a friend's name, email and phone number to the server as a
 * recommendation. onCreate wires the views and attaches watchers so that every edit runs
 * checkValidation, which enables the submit button only for a non-empty name, an email matching
 * emailPattern and a phone number the phone widget accepts. Leaving the email or phone field
 * reports a bad value with a toast and red text. A click re-checks for empty fields, then
 * recommendUsVolley posts the data, and a reply with status "true" clears the form.
 */
package com.obravex.icmbapp.Activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.obravex.icmbapp.Segmentation.PhoneEdtTxt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUsActivity extends AppCompatActivity implements View.OnClickListener,TextWatcher {

    /**
     * Country picker inside frnds_phone_edt_txt, fetched in setPhoneNumberField; only its look and
     * size are changed here.
     */
    Spinner countryspinner;
    /**
     * phone_edt is the inner EditText of frnds_phone_edt_txt and stays null until
     * setPhoneNumberField assigns it.
     */
    EditText frnds_name_edt_txt, frnds_email_edt_txt, phone_edt;
    PhoneEdtTxt frnds_phone_edt_txt;
    Button submit_btn;
    String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTV = toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbarTV.setText("Recommend Us");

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
        frnds_name_edt_txt=findViewById(R.id.frnds_name_edt_txt);
        frnds_email_edt_txt=findViewById(R.id.frnds_email_edt_txt);
        frnds_phone_edt_txt=findViewById(R.id.frnds_phone_edt_txt);
        submit_btn=findViewById(R.id.submit_btn);

        // Must run before the phone listeners below, because it assigns phone_edt, which they call
        // methods on.
        setPhoneNumberField();

        submit_btn.setOnClickListener(this);
        // The button starts disabled and gray; only checkValidation switches it on.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

        frnds_name_edt_txt.addTextChangedListener(this);
        frnds_email_edt_txt.addTextChangedListener(this);
        // Any focus change resets the text to black, so red from validateEmail lasts until the
        // next focus; leaving an empty field also toasts, since "" fails the pattern.
        frnds_email_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                frnds_email_edt_txt.setTextColor(Color.BLACK);
                if (!hasFocus)
                {
                    validateEmail();
                }
            }
        });
        phone_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                phone_edt.setTextColor(Color.BLACK);
                if (!hasFocus)
                {
                    validatePhone();
                }
            }
        });
        // The activity watches only the name and email fields, so the phone's inner EditText gets
        // its own watcher that also re-runs checkValidation.
        phone_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkValidation();
            }
        });


    }
    /**
     * Sets the default country to "AE" and styles the spinner and inner EditText; the dimensions
     * are pixel floats rounded for the layout params, and the paddings are raw pixels.
     */
    private void setPhoneNumberField()
    {
        frnds_phone_edt_txt.setDefaultCountry("AE");
        phone_edt = frnds_phone_edt_txt.getEditText();
        phone_edt.setHint("PHONE NUMBER");
        phone_edt.setHintTextColor(getResources().getColor(R.color.colorTCGray));

        countryspinner = frnds_phone_edt_txt.getSpinner();
        countryspinner.setBackgroundResource(R.color.colorPureWhite);
        float sheight = getResources().getDimension(R.dimen.spinn_height);
        float swidth = getResources().getDimension(R.dimen.spinn_width);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(swidth), Math.round(sheight));
        countryspinner.setLayoutParams(params);
        countryspinner.setPadding(20, 20, 0, 0);
        phone_edt.setPadding(20, 0, 0, 0);
        phone_edt.setBackgroundResource(R.color.colorLightGray);
    }

    /**
     * Called only on focus loss; it reports a bad address and leaves the button to
     * checkValidation.
     */
    private void validateEmail() {
        String email = frnds_email_edt_txt.getText().toString();
        if (!email.matches(emailPattern)) {
            Toast.makeText(getApplicationContext(), "Invalid email", Toast.LENGTH_LONG).show();
            frnds_email_edt_txt.setTextColor(Color.RED);
        }
    }
    /**
     * Called only on focus loss; validity comes from frnds_phone_edt_txt.isValid, and the button
     * is left to checkValidation.
     */
    private void validatePhone() {
        boolean valid = frnds_phone_edt_txt.isValid();

        if (!valid) {
            Toast.makeText(getApplicationContext(), "Invalid Phone number", Toast.LENGTH_LONG).show();
            phone_edt.setTextColor(Color.RED);
        }
    }

    /**
     * Tests name, email and phone in that order and reports only the first empty one; the request
     * is sent only when none is empty.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case  R.id.submit_btn:
                if (frnds_name_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter Name",Toast.LENGTH_LONG).show();
                }
                else if (frnds_email_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter Email",Toast.LENGTH_LONG).show();
                }
                else if (frnds_phone_edt_txt.getPhoneNumber().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter phone number",Toast.LENGTH_LONG).show();
                }
                else
                {
                    recommendUsVolley();
                }
                break;
        }

    }
    /**
     * Shows a progress dialog and posts to App.RECOMMEND_US_URL with the stored user name as
     * "login"; both callbacks dismiss the dialog.
     */
    private void recommendUsVolley() {
        App app=new App();
        String url = app.RECOMMEND_US_URL;
        String userName=app.getUserName(getApplicationContext(),app.USERNAME);

        ProgressDialog pd = new ProgressDialog(RecommendUsActivity.this);
        pd.setMessage("Sending Recommendation..");
        pd.show();
        StringRequest recommendUs = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed only while the activity is not destroyed, because the
                // reply can arrive after the user has left.
                if (!isDestroyed()) pd.dismiss();

                try {
                    System.out.println("UserId: "+response);
                    // The reply must be JSON carrying "message" and "status"; if either is
                    // missing, JSONException is only printed, and without "message" no toast
                    // appears at all.
                    JSONObject jsObjectNew = new JSONObject(response);

                    String message = jsObjectNew.getString("message");
                    Toast.makeText(RecommendUsActivity.this, message, Toast.LENGTH_SHORT).show();
                    String status = jsObjectNew.getString("status");
                    // Clearing the name and email fires their watchers, and checkValidation then
                    // finds an empty name, so the button turns gray and disabled again.
                    if (status.equals("true")){
                        frnds_name_edt_txt.setText("");
                        frnds_email_edt_txt.setText("");
                        frnds_phone_edt_txt.setPhoneNumber("");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Timeouts, connection failures and error status codes all land here with one
                // generic toast.
                if (!isDestroyed()) pd.dismiss();
                e.printStackTrace();
                Toast.makeText(RecommendUsActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", userName);
                params.put("name", frnds_name_edt_txt.getText().toString());
                params.put("email", frnds_email_edt_txt.getText().toString());
                params.put("phone", frnds_phone_edt_txt.getPhoneNumber());

                return params;
            }
        };
        // 15000 ms timeout with 0 retries: no answer within 15 s goes straight to onErrorResponse,
        // and the recommendation is never resent.
        recommendUs.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(recommendUs);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        checkValidation();
    }

    private void checkValidation()
    {
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

        if (!frnds_name_edt_txt.getText().toString().equals("") &&
                frnds_email_edt_txt.getText().toString().matches(emailPattern) && !frnds_email_edt_txt.getText().toString().equals("") && frnds_phone_edt_txt.isValid())
        {
            submit_btn.setEnabled(true);
            submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
