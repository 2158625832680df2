/*
 * Collects first name, last name, email and phone for a live-account registration and posts them
 * to the server with Volley. Fields are first filled from the stored user profile JSON. Every text
 * change runs checkValidation, which keeps the submit button disabled and gray until all fields
 * pass. Losing focus on the email or phone field shows a toast and turns the text red if the value
 * is invalid. A click then repeats the empty-field checks before liveAccountVolley sends the POST,
 * and a reply with status "true" closes the screen.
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

public class LiveAccountActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    EditText first_name_edt_txt, last_name_edt_txt, email_edt_txt, phone_edt;
    PhoneEdtTxt phone_edt_txt;
    Spinner countryspinner;
    Button submit_btn;
    String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The default action bar title is cleared so that only the custom toolbar_title text
        // shows.
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Live Account");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The back arrow does the same as the system back action.
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveAccountActivity.this.onBackPressed();
                }
            });
        }

        first_name_edt_txt = findViewById(R.id.first_name_edt_txt);
        last_name_edt_txt = findViewById(R.id.last_name_edt_txt);
        email_edt_txt = findViewById(R.id.email_edt_txt);
        phone_edt_txt = findViewById(R.id.phone_edt_txt);
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
        // The button starts disabled and gray, and only checkValidation turns it on again.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));
        // This must run before the phone listeners below, because it assigns phone_edt from the
        // PhoneEdtTxt widget; without it phone_edt would be null on the next calls.
        setPhoneNumberField();

        // The three plain fields share the activity's own TextWatcher, whose afterTextChanged
        // calls checkValidation.
        first_name_edt_txt.addTextChangedListener(this);
        last_name_edt_txt.addTextChangedListener(this);
        email_edt_txt.addTextChangedListener(this);
        email_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Each focus change resets the color to black, so red text from an earlier failed
                // check clears when the user returns to the field.
                email_edt_txt.setTextColor(Color.BLACK);
                if (!hasFocus)  // Validate Email
                    validateEmail();
            }
        });

        phone_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                phone_edt.setTextColor(Color.BLACK);
                if (!hasFocus)  // Validate Phone
                    validatePhone();
            }
        });

        // The phone input sits inside PhoneEdtTxt, so it needs its own watcher to trigger the same
        // check.
        phone_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkValidation();
            }
        });

        // setText during prefill fires the text watchers, so the button can already be enabled if
        // the stored profile values pass validation.
        parseUserProfile(new App().getUserProfile(getApplicationContext(), App.USERPROFILE));
    }

    private void setPhoneNumberField()
    {
        // The country spinner starts on the code "AE".
        phone_edt_txt.setDefaultCountry("AE");
        phone_edt = phone_edt_txt.getEditText();
        phone_edt.setHint("PHONE NUMBER");
        phone_edt.setHintTextColor(getResources().getColor(R.color.colorTCGray));
        countryspinner = phone_edt_txt.getSpinner();
        countryspinner.setBackgroundResource(R.color.colorPureWhite);

        // getDimension returns pixels as a float, and they are rounded for LayoutParams; for
        // example, 120.6 becomes 121.
        float height = getResources().getDimension(R.dimen.spinn_height);
        float width  = getResources().getDimension(R.dimen.spinn_width);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(width),Math.round(height));
        countryspinner.setLayoutParams(lp);
        countryspinner.setPadding(20,20,0,0);
        phone_edt.setPadding(20,0,0,0);

        phone_edt.setBackgroundResource(R.color.colorLightGray);
    }

    private void validateEmail()
    {
        // This only warns the user and does not block submission; enabling the button is left to
        // checkValidation.
        if(!email_edt_txt.getText().toString().matches(emailPattern))
        {
            Toast.makeText(getApplicationContext(),"Invalid email",Toast.LENGTH_LONG).show();
            email_edt_txt.setTextColor(Color.RED);
            return;
        }
    }

    private void validatePhone()
    {
        // Validity is whatever PhoneEdtTxt.isValid reports for the entered number and selected
        // country.
        if(!phone_edt_txt.isValid())
        {
            Toast.makeText(getApplicationContext(),"Invalid Phone number",Toast.LENGTH_LONG).show();
            phone_edt.setTextColor(Color.RED);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Only submit_btn is registered with this listener.
        switch (v.getId())
        {
            case R.id.submit_btn :
                // These checks test only for empty text; format checks rely on the button staying
                // disabled until checkValidation passes.
                if(first_name_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter First Name",Toast.LENGTH_LONG).show();
                    return;
                }

                if(last_name_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter Last Name",Toast.LENGTH_LONG).show();
                    return;
                }

                if(email_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter Email",Toast.LENGTH_LONG).show();
                    return;
                }
                if(phone_edt_txt.getPhoneNumber().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter phone number",Toast.LENGTH_LONG).show();
                    return;
                }
                liveAccountVolley();
                break;
        }
    }

    private void liveAccountVolley()
    {
        App app = new App();
        String url = app.LIVE_URL;
        // Both callbacks dismiss this dialog. The isDestroyed guard skips the dismiss if the
        // activity has already gone.
        ProgressDialog pd = new ProgressDialog(LiveAccountActivity.this);
        pd.setMessage("Registering Live Account..");
        pd.show();
        // The login sent with the form comes from the stored user name, not from any field on
        // screen.
        String login = app.getUserName(getApplicationContext(),app.USERNAME);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isDestroyed()) pd.dismiss();
                System.out.println("UserId: " + response);
                try {
                    JSONObject objres = new JSONObject(response);
                    // If either key is missing, getString throws. The catch then only prints the
                    // trace, so no toast appears, though the dialog is already dismissed.
                    String status = objres.getString("status");
                    String message = objres.getString("message");
                    Toast.makeText(LiveAccountActivity.this,message,Toast.LENGTH_SHORT).show();
                    // A JSON boolean true also yields "true" here, because getString converts the
                    // value to a string.
                    if(status.equals("true"))
                    {
                        LiveAccountActivity.this.onBackPressed();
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
                Toast.makeText(LiveAccountActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("login", login);
                params.put("email",email_edt_txt.getText().toString());
                params.put("firstname", first_name_edt_txt.getText().toString());
                params.put("lastname", last_name_edt_txt.getText().toString());
                params.put("phone", phone_edt_txt.getPhoneNumber());
                return params;
            }
        };
        // The timeout is 15000 ms with 0 retries, so a timed-out registration is not resent. The
        // backoff multiplier has no effect with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the shared queue from CustomVolleyRequestQueue, keyed on the
        // application context.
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
        // This runs for the first name, last name and email fields.
        checkValidation();
    }

    private void checkValidation()
    {
        // The button is reset to disabled first, so any failing condition leaves it gray. For
        // example, clearing the last name after the button was enabled disables it again.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));
        if(first_name_edt_txt.getText().toString().equals("") || last_name_edt_txt.getText().toString().equals("")
                || !email_edt_txt.getText().toString().matches(emailPattern) || email_edt_txt.getText().toString().equals("") || !phone_edt_txt.isValid())
            return;
        submit_btn.setEnabled(true);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
    }

    /**
     * Seven keys are read before any field is set, so one missing key throws and leaves every
     * field unfilled.
     */
    private void parseUserProfile(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String userLogin = obj.getString("Login");
            String First_name = obj.getString("Firstname");
            String Last_name = obj.getString("Lastname");
            String Email_id = obj.getString("Email");
            String Address = obj.getString("Address");
            String country = obj.getString("Country");
            String contact_no = obj.getString("Phoneno");

            first_name_edt_txt.setText(First_name);
            last_name_edt_txt.setText(Last_name);
            email_edt_txt.setText(Email_id);
            phone_edt_txt.setPhoneNumber(contact_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
