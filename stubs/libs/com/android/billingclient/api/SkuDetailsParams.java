// Stand-in for Google Play Billing Library 2.x (SkuDetailsParams): the SKUs and type to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {

    final String mSkuType;
    final List<String> mSkusList;

    private SkuDetailsParams(String skuType, List<String> skusList) {
        mSkuType = skuType;
        mSkusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String mSkuType;
        private List<String> mSkusList = new ArrayList<>();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkuType, mSkusList);
        }
    }
}
