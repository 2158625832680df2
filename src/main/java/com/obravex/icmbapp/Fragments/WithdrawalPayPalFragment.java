/*
 * Collects a withdrawal request for the "Paypal" fund and posts it to
 * App.WITHDRAWAL_BANK_TRANSFER_URL. It uses the same flow as the bank-transfer screen with fewer
 * fields: the name and the USD and euro amounts. Edits to those three fields rerun
 * checkValidation, which enables the red submit button once all three are non-empty. A separate
 * watcher fills the amount-in-words field from the USD amount. The account field offers a popup of
 * stored accounts, and submitVolley sends the form and clears the amounts and name when the server
 * reports success.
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

/**
 * Acts as the touch listener for the account field and as the text watcher for the name, USD and
 * euro fields.
 */
public class WithdrawalPayPalFragment extends Fragment implements View.OnTouchListener, TextWatcher {
    View v;
    EditText mt4_acc_edt_txt, name_edt_txt, amount_usd_edt_txt, amount_euro_edt_txt, date_edt_txt, amount_words_edt_txt;
    Button submit_btn;
    ProgressDialog pd;
    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates R.layout.fragment_withdraw_credit_card; every view id looked up below must
        // exist in that layout.
        v = inflater.inflate(R.layout.fragment_withdraw_credit_card, container, false);
        mt4_acc_edt_txt = v.findViewById(R.id.mt4_acc_edt_txt);
        name_edt_txt = v.findViewById(R.id.name_edt_txt);
        amount_usd_edt_txt = v.findViewById(R.id.amount_usd_edt_txt);
        amount_euro_edt_txt = v.findViewById(R.id.amount_euro_edt_txt);
        amount_words_edt_txt = v.findViewById(R.id.amount_words_edt_txt);
        date_edt_txt = v.findViewById(R.id.date_edt_txt);


        submit_btn = v.findViewById(R.id.submit_btn);

        // Disabled and gray until checkValidation finds all three watched fields filled.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

        name_edt_txt.addTextChangedListener(this);
        amount_euro_edt_txt.addTextChangedListener(this);
        amount_usd_edt_txt.addTextChangedListener(this);

        String currentDate = setCurrentDateText();
        date_edt_txt.setText(currentDate);
        // Must be set before setAccountText, which reads the stored accounts through it.
        app = new App();

        mt4_acc_edt_txt.setOnTouchListener(this);
        setAccountText();

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and report only the first empty field. The words and date
                // checks here go beyond what checkValidation requires.
                if(name_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Client Name", Toast.LENGTH_LONG).show();
                } else if(amount_usd_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in USD", Toast.LENGTH_LONG).show();
                } else if(amount_euro_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in Euro", Toast.LENGTH_LONG).show();
                } else if(amount_words_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in words", Toast.LENGTH_LONG).show();
                } else if(date_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please choose a date", Toast.LENGTH_LONG).show();
                } else {
                    submitVolley();
                }
            }
        });

        // The words field has no validation watcher, so writing to it here never changes the
        // button state.
        amount_usd_edt_txt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, decimals and values too large for a long throw here; then the words
                // field is emptied.
                try {
                    String MoneyConvertedString = EnglishNumberToWords.convert(Long.parseLong(s.toString()));
                    amount_words_edt_txt.setText(MoneyConvertedString);
                } catch(Exception E){
                    amount_words_edt_txt.setText("");
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


        return v;

    }

    /**
     * Gives today's date as day, short month name and year in the device's default locale and time
     * zone, and prints the raw time to standard output.
     */
    private String setCurrentDateText() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Parses the stored accounts as a JSON array and puts index 0 into the account field. Later
     * entries are read but not used, and a parse error is only logged.
     */
    private void setAccountText() {
        String mt4_detail_str = app.getMT4Detailed(getActivity().getApplicationContext(), App.MT4DETAILS);
        try {
            JSONArray mt4_details_array = new JSONArray(mt4_detail_str);
            for(int j=0; j<mt4_details_array.length(); j++) {
                String account = mt4_details_array.getString(j);
                if(j == 0) {
                    mt4_acc_edt_txt.setText(account);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Fires on lift, not on press. Returning false lets the EditText keep its normal touch
        // handling.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(v.getId() == R.id.mt4_acc_edt_txt) {
                accountPopup(v);
            }
        }

        return false;

    }

    /**
     * The popup lists every string in the stored array, rebuilt on each open. With an empty or
     * unparseable list it shows with no items.
     */
    private void accountPopup(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);

        String mt4_detail_str = app.getMT4Detailed(getActivity().getApplicationContext(), App.MT4DETAILS);
        try {
            JSONArray mt4_details_array = new JSONArray(mt4_detail_str);
            for(int j=0; j<mt4_details_array.length(); j++) {
                String account = mt4_details_array.getString(j);
                popup.getMenu().add(account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Explicit re-check, because choosing an account does not pass through any text
                // watcher.
                mt4_acc_edt_txt.setText(item.getTitle());
                checkValidation();
                return true;
            }
        });
        popup.show();
    }

    /**
     * The user name is fixed when the request is built. Field values are read later, when Volley
     * asks getParams for the body.
     */
    private void submitVolley() {
        App app = new App();
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Submitting..");
        pd.show();

        String url_str = App.WITHDRAWAL_BANK_TRANSFER_URL;
        final String usr_name = app.getUserName(getActivity().getApplicationContext(), App.USERNAME);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_str,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Returns early when detached, which also leaves the dialog showing.
                        if (getActivity() == null) return;
                        pd.dismiss();
                        try {
                            // "message" and "status" are both required; if either is absent, the
                            // exception is logged and nothing else happens.
                            JSONObject json = new JSONObject(response);
                            String msg_str = json.getString("message");
                            String status = json.getString("status");
                            Toast.makeText(getActivity().getApplicationContext(), msg_str, Toast.LENGTH_LONG).show();
                            // A success status must read "true" after getString, which a JSON
                            // boolean true also gives. Account and date stay filled for a
                            // following request.
                            if(status.equals("true")){
                                name_edt_txt.setText("");
                                amount_usd_edt_txt.setText("");
                                amount_euro_edt_txt.setText("");
                                // Cleared here too, though the converter empties it with the USD
                                // field.
                                amount_words_edt_txt.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        pd.dismiss();
                        error.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The body carries login, account, both amounts, the words text, the date and a
                // fixed fund value of "Paypal".
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("login", usr_name);
                MyData.put("account", mt4_acc_edt_txt.getText().toString());
                MyData.put("amt1", amount_usd_edt_txt.getText().toString());
                MyData.put("amt2", amount_euro_edt_txt.getText().toString());
                MyData.put("amtw", amount_words_edt_txt.getText().toString());   //words converter
                MyData.put("fund", "Paypal"); //static
                MyData.put("date", date_edt_txt.getText().toString());

                return MyData;
            }
        };

        // Waits 15 seconds and does not retry, so a timeout reaches the error listener after one
        // attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
        // Any change to name, USD or euro text re-evaluates the button.
        checkValidation();
    }

    /**
     * Disables first, then re-enables only when name, USD and euro are all non-empty; a value such
     * as a single space counts as filled.
     */
    private void checkValidation() {
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));
        if(!name_edt_txt.getText().toString().equals("") && !amount_usd_edt_txt.getText().toString().equals("")
                && !amount_euro_edt_txt.getText().toString().equals("")) {
            submit_btn.setEnabled(true);
            submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }
    }

}
