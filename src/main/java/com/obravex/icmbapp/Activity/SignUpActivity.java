/*
 * Runs a two-step account sign-up screen. In the first step the user types a username and
 * `checkUserNameVolley` POSTs it. If the reply's status is "true", `chooseSignUpLinearLayout`
 * hides that step, shows the full form and copies the name into it. Text watchers and focus
 * listeners on the form call `checkValidation`, `validateEmail` and `validatePhone`. These colour
 * bad input red and enable the sign-up button only when the required fields pass. Clicking sign-up
 * runs an ordered set of checks and then `signUpVolley`, which POSTs every field and closes the
 * screen on success. Both network calls share one request queue, and both show a progress dialog
 * until their callback runs.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * `user_name_edt_txt` is the first-step entry sent for the availability check.
     * `user_name_signup_edt_txt` is the second-step copy sent as "login" at sign-up. `phone_edt`
     * is not bound from the layout; `setPhoneNumberField` takes it from `phone_edt_txt`.
     */
    EditText user_name_edt_txt,user_name_signup_edt_txt,first_name_edt_txt,last_name_edt_txt,password_edt_txt,confirm_pass_edt_txt,email_edt_txt,
            confirm_email_edt_txt,address_edt_txt,phone_edt;
    AutoCompleteTextView country_edt_txt;
    PhoneEdtTxt phone_edt_txt;
    Button check_uname_btn, signup_btn,change_uname_btn;
    LinearLayout username_avail_ln, signup_ln;
    private RequestQueue mRequestQueue;
    App app;
    ProgressDialog  pd ;
    Spinner countryspinner;
    String   emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        App.hideKeyboard(SignUpActivity.this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so that only the custom `toolbar_title` text view
        // shows "Create Account".
        getSupportActionBar().setTitle("");
        mTitle.setText("Create Account");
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
        // The single queue used by both `checkUserNameVolley` and `signUpVolley`.
        mRequestQueue = CustomVolleyRequestQueue.getInstance(this).getRequestQueue();
        user_name_edt_txt = findViewById(R.id.user_name_edt_txt);
        user_name_signup_edt_txt = findViewById(R.id.user_name_signup_edt_txt);
        first_name_edt_txt = findViewById(R.id.first_name_edt_txt);
        last_name_edt_txt = findViewById(R.id.last_name_edt_txt);
        password_edt_txt = findViewById(R.id.password_edt_txt);
        confirm_pass_edt_txt = findViewById(R.id.confirm_pass_edt_txt);
        email_edt_txt = findViewById(R.id.email_edt_txt);
        confirm_email_edt_txt = findViewById(R.id.confirm_email_edt_txt);
        address_edt_txt = findViewById(R.id.address_edt_txt);
        country_edt_txt = findViewById(R.id.country_edt_txt);
        phone_edt_txt = findViewById(R.id.phone_edt_txt);
        check_uname_btn = findViewById(R.id.check_uname_btn);
        username_avail_ln = findViewById(R.id.username_avail_ln);
        signup_ln = findViewById(R.id.signup_ln);
         // Starts in the first step, with the username check visible and the sign-up form hidden.
         chooseCheckUnameAvailLinearLayout();

        signup_btn = findViewById(R.id.signup_btn);
        change_uname_btn = findViewById(R.id.change_uname_btn);
        // Sign-up stays disabled and grey until `checkValidation` finds every required field
        // acceptable.
        signup_btn.setEnabled(false);
        signup_btn.setBackgroundColor(signup_btn.getContext().getResources().getColor(R.color.colorTCGray));

        // Must run before the phone listeners below, because `phone_edt` is only assigned inside
        // this call; registering them earlier would dereference null.
        setPhoneNumberField();
        check_uname_btn.setOnClickListener(this);
        signup_btn.setOnClickListener(this);
        change_uname_btn.setOnClickListener(this);

        // Each edit to these fields reaches `afterTextChanged` and so `checkValidation`. Neither
        // username field is watched, so editing the username never changes the button state.
        first_name_edt_txt.addTextChangedListener(this);
        last_name_edt_txt.addTextChangedListener(this);
        email_edt_txt.addTextChangedListener(this);
        password_edt_txt.addTextChangedListener(this);
        confirm_pass_edt_txt.addTextChangedListener(this);
        confirm_email_edt_txt.addTextChangedListener(this);
        address_edt_txt.addTextChangedListener(this);
        country_edt_txt.addTextChangedListener(this);

        // Any focus change first resets the email colour to black. On blur, `validateEmail` may
        // turn it red again, and the password pair is re-compared so the confirm field's colour
        // stays current.
        email_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                email_edt_txt.setTextColor(Color.BLACK);
                if (!hasFocus) {
                   validateEmail();

                    if (password_edt_txt.getText().toString().equals(confirm_pass_edt_txt.getText().toString())) {
                       confirm_pass_edt_txt.setTextColor(Color.BLACK);
                   }
                   else {
                       confirm_pass_edt_txt.setTextColor(Color.RED);
                   }

                }

            }
        });
        // Same pattern as email: reset to black, then on blur let `validatePhone` mark an invalid
        // number red with a toast.
        phone_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phone_edt.setTextColor(Color.BLACK);
                if (!hasFocus) {
                    validatePhone();
                }
            }
        });

        // Re-compares the two passwords when the password field loses focus. Two empty fields
        // count as equal and stay black.
        password_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (password_edt_txt.getText().toString().equals(confirm_pass_edt_txt.getText().toString())) {
                        confirm_pass_edt_txt.setTextColor(Color.BLACK);
                    }
                    else {
                        confirm_pass_edt_txt.setTextColor(Color.RED);
                    }
                }
            }
        });

        // Same comparison as for the password field, run when the confirm field itself loses
        // focus.
        confirm_pass_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (password_edt_txt.getText().toString().equals(confirm_pass_edt_txt.getText().toString())) {
                        confirm_pass_edt_txt.setTextColor(Color.BLACK);
                    }
                    else {
                        confirm_pass_edt_txt.setTextColor(Color.RED);
                    }
                }
            }
        });

        confirm_email_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (email_edt_txt.getText().toString().equals(confirm_email_edt_txt.getText().toString())) {
                        confirm_email_edt_txt.setTextColor(Color.BLACK);
                    }
                    else {
                        confirm_email_edt_txt.setTextColor(Color.RED);
                    }
                }
            }
        });

        // The phone field gets its own watcher so that phone edits also rerun `checkValidation`;
        // without it, phone validity would only be re-checked when another field changed.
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
        setCountryAdapter();

    }

    private void setCountryAdapter() {
        // Suggestions come from `App.COOUNTRY_LIST`. A threshold of 1 shows matches after the
        // first typed character. The field stays free text, so any non-empty entry passes the
        // later checks even if it is not in the list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, App.COOUNTRY_LIST);
         country_edt_txt.setThreshold(1);
         country_edt_txt.setAdapter(adapter);

    }

    private void setPhoneNumberField() {
        // Preselects a default country in the `PhoneEdtTxt` spinner; the number's validity and
        // formatting are judged by that component.
        phone_edt_txt.setDefaultCountry("AE");
        phone_edt = phone_edt_txt.getEditText();
        phone_edt.setHint("PHONE NUMBER");
        phone_edt.setHintTextColor(getResources().getColor(R.color.colorTCGray));
        countryspinner = phone_edt_txt.getSpinner();
        countryspinner.setBackgroundResource(R.color.colorPureWhite);
        // `getDimension` returns pixels as a float, and these are rounded for the int-based
        // `LayoutParams`; for example, 40.6 px becomes 41.
        float height = getResources().getDimension (R.dimen.spinn_height);
        float width = getResources().getDimension(R.dimen.spinn_width);
        LinearLayout.LayoutParams countryLayoutParam = new LinearLayout.LayoutParams(Math.round(width), Math.round(height));
        countryspinner.setLayoutParams(countryLayoutParam);
        // Padding values here are raw pixels, not dp, so the visual gap varies with screen
        // density.
        countryspinner.setPadding(20,20,0,0);
        phone_edt.setPadding(20,0,0,0);
        phone_edt.setBackgroundResource(R.color.colorLightGray);
    }



    private void validateEmail() {
        // An empty field fails the pattern too, so leaving the email blank and moving focus away
        // shows "Invalid email".
        if (!email_edt_txt.getText().toString().matches(emailPattern)) {
            // Set error message for email field
            Toast.makeText(this.getApplicationContext(), "Invalid email",
                    Toast.LENGTH_LONG).show();
            email_edt_txt.setTextColor(Color.RED);
        }

    }

    /**
     * Method to validate the phone fields and set
     * the respective error message.
     */
    private void validatePhone() {
        // The decision rests entirely on `PhoneEdtTxt.isValid()`; this method only reports the
        // result with a toast and red text.
        if (!phone_edt_txt.isValid()) {
            // Set error message for phone field
            Toast.makeText(this.getApplicationContext(), "Invalid Phone number",
                    Toast.LENGTH_LONG).show();
            phone_edt.setTextColor(Color.RED);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, since one listener serves all three buttons.
        switch (v.getId()){
            case R.id.check_uname_btn:
                // Only a completely empty name is refused; a name of spaces is sent for checking
                // as is.
                if (user_name_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(this.getApplicationContext(), "Please enter a User Name",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    checkUserNameVolley();
                }

                break;
            case R.id.signup_btn:
                // The checks run in order and only the first failure is reported. For example,
                // with an empty last name and mismatched passwords, the user sees only "Please
                // enter Last Name". The confirm fields are not part of `checkValidation`'s
                // enabling test, so the mismatch messages can still appear after the button is
                // enabled.
                if(user_name_signup_edt_txt.getText().toString().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter User Name",
                            Toast.LENGTH_LONG).show();
                }
                else if(first_name_edt_txt.getText().toString().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter First Name",
                            Toast.LENGTH_LONG).show();
                }
                else if(last_name_edt_txt.getText().toString().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter Last Name",
                            Toast.LENGTH_LONG).show();
                }
                else if(password_edt_txt.getText().toString().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter a password",
                            Toast.LENGTH_LONG).show();
                } else if(!(confirm_pass_edt_txt.getText().toString().equals(password_edt_txt.getText().toString()))){

                    Toast.makeText(this.getApplicationContext(), "Passwords does not matches!",
                            Toast.LENGTH_LONG).show();

                }
                else if(email_edt_txt.getText().toString().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter email address",
                            Toast.LENGTH_LONG).show();
                }
                else if(!(confirm_email_edt_txt.getText().toString().equals(email_edt_txt.getText().toString()))){

                    Toast.makeText(this.getApplicationContext(), "Email does not matches!",
                            Toast.LENGTH_LONG).show();

                }

                else if(address_edt_txt.getText().toString().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter your address",
                            Toast.LENGTH_LONG).show();
                }

                else if(country_edt_txt.getText().toString().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter your country",
                            Toast.LENGTH_LONG).show();
                }
               else if(phone_edt_txt.getPhoneNumber().equals("")){

                    Toast.makeText(this.getApplicationContext(), "Please enter your phone number",
                            Toast.LENGTH_LONG).show();
                }
                else {

                   signUpVolley();
                }
                break;
            case R.id.change_uname_btn:
                // Returns to the first step. The form keeps its contents, and the name is copied
                // over again after the next successful check.
                chooseCheckUnameAvailLinearLayout();
                break;
        }
    }



    private void checkUserNameVolley() {

        String url = App.UNAME_AVAILABILITY_URL;
        // This local dialog, not the `pd` field, is the one the callbacks capture and dismiss.
        final ProgressDialog pd = new ProgressDialog(SignUpActivity.this);
        pd.setMessage("Checking Availability");
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog is gone on both the success and the
                        // parse-failure paths.
                        if (!isDestroyed()) pd.dismiss();
                        System.out.println("UserId: " + response);
                        String status,message;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // `getString` also returns "true" for a JSON boolean `true`, so either
                            // form passes the test. A missing "status" or "message" key throws and
                            // lands in the catch block.
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("message");
                            // The server's message is shown whether or not the name is available;
                            // only a "true" status moves on to the form.
                            Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
                            if(status.equals("true")) {
                                chooseSignUpLinearLayout();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (!isDestroyed()) pd.dismiss();
                            Toast.makeText(SignUpActivity.this, "Something wrong", Toast.LENGTH_LONG).show();

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isDestroyed()) pd.dismiss();
                        error.printStackTrace();
                        Toast.makeText(SignUpActivity.this, "Something wrong", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these parameters when it builds the form-encoded body. The value
                // sent is the field's text at that moment, not necessarily at the click.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("username", user_name_edt_txt.getText().toString());
                return parameters;
            }
        };

        // A 15-second timeout with zero retries means exactly one attempt; the backoff multiplier
        // has no effect when there are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    private void chooseSignUpLinearLayout(){
        // Together with `chooseCheckUnameAvailLinearLayout`, this keeps exactly one of the two
        // step layouts visible at a time.
        signup_ln.setVisibility(View.VISIBLE);
        username_avail_ln.setVisibility(View.GONE);
        // Copies the name that was checked. This copy, not the first-step field, is what
        // `signUpVolley` sends as "login".
        user_name_signup_edt_txt.setText(user_name_edt_txt.getText().toString());
    }
    private void chooseCheckUnameAvailLinearLayout(){
        signup_ln.setVisibility(View.GONE);
        username_avail_ln.setVisibility(View.VISIBLE);
    }


    private void signUpVolley() {

        String REGISTER_URL = App.SIGNUPURL;
       final ProgressDialog pd = new ProgressDialog(SignUpActivity.this);
        pd.setMessage("loading");
        pd.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissal is skipped once the activity is destroyed, since the dialog's
                        // window no longer exists then.
                        if (!isDestroyed()) pd.dismiss();
                        System.out.println("UserId: " + response);
                        String status;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            status = jsonObject.getString("status");
                            // On success the user is told to verify by email, and `onBackPressed`
                            // leaves this screen. Any other status gives the generic message, and
                            // the server's reply text is not shown.
                            if(status.equals("true")){
                                Toast.makeText(SignUpActivity.this, " Account Created successfully. We have sent you a mail. Please verify your email address to login.", Toast.LENGTH_LONG).show();
                              onBackPressed();
                            }
                            else {
                                Toast.makeText(SignUpActivity.this, "Something wrong", Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUpActivity.this, "Something wrong", Toast.LENGTH_LONG).show();

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isDestroyed()) pd.dismiss();
                        error.printStackTrace();
                        Toast.makeText(SignUpActivity.this, "Something wrong", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                // Both the password and its confirmation are sent. "pno" comes from
                // `PhoneEdtTxt.getPhoneNumber()` rather than from the raw text in `phone_edt`.
                parameters.put("login", user_name_signup_edt_txt.getText().toString());
                parameters.put("fname", first_name_edt_txt.getText().toString());
                parameters.put("lname",last_name_edt_txt.getText().toString());
                parameters.put("email", email_edt_txt.getText().toString());
                parameters.put("pwd",password_edt_txt.getText().toString());
                parameters.put("cpwd",confirm_pass_edt_txt.getText().toString());
                parameters.put("address",address_edt_txt.getText().toString());
                parameters.put("country",country_edt_txt.getText().toString());
                parameters.put("pno",phone_edt_txt.getPhoneNumber());

                return parameters;
            }
        };

        // Same single-attempt policy as the availability check, so a slow server yields "Something
        // wrong" after 15 seconds, with no resend.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }





    /**
     * `beforeTextChanged` and `onTextChanged` are empty because only `afterTextChanged` is used;
     * they exist to satisfy `TextWatcher`.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by all eight watched form fields; it rechecks the whole form rather than only the
        // field that changed.
        checkValidation();

    }

    private void checkValidation() {
        // Each call first resets to disabled, grey and black, then re-enables and recolours from
        // the current text. The result never depends on an earlier call; for example, clearing the
        // first name on a ready form disables the button at once.
        signup_btn.setEnabled(false);
        signup_btn.setBackgroundColor(signup_btn.getContext().getResources().getColor(R.color.colorTCGray));
        confirm_pass_edt_txt.setTextColor(Color.BLACK);
        confirm_email_edt_txt.setTextColor(Color.BLACK);

        // The button is enabled only if first name, last name, password, address and country are
        // non-empty, the email fits `emailPattern` and `phone_edt_txt.isValid()` is true. Matching
        // confirm fields and the username are not required here.
        if (!first_name_edt_txt.getText().toString().equals("") && !last_name_edt_txt.getText().toString().equals("")
                && !password_edt_txt.getText().toString().equals("")
                && email_edt_txt.getText().toString().matches(emailPattern) && !email_edt_txt.getText().toString().equals("") &&
                !address_edt_txt.getText().toString().equals("") && !country_edt_txt.getText().toString().equals("") && phone_edt_txt.isValid())  {
            signup_btn.setEnabled(true);
            signup_btn.setBackgroundColor(signup_btn.getContext().getResources().getColor(R.color.colorTCRed));

        }
        // A confirm field turns red only when it differs from its partner. Because of the earlier
        // reset, a pair that matches again goes back to black on the next edit.
        if (!(confirm_pass_edt_txt.getText().toString().equals(password_edt_txt.getText().toString()))) {
            confirm_pass_edt_txt.setTextColor(Color.RED);

        }
        if (!(confirm_email_edt_txt.getText().toString().equals(email_edt_txt.getText().toString()))) {

            confirm_email_edt_txt.setTextColor(Color.RED);

        }
    }
}
