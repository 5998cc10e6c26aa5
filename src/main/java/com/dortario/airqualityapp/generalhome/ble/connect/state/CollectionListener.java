package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;

import java.util.List;

/**
 * Marker parent for the two callback shapes below, so one field can hold either.
 */
public interface CollectionListener {
  interface PendingList extends CollectionListener {
    /**
     * Gets the full pending list on each change.
     */
    void onCollectionChanged(List<CommandInput> pending);
  }

  interface DoneList extends CollectionListener {
    /**
     * Gets both the failed and the successful commands in one call.
     */
    void onCollectionChanged(List<CommandInput> failed,
        List<CommandInput> successful);
  }
}
