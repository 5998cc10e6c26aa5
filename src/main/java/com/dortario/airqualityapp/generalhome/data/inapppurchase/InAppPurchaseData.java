/*
 * Carries the details of one in-app purchase, filled in one of three ways. Gson can fill it from
 * JSON whose keys match the field names, the Cursor constructor can read it from a stored row, or
 * the setters can fill it field by field after the no-argument constructor. isThiPurchased has no
 * JSON key and is read from the is_purchased column or set directly. As a Parcelable it passes
 * between Android components, but only the purchased flag survives that trip.
 */
package com.dortario.airqualityapp.generalhome.data.inapppurchase;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class InAppPurchaseData implements Parcelable {

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("productId")
    private String productId;

    @SerializedName("developerPayload")
    private String developerPayload;

    @SerializedName("purchaseTime")
    private long purchaseTime;

    @SerializedName("purchaseState")
    private int purchaseState;

    @SerializedName("purchaseToken")
    private String purchaseToken;

    private boolean isThiPurchased;

    public InAppPurchaseData() {
    }

    public InAppPurchaseData(Cursor cursor) {
        // The column holds an int; only 1 gives true, and any other value gives false.
        this.isThiPurchased = cursor.getInt(cursor.getColumnIndex("is_purchased")) == 1;
        this.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        this.orderId = cursor.getString(cursor.getColumnIndex("order_id"));
        this.productId = cursor.getString(cursor.getColumnIndex("product_id"));
        this.developerPayload = cursor.getString(cursor.getColumnIndex("developer_payload"));
        this.purchaseTime = cursor.getLong(cursor.getColumnIndex("purchase_time"));
        this.purchaseState = cursor.getInt(cursor.getColumnIndex("purchase_state"));
        this.purchaseToken = cursor.getString(cursor.getColumnIndex("purchase_token"));
    }

    // Only the purchased flag is carried through a Parcel
    private InAppPurchaseData(Parcel in) {
        // Any nonzero int reads as true, so it accepts the 1 or 0 written by writeToParcel; the
        // other fields stay null or 0.
        isThiPurchased = in.readInt() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild objects and arrays of this class from a Parcel.
     */
    public static final Creator<InAppPurchaseData> CREATOR = new Creator<InAppPurchaseData>() {
        @Override
        public InAppPurchaseData createFromParcel(Parcel in) {
            return new InAppPurchaseData(in);
        }

        @Override
        public InAppPurchaseData[] newArray(int size) {
            return new InAppPurchaseData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write exactly what the Parcel constructor reads, in the same order; adding a field
        // means changing both.
        dest.writeInt(isThiPurchased ? 1 : 0);
    }

    public boolean isThiPurchased() {
        return isThiPurchased;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setThiPurchased(boolean thiPurchased) {
        isThiPurchased = thiPurchased;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
