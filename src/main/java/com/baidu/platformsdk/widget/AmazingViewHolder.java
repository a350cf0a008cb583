package com.baidu.platformsdk.widget;

import android.view.View;

/** The views of one row of an AmazingAdapter, found once when the row is made. */
public abstract class AmazingViewHolder {

    /** The row this holder shows now. */
    public int position;

    public abstract void initView(View view);

    /** A click on the row goes to the adapter's onItemClick with the row's position. */
    public void applyClick(View view, final AmazingAdapter adapter) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a recycled row reports the row it shows
                // now.
                adapter.onItemClick(position);
            }
        });
    }
}
