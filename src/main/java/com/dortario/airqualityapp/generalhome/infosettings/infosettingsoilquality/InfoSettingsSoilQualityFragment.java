/*
 * Shows the settings screen for a soil-quality sensor. It builds the shared name, room, period,
 * icon and email controls from the base fragment, then a moisture row and a nutrient row, each
 * with minimum and maximum spinners and a notification switch. Spinner selections and switch
 * toggles go to the presenter. The presenter sends thresholds back through setMoistureThreshold
 * and setNutrientThreshold, which run on the UI thread, or through refreshSpinner. Enabling or
 * disabling swaps each spinner between a normal and a disabled adapter, recolours labels and
 * cards, then asks the presenter to refresh the spinners. The nutrient maximum controls stay
 * invisible in every state. The home and cancel menu items discard changes and the done item
 * saves.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingsoilquality;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract.InfoSettingsAbstractFragment;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSpinner;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSwitch;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.MoistureMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.MoistureMinimumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.NutrientMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.NutrientMinimumAdapter;

public class InfoSettingsSoilQualityFragment extends InfoSettingsAbstractFragment<InfoSettingsSoilQualityPresenter> implements InfoSettingsSoilQualityContract.View {

    /**
     * Each spinner has two adapters, a normal one and a copy built with setEnabled(false);
     * enableThresholds and disableThresholds swap between them.
     */
    private MoistureMinimumAdapter moistMinAdapter;
    private MoistureMinimumAdapter moistMinDisabledAdapter;
    private MoistureMaximumAdapter moistMaxAdapter;
    private MoistureMaximumAdapter moistMaxDisabledAdapter;
    private NutrientMinimumAdapter nutriMinAdapter;
    private NutrientMinimumAdapter nutriMinDisabledAdapter;
    private NutrientMaximumAdapter nutriMaxAdapter;
    private NutrientMaximumAdapter nutriMaxDisabledAdapter;

    /**
     * The card behind each spinner is recoloured for the enabled or disabled state, except the
     * nutrient maximum card, which is only kept invisible.
     */
    private CardView cvMoistMinSpinner;
    private CardView cvMoistMaxSpinner;
    private CardView cvNutriMinSpinner;
    private CardView cvNutriMaxGoneSpinner;

    private AppCompatTextView moistMinLabel;
    private AppCompatTextView moistMaxLabel;
    private AppCompatTextView nutriMinLabel;
    private AppCompatTextView nutriMaxLabel;

    private CustomSpinner moistMinSpinner;
    private CustomSpinner moistMaxSpinner;
    private CustomSpinner nutriMinSpinner;
    private CustomSpinner nutriMaxGoneSpinner;

    private CustomSwitch moistSwitch;
    private CustomSwitch nutriSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.info_settings_soilquality_fragment, container, false);
        setupEmailNotifSwitch(root);
        setUpRoomIcon(root);
        setUpNameSettings(root);
        setUpRoomSettings(root);
        setUpPeriodSettings(root);
        setUpMoistureSettings(root);
        setUpNutrientSettings(root);
        // The options menu flag makes onOptionsItemSelected receive home, done and cancel;
        // retaining the instance keeps the fragment object across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        return root;
    }

    public static InfoSettingsSoilQualityFragment newInstance() {
        return new InfoSettingsSoilQualityFragment();
    }

    /**
     * The minimum and maximum containers reuse the same child ids, so every lookup is scoped to
     * its own container rather than to root.
     */
    private void setUpMoistureSettings(View root) {

        ViewGroup moistSettingContainer = root.findViewById(R.id.moisture_settings);

        AppCompatTextView moistDataTypeLabel = moistSettingContainer.findViewById(R.id.data_type_label);
        moistDataTypeLabel.setText(R.string.moisture);

        ViewGroup minimumContainer = moistSettingContainer.findViewById(R.id.minimum_threshold);

        moistMinAdapter = new MoistureMinimumAdapter(getContext());
        moistMinDisabledAdapter = new MoistureMinimumAdapter(getContext());
        moistMinDisabledAdapter.setEnabled(false);
        cvMoistMinSpinner = minimumContainer.findViewById(R.id.spinner_container);

        moistMinLabel = minimumContainer.findViewById(R.id.label);
        moistMinLabel.setText(R.string.min);

        // The presenter gets the threshold value the spinner reports, not the list position.
        moistMinSpinner = initMinSpinner(minimumContainer, moistMinAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int position, int threshold, String thresholdString) {
                mPresenter.setNewMoistureMinThreshold(threshold);
            }
        });

        ViewGroup maximumContainer = moistSettingContainer.findViewById(R.id.maximum_threshold);

        moistMaxAdapter = new MoistureMaximumAdapter(getContext());
        cvMoistMaxSpinner = maximumContainer.findViewById(R.id.spinner_container);
        moistMaxLabel = maximumContainer.findViewById(R.id.label);
        moistMaxLabel.setText(R.string.max);
        moistMaxDisabledAdapter = new MoistureMaximumAdapter(getContext());
        moistMaxDisabledAdapter.setEnabled(false);

        moistMaxSpinner = initMaxSpinner(maximumContainer, moistMaxAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int position, int threshold, String thresholdString) {
                mPresenter.setNewMoistureMaxThreshold(threshold);
            }
        });

        // Links the minimum and maximum spinners to each other in both directions.
        moistMinSpinner.setHigherPair(moistMaxSpinner);
        moistMaxSpinner.setLowerPair(moistMinSpinner);

        moistSwitch = initNotificationView(moistSettingContainer, new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setMoistureNotification(isChecked);

            }
        });

        // The fragment itself is registered as the touch-down listener for both spinners.
        moistMinSpinner.setOnTouchDownListener(this);
        moistMaxSpinner.setOnTouchDownListener(this);

    }


    private void setUpNutrientSettings(View root) {

        // A one-element array gives the anonymous listeners a shared value they can change,
        // because captured locals must be effectively final.
        final int[] lastMinNutri = new int[1];
        ViewGroup nutriSettingContainer = root.findViewById(R.id.nutrient_settings);

        AppCompatTextView nutriDataTypeLabel = nutriSettingContainer.findViewById(R.id.data_type_label);
        nutriDataTypeLabel.setText(R.string.nutrient);

        ViewGroup minimumContainer = nutriSettingContainer.findViewById(R.id.minimum_threshold);

        nutriMinAdapter = new NutrientMinimumAdapter(getContext());
        nutriMinDisabledAdapter = new NutrientMinimumAdapter(getContext());
        nutriMinDisabledAdapter.setEnabled(false);
        cvNutriMinSpinner = minimumContainer.findViewById(R.id.spinner_container);

        nutriMinLabel = minimumContainer.findViewById(R.id.label);
        nutriMinLabel.setText(R.string.min);

        nutriMinSpinner = initMinSpinner(minimumContainer, nutriMinAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int position, int threshold, String thresholdString) {
                // Records the last nutrient minimum so the maximum listener below can report it.
                lastMinNutri[0] = threshold;
                mPresenter.setNewNutrientMinThreshold(threshold);
            }
        });


        //Nutrient has no visible maximum threshold; the maximum container stays hidden
        ViewGroup maximumContainer = nutriSettingContainer.findViewById(R.id.maximum_threshold);
        // INVISIBLE hides the maximum controls but keeps their space in the layout, unlike GONE.
        maximumContainer.setVisibility(View.INVISIBLE);

        nutriMaxAdapter = new NutrientMaximumAdapter(getContext());
        cvNutriMaxGoneSpinner = maximumContainer.findViewById(R.id.spinner_container);
        nutriMaxLabel = maximumContainer.findViewById(R.id.label);
        nutriMaxLabel.setText(R.string.max);
        nutriMaxLabel.setVisibility(View.INVISIBLE);
        nutriMaxDisabledAdapter = new NutrientMaximumAdapter(getContext());
        nutriMaxDisabledAdapter.setEnabled(false);

        // This listener sends the last recorded nutrient minimum as the new maximum and ignores
        // its own threshold; before any minimum is selected, the array holds 0.
        nutriMaxGoneSpinner = initMaxSpinner(maximumContainer, nutriMaxAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int position, int threshold, String thresholdString) {
                mPresenter.setNewNutrientMaxThreshold(lastMinNutri[0]);
            }
        });

        nutriSwitch = initNotificationView(nutriSettingContainer, new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setNutrientNotification(isChecked);

            }
        });

        nutriMinSpinner.setOnTouchDownListener(this);
        nutriMaxGoneSpinner.setOnTouchDownListener(this);

    }


    @Override
    public void setMoistureThreshold(Threshold threshold) {
        // While the fragment has no activity, the update is dropped instead of deferred.
        if (getActivity() == null)
            return;

        // Work is posted to the UI thread so callers on any thread can push values; a null
        // threshold leaves the row unchanged.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (threshold != null) {
                    moistMaxSpinner.setSelectedItem(
                            threshold.getMax());
                    moistMinSpinner.setSelectedItem(
                            threshold.getMin());
                    moistSwitch.setCheckedImmediately(threshold.isEnabled());
                }
            }
        });
    }

    @Override
    public void setNutrientThreshold(Threshold threshold) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (threshold != null) {

                    nutriMaxGoneSpinner.setSelectedItem(
                            threshold.getMin());

                    nutriMinSpinner.setSelectedItem(
                            threshold.getMin());
                    nutriSwitch.setCheckedImmediately(threshold.isEnabled());
                }
            }
        });
    }

    @Override
    public void refreshSpinner(Threshold moistureThreshold, Threshold nutrientThreshold) {
        // Unlike the two setters above, this runs directly on the calling thread and does not
        // check for an attached activity.
        if (moistureThreshold != null) {
            moistMaxSpinner.setSelectedItem(
                    moistureThreshold.getMax());
            moistMinSpinner.setSelectedItem(
                    moistureThreshold.getMin());
        }

        if (nutrientThreshold != null) {

            nutriMaxGoneSpinner.setSelectedItem(
                    nutrientThreshold.getMax());
            nutriMinSpinner.setSelectedItem(
                    nutrientThreshold.getMin());

        }
    }

    /**
     * Greys out both rows, keeps the nutrient maximum hidden and installs the disabled adapters.
     * refreshSpinners is called last so the presenter reapplies the current selections after the
     * adapters are replaced.
     */
    @Override
    public void disableThresholds() {
        moistMinSpinner.setEnabled(false);
        moistMaxSpinner.setEnabled(false);
        nutriMaxGoneSpinner.setEnabled(false);
        nutriMinSpinner.setEnabled(false);
        nutriMaxGoneSpinner.setVisibility(View.INVISIBLE);

        moistMaxLabel.setTextColor(getDisabledTextColor());
        moistMinLabel.setTextColor(getDisabledTextColor());
        nutriMinLabel.setTextColor(getDisabledTextColor());
        nutriMaxLabel.setTextColor(getDisabledTextColor());
        nutriMaxLabel.setVisibility(View.INVISIBLE);

        cvMoistMaxSpinner.setCardBackgroundColor(getDisabledBackgroundColor());
        cvMoistMinSpinner.setCardBackgroundColor(getDisabledBackgroundColor());
        cvNutriMaxGoneSpinner.setVisibility(View.INVISIBLE);
        cvNutriMinSpinner.setCardBackgroundColor(getDisabledBackgroundColor());

        moistMinSpinner.setAdapter(moistMinDisabledAdapter);
        moistMaxSpinner.setAdapter(moistMaxDisabledAdapter);
        nutriMinSpinner.setAdapter(nutriMinDisabledAdapter);
        nutriMaxGoneSpinner.setAdapter(nutriMaxDisabledAdapter);

        mPresenter.refreshSpinners();
    }

    @Override
    public void enableThresholds() {
        moistMinSpinner.setEnabled(true);
        moistMaxSpinner.setEnabled(true);
        // The hidden nutrient maximum spinner stays disabled and keeps its disabled adapter even
        // when the other controls are enabled.
        nutriMaxGoneSpinner.setEnabled(false);
        nutriMinSpinner.setEnabled(true);
        nutriMaxGoneSpinner.setVisibility(View.INVISIBLE);

        moistMaxLabel.setTextColor(getEnabledTextColor());
        moistMinLabel.setTextColor(getEnabledTextColor());
        nutriMinLabel.setTextColor(getEnabledTextColor());
        nutriMaxLabel.setTextColor(getEnabledTextColor());
        nutriMaxLabel.setVisibility(View.INVISIBLE);

        cvMoistMaxSpinner.setCardBackgroundColor(getEnabledBackgroundColor());
        cvMoistMinSpinner.setCardBackgroundColor(getEnabledBackgroundColor());
        cvNutriMaxGoneSpinner.setVisibility(View.INVISIBLE);
        cvNutriMinSpinner.setCardBackgroundColor(getEnabledBackgroundColor());

        moistMinSpinner.setAdapter(moistMinAdapter);
        moistMaxSpinner.setAdapter(moistMaxAdapter);
        nutriMinSpinner.setAdapter(nutriMinAdapter);
        nutriMaxGoneSpinner.setAdapter(nutriMaxDisabledAdapter);

        mPresenter.refreshSpinners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and cancel both discard, done saves, and any other item returns false so the
        // default handling runs.
        switch (item.getItemId()) {
            case android.R.id.home:
                mPresenter.discard();
                return true;
            case R.id.action_done:
                mPresenter.save();
                return true;
            case R.id.action_cancel:
                mPresenter.discard();
                return true;
        }
        return false;
    }

    @Override
    public void setPresenter(InfoSettingsSoilQualityPresenter presenter) {
        // Rejects a null presenter; mPresenter is then used by every listener set up above.
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
