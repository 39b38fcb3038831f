package net.norlanex.myclamp.views;

import android.location.Address;

import java.util.List;

import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.dialog.ConfirmationDialogRecyclerViewFragment;

/**
 * Base of the screens opened over the work sheet.
 */
public abstract class VerticalBaseActivity extends BaseActivity {

    protected void showConfirmationDialog(String message) {
        initConfirmationDialogFragment(message);
    }

    /**
     * Lets the user pick one of the addresses; the dialog reads them through AddressCommunicator.
     */
    protected void initConfirmationDialogRecyclerViewFragment(List<Address> addresses) {
        new ConfirmationDialogRecyclerViewFragment()
                .show(getSupportFragmentManager(), Constants.CONFIRMATION_DIALOG_RECYCLER_VIEW);
    }
}
