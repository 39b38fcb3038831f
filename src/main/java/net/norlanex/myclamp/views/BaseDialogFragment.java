package net.norlanex.myclamp.views;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.norlanex.myclamp.utils.Constants;

/**
 * Base of the app's dialogs.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Gives the dialog the message that getMessage reads back.
     */
    protected static <T extends BaseDialogFragment> T withMessage(T fragment, String message) {
        Bundle args = new Bundle();
        args.putString(Constants.ARGUMENT_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    protected String getMessage() {
        return requireArguments().getString(Constants.ARGUMENT_MESSAGE);
    }
}
