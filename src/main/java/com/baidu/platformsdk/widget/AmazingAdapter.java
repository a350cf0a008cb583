package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that loads its rows page by page: startLoad asks for page 1 (onNextPageRequested); the
 * subclass answers with onReceiveSuccess(page data) or onReceiveFail. When the last row is shown
 * and the server said there is more, the next page is asked for.
 */
public abstract class AmazingAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();
    /**
     * The page to request next. It starts at 1 and grows by one after each successful reply.
     */
    private int nextPage = 1;
    private boolean hasMore = true;
    /**
     * Set while a request is out, so getView does not ask for the same page twice.
     */
    private boolean loading;

    public AmazingAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void bindData(int position, Object item, AmazingViewHolder holder);

    public abstract void unbindData(AmazingViewHolder holder);

    public abstract View inflateView();

    public abstract AmazingViewHolder initHolder(View view);

    /** Whether the server has pages after this one. */
    public abstract boolean hasMorePage(Object data);

    /** The rows of one page. */
    @SuppressWarnings("rawtypes")
    public abstract List parse(Object data);

    public abstract void onNextPageRequested(int page);

    /** Told after each load whether the list is empty. */
    public abstract void onEmptyView(boolean isEmpty);

    public void onItemClick(int position) {
    }

    /** Starts over from page 1. */
    public void startLoad() {
        // Rows are cleared before notifying, so the list shows empty while page 1 loads.
        items.clear();
        nextPage = 1;
        hasMore = true;
        notifyDataSetChanged();
        requestNextPage();
    }

    private void requestNextPage() {
        loading = true;
        onNextPageRequested(nextPage);
    }

    @SuppressWarnings("unchecked")
    public void onReceiveSuccess(Object data) {
        loading = false;
        List<Object> rows = parse(data);
        // A null parse result adds no rows, but the reply still counts as a page.
        if (rows != null) {
            items.addAll(rows);
        }
        // hasMore comes from the server. Even an empty page advances nextPage.
        hasMore = hasMorePage(data);
        nextPage++;
        notifyDataSetChanged();
        onEmptyView(items.isEmpty());
    }

    public void onReceiveFail() {
        loading = false;
        // A failure stops paging until startLoad is called again. nextPage is kept as it was.
        hasMore = false;
        onEmptyView(items.isEmpty());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AmazingViewHolder holder;
        if (convertView == null) {
            convertView = inflateView();
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AmazingViewHolder) convertView.getTag();
            // A recycled row is unbound before it is bound to its new position.
            unbindData(holder);
        }
        holder.position = position;
        bindData(position, items.get(position), holder);
        // Showing the last row requests the next page. While loading is set, further getView calls
        // for that row ask again never.
        if (position == items.size() - 1 && hasMore && !loading) {
            requestNextPage();
        }
        return convertView;
    }
}
