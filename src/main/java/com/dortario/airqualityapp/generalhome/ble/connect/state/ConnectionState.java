/*
 * Every connection state exposes a Status constant naming its phase and a string resource id for
 * the message describing it.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

public interface ConnectionState {

  enum Status {
    IDLE, //Waiting for Bluetooth Connection
    CLOUD_SYNC,
    CONNECTING,
    FETCHING,
    FINALIZING,
    DISCONNECTED,
    FAILED_CONNECT,
    DONE,
    COMMAND_EXECUTE, //Executing a command
    FAILED_COMMAND
  }

  Status getStatus();

  int getMessageResourceId();
}
