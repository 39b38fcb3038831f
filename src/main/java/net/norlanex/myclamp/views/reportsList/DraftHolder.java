/*
 * Holds one row of the drafts list: it binds a draft's name and date into the row's text views and
 * routes taps on them. A tap on the options icon opens a popup menu, and each item chosen there
 * goes to an OnDraftMenuItemClickListener bound to the row's adapter position. A tap on the name
 * or date reports that position to the adapter listener. The callbacks and context are given once
 * at construction, and protected getters expose them so a subclass can build its own menu
 * listener.
 */
package net.norlanex.myclamp.views.reportsList;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;

public class DraftHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Left package-visible so a subclass in this package can bind its own data into these views.
     */
    TextView nameTextView;
    TextView dateTextView;
    ImageView optionsImageView;
    private final ShowConfirmationDialogInterface showConfirmationDialogInterface;
    private final GetMenuItemSelectedInterface getMenuItemSelectedInterface;
    private final AdapterListOnClickListener.AdapterListener adapterListener;
    private final Context context;

    public DraftHolder(View itemView, ShowConfirmationDialogInterface showConfirmationDialogInterface, GetMenuItemSelectedInterface getMenuItemSelectedInterface,
                       AdapterListOnClickListener.AdapterListener adapterListener, Context context) {
        super(itemView);
        this.nameTextView = itemView.findViewById(R.id.list_item_report_name_text_view);
        this.dateTextView = itemView.findViewById(R.id.list_item_report_date_text_view);
        optionsImageView = itemView.findViewById(R.id.list_item_report_options_image_view);
        this.showConfirmationDialogInterface = showConfirmationDialogInterface;
        this.getMenuItemSelectedInterface = getMenuItemSelectedInterface;
        this.adapterListener = adapterListener;
        this.context = context;
    }

    /**
     * When clickable is false, no click listeners are attached, so the row is display-only.
     */
    public void bindDraft(Draft draft, boolean clickable) {

        nameTextView.setText(draft.getName());
        dateTextView.setText(draft.getDate());
        // Click listeners are only attached when requested
        if (clickable) {
            nameTextView.setOnClickListener(this);
            dateTextView.setOnClickListener(this);
            optionsImageView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View v) {

        // One listener serves all three views, so the tapped view is told apart by identity; any
        // view other than the options icon counts as selecting the row.
        if (v == optionsImageView) {
            PopupMenu popupMenu = createPopUpMenu(v, R.menu.menu_draft_list_options);
            // The position is read at the moment of the tap rather than at bind time, so it
            // reflects any moves in the adapter since the row was bound.
            popupMenu.setOnMenuItemClickListener(new OnDraftMenuItemClickListener(getAdapterPosition(), showConfirmationDialogInterface, getGetMenuItemSelectedInterface(), context));
            popupMenu.show();
        } else {
            adapterListener.onItemSelected(getAdapterPosition());
        }
    }

    /**
     * Inflates the given menu resource into a popup anchored on the tapped view; a subclass can
     * override this to change the menu.
     */
    protected PopupMenu createPopUpMenu(View v, int menuResource) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.inflate(menuResource);
        return popupMenu;
    }

    protected ShowConfirmationDialogInterface getShowConfirmationDialogInterface() {
        return showConfirmationDialogInterface;
    }

    protected GetMenuItemSelectedInterface getGetMenuItemSelectedInterface() {
        return getMenuItemSelectedInterface;
    }

    public AdapterListOnClickListener.AdapterListener getAdapterListener() {
        return adapterListener;
    }
}
