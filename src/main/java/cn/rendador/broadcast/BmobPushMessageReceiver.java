/*
 * Turns each push message broadcast into a toast and a system notification whose tap opens
 * TipsActivity. The trimmed message text is also stored in the static ConfigData.message, because
 * the intent given to the notification carries no extras.
 */
package cn.rendador.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import cn.bmob.push.PushConstants;
import cn.rendador.activity.R;
import cn.rendador.activity.TipsActivity;
import cn.rendador.util.ConfigData;

/**
 * 客户端接收推送消息的广播接收器。
 */
public class BmobPushMessageReceiver extends BroadcastReceiver 
{
	/**
	 * Fixed id, so each new message replaces the previous notification instead of adding another
	 * one.
	 */
	public static int NOTIFICATION_ID = 21321;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(PushConstants.ACTION_MESSAGE)) 
		{
			String message = intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);
			// Keeps characters from index 10 up to length minus 2. For example, a 15-character
			// string keeps 3 characters, a 12-character string gives an empty string, and anything
			// shorter makes substring throw.
			message = message.substring(10, message.length() - 2);
			Toast.makeText(context, "客户端收到推送内容：" + message, Toast.LENGTH_LONG).show();

			NotificationManager tNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification tNotification = new Notification(R.drawable.logo, "校易区", System.currentTimeMillis());
			// 通知被点击后自己移除
			tNotification.flags |= Notification.FLAG_AUTO_CANCEL; 
			// 启用指示灯
			tNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			tNotification.defaults = Notification.DEFAULT_ALL;	// 声音、振动、指示灯设置为系统默认 
			tNotification.ledARGB = Color.BLUE;					// 指示灯设置为蓝色 
			tNotification.ledOnMS = 5000; 						// 指示灯亮5s 
			CharSequence tContentTitle = "校易区";
			CharSequence tContentText = message;
			Intent tIntent = new Intent(context, TipsActivity.class);
			// Only the latest message is kept here; each new push overwrites it.
			ConfigData.message = message;
			// Request code and flags are both 0, so an existing matching PendingIntent is reused
			// as it is.
			PendingIntent tAppIntent = PendingIntent.getActivity(context, 0, tIntent, 0); 
			// Starts a builder from the notification configured above, so its flags, LED and
			// defaults are combined with the title, text and tap intent set here.
			tNotification = Notification.Builder.recoverBuilder(context, tNotification)
					.setContentTitle(tContentTitle).setContentText(tContentText).setContentIntent(tAppIntent).build();
			tNotificationManager.notify(NOTIFICATION_ID, tNotification);
		}
	}

}
