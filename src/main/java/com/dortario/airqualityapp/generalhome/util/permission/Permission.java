package com.dortario.airqualityapp.generalhome.util.permission;

/**
 * Granting a permission and enabling the service behind it are separate checks,
 * isPermissionGranted() and isEnabled().
 */
public interface Permission {

  /**
   * Method used to ask the user for permission
   */
  void askForPermission();

  /**
   * Method provides information on whether the caller needs the user explicitly given for
   * permission.
   *
   * @return {@code true} if the user has denied permission; {@code false} otherwise.
   */
  boolean shouldShowRequestPermissionRationale();

  /**
   * Method returns information on whether permission has been permitted to access the
   * sensitive information, or the device ability. An example can be found in asking user's
   * permission to access their contact list.
   *
   * @return {@code true} if permission has been granted; {@code false} otherwise.
   */
  boolean isPermissionGranted();

  /**
   * Method tells whether the underlying service or device ability is enabled.
   *
   * @return {@code true} if it is enabled; {@code false} otherwise.
   */
  boolean isEnabled();

  /**
   * Prompts the user to turn on the underlying service; implementations with nothing to enable
   * leave it empty.
   */
  void displayEnableRequest();

}
