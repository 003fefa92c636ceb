/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a save, sign-up or login. */
package cn.bmob.v3.listener;

public abstract class SaveListener extends DoneListener {
}
