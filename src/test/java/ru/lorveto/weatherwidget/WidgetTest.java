/*
 * Robolectric tests of the home-screen widget with ShadowHomeScreen installed. Updates the widget
 * sends to its provider are therefore drawn on the widgets that tests create with createWidget in
 * the new_widget_41, new_widget_42 and new_widget_21 layouts. stored() seeds a full weather record
 * stamped now, and update() sends the widget its update command and then settles the looper. Tests
 * read the drawn views, the stored preferences and the recorded broadcasts, activity starts and
 * service starts. Loads reach the servers that Stubs.start() brings up in setUp.
 */
package ru.lorveto.weatherwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetTest {
	Application app;
	SharedPreferences prefs;
	ShadowHomeScreen home;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // no task outlives its test
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock, read by Time.setToNow()
		Stubs.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("weatherset", 0);
		// The cast holds only because the Config annotation installs ShadowHomeScreen as the
		// shadow of AppWidgetManager.
		home = (ShadowHomeScreen) shadowOf(AppWidgetManager.getInstance(app));
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * Expects the image view to hold a BitmapDrawable. Any other drawable makes the cast throw
	 * ClassCastException.
	 */
	static Bitmap picture(View view, int id) {
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Decodes the exported standard-skin PNG with this name, so that drawn pictures can be
	 * compared with it through Bitmap.sameAs.
	 */
	Bitmap skin(String name) {
		File root = Environment.getExternalStorageDirectory();
		return BitmapFactory.decodeFile(root + "/Android/data/" + app.getPackageName() + "/standart/" + name + ".png");
	}

	/**
	 * The same request the forecast menu sends: action ActionReceiverWidget with com=update,
	 * addressed to widget. Settling afterwards lets any load and the redraw finish.
	 */
	void update() throws Exception {
		app.sendBroadcast(new Intent(app, widget.class).setAction("ActionReceiverWidget").putExtra("com", "update"));
		Stubs.settle();
	}

	/** Weather a load stored, not due again for the default half hour. */
	void stored() {
		Robolectric.buildActivity(MainActivity.class).create(); // exports the standard skin
		// clear() starts from an empty file, so only this record plus each test's own later edits
		// are in effect. upd_time is left unset on purpose.
		prefs.edit().clear().putString("id", "27612").putString("city", "Москва").putBoolean("first", false)
				.putString("clockapp", "standart").putString("temp", "-7").putString("weath", "облачно с прояснениями")
				.putString("image", "bkn_-ra_d").putInt("min", -12).putInt("max", -3).putString("pressure", "758")
				.putString("humidity", "67").putString("wind_speed", "8.0").putString("day1", "2026-12-17")
				.putString("day1from", "-9").putString("day1to", "-4").putString("day1img", "ovc")
				.putLong("updated", System.currentTimeMillis()).commit();
	}

	/**
	 * Collects group 1 of every match in document order. Tests index the result by position to
	 * line values up with day numbers or time-of-day parts.
	 */
	static List<String> all(String regex, String xml) {
		List<String> found = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(xml);
		while (m.find()) found.add(m.group(1));
		return found;
	}

	@Test
	public void loadStoresTheForecastAndRedrawsEverySize() throws Exception {
		// No updated stamp is stored, so placing the widgets triggers a load, and the test waits
		// until a nonzero stamp appears.
		prefs.edit().putString("id", "27612").putString("city", "Москва").putBoolean("first", false).commit();
		int w41 = home.createWidget(widget.class, R.layout.new_widget_41);
		int w42 = home.createWidget(widget_2.class, R.layout.new_widget_42);
		int w21 = home.createWidget(widget_3.class, R.layout.new_widget_21);
		Stubs.waitFor(() -> prefs.getLong("updated", 0) != 0);

		String xml;
		// Reads the same feed for id 27612 that the widget loads, so the expected values come from
		// the feed itself rather than being written into the test.
		try (InputStream in = new URL("http://export.yandex.ru/weather-ng/forecasts/27612.xml").openStream()) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The first match of each tag is the current weather.
		assertEquals(all("<temperature>(-?\\d+)<", xml).get(0), prefs.getString("temp", ""));
		assertEquals(all("<weather_type>([^<]+)<", xml).get(0), prefs.getString("weath", ""));
		assertEquals(all("<image-v3>([^<]+)<", xml).get(0), prefs.getString("image", ""));
		List<Integer> ranges = new ArrayList<Integer>();
		// Takes the first nine temperature_from and temperature_to values. The first eight must
		// equal the morning, day, evening and night ranges in the order of parts, while min and
		// max are taken over all nine.
		for (String t : all("<temperature_(?:from|to)>(-?\\d+)<", xml).subList(0, 9)) ranges.add(Integer.valueOf(t));
		String[] parts = { "morningf", "morningt", "dayf", "dayt", "eveningf", "eveningt", "nightf", "nightt" };
		for (int i = 0; i < 8; i++) assertEquals(parts[i], (int) ranges.get(i), prefs.getInt(parts[i], 99));
		assertEquals((int) java.util.Collections.min(ranges), prefs.getInt("min", 99));
		assertEquals((int) java.util.Collections.max(ranges), prefs.getInt("max", 99));
		List<String> from = all("<from>(-?\\d+)<", xml), to = all("<to>(-?\\d+)<", xml);
		// Feed day i is stored as day0 to day8, dated today plus i days, together with its from
		// and to values and a short text that is not blank.
		for (int i = 0; i < 9; i++) {
			assertEquals(LocalDate.now().plusDays(i).toString(), prefs.getString("day" + i, ""));
			assertEquals(from.get(i), prefs.getString("day" + i + "from", ""));
			assertEquals(to.get(i), prefs.getString("day" + i + "to", ""));
			assertNotEquals(" ", prefs.getString("day" + i + "short", " "));
		}
		assertEquals("Москва", text(home.getViewFor(w41), R.id.textView1));
		assertEquals(prefs.getString("temp", "") + " °C", text(home.getViewFor(w42), R.id.textView3_w2));
		// The forecast slot of new_widget_42 shows feed day 1, not day 0, as from°/to°.
		assertEquals(from.get(1) + "°/" + to.get(1) + "°", text(home.getViewFor(w42), R.id.TextView13_w2));
		assertEquals(prefs.getString("temp", "") + " °C", text(home.getViewFor(w21), R.id.lowtextView3));
	}

	@Test
	public void theChosenIntervalDecidesWhetherToLoad() throws Exception {
		stored();
		int w = home.createWidget(widget_3.class, R.layout.new_widget_21);
		long twoHoursAgo = System.currentTimeMillis() - 2 * 3600000;
		// upd_time 1 with a stamp two hours old is due, so update() must load and replace the
		// marker temperature 99.
		prefs.edit().putInt("upd_time", 1).putLong("updated", twoHoursAgo).putString("temp", "99").commit();
		update();
		assertNotEquals(twoHoursAgo, prefs.getLong("updated", 0)); // due: loaded
		assertNotEquals("99", prefs.getString("temp", ""));

		// Ten minutes is not due under interval 1, so the marker 99 must be drawn unchanged, which
		// shows that a redraw happened without a load.
		long tenMinutesAgo = System.currentTimeMillis() - 600000;
		prefs.edit().putLong("updated", tenMinutesAgo).putString("temp", "99").commit();
		update();
		assertEquals(tenMinutesAgo, prefs.getLong("updated", 0)); // not due: only redrawn
		assertEquals("99 °C", text(home.getViewFor(w), R.id.lowtextView3));

		// A stamp of 1 is very old but not 0, so under upd_time 6 it must not load.
		prefs.edit().putInt("upd_time", 6).putLong("updated", 1).commit();
		update();
		assertEquals(1, prefs.getLong("updated", 0)); // by hand: only a reset "updated" loads
		prefs.edit().putLong("updated", 0).commit();
		update();
		assertNotEquals(0, prefs.getLong("updated", 0));
	}

	@Test
	public void aFailedLoadKeepsTheStoredWeatherAndStillRedraws() throws Exception {
		stored();
		prefs.edit().putString("id", "1").putLong("updated", 0).commit(); // the feed answers 404
		int w = home.createWidget(widget.class, R.layout.new_widget_41);
		// Waits until the stored -7 is drawn, which shows that the redraw happens although the
		// load failed. The stamp stays at 0.
		Stubs.waitFor(() -> text(home.getViewFor(w), R.id.textView3).equals("-7 °C"));
		assertEquals(0, prefs.getLong("updated", -1));
		assertEquals("облачно с прояснениями", prefs.getString("weath", ""));
	}

	@Test
	public void aFeedOfFewerThanNineDaysStoresTheDaysItHas() throws Exception {
		stored();
		prefs.edit().putLong("updated", 0).commit();
		// The widget keeps its context in the static field cont. It is set by hand here because
		// the task is built directly rather than reached through a broadcast.
		widget.cont = app;
		// Weatherload is an inner class of widget, so it needs a widget instance to be created.
		widget.Weatherload load = new widget().new Weatherload();
		load.today2.city = "Москва";
		load.today2.weath = "ясно";
		load.today2.fromto.add(-5);
		// Each day is five strings, led by its date and its from value. Day 5 of this list,
		// 2026-12-25 with -5, must be stored as day4, so stored day numbers start at 0.
		for (int d = 1; d <= 5; d++) load.days.addAll(List.of("2026-12-2" + d, "-" + d, "0", "skc_d", "ясно"));
		// Called directly on the test thread, with no result argument, to show that five days are
		// enough for the stamp to be set.
		load.onPostExecute(null);
		assertEquals("2026-12-25", prefs.getString("day4", ""));
		assertEquals("-5", prefs.getString("day4from", ""));
		assertNotEquals(0, prefs.getLong("updated", 0));
	}

	@Test
	public void theNotificationShowsThisLoadAndOpensTheForecast() throws Exception {
		Robolectric.buildActivity(MainActivity.class).create(); // exports the standard skin
		prefs.edit().putString("id", "27612").putString("city", "Москва").putBoolean("first", false)
				.putBoolean("notification", true).commit();
		update();
		// The notification is expected under id 1 once notification is true and a load has run.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
		// Title and ticker are built from the stored city and the loaded temperature and weather,
		// read back from prefs because they depend on the feed.
		String title = "Москва " + prefs.getString("temp", "") + " °C";
		assertEquals(title + " " + prefs.getString("weath", ""), n.tickerText.toString());
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals(title, text(v, R.id.notification_title));
		assertEquals(prefs.getString("weath", ""), text(v, R.id.notification_title2));
		// Image names map to skin files with each - replaced by minus_, so bkn_-ra_d becomes
		// bkn_minus_ra_d.
		assertTrue(picture(v, R.id.notification_image).sameAs(skin(prefs.getString("image", "").replace("-", "minus_"))));
		n.contentIntent.send();
		Stubs.settle();
		assertEquals(all_weather.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void placingAWidgetLoadsAtOnceWithoutACityElseAsksForAnUpdate() throws Exception {
		// A stored id but no city name: placing the widget loads at once, which fills in the city
		// from the feed, and it also starts WeatherService.
		prefs.edit().putString("id", "27612").putBoolean("first", false).commit();
		home.createWidget(widget.class, R.layout.new_widget_41);
		Stubs.settle();
		assertEquals("Москва", prefs.getString("city", "")); // loaded for the stored id
		assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A city is now stored, so placing a second widget only broadcasts an update request. The
		// old list size is the index of the first new broadcast.
		long before = shadowOf(app).getBroadcastIntents().size();
		home.createWidget(widget_2.class, R.layout.new_widget_42);
		Intent sent = shadowOf(app).getBroadcastIntents().get((int) before);
		assertEquals("ActionReceiverWidget", sent.getAction());
		assertEquals("update", sent.getStringExtra("com"));
		assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void drawingFollowsTheSkinOpacityColourAndClocksSetting() throws Exception {
		stored();
		// Opacity 4 must come out as alpha 100 on the background image, and blackback as a black
		// first pixel.
		prefs.edit().putInt("opacity", 4).putBoolean("blackback", true).commit();
		int w41 = home.createWidget(widget.class, R.layout.new_widget_41);
		int w42 = home.createWidget(widget_2.class, R.layout.new_widget_42);
		update();
		View v = home.getViewFor(w41);
		assertEquals("Москва", text(v, R.id.textView1));
		// The text joins the stored min and max with the short weather, and облачно с прояснениями
		// is cut to облачно.
		assertEquals("-12°/-3°, облачно", text(v, R.id.textView4));
		assertTrue(picture(v, R.id.imageView1).sameAs(skin("bkn_minus_ra_d")));
		assertEquals(Color.BLACK, picture(v, R.id.imageView1_back).getPixel(0, 0));
		assertEquals(100, ((ImageView) v.findViewById(R.id.imageView1_back)).getImageAlpha());
		assertEquals(widget.getFullDayName(), text(v, R.id.TextView01));
		// The date uses the default locale's dd MMM yyyy format at the time the test runs.
		assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy").format(new java.util.Date()), text(v, R.id.TextView01_w41));
		assertEquals("-9°/-4°", text(home.getViewFor(w42), R.id.TextView13_w2));
		// The forecast label is the short day name of day1 followed by a dot.
		assertEquals(widget.getFullDayNameLittle("2026-12-17") + ".", text(home.getViewFor(w42), R.id.TextView12_w2));
		assertTrue(picture(home.getViewFor(w42), R.id.ImageView08_w2).sameAs(skin("ovc")));

		// With clocks off, the ow-prefixed views show pressure, humidity, wind and the forecast
		// range.
		prefs.edit().putBoolean("clocks", false).commit();
		update();
		v = home.getViewFor(w41);
		assertEquals("Давление: 758 мм", text(v, R.id.owTextView01));
		assertEquals("Влажность: 67 %", text(v, R.id.owTextView02));
		assertEquals("Ветер: 8.0 м/c.", text(v, R.id.owTextView01_w41));
		assertEquals("Давление: 758 мм", text(home.getViewFor(w42), R.id.owTextView03_42));
		assertEquals("-9°/-4°", text(home.getViewFor(w42), R.id.owTextView13_w2));
	}

	@Test
	public void theClockShows24HoursOr12WithAmPm() throws Exception {
		stored();
		int w = home.createWidget(widget.class, R.layout.new_widget_41);
		// Runs both modes on one widget. The expected time is read before and after the update, so
		// a minute changing during the update still passes.
		for (boolean h24 : new boolean[] { true, false }) {
			prefs.edit().putBoolean("24hour", h24).commit();
			String before = String.format(h24 ? "%tH:%<tM" : "%tI:%<tM|%<tp", Calendar.getInstance());
			update();
			View v = home.getViewFor(w);
			String shown = text(v, R.id.TextView03) + (h24 ? "" : "|" + text(v, R.id.TextView02).trim().toLowerCase());
			String after = String.format(h24 ? "%tH:%<tM" : "%tI:%<tM|%<tp", Calendar.getInstance());
			// At midnight in 12-hour mode the view reads 00 while %tI gives 12, so a leading 00 is
			// rewritten before comparing.
			if (!h24 && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0) shown = shown.replaceFirst("^00", "12");
			assertTrue(shown, shown.equals(before) || shown.equals(after));
			// In 24-hour mode the AM/PM view is made invisible rather than gone.
			assertEquals(h24 ? View.INVISIBLE : View.VISIBLE, v.findViewById(R.id.TextView02).getVisibility());
		}
	}

	@Test
	public void theShortWeatherIsCutToOneWord() {
		widget.cont = app;
		// Pairs of stored weath text and the short form gettoday must give, for example
		// малооблачно becomes малооблач. and переменная облачность becomes облачно.
		String[][] cases = { { "переменная облачность", "облачно" }, { "малооблачно", "малооблач." },
				{ "облачно с прояснениями", "облачно" }, { "снег, метель", "снег" }, { "ясно", "ясно" } };
		for (String[] c : cases) {
			prefs.edit().putString("weath", c[0]).commit();
			assertEquals(c[1], new widget().gettoday().weath);
		}
	}

	@Test
	public void tapsRefreshOpenTheForecastAndTheClockApp() throws Exception {
		stored();
		int w = home.createWidget(widget.class, R.layout.new_widget_41);
		update();
		prefs.edit().putString("temp", "99").commit();
		// Tapping the temperature resets updated and loads, so a toast appears and the marker 99
		// is replaced.
		home.getViewFor(w).findViewById(R.id.textView3).performClick();
		Stubs.settle();
		assertEquals("Обновляем...", ShadowToast.getTextOfLatestToast());
		assertNotEquals("99", prefs.getString("temp", "")); // "updated" reset, so loaded again

		// Tapping the weather image opens the forecast screen.
		home.getViewFor(w).findViewById(R.id.imageView1).performClick();
		Stubs.settle();
		assertEquals(all_weather.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ComponentName deskclock = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
		// With clockapp set to standart, a tap on the clock starts nothing while no known clock
		// activity exists. Once deskclock's AlarmClock is registered, the same tap starts it.
		home.getViewFor(w).findViewById(R.id.TextView03).performClick();
		Stubs.settle();
		assertNull(shadowOf(app).getNextStartedActivity()); // no known clock installed
		shadowOf(app.getPackageManager()).addOrUpdateActivity(activity(deskclock));
		home.getViewFor(w).findViewById(R.id.TextView03).performClick();
		Stubs.settle();
		assertEquals(deskclock, shadowOf(app).getNextStartedActivity().getComponent());
		prefs.edit().remove("clockapp").commit(); // never chosen: the known clock app as well
		home.getViewFor(w).findViewById(R.id.TextView03).performClick();
		Stubs.settle();
		assertEquals(deskclock, shadowOf(app).getNextStartedActivity().getComponent());

		// A chosen package is opened through its launcher activity, so the test registers one with
		// a MAIN and LAUNCHER filter.
		ComponentName chosen = new ComponentName("com.example.clock", "com.example.clock.Main");
		shadowOf(app.getPackageManager()).addOrUpdateActivity(activity(chosen));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(chosen, launcher());
		prefs.edit().putString("clockapp", "com.example.clock").commit();
		home.getViewFor(w).findViewById(R.id.TextView03).performClick();
		Stubs.settle();
		assertEquals(chosen, shadowOf(app).getNextStartedActivity().getComponent());
	}

	static ActivityInfo activity(ComponentName name) {
		// Package and class name are all the package manager needs here to resolve the component.
		ActivityInfo info = new ActivityInfo();
		info.packageName = name.getPackageName();
		info.name = name.getClassName();
		return info;
	}

	static android.content.IntentFilter launcher() {
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}

	@Test
	public void bootStartsTheServiceWhoseTickMovesTheClocks() throws Exception {
		stored();
		int w = home.createWidget(widget_3.class, R.layout.new_widget_21);
		// Cleared so that the next started service is the one the boot broadcast causes, not the
		// one createWidget caused.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Stubs.settle();
		assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		prefs.edit().putString("temp", "42").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Stubs.settle();
		assertNotEquals("42 °C", text(home.getViewFor(w), R.id.lowtextView3)); // nothing registered for the tick yet
		// Creating the service registers its TIME_TICK receiver, so the next tick redraws the
		// widget and shows the new 42.
		org.robolectric.android.controller.ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Stubs.settle();
		assertEquals("42 °C", text(home.getViewFor(w), R.id.lowtextView3));
		service.destroy();
		// Destroying the service unregisters its receiver, leaving nothing registered for
		// TIME_TICK.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
	}

	@Test
	public void beforeACityIsChosenDrawingOpensTheSettings() throws Exception {
		// With nothing stored there is no city id, so drawing the widget opens MainActivity
		// instead.
		home.createWidget(widget.class, R.layout.new_widget_41);
		Stubs.settle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
