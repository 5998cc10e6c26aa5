/*
 * Runs the settings screen for one sensor as the View side of InfoSettingsContract. onCreateView
 * wires each widget to a listener that forwards edits to the presenter. The presenter pushes
 * stored values back through the contract's setter and show methods, and many of those switch to
 * the UI thread first. Each threshold spinner has an active adapter and a disabled adapter, and
 * horticulture mode swaps between them through disableThresholds and enableThresholds. A room icon
 * can come from the built-in list, the camera or the gallery, with camera and gallery results
 * arriving in onActivityResult. setPresenter must run before the screen is resumed or touched,
 * because nearly every handler uses mPresenter.
 */
package com.dortario.airqualityapp.generalhome.infosettings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.info.dialog.IconListAdapter;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomDialog;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomIcon;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSpinner;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSwitch;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.CustomSpinnerAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.HumidityMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.HumidityMinimumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.MoistureMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.MoistureMinimumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.NutrientMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.NutrientMinimumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.TemperatureMaximumAdapter;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.TemperatureMinimumAdapter;
import com.dortario.airqualityapp.generalhome.upgrade.FirmwareUpgradeActivity;
import com.dortario.airqualityapp.generalhome.util.AirComfortWebsiteUtility;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconStorageUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Implementing CustomSpinner.OnTouchListener lets this fragment be registered on each threshold
 * spinner through setOnTouchDownListener; the callback it then receives is onTouchUp, which shows
 * the horticulture warning dialog. CustomSpinner decides when that callback fires.
 */
public class InfoSettingsFragment extends Fragment implements InfoSettingsContract.View, CustomSpinner.OnTouchListener {
    // Request codes shared by permission requests and activity results
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1;
    /**
     * The gallery code serves both as a permission request code and as the startActivityForResult
     * code in openGallery, so the two switch statements below share it.
     */
    private static final int REQUEST_GALLERY_PERMISSION_CODE = 2;

    /**
     * Shows either a built-in drawable through setIcon or an image that the presenter decodes into
     * it through decodeImageUri.
     */
    private AppCompatImageView ivIcon;
    private AppCompatTextView tvName;
    private AppCompatTextView tvPeriod;
    private AppCompatTextView tvRoom;

    /**
     * Set once through setPresenter. Almost every listener and callback here calls it without a
     * null check, so it must be assigned before the view is used.
     */
    private InfoSettingsContract.Presenter mPresenter;

    /**
     * Output location handed to the camera app in openCamera. It is read back in onActivityResult,
     * because the photo is written to this URI rather than returned in the result Intent.
     * setRetainInstance keeps this field across configuration changes while the camera app is in
     * front.
     */
    private Uri mCapturedImageLocationUri;
    private AppCompatTextView humidityNotifLabel;
    private AppCompatTextView thiTrialLabel;
    private AppCompatTextView temperatureNotifLabel;
    private AppCompatTextView tempMinLabel;
    private AppCompatTextView tempMaxLabel;
    private AppCompatTextView humMaxLabel;
    private AppCompatTextView humMinLabel;
    private AppCompatTextView moistMaxLabel;
    private AppCompatTextView moistMinLabel;
    private AppCompatTextView nutriMinLabel;
    private AppCompatTextView nutriMaxLabel;

    /**
     * The min and max spinners of each data type are linked to each other and to their CardView
     * containers; the containers are recoloured when the thresholds are enabled or disabled.
     */
    private CustomSpinner tempMinSpinner;
    private CustomSpinner tempMaxSpinner;
    private CardView cvTempMinSpinner;
    private CardView cvTempMaxSpinner;

    private CardView cvHumMinSpinner;
    private CardView cvHumMaxSpinner;
    private CustomSpinner humMinSpinner;
    private CustomSpinner humMaxSpinner;

    private CustomSpinner moistMaxSpinner;
    private CustomSpinner moistMinSpinner;
    private CardView cvMoistMinSpinner;
    private CardView cvMoistMaxSpinner;

    /**
     * Nutrient maximum spinner. Its group is made INVISIBLE during setup, and both
     * enableThresholds and disableThresholds leave it disabled, invisible and on its disabled
     * adapter, so only the nutrient minimum is shown for editing.
     */
    private CustomSpinner nutriMaxGoneSpinner;
    private CustomSpinner nutriMinSpinner;
    private CardView cvNutriMaxGoneSpinner;
    private CardView cvNutriMinSpinner;

    /**
     * Each bound has an active adapter and a second adapter built with setEnabled(false).
     * disableThresholds puts the disabled adapters on the spinners and enableThresholds restores
     * the active ones, so the spinners keep these instances rather than creating new ones.
     */
    private TemperatureMinimumAdapter tempMinAdapter;
    private TemperatureMaximumAdapter tempMaxAdapter;
    private HumidityMinimumAdapter humMinAdapter;
    private HumidityMaximumAdapter humMaxAdapter;
    private MoistureMinimumAdapter moistMinAdapter;
    private MoistureMaximumAdapter moistMaxAdapter;
    private NutrientMinimumAdapter nutriMinAdapter;
    private NutrientMinimumAdapter nutriMinDisabledAdapter;
    private NutrientMaximumAdapter nutriMaxAdapter;
    private NutrientMaximumAdapter nutriMaxDisabledAdapter;
    private MoistureMaximumAdapter moistMaxDisabledAdapter;
    private MoistureMinimumAdapter moistMinDisabledAdapter;
    private HumidityMaximumAdapter humMaxDisabledAdapter;
    private HumidityMinimumAdapter humMinDisabledAdapter;
    private TemperatureMinimumAdapter tempMinDisabledAdapter;
    private TemperatureMaximumAdapter tempMaxDisabledAdapter;

    /**
     * thiSwitch is the THI notification toggle and showThiSwitch turns THI display on or off;
     * showThiSwitch's listener also enables or locks thiSwitch through setThiNotificationSwitch.
     */
    private CustomSwitch tempSwitch;
    private CustomSwitch humSwitch;
    private CustomSwitch thiSwitch;
    private CustomSwitch showThiSwitch;
    private CustomSwitch nutriSwitch;
    private CustomSwitch moistSwitch;
    private CustomSwitch hortiSwitch;

    /**
     * Built once in onActivityCreated and reused by showNewHortiChangesDialog, so that method
     * depends on onActivityCreated having run.
     */
    private AlertDialog newHortiChangesDialog;

    /**
     * thiSettings and horticultureSettings are the whole blocks; the hide and show methods toggle
     * them together with their separator lines.
     */
    private ViewGroup thiSettings;
    private ViewGroup horticultureSettings;
    private CardView cvSelectProfile;
    private AppCompatTextView tvProfileSelectionLabel;
    private AppCompatTextView tvSelectedProfile;
    private AppCompatTextView tvSeedingDateLabel;
    private AppCompatTextView tvSelectedSeedingDate;
    private CardView cvSelectSeedingDate;
    private CardView cvGrowingProfile;
    private AppCompatTextView tvGrowingProfile;
    private AppCompatTextView thiLabel;
    private AppCompatTextView notifThiLabel;
    private AppCompatTextView switchThiLabel;
    private AppCompatTextView horticultureLabel;
    private View vThiSeparator;
    private View vHorticultureSeparator;

    /**
     * Takes no arguments bundle; the presenter is attached afterwards through setPresenter.
     */
    public static InfoSettingsFragment newInstance() {
        return new InfoSettingsFragment();
    }

    /**
     * The setUp methods only look up views, create adapters, set fixed labels and attach
     * listeners; none of them fills in stored sensor values, which arrive later through the
     * contract setters.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.info_settings_fragment, container, false);
        setUpRoomIcon(view);
        setUpNameSettings(view);
        setUpRoomSettings(view);
        setUpPeriodSettings(view);
        setUpTemperatureSettings(view);
        setUpHumiditySettings(view);
        setUpThiSettings(view);
        // Horticulture is set up before moisture and nutrients. This is only safe because
        // initHorticultureModeView checks its switch before attaching the listener, so
        // disableThresholds cannot run while the moisture and nutrient spinners are still null.
        setUpHorticultureSettings(view);
        setUpMoistureSettings(view);
        setUpNutrientSettings(view);
        // Enables the done and cancel menu items inflated in onCreateOptionsMenu and handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // A retained instance keeps mPresenter and mCapturedImageLocationUri across configuration
        // changes, while onCreateView still rebuilds every view and adapter field.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is built here once there is an activity context. It cannot be cancelled, so
        // OK is the only way out, and OK runs in a fixed order: dismiss, have the presenter save
        // the horticulture changes, then move on with showNextPage.
        newHortiChangesDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
            .setMessage(R.string.horticulture_new_settings)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    mPresenter.saveHortiChanges();
                    mPresenter.showNextPage();
                }
            })
            .create();
    }


    /**
     * Starts FirmwareUpgradeActivity as a separate screen with startActivity, so no result comes
     * back to this fragment.
     */
    private void openFirmwareUpgradePage() {
        Intent intent = new Intent(getContext(), FirmwareUpgradeActivity.class);
        startActivity(intent);
    }

    /**
     * A tap on the room icon opens the icon picker dialog built in showRoomIcons.
     */
    private void setUpRoomIcon(View view) {
        ivIcon = view.findViewById(R.id.icon);
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoomIcons();
            }
        });
    }

    /**
     * Builds a fresh RoomDialog on every tap. The camera option goes through the presenter's
     * tryToOpenCamera instead of calling openCamera directly. The gallery option opens the picker
     * straight away. Choosing a built-in icon sets the room by that icon's position.
     */
    private void showRoomIcons() {
        final RoomDialog roomDialog = new RoomDialog();
        roomDialog.setCameraOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.tryToOpenCamera();
            }
        });
        roomDialog.setGalleryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });
        // The adapter starts from the presenter's default icon resource id, and each icon click
        // reports a RoomIcon whose position is used as the room index.
        roomDialog.setAdapter(new IconListAdapter(getContext(), mPresenter.getDefaultIconResId(), new RoomDialog.OnIconClickListener() {
            @Override
            public void onIconClick(RoomIcon roomIcon) {
                mPresenter.setSelectedRoom(roomIcon.getPosition());
                // Passing Uri.EMPTY replaces any photo URI picked earlier with an empty one, so
                // the chosen built-in icon is not overridden by an old custom image.
                mPresenter.setImageUri(Uri.EMPTY);

                roomDialog.dismiss();
            }
        }));
        // Shown with the "room" tag through getFragmentManager(), unlike the date picker, which
        // uses the activity's support manager.
        roomDialog.show(getFragmentManager(), "room");
    }

    /**
     * Opens a name dialog on each tap, prefilled with the presenter's current name. The positive
     * button checks the input before anything is saved.
     */
    private void setUpNameSettings(View view) {
        // The error text is built once per setup and rendered in white through an HTML font tag;
        // the same Spanned is reused for every invalid attempt.
        final Spanned whiteSpannedErrorMessage = Html.fromHtml("<font color='#ffffff'>" + getResources().getText(R.string.add_sensor_name) + "</font>");

        tvName = view.findViewById(R.id.name);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.edittext_view, null);
                final EditText editTextView = dialogView.findViewById(R.id.nameField);
                editTextView.setText(mPresenter.getName());

                // The positive button gets a null listener here and its real one in onShow. A
                // button listener set after showing replaces AlertDialog's automatic dismiss, so
                // an invalid name leaves the dialog open with the error showing.
                final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                        .setTitle(R.string.enter_name)
                        .setMessage(R.string.changing_field)
                        .setView(dialogView)
                        .setPositiveButton(R.string.accept, null)
                        .create();
                // getButton only returns the button once the dialog has been shown, which is why
                // the click handler is attached inside the OnShowListener.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The trim makes input such as "   " empty, so it takes the error
                                // branch. Input " Kitchen " becomes "Kitchen", goes to setNewName,
                                // and the dialog closes.
                                String name = editTextView.getText().toString().trim();

                                // With an empty name nothing is sent to the presenter and the
                                // dialog stays open; it only dismisses itself on the setNewName
                                // branch.
                                if (name.isEmpty()) {
                                    editTextView.setError(whiteSpannedErrorMessage);
                                } else if (!isAllSpace(name)) {
                                    mPresenter.setNewName(name);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    private boolean isAllSpace(String input) {
        return input.matches("\\s");
    }

    @Override
    public void setIcon(int resourceId) {
        // Takes a drawable resource id. getContext() must be non-null here, so this is only valid
        // while the fragment is attached.
        ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
    }

    @Override
    public void setImageUri(final Uri imageUri) {
        // Decoding is delegated to the presenter, which gets the ImageView itself. It runs on the
        // UI thread because it writes into ivIcon.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.decodeImageUri(ivIcon, imageUri);
            }
        });
    }

    @Override
    public void showBluetoothDisabledMessage(final int errorResourceId) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so the presenter can report this from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), errorResourceId, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void setTemperatureUnit(final Temperature.Unit unit) {
        // Returns early while detached, because there is no activity to post to.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All four temperature adapters switch unit, disabled ones included, so swapping
                // adapters in horticulture mode still shows the current unit.
                tempMinAdapter.changeTemperatureUnit(unit);
                tempMaxAdapter.changeTemperatureUnit(unit);
                tempMaxDisabledAdapter.changeTemperatureUnit(unit);
                tempMinDisabledAdapter.changeTemperatureUnit(unit);
            }
        });

    }

    @Override
    public void setShowSensorThiSwitch(final boolean status) {
        // Sets the show-THI switch from stored state on the UI thread; this method has no detached
        // check, so the fragment must have an activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThiSwitch.setCheckedImmediately(status);
            }
        });
    }

    @Override
    public void setShowHorticultureSwitch(final boolean status) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hortiSwitch.setCheckedImmediately(status);
            }
        });
    }


    @Override
    public void disableThiViewSettings() {
        // Runs only while attached. The labels are greyed and both switches are unchecked before
        // they are disabled, so the switches end up both off and locked.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thiLabel.setTextColor(getDisabledTextColor());
                    notifThiLabel.setTextColor(getDisabledTextColor());
                    switchThiLabel.setTextColor(getDisabledTextColor());
                    thiSwitch.setCheckedImmediately(false);
                    showThiSwitch.setCheckedImmediately(false);
                    thiSwitch.setEnabled(false);
                    showThiSwitch.setEnabled(false);
                }
            });
        }
    }

    @Override
    public void setRoom(final int stringResourceId) {
        // The room arrives as a string resource id and is resolved with getString on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvRoom.setText(getString(stringResourceId));
            }
        });
    }

    @Override
    public void setPlant(final String plant) {
        // Writes the plant name straight into the profile text, the same view that
        // showProfileSelection sets and isHorticultureSettingsComplete checks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSelectedProfile.setText(plant);
            }
        });
    }

    /**
     * Asks for any image type, and CATEGORY_OPENABLE limits results to content that can be opened
     * as a stream.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // On API 19 and above the system document picker (ACTION_OPEN_DOCUMENT) handles the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        // The chooser result returns to onActivityResult under REQUEST_GALLERY_PERMISSION_CODE,
        // where data.getData() supplies the picked URI.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_PERMISSION_CODE);
    }


    /**
     * Called from outside this class through the contract, and from onRequestPermissionsResult
     * once camera permission is granted.
     */
    @Override
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output URI is created before launch. When creating it fails and it is null, a toast
        // is shown and the camera is not started.
        mCapturedImageLocationUri = IconStorageUtil.getOutputImageFromFileProvider(getContext());

        if (mCapturedImageLocationUri == null) {
            Toast.makeText(getContext(), "External storage error.", Toast.LENGTH_SHORT).show();
            return;
        }

        // EXTRA_OUTPUT makes the camera app write the full photo to this URI. The grant flags give
        // it read and write access to the FileProvider content URI.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageLocationUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The photo is picked up in onActivityResult, using mCapturedImageLocationUri rather than
        // the returned Intent.
        startActivityForResult(takePictureIntent, REQUEST_CAMERA_PERMISSION_CODE);
    }

    private void setUpRoomSettings(View view) {
        tvRoom = view.findViewById(R.id.room);
        tvRoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Room types come as string resource ids and are resolved to labels in the same
                // order, so the index i chosen in the dialog maps back to roomResourceIds[i].
                final int[] roomResourceIds = mPresenter.getAllRoomTypes();
                final String[] rooms = new String[roomResourceIds.length];

                for (int index = 0; index < roomResourceIds.length; ++index) {
                    rooms[index] = getString(roomResourceIds[index]);
                }

                new AlertDialog.Builder(getContext(), R.style.Dialog)
                        .setSingleChoiceItems(rooms, mPresenter.getSelectedRoomIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mPresenter.setSelectedRoom(i);
                                // Resets the custom image with Uri.EMPTY through
                                // changeSensorImage, so after a room change the room's default
                                // icon is no longer hidden by an old photo.
                                mPresenter.changeSensorImage(Uri.EMPTY);
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private void setUpPeriodSettings(View view) {
        tvPeriod = view.findViewById(R.id.period);
        tvPeriod.setOnClickListener(new View.OnClickListener() {
            // Held inside the anonymous listener. It is loaded from resources on the first tap and
            // reused on later taps.
            String[] validPeriods;

            @Override
            public void onClick(View view) {
                if (validPeriods == null) {
                    validPeriods = getResources().getStringArray(R.array.valid_period);
                }

                new AlertDialog.Builder(getContext(), R.style.Dialog)
                        .setSingleChoiceItems(validPeriods, mPresenter.getSelectedPeriodIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mPresenter.setSelectedPeriod(i);
                                // The label is set here directly from the array text, while
                                // setPeriod sets it from a resource id pushed by the presenter.
                                tvPeriod.setText(validPeriods[i]);
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Each data type uses the same sub-layout: a data type label, a minimum group and a maximum
     * group, each with a label, a spinner container and a spinner, plus a notification switch. The
     * pattern repeats for humidity, moisture and nutrients.
     */
    private void setUpTemperatureSettings(View view) {
        final ViewGroup temperatureSettings = view.findViewById(R.id.temperature_settings);
        final AppCompatTextView tempDataTypeLabel = temperatureSettings.findViewById(R.id.data_type_label);
        tempDataTypeLabel.setText(R.string.temperature);
        ViewGroup tempMinViewGroup = temperatureSettings.findViewById(R.id.minimum_threshold);
        tempMinAdapter = new TemperatureMinimumAdapter(getContext());
        temperatureNotifLabel = temperatureSettings.findViewById(R.id.label);
        tempMinDisabledAdapter = new TemperatureMinimumAdapter(getContext());
        // The disabled twin gets its enabled flag turned off here. It is only put on the spinner
        // later by disableThresholds.
        tempMinDisabledAdapter.setEnabled(false);
        cvTempMinSpinner = tempMinViewGroup.findViewById(R.id.spinner_container);
        tempMinLabel = tempMinViewGroup.findViewById(R.id.label);
        tempMinLabel.setText(R.string.min);

        // The selection listener forwards spinnerId, not the list position, as the new minimum;
        // the same holds for every threshold spinner below.
        tempMinSpinner = initMinSpinner(tempMinViewGroup, tempMinAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int position, int spinnerId, String label) {
                mPresenter.setNewTemperatureMinThreshold(spinnerId);
            }
        });

        // Setup the temperature max spinner
        ViewGroup tempMaxViewGroup = temperatureSettings.findViewById(R.id.maximum_threshold);
        tempMaxAdapter = new TemperatureMaximumAdapter(getContext());
        cvTempMaxSpinner = tempMaxViewGroup.findViewById(R.id.spinner_container);
        tempMaxLabel = tempMaxViewGroup.findViewById(R.id.label);
        tempMaxLabel.setText(R.string.max);
        tempMaxDisabledAdapter = new TemperatureMaximumAdapter(getContext());
        tempMaxDisabledAdapter.setEnabled(false);
        tempMaxSpinner = initMaxSpinner(tempMaxViewGroup, tempMaxAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int position, int spinnerId, String label) {
                mPresenter.setNewTemperatureMaxThreshold(spinnerId);
            }
        });

        // Linking in both directions gives each spinner of the pair a reference to the other.
        tempMinSpinner.setHigherPair(tempMaxSpinner);
        tempMaxSpinner.setLowerPair(tempMinSpinner);

        // The notification switch lives in a nested notification_settings group inside this block;
        // initNotificationView finds it and attaches the listener.
        tempSwitch = initNotificationView(temperatureSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                mPresenter.setTemperatureNotification(status);
            }
        });

        // Touches on both spinners report to this fragment, whose onTouchUp shows the
        // non-cancelable horticulture warning.
        tempMinSpinner.setOnTouchDownListener(this);
        tempMaxSpinner.setOnTouchDownListener(this);
    }

    private void setUpHumiditySettings(View view) {
        final ViewGroup humSettings = view.findViewById(R.id.humidity_settings);
        final AppCompatTextView humDataTypeLabel = humSettings.findViewById(R.id.data_type_label);
        humDataTypeLabel.setText(R.string.humidity);
        ViewGroup humMinViewGroup = humSettings.findViewById(R.id.minimum_threshold);
        humidityNotifLabel = humSettings.findViewById(R.id.label);
        humMinAdapter = new HumidityMinimumAdapter(getContext());
        humMinDisabledAdapter = new HumidityMinimumAdapter(getContext());
        humMinDisabledAdapter.setEnabled(false);
        humMinLabel = humMinViewGroup.findViewById(R.id.label);
        humMinLabel.setText(R.string.min);
        cvHumMinSpinner = humMinViewGroup.findViewById(R.id.spinner_container);
        humMinSpinner = initMinSpinner(humMinViewGroup, new HumidityMinimumAdapter(getContext()), new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int i, int id, String s) {
                mPresenter.setNewHumidityMinThreshold(id);
            }
        });

        ViewGroup humMaxViewGroup = humSettings.findViewById(R.id.maximum_threshold);
        humMaxAdapter = new HumidityMaximumAdapter(getContext());
        humMaxDisabledAdapter = new HumidityMaximumAdapter(getContext());
        humMaxDisabledAdapter.setEnabled(false);
        humMaxLabel = humMaxViewGroup.findViewById(R.id.label);
        humMaxLabel.setText(R.string.max);
        cvHumMaxSpinner = humMaxViewGroup.findViewById(R.id.spinner_container);
        humMaxSpinner = initMaxSpinner(humMaxViewGroup, new HumidityMaximumAdapter(getContext()), new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int i, int id, String s) {
                mPresenter.setNewHumidityMaxThreshold(id);
            }
        });

        // Same two-way min and max link as for temperature, here for the humidity pair.
        humMinSpinner.setHigherPair(humMaxSpinner);
        humMaxSpinner.setLowerPair(humMinSpinner);

        humSwitch = initNotificationView(humSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                mPresenter.setHumidityNotification(status);
            }
        });

        // Humidity spinners share this fragment as touch listener, just as the temperature
        // spinners do.
        humMinSpinner.setOnTouchDownListener(this);
        humMaxSpinner.setOnTouchDownListener(this);
    }

    private void setUpThiSettings(View view) {
        // thiSettings holds the THI notification switch and the trial label; enableThiSettings
        // holds the label of the show-THI switch.
        thiSettings = view.findViewById(R.id.thi_settings);
        vThiSeparator = view.findViewById(R.id.thi_line_separator);
        final ViewGroup enableThiSettings = view.findViewById(R.id.enable_thi_settings);
        thiLabel = thiSettings.findViewById(R.id.data_type_label);
        thiLabel.setText(R.string.thi);
        notifThiLabel = thiSettings.findViewById(R.id.label);
        switchThiLabel = enableThiSettings.findViewById(R.id.label);
        thiTrialLabel = thiSettings.findViewById(R.id.free_thi_trial);
        // The notification switch and the show-THI switch both use the id notif_switch, but they
        // are looked up under different parent groups, so they are different views.
        thiSwitch = initNotificationView(thiSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                mPresenter.setThiNotification(status);
            }
        });
        // Turning show-THI off first stores the choice, then forces the notification off through
        // setThiNotificationSwitch. Turning it on only re-enables the notification switch and
        // leaves it unchecked.
        showThiSwitch = initShowThiSwitchView(thiSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mPresenter.setShowSensorThi(b);
                setThiNotificationSwitch(b);
            }
        });

    }

    private void setUpMoistureSettings(View view) {
        final ViewGroup moistSettings = view.findViewById(R.id.moisture_settings);
        final AppCompatTextView moistDatatypeLabel = moistSettings.findViewById(R.id.data_type_label);
        moistDatatypeLabel.setText(R.string.moisture);
        ViewGroup moistureMinView = moistSettings.findViewById(R.id.minimum_threshold);
        moistMinAdapter = new MoistureMinimumAdapter(getContext());
        moistMinDisabledAdapter = new MoistureMinimumAdapter(getContext());
        moistMinDisabledAdapter.setEnabled(false);
        cvMoistMinSpinner = moistureMinView.findViewById(R.id.spinner_container);
        moistMinLabel = moistureMinView.findViewById(R.id.label);
        moistMinLabel.setText(R.string.min);
        moistMinSpinner = initMinSpinner(moistureMinView, moistMinAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int i, int id, String s) {
                mPresenter.setNewMoistureMinThreshold(id);
            }
        });

        ViewGroup moistureMaxView = moistSettings.findViewById(R.id.maximum_threshold);
        moistMaxAdapter = new MoistureMaximumAdapter(getContext());
        cvMoistMaxSpinner = moistureMaxView.findViewById(R.id.spinner_container);
        moistMaxLabel = moistureMaxView.findViewById(R.id.label);
        moistMaxLabel.setText(R.string.max);
        moistMaxDisabledAdapter = new MoistureMaximumAdapter(getContext());
        moistMaxDisabledAdapter.setEnabled(false);
        moistMaxSpinner = initMaxSpinner(moistureMaxView, moistMaxAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int i, int id, String s) {
                mPresenter.setNewMoistureMaxThreshold(id);
            }
        });

        // Same two-way min and max link as for temperature and humidity, here for moisture.
        moistMinSpinner.setHigherPair(moistMaxSpinner);
        moistMaxSpinner.setLowerPair(moistMinSpinner);

        moistSwitch = initNotificationView(moistSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                mPresenter.setMoistureNotification(status);
            }
        });

        moistMinSpinner.setOnTouchDownListener(this);
        moistMaxSpinner.setOnTouchDownListener(this);
    }


    /**
     * Only the nutrient minimum is offered for editing; the maximum group is still fully wired but
     * hidden.
     */
    private void setUpNutrientSettings(View view) {
        final ViewGroup nutriSettings = view.findViewById(R.id.nutrient_settings);
        final AppCompatTextView nutriDataTypeLabel = nutriSettings.findViewById(R.id.data_type_label);
        nutriDataTypeLabel.setText(R.string.nutrient);
        ViewGroup nutriMinViewGroup = nutriSettings.findViewById(R.id.minimum_threshold);
        final int minValue[] = new int[1];
        nutriMinAdapter = new NutrientMinimumAdapter(getContext());
        nutriMinDisabledAdapter = new NutrientMinimumAdapter(getContext());
        nutriMinDisabledAdapter.setEnabled(false);
        cvNutriMinSpinner = nutriMinViewGroup.findViewById(R.id.spinner_container);
        nutriMinLabel = nutriMinViewGroup.findViewById(R.id.label);
        nutriMinLabel.setText(R.string.min);
        nutriMinSpinner = initMinSpinner(nutriMinViewGroup, nutriMinAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int i, int id, String s) {
                minValue[0] = id;
                mPresenter.setNewNutrientMinThreshold(id);
            }
        });

        ViewGroup nutriMaxViewGroup = nutriSettings.findViewById(R.id.maximum_threshold);
        // INVISIBLE keeps the maximum group's space in the layout, unlike GONE, so the visible
        // minimum group does not shift position.
        nutriMaxViewGroup.setVisibility(View.INVISIBLE);
        nutriMaxAdapter = new NutrientMaximumAdapter(getContext());
        cvNutriMaxGoneSpinner = nutriMaxViewGroup.findViewById(R.id.spinner_container);
        nutriMaxLabel = nutriMaxViewGroup.findViewById(R.id.label);
        nutriMaxLabel.setText(R.string.max);
        nutriMaxLabel.setVisibility(View.INVISIBLE);
        nutriMaxDisabledAdapter = new NutrientMaximumAdapter(getContext());
        nutriMaxDisabledAdapter.setEnabled(false);
        nutriMaxGoneSpinner = initMaxSpinner(nutriMaxViewGroup, nutriMaxAdapter, new CustomSpinner.OnClimateDataSelectedListener() {
            @Override
            public void onItemSelected(int i, int id, String s) {
                mPresenter.setNewNutrientMaxThreshold(id);
            }
        });

        // Nutrient notifications are toggled independently of the hidden maximum spinner.
        nutriSwitch = initNotificationView(nutriSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                mPresenter.setNutrientNotification(status);
            }
        });

        nutriMinSpinner.setOnTouchDownListener(this);
        nutriMaxGoneSpinner.setOnTouchDownListener(this);
    }

    /**
     * Shows the trial label with the text returned by the presenter's getThiTrialPeriod.
     */
    @Override
    public void setUpFreeTrialLabel() {
        thiTrialLabel.setText(mPresenter.getThiTrialPeriod());
        thiTrialLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideThiTrialLabel() {
        // GONE rather than INVISIBLE, so the label takes no space once hidden.
        thiTrialLabel.setVisibility(View.GONE);
    }

    /**
     * Called from the show-THI listener and also by the presenter. When THI is disabled, the
     * presenter is told first, then the label is greyed and the switch is unchecked and locked.
     * When it is enabled, the switch is only unlocked and keeps its current unchecked state.
     */
    @Override
    public void setThiNotificationSwitch(boolean isEnabled) {
        if (!isEnabled) { //Thi is not enabled for this sensor
            mPresenter.setThiNotification(false);
            notifThiLabel.setTextColor(getDisabledTextColor());
            thiSwitch.setChecked(false);
            thiSwitch.setEnabled(false);
        } else {
            notifThiLabel.setTextColor(getEnabledTextColor());
            thiSwitch.setEnabled(true);
        }
    }

    /**
     * Wires the horticulture block: the profile card and the seeding date card go through the
     * presenter, which replies with showProfileSelectionDialog and showSeedingDateCalendar. The
     * growing profile card opens the horticulture web page.
     */
    private void setUpHorticultureSettings(View view) {
        horticultureSettings = view.findViewById(R.id.horticulture_settings);
        vHorticultureSeparator = view.findViewById(R.id.horticulture_line_separator);
        horticultureLabel = horticultureSettings.findViewById(R.id.data_type_label);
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
            public void onClick(View view) {
                mPresenter.prepareProfileSelection();
            }
        });
        cvSelectSeedingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.prepareSeedingDate();
            }
        });
        cvGrowingProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AirComfortWebsiteUtility.goToHorticulturePage(getContext());
            }
        });

        // Turning horticulture on locks the thresholds and then asks the presenter for the
        // profile's values with refreshThresholds. Turning it off only unlocks the thresholds.
        hortiSwitch = initHorticultureModeView(horticultureSettings, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setHorticultureMode(isChecked);
                if (isChecked) {
                    disableThresholds();
                    mPresenter.refreshThresholds();
                } else {
                    enableThresholds();
                }
            }
        });
    }

    /**
     * Restores the temperature, humidity, moisture and nutrient-minimum spinners: enabled, normal
     * label and card colours, and the active adapters back in place.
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

        moistMinSpinner.setEnabled(true);
        moistMaxSpinner.setEnabled(true);
        // The nutrient maximum stays disabled, invisible and on its disabled adapter here as in
        // disableThresholds, so enabling never brings it back.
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
        // Replacing an adapter can drop the shown selection, so the presenter is asked to refresh
        // the spinners after all adapters are set.
        mPresenter.refreshSpinners();
    }

    @Override
    public boolean showNewHortiChangesDialog() {
        // Returns isShowing() right after show(). This relies on the dialog built in
        // onActivityCreated.
        newHortiChangesDialog.show();
        return newHortiChangesDialog.isShowing();
    }

    /**
     * Mirror of enableThresholds: greys labels and cards, disables the spinners and puts the
     * disabled adapters on them, then asks the presenter to refresh the selections.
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

    /**
     * Each data type block has a nested notification_settings group containing its own
     * notif_switch.
     */
    private CustomSwitch initNotificationView(ViewGroup parent, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        ViewGroup notifSwitchViewGroup = parent.findViewById(R.id.notification_settings);
        final CustomSwitch notifSwitch = notifSwitchViewGroup.findViewById(R.id.notif_switch);

        notifSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        return notifSwitch;
    }

    /**
     * parent is the horticulture_settings view itself. findViewById checks the view's own id
     * before its children, so the group found here is parent.
     */
    private CustomSwitch initHorticultureModeView(ViewGroup parent, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        ViewGroup notifHortiModeViewGroup = parent.findViewById(R.id.horticulture_settings);
        final CustomSwitch horticultureModeSwitch = notifHortiModeViewGroup.findViewById(R.id.horticulture_mode_switch);

        // The switch is checked before its listener is attached, so this first state does not call
        // the presenter or disableThresholds while onCreateView is still running.
        horticultureModeSwitch.setCheckedImmediately(true);
        horticultureModeSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        return horticultureModeSwitch;
    }

    /**
     * Looks for enable_thi_settings under thiSettings and takes its notif_switch, a different
     * switch from the THI notification one.
     */
    private CustomSwitch initShowThiSwitchView(ViewGroup parent, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        ViewGroup notifShowThiSwitchViewGroup = parent.findViewById(R.id.enable_thi_settings);
        final CustomSwitch showThiSwitch = notifShowThiSwitchViewGroup.findViewById(R.id.notif_switch);

        showThiSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        return showThiSwitch;
    }

    /**
     * initMinSpinner and initMaxSpinner both delegate to initSpinner unchanged; the min and max
     * role comes only from setHigherPair and setLowerPair in the setUp methods.
     */
    private CustomSpinner initMinSpinner(ViewGroup parent, CustomSpinnerAdapter adapter, CustomSpinner.OnClimateDataSelectedListener listener) {
        return initSpinner(parent, adapter, listener);
    }

    private CustomSpinner initMaxSpinner(ViewGroup parent, CustomSpinnerAdapter adapter, CustomSpinner.OnClimateDataSelectedListener listener) {
        return initSpinner(parent, adapter, listener);
    }

    /**
     * Every minimum and maximum group holds a spinner with the same R.id.spinner, so the lookup
     * depends on which group is passed in. The listener is attached before the adapter is set.
     */
    private CustomSpinner initSpinner(ViewGroup parent, CustomSpinnerAdapter adapter, CustomSpinner.OnClimateDataSelectedListener listener) {
        CustomSpinner spinner = parent.findViewById(R.id.spinner);

        spinner.setOnClimateDataSelectedListener(listener);
        spinner.setAdapter(adapter);
        return spinner;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter starts on every resume.
        mPresenter.start();
    }

    @Override
    public void onStop() {
        // The presenter stops before the framework's own onStop processing.
        mPresenter.stop();
        super.onStop();
    }

    @Override
    public void setPresenter(InfoSettingsContract.Presenter presenter) {
        // Guava's checkNotNull throws NullPointerException for a null presenter, so the fault
        // shows up here rather than later in a listener.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done saves straight away unless horticulture mode is on, in which case both the profile
        // and the seeding date must be chosen first. Otherwise a dialog explains what is still
        // required and nothing is saved.
        switch (item.getItemId()) {
            case R.id.action_done:
                if (mPresenter.isHorticultureModeOn()) {
                    if (isHorticultureSettingsComplete()) {
                        mPresenter.save();
                    } else {
                        showRequiredMessage();
                    }
                } else {
                    mPresenter.save();
                }
                return true;
            // The toolbar up arrow and the cancel action both fall through to discard.
            case android.R.id.home:
            case R.id.action_cancel:
                mPresenter.discard();
                return true;
        }
        // Other items return false so that other handlers can process them.
        return false;
    }

    private boolean isHorticultureSettingsComplete() {
        // Complete means neither text view still shows the press_to_select placeholder that
        // showProfileSelection and showDefaultSeedingDate write when there is no value.
        return !tvSelectedProfile.getText().equals(getResources().getString(R.string.press_to_select)) &&
                !tvSelectedSeedingDate.getText().equals(getResources().getString(R.string.press_to_select));
    }

    private void showRequiredMessage() {
        // Cannot be cancelled; OK only dismisses it and leaves the screen and its unsaved edits as
        // they were.
        new AlertDialog.Builder(getContext(), R.style.Dialog)
            .setMessage(R.string.horticulture_settings_fill_up_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            })
            .create()
            .show();
    }

    @Override
    public void showInfoPage() {
        // Finishes without calling setResult, so the caller gets the activity's default result.
        getActivity().finish();
    }

    @Override
    public void showHomePage() {
        // RESULT_OK is set before finish() so that the calling activity receives it.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void showProfileSelectionDialog() {
        // The names are built in the same order as allPlants, so the index i chosen in the dialog
        // identifies both the plant and allPlantNames[i].
        final List<PlantsData> allPlants = mPresenter.getAllPlants();
        final String[] allPlantNames = new String[allPlants.size()];

        for (int index = 0; index < allPlants.size(); index++) {
            allPlantNames[index] = allPlants.get(index).getName();

        }
        new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setSingleChoiceItems(allPlantNames, mPresenter.getSelectedPlant(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Choosing a plant stores it and then asks for that profile's thresholds,
                        // before closing the dialog.
                        mPresenter.setSelectedPlant(i, allPlantNames[i]);
                        mPresenter.refreshThresholds();
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showSeedingDateCalendar(DateTime dateTime) {
        // Joda-Time months run 1 to 12 and this picker counts from 0, so March goes in as 2 and
        // comes back as 2, which the callback turns into 3 for setSeedingDateFormat.
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int i, int i1, int i2) {
                mPresenter.setSeedingDateFormat(i, i1 + 1, i2);
            }
        }, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
        // This picker is shown through the activity's FragmentManager, not the one from
        // getFragmentManager() used for RoomDialog.
        dialog.show(getActivity().getSupportFragmentManager(), "calendar");
    }

    @Override
    public void enableHorticulture() {
        // Enables and recolours the three horticulture cards and their texts; disableHorticulture
        // below reverses each step.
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

    @Override
    public void showHorticultureSettings() {
        // The separator and the block are shown together; the hide method uses GONE so the block
        // takes no space.
        vHorticultureSeparator.setVisibility(View.VISIBLE);
        horticultureSettings.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHorticultureSettings() {
        vHorticultureSeparator.setVisibility(View.GONE);
        horticultureSettings.setVisibility(View.GONE);
    }

    @Override
    public void setHorticultureModeSwitch(final boolean status) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hortiSwitch.setCheckedImmediately(status);
            }
        });
    }

    @Override
    public void showProfileSelection(final String selectedProfile) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty profile shows the press_to_select placeholder, the text that
                // isHorticultureSettingsComplete treats as not yet chosen.
                if (selectedProfile.isEmpty()) {
                    tvSelectedProfile.setText(getResources().getString(R.string.press_to_select));
                } else {
                    tvSelectedProfile.setText(selectedProfile);
                }
            }
        });
    }
    @Override
    public void showDefaultSeedingDate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The placeholder put here counts as no seeding date in
                // isHorticultureSettingsComplete.
                tvSelectedSeedingDate.setText(getResources().getString(R.string.press_to_select));
            }
        });
    }

    @Override
    public void showSeedingDate(final String seedingDate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSelectedSeedingDate.setText(String.valueOf(seedingDate));
            }
        });
    }

    @Override
    public void refreshSpinner(Threshold temperature, Threshold humidity, Threshold moisture, Threshold nutrient) {
        // Each null threshold is skipped, leaving those spinners as they were. In every pair the
        // maximum is set before the minimum.
        if (temperature != null) {
            tempMaxSpinner.setSelectedItem(temperature.getMax());
            tempMinSpinner.setSelectedItem(temperature.getMin());
        }
        if (humidity != null) {
            humMaxSpinner.setSelectedItem(humidity.getMax());
            humMinSpinner.setSelectedItem(humidity.getMin());
        }
        if (moisture != null) {
            moistMaxSpinner.setSelectedItem(moisture.getMax());
            moistMinSpinner.setSelectedItem(moisture.getMin());
        }
        if (nutrient != null) {
            nutriMaxGoneSpinner.setSelectedItem(nutrient.getMax());
            nutriMinSpinner.setSelectedItem(nutrient.getMin());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the done and cancel actions that onOptionsItemSelected handles.
        inflater.inflate(R.menu.info_settings_menu, menu);
    }

    @Override
    public void setName(String name) {
        tvName.setText(name);
    }

    @Override
    public void setPeriod(int stringResourceId) {
        // Unlike setRoom, this is not posted to the UI thread, so callers must already be on it.
        tvPeriod.setText(stringResourceId);
    }

    @Override
    public void setTemperatureThreshold(final Threshold temperatureThreshold) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null threshold leaves the spinners and the switch unchanged. Otherwise both
                // bounds are selected and the notification switch follows isEnabled.
                if (temperatureThreshold != null) {
                    tempMaxSpinner.setSelectedItem(temperatureThreshold.getMax());
                    tempMinSpinner.setSelectedItem(temperatureThreshold.getMin());
                    tempSwitch.setCheckedImmediately(temperatureThreshold.isEnabled());
                }
            }
        });
    }

    @Override
    public void setHumidityThreshold(final Threshold humidityThreshold) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (humidityThreshold != null) {
                    humMaxSpinner.setSelectedItem(humidityThreshold.getMax());
                    humMinSpinner.setSelectedItem(humidityThreshold.getMin());
                    humSwitch.setCheckedImmediately(humidityThreshold.isEnabled());
                }
            }
        });
    }

    @Override
    public void setThiThreshold(final Threshold thiThreshold) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // THI has no spinners here, so only its notification switch is set from the stored
                // threshold.
                thiSwitch.setCheckedImmediately(thiThreshold.isEnabled());
            }
        });
    }

    @Override
    public void setMoistureThreshold(final Threshold moistureThreshold) {
        // Returns early while detached, then applies the values on the UI thread, skipping a null
        // threshold.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (moistureThreshold != null) {
                    moistMaxSpinner.setSelectedItem(moistureThreshold.getMax());
                    moistMinSpinner.setSelectedItem(moistureThreshold.getMin());
                    moistSwitch.setCheckedImmediately(moistureThreshold.isEnabled());
                }
            }
        });
    }

    @Override
    public void setNutrientThreshold(final Threshold nutrientThreshold) {
        // Same detached check and null skip as for moisture, here for the nutrient spinners and
        // switch.
        if (getActivity() == null) {
            return;
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nutrientThreshold != null) {
                        nutriMaxGoneSpinner.setSelectedItem(nutrientThreshold.getMin());
                        nutriMinSpinner.setSelectedItem(nutrientThreshold.getMin());
                        nutriSwitch.setCheckedImmediately(nutrientThreshold.isEnabled());
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        // Finishes the hosting activity without setting a result.
        getActivity().finish();
    }

    @Override
    public void showDiscardDialog() {
        // Discard closes the screen through close(). Cancel only dismisses the dialog, leaving the
        // screen open with its edits intact.
        new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setTitle(R.string.discard_changes)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        close();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE:
                // An empty grantResults array, which Android delivers when a request is
                // interrupted, counts as denied here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(getContext(), "CAMERA_ACCESS Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_GALLERY_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(getContext(), "GALLERY_ACCESS Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out, is ignored, and the
        // current image stays.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE:
                // The camera result carries the photo at the URI chosen in openCamera, not in
                // data.
                mPresenter.setImageUri(mCapturedImageLocationUri);
                break;
            case REQUEST_GALLERY_PERMISSION_CODE:
                mPresenter.setImageUri(data.getData());
                break;
        }
    }

    @Override
    public void onTouchUp() {
        // Shown on every touch callback from a threshold spinner. It cannot be cancelled, and OK
        // only dismisses it.
        new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.horticulture_warning_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * State maps ENABLE and DISABLE to colour resource ids, which are resolved here. The four
     * helpers need the fragment attached for getResources().
     */
    private int getEnabledTextColor() {
        return getResources().getColor(State.ENABLE.getTextColor());
    }

    private int getEnabledBackgroundColor() {
        return getResources().getColor(State.ENABLE.getBackgroundColor());
    }

    private int getDisabledTextColor() {
        return getResources().getColor(State.DISABLE.getTextColor());
    }

    private int getDisabledBackgroundColor() {
        return getResources().getColor(State.DISABLE.getBackgroundColor());
    }
}
