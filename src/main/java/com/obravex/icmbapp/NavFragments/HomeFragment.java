/*
 * Shows a home dashboard of twelve cards, each of which opens another screen. One click handler
 * matches the tapped card's id, writes a navigation key to the static App.whichFragOpen, and
 * passes that same key to MainActivity.selectFragment. Because the field is static, the last key
 * chosen stays there after this fragment is gone. The host activity must be MainActivity, or the
 * cast in each case fails with a ClassCastException.
 */
package com.obravex.icmbapp.NavFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

public class HomeFragment extends Fragment implements View.OnClickListener{

    /**
     * Each card is bound once in onCreateView and only serves as a click target; none of them
     * holds any other state.
     */
    CardView card_client_area, card_calender, card_demo_account, card_calculator, card_daily_report,
            card_live_quotes, card_market_hr, card_our_loc, card_meetus, card_visit_website, card_tutorial,
            card_mailbox;
    App app;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        app = new App();

        card_client_area = view.findViewById(R.id.card_client_area);
        card_calender = view.findViewById(R.id.card_calender);
        card_demo_account = view.findViewById(R.id.card_demo_account);
        card_calculator = view.findViewById(R.id.card_calculator);
        card_daily_report = view.findViewById(R.id.card_daily_report);
        card_live_quotes = view.findViewById(R.id.card_live_quotes);
        card_market_hr = view.findViewById(R.id.card_market_hr);
        card_our_loc = view.findViewById(R.id.card_our_loc);
        card_meetus = view.findViewById(R.id.card_meetus);
        card_visit_website = view.findViewById(R.id.card_visit_website);
        card_tutorial = view.findViewById(R.id.card_tutorial);
        card_mailbox = view.findViewById(R.id.card_mailbox);

        // Every card shares this fragment as its listener, so adding a card means binding it here
        // and adding a matching case in onClick.
        card_client_area.setOnClickListener(this);
        card_calender.setOnClickListener(this);
        card_demo_account.setOnClickListener(this);
        card_calculator.setOnClickListener(this);
        card_daily_report.setOnClickListener(this);
        card_live_quotes.setOnClickListener(this);
        card_market_hr.setOnClickListener(this);
        card_our_loc.setOnClickListener(this);
        card_meetus.setOnClickListener(this);
        card_visit_website.setOnClickListener(this);
        card_tutorial.setOnClickListener(this);
        card_mailbox.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        // The switch matches on view id, and an id with no case falls through and does nothing.
        switch (view.getId()) {

            case R.id.card_client_area:

                // The key is stored before the call, so selectFragment and anything reading
                // App.whichFragOpen see the same value.
                App.whichFragOpen = "nav_client_area";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_calender:

                App.whichFragOpen = "nav_calender";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_demo_account:

                App.whichFragOpen = "nav_demo_account";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_calculator:

                App.whichFragOpen = "nav_calculator";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;
            case R.id.card_daily_report:

                // Keys need not mirror the card ids: card_daily_report maps to
                // "nav_daily_reports", so each string must match what selectFragment expects, not
                // the layout id.
                App.whichFragOpen = "nav_daily_reports";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_live_quotes:

                App.whichFragOpen = "nav_live_quotes";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_market_hr:

                // card_market_hr maps to "nav_market_hours", another case where the key's spelling
                // differs from the card id.
                App.whichFragOpen = "nav_market_hours";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;
            case R.id.card_our_loc:

                App.whichFragOpen = "nav_our_loc";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_meetus:

                App.whichFragOpen = "nav_meet_us";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_visit_website:

                App.whichFragOpen = "nav_visit_website";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_tutorial:

                App.whichFragOpen = "nav_tutorial";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

            case R.id.card_mailbox:

                // The mailbox card is the last case; after its break, control leaves onClick.
                App.whichFragOpen = "nav_mailbox";
                ((MainActivity) getActivity()).selectFragment(App.whichFragOpen);
                break;

        }
    }
}
