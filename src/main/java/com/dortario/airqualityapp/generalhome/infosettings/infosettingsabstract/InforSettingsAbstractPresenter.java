/*
 * Backs a sensor's info-settings screen with a shared abstract presenter. It holds the user's
 * edited name, period, room and icon path next to the original SensorData, and mirrors each edit
 * to the view. Saving runs through invokeWritePropertyService, then prepareCommandInput, which
 * combines inputDevice and inputParameter into one WRITE_PROPERTY command for the ServiceInvoker.
 * Only values that differ from the original sensor are written, and a BleConnectionException is
 * shown through the view. The constructor rejects any null dependency and registers itself with
 * the view. Subclasses must set mSensorType before any room-label or default-icon method runs.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AppLifeCycle;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureManager;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureValidator;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;
import com.dortario.airqualityapp.generalhome.util.permission.CameraPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class InforSettingsAbstractPresenter<V extends InfoSettingsContractAbstract.View> implements InfoSettingsContractAbstract.Presenter {

    final private String TAG = "InfoSettingsAbstract";

    /**
     * mSensorType must be set by subclasses, as getDefaultRoomType()
     * and getDefaultIconResId() depend on it.
     */

    public DeviceType mSensorType;

    /**
     * Serves both as the room id passed to RoomType lookups and as the index returned by
     * getSelectedRoomIndex.
     */
    public int mNewRoomId;
    public boolean mEmailNotificationEnabled;
    public String mNewName;
    public String mIconPath;
    /**
     * Holds a period value taken from mPeriods, not a spinner position, so it can be compared
     * directly with the original sensor's period.
     */
    public int mNewPeriod;
    /**
     * Spinner positions index into this list, so setSelectedPeriod and getSelectedPeriodIndex
     * convert between a position and a period value through it.
     */
    public List<Integer> mPeriods = TktPeriod.getList();


    /**
     * Baseline for change detection in inputParameter and hasDevicePropertyChanged, and the source
     * of address, name and type for the command's target device.
     */
    public SensorData mOriginalSensor;

    public ServiceInvoker mInvoker;
    public CameraPermission mCameraPermission;
    public AppSettings mAppSettings;
    public SensorRepository mSensorRepository;
    public InAppPurchaseRepository mInAppPurchaseRepository;
    public HorticultureManager mHorticultureManager;
    public HorticultureValidator mHorticultureValidator;
    public IconUtil mIconUtil;

    final private InfoSettingsContractAbstract.View mView;


    public InforSettingsAbstractPresenter(@NonNull V view, @NonNull SensorData originalSensor,
                                  @NonNull ServiceInvoker invoker,
                                  @NonNull CameraPermission cameraPermission,
                                  @NonNull SensorRepository sensorRepository,
                                  @NonNull IconUtil iconUtil,
                                  @NonNull AppSettings appSettings,
                                  @NonNull InAppPurchaseRepository inAppPurchaseRepository,
                                  @NonNull HorticultureManager horticultureManager,
                                  @NonNull HorticultureValidator horticultureValidator,
                                  @NonNull AppLifeCycle appLifeCycle) {

        mOriginalSensor = Preconditions.checkNotNull(originalSensor);
        mInvoker = Preconditions.checkNotNull(invoker);
        mCameraPermission = Preconditions.checkNotNull(cameraPermission);
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mInAppPurchaseRepository = Preconditions.checkNotNull(inAppPurchaseRepository);
        mHorticultureManager = Preconditions.checkNotNull(horticultureManager);
        mHorticultureValidator = Preconditions.checkNotNull(horticultureValidator);

        mIconUtil = Preconditions.checkNotNull(iconUtil);
        mView = Preconditions.checkNotNull(view);
        // Registration comes after every field is assigned, so the view can call back into a fully
        // built presenter.
        mView.setPresenter(this);

    }


    @Override
    public void setNewName(String newName) {
        // checkNotNull throws on null before the field or the view changes; an empty name is
        // accepted here but filtered out in inputParameter.
        mNewName = Preconditions.checkNotNull(newName);
        mView.setName(newName);
    }

    @Override
    public String getName() {
        return mNewName;
    }

    @Override
    public void setSelectedPeriod(int selectedPosition) {
        // Throws IndexOutOfBoundsException for a position outside mPeriods; position 0 stores the
        // first period value in the list.
        mNewPeriod = mPeriods.get(selectedPosition);
    }

    @Override
    public int getSelectedPeriodIndex() {
        // Returns -1 when mNewPeriod is not one of the listed values, for example while it still
        // holds its default of 0 and 0 is not listed.
        return mPeriods.indexOf(mNewPeriod);
    }

    @Override
    public int getSelectedRoomIndex() {
        return mNewRoomId;
    }

    @Override
    public void setSelectedRoom(int newRoomID) {
        mNewRoomId = newRoomID;
        // The label falls back on the sensor type's default room type, so this throws if
        // mSensorType has not been set.
        mView.setRoom(RoomType.getLabel(mNewRoomId,
                mSensorType.getDefaultRoomType()));
    }

    /**
     * invoke the ServiceInvoker to save the settings
     */

    public void invokeWritePropertyService() {
        try {
            // Wraps the single-element list from prepareCommandInput in a new ArrayList before
            // handing it to the invoker.
            ArrayList<CommandInput> commandInputs = new ArrayList<>(prepareCommandInput());
            mInvoker.startWritePropertyService(commandInputs);
        } catch (BleConnectionException e) {
            // Only a BleConnectionException is caught; its error resource id decides which message
            // the view shows.
            mView.showBluetoothDisabledMessage(e.getErrorResourceId());
        }
    }

    /**
     * @return a command input for write_property sensor service
     */

    public List<CommandInput> prepareCommandInput() {
        // The parameter bundle can be empty when nothing changed, but one command is still built.
        return Collections.singletonList(new CommandInput(BleCommand.Command.WRITE_PROPERTY,
                inputDevice(),
                inputParameter()));
    }

    /**
     * @return corresponding device-model for write_property sensor service
     */

    public SensorDevice inputDevice() {
        // Targets the device by its original address, name and type, not by the edited name.
        return SensorDeviceFactory.create(
                mOriginalSensor.getAddress(),
                mOriginalSensor.getName(),
                mOriginalSensor.getDeviceType());
    }

    /**
     * @return bundle packed parameters for write_property sensor service
     */

    public Bundle inputParameter() {
        Bundle parameter = new Bundle();
        // The name is written only when it is non-null, non-empty and different; original
        // "Kitchen" with a new "Kitchen" or "" adds no "name" key.
        if (mNewName != null && !mNewName.isEmpty() && !mOriginalSensor.getName().equals(mNewName)) {
            parameter.putString("name", mNewName);
        }

        // The period is compared by value; an unchanged period adds no "period" key, while a new
        // listed value is written as is.
        if (mOriginalSensor.getPeriod() != mNewPeriod) {
            parameter.putInt("period", mNewPeriod);
        }

        return parameter;
    }


    /**
     * @return TRUE if one of the fields ( name, period )
     * is dirty from the original sensor.
     */

    public boolean hasDevicePropertyChanged() {
        // True when the name differs, which includes a null mNewName, or when the period value
        // differs.
        return !mOriginalSensor.getName().equals(mNewName) || mOriginalSensor.getPeriod() != mNewPeriod;
    }


    @Override
    public int getDefaultIconResId() {
        return mSensorType.getDefaultIconResId();
    }


    @Override
    public int[] getAllRoomTypes() {
        return RoomType.getRoomLabels(mSensorType.getDefaultRoomType());
    }

    @Override
    public void tryToOpenCamera() {
        // Asking for permission does not open the camera; the view's openCamera runs only on a
        // call made while permission is already granted.
        if (!mCameraPermission.isPermissionGranted()) {
            mCameraPermission.askForPermission();
        } else {
            mView.openCamera();
        }
    }

    @Override
    public void setImageUri(Uri imagePath) {
        // Storing the Uri as a string is what makes mIconPath non-empty, and changeSensorImage
        // checks that.
        mIconPath = imagePath.toString();
        mView.setImageUri(imagePath);
    }

    @Override
    public void decodeImageUri(AppCompatImageView rowIcon, Uri imagePath) {
        // The fallback icon comes from the current room, with the sensor type's default icon as
        // the last resort.
        mIconUtil.decodeUri(rowIcon, imagePath, RoomType.getIcon(mNewRoomId, getDefaultIconResId()));
    }


    @Override
    public void changeSensorImage(Uri imagePath) {
        // The view only takes the new image when no custom icon path is stored, so a picked image
        // is not overwritten.
        if (mIconPath.isEmpty()) {
            mView.setImageUri(imagePath);
        }
    }
}
