/*
 * Runs the validator's sensor check when called, then returns the horticulture operation message.
 * Unlike the other operations, it makes no sensor connection itself.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureValidator;

import java.util.concurrent.Callable;

public class HorticultureOperation extends Operation implements Callable<String> {

  private HorticultureValidator mValidator;

  public HorticultureOperation(HorticultureValidator validator) {
    // A null validator fails here with a NullPointerException rather than later in call.
    this.mValidator = Preconditions.checkNotNull(validator);
  }

  @Override
  public String call() {
    handleOperation();
    return Operations.ACTION_HORTICULTURE.getOperationMessage();
  }

  @Override
  protected void handleOperation() {
    Logger.d("Horticulture", "Intent Service .... start Horticulture validation operation ...");
    mValidator.validateSensors();
  }
}
