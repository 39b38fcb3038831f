package net.norlanex.myclamp.views.draftsList;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.control.BaseReportDraftAdapter;
import net.norlanex.myclamp.control.RecyclerClickListenerImpl;
import net.norlanex.myclamp.control.RecyclerTouchListener;
import net.norlanex.myclamp.control.ToolbarActionModeCallback;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.draftDetail.DraftDetailActivity;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.BaseActivityFragmentCommunication;
import net.norlanex.myclamp.views.interfaces.EraseActionModeInterface;
import net.norlanex.myclamp.views.interfaces.GetMenuItemSelectedInterface;
import net.norlanex.myclamp.views.interfaces.MenuItemSelectedCommunication;
import net.norlanex.myclamp.views.interfaces.OnListItemSelectListener;
import net.norlanex.myclamp.views.interfaces.ShowConfirmationDialogInterface;
import net.norlanex.myclamp.views.main.MainActivity;

/**
 * Shows the drafts stored in shared preferences, allows multi-select and deletion through an
 * action mode, and opens a draft's detail screen on click.
 */
public class DraftsListFragment extends Fragment implements OnListItemSelectListener,
        ShowConfirmationDialogInterface, GetMenuItemSelectedInterface, EraseActionModeInterface,
        AdapterListOnClickListener.ViewListener {

    /**
     * Identifies the return from DraftDetailActivity in onActivityResult.
     */
    private static final int DRAFT_DETAIL_REQUEST_CODE = 111;
    protected RecyclerView draftRecyclerView;
    protected LinearLayout emptyView;
    private BaseReportDraftAdapter draftAdapter;
    private RecyclerClickListenerImpl recyclerClickListener;
    private BaseActivityFragmentCommunication baseActivityFragmentCommunication;
    private MenuItemSelectedCommunication menuItemSelectedCommunication;
    private List<Draft> itemList;
    private boolean deleteRowsFlag;

    public DraftsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both host callbacks are optional here, but onCreate calls
        // baseActivityFragmentCommunication, so the host must implement that interface.
        if (context instanceof BaseActivityFragmentCommunication) {
            baseActivityFragmentCommunication = (BaseActivityFragmentCommunication) context;
        }
        if (context instanceof MenuItemSelectedCommunication) {
            menuItemSelectedCommunication = (MenuItemSelectedCommunication) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getContext() != null) {
            baseActivityFragmentCommunication
                    .changeToolbarTitle(getContext()
                            .getString(R.string.title_drafts_list_screen));
        }
        // Created in onCreate so it exists before onCreateView registers the touch listener.
        recyclerClickListener = new RecyclerClickListenerImpl(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draft_list, container, false);
        draftRecyclerView = view.findViewById(R.id.report_recycler_view);
        emptyView = view.findViewById(R.id.empty_view_layout);
        updateUI();
        implementRecyclerViewClickListener();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        draftRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs after updateUI has loaded the list, so the empty view reflects the stored drafts.
        isItemListEmpty();
    }

    protected RecyclerView getDraftRecyclerView() {
        return draftRecyclerView;
    }

    protected BaseActivityFragmentCommunication getBaseActivityFragmentCommunication() {
        return baseActivityFragmentCommunication;
    }

    protected void isItemListEmpty() {
        // Only a loaded, empty list shows the empty view. A null list keeps the recycler visible.
        if (itemList != null && itemList.isEmpty()) {
            draftRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            draftRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void updateUI() {
        // Reloaded from shared preferences each time. The fragment acts as all three listeners of
        // the adapter.
        itemList = SharedPreferencesUtils.getDraftList(getActivity());
        draftAdapter = new BaseReportDraftAdapter(getActivity(), itemList, this, this, this);
        draftRecyclerView.setAdapter(draftAdapter);
    }

    protected void implementRecyclerViewClickListener() {
        draftRecyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(getActivity(), draftRecyclerView, recyclerClickListener));
    }

    public boolean isDeleteRowsFlag() {
        return deleteRowsFlag;
    }

    /**
     * Implemented interface method.
     * Perfoms the selection or deselection of an item
     *
     * @param position The selected item position.
     */
    @Override
    public void onListItemSelect(int position) {
        draftAdapter.toogleSelection(position);
        boolean hasCheckedItems = draftAdapter.getSelectedCount() > 0;
        // The action mode starts with the first selection and is finished when the last selection
        // is cleared.
        if (hasCheckedItems && recyclerClickListener.getActionMode() == null) {
            // there are some selected items
            recyclerClickListener.setActionMode(
                    Objects.requireNonNull((AppCompatActivity) getActivity())
                            .startSupportActionMode(new ToolbarActionModeCallback(getActivity(),
                                    draftAdapter, this, this, this)));
        } else if (!hasCheckedItems && recyclerClickListener.getActionMode() != null) {
            // there no selected items, finish the actionMode
            recyclerClickListener.getActionMode().finish();
        }

        // The title is the selected count followed by the items_selected string, e.g. "3 " plus
        // that text.
        if (recyclerClickListener.getActionMode() != null) {
            // set action mode title on item selection
            recyclerClickListener.getActionMode()
                    .setTitle(
                            draftAdapter.getSelectedCount() + " " + getString(R.string.items_selected));
        }

    }

    /**
     * Deletes all the selected items from the list and the shared preferences
     */
    public void deleteRows() {
        // While set, deleteRow skips its per-row refresh and toast, so one refresh and one toast
        // follow the whole batch.
        deleteRowsFlag = true;
        SparseBooleanArray selectedItems = draftAdapter.getSelectedIDs();//Get selected ids

        // Loop all selected ids
        for (int i = (selectedItems.size() - 1); i >= 0; i--) {
            if (selectedItems.valueAt(i)) {
                //If current id is selected remove the item via key
                deleteRow(selectedItems.keyAt(i));
            }
        }
        Toast.makeText(getActivity(),
                selectedItems.size() + " " + getString(R.string.items_deleted),
                Toast.LENGTH_SHORT).show();//Show Toast
        // Must be called while the action mode is active, since it is finished here without a null
        // check.
        recyclerClickListener.getActionMode().finish();//Finish action mode after use
        deleteRowsFlag = false;
        draftAdapter.notifyDataSetChanged();//Notify adapter
    }

    /**
     * Set to null the actionMode of the recyclerClickListener
     */
    public void setNulltoActionMode() {
        if (recyclerClickListener.getActionMode() != null) {
            //delete current actionMode
            recyclerClickListener.setActionMode(null);
        }
    }

    /**
     * Delete one item from the list and the shared preferences
     *
     * @param position The position of the item to delete
     */
    public void deleteRow(int position) {
        // The draft is read before removal so its name can be shown. The whole remaining list is
        // written back to shared preferences after each removal.
        Draft draft = itemList.get(position);
        itemList.remove(position);
        SharedPreferencesUtils.storeDraftList(getActivity(), itemList);
        isItemListEmpty();
        if (!deleteRowsFlag) {
            draftAdapter.notifyDataSetChanged();//notify adapter data set changed
            Toast.makeText(getActivity(), draft.getName() + " " + getString(R.string.deleted),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * True when at least one activity can handle the intent with the default category. Starting an
     * intent that none handle throws ActivityNotFoundException.
     */
    protected boolean isIntentSafe(Intent intent) {
        PackageManager packageManager = Objects.requireNonNull(getActivity()).getPackageManager();
        List activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Implemented interface method.
     * Shows a confirmation dialog with the given message.
     */
    @Override
    public void showConfirmationDialog(String string) {
        // The host activity is cast to MainActivity, so this dialog path works only under that
        // activity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).initConfirmationDialogFragment(string);
        }
    }

    /**
     * Implemented interface method, to get the menu item selected by the user.
     *
     * @param menuItemSelected an the menu item to store the menuItemSelected.
     */
    @Override
    public void getMenuItemSelected(MenuItem menuItemSelected) {
        // Requires a host that implements MenuItemSelectedCommunication. Otherwise the field set
        // in onAttach stays null.
        menuItemSelectedCommunication.setMenuItemSelected(menuItemSelected);
    }

    /**
     * Implemented interface method, to get the menu item selected and its position by the user.
     *
     * @param menuItemSelected a the menu item to store.
     * @param positionSelected the position to store.
     */
    @Override
    public void getMenuItemSelected(MenuItem menuItemSelected, int positionSelected) {
        menuItemSelectedCommunication
                .setMenuItemPositionSelected(menuItemSelected, positionSelected);
    }

    /**
     * Implemented interface method.
     * Sets back the variable actionMode to null in order to avoid show the app bar options
     * after the action mode is finished.
     */
    @Override
    public void eraseActionMode() {
        // Clearing the action mode lets the next selection start a new one, since onListItemSelect
        // starts one only when it is null.
        setNulltoActionMode();
    }

    @Override
    public void onItemSelected(int position) {
        Intent draftDetailsActivityIntent = new Intent(getActivity(), DraftDetailActivity.class);
        // DraftDetailActivity reads this position with a default of -1.
        draftDetailsActivityIntent.putExtra(DraftDetailActivity.EXTRA_DRAFT_POSITION, position);
        startActivityForResult(draftDetailsActivityIntent, DRAFT_DETAIL_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen may have changed the stored drafts, so on any result code the list and
        // adapter are rebuilt from shared preferences. Skipped if the view was never created and
        // the adapter is still null.
        if (requestCode == DRAFT_DETAIL_REQUEST_CODE && draftAdapter != null) {
            itemList = SharedPreferencesUtils.getDraftList(getActivity());
            draftAdapter = new BaseReportDraftAdapter(getActivity(), itemList, this, this, this);
            draftRecyclerView.setAdapter(draftAdapter);
            isItemListEmpty();
        }
    }

    public List<Draft> getItemList() {
        return itemList;
    }

    public void setItemList(List<Draft> itemList) {
        this.itemList = itemList;
    }

    /**
     * Gets the draft adapter
     *
     * @return (BaseReportDraftAdapter) the draft adapter
     */
    public BaseReportDraftAdapter getDraftAdapter() {
        return draftAdapter;
    }

    /**
     * Sets the draft adapter
     *
     * @param draftAdapter (BaseReportDraftAdapter) the draft adapter to set
     */
    public void setDraftAdapter(BaseReportDraftAdapter draftAdapter) {
        this.draftAdapter = draftAdapter;
    }


}
