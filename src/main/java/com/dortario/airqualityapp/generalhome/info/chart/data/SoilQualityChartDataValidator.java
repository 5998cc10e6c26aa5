/*
 * Accepts a climate log record for the soil chart only when its moisture and nutrient readings
 * both report valid.
 */
package com.dortario.airqualityapp.generalhome.info.chart.data;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;

public class SoilQualityChartDataValidator implements ChartDataValidator {
	
	@Override
	public boolean isRecordValid(ClimateDataLog data) {
		
		return data.getMoisture().isValid() 
				&& data.getNutrient().isValid();
	}
}
