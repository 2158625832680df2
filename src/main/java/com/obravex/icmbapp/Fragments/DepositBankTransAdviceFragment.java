/*
 * Builds the deposit bank transfer advice form and posts it to the server. The MT4 account field
 * is filled with the first stored account, and tapping it opens a popup of every stored account.
 * The date is set to today. Typing a whole number in the amount fills the amount-in-words field.
 * The fragment watches five fields and turns the submit button red and enabled only when all five
 * hold text. Submit checks seven fields again, then sends a Volley POST in which the segmented
 * choice picks the key for the transfer text. A server reply with status "true" clears the entered
 * fields.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.obravex.icmbapp.Segmentation.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the touch listener for the account field, the text watcher for five fields and
 * the listener for the segmented choice.
 */
public class DepositBankTransAdviceFragment extends Fragment implements View.OnTouchListener, TextWatcher,RadioGroup.OnCheckedChangeListener {
    EditText mt4_acc_edt_txt,amount_usd_edt_txt,amount_words_edt_txt,bank_name_edt_txt,bank_address_edt_txt,payment_details_edt_txt,wire_trans_edt_txt,date_edt_txt;

    Button submit_btn;
    App app;

    View v;
    ProgressDialog pd;
    SegmentedGroup segmented2;
    /**
     * Starts true to match button21, which is checked by default during view creation.
     */
    boolean isWireTransfer = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_deposit_bank_trans_adv, container, false);

// MT4 account number
        mt4_acc_edt_txt = v.findViewById(R.id.mt4_acc_edt_txt);

// Amount USD
        amount_usd_edt_txt = v.findViewById(R.id.amount_usd_edt_txt);

// Amount words
        amount_words_edt_txt = v.findViewById(R.id.amount_words_edt_txt);

// Bank name
        bank_name_edt_txt = v.findViewById(R.id.bank_name_edt_txt);

// Bank address
        bank_address_edt_txt = v.findViewById(R.id.bank_address_edt_txt);

// Payment details
        payment_details_edt_txt = v.findViewById(R.id.payment_details_edt_txt);

// Date Text
        date_edt_txt = v.findViewById(R.id.date_edt_txt);


// Wire Trans Text
        wire_trans_edt_txt = v.findViewById(R.id.wire_trans_edt_txt);

//  Submit Button
        submit_btn                  = v.findViewById(R.id.submit_btn);

// Segmented Group selection
        segmented2 = v.findViewById(R.id.segmented2);
        segmented2.setOnCheckedChangeListener(this);
        RadioButton radioButton = v.findViewById(R.id.button21);
        radioButton.setChecked(true);

// Disable Submit button
        submit_btn.setEnabled(false);
        // Grey marks the disabled state; checkValidation switches between grey and red.
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

// Setting addtext change listeners
        amount_usd_edt_txt.addTextChangedListener(this);
        bank_name_edt_txt.addTextChangedListener(this);
        bank_address_edt_txt.addTextChangedListener(this);
        payment_details_edt_txt.addTextChangedListener(this);
        wire_trans_edt_txt.addTextChangedListener(this);

        // The date comes from the current time in the pattern day, abbreviated month, four-digit
        // year, using the default locale.
        String currentDateText                           = setCurrentDateText();
        date_edt_txt.setText(currentDateText);

        // Shared by setAccountText and accountPopup to read the stored account list.
        app = new App();

        mt4_acc_edt_txt.setOnTouchListener(this);

        setAccountText();

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and only the first empty field is reported; the words and
                // date fields are checked here even though the button state ignores them, and the
                // account field is not checked.
                if(amount_usd_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(),"Please enter Amount in USD",Toast.LENGTH_LONG).show();
                } else if(amount_words_edt_txt.getText().toString().equals(""))  {
                    Toast.makeText(getActivity().getApplicationContext(),"Please enter Amount in words",Toast.LENGTH_LONG).show();
                } else if(bank_name_edt_txt.getText().toString().equals(""))  {
                    Toast.makeText(getActivity().getApplicationContext(),"Please your Bank Name",Toast.LENGTH_LONG).show();
                } else if(bank_address_edt_txt.getText().toString().equals(""))  {
                    Toast.makeText(getActivity().getApplicationContext(),"Please Enter Your Bank Address",Toast.LENGTH_LONG).show();
                } else if(payment_details_edt_txt.getText().toString().equals(""))  {
                    Toast.makeText(getActivity().getApplicationContext(),"Please Enter Your Payment Details",Toast.LENGTH_LONG).show();
                } else if(date_edt_txt.getText().toString().equals(""))  {
                    Toast.makeText(getActivity().getApplicationContext(),"Please choose a date",Toast.LENGTH_LONG).show();
                } else if(wire_trans_edt_txt.getText().toString().equals(""))  {
                    Toast.makeText(getActivity().getApplicationContext(),"Please Enter Wire Transfer/Others",Toast.LENGTH_LONG).show();
                } else {
                    submitVolley();
                }

            }
        });


        // A second watcher on the amount field, alongside the fragment itself, fills the words
        // field. Only whole numbers parse. A decimal point, an empty field or a value beyond long
        // range throws, and the words field is emptied.
        amount_usd_edt_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the words text triggers no validation, because that field has no
                // watcher.
                try {
                    String amountUSD = s.toString();
                    long amountLong = Long.parseLong(amountUSD);
                    String amountWords = EnglishNumberToWords.convert(amountLong);
                    amount_words_edt_txt.setText(amountWords);
                } catch(Exception e) {
                    amount_words_edt_txt.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup rgroup, int checkId) {
        // Any other checked id leaves the current transfer type in place.
        switch (checkId) {
            case R.id.button21:
                isWireTransfer = true;
                break;
            case R.id.button22:
                isWireTransfer = false;
                break;
        }

    }

    /**
     * Returns the formatted current date and does not touch any view itself.
     */
    private String setCurrentDateText() {
// Get Current Date Time.
        Calendar calendar                               = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        return sdf.format(calendar.getTime());
    }

    private void setAccountText() {
        // The stored value is parsed as a JSON array of account strings.
        String mt4Details                       = app.getMT4Detailed(getActivity().getApplicationContext() ,App.MT4DETAILS);

        try {
            JSONArray array = new JSONArray(mt4Details);
            for (int i = 0; i < array.length(); i++) {
                String account = array.getString(i);

                // Only the first entry is shown; an empty array leaves the field as it was.
                if (i == 0) {
                    mt4_acc_edt_txt.setText(account);
                }

            }

        } catch (JSONException e) {
            // If the stored JSON is malformed, the account field stays unfilled.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reacting only on ACTION_UP opens one popup per tap.
        if ((event.getAction() == MotionEvent.ACTION_UP) && (v.getId() == R.id.mt4_acc_edt_txt)) {
            accountPopup(v);
        }

        // Returning false lets the field still handle the touch itself.
        return false;
    }

    // Account details mt4 popup
    private void accountPopup(View v1) {
        // The popup is rebuilt from storage on each tap; a JSON error leaves it with no items but
        // it is still shown.
        PopupMenu popup = new PopupMenu(getActivity(), v1);
        String mt4Details                       = app.getMT4Detailed(getActivity().getApplicationContext() ,App.MT4DETAILS);

        try {
            JSONArray array = new JSONArray(mt4Details);
            for (int i = 0; i < array.length(); i++) {
                String account = array.getString(i);
                popup.getMenu().add(account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mt4_acc_edt_txt.setText(item.getTitle());
                // Re-runs the button state check after a selection, since the account field has no
                // watcher.
                checkValidation();
                return true;
            }
        });
        popup.show();
    }

    // Submit volley method
    private void submitVolley() {
        // This local instance hides the field of the same name.
        App app         = new App();
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Submitting..");
        pd.show();
        String url = App.DEPOSIT_BANK_TRANSFER_ADVICE_URL;
        // Final so the getParams override below can read it when Volley builds the request body.
        final String userName = app.getUserName(getActivity().getApplicationContext(), App.USERNAME);

        StringRequest stringRequest                         = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the fragment is detached, the reply is dropped and the dialog is not
                // dismissed here.
                if (getActivity() == null) return;

                // Dismissed on both success and error paths so the dialog does not stay up.
                pd.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);

                    String message  = jObj.getString("message");
                    String status   = jObj.getString("status");

                    Toast.makeText(getActivity().getApplicationContext(),message,Toast.LENGTH_LONG).show();

                    // Any other status shows the server message and keeps the entries. On success,
                    // the account and date fields are kept.
                    if(status.equals("true")) {
                        // Clearing the amount also fires both amount watchers: the words field
                        // empties again and the submit button returns to grey.
                        amount_usd_edt_txt.setText("");
                        amount_words_edt_txt.setText("");
                        bank_name_edt_txt.setText("");
                        bank_address_edt_txt.setText("");
                        payment_details_edt_txt.setText("");
                        wire_trans_edt_txt.setText("");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                pd.dismiss();
                error.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_LONG).show();

            }
        } ) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                params.put("login",userName);
                params.put("account",mt4_acc_edt_txt.getText().toString());
                params.put("amount",amount_usd_edt_txt.getText().toString());
                params.put("amount_words",amount_words_edt_txt.getText().toString());
                params.put("bank",bank_name_edt_txt.getText().toString());
                params.put("address",bank_address_edt_txt.getText().toString());
                params.put("dttrfr",date_edt_txt.getText().toString());
                params.put("payment",payment_details_edt_txt.getText().toString());

                // Only one of the two keys is sent: "wretrfr" when the wire option is selected,
                // otherwise "other", both carrying the same field text.
                if(isWireTransfer) {
                    params.put("wretrfr",wire_trans_edt_txt.getText().toString());
                } else {
                    params.put("other",wire_trans_edt_txt.getText().toString());
                }


                return params;
            }
        };
        // A 15-second timeout with zero retries, so a POST that times out is sent once and not
        // repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));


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
        checkValidation();
    }

    private void checkValidation() {
        // Disabling first means the button ends enabled only when every check below passes.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));


        // Together with the inner condition, this requires all five watched fields to be
        // non-empty; a field holding only spaces counts as filled.
        if (!amount_usd_edt_txt.getText().toString().equals("") && !bank_name_edt_txt.getText().toString().equals("") && !bank_address_edt_txt.getText().toString().equals("")) {

            if (!payment_details_edt_txt.getText().toString().equals("") && !wire_trans_edt_txt.getText().toString().equals(""))  {
                submit_btn.setEnabled(true);
                submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
            }
        }


    }
}
