package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to communicate the FragmentBaseActivity with the fragments
 * that are on the back stack
 */
public interface BaseActivityFragmentCommunication {
    /**
     * Sets the toolbar title; MainActivity passes the given title to setTitle.
     */
    void changeToolbarTitle(String title);
}
