/*
 * Robolectric tests of the settings screen. Each test seeds the weatherset preferences, the app
 * folder on external storage or the package list, then builds MainActivity through open(). It then
 * drives the screen's spinners, check boxes, seek bar, radio button and menu, and checks what is
 * stored, shown, toasted or broadcast. Spinners report a selection only after another layout pass,
 * so select() settles the main looper after setSelection. updates() counts ActionReceiverWidget
 * broadcasts aimed at widget, and tests compare it before and after a step to see which settings
 * redraw the widget.
 */
package ru.lorveto.weatherwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application app;
	SharedPreferences prefs;
	/**
	 * App folder on external storage that holds one subfolder per skin, such as standart and
	 * myskin. Tests create folders here before opening the screen so that the skin spinner lists
	 * them.
	 */
	File data;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // no task outlives its test
		app = RuntimeEnvironment.getApplication();
		// Same preference file that the screen reads and writes, opened with mode 0, the private
		// mode. Values put here before open() are what the screen restores, and values read here
		// after an action are what it stored.
		prefs = app.getSharedPreferences("weatherset", 0);
		data = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName());
	}

	/**
	 * Builds the activity through the full create, start and resume sequence. It then idles the
	 * main looper until the screen has filled its lists and reported its initial selections.
	 */
	MainActivity open() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the city spinner has entries, idling the main looper at most 20 times before
		// failing with "timed out".
		Stubs.waitFor(() -> spinner(a, R.id.spinner2).getCount() > 0);
		// Extra idle passes so that the selections made during setup reach their listeners before
		// a test reads prefs or counts broadcasts.
		Stubs.settle();
		return a;
	}

	static Spinner spinner(MainActivity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/**
	 * Reads each adapter item through toString, so lists compare with plain strings whatever item
	 * type the adapter holds.
	 */
	static List<String> items(Spinner s) {
		List<String> items = new ArrayList<String>();
		Adapter adapter = s.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
		return items;
	}

	void select(Spinner s, String item) throws Exception {
		// indexOf gives -1 for a label that is not in the list, and -1 is passed on to
		// setSelection. Settling afterwards lets the selection listener run and store the choice.
		s.setSelection(items(s).indexOf(item));
		Stubs.settle();
	}

	/**
	 * Counts only broadcasts whose action is ActionReceiverWidget and whose component is widget
	 * itself, so ones addressed to widget_2 or widget_3 are left out. The recorded list grows for
	 * the whole test, so callers compare a count taken before a step with one taken after.
	 */
	long updates() {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "ActionReceiverWidget".equals(i.getAction())
				&& widget.class.getName().equals(i.getComponent().getClassName())).count();
	}

	/**
	 * Registers a package with only a package name and a non-localized label. That label is the
	 * text the clock-app spinner is expected to show, and the package name is what gets stored on
	 * choosing it.
	 */
	void install(String packageName, String label) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	@Test
	public void firstOpenFillsEveryChoiceAndShowsTheHint() throws Exception {
		MainActivity a = open();
		// With nothing stored, opening the screen toasts the hint to choose a city first.
		assertEquals("Перед добавлением виджета выберите город!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Россия", "Украина", "Беларусь"), items(spinner(a, R.id.spinner1)));
		// Seven update intervals. The stored upd_time is the position in this list, as
		// eachSettingIsStoredAsItChanges shows with Раз в 3 часа at position 2.
		assertEquals(7, spinner(a, R.id.spinner3).getCount());
		assertEquals("Часы по-умолчанию", items(spinner(a, R.id.Spinner01)).get(0));
		assertTrue(items(spinner(a, R.id.Spinner02)).contains("standart"));
		// The last-update label reads обновлено followed by an HH:MM time, even before anything
		// has been stored.
		assertTrue(((TextView) a.findViewById(R.id.textView1_main)).getText().toString().matches("обновлено: \\d\\d:\\d\\d"));
	}

	@Test
	public void openingRestoresEverySavedValue() throws Exception {
		// The skin folder must exist before opening, or the stored skin myskin could not be
		// selected in the skin spinner.
		new File(data, "myskin").mkdirs();
		install("com.example.clock", "Будильник");
		Calendar updated = Calendar.getInstance();
		// One minute in the past, so the label shows a known HH:MM and the stored stamp can be
		// checked as unchanged at the end of the test.
		updated.add(Calendar.MINUTE, -1);
		// Setting first to false suppresses the hint toast, which the null toast below checks.
		// upd_time 3 and opacity 4 come back as a spinner position and a seek bar progress. clocks
		// false shows as an unchecked checkBox2, and blackback true shows as radio1 being checked.
		prefs.edit().putString("country", "Украина").putString("city", "Одесса").putString("id", "33837")
				.putBoolean("first", false).putInt("upd_time", 3).putString("skin", "myskin").putInt("opacity", 4)
				.putBoolean("24hour", true).putBoolean("clocks", false).putBoolean("notification", true)
				.putBoolean("blackback", true).putString("clockapp", "com.example.clock")
				.putLong("updated", updated.getTimeInMillis()).commit();
		MainActivity a = open();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Украина", spinner(a, R.id.spinner1).getSelectedItem());
		assertEquals("Одесса", spinner(a, R.id.spinner2).getSelectedItem());
		assertEquals(3, spinner(a, R.id.spinner3).getSelectedItemPosition());
		// The clock spinner shows the installed package's label for the stored clockapp package
		// name.
		assertEquals("Будильник", spinner(a, R.id.Spinner01).getSelectedItem());
		assertEquals("myskin", spinner(a, R.id.Spinner02).getSelectedItem());
		assertEquals(4, ((SeekBar) a.findViewById(R.id.seekBar1)).getProgress());
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox3)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.radio1)).isChecked());
		assertEquals(String.format("обновлено: %tH:%<tM", updated), ((TextView) a.findViewById(R.id.textView1_main)).getText().toString());
		assertEquals(updated.getTimeInMillis(), prefs.getLong("updated", 0)); // the same city is not stored again
	}

	@Test
	public void countryListsItsCitiesAndTheChosenCityIsStored() throws Exception {
		MainActivity a = open();
		// Choosing a country stores it at once and refills the city spinner with that country's
		// cities only.
		select(spinner(a, R.id.spinner1), "Беларусь");
		assertEquals("Беларусь", prefs.getString("country", ""));
		assertEquals(Arrays.asList("Гомель", "Минск"), items(spinner(a, R.id.spinner2)));
		long fresh = System.currentTimeMillis() - 1000; // with manual updates only a reset "updated" loads
		// first true and upd_time 6 set up the city choice. Selecting the city must clear first
		// and change updated from this fresh stamp.
		prefs.edit().putLong("updated", fresh).putInt("upd_time", 6).putBoolean("first", true).commit();
		// Baseline taken just before the city choice, so exactly one new widget broadcast must
		// follow it.
		long before = updates();
		select(spinner(a, R.id.spinner2), "Минск");
		assertEquals("Минск", prefs.getString("city", ""));
		// The city list maps Минск to id 26850, and that id is what gets stored.
		assertEquals("26850", prefs.getString("id", ""));
		assertFalse(prefs.getBoolean("first", true));
		assertNotEquals(fresh, prefs.getLong("updated", fresh)); // reset to 0, or stamped by the load that followed
		assertEquals(before + 1, updates());
	}

	@Test
	public void aCityIsStoredWhenItsIdDiffersFromTheStoredOne() throws Exception {
		// Preselects Москва but stores an id other than the one the list gives it. Restoring the
		// city on open must then rewrite the id and clear first.
		prefs.edit().putString("country", "Россия").putString("city", "Москва").putString("id", "127612").commit();
		MainActivity a = open();
		assertEquals("Москва", spinner(a, R.id.spinner2).getSelectedItem());
		assertEquals("27612", prefs.getString("id", "")); // within the stored id, yet another city
		assertFalse(prefs.getBoolean("first", true));
	}

	@Test
	public void eachSettingIsStoredAsItChanges() throws Exception {
		new File(data, "myskin").mkdirs();
		MainActivity a = open();
		// Baseline for counting the redraws caused by the settings changed below.
		long before = updates();
		// The entry at position 2 is stored as upd_time 2, which shows the value is an index and
		// not a number of hours.
		select(spinner(a, R.id.spinner3), "Раз в 3 часа");
		assertEquals(2, prefs.getInt("upd_time", 0));
		select(spinner(a, R.id.Spinner02), "myskin");
		assertEquals("myskin", prefs.getString("skin", ""));
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(6);
		// Seek bar progress is stored unchanged as opacity.
		assertEquals(6, prefs.getInt("opacity", 0));
		((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(true);
		// Each check box and the radio button write their own boolean key as soon as they change,
		// with no separate save step.
		assertTrue(prefs.getBoolean("24hour", false));
		((CheckBox) a.findViewById(R.id.checkBox2)).setChecked(false);
		assertFalse(prefs.getBoolean("clocks", true));
		((CheckBox) a.findViewById(R.id.checkBox3)).setChecked(true);
		assertTrue(prefs.getBoolean("notification", false));
		((RadioButton) a.findViewById(R.id.radio1)).setChecked(true);
		assertTrue(prefs.getBoolean("blackback", false));
		assertEquals(before + 5, updates()); // all but the period and the notification redraw the widget
	}

	@Test
	public void clockAppChoiceStoresThePackageOrStandart() throws Exception {
		install("com.example.clock", "Будильник");
		MainActivity a = open();
		select(spinner(a, R.id.Spinner01), "Будильник");
		assertEquals("com.example.clock", prefs.getString("clockapp", ""));
		// Choosing the default entry stores the word standart instead of a package name.
		select(spinner(a, R.id.Spinner01), "Часы по-умолчанию");
		assertEquals("standart", prefs.getString("clockapp", ""));
	}

	@Test
	public void firstOpenExportsTheStandardSkinAndListsEverySkinFolder() throws Exception {
		new File(data, "myskin").mkdirs();
		MainActivity a = open();
		// Every field of R.drawable must have been exported as a PNG of the same name under
		// standart and must decode as a bitmap. The file name is the assertion message, so a
		// missing image is named when the test fails.
		for (java.lang.reflect.Field f : R.drawable.class.getFields()) {
			File png = new File(data, "standart/" + f.getName() + ".png");
			assertNotNull(png.getName(), BitmapFactory.decodeFile(png.getPath()));
		}
		// Sorted so that the check does not depend on listing order. Exactly the exported standart
		// folder and the created myskin folder must be offered.
		assertEquals(Arrays.asList("myskin", "standart"), items(spinner(a, R.id.Spinner02)).stream().sorted().toList());
	}

	@Test
	public void opensWhenTheCardCannotHoldTheAppFolder() throws Exception {
		File card = File.createTempFile("card", null); // a file, so no folder can be made in it
		card.deleteOnExit();
		// Points external storage at that plain file, so neither the app folder nor the skin
		// export can be created.
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		MainActivity a = open();
		// With no app folder the skin spinner stays empty, yet the screen still opens and the
		// country spinner starts at Россия.
		assertEquals(0, spinner(a, R.id.Spinner02).getCount());
		assertEquals("Россия", spinner(a, R.id.spinner1).getSelectedItem());
	}

	@Test
	public void myLocationSelectsTheCityOfTheAddress() throws Exception {
		// Starts the local servers on ports 80 and 7020 that this test needs. The call returns at
		// once if they were already started in this JVM.
		Stubs.start();
		MainActivity a = open();
		a.findViewById(R.id.button1_main).performClick();
		// The location lookup finishes on a background task, so the test idles until the stored id
		// becomes Москва's 27612.
		Stubs.waitFor(() -> "27612".equals(prefs.getString("id", "")));
		assertEquals("Москва", prefs.getString("city", ""));
		assertEquals("Россия", spinner(a, R.id.spinner1).getSelectedItem());
		assertEquals("Москва", spinner(a, R.id.spinner2).getSelectedItem());

		// Moves to another country first. The same lookup, started this time from the menu item
		// with that title, must then switch the country back as well as select the city.
		select(spinner(a, R.id.spinner1), "Беларусь");
		a.onOptionsItemSelected(new RoboMenuItem().setTitle("Мое местоположение"));
		Stubs.waitFor(() -> "27612".equals(prefs.getString("id", "")));
		assertEquals("Москва", spinner(a, R.id.spinner2).getSelectedItem());
	}

	@Test
	public void menuOpensTheScreensAndRefreshes() throws Exception {
		MainActivity a = open();
		a.onOptionsItemSelected(new RoboMenuItem().setTitle("Погода на неделю"));
		assertEquals(all_weather.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem().setTitle("О программе"));
		assertEquals(about.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Any nonzero stamp, so that the reset to 0 done by the refresh item can be seen.
		prefs.edit().putLong("updated", 5).commit();
		long before = updates();
		a.onOptionsItemSelected(new RoboMenuItem().setTitle("Обновить погоду"));
		assertEquals(0, prefs.getLong("updated", -1));
		assertEquals("Пытаемся обновить...", ShadowToast.getTextOfLatestToast());
		// Refreshing from the menu also sends exactly one update broadcast to widget.
		assertEquals(before + 1, updates());
	}
}
