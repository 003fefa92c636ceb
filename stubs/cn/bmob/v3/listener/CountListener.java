/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a count query. */
package cn.bmob.v3.listener;

public abstract class CountListener {
    public abstract void onSuccess(int count);

    public abstract void onFailure(int code, String msg);
}
