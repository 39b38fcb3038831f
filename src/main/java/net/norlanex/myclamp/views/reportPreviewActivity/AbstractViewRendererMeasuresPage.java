/*
 * Lays out a follow-on PDF report page that holds only measures: up to eight, taken from the
 * shared list starting at firstMeasure. It uses the same base class overloads as the first page.
 * getMaxMeasureItems returns firstMeasure + 8; with firstMeasure 6 and 20 measures, the page draws
 * indices 6 to 13 and returns 14.
 */
package net.norlanex.myclamp.views.reportPreviewActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.PhotoMeasure;

public class AbstractViewRendererMeasuresPage extends BaseAbstractViewRenderer {

    private static final int MAX_NUMBER_OF_MEASURES = 8;
    private final List<Measure> measureList;
    private final int maxMeasureItems;
    private final int firstMeasure;


    public AbstractViewRendererMeasuresPage(Context context, int previewLayout, List<Measure> measureList, int firstMeasure) {
        super(context, previewLayout);
        this.measureList = measureList;
        this.firstMeasure = firstMeasure;
        // Stored as an exclusive end index, not a count.
        this.maxMeasureItems = firstMeasure + MAX_NUMBER_OF_MEASURES;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initView(View view) {
        createMeasures(view);
    }

    public int getMaxMeasureItems() {
        return maxMeasureItems;
    }


    @SuppressLint({"InflateParams","CutPasteId"})
    private void createMeasures(View view) {
        GridLayout measuresContainer = view.findViewById(R.id.measures_container);

        Measure measure;
        int i = this.firstMeasure;
        // Stops at the list end, so the last page may hold fewer than eight; a firstMeasure at or
        // past the size draws nothing.
        while((i < this.maxMeasureItems) && (i < measureList.size())) {
            measure = measureList.get(i);
            if (measure instanceof PhotoMeasure) {
                // Passing i keeps the numbering going across pages: the first cell of a page
                // starting at 6 is labelled (7).
                addMeasure(measuresContainer, (PhotoMeasure) measure, i);
            } else {
                addMeasure(measuresContainer, measure, i);
            }
            i++;
        }
    }
}
