/*
 * Shows the stored reports as a list, reusing the drafts list screen and swapping in a report
 * adapter. The list is loaded from shared preferences and sorted newest first when the options
 * menu is created; the toolbar can re-sort it by name or by date. A row tap opens the report's PDF
 * in a viewer, and the send menu action mails the PDF as an attachment. Deleting a row removes
 * both the file and its stored entry. Other apps get the file through a FileProvider content URI.
 */
package net.norlanex.myclamp.views.reportsList;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.control.ReportAdapter;
import net.norlanex.myclamp.domain.model.Report;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.draftsList.DraftsListFragment;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.SendReportInterface;

import static net.norlanex.myclamp.utils.Constants.APPLICATION_PDF;
import static net.norlanex.myclamp.utils.Constants.DMY_HMS_PATTERN;
import static net.norlanex.myclamp.utils.Constants.MESSAGE_TYPE;

public class ReportsListFragment extends DraftsListFragment implements SendReportInterface, AdapterListOnClickListener.ViewListener {

    /**
     * Only one of the two sort items is visible at a time: the one for the order not currently
     * shown.
     */
    private MenuItem sortDateMenuItem;
    private MenuItem sortAlphabeticallyMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true);

        if (getContext() != null) {
            getBaseActivityFragmentCommunication().changeToolbarTitle(getContext().getString(R.string.title_reports_list_screen));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The items must be looked up before sortByDate runs, because it toggles their visibility.
        menuInflater.inflate(R.menu.menu_sort_report_list, menu);
        sortDateMenuItem = menu.findItem(R.id.sort_date);
        sortAlphabeticallyMenuItem = menu.findItem(R.id.sort_alphabetically);
        sortByDate();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.sort_date:
                sortByDate();
                return true;
            case R.id.sort_alphabetically:
                sortAlphabetically();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sortByDate() {
        // The stored "Fecha: dd/MM/yyyy HH:mm:ss" texts are read as dates, with the operands
        // reversed so the newest comes first.
        String prefix = getString(R.string.date, "");
        // The prefix is the date label formatted with an empty argument, so it holds only the
        // label's fixed text; stripping it leaves the timestamp. A date that does not match the
        // pattern makes parse throw DateTimeParseException, which aborts the sort.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DMY_HMS_PATTERN);
        getItemList().sort((item1, item2) -> LocalDateTime.parse(item2.getDate().replace(prefix, ""), formatter)
                .compareTo(LocalDateTime.parse(item1.getDate().replace(prefix, ""), formatter)));
        sortDateMenuItem.setVisible(false);
        sortAlphabeticallyMenuItem.setVisible(true);
        getDraftAdapter().notifyDataSetChanged();
    }

    private void sortAlphabetically() {
        // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive: "Zeta"
        // comes before "alpha" because 'Z' (90) is below 'a' (97).
        getItemList().sort((item1, item2) -> item1.getName().compareTo(item2.getName()));
        sortAlphabeticallyMenuItem.setVisible(false);
        sortDateMenuItem.setVisible(true);
        getDraftAdapter().notifyDataSetChanged();
    }

    public void sendMail(int position) {
        // The cast relies on the list holding Report objects, as updateUI fills it.
        Report report = (Report) getItemList().get(position);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MESSAGE_TYPE);
        // EXTRA_EMAIL takes an array of addresses; here the array holds the single address from
        // the stored settings.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SharedPreferencesUtils.getStoredSettingsPreferences(getActivity()).getEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, report.getName());
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_text_message));

        //añadir pdf a email
        File file = new File(report.getUri());
        // The authority must match a FileProvider declared for this package with the .provider
        // suffix, and the file must lie under one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);

        requireContext().grantUriPermission(requireContext().getApplicationContext().getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {

            // A failed check and an ActivityNotFoundException both end in the same toast.
            if (isIntentSafe(intent)) {
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.chooser_title_email)));
            } else {

                Toast.makeText(getActivity(), R.string.no_email_client_found, Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.no_email_client_found, Toast.LENGTH_SHORT).show();
        }
    }

    /* Borra el fichero del informe y su fila */
    @Override
    public void deleteRow(int position) {
        Report report = (Report) getItemList().get(position);
        File file = new File(report.getUri());
        // The file is removed before the list entry, then the shortened list is written back so
        // the stored list matches what is shown.
        file.delete();
        getItemList().remove(position);

        SharedPreferencesUtils.storeReportList(getActivity(), this.getItemList());

        isItemListEmpty();
        // While the delete-rows flag is set, the per-row refresh and toast are skipped.
        if (!isDeleteRowsFlag()) {
            getDraftAdapter().notifyDataSetChanged();
            Toast.makeText(getActivity(), report.getName() + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        }
    }

    public void openReport(int position) {
        Report report = (Report) getItemList().get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        File file = new File(report.getUri());
        Uri contentUri = null;

        // Without a context, the intent goes out with no data or type.
        if (getContext() != null) {
            contentUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
            getContext().grantUriPermission(getContext().getApplicationContext().getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, APPLICATION_PDF);
        }
        // setFlags replaces any existing flags. The read flag passes URI access to the viewer, and
        // NO_HISTORY keeps the viewer's screen out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            if (isIntentSafe(intent)) {
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.chooser_title_pdf)));
            } else {
                Toast.makeText(getActivity(), R.string.no_pdf_reader, Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.no_pdf_reader, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void updateUI() {
        // Reloads the reports from shared preferences and replaces the adapter, so any in-memory
        // sort is dropped until sortByDate runs again.
        setItemList(SharedPreferencesUtils.getReportList(getActivity()));

        // The fragment itself is passed for each of the four callback arguments.
        setDraftAdapter(new ReportAdapter(getActivity(), getItemList(), this, this, this, this));
        getDraftRecyclerView().setAdapter(getDraftAdapter());
    }

    @Override
    public void onItemSelected(int position) {
        openReport(position);
    }

    @Override
    public void sendReport(int position) {
        // Called from the report menu's send item.
        sendMail(position);
    }
}
