/*
 * Settings screen view. It builds the auto-download switch, three spinners, two clickable cards
 * and the coordinate labels in onCreateView, and sends user choices to the presenter, which pushes
 * stored values back through the View methods. The fields isStillLoading, showAutoWarningDialog
 * and showChangeLanguageDialog filter listener events fired during setup or by programmatic
 * resets, so those events do not open dialogs. setPresenter must be called before onResume, and
 * onCreateView must run before any View method, because both depend on fields set there.
 */
package com.dortario.airqualityapp.generalhome.menusettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.cityselection.continent.ContinentSelectionActivity;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSwitch;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.util.HourFormat;
import com.dortario.airqualityapp.generalhome.util.locale.Language;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MenuSettingsFragment extends Fragment implements MenuSettingsContract.View {

    /**
     * Uses at most two decimals and no forced integer digit, and RoundingMode.UP rounds away from
     * zero. For example, 12.341 becomes "12.35" and 0.5 becomes ".5".
     */
    public static final DecimalFormat DEFAULT = new DecimalFormat(".##");
    static{
        DEFAULT.setRoundingMode(RoundingMode.UP);
    }

    private MenuSettingsContract.Presenter mPresenter;

    // UI Components
    private AppCompatTextView tvLongitude;
    private AppCompatTextView tvLatitude;
    private AppCompatTextView tvCityLabel;
    private CardView cvSelectCity;
    private CardView cvFindMyLocation;

    private CustomSwitch customSwitchAutoDownload;

    private Spinner temperatureUnitSpinner;
    private Spinner languagesSpinner;
    private Spinner timeFormatSpinner;
    /**
     * True while no auto-download warning is pending. It is cleared when the dialog opens and set
     * again on cancel, decline or switching off, so only one warning shows at a time.
     */
    private boolean showAutoWarningDialog = true;

    /**
     * Starts false so the first selection event on the language spinner passes without a dialog.
     * After every event it becomes true.
     */
    private boolean showChangeLanguageDialog;

    /**
     * The switch listener ignores changes while this is true. It is cleared only after the first
     * onResume has run presenter.start(), so state pushed during that start does not open the
     * warning dialog. It never becomes true again.
     */
    private boolean isStillLoading = true;


    public static MenuSettingsFragment newInstance() {
        return new MenuSettingsFragment();
    }


    /**
     * The order matters. The presenter starts first, then any city passed in is applied, and only
     * then does the switch listener begin to react.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
        checkForSelectedCityBundle();
        isStillLoading = false;
    }

    /**
     * Reads a "CITY" parcelable from the hosting activity's intent. The intent is not changed, so
     * the same city is applied again on every resume while the extra is present.
     */
    private void checkForSelectedCityBundle() {
        if(getActivity().getIntent().getExtras()!=null){
            Bundle args = getActivity().getIntent().getExtras();
            if(args.getParcelable("CITY")!=null){
                City receivedCity = args.getParcelable("CITY");
                mPresenter.updateAppSettings(receivedCity);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_settings_fragment, container, false);
        setUpSettings(root);
        return root;
    }

    /**
     * Looks up every view and attaches the listeners. The View methods below use the fields set
     * here.
     */
    private void setUpSettings(View root){

        // Auto Download of Weather Data
        ViewGroup autoDownloadGroup = root.findViewById(R.id.auto_download_toggle);
        customSwitchAutoDownload = (CustomSwitch)
                autoDownloadGroup.findViewById(R.id.auto_download_switch);
        customSwitchAutoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isStillLoading) return;
                // If the presenter reports auto-download as disabled, the change is treated as the
                // user turning it on, and only the dialog's positive button enables it. Otherwise
                // it is treated as turning it off, which takes effect at once.
                if(!mPresenter.isAutoDownloadEnabled()){
                    if(showAutoWarningDialog) {
                        showAutoWarningDialog = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
                        builder.setMessage(R.string.auto_download_message_dialog);

                        builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.setAutoDownloadEnabled(true);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The switch is reset before the flag is set back to true. A
                                // listener call caused by setChecked(false) therefore still sees
                                // the flag false and does not open a second dialog.
                                customSwitchAutoDownload.setChecked(false);
                                showAutoWarningDialog = true;
                                dialog.dismiss();
                            }
                        });
                        // Dismissing the dialog with back or an outside touch is handled the same
                        // way as Cancel.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                customSwitchAutoDownload.setChecked(false);
                                showAutoWarningDialog = true;
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                else {
                    showAutoWarningDialog = true;
                    mPresenter.setAutoDownloadEnabled(false);
                }
            }
        });
        // Temperature Unit Selection
        ViewGroup temperatureUnitGroup = root.findViewById(R.id.temperature_selection);
        temperatureUnitSpinner = (Spinner)
                temperatureUnitGroup.findViewById(R.id.spinner_temperature_units);
        ArrayAdapter<CharSequence> temperatureAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.temperature_units, R.layout.spinner_item);
        temperatureAdapter.setDropDownViewResource(R.layout.spinner_item);
        temperatureUnitSpinner.setAdapter(temperatureAdapter);
        temperatureUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the array returned by getTemperatureUnits(), so the order
                // of R.array.temperature_units must match that array. An extra entry would cause
                // an ArrayIndexOutOfBoundsException. No flag guards this listener, so selections
                // made in code also write the setting.
                mPresenter.setTemperatureUnitAppSettings(Temperature.Unit.CELSIUS.getTemperatureUnits()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Time Format Selection
        ViewGroup timeFormatGroup = root.findViewById(R.id.time_format_selection);
        timeFormatSpinner = (Spinner)
                timeFormatGroup.findViewById(R.id.spinner_time_format);
        ArrayAdapter<CharSequence> timeFormatAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.time_formats, R.layout.spinner_item);
        temperatureAdapter.setDropDownViewResource(R.layout.spinner_item);
        timeFormatSpinner.setAdapter(timeFormatAdapter);
        timeFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps through getHourTypes() in the same way, so the entries of
                // R.array.time_formats must follow that array's order.
                mPresenter.setTimeFormatAppSettings(HourFormat.Type.TWELVE_HOUR_FORMAT.getHourTypes()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Language Selection
        ViewGroup languageGroup = root.findViewById(R.id.language_selection);
        languagesSpinner = (Spinner)
                languageGroup.findViewById(R.id.spinner_languages);
        ArrayAdapter<CharSequence> languagesAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.languages, R.layout.spinner_item);
        temperatureAdapter.setDropDownViewResource(R.layout.spinner_item);
        languagesSpinner.setAdapter(languagesAdapter);
        languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the dialog on the first event and on the event that follows a cancelled
                // change. Every other selection asks for confirmation before the locale changes.
                if(showChangeLanguageDialog) {
                    new AlertDialog.Builder(getContext(), R.style.Dialog)
                            .setTitle(R.string.change_language)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position captured from onItemSelected indexes
                                    // getLanguages(), so R.array.languages must follow that
                                    // array's order.
                                    Language.Type type = Language.Type.ENGLISH.getLanguages()[position];
                                    setNewLocale(type, true);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the flag before setSelection lets the selection
                                    // event that follows pass without reopening the dialog. The
                                    // event itself then sets the flag back to true.
                                    showChangeLanguageDialog = false;
                                    languagesSpinner.setSelection(mPresenter.getDefaultLanguageSettingsPosition());
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                showChangeLanguageDialog = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Auto Update User Location Settings
        ViewGroup outdoorWeatherDetails = root.findViewById(R.id.outdoor_weather);
        cvFindMyLocation = outdoorWeatherDetails.findViewById(R.id.cv_find_my_location);
        cvFindMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finding and using the location, including any permission handling, is left
                // entirely to the presenter.
                mPresenter.setAutoUpdateUserLocation();
            }
        });
        // Select City Settings
        ViewGroup citySelection = root.findViewById(R.id.city);
        cvSelectCity = citySelection.findViewById(R.id.cv_city);
        cvSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the city picker. The chosen city is applied when
                // checkForSelectedCityBundle finds a "CITY" extra on this screen's intent.
                Intent intent = new Intent(getContext(), ContinentSelectionActivity.class);
                startActivity(intent);

            }
        });
        tvCityLabel = citySelection.findViewById(R.id.cv_city_label);
        // The label shows the select-city prompt until setOutsideWeatherDetails replaces it with a
        // city.
        tvCityLabel.setText(R.string.select_city);

        ViewGroup longLatGroup = root.findViewById(R.id.long_lat);
        tvLatitude = longLatGroup.findViewById(R.id.tv_latitude);
        tvLongitude = longLatGroup.findViewById(R.id.tv_longitude);


    }


    /**
     * Stores the new locale and starts MainActivity with CLEAR_TASK and NEW_TASK, which replaces
     * the whole back stack. When restartProcess is true, System.exit(0) then ends the process, so
     * the app starts fresh under the new locale.
     */
    private void setNewLocale(Language.Type type, boolean restartProcess) {
        AirComfortApplication.localeManager.setNewLocale(getContext(), type);
        Intent intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        if (restartProcess) {
            System.exit(0);
        } else {
            Toast.makeText(getContext(), "Performed restart", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void setPresenter(MenuSettingsContract.Presenter presenter) {
        // Throws a NullPointerException on a null presenter, so mPresenter is non-null after this
        // call.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setAutoDownloadState(boolean switchState) {
        customSwitchAutoDownload.setCheckedImmediately(switchState);
    }

    @Override
    public void setTemperatureUnit(int unit) {
        // A Spinner selection set in code can fire onItemSelected, which here writes the unit back
        // to the presenter.
        temperatureUnitSpinner.setSelection(unit);
    }

    @Override
    public void setHourFormat(int formatPosition) {
        timeFormatSpinner.setSelection(formatPosition);
    }

    @Override
    public void setLanguageFormat(int languageFormatPosition) {
        // This selection passes through the language listener. Once showChangeLanguageDialog is
        // true, a changed position set here can also open the confirmation dialog.
        languagesSpinner.setSelection(languageFormatPosition);
    }

    @Override
    public void setOutsideWeatherDetails(OutsideWeather outsideWeather) {
        // Shows the city as "name, country", and the coordinates below are rounded up to two
        // decimals by DEFAULT, so a longitude of 13.404 shows as "13.41".
        tvCityLabel.setText(outsideWeather.getName() + ", " + outsideWeather.getSys().getCountry());
        tvLongitude.setText(DEFAULT.format(outsideWeather.getCoord().getLon()));
        tvLatitude.setText(DEFAULT.format(outsideWeather.getCoord().getLat()));
    }

    @Override
    public void toastErrorMessage(int errorMessageId) {
        Toast.makeText(getContext(),
                errorMessageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The argument is not read. This only resets the label to the prompt and clears both
     * coordinates.
     */
    @Override
    public void setDefaultCitySelectionView(OutsideWeather outsideWeather) {
        tvCityLabel.setText(R.string.select_city);
        tvLongitude.setText("");
        tvLatitude.setText("");
    }

    @Override
    public void showAlwaysLocationDeniedDialog() {
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick one of
        // the two buttons. Settings opens this app's system details page, where the user can grant
        // the location permission by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
        builder.setCancelable(false);
        builder.setMessage(R.string.outside_data_location_missing_permission);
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
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                // The settings page opens as a separate task that is kept out of the back history
                // and out of recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
