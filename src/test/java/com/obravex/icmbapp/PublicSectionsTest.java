package com.obravex.icmbapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.firebase.messaging.RemoteMessage;
import com.obravex.icmbapp.Activity.LiveChatActivity;
import com.obravex.icmbapp.Activity.LoadingScreen;
import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.Activity.SelectSeminar;
import com.obravex.icmbapp.Activity.ViewMailActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.FireBase.MyFirebaseMessagingService;
import com.obravex.icmbapp.Fragments.NewsOurNewsFragment;
import com.obravex.icmbapp.Segmentation.PhoneEdtTxt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Our location, meet us, website and seminars, mailbox, alerts, our news and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PublicSectionsTest extends StandInTest {

    private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private View open(String key) {
        main.selectFragment(key);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a field whose touch opens a popup menu, then picks the item at index. */
    private static void pick(View field, int index) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
    }

    private static ListView filled(View list) {
        waitFor(() -> ((ListView) list).getAdapter() != null);
        return (ListView) list;
    }

    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void ourLocationShowsTheAddressAndNavigates() {
        View root = open("nav_our_loc");
        assertTrue(root.findViewById(R.id.map) instanceof MapView);
        assertTrue(text(root, R.id.address).startsWith("Suite 100, Sample Business Centre"));
        root.findViewById(R.id.navigate).performClick();
        Intent maps = next();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:0,0?q=13.156757937156693,-61.22127402520728(SampleFirm)", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
    }

    @Test
    public void meetUsSendsThePrefilledForm() {
        new App().saveUserName(main, App.USERNAME, "demo1");
        new App().saveUserProfile(main, App.USERPROFILE, "{\"Login\":\"demo1\",\"Firstname\":\"Dana\","
                + "\"Lastname\":\"Reed\",\"Email\":\"dana.reed@example.com\",\"Address\":\"Office 1204\","
                + "\"Country\":\"United Arab Emirates\",\"Phoneno\":\"+971501234567\"}");
        View root = open("nav_meet_us");
        assertEquals("Dana Reed", text(root, R.id.name_edt_txt));
        EditText email = root.findViewById(R.id.email_edt_txt);
        assertEquals("dana.reed@example.com", email.getText().toString());
        assertEquals("+971501234567", ((PhoneEdtTxt) root.findViewById(R.id.phone_edt_txt)).getPhoneNumber());

        email.setText("dana.reed@");
        email.requestFocus();
        root.findViewById(R.id.subject_edt_txt).requestFocus();
        assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());
        email.setText("dana.reed@example.com");

        ((EditText) root.findViewById(R.id.subject_edt_txt)).setText("Account question");
        pick(root.findViewById(R.id.enquiry_type_edt_txt), 2);
        assertEquals("Funding", text(root, R.id.enquiry_type_edt_txt));
        View send = root.findViewById(R.id.send_btn);
        assertFalse(send.isEnabled());
        ((EditText) root.findViewById(R.id.message_edt_txt)).setText("Please call me back.");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> "Thank you Dana Reed, we will contact you soon.".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the send says it failed; left for Home before a reply, the reply is dropped.
        String url = App.MEET_US_URL;
        App.MEET_US_URL = offline(url);
        send.performClick();
        waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        App.MEET_US_URL = url;
        send.performClick();
        leaveBeforeReply(main, () -> main.selectFragment("nav_home"));

        // A number libphonenumber calls invalid still selects its own country.
        new App().saveUserProfile(main, App.USERPROFILE, "{\"Login\":\"demo2\",\"Firstname\":\"Omar\","
                + "\"Lastname\":\"Haddad\",\"Email\":\"o@example.com\",\"Address\":\"1 Road\","
                + "\"Country\":\"United Kingdom\",\"Phoneno\":\"+447700900123\"}");
        PhoneEdtTxt phone = open("nav_meet_us").findViewById(R.id.phone_edt_txt);
        assertEquals("GB +44", phone.getSpinner().getSelectedItem());
        assertEquals("7700900123", phone.getEditText().getText().toString());
    }

    @Test
    public void meetUsLinksCallAndLiveChat() {
        View root = open("nav_meet_us");
        root.findViewById(R.id.fb_link).performClick();
        assertEquals("https://www.facebook.com/samplefirm", next().getDataString());
        root.findViewById(R.id.twitter_link).performClick();
        assertEquals("https://twitter.com/samplefirm", next().getDataString());
        root.findViewById(R.id.call_tc_rel).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+15550100000", call.getData().getSchemeSpecificPart());
        root.findViewById(R.id.live_chat_rel).performClick();
        Intent chat = next();
        assertEquals(LiveChatActivity.class.getName(), chat.getComponent().getClassName());

        Activity live = Robolectric.buildActivity(LiveChatActivity.class, chat).setup().get();
        assertEquals("Live Chat", text(live.findViewById(R.id.toolbar), R.id.toolbar_title));
        assertEquals(App.LIVE_CHAT_URL, shadowOf((WebView) live.findViewById(R.id.chat_webview)).getLastLoadedUrl());
    }

    @Test
    public void websiteAndTutorialReturnsThePickedSeminar() {
        main.selectFragment("nav_visit_website");
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(App.WEBSITE_URL, web.getDataString());
        main.selectFragment("nav_tutorial");
        Intent tutorial = next();

        // Only upcoming seminars are listed; each row shows its title.
        SelectSeminar seminars = Robolectric.buildActivity(SelectSeminar.class, tutorial).setup().get();
        ListView list = filled(seminars.findViewById(R.id.listView));
        assertEquals(3, list.getCount());
        assertEquals("Reading the Economic Calendar", row(list, 0, R.id.seminar_title));
        assertEquals("Dubai Office", row(list, 0, R.id.seminar_location));
        // A row reused from a seminar with five bullets keeps none that its own seminar lacks.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("", text(reused, R.id.seminar_bullet4));
        shadowOf(list).performItemClick(1);
        assertTrue(seminars.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(seminars).getResultCode());
        assertEquals("Risk and Margin Management", shadowOf(seminars).getResultIntent().getStringExtra("result"));

        // Back without a pick returns no seminar.
        SelectSeminar none = Robolectric.buildActivity(SelectSeminar.class, tutorial).setup().get();
        filled(none.findViewById(R.id.listView));
        none.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    @Test
    public void mailboxRowOpensTheMail() {
        ListView list = filled(open("nav_mailbox").findViewById(R.id.listView));
        assertEquals(3, list.getCount());
        assertEquals("Scheduled platform maintenance", row(list, 0, R.id.title_txt));
        assertEquals("05 Mar 2025", row(list, 0, R.id.date_txt));
        shadowOf(list).performItemClick(1);
        Intent mail = next();
        assertEquals(ViewMailActivity.class.getName(), mail.getComponent().getClassName());

        Activity view = Robolectric.buildActivity(ViewMailActivity.class, mail).setup().get();
        assertEquals("Monthly statement available", text(view.getWindow().getDecorView(), R.id.mail_title));
        String link = shadowOf((WebView) view.findViewById(R.id.mail_webview)).getLastLoadedUrl();
        assertEquals(App.BASE_URL + "files/mail_statement.html", link);

        // Left for Home before the mails come: the late reply is dropped.
        main.selectFragment("nav_mailbox");
        leaveBeforeReply(main, () -> {
            main.getSupportFragmentManager().executePendingTransactions();
            main.selectFragment("nav_home");
        });
    }

    @Test
    public void alertJustSetIsListedForThisDevice() {
        View root = open("nav_set_alert");
        View set = root.findViewById(R.id.set_alert_btn);
        pick(root.findViewById(R.id.symbol_edt_txt), 1);
        ((EditText) root.findViewById(R.id.value_edt_txt)).setText("1.31313");
        // No condition picked yet: the button stays off and gray.
        assertFalse(set.isEnabled());
        assertEquals(main.getResources().getColor(R.color.colorTCGray), ((ColorDrawable) set.getBackground()).getColor());
        pick(root.findViewById(R.id.condtion_edt_txt), 0);
        assertTrue(set.isEnabled());
        assertEquals(main.getResources().getColor(R.color.colorTCRed), ((ColorDrawable) set.getBackground()).getColor());
        set.performClick();
        waitFor(() -> "Alert Set Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(root, R.id.symbol_edt_txt));

        ListView list = filled(open("nav_view_alert").findViewById(R.id.listView));
        int last = list.getCount() - 1;
        assertEquals("GBPUSD", row(list, last, R.id.alert_symbol));
        assertEquals("Greater than", row(list, last, R.id.alert_condition));
        assertEquals("1.31313", row(list, last, R.id.alert_value));

        // REMOVE takes the row's own alert off the list.
        list.getAdapter().getView(last, null, list).findViewById(R.id.remove_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == last);

        // Left for Home before the reply: the late reply is dropped.
        root = open("nav_set_alert");
        pick(root.findViewById(R.id.symbol_edt_txt), 1);
        pick(root.findViewById(R.id.condtion_edt_txt), 0);
        ((EditText) root.findViewById(R.id.value_edt_txt)).setText("1.31313");
        root.findViewById(R.id.set_alert_btn).performClick();
        leaveBeforeReply(main, () -> main.selectFragment("nav_home"));
    }

    @Test
    public void ourNewsOpensFromTheDrawer() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_news));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NewsOurNewsFragment);
        assertEquals("Our News", text(main.findViewById(R.id.toolbar), R.id.toolbar_title));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensLoadingScreen() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("message", "GBPUSD is above 1.31313").build());
        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("GBPUSD is above 1.31313", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(LoadingScreen.class.getName(), tap.getComponent().getClassName());

        // A later message leaves the earlier notification's tap working.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("message", "EURUSD is below 1.08").build());
        assertEquals(2, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        posted.get(0).contentIntent.send();
    }
}
