/*
 * Binds InfoFragment's view fields to views in an inflated layout and releases them again. The
 * constructor looks up each field's view by id in source, checks its type and assigns it straight
 * to the fragment's field. For that, the fields must be reachable from this class in the same
 * package. unbind clears every field and then refuses a second call, so each binding object serves
 * one layout. The charts, stubs and widgets that the info fragments use, such as mChartTop,
 * mChartBottom and mChartThi, come from here.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.home.view.TimeUpdateTextView;
import com.dortario.airqualityapp.generalhome.info.chart.ChartHelper;

public class InfoFragment_ViewBinding implements Unbinder {
  /**
   * Keeps the fragment until unbind. A null value marks the binding as cleared.
   */
  private InfoFragment target;

  public InfoFragment_ViewBinding(InfoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException if the id is missing from source or
    // the view is not of the given class. The quoted field text is used only in that error
    // message.
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'mFrameLayout'", FrameLayout.class);
    target.infoFragmentCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'infoFragmentCoordinatorLayout'", CoordinatorLayout.class);
    // Six chart views share the ChartHelper type. The title setters in the air-quality fragments
    // call setTitle on mChartTop and mChartBottom bound here.
    target.mChartThi = Utils.findRequiredViewAsType(source, R.id.thi_chart, "field 'mChartThi'", ChartHelper.class);
    target.mChartTop = Utils.findRequiredViewAsType(source, R.id.chart_top, "field 'mChartTop'", ChartHelper.class);
    target.mChartBottom = Utils.findRequiredViewAsType(source, R.id.chart_bottom, "field 'mChartBottom'", ChartHelper.class);
    target.mMoistChart = Utils.findRequiredViewAsType(source, R.id.moisture_chart, "field 'mMoistChart'", ChartHelper.class);
    target.mNutriChart = Utils.findRequiredViewAsType(source, R.id.nutrient_chart_top, "field 'mNutriChart'", ChartHelper.class);
    target.mLuxChart = Utils.findRequiredViewAsType(source, R.id.lux_chart_bottom, "field 'mLuxChart'", ChartHelper.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", AppCompatImageView.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", ImageButton.class);
    target.tvDayButtonTitle = Utils.findRequiredViewAsType(source, R.id.day_button_text, "field 'tvDayButtonTitle'", AppCompatTextView.class);
    target.tvFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'tvFirmwareVersion'", AppCompatTextView.class);
    target.ivBattery = Utils.findRequiredViewAsType(source, R.id.battery_icon, "field 'ivBattery'", AppCompatImageView.class);
    target.tvBattery = Utils.findRequiredViewAsType(source, R.id.battery_label, "field 'tvBattery'", AppCompatTextView.class);
    target.tvLastUpdate = Utils.findRequiredViewAsType(source, R.id.last_updated, "field 'tvLastUpdate'", TimeUpdateTextView.class);
    target.tvWeekRange = Utils.findRequiredViewAsType(source, R.id.week_range_text, "field 'tvWeekRange'", AppCompatTextView.class);
    target.vMonthSpinner = Utils.findRequiredViewAsType(source, R.id.month_spinner, "field 'vMonthSpinner'", Spinner.class);
    target.vYearSpinner = Utils.findRequiredViewAsType(source, R.id.year_spinner, "field 'vYearSpinner'", Spinner.class);
    target.mChartRangeTab = Utils.findRequiredViewAsType(source, R.id.chart_range, "field 'mChartRangeTab'", RadioGroup.class);
    // Both fields hold ViewStub objects, which are still uninflated at binding time. Inflating a
    // stub later does not update these fields.
    target.vDataContainer = Utils.findRequiredViewAsType(source, R.id.data_stub, "field 'vDataContainer'", ViewStub.class);
    target.vDataTabStub = Utils.findRequiredViewAsType(source, R.id.data_tab_stub, "field 'vDataTabStub'", ViewStub.class);
    // This layout wraps the chart progress indicator, and the View contract switches its
    // visibility through a dedicated method.
    target.vChartProgressBarLayout = Utils.findRequiredViewAsType(source, R.id.chart_progress_bar_layout, "field 'vChartProgressBarLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    InfoFragment target = this.target;
    // Clearing target before the fields makes any later unbind call throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is set back to null so the fragment keeps no reference to views from the released
    // layout. Any of these fields used after unbind will be null.
    target.mFrameLayout = null;
    target.infoFragmentCoordinatorLayout = null;
    target.mChartThi = null;
    target.mChartTop = null;
    target.mChartBottom = null;
    target.mMoistChart = null;
    target.mNutriChart = null;
    target.mLuxChart = null;
    target.mIcon = null;
    target.mRefresh = null;
    target.tvDayButtonTitle = null;
    target.tvFirmwareVersion = null;
    target.ivBattery = null;
    target.tvBattery = null;
    target.tvLastUpdate = null;
    target.tvWeekRange = null;
    target.vMonthSpinner = null;
    target.vYearSpinner = null;
    target.mChartRangeTab = null;
    target.vDataContainer = null;
    target.vDataTabStub = null;
    target.vChartProgressBarLayout = null;
  }
}
