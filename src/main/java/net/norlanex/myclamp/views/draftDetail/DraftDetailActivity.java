/*
 * Shows one draft in detail. onCreate reads the draft's list position from the launching intent
 * and stores it before it builds the toolbar and the fragment. Navigating up leaves at once when
 * the measure flag is set. Otherwise it shows a confirmation with the exit-without-saving message
 * and leaves only on a positive answer. The negative answer and both menu-item callbacks do
 * nothing.
 */
package net.norlanex.myclamp.views.draftDetail;

import android.os.Bundle;
import android.view.MenuItem;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.FragmentBaseActivity;
import net.norlanex.myclamp.views.interfaces.BaseActivityFragmentCommunication;
import net.norlanex.myclamp.views.interfaces.MeasureFlagCommunication;
import net.norlanex.myclamp.views.interfaces.MenuItemSelectedCommunication;
import net.norlanex.myclamp.views.interfaces.OnOKClikedListener;

public class DraftDetailActivity extends FragmentBaseActivity
        implements BaseActivityFragmentCommunication, MenuItemSelectedCommunication,
        MeasureFlagCommunication, OnOKClikedListener {

    public static final String EXTRA_DRAFT_POSITION = "extraDraftPosition";

    public DraftDetailActivity() {
        // Required empty public constructor
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_detail);
        // The launching intent must carry extras, because getExtras() is dereferenced directly; -1
        // is stored when the position key is absent.
        setDraftPosition(getIntent().getExtras().getInt(EXTRA_DRAFT_POSITION, -1));
        initToolbar();
        initFragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (isMeasureFlag()) {
            onBackPressed();
        } else {
            // This branch only shows the dialog, and leaving happens later in
            // onConfirmationDialogPositiveClick. The super call below still runs after either
            // branch.
            initConfirmationDialogFragment(getResources().getString(R.string.exit_without_saving));
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onConfirmationDialogPositiveClick() {
        onBackPressed();
    }

    @Override
    public void onConfirmationDialogNegativeClick() {
        //not used
    }

    @Override
    public void setMenuItemSelected(MenuItem menuItemSelected) {
        //not used
    }

    @Override
    public void setMenuItemPositionSelected(MenuItem menuItemSelected, int position) {
        //not used
    }

}
