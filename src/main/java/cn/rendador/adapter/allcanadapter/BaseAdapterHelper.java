/*
 * Wraps one inflated list row and caches its child views by id, so binding a reused row skips
 * repeated findViewById searches. get either inflates a new row, and the new helper stores itself
 * in the row's tag, or it takes the helper back out of a recycled row's tag. The setters fetch
 * children through the cache and write text, backgrounds or Picasso-loaded images into them.
 */
package cn.rendador.adapter.allcanadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * QuickAdapter的行视图助手：持有行视图并按id缓存子视图，存放在行视图的tag中以便复用
 */
public class BaseAdapterHelper {

    private final Context context;
    private final View convertView;
    /**
     * Cache of child views keyed by view id. A lookup that finds nothing stores null, so the next
     * call searches again.
     */
    private final SparseArray<View> views = new SparseArray<>();

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the helper in the tag is what lets get recover it when the list hands this row
        // back as convertView.
        convertView.setTag(this);
    }

    /**
     * 复用convertView中的助手，没有时新建一行
     */
    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        // Assumes every recycled row was inflated by this class. A row whose tag holds anything
        // else fails this cast.
        return (BaseAdapterHelper) convertView.getTag();
    }

    public View getView() {
        return convertView;
    }

    public void setText(int viewId, String value) {
        TextView view = retrieveView(viewId);
        view.setText(value);
    }

    public void setBackgroundRes(int viewId, int backgroundRes) {
        View view = retrieveView(viewId);
        view.setBackgroundResource(backgroundRes);
    }

    // 用Picasso加载网络图片
    public void setImageUrl(int viewId, String imageUrl) {
        ImageView view = retrieveView(viewId);
        Picasso.with(context).load(imageUrl).into(view);
    }

    /**
     * The cast to V is unchecked. Asking for a TextView with the id of some other kind of view
     * throws ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V retrieveView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
