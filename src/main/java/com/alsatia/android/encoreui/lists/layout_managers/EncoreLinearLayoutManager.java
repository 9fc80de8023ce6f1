package com.alsatia.android.encoreui.lists.layout_managers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The library's vertical LinearLayoutManager for its lists.
 */
public class EncoreLinearLayoutManager extends LinearLayoutManager {

    public EncoreLinearLayoutManager(Context context) {
        super(context);
    }
}
