/*
 * Plain data holder for one installed application, with five fields filled through setters. Only
 * the title and the package name can be read back, because those two are the only fields with
 * getters.
 */
package ru.lorveto.weatherwidget;

// установленное приложение (для выбора приложения для открытия часиков)
public class App {
	private String	title;
	private String	packageName;
	private String	versionName;
	private int		versionCode;
	private String	description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
