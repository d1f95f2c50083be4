/*
 * Reports the screen density in dots per inch for the default display. getInstance() reads the raw
 * dpi properties resource into a Properties object on its first call, and logs rather than throws
 * if reading fails. getDPI() asks the window manager each time it is called, so a density change
 * is picked up.
 */
package com.R66.android.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.R66.android.R;
import com.R66.android.app.R66Application;
import com.R66.android.logging.R66Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides the display density (dpi) used by the application, taken from the current display metrics.
 */
public class DPIProperties
{
  private static DPIProperties ourInstance = new DPIProperties();
  private Properties dpis = null;

  public static DPIProperties getInstance()
  {
    if (ourInstance.dpis == null)
    {
      try
      {
        ourInstance.load();

      }
      catch (IOException e)
      {
        R66Log.error(ourInstance.getClass(), "", e);
      }
    }
    return ourInstance;
  }

  private DPIProperties()
  {
  }

  private void load() throws IOException
  {
    final Resources resources = R66Application.getInstance().getResources();
    InputStream input = null;
    // If the resource is missing, the exception is caught and input stays null. load() then
    // returns without setting dpis, and the next getInstance() tries again.
    try
    {
      input =  resources.openRawResource(R.raw.dpi);
    }
    catch (Resources.NotFoundException e)
    {
      e.printStackTrace();
    }

    if (input != null)
    {
      dpis = new Properties();
      dpis.load(input);
      input.close();
    }
  }

  private String getDPIProperty()
  {
    return new StringBuffer(prepare(Build.MANUFACTURER)).append('.').append(prepare(Build.MODEL)).toString();
  }

  private String prepare(final String name)
  {
    return name.trim().replaceFirst(" ", "").toLowerCase();
  }

  private int getDynamicDPI()
  {
    final R66Application app = R66Application.getInstance();
    final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    // densityDpi is the platform density bucket, such as 160 for medium density or 320 for extra
    // high.
    return metrics.densityDpi;
  }

  public int getDPI()
  {
    return getDynamicDPI();
  }
}
