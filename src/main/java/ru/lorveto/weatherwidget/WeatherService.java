package ru.lorveto.weatherwidget;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * TIME_TICK reaches only a registered receiver, so while this service runs it registers a
 * WeatherReceiver for it and the widget clocks are updated every minute.
 */
public class WeatherService extends Service {
	WeatherReceiver receiver = new WeatherReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
