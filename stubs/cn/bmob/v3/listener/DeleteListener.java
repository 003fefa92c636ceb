/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a delete. */
package cn.bmob.v3.listener;

public abstract class DeleteListener extends DoneListener {
}
