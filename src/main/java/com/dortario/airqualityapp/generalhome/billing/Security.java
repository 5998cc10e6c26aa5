package com.dortario.airqualityapp.generalhome.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.dortario.airqualityapp.generalhome.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature Google Play puts on purchase data.
 */
class Security {

    private static final String TAG = "BillingFlow";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when the signature over signedData verifies with the base64 X.509 RSA public key.
     * An empty argument or any failure gives false.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Logger.d(TAG, "Security_Purchase verification failed: missing data.");
            return false;
        }

        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(decodedKey));

            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.d(TAG, "Security_Purchase verification failed: " + e.getMessage());
            return false;
        }
    }
}
