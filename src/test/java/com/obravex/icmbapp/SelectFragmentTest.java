package com.obravex.icmbapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.Activity.SelectSeminar;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every section key of the drawer and the home cards opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectFragmentTest extends StandInTest {

    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertNotNull(fragment.getView());
        return fragment;
    }

    @Test
    public void everySectionKeyShowsItsScreen() {
        Object[][] sections = {
                {"nav_client_area", ClientAreaFragment.class}, {"nav_calender", CalenderFragment.class},
                {"nav_demo_account", DemoAccountFragment.class}, {"nav_calculator", CalculatorFragment.class},
                {"nav_daily_reports", PreEUFragment.class}, {"nav_live_quotes", LiveQuotesFragment.class},
                {"nav_market_hours", MarketHoursFragment.class}, {"nav_our_loc", OurLocationFragment.class},
                {"nav_meet_us", MeetUsFragment.class}, {"nav_mailbox", MailBoxFragment.class},
                {"nav_set_alert", SetAlertFragment.class}, {"nav_view_alert", ViewAlertFragment.class},
                {"nav_news", NewsOurNewsFragment.class}, {"nav_home", HomeFragment.class}};
        for (Object[] section : sections) {
            // A screen of its own for each key, so replies still in flight land on attached views.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.selectFragment((String) section[0]);
            assertEquals(section[1], shown(main).getClass());
            assertEquals(section[0], App.whichFragOpen);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectFragment("nav_visit_website");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(App.WEBSITE_URL, web.getDataString());
        main.selectFragment("nav_tutorial");
        assertEquals(SelectSeminar.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clientAreaShowsClientHomeWhenAUserIsStored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new App().saveUserName(main, App.USERNAME, "demo1");
        main.selectFragment("nav_client_area");
        assertEquals(ClientHomeFragment.class, shown(main).getClass());
    }

    @Test
    public void backFromASectionReturnsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectFragment("nav_calculator");
        assertEquals(CalculatorFragment.class, shown(main).getClass());
        main.onBackPressed();
        assertEquals(HomeFragment.class, shown(main).getClass());

        // Back on Home leaves, also after the website card opened the browser.
        main.findViewById(R.id.card_visit_website).performClick();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
