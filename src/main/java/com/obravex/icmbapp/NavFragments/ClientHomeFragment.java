/*
 * Shows the logged-in client dashboard: a grid of cards, all handled by one onClick switch that
 * opens the matching activity. Deposit, withdrawal and document upload are allowed only when App
 * reports the MT4 account as linked; otherwise a dialog offers to open LinkMT4Activity instead.
 * After confirmation, logout blanks the stored password, user name and profile, clears remember-me
 * and asks the host MainActivity to show the home screen. Building the view also asks MainActivity
 * to run its MT4 account lookup.
 */
package com.obravex.icmbapp.NavFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.icmbapp.Activity.AccountBalanceActivity;
import com.obravex.icmbapp.Activity.ChangePasswordActivity;
import com.obravex.icmbapp.Activity.FormsTemplateActivity;
import com.obravex.icmbapp.Activity.FundDepositActivity;
import com.obravex.icmbapp.Activity.FundWithdrawalActivity;
import com.obravex.icmbapp.Activity.LinkMT4Activity;
import com.obravex.icmbapp.Activity.LiveAccountActivity;
import com.obravex.icmbapp.Activity.MainActivity;
import com.obravex.icmbapp.Activity.MarginCallActivity;
import com.obravex.icmbapp.Activity.MyProfileActivity;
import com.obravex.icmbapp.Activity.RecommendUsActivity;
import com.obravex.icmbapp.Activity.UploadDocumentsActivity;
import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

public class ClientHomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Each card uses this fragment as its click listener, and onClick tells them apart by view id.
     */
    CardView card_my_profile,card_change_pass,card_fund_deposit,
            card_fund_withdrawal,card_recommend_us,card_live_account,card_mt4_acc,
            card_acc_balance,margincall,upload_doc,card_form_templates,card_logout;
    App app;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_home,container,false);
        // Used to read the MT4-linked flag at click time and to clear the stored login data on
        // logout.
        app = new App();
        card_my_profile = view.findViewById(R.id.card_my_profile);
        card_change_pass = view.findViewById(R.id.card_change_pass);
        card_fund_deposit = view.findViewById(R.id.card_fund_deposit);
        card_fund_withdrawal = view.findViewById(R.id.card_fund_withdrawal);
        card_recommend_us = view.findViewById(R.id.card_recommend_us);
        card_live_account = view.findViewById(R.id.card_live_account);
        card_mt4_acc = view.findViewById(R.id.card_mt4_acc);
        card_acc_balance = view.findViewById(R.id.card_acc_balance);
        margincall = view.findViewById(R.id.margincall);
        upload_doc = view.findViewById(R.id.upload_doc);
        card_form_templates = view.findViewById(R.id.card_form_templates);
        card_logout = view.findViewById(R.id.card_logout);

        card_my_profile.setOnClickListener(this);
        card_change_pass.setOnClickListener(this);
        card_fund_deposit.setOnClickListener(this);
        card_fund_withdrawal.setOnClickListener(this);
        card_recommend_us.setOnClickListener(this);
        card_live_account.setOnClickListener(this);
        card_mt4_acc.setOnClickListener(this);
        card_acc_balance.setOnClickListener(this);
        margincall.setOnClickListener(this);
        upload_doc.setOnClickListener(this);
        card_form_templates.setOnClickListener(this);
        // This is the last card to be wired; the next statement requires the host to be a
        // MainActivity and starts its MT4 account lookup each time this view is built.
        card_logout.setOnClickListener(this);
        ((MainActivity) getActivity()).searchforMT4AccountVolley();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through to the empty default and do nothing.
        switch (view.getId()){
            case R.id.card_my_profile:
                Intent my_profile = new Intent(getActivity(), MyProfileActivity.class);
                startActivity(my_profile);
                break;

            case R.id.card_change_pass:
                Intent change_pass = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(change_pass);
                break;

            case R.id.card_fund_deposit:
                // The MT4-linked flag is read on every click, not cached when the view is built.
                if(app.getMT4Linked(getActivity().getApplicationContext(), App.MT4LINKED)) {
                    Intent fund_deposit = new Intent(getActivity(), FundDepositActivity.class);
                    startActivity(fund_deposit);
                }else{
                    inflateLinkMT4();
                }
                break;

            case R.id.card_fund_withdrawal:
                if(app.getMT4Linked(getActivity().getApplicationContext(), App.MT4LINKED)) {
                    Intent fund_withdrawal = new Intent(getActivity(), FundWithdrawalActivity.class);
                    startActivity(fund_withdrawal);
                }else{
                    inflateLinkMT4();
                }
                break;

            case R.id.card_recommend_us:
                Intent recommend_us = new Intent(getActivity(), RecommendUsActivity.class);
                startActivity(recommend_us);
                break;

            case R.id.card_live_account:
               Intent live_account = new Intent(getActivity(), LiveAccountActivity.class);
               startActivity(live_account);
                break;

            case R.id.card_mt4_acc:
                Intent mt4_acc = new Intent(getActivity(), LinkMT4Activity.class);
                startActivity(mt4_acc);
                break;

            case R.id.card_acc_balance:
                Intent acc_balance = new Intent(getActivity(), AccountBalanceActivity.class);
                startActivity(acc_balance);
                break;

            case R.id.margincall:
                Intent marginCallActivity = new Intent(getActivity(), MarginCallActivity.class);
                startActivity(marginCallActivity);
                break;
            // Uploading documents has the same MT4-link check as deposit and withdrawal.
            case R.id.upload_doc:
                if(app.getMT4Linked(getActivity().getApplicationContext(), App.MT4LINKED)) {
                    Intent upload_documents = new Intent(getActivity(), UploadDocumentsActivity.class);
                    startActivity(upload_documents);
                }else{
                    inflateLinkMT4();
                }

                break;
            case R.id.card_form_templates:
                Intent forms_template = new Intent(getActivity(), FormsTemplateActivity.class);
                startActivity(forms_template);
                break;
            case R.id.card_logout:
                alertLogout();
                break;
                default:
        }
    }

    /**
     * Shown instead of a screen that needs a linked MT4 account; the positive button opens
     * LinkMT4Activity, and Later only lets the dialog close.
     */
    private void inflateLinkMT4(){
// Create Alert using Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Feature Not Available!");
        builder.setMessage("Please link your MT4 Account to make transactions.");
        builder.setPositiveButton("Link MT4 Account", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mt4_acc = new Intent(getActivity(), LinkMT4Activity.class);
                startActivity(mt4_acc);
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * Only OK changes state: it overwrites the keys that login in ClientAreaFragment writes with
     * empty strings, sets remember-me to false, and switches the host to nav_home.
     */
    private void alertLogout(){
// Create Alert using Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to Logout?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.saveUserPass(getActivity().getApplicationContext(), App.USERPASS, "");
                app.saveUserName(getActivity().getApplicationContext(), App.USERNAME, "");
                app.saveUserProfile(getActivity().getApplicationContext(), App.USERPROFILE, "");
                app.saveRememberMe(getActivity().getApplicationContext(),App.REMEMBER_ME,false);
                ((MainActivity) getActivity()).selectFragment("nav_home");

            }
        });
        // Cancel closes the dialog and leaves all stored login data as it was.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
