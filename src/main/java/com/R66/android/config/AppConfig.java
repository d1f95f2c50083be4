/*
 * Reads app settings once from the raw config properties resource and answers typed queries,
 * falling back to per-key defaults. getInstance() loads the shared instance on first use and turns
 * any load failure into a RuntimeException. Property keys are the enum constant names, so a key in
 * the file must match that spelling exactly, such as use_open_gl.
 */
package com.R66.android.config;

import android.content.res.Resources;

import com.R66.android.R;
import com.R66.android.app.R66Application;
import com.R66.android.logging.R66Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig
{

  // Singleton
  private static AppConfig instance = new AppConfig();
  private Properties config = null;

  private AppConfig()
  {

  }

  public static AppConfig getInstance()
  {
    if (!instance.isLoaded())
    {
      try
      {
        instance.load();
      }
      catch (Exception e)
      {
        throw new RuntimeException("Could not load config");
      }
    }

    return instance;
  }

  public boolean useOpenGl()
  {
    return getBoolean(ConfigEntry.use_open_gl);
  }

  public R66Log.Level getLogLevel()
  {
    R66Log.Level res = R66Log.Level.WARN;
    try
    {
      // valueOf is case-sensitive, so a value such as "debug" in lower case lands in the catch and
      // keeps WARN.
      res = R66Log.Level.valueOf(getString(ConfigEntry.log_level));
    }
    catch (IllegalArgumentException e)
    {
      R66Log.error(AppConfig.class, "Invalid log level. Using warn level");
    }
    // Release-mode logging permission overrides the level from the file and forces DEBUG.
    if (R66Application.getInstance().allowLoggingInReleaseMode() == true)
    {
      res = R66Log.Level.DEBUG;
    }
    return res;
  }

  public boolean isEmulator()
  {
    return getString(ConfigEntry.target).equalsIgnoreCase("emulator");
  }

  //---> private methods
  private boolean getBoolean(final ConfigEntry entry)
  {
    final String value = config.getProperty(entry.name());
    // Only a case-insensitive "true" counts as true. Any other present value, such as "yes", gives
    // false, and a missing key uses the default.
    return (value != null ? value.equalsIgnoreCase("true") : entry.defaultValue.equalsIgnoreCase("true"));
  }

  private String getString(final ConfigEntry entry)
  {
    final String value = config.getProperty(entry.name());
    return (value == null ? entry.defaultValue : value);
  }

  private boolean isLoaded()
  {
    return config != null;
  }

  private void load() throws IOException
  {
    final Resources resources = R66Application.getInstance().getResources();
    final InputStream defaultConfigFileStream = resources.openRawResource(R.raw.config);
    try
    {
      config = new Properties();
      // The finally block closes the stream even when parsing throws.
      config.load(defaultConfigFileStream);
    }
    finally
    {
      defaultConfigFileStream.close();
    }
  }

  //<---private methods
  enum ConfigEntry
  {
    /**
     * The strings are used only when the file lacks the key.
     */
    use_open_gl("false"), log_level("DEBUG"), target("emulator");
    public final String defaultValue;

    ConfigEntry(final String defaultValue)
    {
      this.defaultValue = defaultValue;
    }
  }
}
