/*
 * Specializes the VOC view format for list rows: the reading goes to the base format unchanged,
 * and the two normal-state hooks return the green color and the green VOC drawable.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.data;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.climate.format.VOCViewFormat;

public class VOCAdapterViewFormat extends VOCViewFormat {


    public VOCAdapterViewFormat(VOC data) {
        super(data);
    }

    @Override
    protected int getNormalColor() {
        return R.color.green;
    }

    @Override
    protected int getNormalIcon() {
        return R.drawable.data_voc_green;
    }
}
