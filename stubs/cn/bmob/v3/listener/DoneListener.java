/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a request that returns nothing but success or failure. */
package cn.bmob.v3.listener;

public abstract class DoneListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
