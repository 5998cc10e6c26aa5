package com.dortario.airqualityapp.generalhome.home.view.list.mover;

/**
 * Interface for helping to move items in recyclerview (To be implemented by the adapter)
 */
public interface ItemTouchHelperAdapter {
    /**
     * Both positions are adapter positions of the dragged holder and the target holder.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
