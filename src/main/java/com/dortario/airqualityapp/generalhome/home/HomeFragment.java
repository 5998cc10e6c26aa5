/*
 * Shows the home screen: a RecyclerView of sensor items, a panel with outdoor weather and air
 * quality, a spinning refresh card and several dialogs, acting as the view half of HomeContract.
 * The presenter is set through setPresenter or taken from the host MainActivity in onAttach, and
 * it must be present by onCreate, which builds the list adapter from its stored unit and list
 * type. The presenter drives the screen by calling the view methods, and most of these post their
 * view work through a shared main-looper Handler, so they can be called off the main thread. The
 * fragment calls presenter.start on each resume and presenter.stop in onStop.
 */
package com.dortario.airqualityapp.generalhome.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.list.HomeSensorListAdapter;
import com.dortario.airqualityapp.generalhome.home.view.list.LinearLayoutManagerWithSmoothScroller;
import com.dortario.airqualityapp.generalhome.home.view.list.data.HumidityAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.TemperatureAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchHelperCallback;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.info.InfoActivity;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.notification.SyncStatusNotification;
import com.dortario.airqualityapp.generalhome.operation.OperationActivity;
import com.dortario.airqualityapp.generalhome.scan.ScanActivity;
import com.dortario.airqualityapp.generalhome.util.ConvertUtil;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements HomeContract.View {
    /**
     * Shared by all instances and bound to the main looper. Posted runnables run in the order they
     * were posted, on a later pass of the loop, even when the post comes from the main thread.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Must be non-null before onCreate, which reads the unit and list type from it; onAttach only
     * fills it when setPresenter has not.
     */
    private HomeContract.Presenter mPresenter;

    private CoordinatorLayout mCoordinatorLayout;

    private HomeSensorListAdapter mListAdapter;
    private ProgressBar mListProgress;
    private RecyclerView mRecyclerView;

    private ViewGroup weatherOutdoorViewGroup;
    private AppCompatTextView tvOutdoorName;
    private AppCompatTextView tvOutdoorTemperature;
    private AppCompatTextView tvOutdoorHumidity;
    private AppCompatImageView ivOutdoorPollution;
    private AppCompatImageView ivAqiLogo;

    private RelativeLayout mEmptyList;
    private AppCompatImageView mLoadingLogo;
    private CardView cvRowView;
    private CardView cvRefreshAll;
    private AlertDialog trialEndedDialog;
    private SyncStatusNotification mSyncStatusNotification;

    /**
     * Always defers, never runs inline. A runOnUI call made inside a posted runnable therefore
     * queues behind the current one instead of running in the middle of it.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        // Throws NullPointerException on a null presenter, so the field is never set to null here.
        this.mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with an empty list and is filled later through replaceList or
        // addNewItem. A click passes the sensor address to the presenter, and a drag passes the
        // whole reordered list so the presenter can store the new order.
        mListAdapter = new HomeSensorListAdapter(getContext(), mPresenter.getTemperatureUnit(), new ArrayList<>(0), new ItemTouchListener() {
            @Override
            public void onClick(String address, int i) {
                mPresenter.getSensorDetails(address);
            }

            @Override
            public void onMove(List<HomeItem> items) {
                mPresenter.onListChanged(items);
            }
        });
        // The adapter starts in the type the presenter has stored.
        mListAdapter.setListViewType(mPresenter.getListViewType());
    }

    @Override
    public void onStart() {
        super.onStart();
        AirComfortApplication.logDiffSinceStart("HomeFragment");
    }

    @Override
    public void openInfoPage(SensorData data) {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        intent.putExtra("sensor_address", data);
        // Started from the activity, not the fragment, so the result with this request code goes
        // to the activity's onActivityResult.
        getActivity().startActivityForResult(intent, InfoActivity.SENSOR_INFO_IS_FINISH);
    }

    @Override
    public void showListProgress() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mListProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Built once and reused by showReminderDialog. It cannot be cancelled, so the user has to
     * choose one of the two buttons to close it.
     */
    private void buildFreeTrialEndedDialog() {
        trialEndedDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setCancelable(false)
                .setMessage(R.string.trial_ended_message)
                .setTitle(R.string.purchase_add_thi)
                .setPositiveButton(R.string.buy_thi_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both presenter calls run in this order before the dialog closes.
                        mPresenter.billingClicked();
                        mPresenter.appSettingClicked();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.remind_me_again_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.setThreeMonthReminder();
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void showReminderDialog() {
        // Creates the dialog lazily on first use; later calls show the same instance again.
        if (trialEndedDialog == null) {
            buildFreeTrialEndedDialog();
        }
        trialEndedDialog.show();
    }

    @Override
    public void enableRefreshButton() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Cancelling the animator ends the spin loop, because a cancelled
                // ViewPropertyAnimator does not run its end action. The card keeps whatever
                // rotation angle it had reached.
                cvRefreshAll.animate().cancel();
                cvRefreshAll.clearAnimation();
            }
        });
    }

    @Override
    public void disableRefreshButton() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Passing this as the end action makes each 360-degree, 1000 ms turn queue the
                // same runnable again. The card keeps spinning until enableRefreshButton cancels
                // it.
                cvRefreshAll.animate().rotationBy(360).setDuration(1000).withEndAction(this)
                        .setInterpolator(new LinearInterpolator()).start();
            }
        });
    }

    @Override
    public void upToDate() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // This posts a further runnable, so the spin actually stops on the next queued
                // pass, after the snackbar has been shown.
                enableRefreshButton();
                Snackbar.make(mCoordinatorLayout, R.string.sensors_up_to_date, Snackbar.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void showBluetoothDisabledMessage(@StringRes final int errorResourceId) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // errorResourceId is a string resource id, so the toast text comes from resources.
                Toast.makeText(getContext(), errorResourceId, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void showAlwaysLocationDeniedDialog() {
        // Unlike the trial dialog, a new dialog is built on every call.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
        builder.setCancelable(false);
        builder.setMessage(R.string.location_permission_message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package URI points the settings screen at this app's own details page, where
                // permissions can be changed.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                // The settings screen opens in its own task, is not kept in the back stack and
                // stays out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void showOutsideWeather(OutsideWeather outsideWeather, Pollution outsidePollution, Temperature.Unit temperatureUnit) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // getContext is null once the fragment is detached. The runnable may run after
                // that, and the drawable lookup below needs a context.
                if (getContext() == null) return;
                // This only queues another runnable, so the panel becomes visible after this one
                // finishes.
                showOutsideWeather();
                removeAirQualityIndexIconFilter();

                Humidity humidity = new Humidity(outsideWeather.getMain().getHumidity());
                // The weather value is in kelvin and is converted to celsius for Temperature. The
                // display unit is handed separately to the format.
                Temperature temperature = new Temperature(ConvertUtil.kelvinToCelsius(outsideWeather.getMain().getTemp()));
                // These formats are built only to read getFormattedValue below. The threshold is
                // just a zero pair.
                Threshold defaultThreshold = new Threshold(0, 0);

                DataViewFormat humidityFormat = new HumidityAdapterViewFormat(humidity, defaultThreshold);
                DataViewFormat temperatureFormat = new TemperatureAdapterViewFormat(temperature, defaultThreshold, temperatureUnit);
                tvOutdoorName.setText(outsideWeather.getName());
                tvOutdoorTemperature.setText(temperatureFormat.getFormattedValue());
                tvOutdoorHumidity.setText(humidityFormat.getFormattedValue());

                // The AQI number picks one of six drawables through showCorrectFaceMood.
                ivOutdoorPollution.setImageDrawable(ContextCompat.getDrawable(getContext(), showCorrectFaceMood(outsidePollution.getData().getAqi())));
                Logger.d("isIntervalOneHourAgo", "temperature value -> " + temperatureFormat.getFormattedValue());
                Logger.d("isIntervalOneHourAgo", "humidity value -> " + humidityFormat.getFormattedValue());
                Logger.d("isIntervalOneHourAgo", "pollution value -> " + String.valueOf(outsidePollution.getData().getAqi()));
            }
        });
    }

    @Override
    public void showOutsideWeather() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                weatherOutdoorViewGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideOutsideWeather() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                weatherOutdoorViewGroup.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateOutsideWeatherDetail(OutsideWeather outsideWeather, Temperature.Unit temperatureUnit) {
        // Same text update as showOutsideWeather, but it does not make the panel visible, does not
        // check the context and leaves the pollution icon alone.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                removeAirQualityIndexIconFilter();

                Humidity humidity = new Humidity(outsideWeather.getMain().getHumidity());
                Temperature temperature = new Temperature(ConvertUtil.kelvinToCelsius(outsideWeather.getMain().getTemp()));
                Threshold defaultThreshold = new Threshold(0, 0);

                DataViewFormat humidityFormat = new HumidityAdapterViewFormat(humidity, defaultThreshold);
                DataViewFormat temperatureFormat = new TemperatureAdapterViewFormat(temperature, defaultThreshold, temperatureUnit);
                tvOutdoorName.setText(outsideWeather.getName());
                tvOutdoorTemperature.setText(temperatureFormat.getFormattedValue());
                tvOutdoorHumidity.setText(humidityFormat.getFormattedValue());
                Logger.d("isIntervalOneHourAgo", "temperature value -> " + temperatureFormat.getFormattedValue());
                Logger.d("isIntervalOneHourAgo", "humidity value -> " + humidityFormat.getFormattedValue());
            }
        });
    }

    @Override
    public void updatePollutionDetail(Pollution outsidePollution) {
        // Not posted through runOnUI, so it touches the view on the calling thread. The null check
        // covers calls made before the runnable posted by setUpOutdoorWeatherUI has assigned
        // ivOutdoorPollution.
        if (getContext() == null || ivOutdoorPollution == null) return;
        ivOutdoorPollution.setImageDrawable(ContextCompat.getDrawable(getContext(), showCorrectFaceMood(outsidePollution.getData().getAqi())));
        Logger.d("isIntervalOneHourAgo", "pollution value -> " + String.valueOf(outsidePollution.getData().getAqi()));
    }

    @Override
    public void showBlankOutsideWeather() {
        // Three runnables are queued in order: show the panel, fill the placeholder text, then
        // tint the icon white.
        showOutsideWeather();
        runOnUI(new Runnable() {
            @Override
            public void run() {
                tvOutdoorName.setText(R.string.globe);
                tvOutdoorTemperature.setText("--");
                tvOutdoorHumidity.setText("--");
            }
        });
        setAirQualityIndexIconFilter();
    }

    @Override
    public int checkSensorSizeFromAdapter() {
        // Read directly, not posted. Items whose addNewItem runnable is still queued are not
        // counted yet.
        return mListAdapter.getItemCount();
    }

    private void setAirQualityIndexIconFilter() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Opaque white. The single-color setColorFilter uses SRC_ATOP, so the icon appears
                // solid white, hiding its AQI color in the blank state.
                ivOutdoorPollution.setColorFilter(Color.argb(255, 255, 255, 255));
            }
        });
    }

    private void removeAirQualityIndexIconFilter() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // A null filter removes the white tint so the real AQI drawable shows again.
                ivOutdoorPollution.setColorFilter(null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_fragment, container, false);
        // Without this the fragment's onCreateOptionsMenu is not called and the scan menu item
        // never appears.
        setHasOptionsMenu(true); // determine if the fragment allows adding items to the options menu
        // The lookups happen in a posted runnable, so the outdoor view fields stay null until it
        // runs after onCreateView returns.
        setUpOutdoorWeatherUI(root);
        mCoordinatorLayout = root.findViewById(R.id.coordinatorLayout);
        mListProgress = root.findViewById(R.id.loading_list_progress);
        mEmptyList = root.findViewById(R.id.emptyList);

        mLoadingLogo = root.findViewById(R.id.loadingLogo);
        mLoadingLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openScanPage();
            }
        });

        cvRefreshAll = root.findViewById(R.id.refresh);
        cvRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh also re-checks the trial period, in that order.
                mPresenter.refreshAll();
                mPresenter.checkThiTrialPeriod();
            }
        });

        cvRowView = root.findViewById(R.id.rowView);
        AppCompatImageView rowIcon = cvRowView.findViewById(R.id.rowViewImage);
        // The icon's tag stores the mode currently shown, and the icon shows the mode a tap
        // switches to. For example, in thumbnail mode the tag is 8 and the list icon is shown.
        int listViewType = mPresenter.getListViewType();
        // 0 = list view, 8 = thumbnail view
        if (listViewType == HomeSensorListAdapter.VIEW_THUMBNAIL) {
            rowIcon.setTag(8);
            rowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_list));
        } else {
            rowIcon.setTag(0);
            rowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_thumbnail));
        }
        cvRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatImageView rowIcon = v.findViewById(R.id.rowViewImage);
                // Falls back to the presenter's stored type if no tag is set.
                if (rowIcon.getTag() == null) {
                    rowIcon.setTag(mPresenter.getListViewType());
                }
                // The cases match the literals 0 and 8, so they line up with the adapter constants
                // only while those hold these values; any other tag does nothing. Example: tag 0
                // with the list shown becomes tag 8 with the list icon, and the list switches to
                // thumbnails.
                switch ((int) rowIcon.getTag()) {
                    case 0: {
                        rowIcon.setTag(8);
                        rowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_list));
                        showThumbnailView();
                        break;
                    }
                    case 8: {
                        rowIcon.setTag(0);
                        rowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_thumbnail));
                        showListView();
                        break;
                    }
                }
            }
        });

        mRecyclerView = root.findViewById(R.id.home_table);
        mRecyclerView.setAdapter(mListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getContext()));
        // Returning true makes every change rebind into the same holder, including
        // notifyItemChanged calls without a payload. This avoids a cross-fade between an old and a
        // new holder.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                                     @NonNull List<Object> payloads) {
                return true;
            }
        });

        // The callback works on the adapter so drags and swipes change its data directly; moves
        // reach the presenter through the onMove listener.
        ItemTouchHelperCallback cb = new ItemTouchHelperCallback(mListAdapter);
        ItemTouchHelper th = new ItemTouchHelper(cb);
        th.attachToRecyclerView(mRecyclerView);

        // A retained fragment instance survives configuration changes and skips onCreate when it
        // is recreated. The same adapter and presenter are then reattached to the newly inflated
        // views.
        setRetainInstance(true);

        return root;
    }

    /**
     * root is captured by the runnable. The lookups only run once the main loop reaches this post.
     */
    private void setUpOutdoorWeatherUI(View root) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                weatherOutdoorViewGroup = root.findViewById(R.id.outside_weather_data);
                ivAqiLogo = weatherOutdoorViewGroup.findViewById(R.id.iv_aqi_logo);
                tvOutdoorName = weatherOutdoorViewGroup.findViewById(R.id.outdoor_name);
                tvOutdoorTemperature = weatherOutdoorViewGroup.findViewById(R.id.temperature_value);
                tvOutdoorHumidity = weatherOutdoorViewGroup.findViewById(R.id.humidity_value);
                ivOutdoorPollution = weatherOutdoorViewGroup.findViewById(R.id.iv_pollution);

                // showAirQualityIndexInfo
                ivAqiLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAirQualityIndexGuideDialog();
                    }
                });

                ivOutdoorPollution.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAirQualityIndexGuideDialog();
                    }
                });
            }
        });
    }

    private void showAirQualityIndexGuideDialog() {
        AirQualityIndexDialog dialog = new AirQualityIndexDialog();
        // The tag names the dialog inside the fragment manager that the fragment belongs to.
        FragmentManager fragmentManager = getFragmentManager();
        dialog.show(fragmentManager, "AirQualityIndexDialog");
    }

    /**
     * Updates the adapter first, then has the presenter store the choice so the next onCreate and
     * onCreateView restore it.
     */
    private void showListView() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mListAdapter.setListViewType(HomeSensorListAdapter.VIEW_LIST);
                mPresenter.changeListView(HomeSensorListAdapter.VIEW_LIST);
            }
        });
    }

    private void showThumbnailView() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mListAdapter.setListViewType(HomeSensorListAdapter.VIEW_THUMBNAIL);
                mPresenter.changeListView(HomeSensorListAdapter.VIEW_THUMBNAIL);
            }
        });
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to its activity, which lets the presenter skip
        // updates to a detached view.
        return isAdded();
    }

    @Override
    public void showScanPage() {
        Intent intent = new Intent(getContext(), ScanActivity.class);
        // The host activity receives the result under the MANAGE_SENSORS request code.
        getActivity().startActivityForResult(intent, ScanActivity.MANAGE_SENSORS);
    }

    @Override
    public void addNewItem(HomeItem item) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The adapter picks the insert position. The list is then notified at that
                // position and scrolled there so the new item is visible. showOrHideList queues
                // its own runnable behind this one.
                int position = mListAdapter.insertNewHomeItem(item);
                showOrHideList();
                mListAdapter.notifyItemInserted(position);
                mRecyclerView.scrollToPosition(position);
            }
        });
    }

    @Override
    public void replaceList(List<HomeItem> sensors, Temperature.Unit unit) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The unit is set before the data so the full rebind below formats every item with
                // the new unit.
                mListAdapter.setTemperatureUnit(unit);
                mListAdapter.replaceList(sensors);
                showOrHideList();
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void removeItem(String address) {
        // The adapter data changes at once on the calling thread, and only the notification is
        // posted. A result of -1 means the address is not in the list, and nothing is notified.
        int position = mListAdapter.removeHomeItem(address);
        if (position == -1) return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                showOrHideList();
                mListAdapter.notifyItemRemoved(position);
            }
        });
    }

    private void showOrHideList() {
        // The count is read at call time; the visibility change itself is posted.
        if (mListAdapter.getItemCount() == 0) {
            showEmptyListView();
        } else {
            showList();
        }
    }

    /**
     * Both list states hide the progress bar; only showListProgress shows it.
     */
    private void showEmptyListView() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mEmptyList.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
                mListProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showList() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mEmptyList.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mListProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean isItemExisting(HomeItem item) {
        return mListAdapter.isExistingInList(item);
    }

    @Override
    public void updateItem(HomeItem homeItem) {
        // Returns the item's position, or -1 if it is not in the list. The item is passed as the
        // payload so the adapter can do a partial bind.
        int position = mListAdapter.changeHomeItem(homeItem);

        if (position == -1) return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyItemChanged(position, homeItem);
            }
        });
    }

    @Override
    public void updateItemConnectionState(SensorDevice remoteSensor) {
        // Same lookup, but from a device's connection state. It notifies without a payload, which
        // still reuses the holder because of the custom item animator.
        int position = mListAdapter.changeHomeItem(remoteSensor);

        if (position == -1) return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void openOpsPage() {
        // Skips the launch when the fragment is no longer attached.
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), OperationActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan) {
            mPresenter.openScanPage();
        }
        // Returns true for every item, so all menu selections count as handled here, not only the
        // scan action.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs a MainActivity host; any other activity throws ClassCastException here.
        if (null == mPresenter) {
            mPresenter = ((MainActivity) context).providePresenterFor(this);
        }

        AirComfortApplication.logDiffSinceStart("HomeFragment.onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter starts on every resume and the trial check runs each time.
        mPresenter.start();
        mPresenter.checkThiTrialPeriod();
    }

    @Override
    public void onStop() {
        // The presenter stops before the fragment's own onStop runs.
        mPresenter.stop();
        super.onStop();
    }

    public void refreshRecyclerView() {
        // The presenter reloads the sensors and pushes the result back, typically through
        // replaceList.
        mPresenter.loadSensors();
    }

    /**
     * The AQI bands start at 51, 101, 151, 201 and 301. For example, 120 is below 151 but at least
     * 101, so it gets the sensitive-groups face. Any value of 50 or lower, including negative
     * values, gets the good face.
     */
    private int showCorrectFaceMood(int aqi) {
        if (aqi >= 301) {
            return R.drawable.aqi_hazardous;
        } else if (aqi >= 201) {
            return R.drawable.aqi_very_unhealthy;
        } else if (aqi >= 151) {
            return R.drawable.aqi_unhealthy;
        } else if (aqi >= 101) {
            return R.drawable.aqi_unhealthy_for_sensitive_groups;
        } else if (aqi >= 51) {
            return R.drawable.aqi_moderate;
        } else {
            return R.drawable.aqi_good;
        }
    }
}
