package net.norlanex.myclamp.views;

import android.location.Address;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.dialog.ConfirmationDialogFragment;
import net.norlanex.myclamp.views.dialog.ConfirmationDialogRecyclerViewFragment;

/**
 * Base of the screens opened over the work sheet, with an up arrow in the toolbar.
 */
public abstract class VerticalBaseActivity extends BaseActivity {

    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void showConfirmationDialog(String message) {
        initConfirmationDialogFragment(message);
    }

    /**
     * Asks the user to confirm; the answer comes back through OnOKClikedListener.
     */
    protected void initConfirmationDialogFragment(String message) {
        ConfirmationDialogFragment.newInstance(message)
                .show(getSupportFragmentManager(), Constants.CONFIRMATION_TAG);
    }

    /**
     * Lets the user pick one of the addresses; the dialog reads them through AddressCommunicator.
     */
    protected void initConfirmationDialogRecyclerViewFragment(List<Address> addresses) {
        new ConfirmationDialogRecyclerViewFragment()
                .show(getSupportFragmentManager(), Constants.CONFIRMATION_DIALOG_RECYCLER_VIEW);
    }
}
