/*
 * Checked error for an unparseable advertisement packet; it keeps the cause and lists the raw scan
 * bytes in its message.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import java.util.Arrays;

public class InvalidAdvertisementPacketException extends Exception {
  public InvalidAdvertisementPacketException(byte[] scanRecord, Throwable throwable) {
    super("Invalid advertisement packet: " + Arrays.toString(scanRecord), throwable);
  }
}
