/*
 * Binds a photo measure row. It runs the base binding for date, value and the erase tap, then
 * loads the photo from its file path and fills the clamp value, manual value and difference with
 * formatted strings. The difference is colored when the measure is flagged red.
 */
package net.norlanex.myclamp.views.measureList;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.utils.GlideUtils;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;

public class PhotoMeasureHolder extends MeasureHolder {

    private final TextView measureData;
    private final ImageView measurePhoto;
    private final TextView manualMeasure;
    private final TextView measureDifference;

    private final Context context;

    public PhotoMeasureHolder(View itemView, Context context, AdapterListOnClickListener.AdapterListener adapterListener) {
        super(itemView, adapterListener);

        // Looks up the same measure_data view as the base class, so the formatted text set here
        // replaces the raw value the base bindView wrote.
        measureData = itemView.findViewById(R.id.measure_data);
        measurePhoto = itemView.findViewById(R.id.measure_photo);
        manualMeasure = itemView.findViewById(R.id.manual_measure);
        measureDifference = itemView.findViewById(R.id.measure_difference);

        this.context = context;

    }

    public void bindView(PhotoMeasure measure) {
        // Must run first: the base call writes the raw value into measure_data, and the formatted
        // text below then overwrites it.
        super.bindView(measure);

        File imgFile = new File(measure.getPhotoUri());

        GlideUtils.showPhotoFromFile(context, imgFile, measurePhoto);

        turnRedMeasureDifference(measure);

        measureData.setText(String.format(context.getString(R.string.my_clamp_measure), measure.getMeasure()));
        manualMeasure.setText(String.format(context.getString(R.string.value), measure.getManualMeasure()));
        measureDifference.setText(String.format(context.getString(R.string.difference), measure.getDifferenceMeasure()));
    }

    /**
     * Sets the text color only when isRed returns true; otherwise the color is not changed here.
     */
    private void turnRedMeasureDifference(PhotoMeasure measure) {
        if (measure.isRed()) {
            measureDifference.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

}
