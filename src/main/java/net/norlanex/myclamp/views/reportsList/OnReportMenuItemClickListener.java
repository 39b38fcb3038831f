/*
 * Extends the draft menu handling with a send action for report rows.
 */
package net.norlanex.myclamp.views.reportsList;

import android.content.Context;
import android.view.MenuItem;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.SendReportInterface;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;

public class OnReportMenuItemClickListener extends OnDraftMenuItemClickListener {

    private final SendReportInterface sendReportInterface;

    public OnReportMenuItemClickListener(int position, ShowConfirmationDialogInterface showConfirmationDialogInterface,
                                         GetMenuItemSelectedInterface getMenuItemSelectedInterface, SendReportInterface sendReportInterface, Context context) {
        super(position, showConfirmationDialogInterface, getMenuItemSelectedInterface, context);
        this.sendReportInterface = sendReportInterface;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The parent handling runs first, so the selection callback and the delete confirmation
        // still happen. The send item then also triggers a send for the same position.
        super.onMenuItemClick(menuItem);
        if (menuItem.getItemId() == R.id.menu_item_send_report) {
            sendReportInterface.sendReport(getPosition());
        }
        // Reports the click as handled for every item, as the parent does.
        return true;
    }
}
