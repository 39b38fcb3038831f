/*
 * Lays out the first page of the PDF report: user name and report date, the record card fields, an
 * optional map snapshot and the start of the measure list. Each row is a layout with key and value
 * TextViews that is filled in place. Measures are appended to a grid through the base class
 * addMeasure overloads, at most six, starting at index 0. getMaxMeasureItems returns 6, the index
 * of the first measure this page leaves out.
 */
package net.norlanex.myclamp.views.reportPreviewActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.domain.model.RecordCard;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;

public class AbstractViewRendererFirstPage extends BaseAbstractViewRenderer {
    private final RecordCard recordCard;
    /**
     * Map snapshot for the page; null hides the map section.
     */
    private final Bitmap googleMap;
    private final int maxMeasureItems;
    /**
     * Six measure cells fit on this page, against eight on a measures page.
     */
    private static final int MAX_NUMBER_OF_MEASURES = 6;
    private final String date;
    /**
     * The whole report list; this page reads only indices 0 to 5.
     */
    private final List<Measure> measureList;

    public AbstractViewRendererFirstPage(Context context, int previewLayout, RecordCard recordCard, Bitmap googleMap, String date, List<Measure> measureList) {
        super(context, previewLayout);

        this.recordCard = recordCard;
        this.googleMap = googleMap;
        this.date = date;
        this.measureList = measureList;
        maxMeasureItems = MAX_NUMBER_OF_MEASURES;
    }

    /**
     * Returns 6 whatever the list size. With 10 measures this page draws indices 0 to 5 and
     * indices 6 to 9 remain.
     */
    public int getMaxMeasureItems() {
        return maxMeasureItems;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initView(View view) {
        setUserName(view);
        setRecordCard(view);
        LinearLayout linearLayout = view.findViewById(R.id.map_view_linear_layout_first_page);
        // A present map goes through newDecode(Bitmap), which shrinks it until both sides are
        // under 900 pixels; if that returns null, the image view is left empty but visible.
        if (googleMap == null) {
            linearLayout.setVisibility(View.GONE);
        } else {
            ImageView imageView = view.findViewById(R.id.mapView);
            imageView.setImageBitmap(newDecode(googleMap));
            linearLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout measuresLinearLayout = view.findViewById(R.id.measuresLinearLayout);

        // An empty list hides the whole measures block, so no empty grid is printed.
        if(measureList.isEmpty()) {
            measuresLinearLayout.setVisibility(View.GONE);
        } else {
            measuresLinearLayout.setVisibility(View.VISIBLE);
            createMeasures(view);
        }

    }

    private void setUserName(View view) {
        // The user name comes from the stored settings preferences at render time, not from the
        // record card.
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout userNameLayout = view.findViewById(R.id.user_name);
        ((TextView)userNameLayout.findViewById(R.id.key)).setText(_ctx.getString(R.string.username_edittext_hint));
        ((TextView)userNameLayout.findViewById(R.id.value)).setText(SharedPreferencesUtils.getStoredSettingsPreferences(view.getContext()).getUsername());
        // The date string is shown exactly as passed to the constructor.
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout dateLayout = view.findViewById(R.id.date);
        ((TextView)dateLayout.findViewById(R.id.key)).setText(R.string.pdf_record_card_date_time);
        ((TextView)dateLayout.findViewById(R.id.value)).setText(date);
    }

    @SuppressLint("InflateParams")
    private void setRecordCard(View view) {
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout cupsLayout = view.findViewById(R.id.cups);
        ((TextView)cupsLayout.findViewById(R.id.key)).setText(R.string.pdf_CUPS);
        ((TextView) cupsLayout.findViewById(R.id.value)).setText(recordCard.getCUPS());
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout nserieLayout = view.findViewById(R.id.serial_number);
        ((TextView)nserieLayout.findViewById(R.id.key)).setText(R.string.pdf_serial_number);
        ((TextView)nserieLayout.findViewById(R.id.value)).setText(recordCard.getnSerie());
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout addressLayout = view.findViewById(R.id.work_sheet_address);
        ((TextView)addressLayout.findViewById(R.id.key)).setText(R.string.pdf_Address);
        ((TextView)addressLayout.findViewById(R.id.value)).setText(recordCard.getAddress());
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout coordinatesLayout = view.findViewById(R.id.coordinates);
        ((TextView)coordinatesLayout.findViewById(R.id.key)).setText(R.string.pdf_coordinates);
        ((TextView)coordinatesLayout.findViewById(R.id.value)).setText(recordCard.getCoordinates());
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout workSheetLayout = view.findViewById(R.id.work_sheet_number);
        ((TextView)workSheetLayout.findViewById(R.id.key)).setText(R.string.pdf_work_sheet_number);
        ((TextView)workSheetLayout.findViewById(R.id.value)).setText(recordCard.getWorkOrder());
        @SuppressLint({"InflateParams","CutPasteId"}) LinearLayout notesLayout = view.findViewById(R.id.notes);
        ((TextView)notesLayout.findViewById(R.id.key)).setText(R.string.pdf_notes);
        ((TextView)notesLayout.findViewById(R.id.value)).setText(recordCard.getNotes());

    }
    @SuppressLint({"InflateParams","CutPasteId"})
    protected void createMeasures(View view) {
        GridLayout measuresContainer = view.findViewById(R.id.measures_container);

        Measure measure;
        int i = 0;
        while((i < maxMeasureItems) && (i < measureList.size())) {
            measure = measureList.get(i);
            // The cast is needed because overloads are chosen at compile time; without it every
            // item would take the plain Measure version and lose its manual reading, difference
            // and photo.
            if (measure instanceof PhotoMeasure) {
                // pos is the index in the full list, so the labels on this page run from (1) to
                // (6).
                addMeasure(measuresContainer, (PhotoMeasure) measure, i);
            } else {
                addMeasure(measuresContainer, measure, i);
            }
            i++;
        }
    }
}
