package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to communicate the ConfirmationDialogFragment with the MainActivity.
 */
public interface ConfirmationDialogFragmentCommunication {

    /**
     * Asks the implementing activity to close the confirmation dialog.
     */
    void dismissDialog();

}
