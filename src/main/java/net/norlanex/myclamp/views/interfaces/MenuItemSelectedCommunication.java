package net.norlanex.myclamp.views.interfaces;

import android.view.MenuItem;

/**
 * Interface to set the menuItem selected
 * in the MainActivity and the respective
 * position of the MenuItem in the ListView
 */
public interface MenuItemSelectedCommunication {
    /**
     * Stores the item and list row that MainActivity uses after a confirmed delete.
     */
    void setMenuItemPositionSelected(MenuItem menuItem, int position);

    void setMenuItemSelected(MenuItem menuItem);
}
