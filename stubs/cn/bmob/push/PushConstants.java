/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the push broadcast that BmobPushMessageReceiver is registered for. */
package cn.bmob.push;

public class PushConstants {
    public static final String ACTION_MESSAGE = "cn.bmob.push.action.MESSAGE";
    /** The message as JSON text: {"alert":"…"}. */
    public static final String EXTRA_PUSH_MESSAGE_STRING = "msg";
}
