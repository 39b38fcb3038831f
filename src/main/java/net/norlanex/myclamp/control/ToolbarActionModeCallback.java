/*
 * Drives the contextual toolbar shown while report or draft rows are selected. When the mode
 * starts it inflates the options menu. A tap on delete is first reported to the menu-item
 * interface, and then a confirmation dialog is requested. When the mode ends it clears the
 * adapter's selection and tells the owner to drop its action mode.
 */
package net.norlanex.myclamp.control;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.interfaces.EraseActionModeInterface;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;

public class ToolbarActionModeCallback implements ActionMode.Callback {

    private final Context context;
    private final BaseReportDraftAdapter reportAdapter;
    private final ShowConfirmationDialogInterface showConfirmationDialogInterface;
    private final GetMenuItemSelectedInterface getMenuItemSelectedInterface;
    private final EraseActionModeInterface eraseActionModeInterface;



    public ToolbarActionModeCallback(Context context, BaseReportDraftAdapter reportAdapter,
                                     ShowConfirmationDialogInterface showConfirmationDialogInterface,
                                     GetMenuItemSelectedInterface getMenuItemSelectedInterface,
                                     EraseActionModeInterface eraseActionModeInterface) {
        this.context = context;
        this.reportAdapter = reportAdapter;
        this.showConfirmationDialogInterface = showConfirmationDialogInterface;
        this.getMenuItemSelectedInterface = getMenuItemSelectedInterface;
        this.eraseActionModeInterface = eraseActionModeInterface;
    }




    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_reports_list_options_toolbar, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Runs each time the menu is prepared, showing delete as a toolbar action when there is
        // space.
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:
                // The menu item is passed on first so the owner knows which action the
                // confirmation is for. Nothing is deleted here.
                getMenuItemSelectedInterface.getMenuItemSelected(item);
                showConfirmationDialogInterface.showConfirmationDialog(context.getResources().getString(R.string.delete_rows));

        }
        // Returning false reports the click as unhandled. It does not end the action mode.
        return false;
    }





    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared first, removing every row tint, and then the owner is told that
        // the mode is gone.
        reportAdapter.removeSelection();
        eraseActionModeInterface.eraseActionMode();

    }
}
