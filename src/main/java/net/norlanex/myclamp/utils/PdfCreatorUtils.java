/*
 * Builds a PDF report from a record card and its measures: a first page, then as many measure
 * pages as needed, rendered off the main thread into a MyClamp folder. All settings are applied to
 * the PdfDocument before createPdf, which starts generation and reports the outcome to the given
 * callback.
 */
package net.norlanex.myclamp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.hendrix.pdfmyxml.PdfDocument;

import java.io.File;
import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.RecordCard;
import net.norlanex.myclamp.views.reportPreviewActivity.AbstractViewRendererFirstPage;
import net.norlanex.myclamp.views.reportPreviewActivity.AbstractViewRendererMeasuresPage;

import static net.norlanex.myclamp.utils.Constants.MY_CLAMP;

public class PdfCreatorUtils {

    private static final String TAG = "PdfCreatorUtils";

    public static void createPdfFromReport(Context context,
                                           RecordCard recordCard,
                                           List<Measure> measureList,
                                           String date,
                                           Bitmap firstPageBitmap,
                                           PdfDocument.Callback onReportCreatedListener,
                                           boolean fraud) {

        PdfDocument doc = new PdfDocument(context);

        AbstractViewRendererFirstPage firstPage = new AbstractViewRendererFirstPage(context,
                R.layout.report_first_page_layout,
                recordCard,
                firstPageBitmap,
                date,
                measureList);
        doc.addPage(firstPage);

        // Each page renders measures from a start index up to getMaxMeasureItems, and the next
        // page starts there. The loop ends once that index reaches the list size, so it relies on
        // each page moving the index forward.
        int maxPosMeasure = firstPage.getMaxMeasureItems();
        Log.d(TAG, "Measure last pos= " + maxPosMeasure);
        while (maxPosMeasure < measureList.size()) {
            AbstractViewRendererMeasuresPage pages = new AbstractViewRendererMeasuresPage(context,
                    R.layout.report_measures_page_layout,
                    measureList,
                    maxPosMeasure);

            doc.addPage(pages);
            maxPosMeasure = pages.getMaxMeasureItems();
            Log.d(TAG, "Measure last pos= " + maxPosMeasure);

        }

        // 1754 / 1240 is about 1.41, the A4 portrait ratio set just below.
        doc.setRenderWidth(1240);
        doc.setRenderHeight(1754);
        doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
        doc.setProgressTitle(R.string.please_wait);
        doc.setProgressMessage(R.string.generating_pdf_progress_dialog_method);
        // getnSerie must be non-null; an empty serial is replaced by the test-file text after the
        // fraud or no-fraud prefix.
        if (!recordCard.getnSerie().equals("")) {
            doc.setFileName((fraud ? context.getString(R.string.a_o_f_) : context.getString(R.string.no_a_o_f_))
                    + recordCard.getnSerie());
        } else {
            doc.setFileName((fraud ? context.getString(R.string.a_o_f_) : context.getString(R.string.no_a_o_f_))
                    + context.getString(R.string.test_file));
        }

        File saveDirectory;

        // Below API 29 the folder sits at the root of shared external storage; from 29 on it goes
        // under the app's external cache directory.
        if (Build.VERSION.SDK_INT < 29) {
            saveDirectory = new File(Environment.getExternalStorageDirectory(), MY_CLAMP);
        } else {
            saveDirectory = new File(context.getExternalCacheDir(), MY_CLAMP);
        }

        try {
            // mkdirs returns false when the folder already exists, so only an actual creation is
            // logged.
            if (saveDirectory.mkdirs()) {
                Log.i(TAG, "Folder created");
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't create folder " + saveDirectory.getAbsolutePath(), e);
        }
        doc.setSaveDirectory(saveDirectory);
        doc.setInflateOnMainThread(false);
        doc.setListener(onReportCreatedListener);
        // This call must come last so every setting above applies to this run.
        doc.createPdf(context);
    }
}
