/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a query for one object. */
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
    public abstract void onSuccess(T object);

    public abstract void onFailure(int code, String msg);
}
