/*
 * Routes list clicks to a selection listener based on whether an action mode is set. A long click
 * always selects the row. A plain click selects only while actionMode is non-null, so plain clicks
 * keep selecting until setActionMode(null) is called.
 */
package net.norlanex.myclamp.control;

import android.view.View;

import androidx.appcompat.view.ActionMode;

import net.norlanex.myclamp.views.interfaces.OnListItemSelectListener;
import net.norlanex.myclamp.views.interfaces.RecyclerClickListener;

public class RecyclerClickListenerImpl implements RecyclerClickListener {

    private final OnListItemSelectListener listener;

    private ActionMode actionMode;


    public RecyclerClickListenerImpl(OnListItemSelectListener listener){
        this.listener = listener;
    }

    @Override
    public void onItemClicked(View v, int position) {
        if(actionMode!=null){
            listener.onListItemSelect(position);
        }
    }

    @Override
    public void onItemLongClicked(View v, int position) {
        listener.onListItemSelect(position);
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }
}
