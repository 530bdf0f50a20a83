/*
 * Lists the galleries whose activity class names come from a string array, labelling each with the
 * label its manifest entry gives and falling back to the bare class name. A tap hands the class at
 * the same position to ActivityLauncher, so the list order and the array order must stay the same.
 * The overrides tell MivorioActivity to show the toolbar without an Up arrow and without the
 * detail style.
 */
package com.mivorio.dev616791.app645351;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's top screen: lists the galleries under their manifest labels and opens the one tapped.
 */
public class Activity000 extends MivorioActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate applies the theme, sets the content view and installs the toolbar, so
        // the title and the list lookup below depend on it running first.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        PackageManager packageManager = getPackageManager();
        // Position i in this array becomes row i of the list, and onItemClick relies on that same
        // order.
        String[] classNames = getParentClassNamesArray();
        CharSequence[] labels = new CharSequence[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            try {
                labels[i] = packageManager.getActivityInfo(new ComponentName(this, classNames[i]), 0)
                        .loadLabel(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                // Without a matching manifest entry, the row shows the class name itself.
                labels[i] = classNames[i];
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The array is read again, so row 2 opens the third class name in the resource.
        ActivityLauncher.startActivity(this, new Intent().setClassName(this, getParentClassNamesArray()[position]));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_000);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // False makes the base class hide the Up arrow on this screen.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        // True makes the base class look up R.id.toolbar, so activity_000 must contain it.
        return true;
    }
}
