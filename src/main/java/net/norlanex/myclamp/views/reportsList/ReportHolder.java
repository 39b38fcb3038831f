/*
 * Holds one report row, reusing the draft row's views and click routing but with the report
 * options menu. Binding a report always makes the name, date and options icon clickable. An
 * options tap builds an OnReportMenuItemClickListener, which adds sending on top of the draft menu
 * handling. Other taps select the row through the inherited adapter listener.
 */
package net.norlanex.myclamp.views.reportsList;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Report;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.SendReportInterface;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;

public class ReportHolder extends DraftHolder implements View.OnClickListener {

    private final SendReportInterface sendReportInterface;
    /**
     * Kept here as well because the parent's copy is private and has no getter.
     */
    private final Context context;

    public ReportHolder(Context context, View itemView, ShowConfirmationDialogInterface showConfirmationDialogInterface, GetMenuItemSelectedInterface getMenuItemSelectedInterface,
                        SendReportInterface sendReportInterface, AdapterListOnClickListener.AdapterListener adapterListener) {

        super(itemView, showConfirmationDialogInterface, getMenuItemSelectedInterface, adapterListener, context);
        this.context = context;
        this.sendReportInterface = sendReportInterface;
    }

    public void bindReport(Report report) {
        nameTextView.setText(report.getName());
        nameTextView.setOnClickListener(this);
        dateTextView.setText(report.getDate());
        dateTextView.setOnClickListener(this);
        optionsImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == optionsImageView) {
            PopupMenu popupMenu = createPopUpMenu(v, R.menu.menu_reports_list_options);
            // The parent's private callbacks are reached through its getters, and the position is
            // the row's adapter position at the time of the tap.
            popupMenu.setOnMenuItemClickListener(new OnReportMenuItemClickListener(getAdapterPosition(), getShowConfirmationDialogInterface(), getGetMenuItemSelectedInterface(), sendReportInterface, context));
            popupMenu.show();
        } else {
            getAdapterListener().onItemSelected(getAdapterPosition());
        }
    }

    @Override
    protected PopupMenu createPopUpMenu(View v, int menuResource) {
        // Builds the popup with the report options menu.
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.inflate(R.menu.menu_reports_list_options);
        return popupMenu;
    }
}
