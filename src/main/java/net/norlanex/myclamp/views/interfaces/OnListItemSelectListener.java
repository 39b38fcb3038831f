package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to handle the click events
 * of the elements in a Adapter for
 * a recyclerView and leave the logic
 * in the respective fragment.
 */
public interface OnListItemSelectListener {
    /**
     * position is the adapter index of the selected row.
     */
    void onListItemSelect(int position);
}
