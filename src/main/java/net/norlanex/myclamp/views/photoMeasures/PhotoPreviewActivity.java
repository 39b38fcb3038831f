/*
 * Shows a photo of a reading next to the clamp's own reading, lets the user type the value seen in
 * the photo, and hands both back to the caller as a PhotoMeasure. onCreate takes the photo path,
 * the clamp reading and the date from the launching Intent, and loads the photo into the preview.
 * Tapping the input runs onTextChanged, which shows the percentage difference and its colour. The
 * save menu item runs savePhotoMeasure, which checks the entry again, builds the result and
 * finishes with RESULT_OK. Back and toolbar up both go through cancelAction, which deletes the
 * photo file and finishes with RESULT_CANCELED.
 */
package net.norlanex.myclamp.views.photoMeasures;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.utils.FormatNumberUtils;
import net.norlanex.myclamp.utils.GlideUtils;
import net.norlanex.myclamp.utils.MeasureUtils;
import net.norlanex.myclamp.views.VerticalBaseActivity;
import net.norlanex.myclamp.views.measures.MeasureViewFragment;

import static net.norlanex.myclamp.utils.Constants.AMPERE;
import static net.norlanex.myclamp.utils.Constants.PICTURE_MEASURE_PATTERN;
import static net.norlanex.myclamp.utils.Constants.STRING_FORMAT_A;
import static net.norlanex.myclamp.utils.Constants.STRING_FORMAT_SS;

public class PhotoPreviewActivity extends VerticalBaseActivity {

    /**
     * Intent extra keys the caller fills with the photo file path, the clamp reading and the date;
     * the reading is expected without its unit, since AMPERE is appended on save.
     */
    public static final String PREVIEW_IMAGE_URI = "previewImage";
    public static final String MY_CLAMP_MEASURE = "myClampMeasureTextView";
    public static final String MEASURE_DATE = "measureDate";
    private String previewImageUri;

    ImageView previewImage;
    TextInputEditText editText;
    TextView myClampMeasureTextView;
    TextView measureDifference;
    private String myClampMeasure;
    private File file;
    /**
     * Text colours of the difference label as laid out, captured in onCreate before any highlight
     * so they can be restored later.
     */
    private ColorStateList oldColor;
    /**
     * Stays false until the first empty or invalid pass through onTextChanged; that pass only sets
     * it, and later passes restore oldColor.
     */
    private boolean firstLoad;
    private String measureDate;
    /**
     * Last computed percentage difference; perCentValueRed reads this field rather than taking a
     * parameter.
     */
    private double perCentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        previewImage = findViewById(R.id.preview_image);
        editText = findViewById(R.id.counter_measure);
        myClampMeasureTextView = findViewById(R.id.my_clamp_measure);
        measureDifference = findViewById(R.id.measure_difference);

        editText.setOnClickListener(view -> onTextChanged());

        initToolbar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        editText.setSingleLine(true);
        oldColor = measureDifference.getTextColors();
        previewImageUri = extras.getString(PREVIEW_IMAGE_URI);
        myClampMeasure = extras.getString(MY_CLAMP_MEASURE);
        measureDate = extras.getString(MEASURE_DATE);
        // Without a clamp reading the label keeps its layout text.
        if (myClampMeasure != null)
            myClampMeasureTextView.setText(String.format(STRING_FORMAT_SS, getString(R.string.my_clamp_measure_prefix), String.format(STRING_FORMAT_A, myClampMeasure)));
        if (previewImageUri != null) {
            // The path is kept as a File so cancelAction can delete the photo.
            file = new File(previewImageUri);
            GlideUtils.showPhotoFromFile(this, file, previewImage);
        }
    }
    @SuppressLint("SetTextI18n")
    void onTextChanged() {

        // Both conditions must hold: the entry is non-empty and the whole string fits
        // PICTURE_MEASURE_PATTERN; both readings go through measureStringToDouble before the
        // difference is computed.
        if(editText.getText() != null && !editText.getText().toString().equals("") && isValid(editText.getText().toString())) {
            double myClampMeasureDouble = FormatNumberUtils.measureStringToDouble(myClampMeasure);
            perCentValue = MeasureUtils.calculateDifference(myClampMeasureDouble, FormatNumberUtils.measureStringToDouble(editText.getText().toString()));
            measureDifference.setText(String.format(STRING_FORMAT_SS, getString(R.string.photo_difference_prefix), FormatNumberUtils.addPercentage(perCentValue)));
            // Highlighted in colorPrimary when isFraud holds for this reading and percentage.
            // Otherwise the saved colour is restored.
            if(MeasureUtils.isFraud(myClampMeasureDouble, perCentValue))
                measureDifference.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            else
                measureDifference.setTextColor(oldColor);
        } else {
            // Empty or malformed input clears the figure and leaves only the prefix.
            measureDifference.setText(getString(R.string.photo_difference_prefix));
            if(firstLoad) {
                measureDifference.setTextColor(oldColor);
            } else
                firstLoad = true;
        }
    }

    /**
     * Removes the captured photo so a cancelled preview leaves no file behind, then reports
     * RESULT_CANCELED.
     */
    void cancelAction() {
        file.delete();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelAction();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow down the same cancel path as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_photo_preview_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_item_save_photo) {
            savePhotoMeasure();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in two steps so the user gets one error for an empty field and another for a badly
     * formatted one; only a valid entry produces a result.
     */
    private void savePhotoMeasure() {
        if(editText.getText() != null && !editText.getText().toString().equals("")) {
            if(isValid(editText.getText().toString())) {
                Intent returnIntent = new Intent();
                PhotoMeasure photoMeasure = new PhotoMeasure();
                // Both stored readings get the AMPERE unit appended, while the difference is
                // computed from the strings without it.
                photoMeasure.setMeasure(myClampMeasure + AMPERE);
                photoMeasure.setPhotoUri(previewImageUri);
                photoMeasure.setDate(measureDate);
                photoMeasure.setManualMeasure(editText.getText().toString() + AMPERE);
                // Recomputed here instead of reusing the value from onTextChanged, because the
                // field can change after the last tap.
                perCentValue = MeasureUtils.calculateDifference(FormatNumberUtils.measureStringToDouble(myClampMeasure), FormatNumberUtils.measureStringToDouble(editText.getText().toString()));
                photoMeasure.setDifferenceMeasure(FormatNumberUtils.addPercentage(perCentValue));
                // Must come after the assignment above, since perCentValueRed reads the
                // perCentValue field.
                perCentValueRed(photoMeasure);
                returnIntent.putExtra(MeasureViewFragment.EXTRA_MEASURE, photoMeasure);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                editText.setError(getString(R.string.error_format_invalid));
            }
        } else {
            editText.setError(getString(R.string.error_introduce_rms_value));
        }
    }

    /**
     * Uses the same isFraud test as the live highlight, so the flag stored for the report matches
     * the colour shown in the preview.
     */
    private void perCentValueRed(PhotoMeasure photoMeasure) {
        photoMeasure.setRed(MeasureUtils.isFraud(FormatNumberUtils.measureStringToDouble(myClampMeasure), perCentValue));
    }

    /**
     * Compiles the pattern on each call; matches() needs the whole input to fit, so extra
     * characters before or after a valid reading make it fail unless the pattern allows them.
     */
    private boolean isValid(String input) {
        Pattern pattern = Pattern.compile(PICTURE_MEASURE_PATTERN);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }
}
