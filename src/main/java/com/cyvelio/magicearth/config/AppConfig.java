/*
 * Lazily reads key/value pairs from the raw config resource into a Properties object the first
 * time getInstance is called, then answers typed lookups that fall back to each entry's default
 * when a key is absent. A failed load comes out of getInstance as an unchecked exception.
 * getLogLevel does not read the properties: it picks DEBUG or WARN from the application's
 * release-mode logging flag.
 */
package com.cyvelio.magicearth.config;

import android.content.res.Resources;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives access to the application configuration read from the raw config
 * resource.
 * 
 */
public class AppConfig {

	/**
	 * The entries defined in the properties config file.
	 * 
	 */
	enum ConfigEntry {
		// entry { default_value }
		use_open_gl         ("false"),
		log_level           ("DEBUG"),
		target              ("emulator"),
		;

		/**
		 * Used by getBoolean and getString whenever the properties have no key equal to the
		 * constant's name.
		 */
		public final String defaultValue; 

		private ConfigEntry(String value) {
			this.defaultValue = value;
		}
	}

	// Singleton instance
	private static AppConfig instance = new AppConfig();

	// Stores all the configuration entries
	private Properties config = null;

	private AppConfig() {}

	public static AppConfig getInstance() {
		// Loading happens on the first call, so the application instance must already be able to
		// supply resources by then.
		if (!instance.isLoaded()) {
			try {
				instance.load();
			} catch(Exception e) {
				// The original exception is not passed on, so its cause does not appear in this
				// error.
				throw new RuntimeException("Could not load config");
			}
		}
		return instance;
	}

	public boolean useOpenGl() {
		return getBoolean(ConfigEntry.use_open_gl);
	}

	/**
	 * The log_level entry is not consulted here: WARN is the result unless the application allows
	 * logging in release mode, in which case it is DEBUG.
	 */
	public R66Log.Level getLogLevel() {
		R66Log.Level level = R66Log.Level.WARN;
		if (R66Application.getInstance().allowLoggingInReleaseMode()) {
			level = R66Log.Level.DEBUG;
		}
		return level;
	}
	
	public boolean isEmulator() {
		// A missing target key falls back to "emulator", so this returns true unless the config
		// names another target; the match ignores case.
		return getString(ConfigEntry.target).equalsIgnoreCase("emulator");
	}
	
	private boolean getBoolean(ConfigEntry key) {
		String value = config.getProperty(key.name());
		boolean result;
		if (value != null) {
			// Only "true" in any letter case counts; a value such as "yes" or "1" reads as false.
			result = value.equalsIgnoreCase("true");
		} else {
			result = key.defaultValue.equalsIgnoreCase("true");
		}

		return result;
	}

	private String getString(ConfigEntry key) {
		String result = config.getProperty(key.name());
		if (result == null) {
			result = key.defaultValue;
		}
		return result;
	}
	
	private boolean isLoaded() {
		return config != null;
	}

	private void load() throws IOException {
		final Resources res = R66Application.getInstance().getResources(); 
		InputStream is = res.openRawResource(R.raw.config); 

		// Load the configuration (key, value) pairs
		try {
			// config is assigned before parsing, so a parse failure still leaves it non-null and
			// isLoaded then reports true.
			this.config = new Properties();
			this.config.load(is);
		} finally {
			// The stream is closed in the finally block whether or not parsing succeeded.
			is.close();
		}
	}

}
