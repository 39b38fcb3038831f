package net.norlanex.myclamp.views.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Interface to handle the click events
 * of the elements in a Adapter for
 * a recyclerView and leave the logic
 * in the respective fragment.
 */
public interface MyClampListOnClickListener extends AdapterListOnClickListener {
    /**
     * Fragment click listener
     * to manage the click events
     */
    interface ViewListener {
        /**
         * This nested ViewListener hides the inherited one and passes the device instead of a
         * position.
         */
        void onItemSelected(BluetoothDevice device);
    }
}
