/*
 * Acts as the view half of the info screen's presenter contract: taps on the range tabs, day
 * buttons, spinners, room icon, refresh and settings go to mPresenter, and the presenter calls
 * back with chart data, axis settings, header values and messages. Calls that touch plain views
 * are posted through runOnUI, so they may come from any thread, while the chart setters act on the
 * calling thread. mCurrentChart ties a chart's X-axis call to the setNoDataText or
 * showDataNotAvailable that follows it. Results from the calendar, camera, gallery and settings
 * screens come back through onActivityResult and go to the presenter. onResume starts the
 * presenter and onPause stops it.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.LineData;
import com.google.android.material.snackbar.Snackbar;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.home.view.TimeUpdateTextView;
import com.dortario.airqualityapp.generalhome.info.chart.CalendarDialog;
import com.dortario.airqualityapp.generalhome.info.chart.ChartContent;
import com.dortario.airqualityapp.generalhome.info.chart.ChartHelper;
import com.dortario.airqualityapp.generalhome.info.chart.CoupleChartGestureListener;
import com.dortario.airqualityapp.generalhome.info.dialog.IconListAdapter;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomDialog;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomIcon;
import com.dortario.airqualityapp.generalhome.infosettings.InfoSettingsActivity;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconStorageUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Base of the five info screens. It owns the six charts, the chart range controls, the header
 * (icon, battery, firmware, last update) and the refresh and settings buttons. Subclasses fill the
 * two view stubs and set the climate data and chart titles.
 */
public abstract class InfoFragment extends Fragment implements InfoContract.View {

    /**
     * Log tag used when the camera permission is refused.
     */
    private static final String TAG = "InfoFragment";

    /** Number of years offered in the year spinner, ending with the current year. */
    private static final int YEAR_COUNT = 5;

    /**
     * One handler on the main looper, shared by every instance; runOnUI posts through it.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled by ButterKnife.bind (InfoFragment_ViewBinding) in onCreateView. Subclasses read the
     * charts.
     */
    @BindView(R.id.frame_layout) FrameLayout mFrameLayout;
    @BindView(R.id.coordinatorLayout) CoordinatorLayout infoFragmentCoordinatorLayout;
    /**
     * getCharts, coupleCharts, forceMonthFormat, zoomBy, setNoDataText and showDataNotAvailable
     * treat these six charts as one group; showAirComfortChart and hideAirComfortChart swap the
     * top and bottom charts with the moisture, nutrient and lux charts.
     */
    @BindView(R.id.thi_chart) ChartHelper mChartThi;
    @BindView(R.id.chart_top) ChartHelper mChartTop;
    @BindView(R.id.chart_bottom) ChartHelper mChartBottom;
    @BindView(R.id.moisture_chart) ChartHelper mMoistChart;
    @BindView(R.id.nutrient_chart_top) ChartHelper mNutriChart;
    @BindView(R.id.lux_chart_bottom) ChartHelper mLuxChart;
    @BindView(R.id.icon) AppCompatImageView mIcon;
    @BindView(R.id.refresh) ImageButton mRefresh;
    @BindView(R.id.day_button_text) AppCompatTextView tvDayButtonTitle;
    @BindView(R.id.firmware_version) AppCompatTextView tvFirmwareVersion;
    @BindView(R.id.battery_icon) AppCompatImageView ivBattery;
    @BindView(R.id.battery_label) AppCompatTextView tvBattery;
    /**
     * Counts up from the timestamp passed to setLastUpdated.
     */
    @BindView(R.id.last_updated) TimeUpdateTextView tvLastUpdate;
    @BindView(R.id.week_range_text) AppCompatTextView tvWeekRange;
    @BindView(R.id.month_spinner) Spinner vMonthSpinner;
    @BindView(R.id.year_spinner) Spinner vYearSpinner;
    @BindView(R.id.chart_range) RadioGroup mChartRangeTab;
    /**
     * Passed to onCreateClimateDataContainer; the tab stub below goes to
     * onCreateChartDataTypeTabs.
     */
    @BindView(R.id.data_stub) ViewStub vDataContainer;
    @BindView(R.id.data_tab_stub) ViewStub vDataTabStub;
    @BindView(R.id.chart_progress_bar_layout) RelativeLayout vChartProgressBarLayout;

    /**
     * Found with findViewById rather than bound; showChartRangeControls shows them only for the
     * day range.
     */
    private ImageButton mPreviousDay;
    private ImageButton mNextDay;

    /**
     * Must be set through setPresenter before onCreateView, which already reads the chart month
     * and year from it; the listeners use it without a null check.
     */
    InfoContract.Presenter mPresenter;

    /**
     * The instance is retained, so these keep the range and day title across a new view.
     */
    private int mChartRange = InfoActivity.CHART_RANGE_DAY;
    /**
     * Null means today. changeDayButtonTitle sets it and changeDayButtonTitleToday clears it, and
     * setUpDaySelection reads it when the view is rebuilt.
     */
    private String mDayButtonTitle;

    /**
     * Years behind the year spinner, oldest first; a spinner position indexes straight into this
     * list.
     */
    private final List<Integer> mYears = new ArrayList<>();

    /**
     * The chart the presenter is filling. Each chart's update starts with its X axis properties
     * and ends with its data or with showDataNotAvailable, so setNoDataText and
     * showDataNotAvailable apply to this chart. Null between updates, when they apply to all.
     */
    private ChartHelper mCurrentChart;

    /**
     * Set by openCamera and read back in onActivityResult for the camera request.
     */
    private Uri mCapturedImageLocationUri;

    /**
     * Inflates the climate data views into the stub. Called once per view hierarchy.
     */
    protected abstract void onCreateClimateDataContainer(ViewStub stub);

    /**
     * Always posts, so calls from repository and session threads reach the views on the main
     * thread in the order made. Work posted after the fragment left its activity is dropped.
     */
    private void runOnUI(final Runnable runnable) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the work runs, not when it is posted, because the fragment can
                // detach in between; the posted work calls getString, getContext and getActivity,
                // which need a host.
                if (isAdded()) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void setPresenter(InfoContract.Presenter presenter) {
        // checkNotNull throws NullPointerException at once on a null presenter.
        mPresenter = checkNotNull(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        View root = inflater.inflate(R.layout.info_fragment, container, false);
        // Must come before any use of the bound fields below, which are null until then.
        ButterKnife.bind(this, root);
        // Keeps this instance, and with it mPresenter, across configuration changes of the host
        // activity.
        setRetainInstance(true);

        // Subclass hooks run on the freshly bound stubs, before the shared controls are wired.
        onCreateClimateDataContainer(vDataContainer);
        onCreateChartDataTypeTabs(vDataTabStub);

        // Found before setUpChartRangeTabs, because its showChartRangeControls call sets these
        // buttons' visibility.
        mPreviousDay = root.findViewById(R.id.previous_day);
        mNextDay = root.findViewById(R.id.next_day);

        // Order matters: the day buttons must exist for the range tabs, and the spinners read the
        // presenter's current month and year.
        setUpChartRangeTabs();
        setUpDaySelection();
        setUpMonthYearSpinners();
        // Runs after binding so every chart's listener gets five non-null peers.
        coupleCharts();

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.refresh();
            }
        });

        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen room icon, camera image or gallery image is handed to the presenter
                // from the dialog's listeners.
                showRoomIcons();
            }
        });

        root.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        return root;
    }

    private void setUpChartRangeTabs() {
        final int dayTab = R.id.day_tab;
        final int weekTab = R.id.week_tab;
        final int monthTab = R.id.month_tab;

        // Checked before the listener is attached, so restoring the tab does not reload the
        // chart.
        if (mChartRange == InfoActivity.CHART_RANGE_WEEK) {
            mChartRangeTab.check(weekTab);
        } else if (mChartRange == InfoActivity.CHART_RANGE_MONTH) {
            mChartRangeTab.check(monthTab);
        } else {
            mChartRangeTab.check(dayTab);
        }
        // Shows the controls for the restored range before any tab change arrives.
        showChartRangeControls(mChartRange);

        mChartRangeTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int range;
                if (checkedId == weekTab) {
                    range = InfoActivity.CHART_RANGE_WEEK;
                } else if (checkedId == monthTab) {
                    range = InfoActivity.CHART_RANGE_MONTH;
                } else if (checkedId == dayTab) {
                    range = InfoActivity.CHART_RANGE_DAY;
                } else {
                    // An id that matches none of the three tabs, such as -1 when the group is
                    // cleared, leaves the range and controls unchanged.
                    return;
                }
                // Stored before notifying the presenter so a view rebuilt later checks this same
                // tab.
                mChartRange = range;
                showChartRangeControls(range);
                mPresenter.setChartRange(range);
            }
        });
    }

    /**
     * Day shows the previous/next buttons and the day title, week the week range, month the
     * month and year spinners.
     */
    private void showChartRangeControls(int range) {
        // Example: CHART_RANGE_WEEK makes week VISIBLE and day and month GONE, so only the week
        // range text shows.
        int day = range == InfoActivity.CHART_RANGE_DAY ? View.VISIBLE : View.GONE;
        int week = range == InfoActivity.CHART_RANGE_WEEK ? View.VISIBLE : View.GONE;
        int month = range == InfoActivity.CHART_RANGE_MONTH ? View.VISIBLE : View.GONE;
        mPreviousDay.setVisibility(day);
        tvDayButtonTitle.setVisibility(day);
        mNextDay.setVisibility(day);
        tvWeekRange.setVisibility(week);
        vMonthSpinner.setVisibility(month);
        vYearSpinner.setVisibility(month);
    }

    private void setUpDaySelection() {
        // A saved title restores the day picked before the view was rebuilt; null shows the today
        // string.
        tvDayButtonTitle.setText(mDayButtonTitle == null ? getString(R.string.info_today) : mDayButtonTitle);

        mPreviousDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.previousDay();
                // Asked after the move, so the next button turns off once the selected day is the
                // current day and back on after stepping back.
                mNextDay.setEnabled(!mPresenter.isCurrentDaySelected());
            }
        });

        mNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.nextDay();
                mNextDay.setEnabled(!mPresenter.isCurrentDaySelected());
            }
        });

        tvDayButtonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar();
            }
        });
    }

    /**
     * The picked day comes back through onActivityResult with CalendarDialog.ACTION_CHANGE_DATE.
     */
    private void showCalendar() {
        CalendarDialog calendarDialog = new CalendarDialog();
        Bundle args = new Bundle();
        // The dialog opens on the day the chart currently shows.
        args.putLong(CalendarDialog.CHART_TIMESTAMP, mPresenter.getChartTimestamp());
        calendarDialog.setArguments(args);
        // Routes the dialog's result to this fragment's onActivityResult with request code
        // ACTION_CHANGE_DATE.
        calendarDialog.setTargetFragment(this, CalendarDialog.ACTION_CHANGE_DATE);
        calendarDialog.show(getFragmentManager(), "calendar");
    }

    /**
     * Month positions are zero-based and the presenter takes Joda months 1–12. Selections that
     * match the presenter's month or year (such as the spinner's first layout) are not passed on.
     */
    private void setUpMonthYearSpinners() {
        // getShortMonths can return 13 entries, the last empty for 12-month calendars; copyOf
        // keeps the first 12 so positions 0 to 11 map to January to December.
        List<String> months = Arrays.asList(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, months);
        monthAdapter.setDropDownViewResource(R.layout.spinner_item);
        vMonthSpinner.setAdapter(monthAdapter);
        // Example: presenter month 3 (March) selects position 2.
        vMonthSpinner.setSelection(mPresenter.getChartMonth() - 1);
        vMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 0 gives month 1.
                int month = position + 1;
                if (month != mPresenter.getChartMonth()) {
                    mPresenter.changeChartMonth(month);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mYears.clear();
        // Joda's no-argument LocalDate is today in the default time zone.
        int currentYear = new LocalDate().getYear();
        // Example: with YEAR_COUNT 5 and current year Y, the list holds Y-4, Y-3, Y-2, Y-1 and Y.
        for (int year = currentYear - YEAR_COUNT + 1; year <= currentYear; year++) {
            mYears.add(year);
        }
        ArrayAdapter<Integer> yearAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, mYears);
        yearAdapter.setDropDownViewResource(R.layout.spinner_item);
        vYearSpinner.setAdapter(yearAdapter);
        // indexOf returns -1 when the presenter's year is not among the listed years.
        vYearSpinner.setSelection(mYears.indexOf(mPresenter.getChartYear()));
        vYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back to its year value.
                int year = mYears.get(position);
                if (year != mPresenter.getChartYear()) {
                    mPresenter.changeChartYear(year);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private ChartHelper[] getCharts() {
        // A new array on each call, always in this order; its entries are null until
        // ButterKnife.bind has run.
        return new ChartHelper[]{mChartThi, mChartTop, mChartBottom, mMoistChart, mNutriChart, mLuxChart};
    }

    /**
     * A gesture on any chart moves the X zoom and pan of every other visible chart with it.
     */
    private void coupleCharts() {
        ChartHelper[] charts = getCharts();
        for (ChartHelper chart : charts) {
            // Identity comparison: with six distinct charts each one gets the other five as peers.
            ChartHelper[] others = new ChartHelper[charts.length - 1];
            int i = 0;
            for (ChartHelper other : charts) {
                if (other != chart) {
                    others[i++] = other;
                }
            }
            chart.setOnChartGestureListener(new CoupleChartGestureListener(chart, others));
        }
    }

    private void showRoomIcons() {
        // final so the icon click listener can dismiss the dialog it belongs to.
        final RoomDialog roomDialog = new RoomDialog();
        roomDialog.setCameraOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the presenter rather than calling openCamera directly; openCamera
                // is also reached from onRequestPermissionsResult.
                mPresenter.tryToOpenCamera();
            }
        });
        roomDialog.setGalleryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        // A room icon replaces any custom image; position 0 is the device's default icon.
        roomDialog.setAdapter(new IconListAdapter(getContext(),
                mPresenter.getDefaultIconResId(), new RoomDialog.OnIconClickListener() {
            @Override
            public void onIconClick(RoomIcon roomIcon) {
                // The icon's list position is the room type value the presenter receives.
                mPresenter.setRoomType(roomIcon.getPosition());
                roomDialog.dismiss();
            }
        }));
        roomDialog.show(getFragmentManager(), "room");
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // ACTION_OPEN_DOCUMENT on KitKat and later, ACTION_GET_CONTENT before; both return the
        // picked image's URI in the result's data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        // The chooser wraps the intent, but the result still comes back with GALLERY_REQUEST.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.info_select_picture)),
                RoomDialog.GALLERY_REQUEST);
    }

    @Override
    public void openCamera() {
        Intent cameraIntentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null URI means no output file was available, so the camera is not started.
        mCapturedImageLocationUri = IconStorageUtil.getOutputImageFromFileProvider(getContext());
        if (mCapturedImageLocationUri == null) {
            Toast.makeText(getContext(), R.string.info_storage_error, Toast.LENGTH_SHORT).show();
        } else {
            // With EXTRA_OUTPUT the camera writes the image to this URI, so onActivityResult uses
            // the stored URI rather than the result intent.
            cameraIntentImage.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageLocationUri);
            // The camera app needs read and write access to the FileProvider URI to save into it.
            cameraIntentImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntentImage, RoomDialog.CAMERA_REQUEST);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), InfoSettingsActivity.class);
        // The settings screen receives the current sensor under InfoActivity.SENSOR.
        intent.putExtra(InfoActivity.SENSOR, mPresenter.getSensor());
        startActivityForResult(intent, InfoActivity.SENSOR_SETTINGS);
    }

    /**
     * Arrives from InfoActivity. CameraPermission asks with request code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) return;
        // An empty grantResults, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Logger.d(TAG, "camera permission denied");
            Toast.makeText(getContext(), R.string.info_camera_denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the RESULT_OK check, since the reload flag is reset whatever result comes
        // back.
        if (requestCode == InfoActivity.SENSOR_SETTINGS) {
            // The settings may have changed what the charts show, so the next start reloads them.
            mPresenter.setIsReloaded(false);
            // RESULT_OK is the settings screen's showHomePage: it goes on to the home page.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
            return;
        }
        // A cancelled calendar, camera or gallery result changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        // If an extra is missing the date falls back to year 0, month 1 and day 1.
        if (requestCode == CalendarDialog.ACTION_CHANGE_DATE) {
            // The dialog's month is already 1-based.
            mPresenter.changeChartDate(data.getIntExtra(CalendarDialog.YEAR, 0),
                    data.getIntExtra(CalendarDialog.MONTH, 1),
                    data.getIntExtra(CalendarDialog.DATE, 1));
        } else if (requestCode == RoomDialog.CAMERA_REQUEST) {
            // Uses the URI saved by openCamera, where the camera wrote the image.
            mPresenter.setIcon(mCapturedImageLocationUri);
        } else if (requestCode == RoomDialog.GALLERY_REQUEST) {
            // The gallery result carries the picked image's URI in its data.
            mPresenter.setIcon(data.getData());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, paired with stop in onPause.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        // Paired with start() in onResume, so a pause without a stop (e.g. a permission dialog)
        // does not register the presenter's listeners twice.
        mPresenter.stop();
        super.onPause();
    }

    @Override
    public boolean isActive() {
        // The presenter sees false once the fragment has left its activity.
        return isAdded();
    }

    @Override
    public void setDataType(int topDataType, int bottomDataType) {
        // The view only relays the choice; the presenter keeps the top and bottom data types.
        mPresenter.setDataType(topDataType, bottomDataType);
    }

    @Override
    public void showThiChart() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mChartThi.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideThiChart() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mChartThi.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the top and bottom charts instead of the soil charts. The THI chart is left to
     * show/hideThiChart.
     */
    @Override
    public void showAirComfortChart() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mChartTop.setVisibility(View.VISIBLE);
                mChartBottom.setVisibility(View.VISIBLE);
                mMoistChart.setVisibility(View.GONE);
                mNutriChart.setVisibility(View.GONE);
                mLuxChart.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideAirComfortChart() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Also hides the THI chart, which showAirComfortChart leaves as it is.
                mChartThi.setVisibility(View.GONE);
                mChartTop.setVisibility(View.GONE);
                mChartBottom.setVisibility(View.GONE);
                mMoistChart.setVisibility(View.VISIBLE);
                mNutriChart.setVisibility(View.VISIBLE);
                mLuxChart.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setChartData(LineData lineData) {
        // Ends the current chart update, so later setNoDataText and showDataNotAvailable calls
        // apply to all charts again; each data setter below does the same for its chart.
        mCurrentChart = null;
        // Runs on the caller's thread, not through runOnUI.
        mChartTop.changeData(lineData);
    }

    @Override
    public void setHumidityChartData(LineData lineData) {
        mCurrentChart = null;
        mChartBottom.changeData(lineData);
    }

    @Override
    public void setThiChartData(LineData lineData) {
        mCurrentChart = null;
        mChartThi.changeData(lineData);
    }

    @Override
    public void setMoistureChartData(LineData lineData) {
        mCurrentChart = null;
        mMoistChart.changeData(lineData);
    }

    @Override
    public void setNutrientChartData(LineData lineData) {
        mCurrentChart = null;
        mNutriChart.changeData(lineData);
    }

    @Override
    public void setLuxChartData(LineData lineData) {
        mCurrentChart = null;
        mLuxChart.changeData(lineData);
    }

    /**
     * Limit setters go straight to their chart and, unlike the X-axis setters, leave mCurrentChart
     * as it is.
     */
    @Override
    public void setTopYAxisLimits(Threshold threshold) {
        mChartTop.setLimits(threshold);
    }

    @Override
    public void setBottomYAxisLimits(Threshold threshold) {
        mChartBottom.setLimits(threshold);
    }

    @Override
    public void setLuxYAxisLimits(Threshold threshold) {
        mLuxChart.setLimits(threshold);
    }

    @Override
    public void setMoistureYAxisLimits(Threshold threshold) {
        mMoistChart.setLimits(threshold);
    }

    @Override
    public void setNutrientYAxisLimits(Threshold threshold) {
        mNutriChart.setLimits(threshold);
    }

    @Override
    public void setTopXAxisProperties(int range) {
        // Marks the top chart as the one being filled before its data or no-data call arrives;
        // each X-axis setter below does the same for its chart.
        mCurrentChart = mChartTop;
        mChartTop.setXAxisProperties(range);
    }

    @Override
    public void setBottomXAxisProperties(int range) {
        mCurrentChart = mChartBottom;
        mChartBottom.setXAxisProperties(range);
    }

    @Override
    public void setLuxXAxisProperties(int range) {
        mCurrentChart = mLuxChart;
        mLuxChart.setXAxisProperties(range);
    }

    @Override
    public void setNutrientXAxisProperties(int range) {
        mCurrentChart = mNutriChart;
        mNutriChart.setXAxisProperties(range);
    }

    @Override
    public void setMoistureXAxisProperties(int range) {
        mCurrentChart = mMoistChart;
        mMoistChart.setXAxisProperties(range);
    }

    @Override
    public void setThiXAxisProperties(int range) {
        mCurrentChart = mChartThi;
        mChartThi.setXAxisProperties(range);
    }

    /**
     * Y-axis properties are passed through unchanged and do not touch mCurrentChart.
     */
    @Override
    public void setTopYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold) {
        mChartTop.setYAxisProperties(dataType, yMin, yMax, tempUnit, threshold);
    }

    @Override
    public void setBottomYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold) {
        mChartBottom.setYAxisProperties(dataType, yMin, yMax, tempUnit, threshold);
    }

    @Override
    public void setLuxYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold) {
        mLuxChart.setYAxisProperties(dataType, yMin, yMax, tempUnit, threshold);
    }

    @Override
    public void setMoistureYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold) {
        mMoistChart.setYAxisProperties(dataType, yMin, yMax, tempUnit, threshold);
    }

    @Override
    public void setNutrientYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold) {
        mNutriChart.setYAxisProperties(dataType, yMin, yMax, tempUnit, threshold);
    }

    @Override
    public void setThiYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold) {
        mChartThi.setYAxisProperties(dataType, yMin, yMax, tempUnit, threshold);
    }

    @Override
    public void forceMonthFormat(boolean forced) {
        // Applies to all six, visible or not, so a chart shown later already uses the same format.
        for (ChartHelper chart : getCharts()) {
            chart.enableForceMonthFormat(forced);
        }
    }

    /**
     * Zooms X by scaleX from the unzoomed chart and moves the left edge to the window start. Chart
     * X values are Unix seconds minus TktTimestamp.CHART_OFFSET (see ChartClimateData).
     */
    @Override
    public void zoomBy(float scaleX, long windowStartSeconds) {
        // Subtracted as longs before the conversion to float, so only the smaller difference is
        // rounded.
        float windowStartX = windowStartSeconds - TktTimestamp.CHART_OFFSET;
        for (ChartHelper chart : getCharts()) {
            // A chart with no data has no X range to zoom, so it is skipped.
            if (chart.getLineData() == null) continue;
            // Without this reset zoom would multiply the current scale: zooming by 4 twice would
            // give 16 instead of 4.
            chart.fitScreen();
            // Y scale stays 1; the 0,0 zoom center matters little because moveViewToX then sets
            // the left edge.
            chart.zoom(scaleX, 1f, 0f, 0f);
            chart.moveViewToX(windowStartX);
        }
    }

    @Override
    public void setNoDataText(ChartContent chartContent) {
        String text = getString(chartContent.getStringId());
        // Example: after setLuxXAxisProperties only the lux chart gets the text; after
        // setLuxChartData all six do.
        if (mCurrentChart != null) {
            mCurrentChart.setNoDataText(text);
        } else {
            for (ChartHelper chart : getCharts()) {
                chart.setNoDataText(text);
            }
        }
    }

    /**
     * Clears the chart being filled, or every chart when no chart update is under way, so the
     * no-data text shows.
     */
    @Override
    public void showDataNotAvailable() {
        if (mCurrentChart != null) {
            mCurrentChart.clear();
            // Reset so a following call without a new X-axis call applies to all charts;
            // setNoDataText leaves the field set.
            mCurrentChart = null;
        } else {
            for (ChartHelper chart : getCharts()) {
                chart.clear();
            }
        }
    }

    @Override
    public void setChartProgressBarVisisble(final boolean visible) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                vChartProgressBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setLastUpdated(final long timestamp) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The text view then refreshes the relative time itself every minute while
                // attached.
                tvLastUpdate.setReferenceTime(timestamp);
            }
        });
    }

    @Override
    public void setToolbarTitle(final String title) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // getActivity is non-null here because runOnUI runs the work only while the
                // fragment is added.
                getActivity().setTitle(title);
            }
        });
    }

    @Override
    public void setIconUri(final Uri uri) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Decoding the image into mIcon is left to the presenter.
                mPresenter.decodeIconUri(mIcon, uri);
            }
        });
    }

    @Override
    public void setFirmwareVersion(final String version) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Shown only once a version arrives.
                tvFirmwareVersion.setText(getString(R.string.version, version));
                tvFirmwareVersion.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setBatteryLevel(final int batteryLevel) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                tvBattery.setText(getString(R.string.info_battery_level, batteryLevel));
            }
        });
    }

    @Override
    public void setBatteryIconHigh() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Tints the battery icon green; setBatteryIconLow tints it red, and the level text
                // is set separately.
                ivBattery.setColorFilter(ContextCompat.getColor(getContext(), R.color.green));
            }
        });
    }

    @Override
    public void setBatteryIconLow() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                ivBattery.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
            }
        });
    }

    @Override
    public void enableRefreshButton() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Cancelling the animator ends the spin loop; a cancelled animator runs no end
                // action.
                mRefresh.animate().cancel();
                // cancel leaves the button at whatever angle the spin reached, so it is set
                // upright again.
                mRefresh.setRotation(0);
                mRefresh.setEnabled(true);
            }
        });
    }

    @Override
    public void disableRefreshButton() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Disabled first so taps during the spin do nothing.
                mRefresh.setEnabled(false);
                // withEndAction(this) starts the next turn, so the button spins until
                // enableRefreshButton cancels it.
                mRefresh.animate().rotationBy(360).setDuration(1000).withEndAction(this)
                        .setInterpolator(new LinearInterpolator()).start();
            }
        });
    }

    /**
     * Receives the sensor's name.
     */
    @Override
    public void showFailedConnection(final String sensorName) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Shown in the coordinator layout, which lets the user swipe the Snackbar away.
                Snackbar.make(infoFragmentCoordinatorLayout,
                        getString(R.string.info_failed_connection, sensorName),
                        Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showBluetoothDisabledMessage(final int messageResId) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(infoFragmentCoordinatorLayout, messageResId, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showChartWeekRange(final String range) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                tvWeekRange.setText(range);
            }
        });
    }

    /**
     * month is zero-based.
     */
    @Override
    public void showChartMonthSelection(final int month) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Setting the selection fires the spinner's listener, which passes the month on
                // only if it differs from the presenter's.
                vMonthSpinner.setSelection(month);
            }
        });
    }

    @Override
    public void showChartYearSelection(final int year) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // A year outside the spinner's list is ignored, keeping the old selection.
                int position = mYears.indexOf(year);
                if (position >= 0) {
                    vYearSpinner.setSelection(position);
                }
            }
        });
    }

    @Override
    public void changeDayButtonTitle(final String currentChartTime) {
        // Stored at once, outside the posted work, so a rebuilt view gets this title even when the
        // post is dropped.
        mDayButtonTitle = currentChartTime;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                tvDayButtonTitle.setText(currentChartTime);
            }
        });
    }

    @Override
    public void changeDayButtonTitleToday() {
        // Null makes setUpDaySelection show the today string on the next view.
        mDayButtonTitle = null;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                tvDayButtonTitle.setText(R.string.info_today);
            }
        });
    }

    @Override
    public void setNextBtnEnabled(final boolean enabled) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Posted, unlike the direct setEnabled calls in the day button listeners.
                mNextDay.setEnabled(enabled);
            }
        });
    }
}
