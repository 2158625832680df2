/*
 * Shows the signed-in user's profile in an editable form and posts changes to the server. onCreate
 * wires the views and attaches the watchers, then fills the fields from the stored profile JSON,
 * so filling them already runs checkValidation on each change. Every later edit re-runs
 * checkValidation, which alone enables the update button, while leaving the email or phone field
 * shows a toast and red text for a bad value. A click re-checks for empty fields and then calls
 * updateProfileVolley, which posts the form and, when the server reports status "true", writes the
 * sent values back into the stored profile.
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

/**
 * Profile edit screen. The activity is the click listener for the update button and the text
 * watcher for the name, email, address and country fields. The button is enabled only while
 * checkValidation passes.
 */
public class MyProfileActivity extends AppCompatActivity implements View.OnClickListener,TextWatcher {


    /**
     * Country picker inside phone_edt_txt, fetched in setPhoneNumberField; only its background,
     * size and padding are changed here.
     */
    Spinner countryspinner;
    /**
     * phone_edt is the inner EditText of phone_edt_txt and stays null until setPhoneNumberField
     * assigns it.
     */
    EditText phone_edt,first_name_edt_txt,last_name_edt_txt,email_edt_txt,address_edt_txt;
    AutoCompleteTextView country_edt_txt;
    PhoneEdtTxt phone_edt_txt;
    Button update_btn;
    String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTV = toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        // The action bar title is blanked so that only the custom toolbar_title text is shown.
        getSupportActionBar().setTitle("");
        toolbarTV.setText("User Profile");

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

        first_name_edt_txt=findViewById(R.id.first_name_edt_txt);
        last_name_edt_txt=findViewById(R.id.last_name_edt_txt);
        email_edt_txt=findViewById(R.id.email_edt_txt);
        address_edt_txt=findViewById(R.id.address_edt_txt);
        country_edt_txt=findViewById(R.id.country_edt_txt) ;
        phone_edt_txt=findViewById(R.id.phone_edt_txt);
        update_btn=findViewById(R.id.update_btn);


        update_btn.setOnClickListener(this);
        // The button starts disabled and gray; only checkValidation switches it on.
        update_btn.setEnabled(false);
        update_btn.setBackgroundColor(update_btn.getContext().getResources().getColor(R.color.colorTCGray));

        // Must run before the phone listeners below, because it assigns phone_edt, which they call
        // methods on.
        setPhoneNumberField();

        first_name_edt_txt.addTextChangedListener(this);
        last_name_edt_txt.addTextChangedListener(this);
        email_edt_txt.addTextChangedListener(this);
        address_edt_txt.addTextChangedListener(this);
        country_edt_txt.addTextChangedListener(this);
        // Any focus change resets the text to black, so red from validateEmail lasts until the
        // field is focused again; leaving an empty field also toasts, since "" fails the pattern.
        email_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                email_edt_txt.setTextColor(Color.BLACK);
                if (!hasFocus) {
                    validateEmail();
                }
            }
        });

        phone_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                phone_edt.setTextColor(Color.BLACK);
                if (!hasFocus) {
                    validatePhone();
                }
            }
        });
        // The phone's inner EditText needs its own watcher, because the activity watcher is
        // attached only to the name, email, address and country fields.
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
        setCountryAdapter();

        // The watchers are already attached, so each setText in parseUserProfile fires
        // afterTextChanged and re-runs checkValidation.
        App app=new App();
        String updatedProfileString=app.getUserProfile(getApplicationContext(), App.USERPROFILE);
        parseUserProfile(updatedProfileString);
    }
    /**
     * Suggestions come from App.COOUNTRY_LIST, but the field still accepts any typed text;
     * checkValidation only requires it to be non-empty.
     */
    private void setCountryAdapter()
    {
        ArrayAdapter adapter=new ArrayAdapter(this,android.R.layout.select_dialog_singlechoice,App.COOUNTRY_LIST);
        country_edt_txt.setThreshold(1);//will start working from first character
        country_edt_txt.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
    }
    /**
     * Sets the phone widget's default country to "AE" and styles its spinner and inner EditText;
     * getDimension returns pixels as floats, which are rounded for the layout params, while the
     * paddings are given in raw pixels.
     */
    private void setPhoneNumberField()
    {
        phone_edt_txt.setDefaultCountry("AE");
        phone_edt = phone_edt_txt.getEditText();
        phone_edt.setHint("PHONE NUMBER");
        phone_edt.setHintTextColor(getResources().getColor(R.color.colorTCGray));

        countryspinner = phone_edt_txt.getSpinner();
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
     * Called only when the email field loses focus; it reports a bad address but never touches the
     * button, which checkValidation governs.
     */
    private void validateEmail() {
        String email = email_edt_txt.getText().toString();
        if (!email.matches(emailPattern)) {
            Toast.makeText(getApplicationContext(), "Invalid email", Toast.LENGTH_LONG).show();
            email_edt_txt.setTextColor(Color.RED);
        }
    }
    /**
     * Called only when the phone field loses focus; validity is whatever phone_edt_txt.isValid
     * reports, and the button state is left to checkValidation.
     */
    private void validatePhone() {
        boolean valid = phone_edt_txt.isValid();

        if (!valid) {
            Toast.makeText(getApplicationContext(), "Invalid Phone number", Toast.LENGTH_LONG).show();
            phone_edt.setTextColor(Color.RED);
        }
    }

    /**
     * All seven keys are read with getString before any field is set, so a missing key or a
     * non-JSON string throws JSONException and leaves every field untouched, with only the stack
     * trace printed.
     */
    private void parseUserProfile(String userProfile) {
        try {
            JSONObject jsObjectNew = new JSONObject(userProfile);

            String login=jsObjectNew.getString("Login");
            String fname=jsObjectNew.getString("Firstname");
            String lname=jsObjectNew.getString("Lastname");
            String email=jsObjectNew.getString("Email");
            String address=jsObjectNew.getString("Address");
            String country=jsObjectNew.getString("Country");
            String phoneno=jsObjectNew.getString("Phoneno");

            first_name_edt_txt.setText(fname);
            last_name_edt_txt.setText(lname);
            email_edt_txt.setText(email);
            address_edt_txt.setText(address);
            country_edt_txt.setText(country);
            phone_edt_txt.setPhoneNumber(phoneno);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A second gate after checkValidation: fields are tested in form order and only the first
     * empty one is reported, e.g. with last name and email both empty only "Please enter Last
     * Name" shows and no request is sent.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case  R.id.update_btn:
                if (first_name_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter First Name",Toast.LENGTH_LONG).show();
                }
                else if (last_name_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter Last Name",Toast.LENGTH_LONG).show();
                }
                else if (email_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter email address",Toast.LENGTH_LONG).show();
                }
                else if (address_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter your address",Toast.LENGTH_LONG).show();
                }
                else if (country_edt_txt.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter your country",Toast.LENGTH_LONG).show();
                }
                else if (phone_edt_txt.getPhoneNumber().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please enter your phone number",Toast.LENGTH_LONG).show();
                }

                else
                {
                    updateProfileVolley();
                }
                break;
        }

    }
    /**
     * Shows a progress dialog, posts the form to App.UPDATE_PROFILE_URL through the shared Volley
     * queue and dismisses the dialog in either callback; the login sent is the stored user name
     * read here when the request is built.
     */
    private void updateProfileVolley() {
        App app=new App();
        String url = app.UPDATE_PROFILE_URL;
        String userName=app.getUserName(getApplicationContext(),app.USERNAME);

        ProgressDialog pd = new ProgressDialog(MyProfileActivity.this);
        pd.setMessage("Updating..");
        pd.show();
        // The response must be a JSON object with "message", which is shown as a toast. A non-JSON
        // body is only logged, after the dialog is dismissed.
        StringRequest updateProfile = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed only while the activity is not destroyed, because the
                // reply can arrive after the user has left this screen.
                if (!isDestroyed()) pd.dismiss();
                try {

                    System.out.println("UserId: "+response);
                    JSONObject jsObjectNew = new JSONObject(response);

                    String message = jsObjectNew.getString("message");

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // After a successful update the stored profile takes the sent values, so the
                    // form reopens with them.
                    if (jsObjectNew.getString("status").equals("true")) {
                        // The stored profile is re-read and only six keys are overwritten, so any
                        // other key, such as "Login", keeps its stored value.
                        JSONObject profile = new JSONObject(app.getUserProfile(getApplicationContext(), App.USERPROFILE));
                        profile.put("Firstname", first_name_edt_txt.getText().toString());
                        profile.put("Lastname", last_name_edt_txt.getText().toString());
                        profile.put("Email", email_edt_txt.getText().toString());
                        profile.put("Address", address_edt_txt.getText().toString());
                        profile.put("Country", country_edt_txt.getText().toString());
                        profile.put("Phoneno", phone_edt_txt.getPhoneNumber());
                        app.saveUserProfile(getApplicationContext(), App.USERPROFILE, String.valueOf(profile));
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
                // Timeouts, connection failures and error status codes all arrive here and get the
                // same generic toast.
                if (!isDestroyed()) pd.dismiss();
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", userName);
                params.put("fname", first_name_edt_txt.getText().toString());
                params.put("lname", last_name_edt_txt.getText().toString());
                params.put("email", email_edt_txt.getText().toString());
                params.put("address", address_edt_txt.getText().toString());
                params.put("country", country_edt_txt.getText().toString());
                params.put("pno", phone_edt_txt.getPhoneNumber());

                return params;
            }
        };
        // 15000 ms timeout with 0 retries: a request not answered within 15 s goes straight to
        // onErrorResponse and is never resent.
        updateProfile.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(MyProfileActivity.this).getRequestQueue();
        requestQueue.add(updateProfile);
    }

    /**
     * Shared by the name, email, address and country fields; the other two TextWatcher methods are
     * left empty.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        checkValidation();
    }

    /**
     * Disables and grays the button first, then enables it and turns it red only when every field
     * passes, so one failing field, e.g. an email of "a@b" with no dot part, leaves it off.
     */
    private void checkValidation()
    {
        update_btn.setEnabled(false);
        update_btn.setBackgroundColor(update_btn.getContext().getResources().getColor(R.color.colorTCGray));

        // This runs on every edit of name, email, address, country and phone.
        if (!first_name_edt_txt.getText().toString().equals("")&&
                !last_name_edt_txt.getText().toString().equals("")&&
                email_edt_txt.getText().toString().matches(emailPattern) && !email_edt_txt.getText().toString().equals("") &&
                !address_edt_txt.getText().toString().equals("") && !country_edt_txt.getText().toString().equals("")
                && phone_edt_txt.isValid())
        {
            update_btn.setEnabled(true);
            update_btn.setBackgroundColor(update_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }

    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
