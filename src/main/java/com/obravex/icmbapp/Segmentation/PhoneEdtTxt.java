package com.obravex.icmbapp.Segmentation;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Phone field: a country spinner ("AE +971") followed by an EditText for the number.
 * Numbers are checked and formatted with libphonenumber for the chosen country.
 */
public class PhoneEdtTxt extends LinearLayout {

    Spinner spinner;
    EditText editText;
    List<String> regions;
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    public PhoneEdtTxt(Context context) {
        this(context, null);
    }

    public PhoneEdtTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        regions = new ArrayList<>(phoneUtil.getSupportedRegions());
        Collections.sort(regions);
        List<String> items = new ArrayList<>();
        for (String region : regions) {
            items.add(region + " +" + phoneUtil.getCountryCodeForRegion(region));
        }

        spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setDefaultCountry(String iso2) {
        int index = regions.indexOf(iso2);
        if (index >= 0) {
            spinner.setSelection(index);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    private String getCountry() {
        return regions.get(spinner.getSelectedItemPosition());
    }

    public boolean isValid() {
        try {
            return phoneUtil.isValidNumber(phoneUtil.parse(editText.getText().toString(), getCountry()));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * E.164 (e.g. +971501234567) when the number is valid for the chosen country, else the typed
     * text as it is ("" when empty).
     */
    public String getPhoneNumber() {
        String text = editText.getText().toString();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(text, getCountry());
            if (phoneUtil.isValidNumber(number)) {
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
        }
        return text;
    }

    /**
     * An E.164 number selects its country (by its country code when libphonenumber finds it
     * invalid) and fills the national number. Text that does not parse (or "") is put in the
     * field as it is.
     */
    public void setPhoneNumber(String phoneNumber) {
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, getCountry());
            String region = phoneUtil.getRegionCodeForNumber(number);
            setDefaultCountry(region != null ? region : phoneUtil.getRegionCodeForCountryCode(number.getCountryCode()));
            editText.setText(phoneUtil.getNationalSignificantNumber(number));
        } catch (NumberParseException e) {
            editText.setText(phoneNumber);
        }
    }
}
