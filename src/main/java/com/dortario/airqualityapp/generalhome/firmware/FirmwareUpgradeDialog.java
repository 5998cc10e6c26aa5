/*
 * Declares an empty class with no fields or methods.
 */
package com.dortario.airqualityapp.generalhome.firmware;

public class FirmwareUpgradeDialog {
}
