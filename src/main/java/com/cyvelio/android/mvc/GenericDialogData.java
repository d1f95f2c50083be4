/*
 * Exposes one native dialog, identified by a long handle, to Java UI code. Getters read the title,
 * message, buttons, checkbox, image and auto-close time from the native side, and notify methods
 * report user actions back to it. Each method wraps its native call in an anonymous EngineCall and
 * returns what execute() yields, so every native access goes through that wrapper. The handle set
 * at construction is the only state and is the first argument of every native call. The int from
 * getStyle is meant to be fed to getImage, which picks the icon size from it.
 */
package com.cyvelio.android.mvc;

import android.graphics.Bitmap;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.util.UIUtils;

public class GenericDialogData {

  /**
   * Native dialog handle, assigned only in the constructor and passed unchanged to every jni
   * method.
   */
  private long id;

  /*package*/enum TGenericDialogStyle {
    /**
     * Ordinals 0, 1 and 2 are what getImage compares the int style against, so reordering these
     * constants changes which style gets the stamp size.
     */
    EGDSGenericStyle, EGDSCarPlayNavigationStyle, EGDSStampStyle
  }

  public GenericDialogData(long id) {
    this.id = id;
  }

  public long getViewId() {
    return id;
  }

  public String getTitle() {
    return new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetTitle(id);
      }
    }.execute();
  }

  public String getMessage() {
    return new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetMessage(id);
      }
    }.execute();
  }

  public int getButtonsCount() {
    return new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetButtonsCount(id);
      }
    }.execute();
  }

  public int getStyle() {
    return new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetStyle(id);
      }
    }.execute();
  }

  /**
   * The index is passed through unchecked; valid values presumably run from 0 to getButtonsCount()
   * minus 1.
   */
  public String getButtonLabel(final int index) {
    return new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetButtonLabel(id, index);
      }
    }.execute();
  }

  /**
   * The EngineCall must return a Boolean, so void notifications return true as a placeholder
   * result that callers ignore.
   */
  public void notifyButtonPressed(final int buttonIndex) {
    new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        jniNotifyButtonPressed(id, buttonIndex);
        return true;
      }
    }.execute();
  }

  /**
   * A public Java overload of the native jniNotifyClosedDialog(long); it supplies this dialog's
   * handle and routes the call through EngineCall.
   */
  public void jniNotifyClosedDialog() {
    new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        jniNotifyClosedDialog(id);
        return true;
      }
    }.execute();
  }

  public Boolean hasBusyIndicator() {
    Boolean result = new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniHasBusyIndicator(id);
      }
    }.execute();

    // A null result from execute() is reported as false rather than passed on to the caller.
    return result != null ? result : false;
  }

  /**
   * The native method is static, so the handle is the only thing tying this call to the dialog.
   */
  public Boolean onHardwareButtonPressed(final int hardwareButton) {
    return new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniOnHardwareButtonPressed(id, hardwareButton) ? true : false;
      }
    }.execute();
  }

  public Boolean hasCheckBox() {
    return new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniHasCheckBox(id);
      }
    }.execute();
  }

  public String getCheckBoxText() {
    return new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetCheckBoxText(id);
      }
    }.execute();
  }

  public boolean isCheckBoxChecked() {
    Boolean result = new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniIsCheckBoxChecked(id);
      }
    }.execute();

    // As in hasBusyIndicator, null becomes false so the primitive return never unboxes null.
    return result != null ? result : false;
  }

  public int getAutoCloseTimeInSeconds() {
    return new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetAutoCloseTimeInSeconds(id);
      }
    }.execute();
  }

  /**
   * The style selects a square icon size. For example, style 2 (EGDSStampStyle) uses stampSize,
   * while 0 or 1 use genericIcon.
   */
  public Bitmap getImage(final int style) {
    int size = style == TGenericDialogStyle.EGDSStampStyle.ordinal() ?
        UIUtils.IconSizes.stampSize.size :
        UIUtils.IconSizes.genericIcon.size;
    // A final copy is needed because the anonymous EngineCall captures it.
    final int dialogIconSize = size;

    byte[] result = new EngineCall<byte[]>() {
      @Override
      protected byte[] callEngine() {
        return jniGetImage(id, dialogIconSize, dialogIconSize);
      }
    }.execute();

    // The same size is used for the request and for decoding, so the native bytes are expected to
    // match a dialogIconSize by dialogIconSize image.
    return UIUtils.createBitmap(result, dialogIconSize, dialogIconSize);
  }

  public void notifyCheckBoxStateChanged(final boolean checked) {
    new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        jniNotifyCheckBoxStateChanged(id, checked);
        return true;
      }
    }.execute();
  }

  /**
   * The URL string is forwarded as given, with the dialog handle identifying which dialog it came
   * from.
   */
  public void notifyURLPressed(final String url) {
    new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        jniNotifyURLPressed(id, url);
        return true;
      }
    }.execute();
  }

  /// Native methods.

  public native String jniGetTitle(long dialog);

  public native String jniGetMessage(long dialog);

  public native int jniGetButtonsCount(long dialog);

  public native int jniGetStyle(long dialog);

  public native String jniGetButtonLabel(long dialog, int buttonIndex);

  public native boolean jniHasBusyIndicator(long dialog);

  public native void jniNotifyClosedDialog(long dialog);

  public native void jniNotifyButtonPressed(long dialog, int buttonIndex);

  public native byte[] jniGetImage(long dialog, int width, int height);

  public native void jniNotifyCheckBoxStateChanged(long dialog, boolean checked);

  public native void jniNotifyURLPressed(long dialog, String url);

  public native boolean jniHasCheckBox(long dialog);

  public native String jniGetCheckBoxText(long dialog);

  public native boolean jniIsCheckBoxChecked(long dialog);

  public native int jniGetAutoCloseTimeInSeconds(long dialog);

  public static native boolean jniOnHardwareButtonPressed(long dialog, int hardwareButton);

}
