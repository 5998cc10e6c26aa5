/*
 * Dialog that shows a calendar preset to a chart's timestamp and reports the picked day back to
 * its target fragment through onActivityResult, then closes itself. The result carries year, month
 * and day extras under the public key constants, with request code ACTION_CHANGE_DATE.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dortario.airqualityapp.generalhome.R;

public final class CalendarDialog extends DialogFragment
{
    /**
     * Extra keys read by the target fragment; CHART_TIMESTAMP is the argument key for the initial
     * date.
     */
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DATE = "date";
    public static final String CHART_TIMESTAMP = "timestamp";
    public static final int ACTION_CHANGE_DATE = 696969;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_calendar,container);

        CalendarView calendar = view.findViewById(R.id.calendar);

        Bundle args = getArguments();

        // Without arguments the calendar keeps its default date.
        if(args != null)
        {
            // A missing key yields 0. The value goes straight to setDate, which takes milliseconds
            // since the epoch.
            long timestamp = args.getLong(CHART_TIMESTAMP);

            calendar.setDate(timestamp);
        }

        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
        {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month, int date)
            {
                Intent resultIntent = new Intent();

                resultIntent.putExtra(YEAR,year);
                // CalendarView months are zero-based, so March arrives as 2 and is sent as 3.
                resultIntent.putExtra(MONTH,month+1);
                resultIntent.putExtra(DATE,date);

                // A target fragment must be set before the dialog is shown. Its onActivityResult
                // is called directly, always with RESULT_OK.
                getTargetFragment().onActivityResult(ACTION_CHANGE_DATE,Activity.RESULT_OK,resultIntent);

                dismiss();
            }
        });

        return view;
    }
}
