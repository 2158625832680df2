package com.obravex.icmbapp.NavFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obravex.icmbapp.Fragments.CalcFibonacciFragment;
import com.obravex.icmbapp.Fragments.CalcPivotFragment;
import com.obravex.icmbapp.R;

/**
 * Hosts a spinner that chooses which calculator fragment fills R.id.frame_calc.
 */
public class CalculatorFragment extends Fragment {

    Spinner select_calc;
    /**
     * These labels are both the spinner texts and the switch keys in selectFragment. They must
     * stay final with literal values to be usable as case labels.
     */
    final String PIVOT_CALCULATOR="Pivot Calculator", FIBONACCI_CALCULATOR= "Fibonacci Calculator";
    public CalculatorFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rView = inflater.inflate(R.layout.fragment_calculator, container, false);
   select_calc=rView.findViewById(R.id.select_calc);

        final String[] items = new String[]{PIVOT_CALCULATOR,FIBONACCI_CALCULATOR};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
        select_calc.setAdapter(adapter);
        // Shows the pivot calculator before the spinner reports any selection. The spinner
        // commonly also reports position 0 after layout, which commits a fresh pivot fragment
        // again.
        selectFragment(PIVOT_CALCULATOR);
        select_calc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, int i, long l) {
                // The selected row comes from simple_spinner_dropdown_item, which is a TextView.
                // It is restyled on every selection. Re-created with saved state, the spinner reports
                // its selection before it has laid out the row, so that row is restyled after layout.
                if (view == null) {
                    adapterView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapterView.getSelectedView() != null) {
                                onItemSelected(adapterView, adapterView.getSelectedView(), adapterView.getSelectedItemPosition(), 0);
                            }
                        }
                    });
                    return;
                }
                TextView textView=(TextView)view;
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                // i indexes items, which holds the same array and order the adapter was given.
                selectFragment(items[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return rView;
    }

    /**
     * Replaces whatever is in frame_calc with a new instance, held by this fragment's own manager so
     * it goes with this fragment. A label matching no case leaves the frame unchanged.
     */
    private void selectFragment(String s) {
        switch(s)
        {
            case PIVOT_CALCULATOR:
                CalcPivotFragment calcPivotFragment= new CalcPivotFragment();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_calc, calcPivotFragment);
                fragmentTransaction.commit();
                break;
            case FIBONACCI_CALCULATOR:
                CalcFibonacciFragment calcFibonacciFragment=new CalcFibonacciFragment();
                fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_calc, calcFibonacciFragment);
                fragmentTransaction.commit();
                break;


        }

    }
}
