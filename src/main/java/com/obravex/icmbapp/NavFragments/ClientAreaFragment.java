/*
 * Shows the client login form and a forgot-password dialog, and sends each as a form POST through
 * the Volley queue held by CustomVolleyRequestQueue. The fragment is itself the TextWatcher for
 * both the login fields and the dialog fields, so every edit re-runs both validation checks and
 * switches the login and submit buttons between a gray disabled state and a red enabled state. A
 * successful login stores the password, login id, profile JSON and remember-me flag through App,
 * then tells the host MainActivity to show the client area and look up the MT4 account. The
 * dialog's view fields stay null until inflateForgotPassword first runs.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.Activity.SignUpActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientAreaFragment extends Fragment implements TextWatcher {
    EditText uname_edt_txt;
    EditText password_edt_txt;
    Button login_btn;
    Button signup_btn;
    CheckBox remember_chk;
    TextView forgot_pass;
    App app;
    String passwordPattern = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{4,}$";
    String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
    Button submit_forgot, cancel_forgot;
    EditText login_edt_txt, mail_id_edt_txt;
    /**
     * Holds the most recently shown forgot-password dialog so the cancel button and a successful
     * reset reply can close it; reassigned each time the dialog is opened.
     */
    AlertDialog forgotPassDialog;
    /**
     * Tracks whether the dialog's login field has focus; updated by the focus listener set in
     * inflateForgotPassword.
     */
    boolean forgotpassfocus = false;
    ProgressDialog pd;
    TextView phone_lnk;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_client_area, container, false);
        uname_edt_txt = view.findViewById(R.id.uname_edt_txt);
        password_edt_txt = view.findViewById(R.id.password_edt_txt);
        login_btn = view.findViewById(R.id.login_btn);
        signup_btn = view.findViewById(R.id.signup_btn);
        remember_chk = view.findViewById(R.id.remember_chk);
        forgot_pass = view.findViewById(R.id.forgot_pass);
        phone_lnk = view.findViewById(R.id.phone_lnk);

        // Both fields route their edits to afterTextChanged, which enables login only when both
        // hold text.
        uname_edt_txt.addTextChangedListener(this);
        password_edt_txt.addTextChangedListener(this);
        // Starts disabled and gray because both fields are empty when the view is first built.
        login_btn.setEnabled(false);
        login_btn.setBackgroundColor(login_btn.getContext().getResources().getColor(R.color.colorTCGray));
        //click events
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.hideKeyboard(getActivity());
                authentication();
            }
        });
        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.hideKeyboard(getActivity());
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        SignUpActivity.class);
                startActivity(intent);
            }
        });

        forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inflateForgotPassword();
            }
        });

        phone_lnk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in from the tel: URI but
                // does not place the call, so the user still has to confirm it.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+15555550100", null));
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Shows a progress dialog, then posts the typed username and password to App.SIGNINURL; each
     * listener dismisses the dialog when the reply or error arrives.
     */
    private void authentication() {
        final String url = App.SIGNINURL;
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("loading");
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Returns early if the fragment is detached by the time the reply arrives,
                        // because the toast, the storage calls and the MainActivity cast all need
                        // the activity.
                        if (getActivity() == null) return;
                        pd.dismiss();
                        try {
                            System.out.println("UserId: " + response);
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");
                            // getString turns a JSON boolean into text as well, so both false and
                            // "false" take the failure branch; any other status counts as success.
                            if (status.equals("false")) {
                                String message = jsonObj.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                // A success reply carries a params object; its Login value becomes
                                // the stored user name, and its full JSON text is stored as the
                                // profile.
                                JSONObject params = jsonObj.getJSONObject("params");
                                String userId = params.getString("Login");
                                app = new App();
                                // These are the same keys that logout in ClientHomeFragment
                                // overwrites with empty strings.
                                app.saveUserPass(getActivity(), App.USERPASS, password_edt_txt.getText().toString());
                                app.saveUserName(getActivity(), App.USERNAME, userId);
                                app.saveUserProfile(getActivity().getApplicationContext(), App.USERPROFILE, String.valueOf(params));
                                // After the values are stored, the host, which must be a
                                // MainActivity for the cast, switches to the client area and
                                // starts its MT4 account lookup.
                                if (remember_chk.isChecked()) {
                                    app.saveRememberMe(getActivity(), App.REMEMBER_ME, true);
                                } else {
                                    app.saveRememberMe(getActivity(), App.REMEMBER_ME, false);
                                }
                                ((MainActivity) getActivity()).selectFragment("nav_client_area");
                                ((MainActivity) getActivity()).searchforMT4AccountVolley();
                            }
                        } catch (JSONException e) {
                            // A malformed reply or one missing a key is only logged: the progress
                            // dialog is already dismissed and the user sees no message.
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
            // Volley calls this while building the request body, so the fields are read when the
            // request is sent, not when it is created.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", uname_edt_txt.getText().toString());
                params.put("password", password_edt_txt.getText().toString());
                return params;
            }
        };
        // A 15000 ms timeout with 0 retries means a slow login is reported once through the error
        // listener instead of being posted again.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Adding the request returns at once; the listeners run later on the main thread.
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Builds and shows a new dialog on every tap and reassigns the dialog fields, so the shared
     * text checks and the reply handler work on the newest dialog.
     */
    private void inflateForgotPassword() {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View ad_view = factory.inflate(R.layout.alert_forgot_password, null);
        cancel_forgot = ad_view.findViewById(R.id.cancel_forgot);
        submit_forgot = ad_view.findViewById(R.id.submit_forgot);
        // Submit starts disabled and gray until checkValidationForgotPass sees both fields filled
        // and a valid email.
        submit_forgot.setEnabled(false);
        submit_forgot.setBackgroundColor(submit_forgot.getContext().getResources().getColor(R.color.colorTCGray));
        login_edt_txt = ad_view.findViewById(R.id.login_edt_txt);
        mail_id_edt_txt = ad_view.findViewById(R.id.mail_id_edt_txt);
        login_edt_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                forgotpassfocus = b;
            }
        });
        // The dialog fields share the login form's watcher, so each keystroke here also re-checks
        // the login button.
        login_edt_txt.addTextChangedListener(this);
        mail_id_edt_txt.addTextChangedListener(this);
        AlertDialog.Builder forgotPassBuilder = new AlertDialog.Builder(getActivity());
        forgotPassBuilder.setView(ad_view);
        forgotPassDialog = forgotPassBuilder.show();
        Window window = forgotPassDialog.getWindow();
        // The dialog is sized to its content and anchored at the bottom of the screen.
        window.setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        cancel_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassDialog.cancel();
            }
        });
        submit_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String loginId = login_edt_txt.getText().toString();
                String emailId = mail_id_edt_txt.getText().toString();
                // These empty checks repeat the guard in checkValidationForgotPass, which keeps
                // the button disabled while either field is empty.
                if (loginId.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter your Login Id", Toast.LENGTH_SHORT).show();
                } else if (emailId.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter Email  Id", Toast.LENGTH_SHORT).show();
                } else {
                    forgotPasswordVolley(loginId, emailId);
                }
            }
        });
    }

    /**
     * Posts the login id and email to App.FORGOT_PASS_URL, using the same 15 s timeout and
     * no-retry policy as the login request.
     */
    private void forgotPasswordVolley(final String login, final String email) {
        app = new App();
        final String url = App.FORGOT_PASS_URL;
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("loading");
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        pd.dismiss();
                        try {
                            System.out.println("UserId: " + response);
                            JSONObject jsonObj = new JSONObject(response);
                            String message = jsonObj.getString("message");
                            String status = jsonObj.getString("status");
                            // The server message is shown in both outcomes; the dialog closes only
                            // when status is "true", so otherwise it stays open for the user to
                            // correct the input.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            if (status.equals("true")) {
                                forgotPassDialog.cancel();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("login", login);
                params.put("email", email);
                return params;
            }
        };
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs for edits in any of the four watched fields and re-checks both forms, whichever field
     * changed. Each check has its own try, so an exception in one, such as the dialog fields still
     * being null before the dialog is first opened, does not stop the other.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        try {
            checkValidationLogin(editable);
        } catch (Exception e) {
        }
        try {
            checkValidationForgotPass(editable);
        } catch (Exception e) {
            Log.e("errooorrrrr", "forgotttttttttttttttttttttttttt");

        }

    }

    private void checkValidationForgotPass(Editable editable) {
        if (login_edt_txt.getText().toString().equals("") || mail_id_edt_txt.getText().toString().equals("")) {
            submit_forgot.setEnabled(false);
            submit_forgot.setBackgroundColor(submit_forgot.getContext().getResources().getColor(R.color.colorTCGray));
        } else {
            if (mail_id_edt_txt.getText().toString().matches(emailPattern)) {
                submit_forgot.setEnabled(true);
                submit_forgot.setBackgroundColor(login_btn.getContext().getResources().getColor(R.color.colorTCRed));
            } else {
                submit_forgot.setEnabled(false);
                submit_forgot.setBackgroundColor(submit_forgot.getContext().getResources().getColor(R.color.colorTCGray));
            }
        }
    }

    /**
     * Resets the button to disabled first, then enables it only when both fields hold text; there
     * is no format check, so one character in each field is enough.
     */
    private void checkValidationLogin(Editable editable) {
        login_btn.setEnabled(false);
        login_btn.setBackgroundColor(login_btn.getContext().getResources().getColor(R.color.colorTCGray));
        if (!uname_edt_txt.getText().toString().equals("") && !password_edt_txt.getText().toString().equals("")) {
            login_btn.setEnabled(true);
            login_btn.setBackgroundColor(login_btn.getContext().getResources().getColor(R.color.colorTCRed));
        }

    }

}
