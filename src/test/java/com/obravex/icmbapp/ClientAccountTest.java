/*
 * Exercises the client area end to end through MainActivity and the account activities it starts.
 * Helpers fill fields, click views, wait for a toast, and read the fragment in the frame container
 * after idling the main looper. clientArea empties the stored username so each test starts on the
 * login form, and signUp creates a fresh user for tests that change account data. Stored login
 * state is read back through App, whose getters and savers take an activity as context.
 */
package com.obravex.icmbapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravex.icmbapp.Activity.AccountBalanceActivity;
import com.obravex.icmbapp.Activity.ChangePasswordActivity;
import com.obravex.icmbapp.Activity.FundDepositActivity;
import com.obravex.icmbapp.Activity.FundWithdrawalActivity;
import com.obravex.icmbapp.Activity.LinkMT4Activity;
import com.obravex.icmbapp.Activity.LoadingScreen;
import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.Activity.MyProfileActivity;
import com.obravex.icmbapp.Activity.SignUpActivity;
import com.obravex.icmbapp.Activity.UploadDocumentsActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.NavFragments.ClientAreaFragment;
import com.obravex.icmbapp.NavFragments.ClientHomeFragment;
import com.obravex.icmbapp.NavFragments.HomeFragment;
import com.obravex.icmbapp.Segmentation.PhoneEdtTxt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client area's account jobs: sign in, forgot password, sign up, profile, password, MT4, balance, logout. */
@RunWith(RobolectricTestRunner.class)
public class ClientAccountTest extends StandInTest {

    /**
     * Used only for its stored-value getters and savers, each call being given an activity as its
     * context.
     */
    private final App app = new App();

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for this toast, then forgets it so the same text can be awaited again. */
    private static void toast(String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static Fragment shown(MainActivity main) {
        // Idling first commits any pending fragment transaction, so the result reflects the last
        // selectFragment or login.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Starts the activity that a click on this view of main started. */
    private static <T extends Activity> T open(MainActivity main, int id, Class<T> cls) {
        click(main, id);
        // This is the intent the click recorded on main. Its class must match cls, and building
        // from it passes its extras on.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** MainActivity on the client area's login form (no user stored). */
    private MainActivity clientArea() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty stored username makes the client area show the login form rather than the
        // client home.
        app.saveUserName(main, App.USERNAME, "");
        main.selectFragment("nav_client_area");
        assertTrue(shown(main) instanceof ClientAreaFragment);
        return main;
    }

    private static void login(MainActivity main, String user, String password) {
        text(main, R.id.uname_edt_txt).setText(user);
        text(main, R.id.password_edt_txt).setText(password);
        click(main, R.id.login_btn);
    }

    private MainActivity signIn(String user, String password) {
        MainActivity main = clientArea();
        login(main, user, password);
        // The login reply arrives later, so the wait ends once the client home replaces the form.
        waitFor(() -> shown(main) instanceof ClientHomeFragment);
        return main;
    }

    /** Checks a new username and fills the sign-up form validly; returns the username. */
    private static String fillSignUp(SignUpActivity a, String password) {
        // nanoTime gives a name that no earlier test or run has used, so the availability check
        // passes and the form opens.
        String name = "user" + System.nanoTime();
        text(a, R.id.user_name_edt_txt).setText(name);
        click(a, R.id.check_uname_btn);
        toast("Username " + name + " is available");
        assertEquals(View.VISIBLE, a.findViewById(R.id.signup_ln).getVisibility());
        assertEquals(name, text(a, R.id.user_name_signup_edt_txt).getText().toString());
        text(a, R.id.first_name_edt_txt).setText("Lena");
        text(a, R.id.last_name_edt_txt).setText("Park");
        text(a, R.id.password_edt_txt).setText(password);
        text(a, R.id.confirm_pass_edt_txt).setText(password);
        text(a, R.id.email_edt_txt).setText("lena.park@example.com");
        text(a, R.id.confirm_email_edt_txt).setText("lena.park@example.com");
        text(a, R.id.address_edt_txt).setText("5 Hill Road, Leeds");
        AutoCompleteTextView country = (AutoCompleteTextView) a.findViewById(R.id.country_edt_txt);
        country.setText("United K");
        // Typing "United K" starts asynchronous filtering, and the wait ends when exactly one
        // country is left.
        waitFor(() -> country.getAdapter().getCount() == 1);
        // The false argument sets the chosen country without filtering again, so the dropdown does
        // not reopen.
        country.setText(country.getAdapter().getItem(0).toString(), false);
        ((PhoneEdtTxt) a.findViewById(R.id.phone_edt_txt)).getEditText().setText("501234567");
        return name;
    }

    /** A new user made through SignUpActivity; returns its login. */
    private static String signUp(String password) {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String name = fillSignUp(a, password);
        click(a, R.id.signup_btn);
        // SignUpActivity finishes once the reply accepts the account.
        waitFor(a::isFinishing);
        return name;
    }

    @Test
    public void signInShowsTheRefusalOrClientHomeAndIsForgottenUnlessRemembered() throws Exception {
        MainActivity main = clientArea();
        text(main, R.id.uname_edt_txt).setText("demo1");
        // With only a username the login button stays disabled, because both fields are needed.
        assertFalse(main.findViewById(R.id.login_btn).isEnabled());
        login(main, "demo1", "wrong1");
        toast("Invalid username or password");
        // A refused login leaves the login form in place.
        assertTrue(shown(main) instanceof ClientAreaFragment);

        // Left for Home before the reply: the late reply signs no one in.
        login(main, "demo1", "pass1234");
        // The stored username stays empty because the reply came after the client area was left.
        leaveBeforeReply(main, () -> main.selectFragment("nav_home"));
        assertEquals("", app.getUserName(main, App.USERNAME));
        main.selectFragment("nav_client_area");
        assertTrue(shown(main) instanceof ClientAreaFragment);

        login(main, "demo1", "pass1234");
        waitFor(() -> shown(main) instanceof ClientHomeFragment);
        // A successful sign-in stores the username, the password and the profile JSON taken from
        // the reply.
        assertEquals("demo1", app.getUserName(main, App.USERNAME));
        assertEquals("pass1234", app.getUserPass(main, App.USERPASS));
        assertEquals("dana.reed@example.com", new JSONObject(app.getUserProfile(main, App.USERPROFILE)).getString("Email"));

        // Starting the launcher again empties all three values this sign-in stored.
        Robolectric.buildActivity(LoadingScreen.class).setup();
        assertEquals("", app.getUserName(main, App.USERNAME));
        assertEquals("", app.getUserPass(main, App.USERPASS));
        assertEquals("", app.getUserProfile(main, App.USERPROFILE));
    }

    @Test
    public void forgotPasswordWantsAValidEmailAndClosesOnlyOnAMatch() {
        MainActivity main = clientArea();
        click(main, R.id.forgot_pass);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.login_edt_txt)).setText("demo1");
        TextView email = (TextView) d.findViewById(R.id.mail_id_edt_txt);
        View submit = d.findViewById(R.id.submit_forgot);
        // This address, with no dot after the at sign, keeps submit disabled. A well-formed
        // address enables it whether or not it matches the login.
        email.setText("dana.reed@example");
        assertFalse(submit.isEnabled());
        email.setText("omar.haddad@example.com");
        assertTrue(submit.isEnabled());
        submit.performClick();
        toast("Login and email do not match our records");
        // A mismatch leaves the dialog open for another try, and only the matching pair closes it.
        assertTrue(d.isShowing());
        email.setText("dana.reed@example.com");
        submit.performClick();
        toast("Password reset instructions have been sent to dana.reed@example.com");
        assertFalse(d.isShowing());
    }

    @Test
    public void signUpChecksTheUsernameThenCreatesAUserThatSignsIn() throws Exception {
        MainActivity main = clientArea();
        SignUpActivity a = open(main, R.id.signup_btn, SignUpActivity.class);
        text(a, R.id.user_name_edt_txt).setText("demo1");
        click(a, R.id.check_uname_btn);
        toast("Username demo1 is already taken");
        // A taken name keeps the rest of the form hidden.
        assertEquals(View.GONE, a.findViewById(R.id.signup_ln).getVisibility());

        String name = fillSignUp(a, "secret1");
        assertTrue(a.findViewById(R.id.signup_btn).isEnabled());
        TextView phone = ((PhoneEdtTxt) a.findViewById(R.id.phone_edt_txt)).getEditText();
        phone.setText("12345");
        // The invalid number 12345 disables sign-up as soon as it is typed, whereas mismatched
        // passwords are caught only on the click.
        assertFalse(a.findViewById(R.id.signup_btn).isEnabled());
        phone.setText("501234567");
        text(a, R.id.confirm_pass_edt_txt).setText("secret2");
        click(a, R.id.signup_btn);
        toast("Passwords does not matches!");
        text(a, R.id.confirm_pass_edt_txt).setText("secret1");
        click(a, R.id.signup_btn);
        toast(" Account Created successfully. We have sent you a mail. Please verify your email address to login.");
        assertTrue(a.isFinishing());

        // main is still on the login form, since the sign-up ran in its own activity.
        login(main, name, "secret1");
        waitFor(() -> shown(main) instanceof ClientHomeFragment);
        JSONObject profile = new JSONObject(app.getUserProfile(main, App.USERPROFILE));
        assertEquals(name, profile.getString("Login"));
        assertEquals("United Kingdom", profile.getString("Country"));
        // The phone is stored in E.164 form using the phone field's own dialling country, which is
        // independent of the Country field: a United Kingdom address still gives +971.
        assertEquals("+971501234567", profile.getString("Phoneno"));
    }

    @Test
    public void myProfileIsPrefilledAndTheUpdateIsSent() throws Exception {
        String name = signUp("secret1");
        MyProfileActivity p = open(signIn(name, "secret1"), R.id.card_my_profile, MyProfileActivity.class);
        assertEquals("Lena", text(p, R.id.first_name_edt_txt).getText().toString());
        assertEquals("United Kingdom", text(p, R.id.country_edt_txt).getText().toString());
        // getPhoneNumber returns E.164 only while the number is valid for the selected country, so
        // this also shows that the spinner was set from the stored number.
        assertEquals("+971501234567", ((PhoneEdtTxt) p.findViewById(R.id.phone_edt_txt)).getPhoneNumber());
        assertTrue(p.findViewById(R.id.update_btn).isEnabled());
        text(p, R.id.address_edt_txt).setText("");
        // Clearing a required field disables update, and so does an email with no dot after the at
        // sign.
        assertFalse(p.findViewById(R.id.update_btn).isEnabled());
        text(p, R.id.address_edt_txt).setText("9 New Street, York");
        text(p, R.id.email_edt_txt).setText("lena@example");
        assertFalse(p.findViewById(R.id.update_btn).isEnabled());
        text(p, R.id.email_edt_txt).setText("lena@example.org");
        click(p, R.id.update_btn);
        toast("Profile updated successfully");
        // A new activity built without an intent shows the updated values, so the change outlives
        // the first screen.
        MyProfileActivity reopened = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("9 New Street, York", text(reopened, R.id.address_edt_txt).getText().toString());
        assertEquals("lena@example.org", text(reopened, R.id.email_edt_txt).getText().toString());

        // A fresh sign-in stores the profile from its reply, and that reply carries the updated
        // email and address.
        MainActivity main = signIn(name, "secret1");
        JSONObject profile = new JSONObject(app.getUserProfile(main, App.USERPROFILE));
        assertEquals("lena@example.org", profile.getString("Email"));
        assertEquals("9 New Street, York", profile.getString("Address"));
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNewOneSignsIn() {
        String name = signUp("secret1");
        ChangePasswordActivity c = open(signIn(name, "secret1"), R.id.card_change_pass, ChangePasswordActivity.class);
        text(c, R.id.old_pass_edt_txt).setText("secret9");
        text(c, R.id.new_pass_edt_txt).setText("secret2");
        text(c, R.id.confirm_pass_edt_txt).setText("secret3");
        click(c, R.id.submit_btn);
        // The confirm mismatch is reported before the old password is checked.
        toast("Passwords do not match");
        text(c, R.id.confirm_pass_edt_txt).setText("secret2");
        click(c, R.id.submit_btn);
        toast("Old password is incorrect");
        // A wrong old password keeps the screen open.
        assertFalse(c.isFinishing());
        text(c, R.id.old_pass_edt_txt).setText("secret1");
        click(c, R.id.submit_btn);
        toast("Password changed successfully");
        assertTrue(c.isFinishing());
        // On success the stored password is replaced with the new one.
        assertEquals("secret2", app.getUserPass(c, App.USERPASS));

        MainActivity main = clientArea();
        login(main, name, "secret1");
        // From now on the old password is refused.
        toast("Invalid username or password");
        login(main, name, "secret2");
        waitFor(() -> shown(main) instanceof ClientHomeFragment);
    }

    @Test
    public void withoutMT4TheFundCardsAskForALinkAndOpenOnceLinked() {
        MainActivity main = signIn(signUp("secret1"), "secret1");
        int[] cards = {R.id.card_fund_deposit, R.id.card_fund_withdrawal, R.id.upload_doc};
        // While no account is linked, each card shows the same alert and starts no activity.
        for (int card : cards) {
            click(main, card);
            assertEquals("Feature Not Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        AccountBalanceActivity b = open(main, R.id.card_acc_balance, AccountBalanceActivity.class);
        // The balance screen reports that no account is linked once its request returns.
        waitFor(() -> text(b, R.id.no_account_txt).getText().toString().equals("No MT4 account linked"));

        // The next intent is read from main, so the confirming button belongs to an alert that
        // main showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LinkMT4Activity l = Robolectric.buildActivity(LinkMT4Activity.class, intent).setup().get();
        text(l, R.id.mt4_acc_edt_txt).setText("100302");
        // Submit needs both the account number and its password.
        assertFalse(l.findViewById(R.id.submit_btn).isEnabled());
        text(l, R.id.mt4_pass_edt_txt).setText("mt4pass1");
        click(l, R.id.submit_btn);
        toast("Wrong password for MT4 account 100302");
        text(l, R.id.mt4_pass_edt_txt).setText("mt4pass2");
        click(l, R.id.submit_btn);
        toast("MT4 account 100302 linked");
        waitFor(l::isFinishing);
        // Linking sets the stored flag and records the account in a JSON array.
        assertTrue(app.getMT4Linked(main, App.MT4LINKED));
        assertEquals("[\"100302\"]", app.getMT4Detailed(main, App.MT4DETAILS));

        Class<?>[] opened = {FundDepositActivity.class, FundWithdrawalActivity.class, UploadDocumentsActivity.class};
        // Once an account is linked, each card starts its own activity, in the same order as the
        // cards.
        for (int i = 0; i < cards.length; i++) {
            click(main, cards[i]);
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void accountBalanceListsTheLinkedAccounts() {
        MainActivity main = signIn("demo1", "pass1234");
        // The linked accounts reach storage only after the sign-in reply, hence the wait on the
        // exact list.
        waitFor(() -> app.getMT4Detailed(main, App.MT4DETAILS).equals("[\"100201\",\"100202\"]"));
        assertTrue(app.getMT4Linked(main, App.MT4LINKED));
        AccountBalanceActivity b = open(main, R.id.card_acc_balance, AccountBalanceActivity.class);
        LinearLayout rows = (LinearLayout) b.findViewById(R.id.accounts_ln);
        // One row per linked account is added once the balances arrive, and balances are shown
        // with two decimals.
        waitFor(() -> rows.getChildCount() == 2);
        String[][] shown = {{"Account: 100201", "Balance: 5000.00"}, {"Account: 100202", "Balance: 2000.00"}};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.acc_no_txt)).getText().toString());
            assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.balance_txt)).getText().toString());
        }
    }

    @Test
    public void logoutAfterOkEmptiesTheStoredLoginAndShowsHome() {
        MainActivity main = signIn("demo1", "pass1234");
        click(main, R.id.card_logout);
        // Cancelling keeps the client home and the stored username.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shown(main) instanceof ClientHomeFragment);
        assertEquals("demo1", app.getUserName(main, App.USERNAME));
        click(main, R.id.card_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
        // Confirming returns to Home and empties the stored username, password and profile, so the
        // client area shows the login form again.
        assertEquals("", app.getUserName(main, App.USERNAME));
        assertEquals("", app.getUserPass(main, App.USERPASS));
        assertEquals("", app.getUserProfile(main, App.USERPROFILE));
        main.selectFragment("nav_client_area");
        assertTrue(shown(main) instanceof ClientAreaFragment);
    }
}
