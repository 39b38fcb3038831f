/*
 * Shows a list of measures passed in by Intent extra, lets the user erase entries after a
 * confirmation dialog, and hands the edited list back as the activity result on leaving. The list
 * comes from saved state on re-creation and from the launching Intent otherwise, and is shared
 * with the adapter, which reports erase taps through onItemSelected. That method records the index
 * and opens the dialog; a positive answer removes that index, deleting the photo file for photo
 * measures, and shows the empty view once nothing remains.
 */
package net.norlanex.myclamp.views.measureList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.control.MeasuresListAdapter;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.views.VerticalBaseActivity;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.OnOKClikedListener;

public class MeasureListActivity extends VerticalBaseActivity implements AdapterListOnClickListener.ViewListener, OnOKClikedListener {

    public static final String EXTRA_MEASURE_LIST = "extraMeasureList";
    private static final String SAVED_MEASURE_LIST = "extraMeasureList";

    /**
     * The same list object is given to the adapter, so removals made here appear once the adapter
     * is notified; it is also the result returned on back.
     */
    private ArrayList<Measure> measuresList;

    private RecyclerView measureListRV;
    private LinearLayoutManager layoutManager;
    private MeasuresListAdapter measuresListAdapter;

    private LinearLayout emptyViewLayout;
    private ImageView emptyImageView;
    private TextView emptyViewText;

    /**
     * Set by onItemSelected and used by the positive dialog answer, so it is only meaningful
     * between those two calls.
     */
    private int measureToErase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_list);

        measureListRV = findViewById(R.id.measure_list_rv);
        emptyViewLayout = findViewById(R.id.empty_view_layout);
        emptyImageView = findViewById(R.id.empty_view_image);
        emptyViewText = findViewById(R.id.empty_view_text);
        Bundle bundle = getIntent().getExtras();
        // After re-creation the saved list is used, so erasures already made are not undone by
        // re-reading the original Intent extra.
        if (savedInstanceState != null) {
            measuresList = (ArrayList<Measure>) savedInstanceState.getSerializable(SAVED_MEASURE_LIST);
        } else {
            measuresList = (ArrayList<Measure>) bundle.getSerializable(EXTRA_MEASURE_LIST);

        }

        initToolbar();

        setTitle(getString(R.string.title_measures_list_screen));

        initializeRecyclerView();

        initEmptyView();
    }

    private void initEmptyView() {
        emptyImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.empty_contadores));
        emptyViewText.setText(R.string.empty_view_measures_card);
    }

    private void initializeRecyclerView() {

        layoutManager = new LinearLayoutManager(this);

        measureListRV.setLayoutManager(layoutManager);

        measuresListAdapter = new MeasuresListAdapter(measuresList, this);
        measureListRV.setAdapter(measuresListAdapter);

        measureListRV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The whole current list, with any erasures, is sent back under EXTRA_MEASURE_LIST with
        // RESULT_OK so the caller can replace its copy.
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MEASURE_LIST, measuresList);
        resultIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar up navigation goes through the same path, so the edited list is returned either
        // way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_MEASURE_LIST, measuresList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemSelected(int measurePosition) {
        measureToErase = measurePosition;
        showConfirmationDialog(getString(R.string.confirmation_measure_erasing));

    }

    @Override
    public void onConfirmationDialogPositiveClick() {
        // The photo file is removed while the index still points at this measure; after the remove
        // call below the same index would name the next item.
        if (measuresList.get(measureToErase) instanceof PhotoMeasure) {
            PhotoMeasure photoMeasure = (PhotoMeasure) measuresList.get(measureToErase);

            //ELIMINAR EL ARCHIVO
            File fileToDelete = new File(photoMeasure.getPhotoUri());
            fileToDelete.delete();
        }

        measuresList.remove(measureToErase);

        measuresListAdapter.notifyDataSetChanged();

        //EL CONTENIDO SE HA ELIMINADO POR COMPLETO
        if (measuresList.size() == 0) {
            emptyViewLayout.setVisibility(View.VISIBLE);
            measureListRV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfirmationDialogNegativeClick() {
    }
}
