/*
 * Builds a query-string tail from the filter screen and hands it back through setResult. onCreate
 * pre-fills the time-zone field from the device's offset. The apply button reads that field as
 * typed, plus the ticked boxes of the importance and currency groups, joined by checkedTexts.
 * Every child of those two groups is cast to CheckBox, so a child of any other type would throw
 * ClassCastException.
 */
package com.obravex.icmbapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravex.icmbapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar filter. Apply returns RESULT_OK with the "result" extra, the whole query tail
 * CalenderFragment appends: "&tz=+04:00", then "&importance=high,low" and "&currency=USD,EUR"
 * when something is ticked in them. Back leaves the default result, RESULT_CANCELED.
 */
public class AddFilterActivity extends AppCompatActivity {

    EditText tz_edt_txt;
    LinearLayout importance_ln, currency_ln;
    Button apply_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Filter");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        tz_edt_txt = findViewById(R.id.tz_edt_txt);
        importance_ln = findViewById(R.id.importance_ln);
        currency_ln = findViewById(R.id.currency_ln);
        apply_btn = findViewById(R.id.apply_btn);

        // The device's offset, as CalenderFragment sends it: "+0530" becomes "+05:30".
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        // SimpleDateFormat formats in its own default zone, not the calendar's GMT, which is why
        // "Z" yields the device's offset. substring(0,3) keeps the sign and hours, and
        // substring(3,5) the minutes: "-0400" becomes "-04:00".
        String stringDate = new SimpleDateFormat("Z").format(calendar.getTime());
        tz_edt_txt.setText(stringDate.substring(0, 3) + ":" + stringDate.substring(3, 5));

        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time zone always comes first, so with nothing ticked the result is just
                // "&tz=+04:00".
                String result = "&tz=" + tz_edt_txt.getText().toString();
                // Importance labels are lowercased ("High,Low" becomes "high,low"); currency
                // labels keep their case.
                String importance = checkedTexts(importance_ln).toLowerCase();
                String currency = checkedTexts(currency_ln);
                // An empty group adds no key at all, rather than an empty "&importance=".
                if (!importance.equals("")) {
                    result = result + "&importance=" + importance;
                }
                if (!currency.equals("")) {
                    result = result + "&currency=" + currency;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", result);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * The texts of the ticked check boxes in group, joined with commas.
     */
    private String checkedTexts(LinearLayout group) {
        String texts = "";
        // Walks the children in layout order. With USD and EUR ticked, the first match sets "USD"
        // and the second gives "USD,EUR"; with none ticked the result is "".
        for (int i = 0; i < group.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) group.getChildAt(i);
            if (checkBox.isChecked()) {
                texts = texts.equals("") ? checkBox.getText().toString() : texts + "," + checkBox.getText();
            }
        }
        return texts;
    }
}
