/*
 * Adds a fragment to an activity's container view in a single fragment transaction, after checking
 * that the manager and the fragment are non-null.
 */
package com.dortario.airqualityapp.generalhome.util;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Preconditions;

public class ActivityUtils {

    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit only schedules the transaction, so the fragment is attached later on the main
        // thread, not by the time this method returns.
        transaction.commit();
    }
}
