/*
 * Hosts the app's sections in one screen. Drawer picks and back presses both go through
 * selectFragment, which maps a key either to a new fragment and toolbar title or to another
 * activity. The key is the resource entry name of the drawer item's id, so the switch cases must
 * match the menu ids exactly. The last key that produced a fragment is written into the shared
 * App.whichFragOpen. Separately, the MT4 lookup posts the stored login through the app-wide Volley
 * queue and hands the reply to storeMT4Accounts, which writes the result into App's preferences.
 */
package com.obravex.icmbapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.Fragments.NewsOurNewsFragment;
import com.obravex.icmbapp.Fragments.PreEUFragment;
import com.obravex.icmbapp.Fragments.SetAlertFragment;
import com.obravex.icmbapp.Fragments.ViewAlertFragment;
import com.obravex.icmbapp.NavFragments.CalculatorFragment;
import com.obravex.icmbapp.NavFragments.CalenderFragment;
import com.obravex.icmbapp.NavFragments.ClientAreaFragment;
import com.obravex.icmbapp.NavFragments.ClientHomeFragment;
import com.obravex.icmbapp.NavFragments.DemoAccountFragment;
import com.obravex.icmbapp.NavFragments.HomeFragment;
import com.obravex.icmbapp.NavFragments.LiveQuotesFragment;
import com.obravex.icmbapp.NavFragments.MailBoxFragment;
import com.obravex.icmbapp.NavFragments.MarketHoursFragment;
import com.obravex.icmbapp.NavFragments.MeetUsFragment;
import com.obravex.icmbapp.NavFragments.OurLocationFragment;
import com.obravex.icmbapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the sections: a toolbar, a drawer whose item ids are the section keys, and the container
 * the section fragments replace each other in.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept in a field so the item handler and the back handling can close the drawer after
     * onCreate has set it.
     */
    DrawerLayout drawer;
    /**
     * Title view inside the toolbar; the action bar's own title is blanked so only this view shows
     * the section name.
     */
    TextView toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; calling syncState after
        // registering it makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Re-created with saved state, the restored section stays.
        if (savedInstanceState == null) {
            selectFragment("nav_home");
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        // Turns the numeric menu id back into its resource name, e.g. an item with id nav_news
        // gives "nav_news", the key selectFragment switches on.
        selectFragment(getResources().getResourceEntryName(item.getItemId()));
        // Returning true marks the tapped item as the selected one in the drawer.
        return true;
    }

    /**
     * Opens the section named by key (a drawer item id name). The website and the seminars open
     * outside this screen; every other key replaces the fragment in frame_container.
     */
    public void selectFragment(String key) {
        // Stays null for the two external cases and for any key no case matches, which leaves the
        // current section, the toolbar title and whichFragOpen unchanged.
        Fragment fragment = null;
        String title = "";
        switch (key) {
            case "nav_home":
                fragment = new HomeFragment();
                title = "Home";
                break;
            case "nav_client_area":
                // An empty stored username (the default when none was saved) counts as signed out,
                // so the sign-in screen is shown instead of the client home; both get the same
                // title.
                if (!new App().getUserName(this, App.USERNAME).equals("")) {
                    fragment = new ClientHomeFragment();
                } else {
                    fragment = new ClientAreaFragment();
                }
                title = "Client Area";
                break;
            case "nav_calender":
                fragment = new CalenderFragment();
                title = "Economic Calendar";
                break;
            case "nav_demo_account":
                fragment = new DemoAccountFragment();
                title = "Demo Account";
                break;
            case "nav_calculator":
                fragment = new CalculatorFragment();
                title = "Calculators";
                break;
            case "nav_daily_reports":
                fragment = new PreEUFragment();
                title = "Daily Reports";
                break;
            case "nav_live_quotes":
                fragment = new LiveQuotesFragment();
                title = "Live Quotes";
                break;
            case "nav_market_hours":
                fragment = new MarketHoursFragment();
                title = "Market Hours";
                break;
            case "nav_our_loc":
                fragment = new OurLocationFragment();
                title = "Our Location";
                break;
            case "nav_meet_us":
                fragment = new MeetUsFragment();
                title = "Meet Us";
                break;
            case "nav_mailbox":
                fragment = new MailBoxFragment();
                title = "Mailbox";
                break;
            case "nav_visit_website":
                // No fragment is set here, so the section behind the browser stays as it was.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.WEBSITE_URL)));
                break;
            case "nav_tutorial":
                startActivity(new Intent(this, SelectSeminar.class));
                break;
            case "nav_set_alert":
                fragment = new SetAlertFragment();
                title = "Set Alert";
                break;
            case "nav_view_alert":
                fragment = new ViewAlertFragment();
                title = "View Alerts";
                break;
            case "nav_news":
                fragment = new NewsOurNewsFragment();
                title = "Our News";
                break;
        }
        if (fragment != null) {
            App.whichFragOpen = key;
            toolbar_title.setText(title);
            // The transaction is not added to the back stack, so Back cannot return to the
            // previous section; onBackPressed sends the user to home instead.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }

    /**
     * Posts the stored login; stores whether the user has MT4 accounts and their numbers as a JSON
     * array text, e.g. ["100201","100202"].
     */
    public void searchforMT4AccountVolley() {
        // Read once before the request is built; an empty string is sent if no username was
        // stored.
        final String login = new App().getUserName(getApplicationContext(), App.USERNAME);
        StringRequest request = new StringRequest(Request.Method.POST, App.SEARCH_MT4_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("UserId: " + response);
                        // Volley delivers this on the main thread, so parsing and saving happen
                        // there.
                        storeMT4Accounts(getApplicationContext(), response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is stored, so any earlier MT4 values stay.
                        error.printStackTrace();
                    }
                }
        ) {
            // Volley form-encodes this map as the POST body.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("login", login);
                return params;
            }
        };
        // 15 s timeout and zero retries, so a failed lookup is not repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Shared singleton queue, reached through the application context so the request does not
        // keep this activity alive.
        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Stores from a reply of SEARCH_MT4_URL whether the user has MT4 accounts and their numbers.
     */
    static void storeMT4Accounts(Context context, String response) {
        try {
            // Expects an object with an "accounts" array of objects that each hold an "account"
            // string; a missing key or a reply that is not JSON throws, and then nothing is saved.
            JSONArray accounts = new JSONObject(response).getJSONArray("accounts");
            JSONArray numbers = new JSONArray();
            for (int i = 0; i < accounts.length(); i++) {
                // Example: {"accounts":[{"account":"100201"},{"account":"100202"}]} collects
                // ["100201","100202"]; an empty array gives [].
                numbers.put(accounts.getJSONObject(i).getString("account"));
            }
            App app = new App();
            // The linked flag is true only when at least one number was found, so an empty list
            // saves false together with "[]".
            app.saveMT4Linked(context, App.MT4LINKED, numbers.length() > 0);
            app.saveMT4Detailed(context, App.MT4DETAILS, numbers.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns any other section to home, and leaves the
        // activity only from the home section.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment)) {
            selectFragment("nav_home");
        } else {
            super.onBackPressed();
        }
    }
}
