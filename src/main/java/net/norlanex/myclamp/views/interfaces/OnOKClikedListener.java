package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to implement buttons actions of the ConfirmationDialogFragment
 * and leave the logic in the MainActivity
 */
public interface OnOKClikedListener {
    /**
     * Positive button action
     */
    void onConfirmationDialogPositiveClick();

    /**
     * Negative button action
     */
    void onConfirmationDialogNegativeClick();
}
