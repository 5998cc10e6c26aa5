/*
 * Encrypts and decrypts strings with one symmetric key kept in the platform key store. The
 * constructor sets up a symmetric Crypto and then loads the key, creating it the first time, so
 * every instance uses the same stored key.
 */
package com.dortario.airqualityapp.generalhome.encryption;

import android.content.Context;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

public class Encryptor {

  private SecretKey key;

  public Encryptor(Context context){
    crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
    initEncryptorKey(context);
  }
  /**
   * Alias of the stored key, used for the existence check, for generation and for lookup.
   */
  private final String KEY = "tKtz19x@$#z";

  private Crypto crypto;

  public void initEncryptorKey(Context context) {
      if (key != null) return;
      Store mStore;
      mStore = new Store(context);
      try {
        // Check whether you have a key with specified alias or not
        if (!mStore.hasKey(KEY)) {
          // Generating a symmetric key
          key = mStore.generateSymmetricKey(KEY, null);
        }
        // Getting a generated symmetric key
        key = mStore.getSymmetricKey(KEY, null);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
  }

  public String encrypt(String plainText) {
    return crypto.encrypt(plainText, key);
  }

  public String decrypt(String encryptedData) {
    // Empty input returns "" without calling decrypt, and a null input throws
    // NullPointerException.
    if(encryptedData.isEmpty()) return "";
    return crypto.decrypt(encryptedData, key);
  }

}
