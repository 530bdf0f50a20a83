/*
 * Gives every screen the same start-up order: the detail style goes onto the theme, the subclass
 * sets its content view, and then the toolbar is installed with Up shown or hidden. Subclasses
 * supply that behaviour through the abstract hooks. Resume and pause are passed to the
 * application's interstitial helper, which ActivityLauncher uses to run pending screen starts. Up
 * always returns to Activity000 and closes the current screen.
 */
package com.mivorio.dev616791.app645351;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: applies the detail style, sets the content view and the toolbar, and
 * hands resume and pause to the interstitial helper.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Answers whether Up leads from an activity: it does from the screens that the launcher lists.
     */
    public static class ParentChecker {
        public boolean isReachable(MivorioActivity activity, String style) {
            // True only when the activity's own class name appears in its parent class names
            // array.
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style is applied before super.onCreate so that the overrides are already in the
            // theme when the window and views are built.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The subclass must inflate a layout here, because the toolbar lookup just after it needs
        // the view to exist.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            // After setSupportActionBar the action bar is the toolbar, so getSupportActionBar
            // returns it here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MivorioApplication.getInstance().getInterstitialHelper().onActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MivorioApplication.getInstance().getInterstitialHelper().onActivityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP removes any screens above an existing Activity000 in the task and brings
            // it forward, and finish closes this screen as well.
            startActivity(new Intent(this, Activity000.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Detail screens can override this to pick a different overrides style.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();
}
