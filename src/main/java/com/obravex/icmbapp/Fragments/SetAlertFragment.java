/*
 * Lets the user pick a symbol and a condition from popup menus and type a value, then sends all
 * three with this device's Firebase messaging token to the alerts server in a Volley GET. Touching
 * the symbol or condition field opens its popup; picking an item, or editing the value field, runs
 * checkValidation, which enables the submit button only while all three fields are non-empty. A
 * click re-checks the symbol and condition and calls setAlertVolley, whose response handler clears
 * the form when the server answers exactly "1". The three EditTexts, the button and fcm_id are
 * fragment fields shared by all these callbacks.
 */
package com.obravex.icmbapp.Fragments;

import android.app.ProgressDialog;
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
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

/**
 * Serves as its own click, touch and text-change listener, so each callback switches on the view
 * id or acts on the value field alone.
 */
public class SetAlertFragment extends Fragment implements View.OnClickListener,View.OnTouchListener,TextWatcher {

    View v;
    EditText symbol_edt_txt,condtion_edt_txt,value_edt_txt;
    Button set_alert_btn;
    App app;
    /**
     * Replaced in onCreateView by the token from FirebaseInstanceId and appended to the request as
     * device_token.
     */
    String fcm_id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_set_alert,container,false);
        symbol_edt_txt = v.findViewById(R.id.symbol_edt_txt);
        condtion_edt_txt = v.findViewById(R.id.condtion_edt_txt);
        value_edt_txt = v.findViewById(R.id.value_edt_txt);
        set_alert_btn = v.findViewById(R.id.set_alert_btn);


        // Touch listeners rather than click listeners open the popups; only the symbol and
        // condition fields get them, since the value is typed.
        symbol_edt_txt.setOnTouchListener(this);
        condtion_edt_txt.setOnTouchListener(this);

        // Firebase is initialised first so FirebaseInstanceId.getInstance() has a default app to
        // read the token from.
        FirebaseApp.initializeApp(getActivity().getApplicationContext());
        fcm_id = FirebaseInstanceId.getInstance().getToken();
        // Only the value field gets the TextWatcher, so changes to the symbol and condition fields
        // reach checkValidation through the popup handlers instead.
        value_edt_txt.addTextChangedListener(this);


        set_alert_btn.setOnClickListener(this);
        // The button starts disabled and gray; only checkValidation turns it on.
        set_alert_btn.setEnabled(false);
        set_alert_btn.setBackgroundColor(set_alert_btn.getContext().getResources().getColor(R.color.colorTCGray));
        App.hideKeyboard(getActivity());
        value_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    App.hideKeyboard(getActivity());
                }
            }
        });


        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_alert_btn:
                App.hideKeyboard(getActivity());
                // An empty symbol or condition shows a toast and sends nothing.
                if(symbol_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(),"Please Select a Symbol",Toast.LENGTH_LONG).show();
                }else if(condtion_edt_txt.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(),"Please Select a Condition",Toast.LENGTH_LONG).show();
                }else{
                    setAlertVolley();
                }
                break;
        }
    }

    private void setAlertVolley(){

        // Shown before the request is queued; both the success and error listeners dismiss it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Requesting..");
        pd.show();

        // user-entered values are encoded so they cannot add or alter query parameters
        String url = "http://alerts.example/push/save_notification_value.php?value="+Uri.encode(value_edt_txt.getText().toString())+"&symbol="+Uri.encode(symbol_edt_txt.getText().toString())+"&condtion="+Uri.encode(condtion_edt_txt.getText().toString())+"&is_android=1&device_token="+fcm_id+"&fcm=1";

        // Volley delivers both listeners on the main thread, so they can update views and show
        // toasts directly.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response can arrive after the fragment has left its activity; then
                        // getActivity() is null and the handler returns before touching views or
                        // toasts.
                        if (getActivity() == null) return;

                        System.out.println("UserId: " +response);
                        pd.dismiss();

                        // Success is an exact string match: a body of "1" clears the form, while
                        // "0", "" or "1\n" all show the failure toast.
                        if(response.equals("1")){
                            symbol_edt_txt.setText("");
                            condtion_edt_txt.setText("");
                            // Clearing the value fires afterTextChanged, so checkValidation
                            // disables and grays the button again.
                            value_edt_txt.setText("");
                            Toast.makeText(getActivity().getApplicationContext(),"Alert Set Successfully!",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(),"Something went wrong!",Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        pd.dismiss();
                        error.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(),"Something went wrong!",Toast.LENGTH_LONG).show();
                    }
                }

        ) {

        };

        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Acting only on ACTION_UP opens one popup per tap instead of one on touch-down and
        // another on lift.
        if (action == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.symbol_edt_txt:
                    App.hideKeyboard(getActivity());
                    symbolPopup();
                    break;

                case R.id.condtion_edt_txt:
                    App.hideKeyboard(getActivity());
                    conditionPopup();
                    break;
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it as usual.
        return false;
    }

    private void symbolPopup(){
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(getActivity(), symbol_edt_txt);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.popup_menu_alert_symbol, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen item's title becomes the field text that setAlertVolley later sends.
                symbol_edt_txt.setText(item.getTitle());
                checkValidation();
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    private void conditionPopup(){
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(getActivity(), condtion_edt_txt);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.popup_menu_alert_condition, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The condition title is sent as the condtion parameter.
                condtion_edt_txt.setText(item.getTitle());
                checkValidation();
                return true;
            }
        });

        popup.show(); //showing popup menu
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

    /**
     * Resets to disabled and gray first, then enables and reddens only when all three fields are
     * non-empty; with symbol and condition chosen and the value "", it stays gray, and typing "5"
     * turns it red. Whitespace-only text counts as filled.
     */
    private void checkValidation(){
        set_alert_btn.setEnabled(false);
        set_alert_btn.setBackgroundColor(set_alert_btn.getContext().getResources().getColor(R.color.colorTCGray));
        if(!symbol_edt_txt.getText().toString().equals("") && !condtion_edt_txt.getText().toString().equals("") && !value_edt_txt.getText().toString().equals(""))
        {
            set_alert_btn.setEnabled(true);
            set_alert_btn.setBackgroundColor(set_alert_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }
    }
}
