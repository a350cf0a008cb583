package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list that shows an AmazingAdapter (pages load as its last row comes into view). */
public class AmazingListView extends ListView {

    /**
     * These constructors let the list be created in code or from layout XML, with or without a
     * style.
     */
    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
