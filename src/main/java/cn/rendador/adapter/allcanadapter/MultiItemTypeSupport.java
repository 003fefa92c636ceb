/*
 * Lets an adapter pick a view type and layout for each item.
 */
package cn.rendador.adapter.allcanadapter;

public interface MultiItemTypeSupport<T>
{
    int getItemViewType(int position, T t);
    int getLayoutId(int position, T t);
    int getViewTypeCount();
}
