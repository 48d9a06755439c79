/*
 * Handles two system broadcasts: after boot it starts WeatherService, and on each time tick it
 * sends an update broadcast to the widget class through a PendingIntent.
 */
package ru.lorveto.weatherwidget;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeatherReceiver extends BroadcastReceiver {
static final String LOGGING_TAG = "MyDemo";
public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
@Override
	public void onReceive(Context context, Intent intent) {
		// compareTo returns 0 only when the action matches the string exactly.
		if (intent.getAction().compareTo("android.intent.action.BOOT_COMPLETED") == 0){
		//запускаем сервис
		Intent intent_serv = new Intent(context, WeatherService.class);
		Log.v(LOGGING_TAG, "DemoReceiver.onReceive(ACTION_BOOT_COMPLETED)");
		context.startService(intent_serv);
		} else if (intent.getAction().compareTo("android.intent.action.TIME_TICK") == 0){
		// Sends the same extra, com=update, that the notification sends, but with the action
		// ActionReceiverWidget.
		Intent active = new Intent(context, widget.class);
		active.setAction(ACTION_WIDGET_RECEIVER);
		active.putExtra("com", "update");
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
		try {
		actionPendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
		// A cancelled PendingIntent only prints its stack trace, and the send is not retried.
		e.printStackTrace();
		} 
		 }
	}
}
