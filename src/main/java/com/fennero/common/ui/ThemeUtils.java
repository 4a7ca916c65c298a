package com.fennero.common.ui;

import android.content.Context;
import android.content.res.TypedArray;

import com.fennero.common.R;

public class ThemeUtils {

    /**
     * @return the id of the drawable at that index of the themed_drawables array
     */
    public static int getThemedDrawable(Context context, int index) {
        TypedArray drawables = context.getResources().obtainTypedArray(R.array.themed_drawables);
        // Entries that are not resource references give the default, 0.
        int id = drawables.getResourceId(index, 0);
        // Recycled before returning: a recycled TypedArray must not be read again.
        drawables.recycle();
        return id;
    }
}
