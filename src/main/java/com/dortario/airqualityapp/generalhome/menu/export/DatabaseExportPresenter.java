/*
 * Links the export dialog to an Exporter. startDatabaseExport first checks storage permission,
 * then relays the Exporter's progress events to the dialog and its outcome to the caller's
 * Callback. Those events may arrive from the Exporter's worker thread, which the dialog handles by
 * posting to the main thread.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.util.permission.ExternalStorageAccessPermission;

import java.io.File;
import java.util.Map;

public class DatabaseExportPresenter implements DatabaseExportContract.Presenter {

    private DatabaseExportContract.View mDialog;
    private final ExternalStorageAccessPermission mStorageAccessPermission;
    private Exporter mExporter;

    private static final String TAG = "Exporter";

    public DatabaseExportPresenter(@NonNull DatabaseExportContract.View exportDialog,
                                   @NonNull ExternalStorageAccessPermission storageAccessPermission,
                                   @NonNull Exporter exporter) {
        mExporter = Preconditions.checkNotNull(exporter);
        mStorageAccessPermission = Preconditions.checkNotNull(storageAccessPermission);
        mDialog = Preconditions.checkNotNull(exportDialog);

        // Registers this presenter with the dialog so the view holds a reference back to it.
        mDialog.setPresenter(this);
    }

    @Override
    public void startDatabaseExport(final Callback exportReceiver) {
        // Without permission the export does not start on this call, and neither exportReceiver
        // callback fires; the caller must call again after the grant.
        if (!mStorageAccessPermission.isPermissionGranted()) {
            mStorageAccessPermission.askForPermission();

            return;
        }

        mExporter.export(new Exporter.Callback() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onDataLoaded(int totalLogCount) {
                setProgressDialogDeterminate(totalLogCount);
            }

            @Override
            public void onProcessingData() {
                incrementProgressBar();
            }

            @Override
            public void onDone(Map<String, File> filesByAddress) {
                hideProgressDialog();
                // An export that wrote no file, for example because no sensor was found for any
                // address, is reported as a failure, not as an empty success.
                if (filesByAddress.size() > 0) {
                    exportReceiver.onDone(filesByAddress);
                } else {
                    exportReceiver.onFailed();
                }

            }

            @Override
            public void onFailed(Exporter.Error error) {
                // Both failure kinds, I/O error and empty database, reach the caller as the same
                // onFailed with no detail.
                exportReceiver.onFailed();
                hideProgressDialog();
            }
        });

    }

    private void setProgressDialogDeterminate(int totalLogCount) {
        mDialog.setProgressDialogDeterminate(totalLogCount);
    }

    private void incrementProgressBar() {
        mDialog.incrementProgress();
    }

    private void hideProgressDialog() {
        mDialog.hideProgressDialog();
    }

    private void showDialog() {
        mDialog.showProgressDialog();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
