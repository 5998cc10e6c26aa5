/*
 * Outcome codes for a command: success or a specific kind of failure.
 */
package com.dortario.airqualityapp.generalhome.ble.command.error;

public enum Status {
    SERVICE_NOT_FOUND,
    CHARACTERISTIC_NOT_FOUND,
    TIME_OUT,
    EXECUTION_FAILED,
    RESULT_INVALID,
    RESULT_EMPTY,
    SUCCESS,
    FAILED_CONNECTION,
    UNKNOWN
}
