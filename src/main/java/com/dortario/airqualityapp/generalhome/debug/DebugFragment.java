/*
 * Shows the debug screen's buttons and forwards each click to the DebugContract.Presenter. The
 * presenter calls back through the View methods to relabel buttons, show toasts or error dialogs,
 * mail an exported settings file, set the activity result and finish. The presenter comes from the
 * hosting DebugActivity in onAttach, is started in onResume and stopped in onStop, so click
 * handlers and callbacks rely on onAttach having run. Views are bound with ButterKnife in
 * onCreateView, and the instance is retained across configuration changes along with its presenter
 * reference.
 */
package com.dortario.airqualityapp.generalhome.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Main UI for the screen that is displayed in Debug mode. These options are
 * available only in debug mode
 */

@SuppressWarnings("WeakerAccess")
public class DebugFragment extends Fragment implements DebugContract.View {
    /** Handler to post code to main thread */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "DebugFragment";
    /**
     * Filled by ButterKnife.bind in onCreateView, so these fields are null until the view has been
     * created.
     */
    @BindView(R.id.showFirmwareVersion) Button btFirmwareVersion;
    @BindView(R.id.showInvalidRecords) Button btInvalidRecords;
    @BindView(R.id.disable) Button btDisableDebugMode;
    @BindView(R.id.markUnsync) Button btUnsyncData;
    @BindView(R.id.exportAppSettings) Button btExportSettings;
    @BindView(R.id.activateThreeMinutesTrial) Button btActivateThreeMinuteTrial;
    @BindView(R.id.clearLocation) Button btClearLocation;
    @BindView(R.id.serverOption) Button btServerOption;
    @BindView(R.id.close) Button btClose;
    @BindView(R.id.reset) Button btReset;
    @BindView(R.id.buyThiReminder) Button btResetReminder;
    @BindView(R.id.consumeThiPurchase) Button btConsumeThiPurchase;


    /** Request ID to identify app settings export activity result */
    public static final int APP_SETTINGS_EXPORT_EMAIL = 202;
    /** Request ID to identify Database export activity result */
    public static final int DATABASE_EXPORT_EMAIL = 101;

    /**
     * Set either in onAttach from the activity or through setPresenter; because the instance is
     * retained, a reattach finds it already set and keeps it.
     */
    private DebugContract.Presenter mPresenter;

    /**
     * Runs a task on the UI thread
     * @param runnable the runnable to run on main thread
     */
    private static void runOnUI(Runnable runnable) {
        // Posting rather than running directly means the runnable executes later, after the
        // current main-thread message, even when called from the main thread.
        UIHandler.post(runnable);
    }

    public static DebugFragment newInstance() {
        return new DebugFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.debug_fragment, container, false);
        ButterKnife.bind(this, root);
        // Retaining the instance keeps mPresenter across rotation, which is why onAttach checks
        // for null before asking the new activity.
        setRetainInstance(true);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btFirmwareVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showHideFirmwareVersion();
            }
        });

        btInvalidRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showHideInvalidRecords();
            }
        });

        btUnsyncData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.unsyncAllData();
            }
        });

        btExportSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.exportAppSettings();
            }
        });

        btConsumeThiPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.consumeThiPurchase(getActivity());
            }
        });

        btActivateThreeMinuteTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.activateFiveMinutesTrial();
            }
        });

        btResetReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.activateReminder();
            }
        });

        btClearLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clearLocation();
            }
        });

        btServerOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.toggleServerOption();
            }
        });

        btReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.reset();
            }
        });

        btDisableDebugMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button disables and closes in one step: disableDebugMode is called first,
                // then the same close path the Close button uses.
                mPresenter.disableDebugMode();
                mPresenter.close();
            }
        });

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.close();
            }
        });

        // Initial labels: the reminder button starts with the three-minute text until
        // setTextOneMonth or setTextOneMinute changes it, and the consume button starts enabled
        // with status INACTIVE until setConsumeThiButtonStatus is called again.
        btResetReminder.setText(R.string.activate_three_minute_reminder);

        setConsumeThiButtonStatus("INACTIVE", true);
    }

    @Override
    public void setInvalidRecordsButtonTitle(int strId) {
        btInvalidRecords.setText(strId);
    }

    @Override
    public void setFirmwareVersionButtonTitle(int strId) {
        btFirmwareVersion.setText(strId);
    }


    @Override
    public void sendAppSettingsExport(File file) {
        Intent i = createSingleEmail(file);
        // The chooser lets the user pick a mail app; the request code APP_SETTINGS_EXPORT_EMAIL
        // tags the result that comes back.
        startActivityForResult(Intent.createChooser(i, "Send mail..."), APP_SETTINGS_EXPORT_EMAIL);
    }

    @Override
    public void setConsumeThiButtonStatus(String status, boolean activated) {
        // A call that arrives while the fragment is not attached would fail in getString, so both
        // the enabled state and the label are skipped then.
        if(isAdded()) {
            btConsumeThiPurchase.setEnabled(activated);
            btConsumeThiPurchase.setText(getString(R.string.consume_thi_purchase, status));
        }
    }

    @Override
    public void toastFreeTrialButtonStatus(int status) {
        // status is a string resource id, not text; Toast.makeText resolves it.
        Toast.makeText(getContext(), status, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorMessage(final int errorCode) {
        // Same isAdded guard; the error code is formatted as text into the consume-failure
        // message, and OK only dismisses the dialog.
        if(isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
            builder.setMessage(getString(R.string.consume_fatal_error_message, String.valueOf(errorCode)))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    @Override
    public void setProductionServerButtonTitle(int strId, String serverName) {
        // strId is used as a format string with serverName as its argument.
        btServerOption.setText(getString(strId, serverName));
    }

    /**
     * Builds an ACTION_SEND intent for one file, with a fixed subject, a body listing its name and
     * size and a stream Uri from the export file provider. For example, a 2048-byte file named
     * settings.json gives the body lines "Name: settings.json", "Size: 2048 bytes" and a blank
     * line.
     */
    private Intent createSingleEmail(File file) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setData(Uri.parse("mailto:"));

        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, "AirComfort Home - App Settings");

        StringBuilder builder = new StringBuilder();
        builder.append("Name: ").append(file.getName()).append("\n");
        builder.append("Size: ").append(file.length()).append(" bytes").append("\n");
        builder.append("\n");

        email.putExtra(Intent.EXTRA_TEXT, builder.toString());

        email.putExtra(Intent.EXTRA_STREAM, Injection.provideDatabaseExportFileProvider(getContext()).getUriFromFile(file));
        return email;
    }

    /**
     * Creates an email intent with the given files attached
     * @param files the files to attach
     * @return the email intent
     */
    private Intent createEmail(Map<String, File> files) {
        // ACTION_SEND_MULTIPLE allows several attachments in one EXTRA_STREAM list, and the
        // subject carries the current date and time in long format. Map keys are only used for
        // lookup, since the body lists each file's own name, in the map's iteration order. An
        // empty map gives an empty body and an empty attachment list.
        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
        email.setData(Uri.parse("mailto:"));

        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title, DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.LONG).format(new Date())));

        ArrayList<Uri> attachmentUri = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (String filename : files.keySet()) {
            File file = files.get(filename);
            builder.append("Name: ").append(file.getName()).append("\n");
            builder.append("Size: ").append(file.length()).append(" bytes").append("\n");
            builder.append("\n");
            attachmentUri.add(Injection.provideDatabaseExportFileProvider(getContext()).getUriFromFile(file));
        }

        email.putExtra(Intent.EXTRA_TEXT, builder.toString());

        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUri);

        return email;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(mPresenter == null) {
            // The host must be a DebugActivity or this cast throws ClassCastException; a presenter
            // is requested only when none is held.
            mPresenter = ((DebugActivity) context).providePresenterFor(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop in onStop, so a fragment that is stopped and later resumed restarts the
        // presenter.
        mPresenter.start();
    }


    @Override
    public void onStop() {
        // The presenter is stopped before super.onStop, while the fragment is still in the started
        // state.
        mPresenter.stop();
        super.onStop();
    }

    @Override
    public void setPresenter(DebugContract.Presenter presenter) {
        // Rejects a null presenter with a NullPointerException from Guava Preconditions.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void setResult(boolean changed) {
        // Reuses the intent that started the activity as the result intent, so the caller gets its
        // original extras back plus the DEBUG_STATUS boolean.
        Intent intent = getActivity().getIntent();
        intent.putExtra(DebugActivity.DEBUG_STATUS, changed);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void setTextOneMinute() {
        // Only the reminder button text changes; the click still calls activateReminder.
        btResetReminder.setText(R.string.activate_three_minute_reminder);
    }

    @Override
    public void setTextOneMonth() {
        btResetReminder.setText(R.string.activate_three_month_reminder);
    }
}
