/*
 * Generic observer hub: watchers are kept in an ordered set, the owner marks a change with
 * setChanged, and notifyWatchers passes a value to each watcher in registration order and then
 * clears the flag. Calling notifyWatchers without a prior setChanged does nothing.
 */
package com.dortario.airqualityapp.generalhome.util.observable;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Subject<T> {

  private boolean mChanged;
  /**
   * Insertion-ordered and duplicate-free, so a watcher registered twice is still notified once.
   */
  private LinkedHashSet<Watcher<T>> mWatchers;

  public Subject() {
    mWatchers = new LinkedHashSet<Watcher<T>>();
  }

  public synchronized void register(Watcher<T> watcher) {
    if (watcher == null)
      throw new NullPointerException("Can't add null watcher");

    mWatchers.add(watcher);
  }

  protected synchronized void clearChanged() {
    mChanged = false;
  }

  public synchronized int countWatchers() {
    return mWatchers.size();
  }

  public synchronized void unRegister(Watcher<T> watcher) {

    mWatchers.remove(watcher);
  }

  public synchronized void unRegisterAll() {

    mWatchers.clear();
  }

  public synchronized boolean hasChanged() {

    return mChanged;
  }

  public void notifyWatchers() {

    notifyWatchers(null);
  }

  @SuppressWarnings("unchecked")
  public void notifyWatchers(T o) {
    if(!hasChanged()) return;

    final Set<Watcher<T>> watchers;

    // Snapshot the watchers so they can be notified outside the lock
    synchronized (this) {

      // Watchers run outside the lock on this cloned set, so one may register or unregister during
      // update without disturbing the loop. The flag is cleared only after every watcher has
      // returned.
      watchers = (Set<Watcher<T>>) mWatchers.clone();
    }

    int size = watchers.size();
    Iterator<Watcher<T>> iterator = watchers.iterator();

    while (--size >= 0) {
      final Watcher<T> watcher = iterator.next();
      watcher.update(this, o);
    }

    clearChanged();
  }

  protected synchronized void setChanged() {

    mChanged = true;
  }

  public interface Watcher<T> {

    public void update(Subject subject, T o);
  }
}
