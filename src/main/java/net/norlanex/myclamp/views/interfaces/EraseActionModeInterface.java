package net.norlanex.myclamp.views.interfaces;

/**
 * This interface handles the erase of the action mode in the DraftsListFragment
 * when the user press back button
 */
public interface EraseActionModeInterface {
    /**
     * Ends the DraftsListFragment action mode when back is pressed.
     */
    void eraseActionMode();
}
