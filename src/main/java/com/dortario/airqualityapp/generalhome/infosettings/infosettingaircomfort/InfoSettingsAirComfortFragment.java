/*
 * Settings screen that edits one sensor's air comfort settings: temperature and humidity
 * thresholds with notification switches, THI display and notification switches, and a horticulture
 * mode with plant profile and seeding date. onCreateView wires every widget, and user changes flow
 * straight to the inherited presenter through listeners. The presenter calls back through the View
 * contract methods to set switches, spinner selections, labels and enabled or disabled styling,
 * most of which post their work with runOnUiThread. When horticulture mode is on, the threshold
 * spinners are greyed and switched to read-only adapters, and saving requires both a profile and a
 * seeding date.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingaircomfort;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract.InfoSettingsAbstractFragment;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSpinner;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSwitch;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.HumidityMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.HumidityMinimumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.TemperatureMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.TemperatureMinimumAdapter;
import com.dortario.airqualityapp.generalhome.util.AirComfortWebsiteUtility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.List;

import org.joda.time.DateTime;

public class InfoSettingsAirComfortFragment extends InfoSettingsAbstractFragment<InfoSettingsAirComfortPresenter> implements InfoSettingsAirComfortContract.View {

    /**
     * Title label and switch-row labels, kept as fields so the enable and disable methods can
     * recolour them later.
     */
    private AppCompatTextView temperatureNotifLabel;
    private AppCompatTextView humidityNotifLabel;
    private AppCompatTextView notifThiLabel;
    private AppCompatTextView switchThiLabel;
    private AppCompatTextView thiLabel;
    private AppCompatTextView tempMinLabel;
    private AppCompatTextView tempMaxLabel;
    private AppCompatTextView humMinLabel;
    private AppCompatTextView humMaxLabel;
    /**
     * Per-metric notification switches; each listener forwards the new checked state to the
     * presenter.
     */
    private CustomSwitch tempSwitch;
    private CustomSwitch humSwitch;
    private CustomSwitch thiSwitch;
    /**
     * Threshold spinners, linked in min/max pairs during setup.
     */
    private CustomSpinner tempMinSpinner;
    private CustomSpinner tempMaxSpinner;
    private CustomSpinner humMinSpinner;
    private CustomSpinner humMaxSpinner;
    /**
     * Text set from the presenter's trial period by setUpFreeTrialLabel and shown or hidden on
     * request.
     */
    private AppCompatTextView thiTrialLabel;
    /**
     * Built once in onActivityCreated and reused by showNewHortiChangesDialog, so it is null until
     * then.
     */
    private AlertDialog newHortiChangesDialog;

    private AppCompatTextView horticultureLabel;
    /**
     * Switch that controls whether the sensor shows THI; turning it off also forces the THI
     * notification switch off and disables it.
     */
    private CustomSwitch showThiSwitch;
    private CustomSwitch hortiSwitch;
    private ViewGroup horticultureSettings;
    /**
     * Editable adapters, attached while thresholds are enabled; enableThresholds puts these back
     * on the spinners.
     */
    private TemperatureMinimumAdapter tempMinAdapter;
    private TemperatureMaximumAdapter tempMaxAdapter;
    private HumidityMinimumAdapter humMinAdapter;
    private HumidityMaximumAdapter humMaxAdapter;
    private ViewGroup thiSettings;
    private View vThiSeparator;
    private View vHorticultureSeparator;
    /**
     * Read-only copies of each threshold adapter (setEnabled(false) during setup), swapped in by
     * disableThresholds while horticulture mode drives the values.
     */
    private TemperatureMinimumAdapter tempMinDisabledAdapter;
    private TemperatureMaximumAdapter tempMaxDisabledAdapter;
    private HumidityMinimumAdapter humMinDisabledAdapter;
    private HumidityMaximumAdapter humMaxDisabledAdapter;
    /**
     * Card containers behind each spinner and horticulture row, recoloured to show the enabled or
     * disabled state.
     */
    private CardView cvTempMinSpinner;
    private CardView cvTempMaxSpinner;
    private CardView cvHumMinSpinner;
    private CardView cvHumMaxSpinner;
    private CardView cvSelectProfile;
    private CardView cvSelectSeedingDate;
    private CardView cvGrowingProfile;
    /**
     * Horticulture texts; tvSelectedProfile and tvSelectedSeedingDate hold the press_to_select
     * placeholder until a value is chosen, and that placeholder is what the save check tests for.
     */
    private AppCompatTextView tvProfileSelectionLabel;
    private AppCompatTextView tvSelectedProfile;
    private AppCompatTextView tvSeedingDateLabel;
    private AppCompatTextView tvSelectedSeedingDate;
    private AppCompatTextView tvGrowingProfile;
    /**
     * Factory with no arguments; the presenter is attached afterwards through setPresenter.
     */
    public static InfoSettingsAirComfortFragment newInstance() {
        return new InfoSettingsAirComfortFragment();
    }

    /**
     * Inflates the layout and wires every section before returning the root, so all view fields
     * are set before any presenter callback can touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.info_settings_fragment, container, false);
        setupEmailNotifSwitch(root);
        setUpRoomIcon(root);
        setUpNameSettings(root);
        setUpRoomSettings(root);
        setUpPeriodSettings(root);
        setUpTemperatureSettings(root);
        setUpHumiditySettings(root);
        setUpThiSettings(root);
        setUpHorticultureSettings(root);
        // Without setHasOptionsMenu(true), onOptionsItemSelected below would not receive the home,
        // cancel and done actions.
        setHasOptionsMenu(true);
        // The fragment instance survives configuration changes, so its fields and listeners
        // persist while the views are recreated by onCreateView.
        setRetainInstance(true);
        return root;
    }

    /**
     * Builds the new-horticulture-settings dialog here rather than in onCreateView; it needs a
     * Context and is only shown later through showNewHortiChangesDialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Not cancelable, so the only way out is OK, which always saves the horticulture changes
        // before moving on.
        newHortiChangesDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.horticulture_new_settings)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Save runs before showNextPage, so the next page opens after the changes
                        // have been handed to the presenter.
                        mPresenter.saveHortiChanges();
                        mPresenter.showNextPage();
                    }
                })
                .create();
    }

    /**
     * Looks up the horticulture rows inside the horticulture_settings container. Profile and
     * seeding-date taps ask the presenter to prepare the choice, and the growing-profile card
     * opens the horticulture web page.
     */
    private void setUpHorticultureSettings(View root) {
        horticultureSettings = root.findViewById(R.id.horticulture_settings);
        vHorticultureSeparator = root.findViewById(R.id.horticulture_line_separator);
        horticultureLabel = (AppCompatTextView) horticultureSettings.findViewById(R.id.data_type_label);
        horticultureLabel.setText(R.string.horticulture_mode);
        cvSelectProfile = horticultureSettings.findViewById(R.id.select_profile_cv);
        cvSelectSeedingDate = horticultureSettings.findViewById(R.id.select_seeding_date_cv);
        cvGrowingProfile = horticultureSettings.findViewById(R.id.growing_profile_cv);
        tvProfileSelectionLabel = horticultureSettings.findViewById(R.id.profile_selection_label);
        tvSeedingDateLabel = horticultureSettings.findViewById(R.id.seeding_date_label);
        tvGrowingProfile = horticultureSettings.findViewById(R.id.tv_growing_profile);
        tvSelectedProfile = horticultureSettings.findViewById(R.id.tv_profile_selection);
        tvSelectedSeedingDate = horticultureSettings.findViewById(R.id.tv_seeding_date);

        cvSelectProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.prepareProfileSelection();
            }
        });

        cvSelectSeedingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.prepareSeedingDate();
            }
        });

        cvGrowingProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirComfortWebsiteUtility.goToHorticulturePage(getContext());
            }
        });

        // Turning the mode on greys the threshold spinners and then asks the presenter for the
        // thresholds tied to the current profile; turning it off only restores the editable
        // spinners.
        hortiSwitch = initHorticultureModeView(horticultureSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setHorticultureMode(isChecked);
                if (isChecked) {
                    InfoSettingsAirComfortFragment.this.disableThresholds();
                    InfoSettingsAirComfortFragment.this.mPresenter.refreshThresholds();
                } else {
                    InfoSettingsAirComfortFragment.this.enableThresholds();
                }
            }
        });
    }

    /**
     * Looks up the mode switch, checks it without animation and only then attaches the listener,
     * so the initial check does not report a mode change to the presenter.
     */
    public CustomSwitch initHorticultureModeView(ViewGroup horticultureSettings, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        ViewGroup switchContainer = horticultureSettings.findViewById(R.id.horticulture_settings);
        CustomSwitch modeSwitch = switchContainer.findViewById(R.id.horticulture_mode_switch);
        modeSwitch.setCheckedImmediately(true);
        modeSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        return modeSwitch;
    }

    /**
     * Finds the notification switch inside the enable_thi_settings bar of the given container.
     * setUpThiSettings passes the THI section here despite the parameter name.
     */
    public CustomSwitch initShowThiSwitchView(ViewGroup horticultureSettings, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        ViewGroup switchContainer = horticultureSettings.findViewById(R.id.enable_thi_settings);
        CustomSwitch thiShowSwitch = switchContainer.findViewById(R.id.notif_switch);
        thiShowSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        return thiShowSwitch;
    }

    /**
     * The THI section has two switch rows: the notification row inside thi_settings and the
     * show-THI bar enable_thi_settings, each with its own label field.
     */
    private void setUpThiSettings(View root) {
        thiSettings = root.findViewById(R.id.thi_settings);
        vThiSeparator = root.findViewById(R.id.thi_line_separator);
        ViewGroup thiBar = (ViewGroup) root.findViewById(R.id.enable_thi_settings);
        thiLabel = (AppCompatTextView) thiSettings.findViewById(R.id.data_type_label);
        thiLabel.setText(R.string.thi);
        notifThiLabel = (AppCompatTextView) thiSettings.findViewById(R.id.label);
        switchThiLabel = (AppCompatTextView) thiBar.findViewById(R.id.label);
        thiTrialLabel = (AppCompatTextView) thiSettings.findViewById(R.id.free_thi_trial);
        thiSwitch = initNotificationView(thiSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setThiNotification(isChecked);
            }
        });
        // Updates the presenter first, then setThiNotificationSwitch turns notifications off and
        // disables their switch when THI display is turned off.
        showThiSwitch = initShowThiSwitchView(thiSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setShowSensorThi(isChecked);
                setThiNotificationSwitch(isChecked);
            }
        });

    }

    /**
     * Same layout as the temperature section: a min and a max row, each with a label, card and
     * spinner, plus a notification switch for the whole metric.
     */
    private void setUpHumiditySettings(View root) {
        ViewGroup settings = (ViewGroup) root.findViewById(R.id.humidity_settings);
        ((AppCompatTextView) settings.findViewById(R.id.data_type_label))
                .setText(R.string.humidity);
        ViewGroup minSettings = (ViewGroup) settings.findViewById(R.id.minimum_threshold);
        humidityNotifLabel = (AppCompatTextView) settings.findViewById(R.id.label);

        // Enabled and read-only adapter pairs are both kept so disableThresholds and
        // enableThresholds can swap them without rebuilding.
        humMinAdapter = new HumidityMinimumAdapter(getContext());
        humMinDisabledAdapter = new HumidityMinimumAdapter(getContext());
        humMinDisabledAdapter.setEnabled(false);
        humMinLabel = ((AppCompatTextView) minSettings.findViewById(R.id.label));
        humMinLabel.setText(R.string.min);
        cvHumMinSpinner = (CardView) minSettings.findViewById(R.id.spinner_container);
        // The spinner is created with its own new adapter instance, so humMinAdapter first reaches
        // this spinner when enableThresholds runs.
        humMinSpinner = initMinSpinner(minSettings, new HumidityMinimumAdapter(getContext()), new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int index, int value, String unit) {
                mPresenter.setNewHumidityMinThreshold(value);
            }
        });
        ViewGroup maxSettings = (ViewGroup) settings.findViewById(R.id.maximum_threshold);
        humMaxAdapter = new HumidityMaximumAdapter(getContext());
        humMaxDisabledAdapter = new HumidityMaximumAdapter(getContext());
        humMaxDisabledAdapter.setEnabled(false);
        humMaxLabel = ((AppCompatTextView) maxSettings.findViewById(R.id.label));
        humMaxLabel.setText(R.string.max);
        cvHumMaxSpinner = (CardView) maxSettings.findViewById(R.id.spinner_container);

        humMaxSpinner = initMaxSpinner(maxSettings, new HumidityMaximumAdapter(getContext()), new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int index, int value, String unit) {
                mPresenter.setNewHumidityMaxThreshold(value);
            }
        });
        // Links min and max spinners to each other in both directions.
        humMinSpinner.setHigherPair(humMaxSpinner);
        humMaxSpinner.setLowerPair(humMinSpinner);
        humSwitch = initNotificationView(settings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setHumidityNotification(isChecked);
            }
        });
        // The fragment itself receives touch events from both spinners; onTouchUp below shows the
        // horticulture warning.
        humMinSpinner.setOnTouchDownListener(this);
        humMaxSpinner.setOnTouchDownListener(this);
    }

    /**
     * Builds the temperature min and max spinners on the editable adapters, keeps read-only copies
     * for horticulture mode, links the pair and wires the notification switch.
     */
    private void setUpTemperatureSettings(View root) {
        ViewGroup settings = (ViewGroup) root.findViewById(R.id.temperature_settings);
        ((AppCompatTextView) settings.findViewById(R.id.data_type_label))
                .setText(R.string.temperature);
        ViewGroup minSettings = (ViewGroup) settings.findViewById(R.id.minimum_threshold);
        tempMinAdapter = new TemperatureMinimumAdapter(getContext());
        temperatureNotifLabel = (AppCompatTextView) settings.findViewById(R.id.label);
        tempMinDisabledAdapter = new TemperatureMinimumAdapter(getContext());
        tempMinDisabledAdapter.setEnabled(false);
        cvTempMinSpinner = (CardView) minSettings.findViewById(R.id.spinner_container);
        tempMinLabel = ((AppCompatTextView) minSettings.findViewById(R.id.label));
        tempMinLabel.setText(R.string.min);

        tempMinSpinner = initMinSpinner(minSettings, tempMinAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int index, int value, String unit) {
                mPresenter.setNewTemperatureMinThreshold(value);
            }
        });
        ViewGroup maxSettings = (ViewGroup) settings.findViewById(R.id.maximum_threshold);
        tempMaxAdapter = new TemperatureMaximumAdapter(getContext());
        cvTempMaxSpinner = (CardView) maxSettings.findViewById(R.id.spinner_container);
        tempMaxLabel = ((AppCompatTextView) maxSettings.findViewById(R.id.label));
        tempMaxLabel.setText(R.string.max);
        tempMaxDisabledAdapter = new TemperatureMaximumAdapter(getContext());
        tempMaxDisabledAdapter.setEnabled(false);

        tempMaxSpinner = initMaxSpinner(maxSettings, tempMaxAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int index, int value, String unit) {
                mPresenter.setNewTemperatureMaxThreshold(value);
            }
        });
        // Same two-way min/max pairing as for humidity.
        tempMinSpinner.setHigherPair(tempMaxSpinner);
        tempMaxSpinner.setLowerPair(tempMinSpinner);
        tempSwitch = initNotificationView(settings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setTemperatureNotification(isChecked);
            }
        });
        tempMinSpinner.setOnTouchDownListener(this);
        tempMaxSpinner.setOnTouchDownListener(this);
    }

    /**
     * Posts to the UI thread because the presenter may call from another thread. A null threshold
     * leaves the spinners and switch unchanged. setCheckedImmediately sets the switch state
     * without animation.
     */
    @Override
    public void setTemperatureThreshold(final Threshold threshold) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (threshold != null) {
                    tempMaxSpinner.setSelectedItem(threshold.getMax());
                    tempMinSpinner.setSelectedItem(threshold.getMin());
                    tempSwitch.setCheckedImmediately(threshold.isEnabled());
                }
            }
        });
    }

    /**
     * Same as setTemperatureThreshold but for the humidity spinners and switch; null is ignored.
     */
    @Override
    public void setHumidityThreshold(final Threshold threshold) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (threshold != null) {
                    humMaxSpinner.setSelectedItem(threshold.getMax());
                    humMinSpinner.setSelectedItem(threshold.getMin());
                    humSwitch.setCheckedImmediately(threshold.isEnabled());
                }
            }
        });
    }

    /**
     * Only the notification switch is updated, because THI has no spinners here.
     */
    @Override
    public void setThiThreshold(final Threshold threshold) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thiSwitch.setCheckedImmediately(threshold.isEnabled());
            }
        });
    }

    @Override
    public void setPlant(final String plant) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSelectedProfile.setText(plant);
            }
        });
    }

    /**
     * Returns quietly when the fragment is detached, since there is no activity to post to. All
     * four temperature adapters, read-only ones included, get the unit so swapping adapters later
     * never shows mixed units.
     */
    @Override
    public void setTemperatureUnit(final Temperature.Unit unit) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tempMinAdapter.changeTemperatureUnit(unit);
                tempMaxAdapter.changeTemperatureUnit(unit);
                tempMaxDisabledAdapter.changeTemperatureUnit(unit);
                tempMinDisabledAdapter.changeTemperatureUnit(unit);
            }
        });
    }

    /**
     * Reflects the stored show-THI setting on the switch, on the UI thread.
     */
    @Override
    public void setShowSensorThiSwitch(final boolean showSensorThi) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThiSwitch.setCheckedImmediately(showSensorThi);
            }
        });
    }

    @Override
    public void setShowHorticultureSwitch(final boolean showSensorHorticulture) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hortiSwitch.setCheckedImmediately(showSensorHorticulture);
            }
        });
    }

    /**
     * Greys the three THI labels, unchecks both THI switches and disables them; skipped entirely
     * when the fragment has no activity.
     */
    @Override
    public void disableThiViewSettings() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thiLabel.setTextColor(InfoSettingsAirComfortFragment.this.getDisabledTextColor());
                    notifThiLabel.setTextColor(InfoSettingsAirComfortFragment.this.getDisabledTextColor());
                    switchThiLabel.setTextColor(InfoSettingsAirComfortFragment.this.getDisabledTextColor());
                    thiSwitch.setCheckedImmediately(false);
                    showThiSwitch.setCheckedImmediately(false);
                    thiSwitch.setEnabled(false);
                    showThiSwitch.setEnabled(false);
                }
            });
        }
    }

    /**
     * Lists plant names in the presenter's list order, so the tapped index maps straight back to
     * allPlants. Example: plants [A, B, C] and a tap on the second row give which = 1, stored as
     * setSelectedPlant(1, "B"). The thresholds are then refreshed for that plant before the dialog
     * closes.
     */
    @Override
    public void showProfileSelectionDialog() {
        final List<PlantsData> allPlants = mPresenter.getAllPlants();
        final String[] plantNames = new String[allPlants.size()];
        for (int i = 0; i < allPlants.size(); i++) {
            plantNames[i] = allPlants.get(i).getName();
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setSingleChoiceItems(plantNames, mPresenter.getSelectedPlant(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.setSelectedPlant(which, plantNames[which]);
                        mPresenter.refreshThresholds();
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Joda months run 1 to 12 while the picker uses 0 to 11, hence the minus one going in and the
     * plus one coming back. Example: March is Joda month 3, shown as picker month 2, and a pick of
     * picker month 2 reaches the presenter as 3.
     */
    @Override
    public void showSeedingDateCalendar(DateTime dateTime) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                mPresenter.setSeedingDateFormat(year,monthOfYear + 1,dayOfMonth);
            }
        }, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
        // Shown through the activity's support fragment manager under the tag "calendar".
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "calendar");

    }

    /**
     * Makes the three horticulture cards clickable and restyles them and their texts as enabled.
     * Unlike the setters above, it does not post to the UI thread, so callers must already be on
     * it.
     */
    @Override
    public void enableHorticulture() {
        cvGrowingProfile.setEnabled(true);
        cvSelectProfile.setEnabled(true);
        cvSelectSeedingDate.setEnabled(true);

        cvGrowingProfile.setCardBackgroundColor(getEnabledBackgroundColor());
        cvSelectProfile.setCardBackgroundColor(getEnabledBackgroundColor());
        cvSelectSeedingDate.setCardBackgroundColor(getEnabledBackgroundColor());

        tvSelectedProfile.setTextColor(getEnabledTextColor());
        tvSelectedSeedingDate.setTextColor(getEnabledTextColor());
        tvProfileSelectionLabel.setTextColor(getEnabledTextColor());
        tvSeedingDateLabel.setTextColor(getEnabledTextColor());
        tvGrowingProfile.setTextColor(getEnabledTextColor());
    }

    /**
     * Mirror of enableHorticulture: cards stop taking clicks and texts turn grey; it also runs on
     * the caller's thread.
     */
    @Override
    public void disableHorticulture() {
        cvGrowingProfile.setEnabled(false);
        cvSelectProfile.setEnabled(false);
        cvSelectSeedingDate.setEnabled(false);

        cvGrowingProfile.setCardBackgroundColor(getDisabledBackgroundColor());
        cvSelectProfile.setCardBackgroundColor(getDisabledBackgroundColor());
        cvSelectSeedingDate.setCardBackgroundColor(getDisabledBackgroundColor());

        tvSelectedProfile.setTextColor(getDisabledTextColor());
        tvSelectedSeedingDate.setTextColor(getDisabledTextColor());
        tvProfileSelectionLabel.setTextColor(getDisabledTextColor());
        tvSeedingDateLabel.setTextColor(getDisabledTextColor());
        tvGrowingProfile.setTextColor(getDisabledTextColor());
    }

    /**
     * Shows the horticulture section together with the separator line above it;
     * hideHorticultureSettings removes both from layout with GONE.
     */
    @Override
    public void showHorticultureSettings() {
        vHorticultureSeparator.setVisibility(View.VISIBLE);
        horticultureSettings.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHorticultureSettings() {
        vHorticultureSeparator.setVisibility(View.GONE);
        horticultureSettings.setVisibility(View.GONE);
    }

    /**
     * Off: tells the presenter the THI notification is off, greys its label, unchecks the switch
     * and disables it. On: only re-enables the switch and label, leaving it unchecked until the
     * user turns it on.
     */
    @Override
    public void setThiNotificationSwitch(boolean isEnabled) {
        if (!(isEnabled)) {
            mPresenter.setThiNotification(false);
            notifThiLabel.setTextColor(getDisabledTextColor());
            thiSwitch.setChecked(false);
            thiSwitch.setEnabled(false);
        } else {
            notifThiLabel.setTextColor(getEnabledTextColor());
            thiSwitch.setEnabled(true);
        }
    }

    @Override
    public void setHorticultureModeSwitch(final boolean isEnabled) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hortiSwitch.setCheckedImmediately(isEnabled);
            }
        });
    }

    /**
     * An empty selection shows the press_to_select placeholder, which
     * isHorticultureSettingsComplete treats as not chosen.
     */
    @Override
    public void showProfileSelection(final String profileSelection) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (profileSelection.isEmpty())
                    tvSelectedProfile.setText(getResources().getString(R.string.press_to_select));
                else
                    tvSelectedProfile.setText(profileSelection);
            }
        });
    }

    @Override
    public void showDefaultSeedingDate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSelectedSeedingDate.setText(getResources().getString(R.string.press_to_select));
            }
        });
    }

    /**
     * String.valueOf turns a null date into the text "null", which no longer matches the
     * placeholder.
     */
    @Override
    public void showSeedingDate(final String seedingDate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSelectedSeedingDate.setText(String.valueOf(seedingDate));
            }
        });
    }

    /**
     * Applies each threshold independently and skips a null one. Max is set before min, as in
     * setTemperatureThreshold. Runs on the caller's thread.
     */
    @Override
    public void refreshSpinner(Threshold temperatureThreshold, Threshold humidityThreshold) {
        if (temperatureThreshold != null) {
            tempMaxSpinner.setSelectedItem(temperatureThreshold.getMax());
            tempMinSpinner.setSelectedItem(temperatureThreshold.getMin());
        }
        if (humidityThreshold != null) {
            humMaxSpinner.setSelectedItem(humidityThreshold.getMax());
            humMinSpinner.setSelectedItem(humidityThreshold.getMin());
        }
    }

    /**
     * Disables, greys and swaps each threshold spinner to its read-only adapter. refreshSpinners
     * is called last, after the swap, so any refresh it triggers works on the newly attached
     * adapters.
     */
    @Override
    public void disableThresholds() {
        tempMinSpinner.setEnabled(false);
        tempMaxSpinner.setEnabled(false);
        humMinSpinner.setEnabled(false);
        humMaxSpinner.setEnabled(false);

        tempMaxLabel.setTextColor(getDisabledTextColor());
        tempMinLabel.setTextColor(getDisabledTextColor());
        humMaxLabel.setTextColor(getDisabledTextColor());
        humMinLabel.setTextColor(getDisabledTextColor());

        cvTempMinSpinner.setCardBackgroundColor(getDisabledBackgroundColor());
        cvTempMaxSpinner.setCardBackgroundColor(getDisabledBackgroundColor());
        cvHumMaxSpinner.setCardBackgroundColor(getDisabledBackgroundColor());
        cvHumMinSpinner.setCardBackgroundColor(getDisabledBackgroundColor());

        tempMaxSpinner.setAdapter(tempMaxDisabledAdapter);
        tempMinSpinner.setAdapter(tempMinDisabledAdapter);
        humMaxSpinner.setAdapter(humMaxDisabledAdapter);
        humMinSpinner.setAdapter(humMinDisabledAdapter);

        mPresenter.refreshSpinners();
    }

    /**
     * Exact reverse of disableThresholds, putting the editable adapters back, then asking the
     * presenter to refresh in the same order.
     */
    @Override
    public void enableThresholds() {
        tempMinSpinner.setEnabled(true);
        tempMaxSpinner.setEnabled(true);
        humMinSpinner.setEnabled(true);
        humMaxSpinner.setEnabled(true);

        tempMaxLabel.setTextColor(getEnabledTextColor());
        tempMinLabel.setTextColor(getEnabledTextColor());
        humMaxLabel.setTextColor(getEnabledTextColor());
        humMinLabel.setTextColor(getEnabledTextColor());

        cvTempMaxSpinner.setCardBackgroundColor(getEnabledBackgroundColor());
        cvTempMinSpinner.setCardBackgroundColor(getEnabledBackgroundColor());
        cvHumMaxSpinner.setCardBackgroundColor(getEnabledBackgroundColor());
        cvHumMinSpinner.setCardBackgroundColor(getEnabledBackgroundColor());

        tempMaxSpinner.setAdapter(tempMaxAdapter);
        tempMinSpinner.setAdapter(tempMinAdapter);
        humMaxSpinner.setAdapter(humMaxAdapter);
        humMinSpinner.setAdapter(humMinAdapter);

        mPresenter.refreshSpinners();

    }

    /**
     * Returns whether the dialog is actually showing after show(). Requires onActivityCreated to
     * have run, since that is where the dialog is built.
     */
    @Override
    public boolean showNewHortiChangesDialog() {
        newHortiChangesDialog.show();
        return newHortiChangesDialog.isShowing();
    }

    @Override
    public void setUpFreeTrialLabel() {
        thiTrialLabel.setText(mPresenter.getThiTrialPeriod());
        thiTrialLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideThiTrialLabel() {
        thiTrialLabel.setVisibility(View.GONE);
    }

    /**
     * Warning the user while horticulture mode controls the thresholds; the dialog can only be
     * closed with OK and changes nothing.
     */
    @Override
    public void onTouchUp() {
        new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.horticulture_warning_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Home and cancel both discard. Done saves at once when horticulture mode is off; when it is
     * on, it saves only if a profile and seeding date are set, and otherwise shows the fill-up
     * message and saves nothing. Each of these returns true as handled, while other items return
     * false and are left to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            mPresenter.discard();
            return true;
        }
        if (itemId == R.id.action_cancel) {
            mPresenter.discard();
            return true;
        }
        if (itemId == R.id.action_done) {
            if (mPresenter.isHorticultureModeOn()){
                if (isHorticultureSettingsComplete()){
                    mPresenter.save();
                }else{
                    showRequiredMessage();
                }
            }else{
                mPresenter.save();
            }
            return true;
        }

        return false;
    }

    /**
     * Complete only when neither text still equals the press_to_select placeholder, so the
     * displayed text is the record of whether a choice was made.
     */
    private boolean isHorticultureSettingsComplete() {
        return !tvSelectedProfile.getText().equals(getResources().getString(R.string.press_to_select)) &&
                !tvSelectedSeedingDate.getText().equals(getResources().getString(R.string.press_to_select));
    }

    /**
     * Reports missing horticulture fields; the dialog is not cancelable and OK only dismisses it.
     */
    private void showRequiredMessage(){
        new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.horticulture_settings_fill_up_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * checkNotNull throws NullPointerException for a null presenter, so mPresenter is never set to
     * null here.
     */
    @Override
    public void setPresenter(InfoSettingsAirComfortPresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
