/*
 * Shows export progress in a non-cancelable horizontal progress dialog. It starts indeterminate,
 * becomes determinate once the total log count is known, and advances by one per written log.
 * Every View method posts its work to the main looper because the Exporter calls them from its
 * worker thread.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;

public final class DatabaseExportProgressDialog extends ProgressDialog implements DatabaseExportContract.View {

    private DatabaseExportContract.Presenter mPresenter;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread in the order they were
     * posted, keeping show, setMax and increments in sequence.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());

    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    public static DatabaseExportProgressDialog newInstance(@NonNull Context context) {
        return new DatabaseExportProgressDialog(Preconditions.checkNotNull(context));
    }

    private DatabaseExportProgressDialog(Context context) {
        super(context, R.style.Dialog);

        // Indeterminate until setProgressDialogDeterminate supplies the log count, because the
        // total is unknown when the export starts.
        setIndeterminate(true);

        // Not cancelable, so the user cannot dismiss the dialog while files are still being
        // written.
        setCancelable(false);
        setTitle(R.string.export_database_dialog_title);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }


    @Override
    public void setProgressDialogDeterminate(final int totalLogCount) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                setIndeterminate(false);
                setMax(totalLogCount);
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Resetting to zero before dismissing makes a later show of the same dialog start
                // from an empty bar.
                setProgress(0);
                dismiss();
            }
        });

    }

    @Override
    public void showProgressDialog() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });

    }

    @Override
    public void incrementProgress() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                incrementProgressBy(1);
            }
        });
    }


    @Override
    public void setPresenter(@NonNull DatabaseExportContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
