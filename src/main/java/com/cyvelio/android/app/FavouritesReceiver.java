package com.cyvelio.android.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class FavouritesReceiver extends GEMActionBarActivity
{
  /**
   * Set whenever a VIEW intent carries a URI, even if handling fails, so finish always routes that
   * case through navigate.
   */
  boolean navigate = false;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    addTitleToActionBar(getResources().getString(R.string.eStrAppName));

    Intent intent = getIntent();

    // Stays false only while a download is running; the download's callback then calls finish
    // instead.
    boolean done = true;
    if(intent != null && intent.getAction() != null
        && intent.getAction().equals(Intent.ACTION_VIEW))
    {
      Uri uri = intent.getData();

      if(uri != null)
      {
        done = false;
        AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);

        // set once the attachment download is being started
        boolean startingDownload = false;
        try
        {
          String url = uri.toString();
          if(url != null)
          {
            String scheme = uri.getScheme();

            // check if it's Gmail email attachment
            boolean isGMailAttachment = url.contains("@gmail.com/message_attachment_external");

            // check if it's WhatsApp message
            boolean isWhatsAppMessage = url.contains("com.whatsapp.provider");

            if(scheme.equals(ContentResolver.SCHEME_CONTENT) && (isGMailAttachment || isWhatsAppMessage))
            {
              // Prefers the phone resources path when it is non-empty, otherwise uses the memory
              // card path.
              String resourcesPath = (AppUtils.APP_RES_PATH_PHONE != null && AppUtils.APP_RES_PATH_PHONE
                  .length() > 0) ? AppUtils.APP_RES_PATH_PHONE : AppUtils.APP_RES_PATH_MMC;

              if(resourcesPath != null && resourcesPath.length() > 0)
              {
                Cursor cursor = getContentResolver().query(uri,
                    new String[] { OpenableColumns.DISPLAY_NAME,
                        OpenableColumns.SIZE },
                        null, /* selection */
                        null, /* selectionArgs */
                        null /* sortOrder */
                );

                final long size;
                String name = null;
                String sSize = null;

                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if(nameIndex >= 0)
                {
                  name = cursor.getString(nameIndex);
                }
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if(sizeIndex >= 0)
                {
                  sSize = cursor.getString(sizeIndex);
                }

                // The name must begin with "Favourites" and must stay inside the resources folder
                // after canonicalization; for example, a name containing "../" that resolves to a
                // sibling folder is rejected.
                if(name != null && name.length() > 0 && name.indexOf("Favourites") == 0
                    && isInsideFolder(resourcesPath, resourcesPath + name))
                {
                  final String targetPath = resourcesPath + name;
                  startingDownload = true;
                  // A missing or empty size column is passed on as 0.
                  size = (sSize != null && sSize.length() > 0) ? Long.valueOf(sSize) : 0;

                  DownloadTask downloadTask = new DownloadTask(this, new DownloadTask.IDownloadObserver()
                  {
                    @Override
                    public void operationCompleted(DownloadTask.TDownloadStatus result)
                    {
                      if(result == DownloadTask.TDownloadStatus.EDSSuccess)
                      {
                        AppUtils.setActionUrl("file://" + targetPath);
                      }
                      // Call finish when download done
                      finish();
                    }
                  }, targetPath, uri, size);
                  downloadTask.execute(url);
                }
                else
                {
                  done = true;
                }
              }
              else
              {
                done = true;
              }
            }
            else
            {
              // Encoded line feeds become spaces and doubled encoded spaces are collapsed once
              // before decoding, so "a%0A%20b" becomes "a%20%20b", then "a%20b", then "a b".
              url = url.replace("%0A", "%20");
              url = url.replace("%20%20", "%20");

              url = URLDecoder.decode(url, "UTF-8");
              AppUtils.setActionUrl(url);
              done = true;
            }
          }
          else
          {
            done = true;
          }
        }
        catch(Exception ex)
        {
          // failures before the download is started end this activity
          if(!startingDownload)
            done = true;
          // On any failure the raw URI string is still recorded as the action URL.
          AppUtils.setActionUrl(uri.toString());
          ex.printStackTrace();
        }

        navigate = true;
      }
    }

    if(done)
      finish();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  private static boolean isInsideFolder(String basePath, String path) throws IOException
  {
    String base = new File(basePath).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    // Appending the separator stops a sibling such as /res2/x from matching the base /res, while
    // /res/x still matches.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  }

  private void navigate()
  {
    // Cleared first; only the branch that handles the action immediately sets it back to true.
    AppUtils.foreground = false;

    // There are three cases. An initialized engine in the foreground with a top activity handles
    // the action now. An initialized engine in the background sets executeAction and brings up map
    // navigation if a map activity exists. With no engine, executeAction is set and MapActivity is
    // started in a new task.
    if(GEMApplication.getInstance().isEngineInitialized())
    {
      if(GEMApplication.getInstance().isAppInForeground())
      {
        if(Native.getTopActivity() != null)
        {
          AppUtils.foreground = true;
          AppUtils.handleReceivedAction();
        }
      }
      else
      {
        AppUtils.executeAction = true;

        if(Native.getMapActivity() != null)
        {
          MainMapActivity.showMapNavigation(this, false);
        }
      }
    }
    else
    {
      AppUtils.executeAction = true;

      Intent intent = new Intent(this, MapActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
      startActivity(intent);
    }
  }

  @Override
  public void finish()
  {
    // Navigation runs before super.finish, so the action is dispatched whichever path ends the
    // activity.
    if(navigate)
      navigate();

    super.finish();
  }
}
