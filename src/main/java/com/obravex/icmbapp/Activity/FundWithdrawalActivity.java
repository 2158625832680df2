/*
 * Hosts one of two withdrawal fragments in fund_container, chosen by the segmented control. Every
 * selection change creates a fresh fragment and replaces the current one, so input in the form
 * left behind is lost when switching back. Nothing goes on the back stack, so Back closes the
 * screen instead of stepping back through the forms.
 */
package com.obravex.icmbapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obravex.icmbapp.Fragments.WithdrawalBankTransferFragment;
import com.obravex.icmbapp.Fragments.WithdrawalPayPalFragment;
import com.obravex.icmbapp.R;
import com.obravex.icmbapp.Segmentation.SegmentedGroup;

/**
 * Fund withdrawal forms: a two-way switch between the bank transfer form and the PayPal form.
 */
public class FundWithdrawalActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The segmented control; this activity listens for its checked changes.
     */
    SegmentedGroup fund_segmented;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_withdrawal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Fund Withdrawal");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FundWithdrawalActivity.this.onBackPressed();
                }
            });
        }

        fund_segmented = findViewById(R.id.fund_segmented);
        // The listener is attached before the first segment is checked, so the initial check
        // also puts the first form in the container.
        fund_segmented.setOnCheckedChangeListener(this);
        // Checking bank transfer first triggers onCheckedChanged, which shows the bank transfer
        // form.
        fund_segmented.check(R.id.bank_transfer_rb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two segments do nothing, and the current form stays.
        switch (checkedId) {
            case R.id.bank_transfer_rb:
                // commit() only schedules the replace; the form shows after the fragment manager
                // executes it.
                getSupportFragmentManager().beginTransaction().replace(R.id.fund_container, new WithdrawalBankTransferFragment()).commit();
                break;
            case R.id.paypal_rb:
                getSupportFragmentManager().beginTransaction().replace(R.id.fund_container, new WithdrawalPayPalFragment()).commit();
                break;
        }
    }
}
