/*
 * Hosts one of two deposit fragments in fund_container, swapped by the segmented control through
 * onCheckedChanged. Each change builds a new fragment instance and replaces whatever the container
 * holds, so text typed into the form left behind is not there on switching back. The swaps are not
 * added to the back stack, so Back leaves this screen rather than returning to the previous form.
 */
package com.obravex.icmbapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obravex.icmbapp.Fragments.DepositBankTransferFragment;
import com.obravex.icmbapp.Fragments.DepositBankTransAdviceFragment;
import com.obravex.icmbapp.R;
import com.obravex.icmbapp.Segmentation.SegmentedGroup;

/**
 * Fund deposit forms: a two-way switch between the bank transfer form and the transfer advice form.
 */
public class FundDepositActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The segmented control; this activity is its checked-change listener.
     */
    SegmentedGroup fund_segmented;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_deposit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Fund Deposit");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FundDepositActivity.this.onBackPressed();
                }
            });
        }

        fund_segmented = findViewById(R.id.fund_segmented);
        // The listener is attached before the first segment is checked, so the initial check
        // also puts the first form in the container.
        fund_segmented.setOnCheckedChangeListener(this);
        // Selecting bank transfer here fires onCheckedChanged, which commits the first fragment.
        fund_segmented.check(R.id.bank_transfer_rb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the two segments falls through, leaving the container as it was.
        switch (checkedId) {
            case R.id.bank_transfer_rb:
                // commit() schedules the transaction, so the new form appears once the fragment
                // manager runs it.
                getSupportFragmentManager().beginTransaction().replace(R.id.fund_container, new DepositBankTransferFragment()).commit();
                break;
            case R.id.transfer_advice_rb:
                getSupportFragmentManager().beginTransaction().replace(R.id.fund_container, new DepositBankTransAdviceFragment()).commit();
                break;
        }
    }
}
