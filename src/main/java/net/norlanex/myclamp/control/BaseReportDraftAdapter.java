/*
 * Shows Draft items in a RecyclerView and tracks which rows the user has selected for multi-row
 * actions. The selection is a SparseBooleanArray keyed by adapter position. selectView and
 * toogleSelection change it and redraw the whole list. onBindViewHolder tints selected rows and
 * tells each DraftHolder whether any selection exists. Row clicks come back through onItemSelected
 * and go to the view listener. ReportAdapter reuses the list, the selection and the getters with
 * its own holders.
 */
package net.norlanex.myclamp.control;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;
import net.norlanex.myclamp.views.reportsList.DraftHolder;

/**
 * The raw adapter type lets subclasses return other holder classes from onCreateViewHolder, as
 * ReportAdapter does with ReportHolder.
 */
public class BaseReportDraftAdapter extends RecyclerView.Adapter implements AdapterListOnClickListener.AdapterListener {



    private final ShowConfirmationDialogInterface showConfirmationDialogInterface;

    private final GetMenuItemSelectedInterface getMenuItemSelectedInterface;
    /**
     * List that contains the items to show
     */
    private final List<Draft> itemsList;

    /**
     * Context to inflater layouts
     */
    private final Context context;

    /**
     * Only selected positions are stored, because deselecting deletes the entry, so size() equals
     * the number of selected rows. Keys are positions, not drafts.
     */
    private SparseBooleanArray selectedItems;
    private final AdapterListOnClickListener.ViewListener viewListener;

    public BaseReportDraftAdapter(Context context, List<Draft> itemList,
                                  ShowConfirmationDialogInterface showConfirmationDialogInterface,
                                  GetMenuItemSelectedInterface getMenuItemSelectedInterface,
                                  AdapterListOnClickListener.ViewListener viewListener){
        this.context = context;
        this.itemsList = itemList;
        this.showConfirmationDialogInterface = showConfirmationDialogInterface;
        this.getMenuItemSelectedInterface = getMenuItemSelectedInterface;
        selectedItems = new SparseBooleanArray();
        this.viewListener = viewListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_draft, parent, false);

        // The adapter passes itself as the holder's click listener, so holder clicks arrive at
        // onItemSelected below.
        return new DraftHolder(view, getShowConfirmationDialogInterface(), getGetMenuItemSelectedInterface(), this, getContext());

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Selected rows get the ARGB colour 0x99C70241, a semi-transparent red. Every other row is
        // set to transparent, which also clears a tint left on a recycled view.
        holder.itemView.setBackgroundColor(selectedItems.get(position) ? 0x99C70241
                : Color.TRANSPARENT);
        // The second argument to bindDraft is true only while no row is selected.
        Draft draft = getItemsList().get(position);
        ((DraftHolder) holder).bindDraft(draft, selectedItems.size()==0);

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Getter of the context
     *
     * @return Context class
     */
    public Context getContext() {
        return context;
    }

    /**
     * Getter of the items List
     *
     * @return List of items
     */
    public List<Draft> getItemsList() {
        return itemsList;
    }

    public ShowConfirmationDialogInterface getShowConfirmationDialogInterface() {
        return showConfirmationDialogInterface;
    }

    public GetMenuItemSelectedInterface getGetMenuItemSelectedInterface() {
        return getMenuItemSelectedInterface;
    }

    /**
     * Remove selected selections
     */
    public void removeSelection() {
        // Assigns a new array instead of clearing the old one, so an array returned earlier by
        // getSelectedIDs still holds the previous selection. The full redraw removes every tint.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Put or delete selected position into SparseBooleanArray
     */
    public void selectView(int position, boolean value) {
        // Deleting instead of storing false keeps the rule that only selected positions are in the
        // array.
        if (value)
            selectedItems.put(position, value);
        else
            selectedItems.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Get total selected count
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Return all selected ids
     */
    public SparseBooleanArray getSelectedIDs() {
        // Returns the live array, not a copy, so later selectView calls change what the caller
        // holds until removeSelection replaces it.
        return selectedItems;
    }

    /**
     * Put or delete selected position into SparseBooleanArray
     */
    public void toogleSelection(int selectPosition) {
        // get returns false for a missing key. Example: toggling position 3 twice first adds key 3
        // (count 1) and then deletes it (count 0).
        boolean value = selectedItems.get(selectPosition);
        selectView(selectPosition, !value);
    }

    @Override
    public void onItemSelected(int position) {
        viewListener.onItemSelected(position);
    }




}
