/*
 * Two empty-chart states, each tied to the string resource shown in place of chart data.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import com.dortario.airqualityapp.generalhome.R;

public enum ChartContent
{
    NoDataRetryLater(R.string.no_chart_data_retry),
    NoDataYet(R.string.no_chart_data_available);

    private int stringId;

    ChartContent(int stringId)
    {
        this.stringId = stringId;
    }

    public int getStringId()
    {
        return stringId;
    }
}
