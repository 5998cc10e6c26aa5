/*
 * Thrown when a service lookup fails; it carries SERVICE_NOT_FOUND and a message naming the
 * service, followed by the status name.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.profile.Service;

public class ServiceNotFoundException extends CharacteristicInterrogationRuntimeException {

  public ServiceNotFoundException(Service service) {
    super(Status.SERVICE_NOT_FOUND, "Service Not Found " + service.name());
  }
}
