/*
 * Action mode callback that refuses to start. onCreateActionMode returns false, and Android then
 * cancels the mode, so no menu is ever prepared or clicked.
 */
package app.meter.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Lets no selection action mode start, so no cut, copy or paste toolbar appears.
 */
public class SelectionCallback implements ActionMode.Callback {
    public final Activity activity;

    public SelectionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // False cancels the mode before any menu is shown.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
