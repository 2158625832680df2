/*
 * Runs each client-area screen of demo1 from a stored sign-in. open saves the login, the profile
 * and two linked accounts, opens the client home, clicks a card and builds the activity that card
 * started. The tests then fill forms with fill, pick accounts from the account popup, and wait for
 * the toast that each reply shows. Several tests swap a request URL for an offline one to see the
 * failure toast, then restore it. Toasts are never reset in this file, so each awaited text must
 * differ from the latest one already shown.
 */
package com.obravex.icmbapp;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obravex.icmbapp.Activity.FormsTemplateActivity;
import com.obravex.icmbapp.Activity.FundDepositActivity;
import com.obravex.icmbapp.Activity.FundWithdrawalActivity;
import com.obravex.icmbapp.Activity.LiveAccountActivity;
import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.Activity.MarginCallActivity;
import com.obravex.icmbapp.Activity.RecommendUsActivity;
import com.obravex.icmbapp.Activity.UploadDocumentsActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.Segmentation.PhoneEdtTxt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Client area jobs of demo1 (MT4 100201 and 100202 linked): funds, forms, documents, requests. */
@RunWith(RobolectricTestRunner.class)
public class ClientFundsTest extends StandInTest {

    /**
     * A fresh folder per test holds the file that the upload test picks, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Stores demo1 as a sign-in does, clicks a card of ClientHomeFragment and opens what it starts. */
    private static <T extends Activity> T open(int card, Class<T> cls) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App app = new App();
        // These saves mirror what a sign-in stores, so the client area shows its card home without
        // a login request.
        app.saveUserName(main, App.USERNAME, "demo1");
        app.saveUserPass(main, App.USERPASS, "pass1234");
        app.saveUserProfile(main, App.USERPROFILE, "{\"Login\":\"demo1\",\"Firstname\":\"Dana\",\"Lastname\":\"Reed\","
                + "\"Email\":\"dana.reed@example.com\",\"Address\":\"Office 1204, Marina Plaza, Dubai\","
                + "\"Country\":\"United Arab Emirates\",\"Phoneno\":\"+971501234567\"}");
        app.saveMT4Linked(main, App.MT4LINKED, true);
        // Two accounts in this order, and the account fields start on the first one, 100201, as
        // the deposit test checks.
        app.saveMT4Detailed(main, App.MT4DETAILS, "[\"100201\",\"100202\"]");
        main.selectFragment("nav_client_area");
        settle(300);
        main.findViewById(card).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs the new activity's posted start-up work before the test reads its fields.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types each text into the EditText of the id before it. */
    private static void fill(Activity a, Object... idsAndTexts) {
        // Arguments come in id and text pairs, so (id1, "a", id2, "b") sets two fields. An odd
        // count would index past the end, and each id must be a boxed Integer.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickAndWaitFor(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        // The wait passes at once if the latest toast already has this text, since nothing here
        // resets toasts.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int color(Button b) {
        // Works only while the button's background is a plain ColorDrawable, because any other
        // drawable fails the cast.
        return ((ColorDrawable) b.getBackground()).getColor();
    }

    /** Taps the account field and picks the account from its popup. */
    private static void pickAccount(Activity a, String account) {
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP touch at 0,0 opens the account popup, which is then read from the shadow.
        a.findViewById(R.id.mt4_acc_edt_txt).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().equals(account)) {
                // The listener is called directly, as a tap on the item would do. If no title
                // matched, the final check fails.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        assertEquals(account, text(a, R.id.mt4_acc_edt_txt));
    }

    private static List<String> texts(View view, List<String> into) {
        // Every TextView is collected, whether hidden or empty, in depth-first order.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void depositByBankTransferAndByAdviceWithWireOrOtherReference() {
        FundDepositActivity a = open(R.id.card_fund_deposit, FundDepositActivity.class);
        // The account field starts on the first linked account.
        assertEquals("100201", text(a, R.id.mt4_acc_edt_txt));
        Object[] deposit = {R.id.amount_usd_edt_txt, "1250", R.id.bank_name_edt_txt, "Emirates Bank", R.id.bank_address_edt_txt, "Dubai"};
        fill(a, deposit);
        // These are the same words EnglishNumberToWords gives for 1250: group 250 is "two hundred
        // fifty", and group 1 puts "one thousand" before it.
        assertEquals("one thousand two hundred fifty", text(a, R.id.amount_words_edt_txt));
        // A decimal amount has no words: the enable rule ignores them, the click asks for them.
        fill(a, R.id.amount_usd_edt_txt, "1250.5");
        // A decimal amount clears the words field.
        assertEquals("", text(a, R.id.amount_words_edt_txt));
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter Amount in words", ShadowToast.getTextOfLatestToast());
        fill(a, R.id.amount_usd_edt_txt, "1250");
        // The toast shows the amount with two decimals, and a success clears the amount field.
        clickAndWaitFor(a, R.id.submit_btn, "Deposit request of USD 1250.00 to MT4 account 100201 received");
        assertEquals("", text(a, R.id.amount_usd_edt_txt));

        // Switching to the advice form before the reply comes: the late reply is dropped.
        fill(a, deposit);
        a.findViewById(R.id.submit_btn).performClick();
        leaveBeforeReply(a, () -> a.findViewById(R.id.transfer_advice_rb).performClick());
        // button21 and button22 choose the kind of reference, and the third entry is the label the
        // reply toast gives that kind.
        Object[][] kinds = {{R.id.button21, "WT-5531", "wire transfer WT-5531"},
                {R.id.button22, "Cheque 12", "other reference Cheque 12"}};
        for (Object[] kind : kinds) {
            a.findViewById((Integer) kind[0]).performClick();
            fill(a, R.id.amount_usd_edt_txt, "300", R.id.bank_name_edt_txt, "Emirates Bank",
                    R.id.bank_address_edt_txt, "Dubai", R.id.payment_details_edt_txt, "Invoice 77",
                    R.id.wire_trans_edt_txt, (String) kind[1]);
            assertEquals("three hundred", text(a, R.id.amount_words_edt_txt));
            clickAndWaitFor(a, R.id.submit_btn, "Deposit advice (" + kind[2] + ") for USD 300.00 to MT4 account 100201 received");
            // Each success clears the reference field, ready for the next kind.
            assertEquals("", text(a, R.id.wire_trans_edt_txt));
        }

        // Offline, the advice says it was not sent; leaving before a reply drops it.
        String url = App.DEPOSIT_BANK_TRANSFER_ADVICE_URL;
        // The original URL is put back straight after the failure toast, so the next submit uses
        // it.
        App.DEPOSIT_BANK_TRANSFER_ADVICE_URL = offline(url);
        fill(a, R.id.amount_usd_edt_txt, "300", R.id.bank_name_edt_txt, "Emirates Bank",
                R.id.bank_address_edt_txt, "Dubai", R.id.payment_details_edt_txt, "Invoice 77", R.id.wire_trans_edt_txt, "WT-5532");
        clickAndWaitFor(a, R.id.submit_btn, "Something went wrong!");
        App.DEPOSIT_BANK_TRANSFER_ADVICE_URL = url;
        a.findViewById(R.id.submit_btn).performClick();
        leaveBeforeReply(a, () -> a.findViewById(R.id.bank_transfer_rb).performClick());
    }

    @Test
    public void withdrawalByBankTransferAndByPayPalRefusedOverTheFreeMargin() {
        FundWithdrawalActivity a = open(R.id.card_fund_withdrawal, FundWithdrawalActivity.class);
        Button submit = a.findViewById(R.id.submit_btn);
        int red = a.getResources().getColor(R.color.colorTCRed);
        Object[] bank = {R.id.name_edt_txt, "Dana Reed", R.id.amount_usd_edt_txt, "1000", R.id.bank_name_edt_txt, "Emirates Bank",
                R.id.bank_address_edt_txt, "Dubai", R.id.swift_edt_txt, "EBILAEAD",
                R.id.iban_edt_txt, "AE070331234567890123456", R.id.other_info_edt_txt, "Salary account"};
        fill(a, bank);
        // The amount in euro is missing: the button stays off and gray.
        assertFalse(submit.isEnabled());
        // Gray goes with disabled, and red with enabled.
        assertEquals(a.getResources().getColor(R.color.colorTCGray), color(submit));
        fill(a, R.id.amount_euro_edt_txt, "920");
        assertTrue(submit.isEnabled());
        assertEquals(red, color(submit));
        // The words follow the USD amount, not the euro amount.
        assertEquals("one thousand", text(a, R.id.amount_words_edt_txt));
        String url = App.WITHDRAWAL_BANK_TRANSFER_URL;
        App.WITHDRAWAL_BANK_TRANSFER_URL = offline(url);
        clickAndWaitFor(a, R.id.submit_btn, "Something went wrong!");
        App.WITHDRAWAL_BANK_TRANSFER_URL = url;
        // The stand-in refuses a bank transfer without "swiftcode" or the bank's "address".
        clickAndWaitFor(a, R.id.submit_btn, "Withdrawal request of USD 1000.00 from MT4 account 100201 by BankTransfer received");
        // A success clears at least the SWIFT field.
        assertEquals("", text(a, R.id.swift_edt_txt));

        fill(a, bank);
        fill(a, R.id.amount_euro_edt_txt, "920");
        a.findViewById(R.id.submit_btn).performClick();
        leaveBeforeReply(a, () -> a.findViewById(R.id.paypal_rb).performClick());
        // Read again after switching to PayPal, so the checks act on whatever view now holds this
        // id.
        submit = a.findViewById(R.id.submit_btn);
        pickAccount(a, "100202");
        fill(a, R.id.name_edt_txt, "Dana Reed", R.id.amount_usd_edt_txt, "500", R.id.amount_euro_edt_txt, "460");
        assertEquals(red, color(submit));
        fill(a, R.id.amount_usd_edt_txt, "500.5");
        assertEquals("", text(a, R.id.amount_words_edt_txt));
        fill(a, R.id.amount_usd_edt_txt, "500");
        // The PayPal request also goes through this URL, so swapping it makes PayPal fail as well.
        App.WITHDRAWAL_BANK_TRANSFER_URL = offline(url);
        clickAndWaitFor(a, R.id.submit_btn, "Something went wrong!");
        App.WITHDRAWAL_BANK_TRANSFER_URL = url;
        // 100202 has nothing free, so the request is refused and the amount stays for a retry.
        clickAndWaitFor(a, R.id.submit_btn, "USD 500.00 is more than the USD 0.00 free on MT4 account 100202");
        assertEquals("500", text(a, R.id.amount_usd_edt_txt));
        pickAccount(a, "100201");
        // The same amount is accepted from 100201 after the account is switched in the popup.
        clickAndWaitFor(a, R.id.submit_btn, "Withdrawal request of USD 500.00 from MT4 account 100201 by Paypal received");
        assertEquals("", text(a, R.id.amount_usd_edt_txt));
    }

    @Test
    public void recommendUsLiveAccountAndMarginCalls() {
        RecommendUsActivity r = open(R.id.card_recommend_us, RecommendUsActivity.class);
        EditText email = r.findViewById(R.id.frnds_email_edt_txt);
        EditText phone = ((PhoneEdtTxt) r.findViewById(R.id.frnds_phone_edt_txt)).getEditText();
        fill(r, R.id.frnds_name_edt_txt, "Sam Lee", R.id.frnds_email_edt_txt, "sam.lee@example");
        phone.setText("501112233");
        email.requestFocus();
        phone.requestFocus();
        // Moving focus from the email to the phone checks the email and toasts the error.
        assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());
        assertFalse(r.findViewById(R.id.submit_btn).isEnabled());
        email.setText("sam.lee@example.com");
        clickAndWaitFor(r, R.id.submit_btn, "Thank you for recommending us to Sam Lee");
        // A success clears the friend's name, ready for another recommendation.
        assertEquals("", text(r, R.id.frnds_name_edt_txt));

        LiveAccountActivity l = open(R.id.card_live_account, LiveAccountActivity.class);
        // The form is prefilled from the stored profile.
        assertEquals("Reed", text(l, R.id.last_name_edt_txt));
        phone = ((PhoneEdtTxt) l.findViewById(R.id.phone_edt_txt)).getEditText();
        // The stored +971501234567 splits into the dialling country and the national number
        // 501234567.
        assertEquals("501234567", phone.getText().toString());
        phone.requestFocus();
        phone.setText("12345");
        l.findViewById(R.id.email_edt_txt).requestFocus();
        // Leaving the phone field validates it.
        assertEquals("Invalid Phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(l.findViewById(R.id.submit_btn).isEnabled());
        phone.setText("501234567");
        l.findViewById(R.id.submit_btn).performClick();
        // A progress dialog shows while the request runs, and the toast and the finish come with
        // the reply.
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        assertEquals("Registering Live Account..", shadowOf(pd).getMessage().toString());
        waitFor(() -> ("Thank you Dana, your live account request is received. We will write to dana.reed@example.com"
                + " shortly.").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(l.isFinishing());

        MarginCallActivity m = open(R.id.margincall, MarginCallActivity.class);
        ViewPager pager = m.findViewById(R.id.vpPager);
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one of the two accounts is at margin call, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Dana Reed", "85.00%", "100202"),
                Arrays.asList(text(m, R.id.title_vp), text(m, R.id.value_vp), text(m, R.id.login_vp)));

        // No account at margin call: the "No margin calls" panel shows.
        new App().saveMT4Detailed(m, App.MT4DETAILS, "[]");
        // This activity is built after the stored account list was emptied through m, and since
        // storage is shared it finds no accounts.
        MarginCallActivity none = Robolectric.buildActivity(MarginCallActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.no_margin_ln).getVisibility() == View.VISIBLE);
    }

    @Test
    public void uploadSendsThePickedFile() throws Exception {
        UploadDocumentsActivity u = open(R.id.upload_doc, UploadDocumentsActivity.class);
        u.findViewById(R.id.choose_file_btn).performClick();
        Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // No file picked: upload stays off.
        shadowOf(u).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(u.findViewById(R.id.upload_btn).isEnabled());

        File file = tmp.newFile("passport_scan.pdf");
        // 1234 zero bytes give the size that the reply reports.
        Files.write(file.toPath(), new byte[1234]);
        u.findViewById(R.id.choose_file_btn).performClick();
        pick = shadowOf(u).getNextStartedActivityForResult().intent;
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The chosen file's name is shown, taken from the returned URI.
        assertEquals("passport_scan.pdf", text(u, R.id.file_name_txt));
        clickAndWaitFor(u, R.id.upload_btn, "passport_scan.pdf received (1234 bytes)");
    }

    @Test
    public void formsListedByCategoryAndDownloadHandedToDownloadManager() {
        FormsTemplateActivity f = open(R.id.card_form_templates, FormsTemplateActivity.class);
        // Storage is not granted yet: the screen asks for it.
        assertTrue(Arrays.asList(shadowOf(f).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A dismissed permission dialog delivers no results.
        f.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        ExpandableListView list = f.findViewById(R.id.elv);
        // The list adapter is set once the categories load, even though storage was not granted.
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Group 1 is the second category. Group 0 stays collapsed, so its category name shows but
        // its form title does not.
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Account Opening", "Funding",
                "Deposit Form", "Withdrawal Form", "Withdrawal to a bank account or PayPal")));
        assertFalse(shown.contains("Account Opening Form"));

        View row = null;
        // The row is found by its texts, because visible child positions mix group rows and child
        // rows. If nothing matches, row stays null and the click fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("Withdrawal Form")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.child_link).performClick();
        DownloadManager dm = (DownloadManager) f.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reaches the download manager, carrying the form's URL and a title
        // built from the form name.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0); // the shadow numbers from 0
        assertEquals(Uri.parse("https://broker-portal.example/files/withdrawal_form.pdf"), shadowOf(request).getUri());
        assertEquals("DocVault Downloading Withdrawal Form.pdf", shadowOf(request).getTitle().toString());
    }
}
