/*
 * Drives a demo-account sign-up form that is prefilled from the saved user profile and posted to
 * the server with Volley. The fragment watches the text fields, and every edit reruns
 * checkValidation, which keeps the register button gray and disabled until name, email, country
 * and phone all pass. A click checks the fields again in a fixed order and either shows a toast
 * for the first bad field or calls registerDemoAccountVolley. That method shows a progress dialog,
 * posts the form, and clears the form when the reply is "1". Email and phone are also checked when
 * they lose focus, which turns their text red if invalid.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
 * The fragment itself is the TextWatcher for the five plain text fields, so its single
 * afterTextChanged serves all of them, while the phone EditText, which comes from PhoneEdtTxt,
 * gets its own anonymous watcher.
 */
public class DemoAccountFragment extends Fragment implements TextWatcher {

    PhoneEdtTxt phone_edt_txt;
    EditText name_edt_txt, email_edt_txt, city_edt_txt, address_edt_txt, phone_edt;
    Spinner countryspinner;
    AutoCompleteTextView country_edt_txt;
    Button register_btn;
    String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
    ProgressDialog pd;

    public DemoAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_demo_account, container, false);

        name_edt_txt = view.findViewById(R.id.name_edt_txt);
        email_edt_txt = view.findViewById(R.id.email_edt_txt);
        city_edt_txt = view.findViewById(R.id.city_edt_txt);
        country_edt_txt = view.findViewById(R.id.country_edt_txt);
        address_edt_txt = view.findViewById(R.id.address_edt_txt);

        register_btn = view.findViewById(R.id.register_btn);
        // The button starts disabled and gray, and in this file only checkValidation turns it on.
        register_btn.setEnabled(false);
        register_btn.setBackgroundColor(register_btn.getContext().getResources().getColor(R.color.colorTCGray));


        //listener for edittext
        name_edt_txt.addTextChangedListener(this);
        email_edt_txt.addTextChangedListener(this);
        city_edt_txt.addTextChangedListener(this);
        country_edt_txt.addTextChangedListener(this);
        address_edt_txt.addTextChangedListener(this);

        App.hideKeyboard(getActivity());

        // This must run before the phone listeners below are attached, because it assigns
        // phone_edt, and before any text changes, because checkValidation calls
        // phone_edt_txt.isValid().
        setPhoneNumberField(view);

        //register button on click event
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                App.hideKeyboard(getActivity());

                // The checks run in the order name, email, phone, country, and only the first
                // failing one shows a toast; city and address are never checked.
                if (name_edt_txt.getText().toString().equals("")) {

                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Name", Toast.LENGTH_LONG).show();

                } else if (!email_edt_txt.getText().toString().matches(emailPattern) || email_edt_txt.getText().toString().equals("")) {

                    Toast.makeText(getActivity().getApplicationContext(), "Please check your email address", Toast.LENGTH_LONG).show();

                } else if (phone_edt_txt.getPhoneNumber().equals("")) {

                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your phone number", Toast.LENGTH_LONG).show();

                } else if (country_edt_txt.getText().toString().equals("")) {

                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your country", Toast.LENGTH_LONG).show();

                } else {

                    registerDemoAccountVolley();
                }
            }
        });

        //validation on focusing and out of focusing edt txt

        //for email
        email_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Any focus change resets the colour to black, so a red mark from an earlier
                // failed check clears when the user returns to the field.
                email_edt_txt.setTextColor(Color.BLACK);
                if (!hasFocus) {

                    validateEmail();
                }
            }
        });

        //for phone
        phone_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                phone_edt.setTextColor(Color.BLACK);
                if (!hasFocus) {

                    validatePhone();
                }
            }
        });

        //listener for the phone edittext
        phone_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Phone edits rerun the same check as the other fields, so fixing only the phone
                // can enable the button.
                checkValidation();
            }
        });

        //setting country name in autocompletetxtview
        setCountryAdapter();

        //setting userdata from the saved user profile
        App app = new App();
        String userProfile = app.getUserProfile(getActivity().getApplicationContext(), App.USERPROFILE);
        // This runs after every watcher is attached, so the setText calls inside it trigger
        // checkValidation, and a complete profile can leave the button enabled as soon as the form
        // opens.
        parseUserProfile(userProfile);

        return view;
    }

    private void setCountryAdapter() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.select_dialog_singlechoice, App.COOUNTRY_LIST);
        // With a threshold of 1, country suggestions appear after the first typed character.
        country_edt_txt.setThreshold(1 );
        country_edt_txt.setAdapter(adapter);
    }


    //configuring the phone edittext and the country spinner
    private void setPhoneNumberField(View view) {

        phone_edt_txt = view.findViewById(R.id.phone_edt_txt);
        phone_edt_txt.setDefaultCountry("AE");
        phone_edt = phone_edt_txt.getEditText();
        phone_edt.setHint("PHONE NUMBER");
        phone_edt.setHintTextColor(getResources().getColor(R.color.colorTCGray));
        countryspinner = phone_edt_txt.getSpinner();
        countryspinner.setBackgroundResource(R.color.colorPureWhite);
        float spn_height = getResources().getDimension(R.dimen.spinn_height);
        float spn_width = getResources().getDimension(R.dimen.spinn_width);

        // getDimension returns pixels as a float, so each size is rounded to a whole pixel; for
        // example, 47.6 becomes 48.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(spn_width), Math.round(spn_height));
        countryspinner.setLayoutParams(params);

        countryspinner.setPadding(20,20,0,0);
        phone_edt.setPadding(20,0,0,0);
        phone_edt.setBackgroundResource(R.color.colorLightGray);
    }

    //validate emailaddress
    private void validateEmail() {

        if (!email_edt_txt.getText().toString().matches(emailPattern)){

            Toast.makeText(getActivity().getApplicationContext(), "Invalid email", Toast.LENGTH_LONG).show();
            email_edt_txt.setTextColor(Color.RED);
        }
    }

    //validate phone
    private void validatePhone() {

        // Validity is left wholly to PhoneEdtTxt.isValid, so an empty or malformed number both
        // take this branch.
        if (!phone_edt_txt.isValid()) {

            Toast.makeText(getActivity().getApplicationContext(), "Invalid Phone number", Toast.LENGTH_LONG).show();
            phone_edt.setTextColor(Color.RED);
        }
    }

    private void registerDemoAccountVolley() {

        String URL = App.DEMO_ACCOUNT_URL;
        // A local dialog, so both callbacks below dismiss the one shown for this request.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Registering..");
        pd.show();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity, and this
                        // return stops the getActivity().getApplicationContext() calls below from
                        // running on null.
                        if (getActivity() == null) return;

                        System.out.println("UserId: " + response);
                        // Dismissed before branching so the dialog closes on success and failure
                        // alike.
                        pd.dismiss();
                        // Only the exact body "1" counts as success; any other text, including an
                        // empty body, shows the generic error.
                        if (response.equals("1")) {

                            //reset the edittexts
                            name_edt_txt.setText("");
                            // Clearing the fields fires the watchers, so checkValidation disables
                            // the button again after a successful registration.
                            email_edt_txt.setText("");
                            city_edt_txt.setText("");
                            country_edt_txt.setText("");
                            address_edt_txt.setText("");
                            phone_edt_txt.setPhoneNumber("");
                            Toast.makeText(getActivity().getApplicationContext(), "Demo account successfully registered. Please check your mail for more info.", Toast.LENGTH_LONG).show();

                        } else {

                            Toast.makeText(getActivity().getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;

                // On a timeout or network error the dialog closes and the user is told.
                pd.dismiss();
                error.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the form-encoded body, so the values are
                // read at send time. Only these four fields are sent; city and address are not
                // part of the body.
                params.put("name", name_edt_txt.getText().toString());
                params.put("email", email_edt_txt.getText().toString());
                params.put("phone", phone_edt_txt.getPhoneNumber());
                params.put("country", country_edt_txt.getText().toString());

                return params;
            }
        };

        //set connection time out, no retries
        int DEFAULT_TIME_OUT = 15000;
        // A 15-second timeout with zero retries means the POST is sent once, and a slow server
        // goes straight to onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        queue.add(stringRequest);
    }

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

    //whenever text change this method determines where to enable/disabled the button
    private void checkValidation() {

        // The button is reset to disabled first, so any edit that breaks one rule grays it out
        // again without a separate else branch.
        register_btn.setEnabled(false);
        register_btn.setBackgroundColor(register_btn.getContext().getResources().getColor(R.color.colorTCGray));

        // The phone must pass isValid here, which is stricter than the click handler's non-empty
        // check; because the button stays disabled otherwise, that weaker check is only reached
        // with a valid number.
        if (!name_edt_txt.getText().toString().equals("")
                && email_edt_txt.getText().toString().matches(emailPattern)
                && !email_edt_txt.getText().toString().equals("")
                && !country_edt_txt.getText().toString().equals("")
                && phone_edt_txt.isValid()) {

            register_btn.setEnabled(true);
            register_btn.setBackgroundColor(register_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }
    }

    //set registered userdata in to the editext
    private void parseUserProfile(String userProfile){

        try {

            // The getString calls that follow throw JSONException when a key is missing, and the
            // catch then skips every setText, so a partial profile fills nothing.
            JSONObject jsonObject = new JSONObject(userProfile);

            // The value is discarded, but a profile without a Login key still throws here and
            // leaves the form empty.
            jsonObject.getString("Login");
            String first_name = jsonObject.getString("Firstname");
            String last_name = jsonObject.getString("Lastname");
            String email = jsonObject.getString("Email");
            String address = jsonObject.getString("Address");
            String country = jsonObject.getString("Country");
            String phone = jsonObject.getString("Phoneno");

            // First and last names are joined with one space; for example, "Jane" and "Doe" give
            // "Jane Doe".
            name_edt_txt.setText(first_name + " " + last_name);
            email_edt_txt.setText(email);
            phone_edt_txt.setPhoneNumber(phone);
            country_edt_txt.setText(country);
            address_edt_txt.setText(address);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
