/*
 * Java side of an engine-owned license purchase view. Each getter wraps a native call keyed by
 * viewId in an EngineCall and returns its result. The class is Serializable so it can ride in an
 * intent extra; viewId is the only instance field, so it alone is serialized, while the owning
 * activity lives in a static field. releaseGenericLicensesBuy finishes that activity, and the
 * private callback posts that work to the UI handler.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.util.UIUtils;

import java.io.Serializable;

public class GenericLicensesBuyData implements Serializable {

    public native String jniGetTitle(long viewId);

    public native String jniGetName(long viewId);

    public native byte[] jniGetIcon(long viewId, int width, int height);

    public native String jniGetSummary(long viewId);

    public native String jniGetPrice(long viewId);

    public native String jniGetSubmitButtonLabel(long viewId);

    public native int jniGetParagraphsCount(long viewId);

    public native String jniGetParagraph(long viewId, int index);

    public native int jniGetTextColor(long viewId, int index);

    public native boolean jniIsBoldText(long viewId, int index);

    public native void jniDidPushBuyButton(long viewId);

    public native static void jniNotifyCloseView(long viewId);

    public native static boolean jniOnHardwareButtonPressed(long viewId, int buttonId);

    /**
     * Engine id of the view; every native call below passes it.
     */
    private long viewId;

    /**
     * Static, so it is shared by every instance and holds whichever activity called setActivity
     * last.
     */
    private static Activity activity;

    public GenericLicensesBuyData(long id) {
        viewId = id;
    }

    public void setActivity(Activity owner) {
        activity = owner;
    }

    /**
     * Posts the release to the UI handler, so finishing the activity happens on the UI thread
     * whatever thread calls this.
     */
    private static void JNICallback_releaseGenericLicensesBuy() {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()  {
            @Override
            public void run() {
                releaseGenericLicensesBuy();
            }
        });
    }

    /**
     * Does nothing when no activity is registered.
     */
    public static void releaseGenericLicensesBuy() {
        if(activity != null)
            activity.finish();
    }

    public String getTitle() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetTitle(viewId);
            }
        }.execute();
    }

    public String getName() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetName(viewId);
            }
        }.execute();
    }

    /**
     * The engine returns icon bytes for the requested size, which UIUtils.createBitmap turns into
     * a bitmap of that width and height.
     */
    public Bitmap getIcon(final int width, final int height) {
        byte[] ta = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetIcon(viewId, width, height);
            }
        }.execute();
        return UIUtils.createBitmap(ta, width, height);
    }

    public String getSummary() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetSummary(viewId);
            }
        }.execute();
    }

    public String getPrice() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetPrice(viewId);
            }
        }.execute();
    }

    public String getSubmitButtonLabel() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetSubmitButtonLabel(viewId);
            }
        }.execute();
    }

    public int getParagraphsCount() {
        Object result = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
            return jniGetParagraphsCount(viewId);
            }
        }.execute();
        
        // The boxed result from execute is unboxed to the paragraph count.
        return ((Integer)result).intValue();
    }

    public String getParagraph(final int index, final int defaultFontColor) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                // Engine newlines become br tags, since HTML rendering ignores plain line breaks.
                String source = jniGetParagraph(viewId, index).replaceAll("\\n", "<br>");
                int color = jniGetTextColor(viewId, index);
                // A color of 0 falls back to the default color, otherwise the engine color is
                // written in hex. For example 0xFFFF0000 gives a font tag with color "0xffff0000".
                // Each paragraph ends with a br tag, and bold text wraps the whole font tag.
                String finalText =
                        "<font color =\"0x" + Integer.toHexString(
                        color == 0 ? defaultFontColor : color)
                                + "\">" + source + "</font><br>";
                if (jniIsBoldText(viewId, index))
                    finalText = "<b>" + finalText + "</b>";
                return finalText;
            }
        }.execute();
    }

    public int getTextColor(final int index) {
        Object result = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
            return jniGetTextColor(viewId, index);
            }
        }.execute();

        return ((Integer)result).intValue();
    }

    public boolean isBoldText(final int index) {
        Object result = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsBoldText(viewId, index);
            }
        }.execute();

        return ((Boolean)result).booleanValue();
    }
    
    /**
     * Returns true whenever the native call returns.
     */
    public boolean didPushBuyButton() {
        return ((Boolean)new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                jniDidPushBuyButton(viewId);
                return true;
            }
        }.execute()).booleanValue();
    }

    public void notifyCloseView() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
            jniNotifyCloseView(viewId);
            return null;
            }
        }.execute();
    }

    public Boolean onHardwareButtonPressed(final int buttonType)
    {
      return (Boolean)
          new EngineCall<Boolean>()
          {
              @Override
              protected Boolean callEngine()
              {
                  // The native boolean is mapped to a boxed Boolean, so callers get TRUE or FALSE.
                  return jniOnHardwareButtonPressed(viewId, buttonType) ? Boolean.TRUE : Boolean.FALSE;
              }
          }
          .execute();
    }   
}
