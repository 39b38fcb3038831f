package net.norlanex.myclamp.views.interfaces;

import android.view.MenuItem;

/**
 * This interface get the menu item selected and returns it to the respective fragment.
 * Return the position when receiving the object so we can get the references
 * easily.
 */
public interface GetMenuItemSelectedInterface {
    /**
     * Get the MenuItem selected
     */
    void getMenuItemSelected(MenuItem menuItem);
    /**
     * Get the MenuItem selected and the position
     * to get the respective row from the ListView
     * in the MainActivity using the context menu
     */
    void getMenuItemSelected(MenuItem menuItem, int position);
}
