/*
 * Drives the app's market screens under Robolectric through MainActivity: each test builds a new
 * activity, opens a drawer section by its key and reads the fragment's view out of
 * frame_container. Screens that load from the network are polled through waitFor, mostly on the
 * RecyclerView's adapter object changing, because the tests expect each load to install a new
 * adapter. Expected values are recomputed in the test itself: pivot and Fibonacci levels in float
 * arithmetic, the market-hours progress from the current minute at UTC-5, and each session's open
 * state from the hours the screen shows. The helpers keep no shared state, and App.LIVE_QUOTES_URL
 * is changed only briefly and then put back.
 */
package com.obravex.icmbapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obravex.icmbapp.Activity.AddFilterActivity;
import com.obravex.icmbapp.Activity.DailyReportsDetailedActivity;
import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.DatePicker.HorizontalPicker;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.Segmentation.FloatTextProgressBar;
import com.obravex.icmbapp.Segmentation.PhoneEdtTxt;

import com.android.volley.NetworkDispatcher;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market sections: calendar, demo account, calculators, daily reports, live quotes, market hours. */
@RunWith(RobolectricTestRunner.class)
public class MarketSectionsTest extends StandInTest {

    /**
     * Returns the root view of the fragment that selectFragment puts in frame_container. The main
     * looper is idled first so the fragment transaction commits; otherwise findFragmentById can
     * still return the previous fragment, or null.
     */
    private static View open(MainActivity main, String key) {
        main.selectFragment(key);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /**
     * setup() runs the activity through create, start and resume, so the drawer and container
     * exist before a section is selected.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The drawable resource a view's background was made from (0 for none). */
    private static int art(View view) {
        // Reads Robolectric's record of the resource id the drawable was inflated from, so tests
        // can compare against R.drawable constants instead of comparing bitmaps.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView or a subclass such as
     * EditText or Button.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without keyboard events, so focus listeners do not fire unless focus
     * is moved separately.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** Runs the main looper over one frame, so the views are laid out. */
    private static void frame() {
        // Twenty milliseconds of looper time is enough for pending layout and posted runnables of
        // a single frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The texts of one view of every row, once the list is laid out. */
    private static List<String> column(RecyclerView list, int id) {
        // The frame is needed because RecyclerView attaches child views only during layout.
        // getChildCount then counts only the attached rows, not every adapter item, so rows
        // outside the laid-out area are absent.
        frame();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** Taps the picker's cell of that day and waits for the new list. */
    private static void pick(HorizontalPicker picker, RecyclerView list, DateTime day) {
        // The current adapter is remembered so the wait can detect that the day's reply has
        // replaced it.
        Object old = list.getAdapter();
        // Picker cells are tagged with their day in yyyy-MM-dd form; the same format is used
        // wherever a cell is looked up.
        picker.findViewWithTag(day.toString("yyyy-MM-dd")).performClick();
        waitFor(() -> list.getAdapter() != old);
    }

    /** Opens the filter screen, ticks the given boxes, applies and hands the result back. */
    private static void filter(MainActivity main, View root, RecyclerView list, String tz, int importance, int currency) {
        // Tapping the filter row must start AddFilterActivity for a result; the recorded intent is
        // then used to build that screen for real.
        root.findViewById(R.id.filter_rel).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AddFilterActivity screen = Robolectric.buildActivity(AddFilterActivity.class, request.intent).setup().get();
        // The children of the importance and currency layouts are addressed by position, so the
        // index arguments depend on the order of the boxes in those layouts.
        type(screen.getWindow().getDecorView(), R.id.tz_edt_txt, tz);
        ((CheckBox) ((LinearLayout) screen.findViewById(R.id.importance_ln)).getChildAt(importance)).setChecked(true);
        ((CheckBox) ((LinearLayout) screen.findViewById(R.id.currency_ln)).getChildAt(currency)).setChecked(true);
        screen.findViewById(R.id.apply_btn).performClick();
        // Apply has to finish the screen; only then are its result code and result intent final.
        assertTrue(screen.isFinishing());
        Object old = list.getAdapter();
        // The result is delivered to MainActivity under the original request intent, the way the
        // framework routes it back to the caller.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> list.getAdapter() != old);
    }

    @Test
    public void calendarListsThePickedDayAndFiltersIt() {
        MainActivity main = main();
        // The key is spelled "nav_calender", as selectFragment expects it.
        View root = open(main, "nav_calender");
        RecyclerView list = root.findViewById(R.id.recyclerView);
        HorizontalPicker picker = root.findViewById(R.id.datePicker);
        DateTime day = new DateTime();
        waitFor(() -> list.getAdapter() != null);
        // The day currently selected in the picker is drawn with a dark grey ColorDrawable
        // background.
        assertEquals(Color.DKGRAY, ((ColorDrawable) picker.findViewWithTag(day.toString("yyyy-MM-dd")).getBackground()).getColor());
        List<String> today = column(list, R.id.heading_txt);
        assertFalse(today.isEmpty());
        // Tomorrow's headings must differ from today's, which shows the list was reloaded for the
        // picked day and not kept.
        day = day.plusDays(1);
        pick(picker, list, day);
        assertNotEquals(today, column(list, R.id.heading_txt));

        // A time zone typed without its sign: the server refuses it and the list empties.
        filter(main, root, list, "04:00", 1, 9);
        assertEquals("Invalid date or time zone", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        // Moderate TRY events only, on the first day from tomorrow that has some.
        filter(main, root, list, "+04:00", 1, 9);
        // The filter may leave a day with no events, so the picker is advanced one day at a time
        // until the filtered list has rows.
        while (list.getAdapter().getItemCount() == 0) {
            day = day.plusDays(1);
            pick(picker, list, day);
        }
        column(list, R.id.heading_txt);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Importance index 1 with currency index 9 is expected to show the try4 flag and the
            // orange star on every laid-out row.
            assertEquals(R.drawable.try4, art(list.getChildAt(i).findViewById(R.id.category_img)));
            assertEquals(R.drawable.star_orange, art(list.getChildAt(i).findViewById(R.id.importance_img)));
        }
        list.getChildAt(0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // A row tap opens a dialog whose event title, flag and star must match the tapped row.
        assertEquals(text(list.getChildAt(0), R.id.heading_txt), text(details.getWindow().getDecorView(), R.id.eventt_txt));
        assertEquals(R.drawable.try4, art(details.findViewById(R.id.flagg_img)));
        assertEquals(R.drawable.star_orange, art(details.findViewById(R.id.starr_img)));

        // While the next day's fetch is in flight, the rows shown still bind and open their own
        // details, and the fetch starts no new request threads.
        long threads = volleyThreads();
        // The next day's cell is tapped without waiting, so the lines below run against the
        // adapter still installed while the request is pending.
        Object old = list.getAdapter();
        picker.findViewWithTag(day.plusDays(1).toString("yyyy-MM-dd")).performClick();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding a newly created holder at position 0 proves the old adapter still serves its
        // data during the fetch.
        adapter.bindViewHolder(adapter.createViewHolder(list, 0), 0);
        list.getChildAt(0).performClick();
        assertEquals(text(list.getChildAt(0), R.id.heading_txt), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.eventt_txt));
        waitFor(() -> list.getAdapter() != old);
        // Volley's RequestQueue starts its own NetworkDispatcher threads when it starts, so a
        // queue created per fetch would raise this count.
        assertEquals(threads, volleyThreads());
    }

    private static long volleyThreads() {
        // Counts live threads by type across the whole JVM, so the figure is only compared before
        // and after within a single test.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void demoAccountRefusesAnInvalidPhoneThenRegisters() {
        MainActivity main = main();
        View root = open(main, "nav_demo_account");
        Button register = root.findViewById(R.id.register_btn);
        // The phone field is a PhoneEdtTxt wrapper; the text goes into its inner EditText.
        EditText phone = ((PhoneEdtTxt) root.findViewById(R.id.phone_edt_txt)).getEditText();
        type(root, R.id.name_edt_txt, "Lina Demo");
        type(root, R.id.email_edt_txt, "lina@example.com");
        ((TextView) root.findViewById(R.id.country_edt_txt)).setText("United Arab Emirates");
        phone.setText("12345");
        // Focus is moved from the phone field to the city field, because the phone check runs when
        // the field loses focus, not while typing.
        phone.requestFocus();
        root.findViewById(R.id.city_edt_txt).requestFocus();
        assertEquals("Invalid Phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isEnabled());

        // A valid phone number enables Register again without another focus change.
        phone.setText("501234567");
        assertTrue(register.isEnabled());
        register.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Demo account successfully registered"));
        // A successful registration clears the form, including the phone field.
        assertEquals("", text(root, R.id.name_edt_txt));
        assertEquals("", phone.getText().toString());

        // Left for Home before the reply: the late reply is dropped.
        type(root, R.id.name_edt_txt, "Lina Demo");
        type(root, R.id.email_edt_txt, "lina@example.com");
        ((TextView) root.findViewById(R.id.country_edt_txt)).setText("United Arab Emirates");
        phone.setText("501234567");
        register.performClick();
        // The form is filled again and submitted, then the test leaves for Home while that request
        // is pending.
        leaveBeforeReply(main, () -> main.selectFragment("nav_home"));
    }

    private static String six(double value) {
        // Six decimals match the format the calculator labels are asserted in.
        return String.format("%.6f", value);
    }

    @Test
    public void calculatorsComputePivotAndFibonacciLevelsAndReset() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View root = open(main, "nav_calculator");
        View pivot = root.findViewById(R.id.frame_calc);
        type(pivot, R.id.hightxtfld, "1.3050");
        type(pivot, R.id.lowtxtfld, "1.2810");
        type(pivot, R.id.closetxtfld, "1.2975");
        pivot.findViewById(R.id.calculate_btn).performClick();
        // Worked example: p = (1.3050 + 1.2810 + 1.2975) / 3 = 1.2945, r1 = 2p − l = 1.3080, s1 =
        // 2p − h = 1.2840, so r1 − s1 = 0.0240.
        float h = 1.3050f, l = 1.2810f, c = 1.2975f, p = (h + l + c) / 3;
        float r1 = (float) (2.0 * p - l), s1 = (float) (2.0 * p - h);
        // Levels run from R3 down to S3: R3 = h + 2(p − l) = 1.3320, R2 = 1.3185, R1 = 1.3080, P =
        // 1.2945, S1 = 1.2840, S2 = 1.2705, S3 = l − 2(h − p) = 1.2600, each subject to float
        // rounding.
        float[] levels = {(float) (h + 2.0 * (p - l)), p + (r1 - s1), r1, p, s1, p - (r1 - s1), (float) (l - 2.0 * (h - p))};
        int[] labels = {R.id.R3lbl, R.id.R2lbl, R.id.R1lbl, R.id.Plbl, R.id.s1lbl, R.id.s2lbl, R.id.s3lbl};
        for (int i = 0; i < labels.length; i++) {
            // The expected text is built from the same float values, scaled by 10^4 and back in
            // double, then cast to float, so float rounding shows up identically in both strings.
            assertEquals(six((float) (levels[i] * 1e4 / Math.pow(10, 4))), text(pivot, labels[i]));
        }
        // Reset clears both the inputs and the computed labels.
        pivot.findViewById(R.id.reset_btn).performClick();
        assertEquals("", text(pivot, R.id.hightxtfld));
        assertEquals("", text(pivot, R.id.Plbl));
        // The close left empty: no levels, a request for the values instead.
        type(pivot, R.id.hightxtfld, "1.3050");
        type(pivot, R.id.lowtxtfld, "1.2810");
        pivot.findViewById(R.id.calculate_btn).performClick();
        assertEquals("Please enter High, Low and Close", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(pivot, R.id.Plbl));

        ((Spinner) root.findViewById(R.id.select_calc)).setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // frame_calc is looked up again after the switch, because its contents now belong to the
        // other calculator.
        View fib = root.findViewById(R.id.frame_calc);
        type(fib, R.id.highUptrendTextfield, "1.2000");
        type(fib, R.id.lowUptrendTextfield, "1.1000");
        fib.findViewById(R.id.calculate_up_btn).performClick();
        // range = 1.2 − 1.1 = 0.1 in float; uptrend levels are range × ratio + high, so the 0.236
        // level is about 1.2236.
        float high = 1.2f, range = high - 1.1f;
        assertEquals(six(high), text(fib, R.id.uptrendResult1));
        assertEquals(six((float) (range * 0.236 + high)), text(fib, R.id.uptrendResult2));
        assertEquals(six((float) (range * 0.382 + high)), text(fib, R.id.uptrendResult3));
        assertEquals(six((float) (range * 1.382 + high)), text(fib, R.id.uptrendResult7));
        assertEquals(six((float) (range * 2.618 + high)), text(fib, R.id.uptrendResult9));
        // The downtrend's low left empty: no levels, a request for the values instead.
        type(fib, R.id.highDowntrendTextfield, "1.2000");
        fib.findViewById(R.id.calculate_down_btn).performClick();
        assertEquals("", text(fib, R.id.downtrendResult2));
        type(fib, R.id.lowDowntrendTextfield, "1.1000");
        fib.findViewById(R.id.calculate_down_btn).performClick();
        // Downtrend levels count down from the low: −0.1 × 0.382 + 1.1 gives about 1.0618.
        assertEquals(six((float) (-range * 0.382 + 1.1f)), text(fib, R.id.downtrendResult3));
        assertEquals(six((float) (-range * 1.382 + 1.1f)), text(fib, R.id.downtrendResult7));
        fib.findViewById(R.id.reset_up_btn).performClick();
        assertEquals("", text(fib, R.id.uptrendResult9));
        assertEquals("", text(fib, R.id.lowUptrendTextfield));
        // Resetting the uptrend half leaves the downtrend results in place.
        assertEquals(six((float) (-range * 0.382 + 1.1f)), text(fib, R.id.downtrendResult3));

        // Turning the phone keeps the calculators open and working.
        controller.recreate();
        MainActivity turned = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The toolbar title shows that the rebuilt activity restored the Calculators section, not
        // the default one.
        assertEquals("Calculators", text(turned.findViewById(R.id.toolbar), R.id.toolbar_title));
        View again = turned.findViewById(R.id.frame_calc);
        type(again, R.id.highUptrendTextfield, "1.2000");
        type(again, R.id.lowUptrendTextfield, "1.1000");
        again.findViewById(R.id.calculate_up_btn).performClick();
        assertEquals(six(high), text(again, R.id.uptrendResult1));

        // Leaving the calculators leaves no calculator behind.
        open(turned, "nav_home");
        // After switching to Home, no fragment may remain in the calculator container.
        assertEquals(null, turned.getSupportFragmentManager().findFragmentById(R.id.frame_calc));
    }

    @Test
    public void dailyReportsOfAPickedDateOpenTheirDetails() {
        MainActivity main = main();
        View root = open(main, "nav_daily_reports");
        RecyclerView list = root.findViewById(R.id.itemsRecyclerView);
        // The first load must finish with rows before the picker is used, so the later wait is
        // about the picked date's reply.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        root.findViewById(R.id.calender_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 selects the third month, which is why the
        // date text reads Mar.
        picker.updateDate(2025, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Friday", text(root, R.id.day_txt));
        assertEquals("14 Mar 2025", text(root, R.id.date_txt));
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The first report's content must mention the picked date, tying the list to the chosen
        // day.
        assertTrue(column(list, R.id.content).get(0).contains("14 Mar 2025"));

        View row = list.getChildAt(0);
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyReportsDetailedActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen is built from the intent the row tap started, so the test checks the
        // extras it carries.
        Activity details = Robolectric.buildActivity(DailyReportsDetailedActivity.class, intent).setup().get();
        assertEquals(text(row, R.id.title), text(details.getWindow().getDecorView(), R.id.report_title));
        assertEquals(text(row, R.id.content), text(details.getWindow().getDecorView(), R.id.report_desc));
        ImageView graph = details.findViewById(R.id.report_graph);
        // Each poll runs a frame so that work posted on the main looper for the graph image can
        // finish.
        waitFor(() -> {
            frame();
            return graph.getDrawable() != null;
        });

        // Left for Home before the reports come: the late reply is dropped.
        main.selectFragment("nav_daily_reports");
        leaveBeforeReply(main, () -> {
            main.getSupportFragmentManager().executePendingTransactions();
            main.selectFragment("nav_home");
        });
    }

    @Test
    public void liveQuotesRefreshEveryThreeSecondsWithUpAndDownMarks() {
        MainActivity main = main();
        View root = open(main, "nav_live_quotes");
        RecyclerView list = root.findViewById(R.id.itemsRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        List<String> before = column(list, R.id.bid);
        assertFalse(before.isEmpty());
        // A one-element array lets the anonymous observer set a flag the lambda passed to waitFor
        // can read.
        boolean[] refreshed = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // Three seconds of looper time is one refresh period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> refreshed[0]);
        List<String> after = column(list, R.id.bid);
        assertEquals(before.size(), after.size());
        for (int i = 0; i < after.size(); i++) {
            // Each bid must change, and its arrow must be up when the new bid is higher and down
            // otherwise.
            boolean up = Double.parseDouble(after.get(i)) > Double.parseDouble(before.get(i));
            assertNotEquals(before.get(i), after.get(i));
            assertEquals(up ? R.drawable.up : R.drawable.down, art(list.getChildAt(i).findViewById(R.id.img)));
        }

        // Two refreshes in flight at once still list each quote once.
        int[] replies = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                replies[0]++;
            }
        });
        // Six seconds covers two periods; both replies must arrive and the item count must stay at
        // the original size, so no quote is added twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> replies[0] == 2);
        assertEquals(before.size(), list.getAdapter().getItemCount());
        // A failed refresh keeps the quotes shown.
        String url = App.LIVE_QUOTES_URL;
        // The URL is switched to an unreachable one for one period and restored before the
        // assertion, because the static field would otherwise leak into later tests.
        App.LIVE_QUOTES_URL = offline(url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle(500);
        App.LIVE_QUOTES_URL = url;
        assertEquals(before.size(), list.getAdapter().getItemCount());
    }

    /** The minute of the day in New York standard time, the clock the stand-in answers in. */
    private static int minuteNow() {
        // A fixed UTC−5 offset is used, so daylight saving is not applied.
        LocalTime now = LocalTime.now(ZoneOffset.ofHours(-5));
        return now.getHour() * 60 + now.getMinute();
    }

    /** Where a minute falls on the market-hours timeline (from 17:00), in percent, as the fragment computes it. */
    private static int timeline(int minutes) {
        // Minutes are shifted so 17:00 is zero: 09:00 = 540 becomes 960, and 960 / 1440 × 100 =
        // 66.7, truncated to 66; 18:00 = 1080 becomes 60, which gives 4.
        return (int) ((minutes < 1020 ? minutes + 420 : minutes - 1020) / 1440.0f * 100.0f);
    }

    /** Whether the session shown as "from :HH:mm to :HH:mm" is open at that minute. */
    private static boolean openAt(String fromTo, int minute) {
        // "from :17:00 to :02:00" splits into 17:00 and 02:00, that is 1020 and 120 minutes.
        String[] hours = fromTo.substring("from :".length()).split(" to :");
        int from = LocalTime.parse(hours[0]).toSecondOfDay() / 60, to = LocalTime.parse(hours[1]).toSecondOfDay() / 60;
        // When from is later than to, the session crosses midnight, so minute 60 counts as open
        // under 1020 to 120.
        return from < to ? minute >= from && minute < to : minute >= from || minute < to;
    }

    @Test
    public void marketHoursShowFourSessionsTheOpenOnesHighlighted() {
        // The minute is taken before and after loading, and either is accepted, so a minute
        // boundary crossed during the wait does not fail the test.
        int start = minuteNow();
        View root = open(main(), "nav_market_hours");
        FloatTextProgressBar bar = root.findViewById(R.id.floatTextProgressBar);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        int end = minuteNow();
        assertTrue(bar.getProgress() == timeline(start) || bar.getProgress() == timeline(end));
        String[] names = {"Sydney", "Tokyo", "London", "New York"};
        int[] sessions = {R.id.session1, R.id.session2, R.id.session3, R.id.session4};
        int[] cards = {R.id.card_view_1, R.id.card_view_2, R.id.card_view_3, R.id.card_view_4};
        int[] hours = {R.id.fromto1, R.id.fromto2, R.id.fromto3, R.id.fromto4};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(root, sessions[i]));
            // A card background of #ed3044 marks a session as open.
            boolean red = ((CardView) root.findViewById(cards[i])).getCardBackgroundColor().getDefaultColor() == Color.parseColor("#ed3044");
            assertTrue(red == openAt(text(root, hours[i]), start) || red == openAt(text(root, hours[i]), end));
        }
        assertEquals("from :17:00 to :02:00", text(root, R.id.fromto1));
    }
}
