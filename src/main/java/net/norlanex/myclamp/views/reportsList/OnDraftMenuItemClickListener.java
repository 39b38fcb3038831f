/*
 * Handles a choice from a draft row's popup menu for one fixed list position. Every chosen item is
 * first passed, with that position, to the menu-selection callback. The delete item also asks for
 * a confirmation dialog that shows the delete text.
 */
package net.norlanex.myclamp.views.reportsList;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;

public class OnDraftMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Captured when the menu is created and not re-read when an item is picked.
     */
    private final int position;
    private final ShowConfirmationDialogInterface showConfirmationDialogInterface;
    private final GetMenuItemSelectedInterface getMenuItemSelectedInterface;
    private final Context context;

    public OnDraftMenuItemClickListener(int position, ShowConfirmationDialogInterface showConfirmationDialogInterface, GetMenuItemSelectedInterface getMenuItemSelectedInterface, Context context) {
        this.position = position;
        this.showConfirmationDialogInterface = showConfirmationDialogInterface;
        this.getMenuItemSelectedInterface = getMenuItemSelectedInterface;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        getMenuItemSelectedInterface.getMenuItemSelected(menuItem, position);
        if (menuItem.getItemId() == R.id.menu_item_delete_report) {
            showConfirmationDialogInterface.showConfirmationDialog(context.getResources().getString(R.string.delete_row));
        }
        // Returning true marks the click as handled, whatever item was chosen.
        return true;
    }

    /**
     * Lets a subclass act on the same captured position.
     */
    protected int getPosition() {
        return position;
    }
}
