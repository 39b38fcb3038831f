/*
 * Binds one measure's date and value into a list row and reports taps on the row's erase icon to
 * the adapter listener by position; PhotoMeasureHolder extends it, so these lookups and bindings
 * also run first for photo rows.
 */
package net.norlanex.myclamp.views.measureList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;

public class MeasureHolder extends RecyclerView.ViewHolder {

    private final TextView measureDate;
    private final TextView measureData;
    private final ImageView eraseIcon;

    private final AdapterListOnClickListener.AdapterListener adapterListener;

    public MeasureHolder(View itemView, AdapterListOnClickListener.AdapterListener adapterListener) {
        super(itemView);

        measureDate = itemView.findViewById(R.id.measure_date);
        measureData = itemView.findViewById(R.id.measure_data);
        eraseIcon = itemView.findViewById(R.id.erase_icon);
        this.adapterListener = adapterListener;
    }

    public void bindView(Measure measure) {
        measureDate.setText(measure.getDate());
        measureData.setText(measure.getMeasure());

        // The position is read when the icon is tapped, not when the row is bound, so after
        // earlier rows are removed the listener still gets the row's current index.
        eraseIcon.setOnClickListener(v -> adapterListener.onItemSelected(getAdapterPosition()));
    }

}
