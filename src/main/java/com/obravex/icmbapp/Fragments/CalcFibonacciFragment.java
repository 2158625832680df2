/*
 * Computes Fibonacci-style price levels from a high and a low that the user types in, with one
 * panel for an uptrend and one for a downtrend. onCreateView binds the inputs, result views and
 * four buttons, and routes all four buttons to onClick. onClick dispatches on the view ID to a
 * calculate or reset method for that panel. Each calculate method parses both fields, takes the
 * signed range between them, adds that range times each of a set of fixed ratios to one endpoint,
 * and writes every level with six decimals. These methods depend on the view fields that
 * onCreateView assigns.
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

public class CalcFibonacciFragment extends Fragment implements View.OnClickListener {

    public CalcFibonacciFragment() {
        // Required empty public constructor
    }
    /**
     * Null until onCreateView runs; the calculate and reset methods assume it has.
     */
    EditText highUptrendTextfield, lowUptrendTextfield, highDowntrendTextfield,lowDowntrendTextfield;
    /**
     * The uptrend panel shows the high plus eight levels, including one at ratio 2.618. The
     * downtrend panel shows the low plus seven levels and has no 2.618 level.
     */
    TextView uptrendResult1,uptrendResult2,uptrendResult3,uptrendResult4,uptrendResult5,uptrendResult6,uptrendResult7,uptrendResult8,uptrendResult9,
            downtrendResult1,downtrendResult2,downtrendResult3,downtrendResult4,downtrendResult5,downtrendResult6,downtrendResult7,downtrendResult8;
    Button reset_up_btn, calculate_up_btn,reset_down_btn,calculate_down_btn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calc_fibonacci, container, false);

        highUptrendTextfield = view.findViewById(R.id.highUptrendTextfield);
        lowUptrendTextfield = view.findViewById(R.id.lowUptrendTextfield);
        highDowntrendTextfield = view.findViewById(R.id.highDowntrendTextfield);
        lowDowntrendTextfield = view.findViewById(R.id.lowDowntrendTextfield);

        uptrendResult1 = view.findViewById(R.id.uptrendResult1);
        uptrendResult2 = view.findViewById(R.id.uptrendResult2);
        uptrendResult3 = view.findViewById(R.id.uptrendResult3);
        uptrendResult4 = view.findViewById(R.id.uptrendResult4);
        uptrendResult5 = view.findViewById(R.id.uptrendResult5);
        uptrendResult6 = view.findViewById(R.id.uptrendResult6);
        uptrendResult7 = view.findViewById(R.id.uptrendResult7);
        uptrendResult8 = view.findViewById(R.id.uptrendResult8);
        uptrendResult9 = view.findViewById(R.id.uptrendResult9);

        downtrendResult1 = view.findViewById(R.id.downtrendResult1);
        downtrendResult2 = view.findViewById(R.id.downtrendResult2);
        downtrendResult3 = view.findViewById(R.id.downtrendResult3);
        downtrendResult4 = view.findViewById(R.id.downtrendResult4);
        downtrendResult5 = view.findViewById(R.id.downtrendResult5);
        downtrendResult6 = view.findViewById(R.id.downtrendResult6);
        downtrendResult7 = view.findViewById(R.id.downtrendResult7);
        downtrendResult8 = view.findViewById(R.id.downtrendResult8);

        reset_up_btn = view.findViewById(R.id.reset_up_btn);
        calculate_up_btn = view.findViewById(R.id.calculate_up_btn);
        reset_down_btn = view.findViewById(R.id.reset_down_btn);
        calculate_down_btn = view.findViewById(R.id.calculate_down_btn);

//        buttons
        reset_up_btn.setOnClickListener(this);
        // The fragment itself is the listener for all four buttons, and onClick tells them apart
        // by ID.
        calculate_up_btn.setOnClickListener(this);
        reset_down_btn.setOnClickListener(this);
        calculate_down_btn.setOnClickListener(this);

        return view;
    }

    /**
     * Levels start at the high and are projected past it. With high 110 and low 100 the range is
     * 10, so ratio 0.236 gives 112.36, 0.618 gives 116.18, 1.0 gives 120 and 2.618 gives 136.18.
     */
    private void calculateFibonacciUptrend(){
        float highValue=0,lowValue=0;
        double mult_value_1 = 0.236;
        double mult_value_2 = 0.382;
        double mult_value_3 = 0.501;
        double mult_value_4 = 0.618;
        double mult_value_5 = 1.000;
        double mult_value_6 = 1.618;
        double mult_value_7 = 2.618;
        double mult_value_8 = 1.382;
        float fibNo1,fibNo2,fibNo3,fibNo4,fibNo5,fibNo7,fibNo8,fibNo9,subTotal;
        try{
            // Float.parseFloat throws on empty or non-numeric text: then nothing is computed.
            highValue = Float.parseFloat(highUptrendTextfield.getText().toString());
            lowValue = Float.parseFloat(lowUptrendTextfield.getText().toString());
        }catch (Exception e){
            // getActivity() supplies the context for the Toast.
            Toast.makeText(getActivity(), "Please enter High and Low", Toast.LENGTH_SHORT).show();
            return;
        }

        // This is positive only when high exceeds low. If the inputs are swapped, for example high
        // 100 and low 110, the range is -10 and the first level falls below the high, at 97.64.
        subTotal = highValue-lowValue;

        // The sum is computed in double and then narrowed to float, which has about seven
        // significant digits, so the six-decimal display can show float rounding in its last
        // places.
        fibNo1= (float) (subTotal * mult_value_1+highValue);
        fibNo2= (float) (subTotal * mult_value_2+highValue);
        fibNo3= (float) (subTotal * mult_value_3+highValue);
        fibNo4= (float) (subTotal * mult_value_4+highValue);
        fibNo5= (float) (subTotal * mult_value_5+highValue);
        // Ratio 1.382 is declared last but used here, between 1.0 and 1.618, so that the displayed
        // results run in order of increasing ratio.
        fibNo7= (float) (subTotal * mult_value_8+highValue);
        fibNo8= (float) (subTotal * mult_value_6+highValue);
        fibNo9= (float) (subTotal * mult_value_7+highValue);

        // Multiplying and dividing by 10^4 cancel out, so the value is simply formatted to six
        // decimals. String.format uses the default locale, so the decimal separator can be a
        // comma.
        uptrendResult1.setText(String.format("%.6f", (highValue * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult2.setText(String.format("%.6f",(fibNo1 * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult3.setText(String.format("%.6f",(fibNo2 * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult4.setText(String.format("%.6f",(fibNo3 * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult5.setText(String.format("%.6f",(fibNo4 * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult6.setText(String.format("%.6f",(fibNo5 * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult7.setText(String.format("%.6f",(fibNo7 * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult8.setText(String.format("%.6f",(fibNo8 * Math.pow(10,4))/(Math.pow(10,4))));
        uptrendResult9.setText(String.format("%.6f",(fibNo9 * Math.pow(10,4))/(Math.pow(10,4))));

    }

    /**
     * This mirrors the uptrend but projects from the low, using the range low minus high. With
     * high 110 and low 100 the range is -10, so ratio 0.236 gives 97.64, 1.0 gives 90 and 1.618
     * gives 83.82, all below the low.
     */
    private void calculateFibonacciDowntrend(){
        float highValue=0,lowValue=0;
        double mult_value_1 = 0.236;
        double mult_value_2 = 0.382;
        double mult_value_3 = 0.501;
        double mult_value_4 = 0.618;
        double mult_value_5 = 1.000;
        double mult_value_6 = 1.618;
        double mult_value_8 = 1.382;
        float fibNo1,fibNo2,fibNo3,fibNo4,fibNo5,fibNo6,fibNo7,subTotal;
        try{
            // As in the uptrend, a field that does not parse stops the calculation.
            lowValue = Float.parseFloat(lowDowntrendTextfield.getText().toString());
            highValue = Float.parseFloat(highDowntrendTextfield.getText().toString());

        }catch (Exception e){
            Toast.makeText(getActivity(), "Please enter High and Low", Toast.LENGTH_SHORT).show();
            return;
        }


        // This is negative when high exceeds low; swapped inputs flip the projection above the
        // low.
        subTotal = lowValue-highValue;

        fibNo1= (float) (subTotal * mult_value_1+lowValue);
        fibNo2= (float) (subTotal * mult_value_2+lowValue);
        fibNo3= (float) (subTotal * mult_value_3+lowValue);
        fibNo4= (float) (subTotal * mult_value_4+lowValue);
        fibNo5= (float) (subTotal * mult_value_5+lowValue);
        fibNo6= (float) (subTotal * mult_value_6+lowValue);
        fibNo7= (float) (subTotal * mult_value_8+lowValue);

        // The first result echoes the low itself, just as the uptrend's first result echoes the
        // high.
        downtrendResult1.setText(String.format("%.6f", (lowValue * Math.pow(10,4))/(Math.pow(10,4))));
        downtrendResult2.setText(String.format("%.6f",(fibNo1 * Math.pow(10,4))/(Math.pow(10,4))));
        downtrendResult3.setText(String.format("%.6f",(fibNo2 * Math.pow(10,4))/(Math.pow(10,4))));
        downtrendResult4.setText(String.format("%.6f",(fibNo3 * Math.pow(10,4))/(Math.pow(10,4))));
        downtrendResult5.setText(String.format("%.6f",(fibNo4 * Math.pow(10,4))/(Math.pow(10,4))));
        downtrendResult6.setText(String.format("%.6f",(fibNo5 * Math.pow(10,4))/(Math.pow(10,4))));
        downtrendResult7.setText(String.format("%.6f",(fibNo7 * Math.pow(10,4))/(Math.pow(10,4))));
        // fibNo6 (ratio 1.618) is shown after fibNo7 (ratio 1.382), so the results again run in
        // order of increasing ratio.
        downtrendResult8.setText(String.format("%.6f",(fibNo6 * Math.pow(10,4))/(Math.pow(10,4))));

    }

    @Override
    public void onClick(View v) {
        // Clicks from any view whose ID matches no case are ignored.
        switch (v.getId()){
            case R.id.reset_up_btn:
                clearTextFibonacciUpTrend();
                break;
            case R.id.calculate_up_btn:
                calculateFibonacciUptrend();
                break;
            case R.id.reset_down_btn:
                clearTextFibonacciDownTrend();
                break;
            case R.id.calculate_down_btn:
                calculateFibonacciDowntrend();
                break;
        }
    }

    /**
     * This clears the inputs as well as the results, so pressing calculate again shows the prompt
     * Toast until both fields are refilled.
     */
    private void clearTextFibonacciDownTrend(){
        lowDowntrendTextfield.setText("");
        highDowntrendTextfield.setText("");

        downtrendResult1.setText("");
        downtrendResult2.setText("");
        downtrendResult3.setText("");
        downtrendResult4.setText("");
        downtrendResult5.setText("");
        downtrendResult6.setText("");
        downtrendResult7.setText("");
        downtrendResult8.setText("");

    }
    /**
     * Resets the uptrend panel in the same way, clearing all nine of its results.
     */
    private void clearTextFibonacciUpTrend(){
        highUptrendTextfield.setText("");
        lowUptrendTextfield.setText("");

        uptrendResult1.setText("");
        uptrendResult2.setText("");
        uptrendResult3.setText("");
        uptrendResult4.setText("");
        uptrendResult5.setText("");
        uptrendResult6.setText("");
        uptrendResult7.setText("");
        uptrendResult8.setText("");
        uptrendResult9.setText("");
    }
}
