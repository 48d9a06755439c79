/*
 * Robolectric tests for the forecast screen all_weather, the about screen and the static day-name
 * helpers. Forecast tests write stored weather straight into the weatherset preferences, open
 * all_weather, and read its text views and images. Menu tests choose items by title and check the
 * reset of updated, the toast, and the broadcast or activity start that follows.
 */
package ru.lorveto.weatherwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // no task outlives its test
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("weatherset", 0);
	}

	static String text(all_weather a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void forecastShowsTheStoredDaysAndToday() {
		Robolectric.buildActivity(MainActivity.class).create(); // exports the standard skin
		SharedPreferences.Editor e = prefs.edit();
		// Day i gets the low -(10+i) and the high -i, so day 6 must show мин. -16 and макс. -6.
		// Only day 1's date is checked.
		for (int i = 1; i < 7; i++) {
			e.putString("day" + i, "2026-12-1" + (6 + i)).putString("day" + i + "from", "-" + (10 + i))
					.putString("day" + i + "to", "-" + i).putString("day" + i + "short", "снег").putString("day" + i + "img", "ovc_sn");
		}
		Calendar updated = Calendar.getInstance();
		// Calendar months count from 0, so 11 is December. The time 07:05 is what the today block
		// must show as Обновлено.
		updated.set(2026, 11, 16, 7, 5);
		e.putString("city", "Москва").putString("temp", "-7").putString("weath", "облачно").putString("wind_speed", "8.0")
				.putString("humidity", "67").putString("pressure", "758").putString("image", "bkn_-ra_d")
				.putInt("morningf", -14).putInt("morningt", -11).putInt("nightf", -16).putInt("nightt", -13)
				.putLong("updated", updated.getTimeInMillis()).commit();
		all_weather a = Robolectric.buildActivity(all_weather.class).setup().get();
		// The day label is checked against the helper itself, followed by the one space the screen
		// appends.
		assertEquals(all_weather.getFullDayNameLittle("2026-12-17") + " ", text(a, R.id.textday1));
		assertEquals("мин.: -16°", text(a, R.id.textView_from6));
		assertEquals("макс.: -6°\nснег", text(a, R.id.textView_to6));
		assertNotNull(((ImageView) a.findViewById(R.id.imagev_3)).getDrawable());
		String today = text(a, R.id.textView1_today2);
		// Only the start and the end of the today text are compared, so the lines between the
		// morning and night ranges are not pinned down.
		assertTrue(today, today.startsWith("Обновлено: 07:05\nГород: Москва\nТекущая температура: -7 °С\nПогода: облачно\n"
				+ "Скорость ветра: 8.0 м/c\nВлажность: 67% \nДавление: 758 мм рт. ст.\nУтром      от -14° до -11°\n"));
		assertTrue(today, today.endsWith("Ночью     от -16° до -13"));
		assertNotNull(((ImageView) a.findViewById(R.id.ImageView03_today)).getDrawable());
	}

	@Test
	public void forecastOpensWithNothingStored() {
		all_weather a = Robolectric.buildActivity(all_weather.class).setup().get();
		// With nothing stored, the labels still carry their fixed text around an empty value, and
		// the day label is a single space.
		assertEquals("мин.: °", text(a, R.id.textView_from1));
		assertEquals(" ", text(a, R.id.textday1));
	}

	@Test
	public void forecastMenuRefreshesAndOpensAboutAndSettings() {
		all_weather a = Robolectric.buildActivity(all_weather.class).setup().get();
		// Any nonzero stamp, so that the reset to 0 can be seen.
		prefs.edit().putLong("updated", 5).commit();
		a.onOptionsItemSelected(new RoboMenuItem().setTitle("Обновить погоду"));
		assertEquals(0, prefs.getLong("updated", -1));
		assertEquals("Пытаемся обновить...", ShadowToast.getTextOfLatestToast());
		// The first recorded broadcast is the refresh request, which carries com=update and is
		// addressed to widget.
		assertEquals("update", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("com"));
		assertEquals(widget.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem().setTitle("О программе"));
		assertEquals(about.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem().setTitle("Настройки"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsItsLayout() {
		about a = Robolectric.buildActivity(about.class).setup().get();
		// The content frame's first child is the about layout's root view, and its first child
		// shows the app name.
		ViewGroup content = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void dayNamesComeFromTheStoredDate() {
		// An empty date gives an empty result from both helpers. The forecast form gives a padded
		// short day name over the day, month and year, while the widget form gives the bare short
		// name, here Thu for 2026-12-17.
		assertEquals("", all_weather.getFullDayNameLittle(""));
		assertEquals("       Thu.\n17 12 2026", all_weather.getFullDayNameLittle("2026-12-17"));
		assertEquals("", widget.getFullDayNameLittle(""));
		assertEquals("Thu", widget.getFullDayNameLittle("2026-12-17"));
	}
}
