package net.norlanex.myclamp.views.interfaces;

/**
 *Interface to show the Confirmation Dialog Fragment that will ask the user to save the changes or not
 * if the user leave the fragment that have data to be saved
 */
public interface ShowConfirmationDialogInterface {
    /**
     * message is the text the dialog shows before unsaved data is left.
     */
    void showConfirmationDialog(String message);
}
