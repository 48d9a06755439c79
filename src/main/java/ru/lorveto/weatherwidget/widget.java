/*
 * Runs a set of home-screen weather widgets that share one preference file, "weatherset". onUpdate
 * and onReceive either start the background Weatherload task or redraw from the stored values,
 * depending on how old the last load is. Weatherload downloads and parses the XML forecast, writes
 * current conditions, day-part temperatures and per-day records into the preferences, then redraws
 * all three widgets: this provider plus widget_2 and widget_3. Each redraw builds RemoteViews from
 * gettoday() and skin bitmaps on external storage, and wires taps back to this provider as
 * broadcasts. The static cont must hold a Context before any drawing, PendingIntent or bitmap
 * method runs.
 */
package ru.lorveto.weatherwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Provider whose component receives the new_widget_41 layouts. Its drawing methods also push
 * layouts to the widget_2 and widget_3 components by ComponentName, so one update broadcast
 * handled here refreshes all three providers.
 */
public class widget extends AppWidgetProvider {

	/**
	 * Name of the preference file that every method reads and writes. The loader and the drawing
	 * methods exchange weather data only through it.
	 */
	public static final String APP_PREFERENCES = "weatherset";
	/**
	 * Actions this provider sends to itself through PendingIntents. onReceive compares the
	 * incoming action with each of them by equals, and each one selects a separate branch.
	 */
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	public static String ACTION_BUTTON_RECEIVER = "ActionButtonWidget";
	public static String ACTION_BUTTON_OPEN = "Z_ActionButtonWidget";
	public static String ACTION_BUTTON_CLOCK = "CLOCK_ActionButtonWidget";
	/**
	 * Shared Context used by gettoday, getbmp, setopacity, the PendingIntent builders and every
	 * widgetupd method. onReceive sets it on each broadcast, and onUpdate sets it only on its
	 * direct-load branch.
	 */
	public static Context cont = null;
	/**
	 * Editor used only by the refresh-tap branch to reset the "updated" time.
	 */
	SharedPreferences.Editor editor;
	String s = "";
	/**
	 * Overwritten by gettoday() at the start of every redraw, so it only holds the last values
	 * drawn.
	 */
	weather today = new weather();
	int nnn =0;
	long time_to_save=0;
	/**
	 * Feed id copied from the "id" preference just before each Weatherload run. doInBackground
	 * inserts it into the forecast URL, so it must be set before execute().
	 */
	public String curr_id;

	@Override
	public void onEnabled(Context context) {
	}

	/**
	 * Starts a load at once when the city lookup below matches; otherwise it routes the request
	 * through onReceive's age check. The WeatherService start after the try block runs in both
	 * cases, and also after a logged exception.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try{
			SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
			
			// When no "city" key is stored, getString hands back the same "" literal, so this
			// branch loads directly instead of waiting for the interval check.
			if(mSettings.getString("city", "")==""){
				Weatherload wl = new Weatherload();
				cont=context;
				curr_id = mSettings.getString("id", "");
				wl.execute();
			} else {
				// Sends the same update command the refresh tap uses, but without zeroing
				// "updated". onReceive therefore reloads only when the stored data is older than
				// the chosen interval, and otherwise just redraws.
				Intent active = new Intent(context, widget.class);
				active.setAction(ACTION_WIDGET_RECEIVER);
				active.putExtra("com", "update");
				PendingIntent actionPendingIntent = PendingIntent
						.getBroadcast(context, 0, active, 0);
				try {
					actionPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {

				}
				
			}
		
		
		}catch(Exception e){
			Log.e("Error", e.getMessage());
		}
				
		Intent configIntent = new Intent(context, WeatherService.class);
		context.startService(configIntent);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Each action is tested by its own if, so exactly one branch runs for any of the four known
	 * actions, and any other action only reaches super.onReceive. cont is set first because the
	 * drawing methods and Weatherload read it later.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// нужно определить, что это - разбудили виджет или нажали на кнопку
		// выделяем из интента действие, которое содержит
		SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		cont = context;
		
		String action = intent.getAction();
		// Tap on the clock text. Either launches the app stored in "clockapp" or falls back to a
		// table of known alarm-clock activities.
		if (ACTION_BUTTON_CLOCK.equals(action)) {
			
			PackageManager packageManager = context.getPackageManager();
			Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// Each row holds a label, a package and an activity class. Only the package and class
			// columns are read, to build a ComponentName.
			String[][] clockimpls=new String[][]{
					   {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
					   {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
					   {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
					   {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"},
					   {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage"},
					};
			
			boolean foundClockImpl = false;
			
			// A "clockapp" value without "standart" is used as a package name and launched
			// directly when that package can be launched. Otherwise, as when no app was chosen,
			// the known clock activities below are probed.
			Intent i2 = packageManager.getLaunchIntentForPackage(mSettings.getString("clockapp", ""));
			// getLaunchIntentForPackage yields null when no such package can be launched. That
			// null, or a value containing "standart", sends control to the probing loop instead.
			if(mSettings.getString("clockapp", "").contains("standart") == false && i2 != null) {
				alarmClockIntent.setPackage(mSettings.getString("clockapp", ""));
				i2.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(i2);
			} else {
				// getActivityInfo throws NameNotFoundException for an activity that is not
				// installed, which skips that row. Every installed row overwrites the component,
				// so the last installed entry in table order is the one launched.
				for(int i=0; i<clockimpls.length; i++) {
					String packageName=clockimpls[i][1];
					String className=clockimpls[i][2];
					try {
						ComponentName cn=new ComponentName(packageName, className);
						packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
						alarmClockIntent.setComponent(cn);
						foundClockImpl = true;
					} catch (PackageManager.NameNotFoundException e) { }
				}
			}
			// Only the probing loop sets foundClockImpl. After a direct launch above it stays
			// false, so the app is not started a second time here.
			if(foundClockImpl) {
				PendingIntent pendingIntent_clock = PendingIntent.getActivity(context, 0, alarmClockIntent,0);
				try {
					pendingIntent_clock.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		// Tap on the weather icon opens all_weather. FLAG_ACTIVITY_NEW_TASK is needed because a
		// broadcast receiver's Context has no activity task to start into.
		if (ACTION_BUTTON_OPEN.equals(action)) {
			Intent main = new Intent(context, all_weather.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
		// Tap on the temperature forces a reload. Zeroing "updated" makes the age check in the
		// ACTION_WIDGET_RECEIVER branch pass for every interval setting.
		if (ACTION_BUTTON_RECEIVER.equals(action)) {
			// в нашем случае событие по клику на кнопку в виджете, поэтому
			// показываем Toast
			Toast.makeText(context, "Обновляем...", Toast.LENGTH_LONG).show();
			// сбрасываем время последнего обновления, чтобы погода загрузилась заново
			editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
				// With "updated" at 0, the test updated <= upd_time holds for any upd_time of now
				// minus an interval, and also for setting 6, where 0 <= 0.
				editor.putLong("updated", 0);
			editor.commit();	
			Intent active = new Intent(context, widget.class);
			active.setAction(ACTION_WIDGET_RECEIVER);
			active.putExtra("com", "update");
			PendingIntent actionPendingIntent = PendingIntent
					.getBroadcast(context, 0, active, 0);
			try {
				actionPendingIntent.send();
			} catch (PendingIntent.CanceledException e) {

			}
			
		}
		// Update command, sent by onUpdate and by the refresh tap. It loads when the stored data
		// is too old, and otherwise redraws from the stored data.
		if (ACTION_WIDGET_RECEIVER.equals(action)) {
			
			String msg="null";
			try{msg = intent.getStringExtra("com");} catch(NullPointerException e){
				Log.e("Error", "msg = null");
			}
			if (msg.contains("update")){
				
				Weatherload wl = new Weatherload();
				
				mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
				curr_id = mSettings.getString("id", "");
				long upd_time=0;
				// Maps the "upd_time" setting to the oldest acceptable load time: 0 is 30 min, 1
				// is 1 h, 2 is 3 h, 3 is 6 h, 4 is 12 h, 5 is 24 h. Setting 6 gives 0, so only a
				// zeroed "updated" triggers a load. Any other value also leaves upd_time at 0.
				if(mSettings.getInt("upd_time", 0)==0) upd_time= System.currentTimeMillis()-1800000;
				if(mSettings.getInt("upd_time", 0)==1) upd_time= System.currentTimeMillis()-3600000;
				if(mSettings.getInt("upd_time", 0)==2) upd_time= System.currentTimeMillis()-10800000;
				if(mSettings.getInt("upd_time", 0)==3) upd_time= System.currentTimeMillis()-21600000;
				if(mSettings.getInt("upd_time", 0)==4) upd_time= System.currentTimeMillis()-43200000;
				if(mSettings.getInt("upd_time", 0)==5) upd_time= System.currentTimeMillis()-86400000;
				if(mSettings.getInt("upd_time", 0)==6) upd_time=0;
				
					Log.v("widget", "updateed: "+mSettings.getLong("updated", 0)+" need to update: "+upd_time);
					Log.v("widget", "разница : "+ (mSettings.getLong("updated", 0)-upd_time));
					// Worked case: with setting 1 and the last load 40 minutes ago, updated =
					// now−2,400,000 is greater than now−3,600,000. No load runs and the widgets
					// are redrawn from the stored preferences.
					if (mSettings.getLong("updated", 0)<=upd_time ) {
				
						try {
							wl.execute();
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
						}
					} else {
						
						// The "clocks" preference picks the layout with the clock or the one with
						// pressure, humidity and wind. It decides the variant for both this
						// provider and widget_2, while widget_3 always gets the same layout.
						if(mSettings.getBoolean("clocks", true)==true) widgetupd();
						else widgetupd_ow();

						if(mSettings.getBoolean("clocks", true)==true) widgetupd4_2();
						else widgetupd4_2ow();
						widgetupd_ow_l();
					}
				} 
		}
		super.onReceive(context, intent);
	}

	/**
	 * Builds a Calendar at today's midnight and formats it with %tA, giving the full weekday name
	 * in the default locale.
	 */
	public static String getFullDayName() {
		Calendar c = Calendar.getInstance();
		Time t = new Time();
		t.setToNow();
		c.set(t.year, t.month, t.monthDay, 0, 0, 0);
		return String.format("%tA", c);
	}

	/**
	 * Splits a year-month-day string at its first and last hyphen and formats that date with %ta
	 * as a short weekday name. A value that does not parse throws, and the callers catch and
	 * ignore that exception.
	 */
	public static String getFullDayNameLittle(String date) {
		if(date!=""){
		int year = Integer.valueOf(date.substring(0,date.indexOf("-")));
		int month = Integer.valueOf(date.substring(date.indexOf("-")+1,date.lastIndexOf("-")));
		int day = Integer.valueOf(date.substring(date.lastIndexOf("-")+1, date.length()));
		Calendar c = Calendar.getInstance();
		// Calendar months start at zero, so the month read from the feed is reduced by one.
		c.set(year, month-1, day, 0, 0, 0);
		date = String.format("%ta", c);}
		return date;
	}

	/**
	 * Draws the layout with the clock for this provider: the city, current temperature, stored
	 * min/max with the short weather text, the icon, time, AM/PM, weekday and date. It then wires
	 * the three tap targets and sets the background.
	 */
	public void widgetupd() {

		Context context = cont;

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.new_widget_41);

		ComponentName thisWidget = new ComponentName(context, widget.class);
		SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		

		// gettoday() reads and shortens the stored current conditions, so this shows whatever the
		// last successful load saved.
		today = gettoday(); // сюда запихиваем текущую погоду имя, температуру,
							// картинку

		remoteViews.setTextViewText(R.id.textView1, today.city);
		remoteViews.setTextViewText(R.id.textView3, today.temp + " °C");
		
		remoteViews.setTextViewText(R.id.textView4, String.valueOf(mSettings.getInt("min", 0))+"°/"+String.valueOf(mSettings.getInt("max", 0))+"°, "+today.weath);
		
		setImage(remoteViews, today.image, R.id.imageView1); // здесь меняем
																// изображения

		
          
       	Time now = new Time();
    	now.setToNow();
    	// "hh" is the 12-hour field and prints 12 at midnight. The hour-0 line below replaces
    	// those two characters with "00".
    	SimpleDateFormat TimeFormat = new SimpleDateFormat("hh:mm");
        Calendar ATime = Calendar.getInstance();
        
        remoteViews.setTextViewText(R.id.TextView03, TimeFormat.format(ATime.getTime()));
        
        if (now.hour==0) remoteViews.setTextViewText(R.id.TextView03, "00"+TimeFormat.format(ATime.getTime()).substring(2));
        if (now.hour<12) remoteViews.setTextViewText(R.id.TextView02, " AM");
        if (now.hour>=12) remoteViews.setTextViewText(R.id.TextView02, " PM");
        
        remoteViews.setTextViewText(R.id.TextView01, getFullDayName());
        
        String chas= String.valueOf(now.hour);
        if (now.hour<10) chas=("0"+chas);
        // In 24-hour mode the first two characters are replaced with the zero-padded hour. For
        // example, at 15:07 "hh:mm" gives "03:07", which becomes "15" + ":07".
        if (mSettings.getBoolean("24hour", false)==true ) {
        	remoteViews.setTextViewText(R.id.TextView03, chas+TimeFormat.format(ATime.getTime()).substring(2));
        	// INVISIBLE, not GONE, so the AM/PM field keeps its space when hidden.
        	remoteViews.setViewVisibility(R.id.TextView02, View.INVISIBLE);remoteViews.setTextViewText(R.id.TextView02, "");
        } else remoteViews.setViewVisibility(R.id.TextView02, View.VISIBLE);

        
        // Date line in "dd MMM yyyy" form, using the default locale's month abbreviation.
        Date currDate = new Date();
		remoteViews.setTextViewText(R.id.TextView01_w41, new SimpleDateFormat("dd MMM yyyy").format(currDate));
		
		// Temperature, icon and time get separate actions. PendingIntent identity compares actions
		// and ignores extras, so all three can use request code 0 without replacing each other.
		remoteViews.setOnClickPendingIntent(R.id.textView3, setupd()); //обновляем погоду
		remoteViews.setOnClickPendingIntent(R.id.imageView1, week());  //открываем прогноз
		
		remoteViews.setOnClickPendingIntent(R.id.TextView03, setclck());
		setopacity(mSettings, remoteViews, R.id.imageView1_back, 1);
		
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		
		
		mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// While "first" is still true, every redraw starts MainActivity. Each widget method
		// repeats this check.
		if (mSettings.getBoolean("first", true)==true ) {
			Intent main = new Intent(context, MainActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
	
	}

	/**
	 * Variant without the clock. It shows the stored pressure, humidity and wind speed strings in
	 * place of the time and date, with the same two tap targets.
	 */
	public void widgetupd_ow() {

		Context context = cont;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.new_widget_41_ow);
		ComponentName thisWidget = new ComponentName(context, widget.class);

		SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		today = gettoday(); 
		remoteViews.setTextViewText(R.id.owtextView1, today.city);
		remoteViews.setTextViewText(R.id.owtextView3, today.temp + " °C");
		remoteViews.setTextViewText(R.id.owtextView4, String.valueOf(mSettings.getInt("min", 0))+"°/"+String.valueOf(mSettings.getInt("max", 0))+"°, "+today.weath);
		setImage(remoteViews, today.image, R.id.owimageView1); 
		
		remoteViews.setTextViewText(R.id.owTextView01,"Давление: "+ mSettings.getString("pressure", "")+ " мм");
		remoteViews.setTextViewText(R.id.owTextView02,"Влажность: "+ mSettings.getString("humidity", "")+ " %");
		remoteViews.setTextViewText(R.id.owTextView01_w41,"Ветер: "+ mSettings.getString("wind_speed", "")+ " м/c.");
		
		remoteViews.setOnClickPendingIntent(R.id.owtextView3, setupd());   //обновляем погоду
		remoteViews.setOnClickPendingIntent(R.id.owimageView1, week());    //открываем прогноз
		setopacity(mSettings, remoteViews, R.id.imageView2_back, 1);
		
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		
		mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if (mSettings.getBoolean("first", true)==true ) {
			Intent main = new Intent(context, MainActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
		
	}
	
	/**
	 * Draws the widget_2 layout: the current block and clock as in widgetupd, plus a five-day
	 * strip filled from the day1 to day5 records the loader stored.
	 */
	public void widgetupd4_2() {

		Context context = cont;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.new_widget_42);
		// The ComponentName targets widget_2, so this updates that provider's instances even
		// though the code runs in this class.
		ComponentName thisWidget = new ComponentName(context, widget_2.class);

		SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		today = gettoday(); 
		remoteViews.setTextViewText(R.id.textView1_w2, today.city);
		remoteViews.setTextViewText(R.id.textView3_w2, today.temp + " °C");
		
		remoteViews.setTextViewText(R.id.textView4_w2, String.valueOf(mSettings.getInt("min", 0))+"°/"+String.valueOf(mSettings.getInt("max", 0))+"°, "+today.weath);
		setImage(remoteViews, today.image, R.id.imageView1_w2); //меняем текущее изображение
		
		Time now = new Time();
    	now.setToNow();
    	SimpleDateFormat TimeFormat = new SimpleDateFormat("hh:mm");
        Calendar ATime = Calendar.getInstance();
        
        remoteViews.setTextViewText(R.id.TextView03_w2,TimeFormat.format(ATime.getTime()));
        if (now.hour==0) remoteViews.setTextViewText(R.id.TextView03_w2,"00"+TimeFormat.format(ATime.getTime()).substring(2));
        if (now.hour<12) remoteViews.setTextViewText(R.id.TextView02_w2,  " AM");
        if (now.hour>=12) remoteViews.setTextViewText(R.id.TextView02_w2, " PM");
        
        remoteViews.setTextViewText(R.id.TextView01_w2, getFullDayName());
        
        String chas= String.valueOf(now.hour);
        if  (now.hour<10) chas="0"+chas;
        // In 24-hour mode this only blanks the AM/PM text. Unlike widgetupd, it does not change
        // that view's visibility.
        if (mSettings.getBoolean("24hour", false)==true ) {remoteViews.setTextViewText(R.id.TextView03_w2, chas+TimeFormat.format(ATime.getTime()).substring(2)); remoteViews.setTextViewText(R.id.TextView02_w2,  "");}
        
        Date currDate = new Date();
		remoteViews.setTextViewText(R.id.TextView01_w42, new SimpleDateFormat("dd MMM yyyy").format(currDate));
		
		remoteViews.setOnClickPendingIntent(R.id.textView3_w2, setupd());
		remoteViews.setOnClickPendingIntent(R.id.imageView1_w2, week());
		remoteViews.setOnClickPendingIntent(R.id.TextView03_w2, setclck());
		setopacity(mSettings, remoteViews, R.id.imageView3_back_new, 2);
		


		// Maps day1 through day5 to fixed view pairs, from TextView13/ImageView08 for day1 down to
		// TextView05/ImageView01 for day5. The day0 record the loader writes is not shown here.
		for (int i=1; i<6; i++){
			if (i==1) {
				Log.v("imgs", mSettings.getString("day"+i+"img", ""));
				remoteViews.setTextViewText(R.id.TextView13_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.ImageView08_w2);
				try {
			   		// If the stored date is missing or malformed, the exception is swallowed and
			   		// the weekday label keeps its text from the layout.
			   		remoteViews.setTextViewText(R.id.TextView12_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			
			if (i==2) {
				remoteViews.setTextViewText(R.id.TextView11_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.ImageView06_w2);
				try {
			   		remoteViews.setTextViewText(R.id.TextView10_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			if (i==3) {
				remoteViews.setTextViewText(R.id.TextView09_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.ImageView04_w2);
				try {
			   		remoteViews.setTextViewText(R.id.TextView08_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			if (i==4) {
				remoteViews.setTextViewText(R.id.TextView07_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.ImageView02_w2);
				try {
			   		remoteViews.setTextViewText(R.id.TextView06_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			
			
			if (i==5) {
				remoteViews.setTextViewText(R.id.TextView05_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.ImageView01_w2);
				try {
					remoteViews.setTextViewText(R.id.TextView04_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
		}
		
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		
		mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		if (mSettings.getBoolean("first", true)==true ) {
			Intent main = new Intent(context, MainActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}

		
		
		
	}
	
	
	/**
	 * Variant of widgetupd4_2 without the clock. It shows pressure, humidity and wind like
	 * widgetupd_ow, and uses the same five-day mapping under the "ow" view ids.
	 */
	public void widgetupd4_2ow() {

		Context context = cont;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.new_widget_42_ow);
		ComponentName thisWidget = new ComponentName(context, widget_2.class);

		SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		today = gettoday(); 
		remoteViews.setTextViewText(R.id.owtextView1_w2, today.city);
		remoteViews.setTextViewText(R.id.owtextView3_w2, today.temp + " °C");
		
		remoteViews.setTextViewText(R.id.owtextView4_w2, String.valueOf(mSettings.getInt("min", 0))+"°/"+String.valueOf(mSettings.getInt("max", 0))+"°, "+today.weath);
		setImage(remoteViews, today.image, R.id.owimageView1_w2); //меняем текущее изображение
		
		remoteViews.setTextViewText(R.id.owTextView03_42,"Давление: "+ mSettings.getString("pressure", "")+ " мм");
		remoteViews.setTextViewText(R.id.owTextView02_42,"Влажность: "+ mSettings.getString("humidity", "")+ " %");
		remoteViews.setTextViewText(R.id.owTextView01_42,"Ветер: "+ mSettings.getString("wind_speed", "")+ " м/c.");
		
		remoteViews.setOnClickPendingIntent(R.id.owtextView3_w2, setupd());   //обновляем погоду
		remoteViews.setOnClickPendingIntent(R.id.owimageView1_w2, week());    //открываем прогноз
		setopacity(mSettings, remoteViews, R.id.imageView3_back_new2, 2);
		
		

		for (int i=1; i<6; i++){
			if (i==1) {
				Log.v("imgs", mSettings.getString("day"+i+"img", ""));
				remoteViews.setTextViewText(R.id.owTextView13_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.owImageView08_w2);
				try {
			   		remoteViews.setTextViewText(R.id.owTextView12_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			
			if (i==2) {
				remoteViews.setTextViewText(R.id.owTextView11_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.owImageView06_w2);
				try {
			   		remoteViews.setTextViewText(R.id.owTextView10_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			if (i==3) {
				remoteViews.setTextViewText(R.id.owTextView09_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.owImageView04_w2);
				try {
			   		remoteViews.setTextViewText(R.id.owTextView08_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			if (i==4) {
				remoteViews.setTextViewText(R.id.owTextView07_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.owImageView02_w2);
				try {
			   		remoteViews.setTextViewText(R.id.owTextView06_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
			
			
			if (i==5) {
				remoteViews.setTextViewText(R.id.owTextView05_w2,
						mSettings.getString("day"+i+"from", "")+"°/"+
						mSettings.getString("day"+i+"to", "")+"°");
				
				setImage(remoteViews, mSettings.getString("day"+i+"img", ""), R.id.owImageView01_w2);
				try {
			   		remoteViews.setTextViewText(R.id.owTextView04_w2, getFullDayNameLittle(mSettings.getString("day"+i, ""))+".");
			   		} catch (Exception e) {}
			}
		}
		
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		
		mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		if (mSettings.getBoolean("first", true)==true ) {
			Intent main = new Intent(context, MainActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}

		
		
		
	}
	
	
	/**
	 * Draws the widget_3 layout with only the city, temperature, short weather text and icon,
	 * without min/max. It uses the size-3 backgrounds.
	 */
	public void widgetupd_ow_l() {

		Context context = cont;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.new_widget_21);
		ComponentName thisWidget = new ComponentName(context, widget_3.class);

		SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		today = gettoday(); 
		remoteViews.setTextViewText(R.id.lowtextView1, today.city);
		remoteViews.setTextViewText(R.id.lowtextView3, today.temp + " °C");
		remoteViews.setTextViewText(R.id.lowtextView4, today.weath);
		setImage(remoteViews, today.image, R.id.lowimageView1); 
		

		
		remoteViews.setOnClickPendingIntent(R.id.lowtextView3, setupd());   //обновляем погоду
		remoteViews.setOnClickPendingIntent(R.id.lowimageView1, week());    //открываем прогноз
		setopacity(mSettings, remoteViews, R.id.imageView4_back, 3);
		
		
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		
		mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if (mSettings.getBoolean("first", true)==true ) {
			Intent main = new Intent(context, MainActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
		
	}

	
	
	
	
	/**
	 * The feed's icon codes use "-" for light precipitation, and the skin file names spell it out.
	 * For example "ovc_-sn" becomes "ovc_minus_sn" and loads ovc_minus_sn.png.
	 */
	public static void setImage(RemoteViews remoteViews, String Picture, int ID) {
		
		if (Picture.contains("-"))  Picture = Picture.replace("-", "minus_");
		remoteViews.setImageViewBitmap(ID, getbmp(Picture));
	}

	/**
	 * Reads the current conditions from preferences, falling back to "загрузка.." for missing
	 * keys, and shortens the weather text to fit the widgets.
	 */
	public weather gettoday() {
		weather current = new weather();
		SharedPreferences mSettings = cont.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		current.city = mSettings.getString("city", "загрузка..");
		current.image = mSettings.getString("image", "загрузка..");
		current.weath = mSettings.getString("weath", "загрузка..");
		current.temp = mSettings.getString("temp", "загрузка..");
		// Shortening steps run in order. The two substring rules are replaced first, then the text
		// is cut at its first space and then at its first comma. For example "облачно с
		// прояснениями" becomes "облачно", while "малооблач." passes through unchanged.
		if (current.weath.toLowerCase().indexOf("переменная") != -1)
			current.weath = "облачно";
		if (current.weath.toLowerCase().indexOf("малооблачно") != -1)
			current.weath = "малооблач.";
		if (current.weath.toLowerCase().indexOf(" ") != -1)
			current.weath = current.weath.substring(0,
					current.weath.toLowerCase().indexOf(" "));
		if (current.weath.toLowerCase().indexOf(",") != -1)
			current.weath = current.weath.substring(0,
					current.weath.toLowerCase().indexOf(","));
		
		return current;
	}

	/**
	 * Broadcast that forces a reload through the ACTION_BUTTON_RECEIVER branch. It needs cont to
	 * be set.
	 */
	public PendingIntent setupd() {
		// текущее обновление погоды по тапу
		Intent active = new Intent(cont, widget.class);
		active.setAction(ACTION_BUTTON_RECEIVER);
		active.putExtra("com", "update");
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(cont, 0,
				active, 0);return actionPendingIntent;
	}
	
	/**
	 * Broadcast that makes onReceive open all_weather. The "com" extra is not read for this
	 * action.
	 */
	public PendingIntent week() {
		// открытие прогноза на неделю по тапу
		Intent active2 = new Intent(cont, widget.class);
		active2.setAction(ACTION_BUTTON_OPEN);
		active2.putExtra("com", "update");
		PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(cont, 0,
				active2, 0);return actionPendingIntent2;
	}
	
	/**
	 * Broadcast that makes onReceive launch a clock app.
	 */
	public PendingIntent setclck() {
		// открытие будильника по тапу на часы
		Intent active3 = new Intent(cont, widget.class);
		active3.setAction(ACTION_BUTTON_CLOCK);
		active3.putExtra("com", "update");
		PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(cont, 0,
				active3, 0);return actionPendingIntent3;
	}
	
	
	/**
	 * Chooses the white or black background image for the given size group (1, 2 or 3) from
	 * "blackback", then sets its alpha. The values are read again from the preference file, not
	 * from the passed SharedPreferences.
	 */
	public void setopacity(SharedPreferences mSettings, RemoteViews remoteViews, int Layout, int size){
		
		SharedPreferences sharedPreferences = cont.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if (size==1){
		if (sharedPreferences.getBoolean("blackback", false)==false) {
		remoteViews.setImageViewBitmap(Layout, getbmp("white41"));		 				
		// Alpha is the stored opacity times 25. The default opacity of 10 gives 250, and
		// ImageView.setAlpha accepts 0 to 255.
		remoteViews.setInt(Layout, "setAlpha", sharedPreferences.getInt("opacity", 10)*25);
		} else {
			remoteViews.setImageViewBitmap(Layout, getbmp("black41"));		 				
			remoteViews.setInt(Layout, "setAlpha", sharedPreferences.getInt("opacity", 10)*25);		
		}
		}
		if (size==2){
			if (sharedPreferences.getBoolean("blackback", false)==false) {
			remoteViews.setImageViewBitmap(Layout, getbmp("white42"));		 				
			remoteViews.setInt(Layout, "setAlpha", sharedPreferences.getInt("opacity", 10)*25);
			} else {
				remoteViews.setImageViewBitmap(Layout, getbmp("black42"));		 				
				remoteViews.setInt(Layout, "setAlpha", sharedPreferences.getInt("opacity", 10)*25);		
			}
			}
		if (size==3){
			if (sharedPreferences.getBoolean("blackback", false)==false) {
				remoteViews.setImageViewBitmap(Layout, getbmp("white21"));		 				
				remoteViews.setInt(Layout, "setAlpha", sharedPreferences.getInt("opacity", 10)*25);
			} else {
				remoteViews.setImageViewBitmap(Layout, getbmp("black21"));		 				
				remoteViews.setInt(Layout, "setAlpha", sharedPreferences.getInt("opacity", 10)*25);		
			}
		}	
	}
	
	/**
	 * Loads <external storage>/Android/data/<package>/<skin>/<name>.png, where the skin defaults
	 * to "standart". BitmapFactory.decodeFile returns null when the file is missing or cannot be
	 * decoded.
	 */
	public static Bitmap getbmp(String name){
		SharedPreferences mSettings = cont.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
 		File root = Environment.getExternalStorageDirectory(); // получаем директорию
 																// memory card
 		File dir = new File(root.getAbsolutePath()					// сам файл
 					+ "/Android/data/" +cont.getPackageName()
 			 		+	"/"+mSettings.getString("skin", "standart")+"/"+name+".png"); 
 		
 		 		return BitmapFactory.decodeFile(dir.getAbsolutePath());		
	}
	
	/**
	 * Maps a feed icon code to a short Russian description for the day records. Any code not
	 * listed gives a single space.
	 */
	public String getname(String Picture) {

		String name;
		name = Picture.equals("bkn_d") ? "малооблач."
				: Picture.equals("bkn_n") ? "малооблач."
						: Picture.equals("bkn_-ra_d") ? "возм. дождь"
								: Picture.equals("bkn_-ra_n") ? "возм. дождь"
										: Picture.equals("bkn_-sn_d") ? "небол. снег"
												: Picture.equals("bkn_-sn_n") ? "небол. снег"
														: Picture.equals("bkn_ra_d") ? "дождь"
																: Picture.equals("bkn_ra_n") ? "дождь"
																		: Picture.equals("bkn_sn_d") ? "снег"
																				: Picture.equals("bkn_sn_n") ? "снег"
																						: Picture.equals("bl") ? "снегопад"
																								: Picture.equals("fg_d") ? "туман"
																										: Picture.equals("fg_n") ? "туман"
																												: Picture.equals("ovc") ? "облачно"
																														: Picture.equals("ovc_ra") ? "ливень"
																																: Picture.equals("ovc_sn") ? "снегопад"
																																		: Picture.equals("ovc_-ra") ? "небол. дождь"
																																				: Picture.equals("ovc_-sn") ? "небол. снег"
																																						: Picture.equals("ovc_gr") ? "град"
																																								: Picture.equals("ovc_ts_ra") ? "ливень"
																																										: Picture.equals("skc_d") ? "ясно"
																																												: Picture.equals("skc_n") ? "ясно"
																																														: " ";

		return name;
	}
	
	/**
	 * Performs a blocking HTTP GET and returns the response body stream, or null when the request
	 * or the body read fails. It must not run on the UI thread, which is why only doInBackground
	 * calls it.
	 */
	public InputStream getUrlData(String url) throws URISyntaxException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(new URI(url));
		HttpResponse res = null;
		try {
			res = client.execute(method);
		} catch (ClientProtocolException e1) {
			Log.e("Error", e1.getMessage());
		} catch (IOException e1) {
			Log.e("Error", e1.getMessage());
		}
		if (res == null) return null; // the request failed and was logged above

		try {
			return res.getEntity().getContent();
		} catch (IllegalStateException e) {
			Log.e("Error", e.getMessage());
		} catch (IOException e) {
			Log.e("Error", e.getMessage());
		}
		return null;
	}

	/**
	 * Background loader. doInBackground fills today2 and days from the feed, and onPostExecute, on
	 * the UI thread, stores them and redraws every widget. Each run uses a new instance, because
	 * an AsyncTask can only execute once.
	 */
	class Weatherload extends AsyncTask<Void, Void, Void> {
		 /**
		  * days is a flat list of five-entry records per forecast day: date, from, to, icon code
		  * and short description. onPostExecute slices it in steps of five.
		  */
		 weather today2 = new weather();
		 ArrayList<String> days = new ArrayList<String>();
		
			@Override
			protected void onPreExecute() {
				super.onPreExecute();		
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				// flag marks being inside a selected day_part. fact stays 1 until the "yesterday"
				// element, so current conditions come only from tags before it. err stays 1 until
				// a "to" value is seen for the current day.
				int flag = 0, fact = 1, err=1;
				String avg = "";
						try {
							XmlPullParserFactory factory_W = XmlPullParserFactory.newInstance();
							factory_W.setNamespaceAware(true);
							XmlPullParser xpp_W = factory_W.newPullParser();
							
			
							// A null stream from getUrlData makes the InputStreamReader
							// constructor throw. The Throwable catch below handles that and leaves
							// weath empty, so nothing gets stored.
							InputStream in = getUrlData("http://export.yandex.ru/weather-ng/forecasts/"
									+ curr_id + ".xml");
					        Reader reader     = new InputStreamReader(in);
					        xpp_W.setInput(reader);
					        Log.v("1","http://export.yandex.ru/weather-ng/forecasts/"
							+ curr_id + ".xml");
						        	
					        // Clears the fields that the first-occurrence tests compare with the
					        // "" literal, so those tests start out true.
					        today2.fromto.clear();
					        today2.city = "";
					        today2.country = "";
					        today2.weath = "";
					        today2.image = "";
					        today2.temp = "";
					        
					        // Only START_TAG events are inspected, and next() is called once per
					        // turn at the end. nextText() leaves the parser on the matching
					        // END_TAG, which the following next() steps past.
					        while (!(xpp_W.getEventType() == XmlPullParser.END_DOCUMENT)) {
							if (xpp_W.getEventType() == XmlPullParser.START_TAG) {
								if (fact == 1) {
								if (xpp_W.getName().contains("fore")) {
									// Only the first element whose name contains "fore" supplies
									// the city and country. Once assigned, a parsed string is no
									// longer the "" literal, so later tags leave these values
									// alone.
									if (today2.city == "")
										today2.city = xpp_W.getAttributeValue(null,
												"city");
									if (today2.country == "")
										today2.country = xpp_W.getAttributeValue(null,
												"country");
								}
								// Each current-condition field takes the text of the first
								// matching tag before "yesterday". Later matches fail the == ""
								// test because the field now holds the parsed string.
								if (xpp_W.getName().equals("temperature")
										&& today2.temp == "")
									today2.temp = xpp_W.nextText();
								if (xpp_W.getName().equals("wind_speed")
										&& today2.wind_speed == "")
									today2.wind_speed = xpp_W.nextText();
								if (xpp_W.getName().equals("humidity")
										&& today2.humidity == "")
									today2.humidity = xpp_W.nextText();
								if (xpp_W.getName().equals("pressure")
										&& today2.pressure == "")
									today2.pressure = xpp_W.nextText();
								if (xpp_W.getName().equals("weather_type")
										&& today2.weath == "")
									today2.weath = xpp_W.nextText();
								if (xpp_W.getName().equals("image-v3")
										&& today2.image == "")
									today2.image = xpp_W.nextText();
								}
								
								// Everything after this tag is forecast data. The per-day records
								// below are collected regardless of fact.
								if (xpp_W.getName().equals("yesterday"))
									fact = 0;

							    // The temperature_from/temperature_to values are collected
							    // anywhere in the document, up to nine. onPostExecute saves the
							    // first eight as morning, day, evening and night pairs, and takes
							    // min/max over all of them.
							    if (today2.fromto.size()<9){
								if (xpp_W.getName().contains("temperature_from")) {
									today2.fromto.add(Integer
											.parseInt(xpp_W.nextText()));}
								if (xpp_W.getName().contains("temperature_to")) {
									today2.fromto.add(Integer
											.parseInt(xpp_W.nextText()));}
								}
								
								// Each day element opens a record by adding its date as the first
								// of its five entries.
								if (xpp_W.getName().equals("day"))
									days.add(xpp_W.getAttributeValue(null, "date"));

								// A day_part is selected when its first attribute contains "2".
								// Only inside a selected part are avg, from, to and the icon
								// captured.
								if (xpp_W.getName().equals("day_part")
										&& xpp_W.getAttributeValue(0).contains("2"))
									flag = 1;
								if (xpp_W.getName().equals("avg")
										&& flag == 1)
									avg = xpp_W.nextText();
								if (xpp_W.getName().equals("from")
										&& flag == 1)
									days.add(xpp_W.nextText());
								if (xpp_W.getName().equals("to")
										&& flag == 1){
									days.add(xpp_W.nextText());
									err=0;
									}
								// The icon closes the record. When no "to" came (err==1), avg is
								// written twice in place of from/to, then the icon code and its
								// getname description. For example "ovc_-sn" adds "небол. снег".
								// flag and err then reset for the next day.
								if (xpp_W.getName().contains("image-v3")
										&& flag == 1) {
								   // без from/to берём среднюю температуру
								   if (err==1)
									{
										days.add(avg); 
										days.add(avg);
									};
									days.add(xpp_W.nextText());
									days.add(getname(days.get(days.size() - 1)));
									     	flag = 0;
									     err=1;
								}
							}

							// Always advances, including after a nextText() call, because the loop
							// tests the event type only at its top.
							xpp_W.next();
						}
						reader.close(); // also releases the connection
					} catch (Throwable e) {
						today2.weath = ""; // a load that breaks off keeps none of its partial data
					}
					return null;
				
					}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			
				// An empty weather type means the load or parse failed or yielded nothing. The stored
				// data and "updated" are then left as they were, so the next update broadcast tries
				// again. The widgets are still redrawn below.
				if (today2.weath==""||today2.weath==null); else{
				SharedPreferences mSettings = cont.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor_upd = mSettings.edit();
				
				editor_upd.putString("city", today2.city);
				editor_upd.putString("image", today2.image);
				editor_upd.putString("weath", today2.weath);
				editor_upd.putString("temp", today2.temp);
				editor_upd.putString("wind_speed", today2.wind_speed);
				editor_upd.putString("humidity", today2.humidity);
				editor_upd.putString("pressure", today2.pressure);
				
				
				Log.v("widget_распарсен_день", String.valueOf(today2.fromto.size()));
				Log.v("week_распарсена_неделя", String.valueOf(days.size()));
				
				// Only with at least one parsed temperature are the day records, min/max and the
				// new "updated" time written. Without one, only the current conditions are saved
				// and "updated" keeps its old value, so the next update broadcast loads again.
				if (today2.fromto.size()>0){
				int min = today2.fromto.get(0), max = today2.fromto.get(0);
				Log.v("Жесть", String.valueOf(days.size()%4));
				
				// Index i goes to a fixed key: 0 "morningf", 1 "morningt", and so on up to 7
				// "nightt". A ninth value only affects min/max. For example [-5, -2, 1, 3] gives
				// min −5 and max 3.
				for (int i = 0; i < today2.fromto.size(); i++) {
					
				if (i==0&&today2.fromto.size()>0) editor_upd.putInt("morningf", today2.fromto.get(i));
				if (i==1&&today2.fromto.size()>1) editor_upd.putInt("morningt", today2.fromto.get(i));
				if (i==2&&today2.fromto.size()>2) editor_upd.putInt("dayf", today2.fromto.get(i));
				if (i==3&&today2.fromto.size()>3) editor_upd.putInt("dayt", today2.fromto.get(i));
				if (i==4&&today2.fromto.size()>4) editor_upd.putInt("eveningf", today2.fromto.get(i));
				if (i==5&&today2.fromto.size()>5) editor_upd.putInt("eveningt", today2.fromto.get(i));
				if (i==6&&today2.fromto.size()>6) editor_upd.putInt("nightf", today2.fromto.get(i));
				if (i==7&&today2.fromto.size()>7) editor_upd.putInt("nightt", today2.fromto.get(i));
				
				
				if (today2.fromto.get(i) > max)
				max = today2.fromto.get(i);
				if (today2.fromto.get(i) < min)
				min = today2.fromto.get(i);

				}
				// Writes up to nine records, day0 through day8, each taken from five consecutive
				// entries of days; a shorter feed leaves the later records as they were.
				if (days.size()>0&&(days.size()%5)==0) 
					
					for (int i = 0; i < 9 && i < days.size() / 5; i++) {
						Log.v("1",days.get(i*5)+" "+
								days.get(i*5+1)+ days.get(i*5+2)+
								days.get(i*5+3)+ days.get(i*5+4));
				        // Record i uses days[i*5] to days[i*5+4]. For example, record 2 reads
				        // entries 10 to 14 into day2, day2from, day2to, day2img and day2short.
				        editor_upd.putString("day"+i, days.get(i*5));
						editor_upd.putString("day"+i+"from",days.get(i*5+1));
						editor_upd.putString("day"+i+"to",days.get(i*5+2));
						editor_upd.putString("day"+i+"img",days.get(i*5+3));
						editor_upd.putString("day"+i+"short",days.get(i*5+4));	
				}
				
				// The new values are committed first, so the notification shows this load's weather.
				editor_upd.commit();
				// NotificationUtils is created with cont, and createnotif() is called only when
				// the "notification" preference is on.
				if (mSettings.getBoolean("notification", false)==true){
					NotificationUtils n = new NotificationUtils(cont);
					n.createnotif();
				}

				Log.v("widget", "Обновилось!");
								
				// These three values are stored by the commit after the block, which also runs
				// when no temperatures were parsed.
				editor_upd.putLong("updated", System.currentTimeMillis());
				editor_upd.putInt("min", min);
				editor_upd.putInt("max", max);
		}
				// Saves whatever remains in the editor. For a load without temperatures, that is
				// only the current-condition strings.
				editor_upd.commit();
				}	
				
				// Redraws every widget whether or not the load succeeded, using the same "clocks"
				// choice as onReceive.
				SharedPreferences mSettings = cont.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
				if(mSettings.getBoolean("clocks", true)==true) widgetupd();
				else widgetupd_ow();
					
				if(mSettings.getBoolean("clocks", true)==true) widgetupd4_2();
				else widgetupd4_2ow();
				widgetupd_ow_l();
			}
		}

	/**
	 * Mutable holder for one set of current conditions. The string fields start as the "" literal
	 * because the parser's first-occurrence tests compare against it.
	 */
	public class weather {
		String city;
		String weath = "";
		String image = "";
		String temp;
		String color;
		String pressure = "";
		String humidity = "";
		String wind_speed="";
		Bitmap image_bmp;
		String country;
		/**
		 * Temperatures from the feed's temperature_from/temperature_to tags, in document order,
		 * capped at nine by the parser.
		 */
		ArrayList<Integer> fromto = new ArrayList<Integer>();
	}

}
