/*
 * Fetches margin-call entries for the accounts stored under App.MT4DETAILS and shows one ViewPager
 * page per entry. getMarginCall builds a query string from the stored JSON array of account ids
 * and POSTs it on the shared Volley queue. It then parses the reply's "response" array into
 * ClientList objects and installs a new ViewPagerAdapter over that list. no_margin_ln starts
 * hidden and is shown when the request fails or the reply cannot be parsed.
 */
package com.obravex.icmbapp.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarginCallActivity extends AppCompatActivity {

    private ViewPagerAdapter mAdapter;
    LinearLayout no_margin_ln;
    ArrayList<ClientList> clientList = new ArrayList<>();
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_call);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Margin Call");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarginCallActivity.this.onBackPressed();
                }
            });
        }
        // Locate the viewpager in activity_margin_call.xml
        ViewPager vpPager = findViewById(R.id.vpPager);

        // The listener only logs the index of the selected page.
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("Selected page", String.valueOf(position));
            }
        });
        no_margin_ln = findViewById(R.id.no_margin_ln);
        // The no-margin layout stays hidden unless the fetch fails.
        no_margin_ln.setVisibility(View.GONE);
        getMarginCall();
    }

    private void getMarginCall()
    {
        // A fresh list on each call keeps a repeated fetch from appending to earlier results.
        clientList = new ArrayList<>();
        App app = new App();
        String url = "https://broker-portal.example/meeting/margin_call_all.php";
        pd = new ProgressDialog(MarginCallActivity.this);
        pd.setMessage("Fetching Margin Call..");
        pd.show();
        String mt4Acc = app.getMT4Detailed(getApplicationContext(),app.MT4DETAILS);
        // Each stored account is appended as an acct[] parameter; for example, ["101","202"] gives
        // "?rep=0&acct[]=101&acct[]=202".
        String accList = "?rep=0";
        try {
            JSONArray array = new JSONArray(mt4Acc);
            for (int i=0; i<array.length(); i++)
            {
                accList = accList+"&acct[]="+array.getString(i);
            }
        } catch (JSONException e) {
            // If the stored value is not a JSON array, accList keeps only what was appended before
            // the failure, possibly just "?rep=0".
            e.printStackTrace();
        }
        url = url+accList;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isDestroyed()) pd.dismiss();
                no_margin_ln.setVisibility(View.GONE);
                System.out.println("UserId: " + response);
                Log.e("res", response);
                try {
                    JSONObject objres = new JSONObject(response);
                    // getString throws if "total" is missing, which sends control to the catch and
                    // shows the no-margin layout.
                    String total = objres.getString("total");
                    JSONArray arrayres = objres.getJSONArray("response");
                    int len = arrayres.length();
                    for(int i = 0; i<len; i++)
                    {
                        JSONObject obj_res = arrayres.getJSONObject(i);
                        String mUser = obj_res.getString("user");
                        String mMargin = obj_res.getString("margin");
                        String mLogin = obj_res.getString("login");
                        // The whole entry's JSON text is kept alongside the three extracted
                        // fields.
                        String detail = obj_res.toString();
                        clientList.add(new ClientList(mUser,mMargin,mLogin,detail));
                    }

                    // The adapter is set only after every entry parses, so an exception partway
                    // through leaves the pager without this adapter.
                    mAdapter = new ViewPagerAdapter(clientList);
                    ViewPager vpPager = findViewById(R.id.vpPager);
                    vpPager.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_margin_ln.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isDestroyed()) pd.dismiss();
                // This path covers network errors and timeouts once the retries are used up.
                no_margin_ln.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The body is empty, because every input travels in the URL query.
                Map<String,String> params = new HashMap<String, String>();
                return params;
            }
        };
        // The timeout is 5000 ms with up to 3 retries, and Volley grows the timeout by the backoff
        // multiplier on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(this).getRequestQueue();
        queue.add(request);
    }

    /**
     * One margin-call entry: etitle holds the user, evalue the margin, elogin the login, and
     * edetail the raw entry JSON.
     */
    class ClientList
    {
        String etitle;
        String evalue;
        String elogin;
        String edetail;
        public ClientList(String mUser, String mMargin, String mLogin, String detail)
        {
            etitle = mUser;
            evalue = mMargin;
            elogin = mLogin;
            edetail = detail;
        }
    }

    // View pager adapter
    public class ViewPagerAdapter extends PagerAdapter {

        List<ClientList> clientList;
        ViewPagerAdapter(ArrayList<ClientList> list)
        {
            clientList = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return (clientList == null) ? 0 :clientList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate the layout
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // The layout is inflated without attaching it to the container, then added explicitly
            // below so that it is added only once.
            ViewGroup layout = (ViewGroup) inflater.inflate(
                    R.layout.viewpager_margincall, container, false);

            final TextView title_vp = layout
                    .findViewById(R.id.title_vp);
            TextView value_vp = layout
                    .findViewById(R.id.value_vp);
            TextView login_vp = layout.findViewById(R.id.login_vp);

            // Retrieve the data
            title_vp.setText(clientList.get(position).etitle);
            value_vp.setText(clientList.get(position).evalue);
            login_vp.setText(clientList.get(position).elogin);
            Log.d("instantiateItem", " Item Initiated");
            // Add viewpager_margincall.xml to ViewPager
            container.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("Destroy", " View Pager Destroyed");
            // This removes the view that instantiateItem added, using the key object it returned.
            container.removeView((View) object);
        }
    }

}
