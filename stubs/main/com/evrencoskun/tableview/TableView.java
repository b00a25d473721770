// Stand-in for com.evrencoskun:TableView's TableView, which no registry here serves (see README):
// a plain view that item_table inflates and ItemTableBinding casts its root to.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the library's TableView, it creates no header or cell lists.
 */
public class TableView extends FrameLayout {
    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
