/*
 * Computes classic floor pivot levels from a high, low and close entered by the user and shows
 * them in seven labels. The calculate button parses the three fields, derives the pivot and three
 * resistance and three support levels, and writes each with six decimals. The reset button empties
 * the inputs and the labels. Both buttons are sent through the one onClick handler, which picks
 * the action by view id.
 */
package com.obravex.icmbapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obravex.icmbapp.R;

public class CalcPivotFragment extends Fragment implements View.OnClickListener
{
    /**
     * Input fields, read only when calculate is pressed and emptied by reset.
     */
    EditText hightxtfld, lowtxtfld, closetxtfld;
    TextView R3lbl, R2lbl, R1lbl, Plbl, s3lbl, s2lbl, s1lbl;
    Button calculate_btn, reset_btn;

    /**
     * Last parsed inputs, zeroed at the start of each calculation; a parse failure part way leaves
     * the earlier fields holding their new values.
     */
    float highValue, lowValue, closeValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_calc_pivot, container, false);
        hightxtfld = v.findViewById(R.id.hightxtfld);
        lowtxtfld = v.findViewById(R.id.lowtxtfld);
        closetxtfld = v.findViewById(R.id.closetxtfld);

        R3lbl = v.findViewById(R.id.R3lbl);
        R2lbl = v.findViewById(R.id.R2lbl);
        R1lbl = v.findViewById(R.id.R1lbl);
        Plbl = v.findViewById(R.id.Plbl);

        s3lbl = v.findViewById(R.id.s3lbl);
        s2lbl = v.findViewById(R.id.s2lbl);
        s1lbl = v.findViewById(R.id.s1lbl);

        calculate_btn = v.findViewById(R.id.calculate_btn);
        reset_btn = v.findViewById(R.id.reset_btn);

        // The fragment itself is the listener, so both clicks land in onClick.
        calculate_btn.setOnClickListener(this);
        reset_btn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {

        // Any other view id falls through and does nothing.
        switch(view.getId()) {
            case R.id.calculate_btn:
                calculatePivot();
                break;

            case R.id.reset_btn:
                clearTextPivot();
                break;
        }

    }
/*

    Pivot Point Calculation Formula
        R3 = H + 2(P – L)
        R2 = P + (R1 – S1)
        R1 = 2P – L
        PP = (H + L + C) / 3
        S1 = 2P – H
        S2 = P – (R1 – S1)
        S3 = L – 2(H – P)
*/

    private void clearTextPivot() {
        // Reset empties the text only; the float fields keep their last values until the next
        // calculation zeroes them.
        hightxtfld.setText("");
        lowtxtfld.setText("");
        closetxtfld.setText("");

        R3lbl.setText("");
        R2lbl.setText("");
        R1lbl.setText("");
        Plbl.setText("");

        s3lbl.setText("");
        s2lbl.setText("");
        s1lbl.setText("");
    }

    private void calculatePivot() {
        // A field that fails to parse stops the calculation, and no levels are shown.
        highValue = 0;
        lowValue = 0;
        closeValue = 0;

        // Fields are parsed in order high, low, close, so the first blank or non-numeric field
        // skips the rest.
        try {
            highValue = Float.parseFloat(hightxtfld.getText().toString());
            lowValue = Float.parseFloat(lowtxtfld.getText().toString());
            closeValue = Float.parseFloat(closetxtfld.getText().toString());

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Please enter High, Low and Close", Toast.LENGTH_SHORT).show();
            return;
        }

        // Worked example: H=110, L=90, C=100 gives P=100, R1=110, S1=90, R2=120, S2=80, R3=130,
        // S3=70.
        float P  =   (highValue + lowValue + closeValue) / 3;
        float R3  =   (float) (highValue + (2.0 * (P - lowValue)));
        float R1  =   (float) ((2.0 * P) - lowValue);
        float S1  =   (float) ((2.0 * P) - highValue);
        float R2  =   P + (R1 - S1);
        float S2  =   P - (R1 - S1);
        float S3  =   (float) (lowValue - (2.0 * (highValue - P)));

        double P_Round = (P * 1e4 ) / Math.pow(10,4) ;
        double R3_Round = (R3 * 1e4 ) / Math.pow(10,4) ;
        double R2_Round = (R2 * 1e4 ) / Math.pow(10,4) ;
        double R1_Round = (R1 * 1e4 ) / Math.pow(10,4) ;
        double S1_Round = (S1 * 1e4 ) / Math.pow(10,4) ;
        double S2_Round = (S2 * 1e4 ) / Math.pow(10,4) ;
        double S3_Round = (S3 * 1e4 ) / Math.pow(10,4) ;

        // The label's precision comes from this format: six decimals, written with the default
        // locale's decimal separator.
        R3lbl.setText(String.format("%.6f" , (float)R3_Round));
        R2lbl.setText(String.format("%.6f" , (float)R2_Round));
        R1lbl.setText(String.format("%.6f" , (float)R1_Round));
        Plbl.setText(String.format("%.6f" , (float)P_Round));

        s3lbl.setText(String.format("%.6f" , (float)S3_Round));
        s2lbl.setText(String.format("%.6f" , (float)S2_Round));
        s1lbl.setText(String.format("%.6f" , (float)S1_Round));


    }
}
