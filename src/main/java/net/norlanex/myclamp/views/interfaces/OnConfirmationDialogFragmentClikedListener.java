package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to handle the negative button of the ConfirmationDialog fragment
 * and leave the logic to the MainActivity.
 */
public interface OnConfirmationDialogFragmentClikedListener {
    /**
     * Called when the user answers the confirmation dialog with the negative button.
     */
    void onConfirmationDialogFragmentNegativeClick();
}
