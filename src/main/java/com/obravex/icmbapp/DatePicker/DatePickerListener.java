/*
 * Callback through which a date picker reports the day the user chose.
 */
package com.obravex.icmbapp.DatePicker;

import org.joda.time.DateTime;

public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
