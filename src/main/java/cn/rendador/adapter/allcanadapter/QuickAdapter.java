/*
 * Generic list adapter over a shared list. A subclass binds each item's row through convert and a
 * BaseAdapterHelper. While progress display is on, one extra disabled row holding a centred
 * spinner follows the last item. Every override tells the two kinds of row apart by comparing the
 * position with the list size, so they all agree on that extra slot. addAll, clear and
 * showIndeterminateProgress change state and then call notifyDataSetChanged.
 */
package cn.rendador.adapter.allcanadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * 通用列表适配器：子类在convert中把数据绑定到行视图；加载更多时可在列表末尾显示一个进度行
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;

    protected final Context context;
    protected final int layoutResId;
    /**
     * This is the caller's own list. Changing it outside addAll or clear without calling
     * notifyDataSetChanged leaves the ListView out of step.
     */
    protected final List<T> data;

    private boolean displayIndeterminateProgress = false;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    @Override
    public int getCount() {
        // Example: 10 items with progress on give 11 rows, and position 10 is the spinner.
        return data.size() + (displayIndeterminateProgress ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The spinner slot has no item, so null comes back for it.
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types stop the ListView from handing a spinner row to convert as a recycled
        // item row, or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= data.size() ? TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling the spinner row keeps it from being clicked or selected.
        return position < data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_PROGRESS) {
            // The ListView recycles views only within one view type, so a non-null convertView
            // here is already a spinner row.
            return convertView != null ? convertView : createProgressView();
        }
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
        convert(helper, getItem(position));
        return helper.getView();
    }

    // 列表末尾的进度行
    private View createProgressView() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    public void addAll(List<T> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void showIndeterminateProgress(boolean display) {
        // Skips the refresh when the setting does not change.
        if (display == displayIndeterminateProgress) {
            return;
        }
        displayIndeterminateProgress = display;
        notifyDataSetChanged();
    }
}
