/*
 * Shared base for the report page renderers built on pdfmyxml's AbstractViewRenderer: subclasses
 * fill their page in initView and call addMeasure to append one cell to a GridLayout. Each cell is
 * inflated from include_measure_pdf and given a numbered label, reading and date by
 * setSimpleMeasure. The PhotoMeasure overload also fills the manual reading and the difference,
 * tints the difference when the measure is flagged red, and decodes the photo with
 * newDecode(File). Both newDecode methods read the image bounds first, work out a smaller size,
 * then decode fully and scale. _ctx must be an AppCompatActivity, because it is cast to one to
 * inflate cells.
 */
package net.norlanex.myclamp.views.reportPreviewActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.PhotoMeasure;

public abstract class BaseAbstractViewRenderer extends AbstractViewRenderer {
    private static final String TAG = "BaseAbstractViewRender";
    public BaseAbstractViewRenderer(Context context, int previewLayout) {
        super(context, previewLayout);
    }

    /**
     * Reads the file twice: a bounds-only pass for the size, then a full decode to scale. For a
     * 4000×3000 photo the loop goes 2666×2000, 1777×1333, 1184×888, 789×592, then stops because
     * 789/1.5 and 592/1.5 are both under 600, so the sides end below 900 rather than 600.
     */
    private static Bitmap newDecode(File f) {
        final int REQUIRED_SIZE = 600;
// Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each pass opens its own stream with try-with-resources, because the stream used for the
        // bounds pass has already been read.
        try (FileInputStream stream = new FileInputStream(f)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
// Shrink by 1.5 until both sides fall below the required size
        int width = options.outWidth;
        int height = options.outHeight;

        // Each step truncates to int, so the aspect ratio drifts slightly; an image already under
        // 900 on both sides is passed to createScaledBitmap at its own size.
        while (width / 1.5 >= REQUIRED_SIZE || height / 1.5 >= REQUIRED_SIZE) {


            width = (int) (width / 1.5);
            height = (int) (height / 1.5);
        }

        try (FileInputStream stream = new FileInputStream(f)) {
            // The full-size image is decoded before scaling, so peak memory follows the original
            // size. A file that is no image decodes to null, and the cell keeps no photo.
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, null);
            if (bitmap == null) {
                return null;
            }

            System.out.println(" IW " + width);
            System.out.println("IHH " + height);
            return Bitmap.createScaledBitmap(bitmap, width, height, true);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "Memory out of bounds", e);
            // On an OutOfMemoryError it clears cached resource bundles and asks for a collection,
            // then returns null so the caller draws no photo.
            ResourceBundle.clearCache();
            System.gc();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Sends the bitmap through PNG bytes so it can reuse the same bounds-then-decode sizing; PNG
     * is lossless, so the quality argument 1 has no effect.
     */
    protected static  Bitmap newDecode(Bitmap bmp) {
        final int REQUIRED_SIZE = 600;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 1, stream);

        byte[] byteArray = stream.toByteArray();
// Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;


        BitmapFactory.decodeByteArray(byteArray,0,byteArray.length,options);

// Shrink by 1.5 until both sides fall below the required size
        int width = options.outWidth;
        int height = options.outHeight;

        while (width / 1.5 >= REQUIRED_SIZE || height / 1.5 >= REQUIRED_SIZE) {

            width = (int) (width / 1.5);
            height = (int) (height / 1.5);
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray , 0, byteArray.length);

            System.out.println(" IW " + width);
            System.out.println("IHH " + height);
            return Bitmap.createScaledBitmap(bitmap, width, height, true);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "Memory out of bounds", e);
            ResourceBundle.clearCache();
            System.gc();

        }
        return null;

    }

    protected void addMeasure(GridLayout measuresContainer, Measure measure, int pos) {
        // Inflated with the grid as parent only for its layout parameters; attachToRoot is false,
        // so the addView call below is what inserts the cell.
        @SuppressLint("InflateParams") LinearLayout measureView = (LinearLayout) ((AppCompatActivity)_ctx).getLayoutInflater().inflate(R.layout.include_measure_pdf, measuresContainer,false);
        setSimpleMeasure(measure, measureView, pos);
        LinearLayout manualMeasure = measureView.findViewById(R.id.manual_measure);
        ((TextView)manualMeasure.findViewById(R.id.key)).setText(R.string.pdf_manual_measure);
        // A plain measure has no manual reading; INVISIBLE rather than GONE keeps the row's space
        // in the cell.
        manualMeasure.setVisibility(View.INVISIBLE);
        measuresContainer.addView(measureView);

    }

    private void turnRedMeasureDifference(PhotoMeasure photoMeasure, TextView measureDifferenceValue) {

        // Only sets the highlight; every cell is freshly inflated, so cells that are not red keep
        // the layout colour without a reset.
        if(photoMeasure.isRed())
            measureDifferenceValue.setTextColor(ContextCompat.getColor(_ctx, R.color.colorPrimary));
    }

    protected void addMeasure(GridLayout measuresContainer, PhotoMeasure photoMeasure, int pos) {
        @SuppressLint("InflateParams") LinearLayout measureView = (LinearLayout) ((AppCompatActivity)_ctx).getLayoutInflater().inflate(R.layout.include_measure_pdf, measuresContainer,false);
        setSimpleMeasure(photoMeasure, measureView, pos);
        LinearLayout manualMeasure = measureView.findViewById(R.id.manual_measure);
        ((TextView)manualMeasure.findViewById(R.id.key)).setText(_ctx.getString(R.string.pdf_manual_measure));
        ((TextView)manualMeasure.findViewById(R.id.value)).setText(photoMeasure.getManualMeasure());
        LinearLayout measureDifference = measureView.findViewById(R.id.measure_difference);
        ((TextView)measureDifference.findViewById(R.id.key)).setText(R.string.pdf_difference);
        TextView measureDifferenceValue = measureDifference.findViewById(R.id.value);
        measureDifferenceValue.setText(photoMeasure.getDifferenceMeasure());
        ImageView photoImage = measureView.findViewById(R.id.measure_photo);
        turnRedMeasureDifference(photoMeasure, measureDifferenceValue);
        File file = new File(photoMeasure.getPhotoUri());
        // A missing photo file leaves the image view empty instead of failing the page.
        if(file.exists()) {
            Bitmap bitmap = newDecode(file);
            // A decoded bitmap with a side of 3072 pixels or more is cut to 1/14 of each dimension
            // without filtering.
            if(bitmap!= null && (bitmap.getHeight() >=  3072 || bitmap.getWidth() >= 3072)){
               bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 14, bitmap.getHeight() / 14, false);

            }
            photoImage.setImageBitmap(bitmap);
        }

        measuresContainer.addView(measureView);
    }

    /**
     * Fills the rows shared by both cell types; pos + 1 turns the list index into the 1-based
     * number in the label.
     */
    private void setSimpleMeasure(Measure measure, View measureView, int pos) {
        LinearLayout myClampMeasureData = measureView.findViewById(R.id.my_clamp_measure_data);
        ((TextView)myClampMeasureData.findViewById(R.id.key)).setText(myClampMeasureData.getContext().getString(R.string.pdf_measure) + " ("+(pos+1)+")");
        ((TextView)myClampMeasureData.findViewById(R.id.value)).setText(measure.getMeasure());
        LinearLayout measureDate = measureView.findViewById(R.id.measure_date);
        ((TextView)measureDate.findViewById(R.id.key)).setText(R.string.pdf_date_time);
        ((TextView)measureDate.findViewById(R.id.value)).setText(measure.getDate());
    }
}
