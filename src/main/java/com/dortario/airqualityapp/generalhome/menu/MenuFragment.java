/*
 * Shows the menu screen and turns card taps into navigation, purchase and debug actions. Some taps
 * go to the presenter, which can answer through the MenuContract.View methods here; others start
 * activities or dialogs directly. The presenter comes from setPresenter or, if still null, from
 * MainActivity in onAttach; its start and stop calls follow onResume and onStop. Purchases form a
 * loop: showPurchaseOptionsDialog targets this fragment with request code 7000, and
 * onActivityResult maps the dialog's result code to a purchase, trial, subscription or unsubscribe
 * action. Tapping the version label five times in quick succession reveals the debug card.
 */
package com.dortario.airqualityapp.generalhome.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.debug.DebugActivity;
import com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayInstallationActivity;
import com.dortario.airqualityapp.generalhome.home.HomeFragment;
import com.dortario.airqualityapp.generalhome.login.LoginActivity;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.menu.dialog.AboutDialog;
import com.dortario.airqualityapp.generalhome.menu.dialog.PurchaseDialog;
import com.dortario.airqualityapp.generalhome.menu.dialog.PurchaseOptionsDialog;
import com.dortario.airqualityapp.generalhome.menusettings.MenuSettingsActivity;
import com.dortario.airqualityapp.generalhome.scan.ScanActivity;
import com.dortario.airqualityapp.generalhome.upgrade.FirmwareUpgradeActivity;
import com.dortario.airqualityapp.generalhome.util.AirComfortWebsiteUtility;
import com.dortario.airqualityapp.generalhome.util.permission.ExternalStorageAccessPermission;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MenuFragment extends Fragment implements MenuContract.View {

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    private static final String TAG = MenuFragment.class.getSimpleName();
    
    @BindView(R.id.version)
    AppCompatTextView tvVersion;
    @BindView(R.id.manage_sensors)
    CardView cvManageSensors;
    @BindView(R.id.cloud_storage)
    CardView cvCloudStorage;
    @BindView(R.id.install_gateway)
    CardView cvInstallGateway;
    @BindView(R.id.debug)
    CardView cvDebug;
    @BindView(R.id.about)
    CardView cvAbout;
    @BindView(R.id.buy)
    CardView cvBuy;
    @BindView(R.id.faq)
    CardView cvFaq;
    @BindView(R.id.upgrade)
    CardView cvUpgrade;
    @BindView(R.id.upgradeLabel)
    AppCompatTextView tvUpgrade;
    @BindView(R.id.exportDatabase)
    CardView cvExportDb;
    @BindView(R.id.enableThi)
    CardView cvEnableThi;
    @BindView(R.id.app_settings)
    CardView cvAppSettings;
    /**
     * Fetched again from Injection on each scan or gateway request, just before its busy state is
     * checked.
     */
    ConnectionSession mSession;

    /**
     * Must be non-null by onResume, which calls start() on it without a check; onAttach supplies
     * it from MainActivity when setPresenter has not been called.
     */
    private MenuContract.Presenter mPresenter;

    /**
     * These three dialogs are built once per view in onCreateView and dismissed in onDestroyView,
     * so none stays on screen after the view is gone.
     */
    AlertDialog locationDialog;
    AlertDialog loginNowDialog;
    AlertDialog busyDialog;
    
    
    @Override
    public void setPresenter(MenuContract.Presenter presenter) {
        // Throws NullPointerException when given null, so the presenter field is never cleared
        // through this path.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_fragment, container, false);
        // Binding must happen before onViewCreated, which attaches listeners to the bound cards.
        ButterKnife.bind(this, root);

        // Keeps this fragment instance across configuration changes, so mPresenter and the other
        // fields survive while onSaveInstanceState saves nothing.
        setRetainInstance(true);

        loginNowDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.login_required)
                .setCancelable(true)
                .setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        // Started through the activity, so the LOGIN result goes to the host
                        // activity's onActivityResult and not to this fragment's.
                        getActivity().startActivityForResult(intent, LoginActivity.LOGIN);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        locationDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.location_required)
                .setCancelable(true)
                .setPositiveButton(R.string.go_to_App_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends the user to the app's own settings screen, where location can be
                        // set up.
                        Intent intent = new Intent(getContext(), MenuSettingsActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();


        // Shown by showScanPage and showGatewayInstallation when the connection session is busy;
        // it has only an OK button.
        busyDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.device_is_busy)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        return root;
    }

    // Centers the positive button and hides the spacer next to it
    private void fixDialogButtonAlignment(Button button) {
        // The cast assumes the button sits in a LinearLayout whose child at index 1 is the spacer;
        // call this only after show(), because the dialog's buttons are set up when it is first
        // shown.
        LinearLayout parent = (LinearLayout) button.getParent();
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.getChildAt(1).setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cvCloudStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens login directly, with no presenter involvement and no check of the current
                // login state.
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getActivity().startActivityForResult(intent, LoginActivity.LOGIN);
            }
        });

        cvManageSensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the presenter instead of opening ScanActivity here; showScanPage is
                // the View method that actually starts it.
                mPresenter.openScanPage();
            }
        });

        cvInstallGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the View method directly, so the presenter is asked only for the login and
                // location checks inside it.
                showGatewayInstallation();
            }
        });

        cvAppSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppSettings();
            }
        });

        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutDialog dialog = new AboutDialog();
                dialog.show(getFragmentManager(), "about");
            }
        });

        cvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AirComfortWebsiteUtility.goToBuyPage(getContext());
            }
        });

        cvEnableThi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list passed here is not read; showPurchaseOptionsDialog reads
                // getSkuDetails() again once the purchase status is known.
                showPurchaseOptionsDialog(mPresenter.getSkuDetails());
            }
        });

        cvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AirComfortWebsiteUtility.goToFaqPage(getContext());
            }
        });

        cvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.openUpgradePage();
            }
        });

        cvExportDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.exportDatabase();
            }
        });

        cvDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDebugPage();
            }
        });

        // The version shown is a literal string formatted into the version resource.
        tvVersion.setText(getString(R.string.version, "4.11.0"));
        // After five taps on the version label, each within five seconds of the last, the debug
        // card is shown here and the presenter is told to enable debug mode.
        tvVersion.setOnClickListener(new DebugModeTimer(new DebugModeTimer.Callback() {
            @Override
            public void onTapCountMaxed() {
                cvDebug.setVisibility(View.VISIBLE);
                mPresenter.enableDebugMode();
            }
        }));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the time elapsed since application start under this fragment's tag.
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    private void showAppSettings() {
        Intent intent = new Intent(getContext(), MenuSettingsActivity.class);
        getActivity().startActivity(intent);
    }

    private void showDebugPage() {
        Intent intent = new Intent(getContext(), DebugActivity.class);
        // The DEBUG_MODE result goes to the host activity, not to this fragment.
        getActivity().startActivityForResult(intent, DebugActivity.DEBUG_MODE);
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void showScanPage() {
        // A detached fragment has no context, so the request is dropped silently.
        if (getContext() == null) {
            return;
        }
        mSession = Injection.provideConnectionSession();

        // A busy connection session blocks scanning; the busy dialog is shown and ScanActivity is
        // not started.
        if (mSession.isBusy()) {
            busyDialog.show();
            return;
        }

        Intent intent = new Intent(getContext(), ScanActivity.class);
        getActivity().startActivityForResult(intent, ScanActivity.MANAGE_SENSORS);
    }

    @Override
    public void showGatewayInstallation() {
        if (getContext() == null) {
            return;
        }
        mSession = Injection.provideConnectionSession();

        if (mSession.isBusy()) {
            busyDialog.show();
            return;
        }

        // Both conditions must hold before the gateway installer opens; otherwise one explanatory
        // dialog is shown below.
        if (mPresenter.isUserLogin() && mPresenter.isLocationSetup()) {
            Intent intent = new Intent(getContext(), GatewayInstallationActivity.class);
            getActivity().startActivityForResult(intent, GatewayInstallationActivity.INSTALL_GATEWAY);
            return;
        }

        // Location is checked first, so a user with neither login nor location sees only the
        // location dialog; after setting location, the next tap shows the login dialog.
        if (!mPresenter.isLocationSetup()) {
            locationDialog.show();
            // Alignment is fixed after show() because the button does not exist before the dialog
            // is first shown.
            fixDialogButtonAlignment(locationDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        } else if (!mPresenter.isUserLogin()) {
            loginNowDialog.show();
            fixDialogButtonAlignment(loginNowDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }

    @Override
    public void hideDebugButton() {
        cvDebug.setVisibility(View.GONE);
    }

    @Override
    public void showDebugButton() {
        cvDebug.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUpgradePage() {
        Intent intent = new Intent(getContext(), FirmwareUpgradeActivity.class);
        getActivity().startActivityForResult(intent, FirmwareUpgradeActivity.UPGRADE_PAGE_IS_FINISH);
    }

    @Override
    public void noticeableUpgradeButton() {
        // Posted with runOnUiThread so that callers on other threads can use it; the text turns
        // red here and white in plainUpgradeButton.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvUpgrade.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(
                        getContext(), R.color.red)));
            }
        });
    }

    @Override
    public void plainUpgradeButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvUpgrade.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(
                        getContext(), R.color.white)));
            }
        });
    }

    @Override
    public void sendDatabaseExportEmail(String content, ArrayList<Uri> uris) {
        // ACTION_SEND_MULTIPLE with EXTRA_STREAM sends every URI in the list as an attachment; the
        // subject carries the current date and time in long format.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title,
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date())));
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // onActivityResult acts only on request code 7000, so the chooser's result under 101 leads
        // to no action.
        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 101);
    }

    @Override
    public void databaseExportFailed() {
        // The toast is built inside a Runnable handed to HomeFragment.runOnUI, as the other
        // message methods here do.
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getString(R.string.export_database_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showPurchaseFlow() {
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                // A NullPointerException from the presenter's purchase call is caught and shown as
                // the outdated-service message instead of crashing.
                try {
                    mPresenter.showPurchase(getActivity());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showOutdatedServiceErrorMessage();
                }
            }
        });
    }

    /**
     * The model comes from onActivityResult's result code: 7008 gives 0, 7004 gives 1, 7005 gives
     * 2 and 7006 gives 3.
     */
    public void showSubscriptionFlow(int model) {
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Handled like showPurchaseFlow: a NullPointerException becomes the
                // outdated-service toast.
                try {
                    mPresenter.startSubscriptionRequest(getActivity(), model);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showOutdatedServiceErrorMessage();
                }
            }
        });
    }

    @Override
    public void showSuccessPurchaseDialog() {
        Logger.d(TAG, "showSuccessPurchaseDialog");
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Any exception while showing the dialog is printed and swallowed, so the purchase
                // success dialog is skipped without a crash.
                try {
                    PurchaseDialog dialog = PurchaseDialog.newInstance(R.string.instruction_message);
                    dialog.show(getFragmentManager(), "DIALOG");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setPurchaseThiButtonVisibility(int visibility) {
        // The value is applied as given, so it must be a View visibility constant.
        cvEnableThi.setVisibility(visibility);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs only when no presenter is set, so a retained instance keeps its existing presenter;
        // the casts throw ClassCastException if the host is not MainActivity or the presenter is
        // not a MenuPresenter.
        if (mPresenter == null) {
            mPresenter = (MenuPresenter) ((MainActivity) context).providePresenterFor(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter starts on every resume, so each return to this screen starts it again.
        mPresenter.start();
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the fragment's own onStop work runs.
        mPresenter.stop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The null checks cover dialogs that onCreateView has not yet assigned.
        if (busyDialog != null) {
            busyDialog.dismiss();
        }
        if (locationDialog != null) {
            locationDialog.dismiss();
        }
        if (loginNowDialog != null) {
            loginNowDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 7000 is the request code of the purchase options dialog
        if (requestCode == 7000) {
            // Maps the dialog's result code to an action: 7001 starts the purchase flow, 7002
            // activates the free trial, 7004 to 7006 and 7008 start a subscription, and 7007 asks
            // before unsubscribing; any other code does nothing.
            switch (resultCode) {
                case 7001:
                    showPurchaseFlow();
                    break;
                case 7002:
                    AlertDialog.Builder trialMessage = new AlertDialog.Builder(getContext(), R.style.Dialog);
                    trialMessage.setTitle("Free THI trial activated");
                    trialMessage.setMessage("Go to sensor settings page to enable THI indicators and notifications.");
                    trialMessage.setCancelable(true);
                    trialMessage.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The confirmation dialog is shown before enableThiFreeTrial is called, and it
                    // appears whatever that call does.
                    trialMessage.create().show();
                    mPresenter.enableThiFreeTrial();
                    break;
                case 7004:
                    showSubscriptionFlow(1);
                    break;
                case 7005:
                    showSubscriptionFlow(2);
                    break;
                case 7006:
                    showSubscriptionFlow(3);
                    break;
                case 7007:
                    final AlertDialog.Builder unsubscribeBuilder = new AlertDialog.Builder(getContext(),R.style.Dialog);
                    unsubscribeBuilder.setTitle("Are you sure you want to unsubscribe?");
                    unsubscribeBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only Confirm unsubscribes; Cancel just closes the dialog.
                            mPresenter.unsubscribe();
                        }
                    });
                    AlertDialog unsubscribeAlertDialog = unsubscribeBuilder.create();
                    unsubscribeAlertDialog.show();
                    break;
                case 7008:
                    showSubscriptionFlow(0);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ExternalStorageAccessPermission.PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // Export runs only when exactly one result comes back and it is granted; an empty
            // array from a cancelled request shows the denial toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPresenter.exportDatabase();
            } else {
                Toast.makeText(getContext(), R.string.export_database_denied,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Other request codes are passed on to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void showServiceDisconnectedErrorMessage() {
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.service_disconnected, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showOutdatedServiceErrorMessage() {
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.service_outdated, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showAlreadyPurchaseMessage() {
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getContext(), R.style.Dialog);
                messageBuilder.setMessage(R.string.already_purchase_message);
                messageBuilder.setCancelable(false);
                messageBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog messageDialog = messageBuilder.create();
                messageDialog.show();
            }
        });
    }

    @Override
    public void showPurchaseOptionsDialog(List<SkuDetails> skuDetails) {

        // A detached fragment has no context, so the dialog is not shown.
        if (getContext() == null) {
            return;
        }
        boolean isNetworkConnected = Injection.provideNetworkManager(getContext()).isNetworkAvailable();
        // Without a network the user gets a toast and the presenter is never asked for purchase
        // status.
        if (!isNetworkConnected) {
            Toast.makeText(getContext(), "Failed to communicate with the server", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is built only inside this callback, once the presenter reports the THI
        // purchase and trial state, the current limit and the subscription SKU.
        mPresenter.getThiPurchaseStatus(new MenuContract.GetPurchasesData() {
            @Override
            public void onFinish(boolean isThiPurchased, boolean isThiTrial, int currentLimit,String currentSubscriptionSku) {
                PurchaseOptionsDialog purchaseOptionsDialog = new PurchaseOptionsDialog();
                Bundle bundle = new Bundle();

                bundle.putBoolean("BUNDLE_IS_PURCHASED", isThiPurchased);
                bundle.putBoolean("BUNDLE_IS_TRIAL", isThiTrial);

                // Each SkuDetails is copied into a PurchaseOptionsDialog.SkuDetail holding the
                // SKU, title and price, so the list can be stored in the Bundle as a parcelable
                // list.
                ArrayList<PurchaseOptionsDialog.SkuDetail> skuDetails1 = new ArrayList<>();
                for(SkuDetails skuDetails2: mPresenter.getSkuDetails()) {
                    PurchaseOptionsDialog.SkuDetail skuDetail = new PurchaseOptionsDialog.SkuDetail(
                            skuDetails2.getSku(),
                            skuDetails2.getTitle(),
                            skuDetails2.getPrice()
                    );
                    skuDetails1.add(skuDetail);
                }
                bundle.putString("BUNDLE_CURRENT_SUBSCRIPTION_SKU",currentSubscriptionSku);
                bundle.putParcelableArrayList("BUNDLE_SKU_DETAILS_LIST",skuDetails1);

                bundle.putInt("BUNDLE_CURRENT_LIMIT",currentLimit);
                // Waits for the number of THI-enabled sensors before showing the dialog
                final int[] currentConsumption = {0};
                CountDownLatch countDownLatch = new CountDownLatch(1);
                Injection.provideSensorRepository(getContext()).getThiEnabledSensors(new SensorDataSource.LoadSensorsCallback() {
                    @Override
                    public void onSensorsLoaded(List<SensorData> sensors) {
                        currentConsumption[0] = sensors.size();
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onDataNotAvailable() {
                        countDownLatch.countDown();
                    }
                });
                try {
                    // Blocks the thread running onFinish until the repository calls either
                    // callback; with two THI-enabled sensors, BUNDLE_CONSUMPTION becomes 2.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // If interrupted, the stack trace is printed and the dialog is still shown
                    // with whatever count has been set.
                    e.printStackTrace();
                }
                bundle.putInt("BUNDLE_CONSUMPTION",currentConsumption[0]);
                purchaseOptionsDialog.setArguments(bundle);
                // Targeting this fragment with request code 7000 is what routes the dialog's
                // result codes into onActivityResult.
                purchaseOptionsDialog.setTargetFragment(MenuFragment.this,7000);
                purchaseOptionsDialog.show(getFragmentManager(),"PurchaseOptionsDialog");
            }
        });
    }

    @Override
    public void showAlwaysLocationDeniedDialog() {
        AlertDialog.Builder permissionAlertBuilder = new AlertDialog.Builder(
                getContext(),R.style.Dialog);
        // The dialog cannot be cancelled, so the user must pick Cancel or Settings.
        permissionAlertBuilder.setCancelable(false);
        permissionAlertBuilder.setMessage(R.string.location_permission_message);
        permissionAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        permissionAlertBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings as a new task, kept out of
                // history and recents, so leaving it does not return to a stale settings screen.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        permissionAlertBuilder.create().show();
    }

    @Override
    public void showGeneralErrorMessage(final int billingResponseCode) {
        HomeFragment.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The billing response code is inserted as text into the unavailability message.
                Toast.makeText(getContext(), getString(R.string.in_app_purchase_unavailability_message,
                                String.valueOf(billingResponseCode)),
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
