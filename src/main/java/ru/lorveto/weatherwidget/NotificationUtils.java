/*
 * Builds and posts one status-bar notification showing the city, temperature and weather text
 * saved in the "weatherset" preferences, with an icon loaded from a skin folder on external
 * storage. createnotif reads those preferences, fills a custom RemoteViews layout through setImage
 * and getbmp, and attaches the PendingIntent from week so that tapping the notification sends an
 * update command to the widget class. The static context is set only by the constructor, so an
 * instance must be created before the static setImage or getbmp are called.
 */
package ru.lorveto.weatherwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.RemoteViews;

import java.io.File;
import java.util.HashMap;

public class NotificationUtils {
	
	   public static final String APP_PREFERENCES = "weatherset";
	   /**
	    * Static, so it is shared by all instances: each new instance overwrites it, and the static
	    * helpers read it.
	    */
	   private static Context context;
	   private HashMap<Integer, Notification> notifications;
	   NotificationUtils(Context context) {
	        this.context = context;
	        notifications = new HashMap<Integer, Notification>();
	   }
	   void createnotif(){
		   SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES,
	    		   Context.MODE_PRIVATE);
		   NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		   // A fixed id means each call replaces the same single notification instead of adding
		   // another one.
		   int NOTIFICATION_ID = 1;
		   
		   long when = System.currentTimeMillis();  
		   int icon = R.drawable.ic_launcher;
		   // Missing keys fall back to empty strings; for example city "Paris", temp "-3" and
		   // weath "snow" give "Paris -3 °C snow".
		   String tickerText = mSettings.getString("city","")
		   		+" "+mSettings.getString("temp","")
		   		+" °C "+mSettings.getString("weath","");
		   Notification notification = new Notification(icon, tickerText, when);
		   RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.notif_layout);
		   setImage(mContentView, mSettings.getString("image",""), R.id.notification_image);
		   mContentView.setTextViewText(R.id.notification_title, 
				   mSettings.getString("city","")+" "+mSettings.getString("temp","")+" °C");
		   mContentView.setTextViewText(R.id.notification_title2, 
					   mSettings.getString("weath",""));
		   notification.contentView = mContentView;
		   // Auto-cancel removes the notification once the user taps it.
		   notification.flags |= Notification.FLAG_AUTO_CANCEL;
		   notification.defaults |= Notification.DEFAULT_LIGHTS;
		   notification.contentIntent = week(context);
		   try {
			 // Any exception from cancel is ignored, so notify still runs.
			 mNotificationManager.cancel(NOTIFICATION_ID);
		   } catch(Exception e) {}
		   mNotificationManager.notify(NOTIFICATION_ID, notification);
		       
	   }
	   /**
	    * Targets the widget class with action "Z_ActionButtonWidget" and extra com=update, using
	    * request code 0 and no flags.
	    */
	   public PendingIntent week(Context cont){
		   Intent week = new Intent(cont, widget.class);
		   week.setAction("Z_ActionButtonWidget");
		   week.putExtra("com", "update");
		   PendingIntent weekactionPendingIntent = PendingIntent.getBroadcast(
				   cont, 0, week, 0);
		return weekactionPendingIntent;}
		public static void setImage(RemoteViews remoteViews, String Picture, int ID){
			// Every hyphen becomes "minus_", so a value such as "-5" looks up the file
			// "minus_5.png".
			if (Picture.contains("-")){
				Picture = Picture.replace("-", "minus_");
			}
			remoteViews.setImageViewBitmap(ID, getbmp(Picture));
		}
		public static Bitmap getbmp(String name){
			SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
			File root = Environment.getExternalStorageDirectory();
			// The path is <external storage>/Android/data/<package>/<skin>/<name>.png, and skin
			// defaults to "standart" when it is not set.
			File f = new File(root.getAbsolutePath()+"/Android/data/"+context.getPackageName()+"/"+
			mSettings.getString("skin","standart")+"/"+name+".png");
			// decodeFile returns null if the file is missing or cannot be decoded, and that null
			// is passed on to the RemoteViews.
			Bitmap icon = BitmapFactory.decodeFile(f.getAbsolutePath());
			return icon;
			}
}
