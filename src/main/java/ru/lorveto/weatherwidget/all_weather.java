/*
 * Shows an extended weather screen built only from values already saved in the "weatherset" shared
 * preferences; nothing is fetched here. onCreate fills six forecast rows (minimum, maximum, short
 * text, day label, icon) and a block for current conditions. It uses getFullDayNameLittle to turn
 * stored dates into labels and setImage to pick icons, which getbmp loads as PNG files from a skin
 * folder on external storage. getbmp reads the static context stored by onCreate, so the static
 * helpers need onCreate to have run first. The options menu opens other screens or asks the widget
 * receiver to refresh, and the activity finishes itself whenever it is paused.
 */
package ru.lorveto.weatherwidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParserFactory;

// Расширенный просмотр погоды

public class all_weather extends Activity {

	/**
	 * Name of the preferences file that every read in this class and the refresh reset use.
	 */
	public static final String APP_PREFERENCES = "weatherset";

    SharedPreferences mSettings;
    SharedPreferences.Editor editor;

	final ArrayList<String> countries = new ArrayList<String>();

	String curr_ip = null;
	
	XmlPullParserFactory factory;

	ArrayAdapter<String> adapter;
	ArrayAdapter<String> adapter2;
	ArrayAdapter<String> adapter3;

	public ArrayList<String> cities_str = new ArrayList<String>();
	public ArrayList<String> cities_id = new ArrayList<String>();
	public ArrayList<String> upd_time = new ArrayList<String>();

	public static String tag = "MainActivity"; 
	/**
	 * Action set on the refresh broadcast sent to the widget class from the options menu.
	 */
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

	String curr_id ;

	/**
	 * Set in onCreate and read by the static getbmp to reach the preferences and the package name;
	 * it stays null until an instance has been created.
	 */
	static Context cont = null;
	
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.allweather);
		
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
		cont = this;
		
		TextView tw_f1 = (TextView) findViewById(R.id.textView_from1);
		TextView tw_f2 = (TextView) findViewById(R.id.textView_from2);
		TextView tw_f3 = (TextView) findViewById(R.id.textView_from3);
		TextView tw_f4 = (TextView) findViewById(R.id.textView_from4);
		TextView tw_f5 = (TextView) findViewById(R.id.textView_from5);
		TextView tw_f6 = (TextView) findViewById(R.id.textView_from6);
		
		TextView tw_t1 = (TextView) findViewById(R.id.textView_to1);
		TextView tw_t2 = (TextView) findViewById(R.id.textView_to2);
		TextView tw_t3 = (TextView) findViewById(R.id.textView_to3);
		TextView tw_t4 = (TextView) findViewById(R.id.textView_to4);
		TextView tw_t5 = (TextView) findViewById(R.id.textView_to5);
		TextView tw_t6 = (TextView) findViewById(R.id.textView_to6);

		TextView tw_d1 = (TextView) findViewById(R.id.textday1);
		TextView tw_d2 = (TextView) findViewById(R.id.textday2);
		TextView tw_d3 = (TextView) findViewById(R.id.textday3);
		TextView tw_d4 = (TextView) findViewById(R.id.textday4);
		TextView tw_d5 = (TextView) findViewById(R.id.textday5);
		TextView tw_d6 = (TextView) findViewById(R.id.textday6);
		
		ImageView iw1 = (ImageView) findViewById(R.id.imagev_1);
		ImageView iw2 = (ImageView) findViewById(R.id.imagev_2);
		ImageView iw3 = (ImageView) findViewById(R.id.imagev_3);
		ImageView iw4 = (ImageView) findViewById(R.id.imagev_4);
		ImageView iw5 = (ImageView) findViewById(R.id.imagev_5);
		ImageView iw6 = (ImageView) findViewById(R.id.imagev_6);

		ImageView iw7 = (ImageView) findViewById(R.id.ImageView03_today);
		
		TextView tw_t7 = (TextView) findViewById(R.id.textView1_today2);


    // Each i from 1 to 6 fills only its own row. Keys are built as "day"+i plus the suffixes
    // "from", "to", "short" and "img", and the bare "day"+i holds the date. Missing keys read as
    // empty strings, so a row then shows only its labels and degree signs.
    for (int i = 1; i < 7; i++){

    	  	Log.v("weather",	mSettings.getString("day" + i + "from", "") + " " +
		    		mSettings.getString("day"+i+"to","")+ " " +
		    		mSettings.getString("day"+i,"")+ " " +
		    		mSettings.getString("day"+i+"img",""));
    	  	
    	  	if (i == 1){
    	  		tw_f1.setText("мин.: " + mSettings.getString("day" + i + "from", "") + "°");
    	  		tw_t1.setText("макс.: " + mSettings.getString("day"+i+"to","") + "°" + "\n" + mSettings.getString("day"+i+"short",""));
    	  		// An empty stored date passes through getFullDayNameLittle unchanged, so the label
    	  		// becomes a single space.
    	  		tw_d1.setText(getFullDayNameLittle(mSettings.getString("day"+i,"")) + " ");
    	  		setImage(iw1, mSettings.getString("day"+i+"img",""));
    	  	}

    	  	if (i == 2){
    	  		tw_f2.setText("мин.: " + mSettings.getString("day" + i + "from", "") + "°");
    	  		tw_t2.setText("макс.: " + mSettings.getString("day"+i+"to","") + "°" + "\n" + mSettings.getString("day"+i+"short",""));
    	  		tw_d2.setText(getFullDayNameLittle(mSettings.getString("day"+i,""))+ " ");
    	  		setImage(iw2, mSettings.getString("day"+i+"img",""));
    	  	}

    	  	if (i == 3){
    	  		tw_f3.setText("мин.: " + mSettings.getString("day" + i + "from", "") + "°");
    	  		tw_t3.setText("макс.: " + mSettings.getString("day"+i+"to","") + "°" + "\n" + mSettings.getString("day"+i+"short",""));
    	  		tw_d3.setText(getFullDayNameLittle(mSettings.getString("day"+i,"")) + " ");
    	  		setImage(iw3, mSettings.getString("day"+i+"img",""));
    	  	}

    	  	if (i == 4){
    	  		tw_f4.setText("мин.: " + mSettings.getString("day" + i + "from", "") + "°");
    	  		tw_t4.setText("макс.: " + mSettings.getString("day"+i+"to","") + "°" + "\n" + mSettings.getString("day"+i+"short",""));
    	  		tw_d4.setText(getFullDayNameLittle(mSettings.getString("day"+i,"")) + " ");
    	  		setImage(iw4, mSettings.getString("day"+i+"img",""));
    	  	}

    	  	if (i == 5){
    	  		tw_f5.setText("мин.: " + mSettings.getString("day" + i + "from", "") + "°");
    	  		tw_t5.setText("макс.: " + mSettings.getString("day"+i+"to","") + "°" + "\n" + mSettings.getString("day"+i+"short",""));
    	  		tw_d5.setText(getFullDayNameLittle(mSettings.getString("day"+i,"")) + " ");
    	  		setImage(iw5, mSettings.getString("day"+i+"img",""));
    	  	}

    	  	if (i == 6){
    	  		tw_f6.setText("мин.: " + mSettings.getString("day" + i + "from", "") + "°");
    	  		tw_t6.setText("макс.: " + mSettings.getString("day"+i+"to","") + "°" + "\n" + mSettings.getString("day"+i+"short",""));
    	  		tw_d6.setText(getFullDayNameLittle(mSettings.getString("day"+i,""))+ " ");
    	  		setImage(iw6, mSettings.getString("day"+i+"img",""));
    	  		
    	  	}
		}
    
    	// "updated" holds epoch milliseconds; Time.set splits them into fields in the default time
    	// zone, and the default of 0 shows the epoch start in local time.
    	Time updated = new Time();
    	updated.set(mSettings.getLong("updated", 0));
    	
    	String h;
    	// Pads to two digits: hour 7 becomes "07" and hour 14 stays "14"; minutes are padded the
    	// same way, so 7:05 shows as "07:05".
    	if (updated.hour <10){
    		h = "0" + String.valueOf(updated.hour);
    	}else{
    		h = String.valueOf(updated.hour);
    	}
    	
    	String m;
    	if (updated.minute <10){
    		m = "0" + String.valueOf(updated.minute);
    	}else{
    		m = String.valueOf(updated.minute);
    	}

    	// Text values are read with getString and the period ranges with getInt; each key must
    	// have been stored with that type, because SharedPreferences throws ClassCastException on
    	// a type mismatch.
    	tw_t7.setText("Обновлено: " + h + ":" + m + "\n" +
    			"Город: " + mSettings.getString("city", "") + "\n" + 
    			"Текущая температура: " + mSettings.getString("temp", "") + " °С" + "\n" +
        		"Погода: " + mSettings.getString("weath", "") + "\n"+
    			"Скорость ветра: " + mSettings.getString("wind_speed","") + " м/c" + "\n" +
    			"Влажность: " + mSettings.getString("humidity","") + "%" + " \n" +
                "Давление: " + mSettings.getString("pressure","") + " мм рт. ст." + "\n"+
    			"Утром      от " + mSettings.getInt("morningf",0) + "° до "+mSettings.getInt("morningt",0)+"°" + "\n"+
    			"Днем       от " + mSettings.getInt("dayf",0) + "° до "+mSettings.getInt("dayt",0)+"°" + "\n"+
    			"Вечером от " + mSettings.getInt("eveningf",0) + "° до "+mSettings.getInt("eveningt",0)+"°" + "\n"+
    			"Ночью     от " + mSettings.getInt("nightf",0) + "° до "+mSettings.getInt("nightt",0));
    	  		

    	// Today's icon comes from the "image" key; if setImage matches no pattern, the view keeps
    	// whatever image the layout gave it.
    	setImage(iw7, mSettings.getString("image",""));

	}




	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Items get no ids, and onOptionsItemSelected matches them by title text, so a title
	    // changed here must also be changed there.
	    menu.add("Обновить погоду");
	    menu.add("О программе");
	    menu.add("Настройки");	
	    return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {

		
		 if (item.getTitle().equals("Настройки")) {	 
		
				// Starting an activity from the application context rather than an activity
				// requires FLAG_ACTIVITY_NEW_TASK; without it Android throws.
				Intent main = new Intent(getApplicationContext(), MainActivity.class);
				main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(main);
		        
		 }
		 if (item.getTitle().equals("О программе")) {	 
		
				Intent main = new Intent(getApplicationContext(), about.class);
				main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(main);
		        
		 }
		
		 if (item.getTitle().equals("Обновить погоду")) {	
		        
			 // The zero is written with commit, which returns only after the write, so the stored
			 // time is already zero when the broadcast below goes out.
			 mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = mSettings.edit();
			 editor.putLong("updated", 0);
			 editor.commit();	
				
             Toast.makeText(this, "Пытаемся обновить...", Toast.LENGTH_SHORT).show();

				// Explicit broadcast to the widget class carrying the action and the extra "com" =
				// "update"; it is wrapped in a PendingIntent and sent at once.
				Intent active = new Intent(this, widget.class);
				active.setAction(ACTION_WIDGET_RECEIVER);
				active.putExtra("com", "update");

				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this, 0, active, 0);
	 
				try {
				  actionPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
					
				}
		
		 }
			      
	    return super.onOptionsItemSelected(item);
	  }



	  /**
	   * Expects "year-month-day" and splits it at the first and last hyphen. An empty string is
	   * returned as is. A value without a hyphen makes substring throw, and non-numeric parts make
	   * Integer.valueOf throw NumberFormatException.
	   */
	  public static String getFullDayNameLittle(String date){
	  		if (!"".equals(date)){
			int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
			int month =  Integer.valueOf(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
			int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1, date.length()));

			  Calendar c = Calendar.getInstance();
			  // Calendar months are zero-based, so the stored month 3 becomes 2 before it is set.
			  c.set(year, month - 1, day, 0, 0, 0);
		  
			  
			// The result is seven spaces, the short weekday name in the default locale and a dot,
			// then a new line with the original day, month and year text in that order, separated
			// by spaces.
			date = "       " + String.format("%ta", c) + "."+"\n"+
				  date.substring(date.lastIndexOf("-") + 1, date.length()) +" "+
				  date.substring(date.indexOf("-") + 1, date.lastIndexOf("-"))  +" " +				  
				  date.substring(0, date.indexOf("-"));
			
	  		}
			return date;
		}
		


	  
	  
		/**
		 * Every check runs in turn and each match replaces the previous bitmap, so the last
		 * matching pattern wins. For "ovc_ts_ra", "ovc" matches first and then "ovc_ts_ra"
		 * overrides it. A minus in the code maps to "minus" in the file name, and with no match
		 * the view is left unchanged.
		 */
		public static void setImage(ImageView imageView, String Picture) {

			if (Picture.contains("bkn_d")){
				imageView.setImageBitmap(getbmp("bkn_d"));
			}
			if (Picture.contains("bkn_n")){
				imageView.setImageBitmap(getbmp("bkn_n"));
			}
			if (Picture.contains("bkn_-ra_d")){
				imageView.setImageBitmap(getbmp("bkn_minus_ra_d"));
			}
			if (Picture.contains("bkn_-ra_n")){
				imageView.setImageBitmap(getbmp("bkn_minus_ra_n"));
			}
			if (Picture.contains("bkn_-sn_d")){
				imageView.setImageBitmap(getbmp("bkn_minus_sn_d"));
			}
			if (Picture.contains("bkn_-sn_n")){
				imageView.setImageBitmap(getbmp("bkn_minus_sn_n"));
			}
			if (Picture.contains("bkn_ra_d")){
				imageView.setImageBitmap(getbmp("bkn_ra_d"));
			}						
			if (Picture.contains("bkn_ra_n")){
				imageView.setImageBitmap(getbmp("bkn_ra_n"));
			}			
			if (Picture.contains("bkn_sn_d")){
				imageView.setImageBitmap(getbmp("bkn_sn_d"));
			}						
			if (Picture.contains("bkn_sn_n")){
				imageView.setImageBitmap(getbmp("bkn_sn_n"));
			}			
			if (Picture.contains("bl")){
				imageView.setImageBitmap(getbmp("bl"));
			}			
			if (Picture.contains("fg_d")){
				imageView.setImageBitmap(getbmp("fg_d"));
			}						
			if (Picture.contains("fg_n")){
				imageView.setImageBitmap(getbmp("fg_n"));
			}						
			// "ovc" is contained in every ovc code, so the more specific ovc checks must stay
			// below it to override it.
			if (Picture.contains("ovc")){
				imageView.setImageBitmap(getbmp("ovc"));
			}									
			if (Picture.contains("ovc_ra")){
				imageView.setImageBitmap(getbmp("ovc_ra"));
			}						
			if (Picture.contains("ovc_sn")){
				imageView.setImageBitmap(getbmp("ovc_sn"));
			}									
			if (Picture.contains("ovc_-ra")){
				imageView.setImageBitmap(getbmp("ovc_minus_ra"));
			}									
			if (Picture.contains("ovc_-sn")){
				imageView.setImageBitmap(getbmp("ovc_minus_sn"));
			}									
			if (Picture.contains("ovc_gr")){
				imageView.setImageBitmap(getbmp("ovc_gr"));
			}									
			if (Picture.contains("ovc_ts_ra")){
				imageView.setImageBitmap(getbmp("ovc_ts_ra"));
			}															
			if (Picture.contains("skc_d")){
				imageView.setImageBitmap(getbmp("skc_d"));
			}									
			if (Picture.contains("skc_n")){
				imageView.setImageBitmap(getbmp("skc_n"));
			}																																		


		}

		/**
		 * Builds the path as external storage root, then /Android/data/, the package name, the
		 * "skin" preference (default "standart") and name + ".png". BitmapFactory.decodeFile
		 * returns null when the file is missing or can't be decoded. It needs cont set by
		 * onCreate, otherwise it throws NullPointerException.
		 */
		public static Bitmap getbmp(String name){
			SharedPreferences mSettings = cont.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath()+"/Android/data/" + cont.getPackageName()+"/" + mSettings.getString("skin", "standart") + "/"+ name + ".png");
			return  BitmapFactory.decodeFile(dir.getAbsolutePath());

		}
		
		  /**
		   * Parses the date with Time.parse, which throws TimeFormatException on unsupported text,
		   * and returns the full weekday name in the default locale.
		   */
		  public static String getFullDayName(String date){
		  	  
			  Calendar c = Calendar.getInstance();
			  
			  Time day = new Time();
			  day.parse(date);
			    
			  // Time.month is already zero-based, so unlike getFullDayNameLittle no subtraction is
			  // needed.
			  c.set(day.year, day.month, day.monthDay, 0, 0, 0);
		  
				return String.format("%tA", c);
			}
			

		

		@Override
		public void onResume() {
			super.onResume();

		}

		@Override
		protected void onPause() {
			super.onPause();

			// Finishing on every pause means leaving the screen destroys it, and the next launch
			// runs onCreate again with fresh preference values.
			this.finish();
			

		}

}
