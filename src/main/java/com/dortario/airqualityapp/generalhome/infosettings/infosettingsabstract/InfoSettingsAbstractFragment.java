/*
 * Base fragment for info-settings screens that wires shared widgets to the presenter held in
 * mPresenter: name, room, icon, period, email switch, notification switches and threshold
 * spinners. Click handlers open AlertDialogs and pass the user's choice to the presenter, which
 * calls setters such as setName, setRoom and setIcon. Custom images come from the camera or the
 * gallery, and onActivityResult passes room index 0 and the image URI to the presenter. The setUp
 * methods must run on the inflated view before any setter touches the widgets they look up.
 * mPresenter must be assigned before onResume, which starts it; onStop stops it.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.info.dialog.IconListAdapter;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomDialog;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomIcon;
import com.dortario.airqualityapp.generalhome.infosettings.State;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSpinner;
import com.dortario.airqualityapp.generalhome.infosettings.view.CustomSwitch;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.CustomSpinnerAdapter;
import com.dortario.airqualityapp.generalhome.login.LoginActivity;
import com.dortario.airqualityapp.generalhome.upgrade.FirmwareUpgradeActivity;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconStorageUtil;

/**
 * Also acts as the spinners' touch listener, so onTouchUp below shows the horticulture warning for
 * any CustomSpinner that registers this fragment.
 */
public abstract class InfoSettingsAbstractFragment<P extends InforSettingsAbstractPresenter> extends Fragment
        implements CustomSpinner.OnTouchListener {
    private AppCompatTextView tvName;
    private AppCompatTextView tvRoom;
    private AppCompatTextView tvPeriod;
    private AppCompatImageView ivIcon;
    /**
     * Besides calling presenter methods, the email switch writes the presenter's
     * mEmailNotificationEnabled field directly.
     */
    public P mPresenter;
    protected CustomSwitch emailNotifSwitch;
    /**
     * Set by openCamera before the camera starts; onActivityResult reads this field instead of the
     * result intent, because the camera writes to this location.
     */
    private Uri mCapturedImageLocationUri;


    /**
     * Turning the switch on while logged out does not set the flag; a login prompt appears
     * instead. Any dismissal of that prompt, including after Login Now, unchecks the switch. That
     * re-enters this listener with isChecked false, so the presenter flag ends up false and the
     * user must switch it on again after logging in.
     */
    protected void setupEmailNotifSwitch(View view){
        emailNotifSwitch = view.findViewById(R.id.email_notif_switch);
        emailNotifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked && !isLoggedIn()){
                    new AlertDialog.Builder(getContext(), R.style.Dialog)
                            .setMessage("You are required to login first to receive email notifications.")
                            .setCancelable(true)
                            .setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    // Started from the activity, so the login result goes to the
                                    // hosting activity rather than to this fragment's
                                    // onActivityResult.
                                    getActivity().startActivityForResult(intent, LoginActivity.LOGIN);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            emailNotifSwitch.setChecked(false);
                        }
                    }).create().show();
                }else{
                    // Reached for every uncheck and for a check while logged in, so the presenter
                    // flag always mirrors the switch in these cases.
                    mPresenter.mEmailNotificationEnabled = isChecked;
                }
            }
        });
    }

    /**
     * Returns false when the fragment is detached, which the email switch treats the same as
     * logged out.
     */
    protected boolean isLoggedIn() {
        if(getContext() != null){
            return Injection.provideAppSettings(getContext()).isUserLoggedIn();
        }
        return false;
    }
    public void openFirmwareUpgradePage() {
        Intent intent = new Intent(getContext(), FirmwareUpgradeActivity.class);
        startActivity(intent);
    }
    public void setUpRoomIcon(View view) {
        ivIcon = view.findViewById(R.id.icon);
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoomIcons();
            }
        });
    }

    /**
     * The dialog offers camera, gallery or a built-in icon; picking an icon passes Uri.EMPTY to
     * clear any custom image.
     */
    public void showRoomIcons() {
        final RoomDialog roomDialog = new RoomDialog();
        roomDialog.setCameraOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.tryToOpenCamera();
            }
        });
        roomDialog.setGalleryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        roomDialog.setAdapter(new IconListAdapter(getContext(),
                mPresenter.getDefaultIconResId(), new RoomDialog.OnIconClickListener() {
            @Override
            public void onIconClick(RoomIcon roomIcon) {
                mPresenter.setSelectedRoom(roomIcon.getPosition());
                mPresenter.setImageUri(Uri.EMPTY);
                roomDialog.dismiss();
            }
        }));
        roomDialog.show(getFragmentManager(), "room");
    }

    public void setUpNameSettings(View view) {
        // The empty-name error text is wrapped in a white font tag so it shows in the dialog
        // style.
        final Spanned whiteSpannedErrorMessage = Html.fromHtml("<font color='#ffffff'>"
                + getResources().getText(R.string.add_sensor_name) + "</font>");
        tvName = view.findViewById(R.id.name);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.edittext_view, null);
                final EditText editTextView = view.findViewById(R.id.nameField);
                editTextView.setText(mPresenter.getName());
                final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                        .setTitle(R.string.enter_name)
                        .setMessage(R.string.changing_field)
                        .setView(view)
                        .setPositiveButton(R.string.accept, null)
                        .create();

                // Custom click handler keeps the dialog open while the input is invalid
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Trimming turns input made only of spaces into the empty string,
                                // so such input also gets the error and keeps the dialog open.
                                String newName = editTextView.getText().toString().trim();
                                if (newName.isEmpty()) {
                                    editTextView.setError(whiteSpannedErrorMessage);
                                    return;
                                }
                                if (isAllSpace(newName)) {
                                    return;
                                }
                                mPresenter.setNewName(newName);
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Returns true only for one or more whitespace characters; "" gives false because the pattern
     * needs at least one match.
     */
    public boolean isAllSpace(String str) {
        return str.matches("\\s+");
    }


    /**
     * ivIcon is looked up in setUpRoomIcon, so that must run first.
     */
    public void setIcon(final int iconResId) {
        ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconResId));
    }

    /**
     * Runs on the UI thread through runOnUiThread, which runs the task at once if already there;
     * getActivity() must be non-null when called.
     */
    public void setImageUri(final Uri imageUri) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.decodeImageUri(ivIcon, imageUri);
            }
        });
    }

    public void showBluetoothDisabledMessage(int errorResourceId) {
        final int errorResource = errorResourceId;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), errorResource, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The argument is a string resource id, resolved on the UI thread into tvRoom from
     * setUpRoomSettings.
     */
    public void setRoom(final int roomLabelId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvRoom.setText(getString(roomLabelId));
            }
        });
    }

    /**
     * Launched with the fragment's own startActivityForResult, so the pick returns here as
     * GALLERY_REQUEST; from KitKat on the chooser uses ACTION_OPEN_DOCUMENT.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), RoomDialog.GALLERY_REQUEST);
    }

    /**
     * If no output URI can be made, only a toast appears and no camera starts, so onActivityResult
     * never sees CAMERA_REQUEST for that attempt.
     */
    public void openCamera() {
        Intent cameraIntentImage = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri tempImageUri = IconStorageUtil.getOutputImageFromFileProvider(getContext());
        mCapturedImageLocationUri = tempImageUri;
        if (mCapturedImageLocationUri == null) {
            Toast.makeText(getContext(), "External storage error.", Toast.LENGTH_SHORT).show();
        } else {
            cameraIntentImage.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mCapturedImageLocationUri);
            // Lets the camera app read and write the content URI it is told to save into.
            cameraIntentImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntentImage, RoomDialog.CAMERA_REQUEST);
        }
    }

    public void setUpRoomSettings(View view) {
        tvRoom = view.findViewById(R.id.room);
        tvRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels keep the order of getAllRoomTypes, so the dialog position `which` is
                // passed straight back as the room index.
                int[] allRoomTypes = mPresenter.getAllRoomTypes();
                String [] roomTypes = new String[allRoomTypes.length];
                for (int i = 0; i < allRoomTypes.length; i++) {
                    roomTypes[i] = getString(allRoomTypes[i]);
                }
                new AlertDialog.Builder(getContext(), R.style.Dialog)
                        .setSingleChoiceItems(roomTypes,
                                mPresenter.getSelectedRoomIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.setSelectedRoom(which);
                                mPresenter.setImageUri(Uri.EMPTY);
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    public void setUpPeriodSettings(View view) {
        tvPeriod = view.findViewById(R.id.period);
        tvPeriod.setOnClickListener(new View.OnClickListener() {
            // Loaded on the first click and kept in the listener for later clicks.
            String[] validPeriods;

            @Override
            public void onClick(View v) {
                if (validPeriods == null) {
                    validPeriods = getResources().getStringArray(R.array.valid_period);
                }
                new AlertDialog.Builder(getContext(), R.style.Dialog)
                        .setSingleChoiceItems(validPeriods, mPresenter.getSelectedPeriodIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.setSelectedPeriod(which);
                                // The period label is set here from the chosen entry, without
                                // waiting for the presenter to call setPeriod.
                                tvPeriod.setText(validPeriods[which]);
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Looks for the switch inside the included notification_settings layout of the given root and
     * returns it after attaching the listener.
     */
    public CustomSwitch initNotificationView(ViewGroup notificationRoot, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        ViewGroup includeNotification = notificationRoot.findViewById(R.id.notification_settings);
        CustomSwitch notificationSwitch = includeNotification.findViewById(R.id.notif_switch);
        notificationSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        return notificationSwitch;
    }

    /**
     * The min and max variants both delegate to initSpinner, which finds R.id.spinner inside the
     * given view, so each bound needs its own container.
     */
    public CustomSpinner initMinSpinner(ViewGroup trialView,
                                        CustomSpinnerAdapter minSpinnerAdapter,
                                        CustomSpinner.OnClimateDataSelectedListener
                                                onMinSpinnerSelectedListener) {
        return initSpinner(trialView, minSpinnerAdapter, onMinSpinnerSelectedListener);
    }

    public CustomSpinner initMaxSpinner(ViewGroup trialView,
                                        CustomSpinnerAdapter maxSpinnerAdapter,
                                        CustomSpinner.OnClimateDataSelectedListener
                                                onMaxSpinnerSelectedListener) {
        return initSpinner(trialView, maxSpinnerAdapter,
                onMaxSpinnerSelectedListener);
    }

    public CustomSpinner initSpinner(ViewGroup thresholdDialogView, CustomSpinnerAdapter adapter,
                                     CustomSpinner.OnClimateDataSelectedListener onClimateDataSelectedListener) {
        CustomSpinner spinner = thresholdDialogView.findViewById(R.id.spinner);
        spinner.setOnClimateDataSelectedListener(onClimateDataSelectedListener);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * Finishes without setting a result, unlike showHomePage, which reports RESULT_OK first.
     */
    public void showInfoPage() {
        getActivity().finish();
    }

    public void showHomePage() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.info_settings_menu, menu);
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setPeriod(int id) {
        tvPeriod.setText(id);
    }

    public void close() {
        getActivity().finish();
    }

    public void showDiscardDialog() {
        new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setTitle(R.string.discard_changes)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 retries the camera and 2 the gallery once granted; an empty grantResults
        // array, as from a cancelled request, counts as denial.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(getContext(), "CAMERA_ACCESS Denied",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(getContext(), "GALLERY_ACCESS Denied",
                            Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or gallery results are ignored, so the current room and image stay as
        // they were.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == RoomDialog.CAMERA_REQUEST) {
            // Room index 0 is paired with a custom image in both branches, and the room is set
            // before the URI.
            mPresenter.setSelectedRoom(0);
            mPresenter.setImageUri(mCapturedImageLocationUri);
        } else if (requestCode == RoomDialog.GALLERY_REQUEST) {
            mPresenter.setSelectedRoom(0);
            // For the gallery the picked URI comes in the result intent, unlike the camera path.
            Uri selectedImage = data.getData();
            mPresenter.setImageUri(selectedImage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started on every resume, not only once, and stopped again in onStop.
        mPresenter.start();
    }

    @Override
    public void onStop() {
        mPresenter.stop();
        super.onStop();
    }

    @Override
    public void onTouchUp() {
        // Not cancelable, so only OK closes this warning.
        new AlertDialog.Builder(getContext(), R.style.Dialog).setMessage(R.string.horticulture_warning_message)
                .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The four color getters resolve the ENABLE and DISABLE State resources into color values for
     * enabling or disabling widgets.
     */
    public int getEnabledTextColor() {
        return getResources().getColor(State.ENABLE.getTextColor());

    }

    public int getEnabledBackgroundColor() {
        return getResources().getColor(State.ENABLE.getBackgroundColor());
    }

    public int getDisabledTextColor() {
        return getResources().getColor(State.DISABLE.getTextColor());
    }

    public int getDisabledBackgroundColor() {
        return getResources().getColor(State.DISABLE.getBackgroundColor());
    }



    /**
     * setChecked fires the listener when the state changes. true therefore also updates
     * mPresenter.mEmailNotificationEnabled, or shows the login prompt when the user is logged out.
     */
    public void setEmailNotifSwitch(boolean isOn) {
        emailNotifSwitch.setChecked(isOn);
    }
}
