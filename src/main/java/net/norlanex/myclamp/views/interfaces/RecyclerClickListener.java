/*
 * Passes short and long clicks on a list item, with its view and position.
 */
package net.norlanex.myclamp.views.interfaces;

import android.view.View;

public interface RecyclerClickListener {

    public void onItemClicked(View v, int position);

    public void onItemLongClicked(View v, int position);

}
