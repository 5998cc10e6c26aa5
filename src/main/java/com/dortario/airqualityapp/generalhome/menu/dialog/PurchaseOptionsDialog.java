/*
 * Shows a purchase screen offering up to four monthly subscription cards, built from a parcelable
 * list passed in the arguments, and reports the user's choice back as a result code. onCreate
 * fetches the repository, the settings and the remaining-trial text. onCreateView reads the
 * argument bundle, fills each card, marks the one whose SKU matches the current subscription, sets
 * the status area and wires the listeners. Choices go through setActivityResult to the target
 * fragment's onActivityResult before the dialog dismisses itself. The manage buttons open a nested
 * dialog that links to the Play Store subscription page for the recorded current subscription.
 */
package com.dortario.airqualityapp.generalhome.menu.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.menu.WhatIsThiActivity;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.util.ArrayList;

public class PurchaseOptionsDialog extends DialogFragment {

    /**
     * Result codes handed to the target fragment's onActivityResult: tapping card N sends
     * PURCHASE_OPTIONS_THI_SUB_N, the trial card sends PURCHASE_OPTIONS_TRY_THI and the dismiss
     * button sends PURCHASE_OPTIONS_DISMISS.
     */
    public static final int PURCHASE_OPTIONS = 7000;
    public static final int PURCHASE_OPTIONS_PURCHASE_THI = 7001;
    public static final int PURCHASE_OPTIONS_TRY_THI = 7002;
    public static final int PURCHASE_OPTIONS_DISMISS = 7003;
    public static final int PURCHASE_OPTIONS_THI_SUB_1 = 7004;
    public static final int PURCHASE_OPTIONS_THI_SUB_2 = 7005;
    public static final int PURCHASE_OPTIONS_THI_SUB_3 = 7006;
    public static final int PURCHASE_OPTIONS_UNSUBSCRIBE = 7007;
    public static final int PURCHASE_OPTIONS_THI_SUB_0 = 7008;

    /**
     * The list entry whose SKU equals the current-subscription SKU argument, or null when none
     * matches; onCreateView sets it, and the card click handlers and the settings dialog read it
     * afterwards.
     */
    private SkuDetail currentSubscription;

    /**
     * Four parallel sets of card views follow; the suffix N on each field binds it to index N of
     * the SKU list.
     */
    private AppCompatTextView thiSubPrice0;
    private AppCompatTextView thiSubPrice1;
    private AppCompatTextView thiSubPrice2;
    private AppCompatTextView thiSubPrice3;

    private AppCompatTextView thiSubName0;
    private AppCompatTextView thiSubName1;
    private AppCompatTextView thiSubName2;
    private AppCompatTextView thiSubName3;

    private ImageButton thiSubSettings0;
    private ImageButton thiSubSettings1;
    private ImageButton thiSubSettings2;
    private ImageButton thiSubSettings3;

    private CardView thiSub0;
    private CardView thiSub1;
    private CardView thiSub2;
    private CardView thiSub3;

    private AppCompatTextView thiSubLimit0;
    private AppCompatTextView thiSubLimit1;
    private AppCompatTextView thiSubLimit2;
    private AppCompatTextView thiSubLimit3;

    private CardView cvTryThiTrial;
    private Button btnDismiss;
    private CardView cvMoreInfo;

    private AppCompatTextView tvStatus;

    InAppPurchaseRepository inAppPurchaseRepository;

    AppSettings appSettings;

    /**
     * Remaining-trial text from settings, read once in onCreate and shown in the status view when
     * the user is on a trial.
     */
    String trialDays;

    /**
     * Argument keys the caller must fill. BUNDLE_SKU_DETAILS_LIST must hold a non-null ArrayList
     * of SkuDetail because its size is read unconditionally; a missing boolean or int reads as
     * false or 0.
     */
    public static final String BUNDLE_IS_PURCHASED = "BUNDLE_IS_PURCHASED";
    public static final String BUNDLE_IS_TRIAL = "BUNDLE_IS_TRIAL";
    public static final String BUNDLE_SKU_DETAILS_LIST = "BUNDLE_SKU_DETAILS_LIST";
    public static final String BUNDLE_CURRENT_SUBSCRIPTION_SKU = "BUNDLE_CURRENT_SUBSCRIPTION_SKU";
    public static final String BUNDLE_CURRENT_LIMIT = "BUNDLE_CURRENT_LIMIT";
    public static final String BUNDLE_CONSUMPTION = "BUNDLE_CONSUMPTION";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inAppPurchaseRepository = Injection.provideInAppPurchaseRepository(getContext());

        appSettings = Injection.provideAppSettings(getContext());
        trialDays = appSettings.getRemainingPeriod();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates into the dialog's container; every id looked up below must exist in this
        // layout, or the casts and later calls on the views fail.
        final View view = inflater.inflate(R.layout.purchase_options_dialog, container);

        cvTryThiTrial = view.findViewById(R.id.try_thi_trial);
        btnDismiss = view.findViewById(R.id.dismiss);
        cvMoreInfo = view.findViewById(R.id.more_info);
        tvStatus = view.findViewById(R.id.thi_trial);

        thiSubPrice0 = (AppCompatTextView) view.findViewById(R.id.thi_sub_0_price);
        thiSubPrice1 = (AppCompatTextView) view.findViewById(R.id.thi_sub_1_price);
        thiSubPrice2 = (AppCompatTextView) view.findViewById(R.id.thi_sub_2_price);
        thiSubPrice3 = (AppCompatTextView) view.findViewById(R.id.thi_sub_3_price);

        thiSubName0 = (AppCompatTextView) view.findViewById(R.id.thi_sub_0_name);
        thiSubName1 = (AppCompatTextView) view.findViewById(R.id.thi_sub_1_name);
        thiSubName2 = (AppCompatTextView) view.findViewById(R.id.thi_sub_2_name);
        thiSubName3 = (AppCompatTextView) view.findViewById(R.id.thi_sub_3_name);

        thiSub0 = (CardView) view.findViewById(R.id.thi_sub_0);
        thiSub1 = (CardView) view.findViewById(R.id.thi_sub_1);
        thiSub2 = (CardView) view.findViewById(R.id.thi_sub_2);
        thiSub3 = (CardView) view.findViewById(R.id.thi_sub_3);

        thiSubLimit0 = (AppCompatTextView) view.findViewById(R.id.thi_sub_0_limit);
        thiSubLimit1 = (AppCompatTextView) view.findViewById(R.id.thi_sub_1_limit);
        thiSubLimit2 = (AppCompatTextView) view.findViewById(R.id.thi_sub_2_limit);
        thiSubLimit3 = (AppCompatTextView) view.findViewById(R.id.thi_sub_3_limit);

        thiSubSettings0 = (ImageButton) view.findViewById(R.id.thi_sub_0_manage_btn);
        thiSubSettings1 = (ImageButton) view.findViewById(R.id.thi_sub_1_manage_btn);
        thiSubSettings2 = (ImageButton) view.findViewById(R.id.thi_sub_2_manage_btn);
        thiSubSettings3 = (ImageButton) view.findViewById(R.id.thi_sub_3_manage_btn);

        // One shared listener: every manage button opens the same settings dialog, which describes
        // currentSubscription rather than the card that was tapped.
        View.OnClickListener manageButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscriptionSettingsDialog();
            }
        };

        thiSubSettings0.setOnClickListener(manageButtonClickListener);
        thiSubSettings1.setOnClickListener(manageButtonClickListener);
        thiSubSettings2.setOnClickListener(manageButtonClickListener);
        thiSubSettings3.setOnClickListener(manageButtonClickListener);

        // Trial card and status start hidden; the branch after the cards decides which of them to
        // show.
        cvTryThiTrial.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);

        final Bundle arg = getArguments();
        // isThiPurchase marks a purchase already made and blocks every card click; isTrial only
        // affects the status area.
        final boolean isThiPurchase = arg.getBoolean(BUNDLE_IS_PURCHASED);
        final boolean isTrial = arg.getBoolean(BUNDLE_IS_TRIAL);
        final ArrayList<SkuDetail> skuDetailsList = arg.getParcelableArrayList(BUNDLE_SKU_DETAILS_LIST);
        final String currentSubscriptionSKU = arg.getString(BUNDLE_CURRENT_SUBSCRIPTION_SKU);
        // Limit and consumption are used only for the usage line on the active card.
        final int thiSubLimit = arg.getInt(BUNDLE_CURRENT_LIMIT);
        final int consumption = arg.getInt(BUNDLE_CONSUMPTION);

        // Cards are filled from index 3 down to 0, and a card is hidden when the list has no entry
        // for its index, so a three-item list hides only the fourth card. Each match overwrites
        // currentSubscription, so with duplicate SKUs the lowest matching index wins.
        if (skuDetailsList.size() < 4) {
            thiSub3.setVisibility(View.GONE);
        } else {
            thiSubName3.setText(skuDetailsList.get(3).getName());
            String activeStr = "";
            if (currentSubscriptionSKU != null) {
                if (currentSubscriptionSKU.equals(skuDetailsList.get(3).getSku())) {
                    activeStr = " [ACTIVE]";
                    thiSubSettings3.setVisibility(View.VISIBLE);
                    currentSubscription = skuDetailsList.get(3);
                }
            }
            // For example, price "$1.99" on the active entry gives "Monthly: $1.99 [ACTIVE]", and
            // any other entry gives just "Monthly: $1.99".
            thiSubPrice3.setText("Monthly: " + skuDetailsList.get(3).getPrice() + activeStr);
        }

        if (skuDetailsList.size() < 3) {
            thiSub2.setVisibility(View.GONE);
        } else {
            thiSubName2.setText(skuDetailsList.get(2).getName());
            String activeStr = "";
            if (currentSubscriptionSKU != null) {
                if (currentSubscriptionSKU.equals(skuDetailsList.get(2).getSku())) {
                    activeStr = " [ACTIVE]";
                    // Usage line appears only on the active card, e.g. consumption 12 and limit 50
                    // give "12 of 50 currently used."; the fourth card's block sets no usage line.
                    thiSubLimit2.setText(String.valueOf(consumption) + " of " + String.valueOf(thiSubLimit) + " currently used.");
                    thiSubSettings2.setVisibility(View.VISIBLE);
                    currentSubscription = skuDetailsList.get(2);
                }
            }
            thiSubPrice2.setText("Monthly: " + skuDetailsList.get(2).getPrice() + activeStr);
        }

        if (skuDetailsList.size() < 2) {
            thiSub1.setVisibility(View.GONE);
        } else {
            thiSubName1.setText(skuDetailsList.get(1).getName());
            String activeStr = "";
            if (currentSubscriptionSKU != null) {
                if (currentSubscriptionSKU.equals(skuDetailsList.get(1).getSku())) {
                    activeStr = " [ACTIVE]";
                    thiSubLimit1.setText(String.valueOf(consumption) + " of " + String.valueOf(thiSubLimit)+ " currently used.");
                    thiSubSettings1.setVisibility(View.VISIBLE);
                    currentSubscription = skuDetailsList.get(1);
                }
            }
            thiSubPrice1.setText("Monthly: " + skuDetailsList.get(1).getPrice() + activeStr);
        }

        if (skuDetailsList.size() < 1) {
            thiSub0.setVisibility(View.GONE);
        } else {
            thiSubName0.setText(skuDetailsList.get(0).getName());
            String activeStr = "";
            if (currentSubscriptionSKU != null) {
                if (currentSubscriptionSKU.equals(skuDetailsList.get(0).getSku())) {
                    activeStr = " [ACTIVE]";
                    thiSubLimit0.setText(String.valueOf(consumption) + " of " + String.valueOf(thiSubLimit) + " currently used.");
                    thiSubSettings0.setVisibility(View.VISIBLE);
                    currentSubscription = skuDetailsList.get(0);
                }
            }
            thiSubPrice0.setText("Monthly: " + skuDetailsList.get(0).getPrice() + activeStr);
        }

        // Status priority: a completed purchase comes first, then an active subscription (status
        // and trial card stay hidden), then a running trial that shows trialDays; the trial offer
        // card appears only when none of these apply.
        if (isThiPurchase) {
            cvTryThiTrial.setVisibility(View.GONE);

            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setTextColor(getResources().getColor(R.color.green));
            tvStatus.setText(R.string.already_purchased_thi);
        } else if (currentSubscriptionSKU != null) {
            tvStatus.setVisibility(View.GONE);
            cvTryThiTrial.setVisibility(View.GONE);
        } else if (isTrial) {
            cvTryThiTrial.setVisibility(View.GONE);

            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(trialDays);
        } else {
            cvTryThiTrial.setVisibility(View.VISIBLE);
        }

        // Trial request reports PURCHASE_OPTIONS_TRY_THI and closes; the card can only be tapped
        // when the final branch above made it visible.
        cvTryThiTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActivityResult(PURCHASE_OPTIONS_TRY_THI, new Intent());
                dismiss();
            }
        });

        // Each card click follows the same steps: if a purchase was already made it only shows a
        // toast; tapping the card that is already active does nothing; otherwise it reports that
        // card's code and dismisses. equals here is the identity check SkuDetail inherits, and it
        // matches because currentSubscription is taken from this same list. A hidden card receives
        // no clicks, so the get index is reached only when the list is long enough.
        thiSub0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isThiPurchase) {
                    Toast.makeText(getContext(), R.string.already_purchased_thi, Toast.LENGTH_LONG).show();
                    return;
                }
                if (currentSubscription != null) {
                    if (currentSubscription.equals(skuDetailsList.get(0))) {
                        return;
                    }
                }
                setActivityResult(PURCHASE_OPTIONS_THI_SUB_0, new Intent());
                dismiss();
            }
        });

        thiSub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isThiPurchase) {
                    Toast.makeText(getContext(), R.string.already_purchased_thi, Toast.LENGTH_LONG).show();
                    return;
                }
                if (currentSubscription != null) {
                    if (currentSubscription.equals(skuDetailsList.get(1))) {
                        return;
                    }
                }
                setActivityResult(PURCHASE_OPTIONS_THI_SUB_1, new Intent());
                dismiss();
            }
        });

        thiSub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isThiPurchase) {
                    Toast.makeText(getContext(), R.string.already_purchased_thi, Toast.LENGTH_LONG).show();
                    return;
                }
                if (currentSubscription != null) {
                    if (currentSubscription.equals(skuDetailsList.get(2))) {
                        return;
                    }
                }
                setActivityResult(PURCHASE_OPTIONS_THI_SUB_2, new Intent());
                dismiss();
            }
        });

        thiSub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isThiPurchase) {
                    Toast.makeText(getContext(), R.string.already_purchased_thi, Toast.LENGTH_LONG).show();
                    return;
                }
                if (currentSubscription != null) {
                    if (currentSubscription.equals(skuDetailsList.get(3))) {
                        return;
                    }
                }
                setActivityResult(PURCHASE_OPTIONS_THI_SUB_3, new Intent());
                dismiss();
            }
        });

        // Reports PURCHASE_OPTIONS_DISMISS before closing, so the target fragment receives a
        // result even when no option is chosen.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivityResult(PURCHASE_OPTIONS_DISMISS, new Intent());
                dismiss();
            }
        });

        // Opens the info activity from the host activity and closes without reporting any result
        // code.
        cvMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WhatIsThiActivity.class);
                getActivity().startActivity(i);
                dismiss();
            }
        });

        return view;
    }

    /**
     * Builds a Play Store subscriptions link whose query carries currentSubscription's SKU and
     * this app's package name, then opens it with ACTION_VIEW. If no app handles it, a short toast
     * is shown instead. Returns early when the fragment has no context, i.e. is detached.
     */
    private void openPlaystoreAccount() {
        if (getContext() == null) return;
        try {
            String base = "https://play.google.com/store/account/subscriptions?sku=";
            String packageName = "&package=com.dortario.airqualityapp.generalhome";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(base + currentSubscription.getSku() + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // No app can handle the link
            Toast.makeText(getContext(), "Failed to launch Play store", Toast.LENGTH_SHORT).show();
            anfe.printStackTrace();
        }
    }

    /**
     * Cancelable nested dialog naming currentSubscription. Its neutral button opens the Play Store
     * page and then closes only this nested dialog, leaving the options dialog open.
     */
    private void showSubscriptionSettingsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.Dialog);
        dialogBuilder.setCancelable(true);

        dialogBuilder.setTitle("Subscription Settings");
        dialogBuilder.setMessage("You are currently subscribed to " + currentSubscription.getName());
        dialogBuilder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setNeutralButton("Manage Subscriptions", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlaystoreAccount();
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Delivers the result straight to the target fragment's onActivityResult with the stored
     * target request code, so a target fragment must be set before this dialog is shown; the
     * Intent carries no extras.
     */
    private void setActivityResult(int resultCode, Intent intent) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    /**
     * Hides the title bar and clears the window background so that only the inflated layout's
     * cards are visible.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    /**
     * Parcelable, Gson-annotated record of one subscription product: its SKU id, display name and
     * price text, all strings.
     */
    public static class SkuDetail implements Parcelable {
        @Expose
        @SerializedName("sku")
        private String sku;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("price")
        private String price;

        /**
         * Strips a fixed suffix from the store name so only the product part is shown; name must
         * be non-null here. The setters below store values unchanged, without stripping.
         */
        public SkuDetail(final String sku, final String name, final String price) {
            this.sku = sku;
            this.name = name.replace(" (Air Comfort - Home)", "");
            this.price = price;
        }

        /**
         * Reads the fields in the exact order writeToParcel writes them (sku, name, price); the
         * suffix is not stripped again here.
         */
        protected SkuDetail(Parcel in) {
            sku = in.readString();
            name = in.readString();
            price = in.readString();
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Required by Parcelable so that getParcelableArrayList can rebuild the list from the
         * arguments bundle.
         */
        public static final Creator<SkuDetail> CREATOR = new Creator<SkuDetail>() {
            @Override
            public SkuDetail createFromParcel(Parcel in) {
                return new SkuDetail(in);
            }

            @Override
            public SkuDetail[] newArray(int size) {
                return new SkuDetail[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sku);
            dest.writeString(name);
            dest.writeString(price);
        }

        public String getSku() {
            return sku;
        }
    }
}
