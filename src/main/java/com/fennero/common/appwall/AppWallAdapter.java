/*
 * Builds the app wall's list rows from two index-matched resource arrays, keeping a row only when
 * its package is not installed.
 */
package com.fennero.common.appwall;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennero.common.R;
import com.fennero.common.commonutils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps of the app_wall_packages and app_wall_titles arrays, less the installed ones
 * (this app among them).
 */
public class AppWallAdapter extends ArrayAdapter<String> {
    /**
     * Entry i is the package for list row i, so this list and the adapter's items must always
     * change together.
     */
    List<String> packageNames = new ArrayList<>();

    public AppWallAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        String[] packages = context.getResources().getStringArray(R.array.app_wall_packages);
        String[] titles = context.getResources().getStringArray(R.array.app_wall_titles);
        for (int i = 0; i < packages.length; i++) {
            if (!CommonUtilities.isPackageInstalled(context, packages[i])) {
                packageNames.add(packages[i]);
                // The title is read at the same index, so app_wall_titles must be at least as long
                // as app_wall_packages.
                add(titles[i]);
            }
        }
    }

    public static int getAppCount(Context context) {
        // Builds a whole adapter, querying the package manager once per promoted package, just to
        // count its rows.
        return new AppWallAdapter(context).getCount();
    }

    public String getPackageNameAt(int position) {
        return packageNames.get(position);
    }

    public void release() {
        packageNames.clear();
        clear();
    }
}
