/*
 * Fetches the stored user's MT4 accounts once, from onCreate, and fills accounts_ln with one
 * inflated row per account. onCreate looks up the two result views before getAccountBalance runs,
 * because the Volley callbacks write into them on the main thread when the reply arrives. A
 * progress dialog covers the request and is closed by whichever callback fires, success or error.
 */
package com.obravex.icmbapp.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists balance, equity and margin of each MT4 account linked to the stored user, one row per
 * account. When the user has none, the server's message is shown instead.
 */
public class AccountBalanceActivity extends AppCompatActivity {

    /**
     * Receives one account_balance_item row per account; rows are only appended here, never
     * removed.
     */
    LinearLayout accounts_ln;
    /**
     * Made visible only when the server answers with status "false", and then carries the server's
     * message text.
     */
    TextView no_account_txt;
    /**
     * Progress dialog for the one request; created in getAccountBalance and dismissed in either
     * callback.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Account Balance");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountBalanceActivity.this.onBackPressed();
                }
            });
        }

        accounts_ln = findViewById(R.id.accounts_ln);
        no_account_txt = findViewById(R.id.no_account_txt);
        getAccountBalance();
    }

    /**
     * Posts the stored login to SEARCH_MT4_URL and renders the reply, read as {"status",
     * "message", "accounts": [{account, balance, equity, margin, free_margin}, ...]}. A body that
     * is not JSON, or an account missing one of those keys, throws JSONException, which is only
     * printed. Rows added before the failing account stay on screen, and the accounts after it are
     * skipped.
     */
    private void getAccountBalance()
    {
        App app = new App();
        final String login = app.getUserName(getApplicationContext(), App.USERNAME);
        pd = new ProgressDialog(AccountBalanceActivity.this);
        pd.setMessage("Fetching Account Balance..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, App.SEARCH_MT4_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the user has left the screen; isDestroyed keeps the
                // dialog from being touched once the activity is destroyed.
                if (!isDestroyed()) pd.dismiss();
                try {
                    JSONObject objres = new JSONObject(response);
                    String status = objres.getString("status");
                    // Compared as text because getString coerces the value, so a JSON boolean
                    // false also reads as "false" here.
                    if (status.equals("false"))
                    {
                        no_account_txt.setText(objres.getString("message"));
                        no_account_txt.setVisibility(View.VISIBLE);
                        // Returning here means "accounts" is read only when status is something
                        // other than "false".
                        return;
                    }
                    JSONArray accounts = objres.getJSONArray("accounts");
                    LayoutInflater inflater = LayoutInflater.from(AccountBalanceActivity.this);
                    for (int i = 0; i < accounts.length(); i++)
                    {
                        JSONObject acc = accounts.getJSONObject(i);
                        // Inflated against accounts_ln so the row gets the container's layout
                        // params, but not attached (false), because addView below attaches it.
                        View row = inflater.inflate(R.layout.account_balance_item, accounts_ln, false);
                        ((TextView) row.findViewById(R.id.acc_no_txt)).setText("Account: " + acc.getString("account"));
                        ((TextView) row.findViewById(R.id.balance_txt)).setText("Balance: " + acc.getString("balance"));
                        ((TextView) row.findViewById(R.id.equity_txt)).setText("Equity: " + acc.getString("equity"));
                        ((TextView) row.findViewById(R.id.margin_txt)).setText("Margin: " + acc.getString("margin"));
                        ((TextView) row.findViewById(R.id.free_margin_txt)).setText("Free Margin: " + acc.getString("free_margin"));
                        accounts_ln.addView(row);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isDestroyed()) pd.dismiss();
                volleyError.printStackTrace();
                Toast.makeText(AccountBalanceActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // login was read from App when the request was built, before the dialog was shown.
                params.put("login", login);
                return params;
            }
        };
        // 15 s timeout and zero retries: one attempt, and on timeout onErrorResponse shows the
        // toast.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app-wide queue, fetched with the application context rather than this activity.
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }
}
