/*
 * Holds a singleton that tries, on the first getInstance call, to read the raw dpi resource into
 * Properties. Load failures are logged or printed rather than thrown. dpis stays null in that
 * case, so each later getInstance call tries the load again. getDPI reports the density of the
 * default display, read from the window manager's metrics. getDPIProperty builds a lowercase
 * manufacturer.model key from the build fields.
 */
package com.cyvelio.magicearth.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DPIProperties {

	private static DPIProperties ourInstance = new DPIProperties();

	private Properties dpis = null;

	public static DPIProperties getInstance() {
		// A null table means either no load yet or a failed one, so a missing resource causes a
		// retry on every call.
		if (ourInstance.dpis == null) {
			try {
				ourInstance.load();
			}
			catch (IOException e) {
				R66Log.error(ourInstance.getClass(), "", e);
			}
		}

		return ourInstance;
	}

	private DPIProperties() {
	}

	private void load() throws IOException {
		InputStream is = null;
		try {
			is = R66Application.getInstance().getResources()
					.openRawResource(R.raw.dpi);
		} catch (Resources.NotFoundException ex) {
			ex.printStackTrace();
		}
		// When the resource is not found, is stays null and no table is created.
		if (is != null) {

			// Load the configuration (key, value) pairs
			dpis = new Properties();
			dpis.load(is);
			is.close();
		}
	}

	private String getDPIProperty() {
		StringBuffer sb = new StringBuffer();
		// The key has the form "manufacturer.model", with both parts normalized by prepare.
		sb.append(prepare(Build.MANUFACTURER)).append('.');
		sb.append(prepare(Build.MODEL));
		return sb.toString();
	}

	private String prepare(String str) {
		// Only the first inner space is removed: "  Foo Bar X " trims to "Foo Bar X", becomes
		// "FooBar X", then "foobar x".
		return str.trim().replaceFirst(" ", "").toLowerCase();
	}

	private int getDynamicDPI() {
		WindowManager wm = (WindowManager) R66Application.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// densityDpi is the screen density in dots per inch as reported for the default display.
		return metrics.densityDpi;
	}

	public int getDPI() {
		return getDynamicDPI();
	}
}
