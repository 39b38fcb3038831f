package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to handle the click events
 * of the elements in a Adapter for
 * a recyclerView and leave the logic
 * in the respective fragment.
 */
public interface AdapterListOnClickListener {
    /**
     * Adapter click listener that calls the click
     * events on the ViewListener
     */
    interface AdapterListener {
        /**
         * Receives the adapter position of the tapped row; implementations forward it to the
         * ViewListener.
         */
        void onItemSelected(int position);
    }

    /**
     * Fragment click listener
     * to manage the click events
     */
    interface ViewListener {
        void onItemSelected(int position);
    }
}
