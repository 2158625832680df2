/*
 * Shows a contact form whose send button is enabled only while all five text fields are filled,
 * the email matches a pattern and the phone widget reports a valid number. On send it posts the
 * six values to a server with Volley and shows the server's message. onCreateView finds the views
 * and registers the fragment as text watcher, click listener and touch listener. It then prefills
 * name, email and phone from a stored profile JSON string. Other views open external profile
 * pages, the dialer or a chat activity, and a map view centres on one fixed coordinate once the
 * map is ready.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obravex.icmbapp.Activity.LiveChatActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;
import com.obravex.icmbapp.Segmentation.PhoneEdtTxt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single TextWatcher for the five plain text fields, the click listener for every
 * button and row, and the touch listener for the enquiry field, so each shared handler switches on
 * the view id or rechecks the whole form.
 */
public class MeetUsFragment extends Fragment implements View.OnTouchListener,
        View.OnClickListener, TextWatcher
{
    // Key variable value declaration
    EditText name_edt_txt, email_edt_txt, subject_edt_txt, enquiry_type_edt_txt,
            message_edt_txt;
    Button send_btn, fb_link, gplus_link, insta_link, twitter_link, chat_btn;
    LinearLayout call_tc_rel, live_chat_rel;
    /**
     * Composite phone widget with a country spinner and an inner EditText; it is assigned in
     * setPhoneNumberField, and its getPhoneNumber and isValid drive the phone checks.
     */
    PhoneEdtTxt phone_edt_txt;
    EditText phone_edt;
    Spinner countryspinner;

    /**
     * Stays null until onMapReady assigns it, so map calls are made only from that callback.
     */
    GoogleMap map;
    MapView mapView;

    ProgressDialog pd;
    String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_meet_us, container, false);

        // Variable Initialization
        name_edt_txt = rootview.findViewById(R.id.name_edt_txt);
        email_edt_txt = rootview.findViewById(R.id.email_edt_txt);
        subject_edt_txt = rootview.findViewById(R.id.subject_edt_txt);
        enquiry_type_edt_txt = rootview
                .findViewById(R.id.enquiry_type_edt_txt);
        message_edt_txt = rootview.findViewById(R.id.message_edt_txt);
        send_btn = rootview.findViewById(R.id.send_btn);
        fb_link = rootview.findViewById(R.id.fb_link);
        gplus_link = rootview.findViewById(R.id.gplus_link);
        insta_link = rootview.findViewById(R.id.insta_link);
        twitter_link = rootview.findViewById(R.id.twitter_link);
        chat_btn = rootview.findViewById(R.id.chat_btn);
        call_tc_rel = rootview.findViewById(R.id.call_tc_rel);
        live_chat_rel = rootview.findViewById(R.id.live_chat_rel);

        // Must run before the phone listeners further down, because it is what assigns phone_edt;
        // calling it later would leave phone_edt null there.
        setPhoneNumberField(rootview);

        // Validation
        name_edt_txt.addTextChangedListener(this);
        email_edt_txt.addTextChangedListener(this);
        subject_edt_txt.addTextChangedListener(this);
        enquiry_type_edt_txt.addTextChangedListener(this);
        message_edt_txt.addTextChangedListener(this);

        // The button starts disabled and gray; only checkValidation turns it on and red.
        send_btn.setEnabled(false);
        send_btn.setBackgroundColor(send_btn
                .getContext()
                .getResources()
                .getColor(R.color.colorTCGray));

        // Click Listener
        send_btn.setOnClickListener(this);
        fb_link.setOnClickListener(this);
        gplus_link.setOnClickListener(this);
        insta_link.setOnClickListener(this);
        twitter_link.setOnClickListener(this);
        chat_btn.setOnClickListener(this);
        call_tc_rel.setOnClickListener(this);
        live_chat_rel.setOnClickListener(this);

        // The enquiry field is filled from a popup menu on touch instead of by typing.
        enquiry_type_edt_txt.setOnTouchListener(this);

        // Loading map
        mapView = rootview.findViewById(R.id.map);
        // A MapView needs onCreate with the saved state, plus onResume, before it draws anything.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // The map field is set just before this call, so updateMapByLocation never sees a
                // null map here.
                updateMapByLocation(13.156757937156693, -61.22127402520728);
            }
        });

        /**
         * Validation
         */
        email_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Resets the colour on every focus change, so red left by a failed check clears
                // when the user comes back to fix the field.
                email_edt_txt.setTextColor(Color.BLACK);

                if (!hasFocus)
                {
                    validateEmail();
                }
            }
        });

        // Validation
        phone_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phone_edt.setTextColor(Color.BLACK);

                if (!hasFocus)
                {
                    validatePhone();
                }
            }
        });
        // The fragment's own watcher is not attached to the phone EditText, so this one reruns
        // checkValidation, which reads the widget's isValid, on each phone edit.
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

        // Parsing user profile data
        parseUserProfile(new App().
                getUserProfile(getActivity().getApplicationContext(), App.USERPROFILE));

        return rootview;
    }

    private void setPhoneNumberField(View rootview) {

        phone_edt_txt = rootview.findViewById(R.id.phone_edt_txt);
        // Sets the spinner's starting country code; users can still pick another.
        phone_edt_txt.setDefaultCountry("AE");
        phone_edt = phone_edt_txt.getEditText();
        phone_edt.setHint("PHONE NUMBER");
        phone_edt.setHintTextColor(getResources().getColor(R.color.colorTCGray));

        countryspinner = phone_edt_txt.getSpinner();
        countryspinner.setBackgroundResource(R.color.colorPureWhite);

        // Spinner height and width values from dimens.xml
        float spinn_height_float = getResources().getDimension(R.dimen.spinn_height);
        float spinn_width_float = getResources().getDimension(R.dimen.spinn_width);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams
                (
                        Math.round(spinn_width_float), Math.round(spinn_height_float)
                );

        // Add layout params
        countryspinner.setLayoutParams(lparams);
        // These paddings are raw pixels, not density-independent units.
        countryspinner.setPadding(20, 20, 0, 0);

        phone_edt.setPadding(20, 0, 0, 0);
        phone_edt.setBackgroundResource(R.color.colorLightGray);
    }
    private void updateMapByLocation(Double latitude, Double longitude) {
        // Updating Map location
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom 14 is used here; the location screen uses a closer 16.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title("SampleFirm");
        map.addMarker(options);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Acting only on ACTION_UP opens one popup per tap, not one per down or move event, and
        // returning false lets the EditText still handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            switch (v.getId())
            {
                case R.id.enquiry_type_edt_txt:
                {
                    enquiryTypePopup();
                }
            }

        }
        return false;
    }

    private void enquiryTypePopup() {

        PopupMenu popupmenu = new PopupMenu(getActivity(), enquiry_type_edt_txt);
        popupmenu.getMenuInflater().inflate(R.menu.popup_menu_enquiry_type, popupmenu.getMenu());

        popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // setText fires the fragment's TextWatcher, so picking an item reruns
                // checkValidation.
                enquiry_type_edt_txt.setText(item.getTitle());

                return true;
            }
        });

        popupmenu.show();
    }

    @Override
    public void onClick(View v) {

        // The send case repeats the checks even though the button is enabled only after
        // checkValidation passed; only the first failing check shows a toast.
        switch (v.getId())
        {
            case R.id.send_btn:
            {
                // Checks run in this order: name, phone, email; the remaining fields are checked
                // only once the email matches.
                if(name_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Name",
                            Toast.LENGTH_LONG).show();
                }
                else if(phone_edt_txt.getPhoneNumber().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your phone number",
                            Toast.LENGTH_LONG).show();
                }else if(email_edt_txt.getText().toString().matches(emailPattern) &&
                        !email_edt_txt.getText().toString().equals("")){

                // This inner chain is reached only with a matching email; otherwise the outer else
                // shows the email toast.
                if(subject_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your country",
                            Toast.LENGTH_LONG).show();
                }
                else if(enquiry_type_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please select enquiry type"
                            , Toast.LENGTH_SHORT).show();
                }
                else if(message_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Message"
                            , Toast.LENGTH_LONG).show();
                }else {
                    meetUsVolley();
                }
            }else
                Toast.makeText(getActivity().getApplicationContext(), "Please enter your email address",
                        Toast.LENGTH_LONG).show();

                break;
            }
            case R.id.fb_link:
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplefirm")));
                break;
            }
            case R.id.gplus_link:
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000")));
                break;
            }
            case R.id.insta_link:
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/samplefirm")));
                break;
            }
            case R.id.twitter_link:
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/samplefirm")));
                break;
            }
            case R.id.chat_btn:{
                // This button and the live chat row start the same activity.
                Intent i=new Intent(getActivity().getApplicationContext(), LiveChatActivity.class);
                startActivity(i);
                break;
            }
            case R.id.call_tc_rel:{

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                        "tel", "+15550100000", null));
                startActivity(intent);
                break;
            }
            case R.id.live_chat_rel:{

                Intent i=new Intent(getActivity().getApplicationContext(), LiveChatActivity.class);
                startActivity(i);
                break;
            }
        }
    }

    /**
     * Shows a progress dialog and queues a form POST; one of the two listeners later dismisses the
     * dialog and shows a toast.
     */
    private void meetUsVolley() {

        String Post_url = App.MEET_US_URL;
        // Local dialog captured by both callbacks, so each request dismisses its own dialog.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Sending Request..");
        pd.show();

        // making fresh volley request and getting json
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Post_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The fragment may be detached by the time the reply arrives; getActivity is then
                // null and the UI work is skipped.
                if (getActivity() == null) return;

                // Dismissed on success and on error alike, so the dialog never stays up after the
                // reply.
                pd.dismiss();
                try{
                    System.out.println("UserId: "+response);
                    // Expects a JSON object with string "status" and "message"; a body that is not
                    // JSON, or lacks either key, throws JSONException and ends in the generic
                    // toast.
                    JSONObject jsonObject=new JSONObject(response);

                    String status=jsonObject.getString("status");
                    String msg=jsonObject.getString("message");

                    // Status is compared as text; the server's message is shown whether it equals
                    // "true" or not.
                    if(status.equals("true")){
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                pd.dismiss();
                error.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                // Volley reads these params when it builds the request body, so the field text
                // sent is the text at that moment, not at the click.
                Map<String, String> params=new HashMap<>();
                params.put("name",name_edt_txt.getText().toString());
                params.put("email", email_edt_txt.getText().toString());
                params.put("phone", phone_edt_txt.getPhoneNumber());
                params.put("subject", subject_edt_txt.getText().toString());
                params.put("contacttype", enquiry_type_edt_txt.getText().toString());
                params.put("msg", message_edt_txt.getText().toString());

                return params;
            }
        };

        // set request time out
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(stringRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Called after a change in any of the five fields this fragment watches, including text
        // set in code.
        checkValidation();
    }

    /**
     * Disables the button first and enables it again only when every condition holds, so any
     * failing field leaves it off and gray.
     */
    private void checkValidation() {

        send_btn.setEnabled(false);
        send_btn.setBackgroundColor(send_btn
                .getContext()
                .getResources()
                .getColor(R.color.colorTCGray));

        // The phone condition calls the widget's isValid, which is stricter than the non-empty
        // getPhoneNumber check the send handler uses.
        if(!name_edt_txt.getText().toString().equals("") &&
                email_edt_txt.getText().toString().matches(emailPattern) &&
                !email_edt_txt.getText().toString().equals("") &&
               !subject_edt_txt.getText().toString().equals("") &&
                !enquiry_type_edt_txt.getText().toString().equals("") &&
                !message_edt_txt.getText().toString().equals("") &&
                phone_edt_txt.isValid())
        {
            send_btn.setEnabled(true);
            send_btn.setBackgroundColor(send_btn
                    .getContext()
                    .getResources()
                    .getColor(R.color.colorTCRed));

        }

    }

    private void validateEmail() {
        // An empty email also fails the pattern, so leaving the field blank shows the toast and
        // turns it red.
        if(!email_edt_txt.getText().toString().matches(emailPattern)){

            Toast.makeText(getActivity().getApplicationContext(), "Invalid email",
                    Toast.LENGTH_LONG).show();
            email_edt_txt.setTextColor(Color.RED);
        }
    }

    private void validatePhone() {
        if(!phone_edt_txt.isValid()){

            Toast.makeText(getActivity().getApplicationContext(), "Invalid Phone number",
                    Toast.LENGTH_LONG).show();
            phone_edt.setTextColor(Color.RED);
        }
    }

    /**
     * Fills name, email and phone from the stored profile JSON; all six keys must be present or
     * nothing is filled.
     */
    private void parseUserProfile(String response) {

        try{
            JSONObject jsonObject=new JSONObject(response);

            // Read only to require the key: getString throws JSONException if it is missing, and
            // that happens before any field is set.
            jsonObject.getString("Login");
            String firstname=jsonObject.getString("Firstname");
            String lastname=jsonObject.getString("Lastname");
            String email=jsonObject.getString("Email");
            jsonObject.getString("Address");
            String phnno=jsonObject.getString("Phoneno");

            // Setting data to respective fields
            name_edt_txt.setText(firstname+" "+lastname);
            email_edt_txt.setText(email);
            phone_edt_txt.setPhoneNumber(phnno);


        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
