/*
 * Activity that, when created, only shows the about layout.
 */
package ru.lorveto.weatherwidget;

import android.app.Activity;
import android.os.Bundle;

// О программе
public class about extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.about);
	}
}
