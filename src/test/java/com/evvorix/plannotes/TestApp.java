package com.evvorix.plannotes;

import android.os.Environment;

import com.evvorix.plannotes.app.PlanNotesApp;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as every test runs it (robolectric.properties): external storage mounted, so the app keeps its files
 * in the test's own folder, and the root path it caches in a static field found afresh for each test.
 */
public class TestApp extends PlanNotesApp {

	@Override
	public void onCreate() {
		super.onCreate();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// rootPath is static, so it would outlive one test's application object; resetting it
			// here makes the path be found afresh for each test.
			Field root = PlanNotesApp.class.getDeclaredField("rootPath");
			root.setAccessible(true);
			root.set(null, "");
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails every test at once.
			throw new IllegalStateException(e);
		}
	}
}
