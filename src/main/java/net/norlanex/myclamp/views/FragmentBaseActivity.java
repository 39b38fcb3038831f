package net.norlanex.myclamp.views;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.interfaces.BaseActivityFragmentCommunication;
import net.norlanex.myclamp.views.interfaces.MeasureFlagCommunication;
import net.norlanex.myclamp.views.measures.MeasureViewFragment;

/**
 * Base of the screens that show the work sheet in their fragment container. The measure flag is
 * true while the work sheet holds nothing unsaved.
 */
public abstract class FragmentBaseActivity extends BaseActivity
        implements BaseActivityFragmentCommunication, MeasureFlagCommunication {

    private boolean measureFlag = true;
    private int draftPosition = -1;

    protected void setDraftPosition(int draftPosition) {
        this.draftPosition = draftPosition;
    }

    protected void initFragment() {
        replaceFragment(MeasureViewFragment.newInstance(draftPosition), Constants.MEASURE_VIEW_FRAGMENT_TAG);
    }

    protected void initMeasureViewFragment() {
        initFragment();
    }

    /**
     * The replaced fragment is not kept on the back stack, so it can no longer be found by its tag.
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit();
    }

    protected void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void changeToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean isMeasureFlag() {
        return measureFlag;
    }

    @Override
    public void setMeasureFlag(boolean saveFlag) {
        this.measureFlag = saveFlag;
    }
}
