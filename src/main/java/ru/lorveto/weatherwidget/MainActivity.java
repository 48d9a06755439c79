/*
 * Settings screen for the weather widget: it loads stored choices from the "weatherset"
 * preferences into spinners, a seek bar, check boxes and a radio group, and commits each change
 * through one shared editor. Most changes then send an update broadcast to the widget class,
 * carrying ACTION_WIDGET_RECEIVER and the extra "com" = "update". Countries and cities come from
 * an XML resource parsed by a background task. Picking a country rebuilds the city list, and
 * picking a city stores its id. An IP lookup over two network requests can pick the country and
 * city automatically, and default skin images are copied to external storage when their folder is
 * missing.
 */
package ru.lorveto.weatherwidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity {
	public static final String	APP_PREFERENCES	= "weatherset";						// путь к сохраненным настройкам
	public static String		tag				= "MainActivity";					// тэг для логов
	/**
	 * Set as the action on every update broadcast that this activity sends to the widget class.
	 */
	public static String		ACTION_WIDGET_RECEIVER	= "ActionReceiverWidget";	// константа рля связи программы и виджета

	/**
	 * Bound in order to spinner1 (countries), spinner2 (cities), spinner3 (update period),
	 * Spinner01 (clock app) and Spinner02 (skin). They are built over the lists declared below,
	 * which are filled later in onCreate or by the Country task.
	 */
	ArrayAdapter<String>		adapter, adapter2, adapter3, adapter4, adapter5;	// адаптеры для спиннера

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_main);

		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);	// получим доступ к настройкам
		// This single editor is used by every listener and task below, and each of them commits
		// right after writing.
		editor = mSettings.edit();

		// установка адаптеров
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, countries);
		adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_layout, cities_str);
		adapter3 = new ArrayAdapter<String>(this, R.layout.spinner_layout, upd_time);
		adapter4 = new ArrayAdapter<String>(this, R.layout.spinner_layout, app_names);
		adapter5 = new ArrayAdapter<String>(this, R.layout.spinner_layout, skins);

		// подключаем адаптер к спинерам
		Spinner s = (Spinner) findViewById(R.id.spinner1);
		Spinner s2 = (Spinner) findViewById(R.id.spinner2);
		Spinner s3 = (Spinner) findViewById(R.id.spinner3);
		Spinner s4 = (Spinner) findViewById(R.id.Spinner01);
		Spinner s5 = (Spinner) findViewById(R.id.Spinner02);

		adapter.setDropDownViewResource(R.layout.spinner_layout);
		adapter2.setDropDownViewResource(R.layout.spinner_layout);
		adapter3.setDropDownViewResource(R.layout.spinner_layout);
		adapter4.setDropDownViewResource(R.layout.spinner_layout);
		adapter5.setDropDownViewResource(R.layout.spinner_layout);

		// заполнение адаптера для спинера обновления
		upd_time.add("Раз в полчаса");
		upd_time.add("Раз в час");
		upd_time.add("Раз в 3 часа");
		upd_time.add("Раз в 6 часов");
		upd_time.add("Раз в 12 часов");
		upd_time.add("Раз в сутки");
		upd_time.add("Вручную");

		// сохранение скинов по умолчанию на карту
		File root = Environment.getExternalStorageDirectory();
		// The default skins are written only when this "standart" folder does not exist yet, so
		// usually just on the first start.
		File dir = new File(root.getAbsolutePath() + "/Android/data/" + getPackageName() + "/standart");
		// Each public static field of the generated R.drawable class holds a resource id, and its
		// name is used as the file name.
		Field[] drawables = R.drawable.class.getFields(); // получим все ресурсы drawable

		if (!dir.exists()) {
			for (int i = 0; i < drawables.length; i++) {
				try {
					// getInt(null) reads the static field's value, which is the resource id passed
					// to filecreate.
					filecreate(drawables[i].getInt(null), drawables[i].getName());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		// заполнение настроек скинов
		File dir1 = new File(root.getAbsolutePath() + "/Android/data/" + getPackageName());
		// Every subfolder of the app's external data folder is a skin, and its name is the value
		// stored under "skin". The "standart" folder created above is included.
		// listFiles gives null when the folder could not be made, e.g. with no memory card.
		if (dir1.listFiles() != null)
		for (int i = 0; i < dir1.listFiles().length; i++) {
			if (dir1.listFiles()[i].isDirectory()) {
				skins.add(dir1.listFiles()[i].getName());
			}
		}
		s5.setAdapter(adapter5);
		// The saved skin name is looked up among the folder names found above, with "standart" as
		// the default.
		s5.setSelection(skins.indexOf(mSettings.getString("skin", "standart")));

		// настройки обновления виджета
		s3.setAdapter(adapter3);
		// The stored value is the update-period position written by the s3 listener.
		s3.setSelection(mSettings.getInt("upd_time", 0));

		// настройки прозрачности
		SeekBar sb = (SeekBar) findViewById(R.id.seekBar1);
		sb.setProgress(mSettings.getInt("opacity", 10));

		// настройки "24-часового прогноза
		CheckBox hour24 = (CheckBox) findViewById(R.id.checkBox1);
		if (mSettings.getBoolean("24hour", false)) hour24.setChecked(true);

		// настройка наличия часиков
		CheckBox clocks = (CheckBox) findViewById(R.id.checkBox2);
		if (mSettings.getBoolean("clocks", true)) clocks.setChecked(true);

		// настройка оповещения
		CheckBox notif = (CheckBox) findViewById(R.id.checkBox3);
		if (mSettings.getBoolean("notification", false)) notif.setChecked(true);

		// настройки цвета фона
		RadioGroup rg1 = (RadioGroup) findViewById(R.id.radioGroup1);
		// A true "blackback" means radio1 is checked, and radio0 otherwise, which is the same
		// mapping the rg1 listener writes back.
		if (mSettings.getBoolean("blackback", false)) {
			rg1.check(R.id.radio1);
		} else {
			rg1.check(R.id.radio0);
		}

		// подключаем список стран
		Country mt = new MainActivity.Country();
		mt.execute();

		// список приложений (для выбора приложения для открытия часиков)
		mApps = loadInstalledApps(true);
		for (int i = 0; i < mApps.size(); i++) {
			app_names.add(mApps.get(i).getTitle());
		}
		Collections.sort(app_names);
		// The default entry is inserted after sorting, so position 0 always means the default
		// clock, and "clockapp" is then saved as "standart".
		app_names.add(0, "Часы по-умолчанию");
		s4.setAdapter(adapter4);
		// The spinner shows the title of the first app whose package equals the stored "clockapp".
		// With no match, including "standart" or an empty value, it stays on position 0.
		for (int i = 0; i < mApps.size(); i++) {
			if (mApps.get(i).getPackageName().equals(mSettings.getString("clockapp", ""))) {
				s4.setSelection(app_names.indexOf(mApps.get(i).getTitle()));
				break;
			} else {
				s4.setSelection(0);
			}
		}

		// реагируем на выбор стран
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
				Spinner s = (Spinner) findViewById(R.id.spinner1);
				Spinner s2 = (Spinner) findViewById(R.id.spinner2);

				// The city list is rebuilt each time a country is picked. A city is kept when its
				// country attribute contains the selected country name.
				cities_str.clear();

				// обновление выбора городов
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).country.contains(s.getItemAtPosition(position).toString())) {
						cities_str.add(cities.get(i).name);
					}
				}
				Collections.sort(cities_str);
				// The adapter is set again so that spinner2 shows the rebuilt list.
				s2.setAdapter(adapter2);

				editor.putString("country", countries.get(position)); // сохраняем выбранную страну
				editor.commit();

				try { // устанавливаем город из настроек
					// The stored city is reselected only if it belongs to the chosen country, and
					// indexOf gives -1 otherwise.
					s2.setSelection(cities_str.indexOf(mSettings.getString("city", "")));
				} catch (Exception e) {
					s2.setSelection(0);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// реагируем на выбор городов
		s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
				Spinner s2 = (Spinner) findViewById(R.id.spinner2);

				// The lookup scans cities of every country, so when two cities share a name, the
				// one that comes first in the XML gives the id.
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).name.equals(s2.getItemAtPosition(position).toString())) {
						curr_id = cities.get(i).id;
						break;
					}
				}
				// Spinners report their initial selection after layout, so this runs on every
				// open. Settings are saved and the widget is updated only when the id differs.
				if (!mSettings.getString("id", "").equals(curr_id)) {
					Log.v("id", curr_id + " " + mSettings.getString("id", ""));

					editor.putString("city", s2.getSelectedItem().toString()); // сохраняем выбранный город
					editor.putString("id", curr_id); // сохраняем индекс города
					editor.putBoolean("first", false); // указываем, что это больше не первый запуск
					// Zeroing "updated" is the same reset that the "Обновить погоду" menu item
					// does before its broadcast.
					editor.putLong("updated", 0);

					editor.commit();

					// запуск обновления виджета
					Intent active = new Intent(MainActivity.this, widget.class);
					active.setAction(ACTION_WIDGET_RECEIVER);
					active.putExtra("com", "update");
					PendingIntent actionPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0,
							active, 0);
					try {
						actionPendingIntent.send();
					} catch (PendingIntent.CanceledException e) {
					}
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// реагируем на установку периода обновления
		s3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
				// Only the position is stored, and its meaning comes from the order of upd_time.
				editor.putInt("upd_time", position);
				editor.commit();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// реагируем на выбор приложения для открытия часиков
		s4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
				for (int i = 0; i < mApps.size(); i++) {
					// Titles are matched whole and the loop has no break, so of apps with the same
					// title the last wins. The position check below must come after the loop so that
					// it overrides any match.
					if (mApps.get(i).getTitle().equals(app_names.get(position))) {
						editor.putString("clockapp", mApps.get(i).getPackageName());
					}
				}
				if (position == 0) {
					editor.putString("clockapp", "standart");
				}
				editor.commit();
				Log.v("clockapp", mSettings.getString("clockapp", ""));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// реагируем на установку скина
		s5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
				// The stored skin is a folder name under the app's external data folder.
				editor.putString("skin", skins.get(position));
				editor.commit();
				// запуск обновления виджета
				Intent active = new Intent(MainActivity.this, widget.class);
				active.setAction(ACTION_WIDGET_RECEIVER);
				active.putExtra("com", "update");
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, active, 0);
				try {
					actionPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// назначим слушателей на элементы
		Button b1 = (Button) findViewById(R.id.button1_main);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is made on each click, since an AsyncTask instance can be executed
				// only once.
				ip_adr ip_a = new ip_adr();
				ip_a.execute();
			}
		});

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This runs for every step of a drag, so each step commits and sends its own
				// update broadcast.
				editor.putInt("opacity", progress);
				editor.commit();
				// запуск обновления виджета
				Intent active = new Intent(MainActivity.this, widget.class);
				active.setAction(ACTION_WIDGET_RECEIVER);
				active.putExtra("com", "update");
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, active, 0);
				try {
					actionPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		hour24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("24hour", isChecked);
				editor.commit();
				// запуск обновления виджета
				Intent active = new Intent(MainActivity.this, widget.class);
				active.setAction(ACTION_WIDGET_RECEIVER);
				active.putExtra("com", "update");
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, active, 0);
				try {
					actionPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
				}
			}
		});

		clocks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				editor.putBoolean("clocks", isChecked);
				editor.commit();

				// запуск обновления виджета
				Intent active = new Intent(MainActivity.this, widget.class);
				active.setAction(ACTION_WIDGET_RECEIVER);
				active.putExtra("com", "update");
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, active, 0);
				try {
					actionPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
				}
			}
		});

		notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only saved, with no broadcast, unlike the other check boxes.
				editor.putBoolean("notification", isChecked);
				editor.commit();
			}
		});

		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than radio1 is saved as a white background.
				boolean black = false;
				if (checkedId == R.id.radio1) {
					black = true;
				}
				editor.putBoolean("blackback", black);
				editor.commit();

				// запуск обновления виджета
				Intent active = new Intent(MainActivity.this, widget.class);
				active.setAction(ACTION_WIDGET_RECEIVER);
				active.putExtra("com", "update");
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, active, 0);
				try {
					actionPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
				}
			}
		});
	}

	final ArrayList<String>		countries	= new ArrayList<String>();		// список стран
	/**
	 * Set by the city listener, and compared with the stored "id" to decide whether to save and
	 * broadcast.
	 */
	String						curr_id;									// текущий id города
	/**
	 * The city name found by the location lookup. It is written in ip_adr's background step and
	 * read in its onPostExecute.
	 */
	String						curr_ip		= null;

	XmlPullParserFactory		factory;

	public ArrayList<String>	cities_str	= new ArrayList<String>();		// города
	public ArrayList<String>	cities_id	= new ArrayList<String>();		// города

	public ArrayList<String>	upd_time	= new ArrayList<String>();		// периоды обновления

	public ArrayList<String>	app_names	= new ArrayList<String>();		// список приложений для открытия часиков
	public ArrayList<String>	skins		= new ArrayList<String>();		// список скинов

	/**
	 * Filled once by the Country task from R.xml.cities, in document order.
	 */
	List<city>					cities		= new ArrayList<city>();
	Context						cont		= null;							// передаваемый контекст
	/**
	 * One <city> element of the resource: its text, first attribute and fifth attribute.
	 */
	class city {
		String	name;
		String	id;
		String	country;
	}

	// асинхронный таск для получения списка стран
	class Country extends AsyncTask<Void, Void, Void> {
		/**
		 * Field initializers run when the task is constructed on the main thread after
		 * setContentView, so the views exist.
		 */
		Spinner	s	= (Spinner) findViewById(R.id.spinner1);
		Spinner	s2	= (Spinner) findViewById(R.id.spinner2);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Attributes are read by position, not by name: a country's name is attribute 0,
				// and a city's id is attribute 0 and its country is attribute 4. nextText leaves
				// the parser on the end tag, and the next() call below moves past it.
				XmlResourceParser xpp = getResources().getXml(R.xml.cities);
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("country")) {
							countries.add(xpp.getAttributeValue(0)); // если страна, записываем ее имя в массив
						}
						if (xpp.getName().equals("city")) {
							city temp = new city();
							temp.id = xpp.getAttributeValue(0);
							temp.country = xpp.getAttributeValue(4);
							temp.name = xpp.nextText();
							cities.add(temp);
						}
					}
					xpp.next();
				}
			}

			catch (Throwable t) {
			}
			// Any error stops parsing silently and keeps the countries and cities read so far.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			s.setAdapter(adapter); // установим адаптер в спинер
			// Countries stay in XML order and are not sorted. The saved country is reselected,
			// which triggers the city rebuild.
			s.setSelection(countries.indexOf(mSettings.getString("country", "")));

		}
	}

	// асинхронное определение города по ip адресу
	class ip_adr extends AsyncTask<Void, Void, Void> {
		String	ip	= null;
		Spinner	s	= (Spinner) findViewById(R.id.spinner1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			curr_ip = null; // an earlier lookup's city is not applied again
			try {
				// создаем фабрику
				XmlPullParserFactory factory_W;
				factory_W = XmlPullParserFactory.newInstance();

				factory_W.setNamespaceAware(true);

				XmlPullParser xpp_W = factory_W.newPullParser();
				// Two requests run in turn: getIpAddress finds the device's public address, and
				// that address is then sent to the geolocation service, whose XML reply is read as
				// windows-1251.
				InputStream in = getUrlData("http://ipgeobase.ru:7020/geo?ip=" + getIpAddress());
				xpp_W.setInput(in, "windows-1251");

				while (xpp_W.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp_W.getEventType() == XmlPullParser.START_TAG) {
						if (xpp_W.getName().equals("city")) {
							// The last <city> element in the response wins. curr_ip is cleared
							// before the lookup, so a failed lookup selects nothing.
							curr_ip = xpp_W.nextText();
							Log.v("curr_ip",curr_ip);
						}
					}
					xpp_W.next();
				}
				// The stream from getUrlData is closed here, since that method leaves closing to
				// its caller.
				in.close();
			}

			catch (Throwable t) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty or missing name changes nothing. Otherwise the name is saved as "city"
			// before the country is selected, so the country listener's rebuild reselects it and
			// the city listener then stores its id.
			if ((curr_ip != null) && !curr_ip.equals("")) {
				editor.putString("city", curr_ip); // сохраняем выбранный город
				editor.commit();
				s.setAdapter(adapter); // установим адаптер в спинер
				for (int i = 0; i < cities.size(); i++) {
					// The first city whose name contains the returned name decides the country.
					// The later exact indexOf in the country listener must still find that same
					// name.
					if (cities.get(i).name.contains(curr_ip)) {
						Log.v("совпадение",curr_ip);
						s.setSelection(countries.indexOf(cities.get(i).country));						
						break;
					}
				}
			}
		}
	}

	SharedPreferences	mSettings;
	SharedPreferences.Editor	editor;

	@Override
	// добавление пунктов в меню
	public boolean onCreateOptionsMenu(Menu menu) {
		// These titles are also the keys compared in onOptionsItemSelected, so a title must be
		// changed in both places.
		menu.add("Мое местоположение");
		menu.add("Погода на неделю");
		menu.add("Обновить погоду");
		menu.add("О программе");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// переход на активити с прогнозом на неделю
		if (item.getTitle().equals("Погода на неделю")) {
			// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
			// because that context is not an Activity.
			Intent main = new Intent(getApplicationContext(), all_weather.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(main);
		}
		// запуск определения местоположения
		if (item.getTitle().equals("Мое местоположение")) {
			ip_adr ip_a = new ip_adr();
			ip_a.execute();
		}
		// запуск активити о программе
		if (item.getTitle().equals("О программе")) {
			Intent main = new Intent(getApplicationContext(), about.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(main);
		}

		// запустить обновление погоды принудительно
		if (item.getTitle().equals("Обновить погоду")) {
			// "updated" is zeroed before the broadcast, and the city listener does the same when a
			// new city is saved.
			editor.putLong("updated", 0);
			editor.commit();
			Toast.makeText(getApplicationContext(), "Пытаемся обновить...", Toast.LENGTH_SHORT)
					.show();
			// запуск обновления виджета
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

	@Override
	public void onResume() {
		super.onResume();
		// The settings are read again on each resume. The "first" flag stays true until the city
		// listener saves a city id.
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);	
		if (mSettings.getBoolean("first", true)) {
			Toast.makeText(
					this,
					"Перед добавлением виджета выберите город!",
					Toast.LENGTH_LONG).show();
		}
		
		// покажем, когда произошло последнее обновление
		TextView tw = (TextView) findViewById(R.id.textView1_main);
		Time updated = new Time();
		mSettings.getLong("updated", 0);
		// The stored milliseconds are turned into local time, and hour and minute are zero-padded:
		// 9 hours 5 minutes shows as "09:05".
		updated.set(mSettings.getLong("updated", 0));
		String hour;
		String minute;
		if (updated.hour < 10) {
			hour = "0" + String.valueOf(updated.hour);
		} else {
			hour = String.valueOf(updated.hour);
		}
		if (updated.minute < 10) {
			minute = "0" + String.valueOf(updated.minute);
		} else {
			minute = String.valueOf(updated.minute);
		}

		tw.setText("обновлено: " + hour + ":" + minute);

	}

	// определяет IP адрес пользователя с помощью стороннего сервиса
	public String getIpAddress() throws ParseException, IOException, JSONException {
		HttpClient httpclient = new DefaultHttpClient();

		// Prepare a request object
		HttpGet httpget = new HttpGet("http://ip2country.sourceforge.net/ip2c.php?format=JSON");

		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		entity.getContentLength();
		String content = EntityUtils.toString(entity);
		JSONObject responseObject = new JSONObject(content);
		// getString throws JSONException when the reply has no "ip" field, and that error ends the
		// lookup in ip_adr.
		return responseObject.getString("ip");
	}

	// загрузка приложений на телефоне
	private List<App> loadInstalledApps(boolean includeSysApps) {
		List<App> apps = new ArrayList<App>();
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> packs = packageManager.getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			ApplicationInfo a = p.applicationInfo;
			// skip system apps if they shall not be included
			if ((!includeSysApps) && ((a.flags & ApplicationInfo.FLAG_SYSTEM) == 1)) {
				continue;
			}
			App app = new App();
			app.setTitle(p.applicationInfo.loadLabel(packageManager).toString());
			app.setPackageName(p.packageName);
			app.setVersionName(p.versionName);
			app.setVersionCode(p.versionCode);
			CharSequence description = p.applicationInfo.loadDescription(packageManager);
			// Apps without a description get an empty string instead of null.
			app.setDescription((description != null) ? description.toString() : "");

			apps.add(app);
		}
		return apps;
	}

	private List<App> mApps;

	// получение данных по адресу
	public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException,
			IOException {

		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(new URI(url));
		HttpResponse res = client.execute(method);
		// The caller gets the open response stream and must close it.
		return res.getEntity().getContent();
	}
	
	//функци создания файла с изображением
	public void filecreate(int res, String name) {

		File root = Environment.getExternalStorageDirectory();
		// The same "standart" path as in onCreate, and mkdirs is called on every use so the first
		// write creates it.
		File dir = new File(root.getAbsolutePath() + "/Android/data/" + getPackageName() + "/standart");
		dir.mkdirs(); // если их нет, создаем дир
		File file = new File(dir, name + ".png");

		FileOutputStream f;
		try {
			f = new FileOutputStream(file);
			Drawable d = getResources().getDrawable(res);
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The whole image is compressed into memory and then written to the file in one call.
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			f.write(stream.toByteArray());
			f.close();

			Log.v("file", file.getAbsolutePath());
			if (file.exists()) {
				Log.v("file", "создан");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("err",
					"******* File not found. Did you"
							+ " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
