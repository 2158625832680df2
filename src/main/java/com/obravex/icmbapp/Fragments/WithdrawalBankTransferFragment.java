/*
 * Collects a bank-transfer withdrawal request and posts it to a server as form fields.
 * onCreateView binds the inputs, fills in today's date and the first stored account, and registers
 * this fragment as text watcher on eight inputs, so every edit reruns checkValidation, which turns
 * the submit button red and enabled only when all eight hold text. A second watcher on the USD
 * field writes that amount in words. Tapping the account field opens a popup of stored accounts.
 * Pressing submit runs an ordered set of empty-field checks, then submitVolley sends the request
 * and clears the entered fields when the server reports success.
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
 * The fragment is its own touch listener for the account field and its own text watcher for the
 * input fields; onCreateView wires up both.
 */
public class WithdrawalBankTransferFragment extends Fragment implements View.OnTouchListener, TextWatcher {
    View v;
    EditText mt4_acc_edt_txt, name_edt_txt, amount_usd_edt_txt, amount_euro_edt_txt, date_edt_txt,amount_words_edt_txt, bank_name_edt_txt, bank_address_edt_txt, swift_edt_txt, iban_edt_txt, other_info_edt_txt;
    Button submit_btn;
    /**
     * A new dialog is created on each submit and dismissed by whichever Volley callback runs,
     * unless the fragment is detached by then.
     */
    ProgressDialog pd;
    /**
     * Created in onCreateView before setAccountText runs; setAccountText and accountPopup both
     * read the stored account list through it.
     */
    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_withdraw_bank_transfer, container, false);
        mt4_acc_edt_txt = v.findViewById(R.id.mt4_acc_edt_txt);
        name_edt_txt = v.findViewById(R.id.name_edt_txt);
        amount_usd_edt_txt = v.findViewById(R.id.amount_usd_edt_txt);
        amount_euro_edt_txt = v.findViewById(R.id.amount_euro_edt_txt);
        amount_words_edt_txt = v.findViewById(R.id.amount_words_edt_txt);
        bank_name_edt_txt = v.findViewById(R.id.bank_name_edt_txt);
        bank_address_edt_txt = v.findViewById(R.id.bank_address_edt_txt);
        swift_edt_txt = v.findViewById(R.id.swift_edt_txt);
        iban_edt_txt = v.findViewById(R.id.iban_edt_txt);
        other_info_edt_txt = v.findViewById(R.id.other_info_edt_txt);
        date_edt_txt = v.findViewById(R.id.date_edt_txt);

        submit_btn = v.findViewById(R.id.submit_btn);

        // The button starts disabled and gray; only checkValidation enables it, after an edit to a
        // watched field or an account pick.
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));

        // The account, words and date fields get no validation watcher, so changing only those
        // fields does not re-evaluate the button.
        name_edt_txt.addTextChangedListener(this);
        amount_euro_edt_txt.addTextChangedListener(this);
        amount_usd_edt_txt.addTextChangedListener(this);
        bank_name_edt_txt.addTextChangedListener(this);
        bank_address_edt_txt.addTextChangedListener(this);
        swift_edt_txt.addTextChangedListener(this);
        iban_edt_txt.addTextChangedListener(this);
        other_info_edt_txt.addTextChangedListener(this);

        String currentDate = setCurrentDateText();
        date_edt_txt.setText(currentDate);
        // This must come before setAccountText two lines below, which dereferences app.
        app = new App();

        mt4_acc_edt_txt.setOnTouchListener(this);
        setAccountText();

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first empty field in this order is reported. These checks also cover
                // the words and date fields, which checkValidation does not look at, so an enabled
                // button can still stop here.
                if(name_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Client Name", Toast.LENGTH_LONG).show();
                } else if(amount_usd_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in USD", Toast.LENGTH_LONG).show();
                } else if(amount_euro_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in Euro", Toast.LENGTH_LONG).show();
                } else if(amount_words_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Amount in words", Toast.LENGTH_LONG).show();
                } else if(bank_name_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please your Bank Name", Toast.LENGTH_LONG).show();
                } else if(bank_address_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Enter Your Bank Address", Toast.LENGTH_LONG).show();
                } else if(swift_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter swift code", Toast.LENGTH_LONG).show();
                } else if(iban_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter IBAN", Toast.LENGTH_LONG).show();
                } else if(date_edt_txt.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please choose a date", Toast.LENGTH_LONG).show();
                } else {
                    submitVolley();
                }
            }
        });

        // A second watcher on the USD field; its output goes to the words field, which has no
        // validation watcher, so it does not rerun checkValidation itself.
        amount_usd_edt_txt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Long.parseLong throws on empty text, decimals such as "10.5", or values outside
                // the long range; then the words field is emptied. Whole amounts such as "1500"
                // are converted.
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
     * Formats the current device time in the default locale and time zone as a two-digit day, a
     * short month name and a four-digit year joined by hyphens. The raw time is also printed to
     * standard output.
     */
    private String setCurrentDateText() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Expects the stored account data as a JSON array of strings and shows only the first entry.
     * An empty array leaves the field as inflated, and unparseable text is only logged.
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
        // The popup opens on finger lift. Returning false leaves the event unconsumed, so the
        // EditText still handles the touch itself.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(v.getId() == R.id.mt4_acc_edt_txt) {
                accountPopup(v);
            }
        }
        return false;
    }

    /**
     * The menu is rebuilt from the stored list on every open. If parsing fails, the popup still
     * shows, holding only the items added before the failure.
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
                // Picking an entry needs an explicit re-check because the account field has no
                // text watcher.
                mt4_acc_edt_txt.setText(item.getTitle());
                checkValidation();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Only the user name is read up front. The other form fields are read in getParams, which
     * Volley calls when it builds the request body, not at click time.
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
                        // If the fragment is no longer attached to an activity, the callback does
                        // nothing, and the dialog is not dismissed.
                        if (getActivity() == null) return;
                        pd.dismiss();
                        try {
                            // The response must be a JSON object with "message" and "status". If
                            // either is missing, the exception is only logged, with no toast and
                            // no clearing. getString also turns a boolean true into "true".
                            JSONObject json = new JSONObject(response);
                            String msg_str = json.getString("message");
                            String status = json.getString("status");
                            Toast.makeText(getActivity().getApplicationContext(), msg_str, Toast.LENGTH_LONG).show();
                            // On success the account and date fields are kept. Clearing the
                            // watched fields makes checkValidation disable the button again.
                            if(status.equals("true")){
                                name_edt_txt.setText("");
                                amount_usd_edt_txt.setText("");
                                amount_euro_edt_txt.setText("");
                                // Cleared here too, though the converter empties it with the USD
                                // field.
                                amount_words_edt_txt.setText("");
                                bank_name_edt_txt.setText("");
                                bank_address_edt_txt.setText("");
                                swift_edt_txt.setText("");
                                iban_edt_txt.setText("");
                                other_info_edt_txt.setText("");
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
                // Form keys sent in the POST body; "fund" is fixed for this screen, and the date
                // is the pre-filled text.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("login", usr_name);
                MyData.put("account", mt4_acc_edt_txt.getText().toString());
                MyData.put("amt1", amount_usd_edt_txt.getText().toString());
                MyData.put("amt2", amount_euro_edt_txt.getText().toString());
                MyData.put("amtw", amount_words_edt_txt.getText().toString());   //words converter
                MyData.put("bank", bank_name_edt_txt.getText().toString());
                MyData.put("address", bank_address_edt_txt.getText().toString());
                MyData.put("fund", "BankTransfer");    //Static
                MyData.put("swiftcode", swift_edt_txt.getText().toString());
                MyData.put("iban", iban_edt_txt.getText().toString());
                MyData.put("othinfo", other_info_edt_txt.getText().toString());
                MyData.put("date", date_edt_txt.getText().toString());

                return MyData;
            }
        };

        // A 15-second timeout with zero retries means Volley sends the POST once and calls the
        // error listener when the time runs out.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the shared queue held by CustomVolleyRequestQueue rather than a
        // queue created per submit.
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
        // This runs after every edit to any of the eight watched fields.
        checkValidation();
    }

    /**
     * The button is reset to disabled and gray first, then enabled and red only if all eight
     * fields are non-empty. Whitespace counts as content, so a single space in the IBAN field
     * passes.
     */
    private void checkValidation() {
        submit_btn.setEnabled(false);
        submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCGray));
        if(!name_edt_txt.getText().toString().equals("") && !amount_usd_edt_txt.getText().toString().equals("")
                && !amount_euro_edt_txt.getText().toString().equals("") && !bank_name_edt_txt.getText().toString().equals("")
                && !bank_address_edt_txt.getText().toString().equals("") && !swift_edt_txt.getText().toString().equals("")
                && !iban_edt_txt.getText().toString().equals("") && !other_info_edt_txt.getText().toString().equals("")) {
            submit_btn.setEnabled(true);
            submit_btn.setBackgroundColor(submit_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }
    }

}
