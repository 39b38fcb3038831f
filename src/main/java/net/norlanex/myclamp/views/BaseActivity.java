package net.norlanex.myclamp.views;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.dialog.ConfirmationDialogFragment;

/**
 * Base of every screen: its toolbar, runtime permission requests and the confirmation dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Sets the layout's toolbar as the action bar, with the up arrow.
     */
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void requestPermission(String permission, int requestCode) {
        requestPermission(new String[]{permission}, requestCode);
    }

    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Asks the user to confirm; the answer comes back through OnOKClikedListener.
     */
    public void initConfirmationDialogFragment(String message) {
        ConfirmationDialogFragment.newInstance(message)
                .show(getSupportFragmentManager(), Constants.CONFIRMATION_TAG);
    }
}
