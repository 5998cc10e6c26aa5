/*
 * Declares the view and presenter contract shared by the info-settings screens: name, icon or
 * custom image, room, period, email notifications and closing. The presenter provides values and
 * takes the user's choices, and the View shows them back.
 */
package com.dortario.airqualityapp.generalhome.infosettings.infosettingsabstract;

import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageView;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

public interface InfoSettingsContractAbstract {
    /**
     * Implementers are tied to a presenter type derived from InforSettingsAbstractPresenter
     * through BaseView.
     */
    interface View<P extends InforSettingsAbstractPresenter> extends BaseView<P> {

        void setName(String choppedLast11LetterName);

        void setIcon(int iconResId);

        void setImageUri(Uri imageUri);

        void setRoom(int id);

        /**
         * InfoSettingsAbstractFragment uses this value as a string resource id for the label text.
         */
        void setPeriod(int selectedPeriodIndex);

        void close();

        void openCamera();

        void showHomePage();

        void showInfoPage();

        void showDiscardDialog();

        void showBluetoothDisabledMessage(int errorResourceId);

        void setEmailNotifSwitch(boolean emailNotification);
    }

    interface Presenter extends BasePresenter {
        void decodeImageUri(AppCompatImageView ivIcon, Uri imageUri);

        String getName();

        int getDefaultIconResId();

        int getSelectedRoomIndex();

        void tryToOpenCamera();

        int[] getAllRoomTypes();

        void setSelectedRoom(int newRoomIndex);

        void setImageUri(Uri imageUri);

        int getSelectedPeriodIndex();

        void setSelectedPeriod(int i);

        void changeSensorImage(Uri localUri);

        void setNewName(String newName);
    }
}
