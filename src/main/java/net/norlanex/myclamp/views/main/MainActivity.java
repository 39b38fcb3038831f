package net.norlanex.myclamp.views.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import net.norlanex.myclamp.BuildConfig;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.FragmentBaseActivity;
import net.norlanex.myclamp.views.draftsList.DraftsListFragment;
import net.norlanex.myclamp.views.interfaces.MenuItemSelectedCommunication;
import net.norlanex.myclamp.views.interfaces.OnOKClikedListener;
import net.norlanex.myclamp.views.interfaces.SettingsFragmentCommunication;
import net.norlanex.myclamp.views.reportsList.ReportsListFragment;
import net.norlanex.myclamp.views.settings.SettingsScreenFragment;

/**
 * This activity allows the user to navigate between the fragments displayed in the app
 */
public class MainActivity extends FragmentBaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        SettingsFragmentCommunication, OnOKClikedListener, MenuItemSelectedCommunication {
    /**
     * DrawerLayout object placed in the activity_main.xml
     * and contains the navigation_menu
     * and the toolbar with the upper menu.
     */
    DrawerLayout drawer;
    /**
     * NavigationView object placed in navigation_menu.xml
     * to display the app menu.
     */
    NavigationView navigationView;
    /**
     * FrameLayout placed in activity_main.xml
     * to hold the fragments container.
     */
    FrameLayout fragmentContainer;
    /**
     * TextView version
     */
    TextView version;
    /**
     * flagSettings flag to know when to save the data
     * or cancel the settings data changes
     */
    private boolean flagSettings = true;
    /**
     * The backPressed boolean flag to know when the
     * user hit on the backButton. It helps to know
     * the case when the user taps on a MenuItem
     * after taping the back button.
     */
    private boolean backPressed;
    /**
     * MenuItemSelected paremeter is used
     * to control the the MenuItem selected
     * after the user hit OK button in the
     * ConfirmationDialogFragment in the case
     * that the user have not saved data
     * but, instead, tap on a different MenuItem
     * of the menu in the navegation drawer
     */
    private MenuItem menuItemSelected;
    /**
     * menuItemSelectedPosition parameter is used
     * to know the position of the MenuItem
     * selected.
     */
    private int menuItemSelectedPosition = 0;
    /**
     * rowSelectedPosition parameter is used
     * to know the list row whose menu
     * item was selected.
     */
    private int rowSelectedPosition;

    /**
     * Overrides the onCreate method
     * to initialize the DrawerLayout
     * and the first fragment.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise the lookups below return null.
        setContentView(R.layout.activity_main);

        fragmentContainer = findViewById(R.id.fragment_container);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        version = findViewById(R.id.version);

        // The drawer toggle uses toolbar, so initToolbar runs before initDrawerLayout.
        initToolbar();
        initDrawerLayout();
        initFragment();
        version.setText("v" + BuildConfig.VERSION_NAME);
    }

    /**
     * Initializes the DrawerLayout
     * and sets the ItemSelectedListener
     * on the navigationView.
     */
    private void initDrawerLayout() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // After the listeners are set, the drawer item at menuItemSelectedPosition is checked;
        // position 0 is the measure view at startup.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Hides the soft keyboard as soon as the drawer starts to move, on every slide
                // offset.
                MainActivity.this.hideSoftKeyBoard();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        //Sets the fragment selected with navigation drawer
        navigationView.getMenu().getItem(menuItemSelectedPosition).setChecked(true);
    }

    /**
     * Initializes the SettingsScreenFragment()
     */
    private void initSettingsScreenFragment() {
        // Reuses the fragment found under this tag instead of creating a new instance; the same
        // pattern is used for the report and draft lists.
        Fragment settingsScreenFragment = getSupportFragmentManager().findFragmentByTag(Constants.SETTINGS_FRAGMENT_TAG);
        if (settingsScreenFragment == null) {
            replaceFragment(new SettingsScreenFragment(), Constants.SETTINGS_FRAGMENT_TAG);
        } else {
            replaceFragment(settingsScreenFragment, Constants.SETTINGS_FRAGMENT_TAG);
        }
    }

    /**
     * Initializes the ReportsListFragment()
     */
    public void initReportListFragment() {
        Fragment reportListFragment = getSupportFragmentManager().findFragmentByTag(Constants.REPORT_LIST_FRAGMENT_TAG);
        if (reportListFragment == null) {
            replaceFragment(new ReportsListFragment(), Constants.REPORT_LIST_FRAGMENT_TAG);
        } else {
            //Replace the fragment to change toolbar title
            replaceFragment(reportListFragment, Constants.REPORT_LIST_FRAGMENT_TAG);
        }
    }

    /**
     * Initializes the DraftsListFragment()
     */
    private void initDraftListFragment() {
        Fragment draftListFragment = getSupportFragmentManager().findFragmentByTag(Constants.DRAFT_LIST_FRAGMENT_TAG);
        if (draftListFragment == null) {
            replaceFragment(new DraftsListFragment(), Constants.DRAFT_LIST_FRAGMENT_TAG);
        } else {
            //Replace the fragment to change toolbar title
            replaceFragment(draftListFragment, Constants.DRAFT_LIST_FRAGMENT_TAG);
        }
    }

    /**
     * This method handles the selected item in the menu
     * and displays the respective Fragment.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stored before the check so that a positive confirmation can still open the chosen
        // screen.
        menuItemSelected = item;
        backPressed = false;
        // Both flags true means nothing is unsaved; otherwise navigation waits for the dialog
        // answer.
        if (flagSettings && isMeasureFlag()) {
            // The position changes only when navigation happens, so a negative answer re-checks
            // the previous drawer item.
            selectFragment();
        } else {
            String message = getResources().getString(R.string.exit_without_saving);
            initConfirmationDialogFragment(message);
        }
        // The drawer closes whether the user navigates or sees the dialog.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Gets the menu position in the navigation menu
     * using the itemId.
     *
     * @param item MenuItem selected
     * @return menuPosition
     */
    private int getMenuPosition(MenuItem item) {
        // Stays -1 for any item that is not one of the four drawer entries.
        int menuPosition = -1;
        switch (item.getItemId()) {
            case R.id.nav_measure_view:
                menuPosition = 0;
                break;
            case R.id.nav_report_list:
                menuPosition = 1;
                break;
            case R.id.nav_draft_list:
                menuPosition = 2;
                break;
            case R.id.nav_settings:
                menuPosition = 3;
                break;
        }
        return menuPosition;
    }

    /**
     * Selects the fragment to display
     * depending on the MenuItem selected.
     */
    private void selectFragment() {
        // Null until an item is selected or set through the setters; in that case nothing is
        // shown.
        if (menuItemSelected != null) {
            menuItemSelectedPosition = getMenuPosition(menuItemSelected);
            switch (menuItemSelected.getItemId()) {
                case R.id.nav_measure_view:
                    initMeasureViewFragment();
                    break;
                case R.id.nav_report_list:
                    initReportListFragment();
                    break;
                case R.id.nav_draft_list:
                    initDraftListFragment();
                    break;
                case R.id.nav_settings:
                    initSettingsScreenFragment();
                    break;
            }
        }
    }

    /**
     * Set the tile of the toolbar
     * depending on the current fragment
     * displayed in the app.
     *
     * @param title, toolbar title
     */
    @Override
    public void changeToolbarTitle(String title) {
        setTitle(title);
    }

    /**
     * Closes the drawer and goes back if there is no
     * unsaved data. Else, asks the user to confirm
     * leaving without saving.
     */
    @Override
    public void onBackPressed() {
        // Remembered so that a positive confirmation completes this back navigation.
        backPressed = true;
        drawer.closeDrawer(GravityCompat.START);
        // Leaves at once only when both the settings and the measure data are saved.
        if (flagSettings && isMeasureFlag()) {
            super.onBackPressed();
        } else {
            String message = getResources().getString(R.string.exit_without_saving);
            initConfirmationDialogFragment(message);
        }
    }

    /**
     * Returns the flagSettings value
     */
    @Override
    public boolean isFlagSettings() {
        return flagSettings;
    }

    /**
     * set the flagSettings value
     */
    @Override
    public void setFlagSettings(boolean isFlag) {
        this.flagSettings = isFlag;
    }

    /**
     * Implements the interface method.
     * The user have decided to leave
     * the current view screen without saving
     * the changes made.
     */
    @Override
    public void onConfirmationDialogPositiveClick() {
        // Both flags are reset so that the next navigation is not blocked again.
        flagSettings = true;
        setMeasureFlag(true);
        if (backPressed) {
            // Completes the back navigation that the dialog interrupted.
            super.onBackPressed();
        }
        // Looks for a list fragment, drafts first, then reports; a delete confirmed from a list
        // acts on that fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(Constants.DRAFT_LIST_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = fragmentManager.findFragmentByTag(Constants.REPORT_LIST_FRAGMENT_TAG);
        }
        if (fragment != null) {
            if (menuItemSelected.getItemId() == R.id.menu_item_delete_report) {
                ((DraftsListFragment) fragment).deleteRow(rowSelectedPosition);
            } else if (menuItemSelected.getItemId() == R.id.action_delete) {
                ((DraftsListFragment) fragment).deleteRows();
            }
        } else {
            // No list fragment is present, so the fragment for the stored menu item is shown.
            selectFragment();
        }
    }

    /**
     * Implements the interface method.
     * The user have decided to stay
     * in the current view screen to
     * make the required changes
     * and then save it.
     */
    @Override
    public void onConfirmationDialogNegativeClick() {
        //Sets the fragment selected
        navigationView.getMenu().getItem(menuItemSelectedPosition).setChecked(true);
    }

    @Override
    public void setMenuItemPositionSelected(MenuItem menuItem, int position) {
        // Called from list context menus; position is then the row later passed to deleteRow.
        menuItemSelected = menuItem;
        backPressed = false;
        rowSelectedPosition = position;
    }

    @Override
    public void setMenuItemSelected(MenuItem menuItem) {
        // Used when the action does not target one row, such as deleting all selected rows.
        menuItemSelected = menuItem;
        backPressed = false;
    }
}
