/*
 * Shows a mixed list of Measure items, using the photo layout for PhotoMeasure entries and the
 * plain measure layout for all others. getItemViewType classifies each position by runtime type,
 * and onCreateViewHolder builds the matching holder. onBindViewHolder casts using the same
 * instanceof test, so these three methods have to stay in agreement. Clicks from either holder
 * come back to onItemSelected and go to the view listener as positions.
 */
package net.norlanex.myclamp.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.measureList.MeasureHolder;
import net.norlanex.myclamp.views.measureList.PhotoMeasureHolder;

public class MeasuresListAdapter extends RecyclerView.Adapter implements AdapterListOnClickListener.AdapterListener {

    /**
     * These view type codes are returned by getItemViewType and read by onCreateViewHolder.
     */
    private static final int VIEW_TYPE_MEASURE = 0 ;
    private static final int VIEW_TYPE_PHOTO_MEASURE = 1;

    private final List<Measure> measureList;
    private final AdapterListOnClickListener.ViewListener viewListener;

    public MeasuresListAdapter(List<Measure> measureList, AdapterListOnClickListener.ViewListener viewListener){
        this.measureList = measureList;
        this.viewListener = viewListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_MEASURE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.measure_view_holder, parent, false);
            return new MeasureHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_photo_measure, parent, false);
            return new PhotoMeasureHolder(view, parent.getContext(), this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Measure measure = measureList.get(position);
        // The cast matches the holder because getItemViewType used the same instanceof check to
        // choose this position's view type.
        if(measure instanceof PhotoMeasure) {
            ((PhotoMeasureHolder) holder).bindView((PhotoMeasure) measure);
        } else {
            ((MeasureHolder) holder).bindView(measure);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Subclasses of PhotoMeasure also get the photo view type.
        if( measureList.get(position) instanceof PhotoMeasure) {
            return VIEW_TYPE_PHOTO_MEASURE;
        } else {
            return VIEW_TYPE_MEASURE;
        }
    }

    @Override
    public int getItemCount() {
        return measureList.size();
    }

    @Override
    public void onItemSelected(int position) {
        viewListener.onItemSelected(position);
    }
}
