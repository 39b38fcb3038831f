/*
 * Report version of the draft adapter. It inherits the list, the selection set and the click
 * forwarding, but builds ReportHolder rows that also receive a SendReportInterface. Items are
 * stored as Draft, but every bound item is cast to Report, so the list passed in has to contain
 * Report objects.
 */
package net.norlanex.myclamp.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.Report;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.SendReportInterface;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;
import net.norlanex.myclamp.views.reportsList.ReportHolder;

public class ReportAdapter extends BaseReportDraftAdapter{


    private final SendReportInterface sendReportInterface;

    /**
     * Constructs a new ReportAdapter
     * @param context           the context from the current activity
     * @param itemList          the items that will be displayed
     */
    public ReportAdapter(Context context, List<Draft> itemList,
                         ShowConfirmationDialogInterface showConfirmationDialogInterface,
                         GetMenuItemSelectedInterface getMenuItemSelectedInterface,
                         SendReportInterface sendReportInterface,
                         AdapterListOnClickListener.ViewListener viewListener) {
        super(context, itemList, showConfirmationDialogInterface, getMenuItemSelectedInterface, viewListener);
        this.sendReportInterface = sendReportInterface;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_draft, parent, false);
        // Reuses the draft row layout and passes this adapter as the holder's click listener.
        return new ReportHolder(getContext(), view, getShowConfirmationDialogInterface(),
                getGetMenuItemSelectedInterface(), sendReportInterface, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Applies the same selection tint as the base class, reading the selection through
        // getSelectedIDs.
        holder.itemView.setBackgroundColor(getSelectedIDs().get(position) ? 0x99C70241
                : Color.TRANSPARENT);
        Report model = (Report)getItemsList().get(position);

        // onCreateViewHolder above creates only ReportHolder instances. Unlike the base adapter,
        // no "nothing selected" flag is passed on.
        if(holder instanceof  ReportHolder){
            ((ReportHolder)holder).bindReport(model);
        }


    }






}
