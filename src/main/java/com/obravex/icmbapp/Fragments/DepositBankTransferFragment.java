/*
 * Collects a bank-transfer deposit form and posts it to the server. onCreateView binds the fields,
 * fills the date with today and the account with the first stored account, and wires two kinds of
 * watcher: the fragment itself watches amount, bank name and bank address so checkValidation can
 * switch the submit button, and a second watcher writes the amount in words. Tapping the account
 * field opens a popup of stored accounts. On submit each field is checked again, with a toast for
 * the first empty one. Then submitVolley sends every field plus the stored username, and clears
 * the amount and bank fields when the server reports success.
 */
package com.obravex.icmbapp.Fragments;

import android.app.ProgressDialog;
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
import android.widget.PopupMenu;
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
import com.obravex.icmbapp.Segmentation.EnglishNumberToWords;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositBankTransferFragment extends Fragment implements View.OnTouchListener, TextWatcher{

    /**
     * Must be set before setAccountText, accountPopup or submit use it; onCreateView assigns it
     * just before setAccountText.
     */
    App app;


    View v;
    EditText mt4_acc_edt_txt;
    EditText amount_usd_edt_txt;
    EditText amount_words_edt_txt;
    EditText bank_name_edt_txt;
    EditText bank_address_edt_txt;
    Button submit_btn;
    EditText date_edt_txt;
    ProgressDialog pd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_deposit_bank_transfer, container, false);

        mt4_acc_edt_txt = v.findViewById(R.id.mt4_acc_edt_txt);



        amount_usd_edt_txt = v.findViewById(R.id.amount_usd_edt_txt);
        amount_words_edt_txt = v.findViewById(R.id.amount_words_edt_txt);


        bank_name_edt_txt = v.findViewById(R.id.bank_name_edt_txt);
        bank_address_edt_txt = v.findViewById(R.id.bank_address_edt_txt);


        date_edt_txt = v.findViewById(R.id.date_edt_txt);


        submit_btn = v.findViewById(R.id.submit_btn);

        // The button starts disabled and gray; only checkValidation turns it on, after a watched
        // field changes or an account is picked.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

        // These three are the fields checkValidation tests. The account field is re-checked from
        // the popup click, and the date field is never watched.
        amount_usd_edt_txt.addTextChangedListener(this);
        bank_name_edt_txt.addTextChangedListener(this);
        bank_address_edt_txt.addTextChangedListener(this);

        String show_current_date = setCurrentDateText();
        date_edt_txt.setText(show_current_date);


        app = new App();        //Used for fetching local values stored

        mt4_acc_edt_txt.setOnTouchListener(this);
        // Runs after app is assigned, because it reads the stored account list through it.
        setAccountText();


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first empty field. The words field is
                // filled only by the watcher below, so it is empty whenever the amount is not a
                // whole number that Long accepts.
                if(amount_usd_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in USD", Toast.LENGTH_LONG).show();
                }else if(amount_words_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in words", Toast.LENGTH_LONG).show();
                }else if(bank_name_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please your Bank Name", Toast.LENGTH_LONG).show();
                }else if(bank_address_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please Enter Your Bank Address", Toast.LENGTH_LONG).show();
                }else if(date_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please choose a date", Toast.LENGTH_LONG).show();
                }else{
                    submitVolley();
                }






            }
        });


        // This is a second watcher on the amount field, separate from the fragment's own
        // validation watcher. Long.parseLong rejects empty text, decimals such as "12.5" and
        // values beyond Long.MAX_VALUE; then the words field is emptied.
        amount_usd_edt_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The catch takes any Exception, so an error from the converter also leaves
                    // the words field empty. For example, "250" is parsed to the number 250 and
                    // converted, while "" or "12.5" clear the field.
                    String words = EnglishNumberToWords.convert(Long.parseLong(s.toString()));
                    amount_words_edt_txt.setText(words);

                } catch (Exception ignored) {
                    amount_words_edt_txt.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    private String setCurrentDateText() {
        Calendar calendar = Calendar.getInstance();
        // Prints the current time to standard output only; the returned text comes from the
        // formatter below.
        System.out.println("Current time => " + calendar.getTime());

        // With no Locale given, the month abbreviation follows the device's default locale, and
        // this text is later sent as the "date" parameter.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");


        String formattedDate = df.format(calendar.getTime());

        return formattedDate;
    }

    private void setAccountText() {

        // The stored value is read as a JSON array of account strings and only index 0 is shown.
        // If it does not parse, the trace is printed and the field stays empty.
        String accounts_json = app.getMT4Detailed(getActivity().getApplicationContext(), app.MT4DETAILS);

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(accounts_json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String account = jsonArray.getString(i);
                if (i == 0) {
                    mt4_acc_edt_txt.setText(account);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ////////////For Account Selection
        if(event.getAction() == MotionEvent.ACTION_UP) {
            switch(v.getId()) {
                case R.id.mt4_acc_edt_txt:
                    accountPopup(v);
            }
        }
        return false;
    }


    private void accountPopup(View v) {

        PopupMenu popup = new PopupMenu(getActivity(), v);

        // Reads the same stored array as setAccountText; each entry becomes a menu item whose
        // title is the account string, so picking one copies that string into the field.
        String accounts_json = app.getMT4Detailed(getActivity().getApplicationContext(), app.MT4DETAILS);

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(accounts_json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String account = jsonArray.getString(i);
                popup.getMenu().add(account);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mt4_acc_edt_txt.setText(item.getTitle());

                // The account field has no text watcher, so validation is run here by hand after
                // the new text is set.
                checkValidation();
                return true;
            }
        });

        popup.show();

    }


    private void submitVolley(){

        // This local App hides the field; both give access to the URL and the stored username.
        App app = new App();

        // A new dialog is made for each submit. Both the success and the error listener dismiss it.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Submitting..");
        pd.show();

        String url = app.DEPOSIT_BANK_TRANSFER_URL;
        // Read once per submit and made final so the anonymous getParams below can use it.
        final String username = app.getUserName(getActivity().getApplicationContext(), app.USERNAME);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String ServerResponse) {
                // Returns when the fragment is no longer attached, so getActivity below is not
                // null.
                if (getActivity() == null) return;

                pd.dismiss();

                try {


                    JSONObject jobject = new JSONObject(ServerResponse);

                    // The reply must be a JSON object with string keys "message" and "status". A
                    // missing key throws, the trace is printed and no toast is shown, though the
                    // dialog is already gone.
                    String message = jobject.getString("message");
                    String status = jobject.getString("status");

                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    // Compared with the literal text "true". Account and date are kept, so a
                    // second deposit can reuse them.
                    if(status.equals("true")) {

                        amount_usd_edt_txt.setText("");
                        amount_words_edt_txt.setText("");

                        bank_name_edt_txt.setText("");
                        bank_address_edt_txt.setText("");


                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;

                        pd.dismiss();

                        volleyError.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so the fields are read
                // at send time, not when submitVolley ran.
                Map<String, String> params = new HashMap<String, String>();

                params.put("login", username);
                params.put("account", mt4_acc_edt_txt.getText().toString());
                params.put("amount", amount_usd_edt_txt.getText().toString());
                params.put("amount_words", amount_words_edt_txt.getText().toString());
                params.put("bank", bank_name_edt_txt.getText().toString());
                params.put("address", bank_address_edt_txt.getText().toString());
                params.put("date", date_edt_txt.getText().toString());


                return params;
            }

        };

        // A 15-second timeout with zero retries, so a timed-out POST is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Every submit goes on the app's one request queue.
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after any edit to the amount, bank name or bank address field.
        checkValidation();
    }

    private void checkValidation(){

        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));


        // Only exact empty text keeps the button off; a field holding just spaces counts as
        // filled.
        if (amount_usd_edt_txt.getText().toString().equals("") || bank_name_edt_txt.getText().toString().equals("") || bank_address_edt_txt.getText().toString().equals("")) {

        } else {

            submit_btn.setEnabled(true);
            submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }

    }

}
