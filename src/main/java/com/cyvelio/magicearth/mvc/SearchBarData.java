/*
 * Bridges a search bar held by native code to the Android action bar, naming it by a long view
 * handle. Queries for labels, icons, hint, filter text, route fields and button states all go
 * through an EngineCall that wraps one native method and return whatever execute() yields. User
 * events such as button pushes, filter taps, text changes, popup choices and closing go through an
 * EngineCall the same way. The static helpers post work to the application's UI handler to create,
 * hide or refresh the SEARCH action bar through R66ActionBarData. The most recently constructed
 * instance sits in a shared static field that getInstance() returns.
 */
package com.cyvelio.magicearth.mvc;

import android.graphics.Bitmap;

import com.cyvelio.magicearth.actionbar.data.R66ActionBarData;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.EngineCall;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.UIUtils;

public class SearchBarData {

  /**
   * Every constructor call overwrites this, so it holds the latest instance, or null until one is
   * built. Reads and writes are not synchronized, and createView assigns it on the UI handler's
   * thread.
   */
  static SearchBarData searchBarData;

  /**
   * Opaque handle passed unchanged to every native call; the Java side never reads into it.
   */
  private long viewId;

  public long getViewId() {
    return viewId;
  }

  /**
   * Registering here means that building any instance, even outside createView, replaces the one
   * getInstance() returns.
   */
  public SearchBarData(long viewId) {
    searchBarData = this;
    this.viewId = viewId;
  }

  public static SearchBarData getInstance() {
    return searchBarData;
  }

  /**
   * The work runs later on the UI handler's thread, not before this method returns. The instance
   * is stored before the action bar is created, so code that runs during creation and calls
   * getInstance() sees this view.
   */
  private static void createView(final long viewId) {
    R66Application.getInstance().getUIHandler().post(new Runnable() {

      @Override
      public void run() {
        searchBarData = new SearchBarData(viewId);

        R66ActionBarData.createNewActionBar(R66ActionBarData.R66BarType.SEARCH);
      }

    });
  }

  /**
   * Hides the SEARCH bar later on the UI handler's thread; the static instance is left in place,
   * so getInstance() still returns it afterwards.
   */
  private static void hideSearchBar () {
      R66Application.getInstance().getUIHandler().post(new Runnable() {
          @Override
          public void run() {
              R66Log.debug(SearchBarData.class, "SearchBarData.hideSearchBar()");
              R66ActionBarData.hideActionBar(R66ActionBarData.R66BarType.SEARCH);
          }
      });
  }

  /**
   * Refreshes the search field through AppUtils.runOnUIThread, while the neighbouring
   * notifications post to the UI handler directly.
   */
  private static void didChangeFilterValue(long viewId) {
    R66Log.debug("", "Called DID CHANGE FILTER VALUE");
    Runnable myRun = new Runnable() {
      @Override
      public void run() {
        R66ActionBarData.getInstance().updateSearchBarActionSearch();
      }
    };
    AppUtils.runOnUIThread(myRun);
  }

  /**
   * R66ActionBarData.getInstance() is read when the posted runnable runs, not when it is posted.
   */
  private static void didUpdateAllButtons(long viewId) {
    R66Log.debug("", "Called DID UPDATE ALL BUTTONS");
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        R66ActionBarData.getInstance().searchBarAllButtonsUpdated();
      }
    });
  }

  /**
   * Same pattern as didUpdateAllButtons: the refresh is queued on the UI handler and the current
   * action bar instance is looked up at run time.
   */
  private static void didUpdateAllButtonsStates(long viewId) {
    R66Log.debug("", "Called DID UPDATE ALL BUTTONS STATES");
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        R66ActionBarData.getInstance().searchBarAllButtonsStatesUpdated();
      }
    });
  }

  /**
   * Unlike the other static notifications, this calls the action bar on the caller's thread
   * without posting to the UI handler.
   */
  public static void didChangeHintValue(long viewId) {
    R66ActionBarData.getInstance().updateSearchBarActionSearch();
  }

  /**
   * Uses the handle stored at construction.
   */
  public void notifyCloseView() {
    EngineCall<Void> call = new EngineCall<Void>() {
      protected Void callEngine() {
        jniNotifyCloseView(viewId);
        return null;
      }
    };
    call.execute();
  }

  /**
   * Overload for callers that have only a handle and no instance.
   */
  public static void notifyCloseView(final long view_id) {
    EngineCall<Void> call = new EngineCall<Void>() {
      protected Void callEngine() {
        jniNotifyCloseView(view_id);
        return null;
      }
    };
    call.execute();
  }

  public void didPushLeftButton() {
    R66Log.debug(this, "SearchBarData.didPushLeftButton()");
    EngineCall<Void> call = new EngineCall<Void>() {
      protected Void callEngine() {
        jniDidPushLeftButton(viewId);
        return null;
      }
    };
    call.execute();
  }

  
  public void didPushRightButton() {
    EngineCall<Void> call = new EngineCall<Void>() {
      protected Void callEngine() {
        jniDidPushRightButton(viewId);
        return null;
      }
    };
    call.execute();
  }

  public void didTapFilter() {
    EngineCall<Void> call = new EngineCall<Void>() {
      protected Void callEngine() {
        jniDidTapFilter(viewId);
        return null;
      }
    };
    call.execute();
  }

  /**
   * The text is forwarded unchanged to native code together with the stored handle.
   */
  public void didChangeFilterValue(final String newString) {
    EngineCall<Void> call = new EngineCall<Void>() {
      protected Void callEngine() {
        jniDidChangeFilterValue(viewId, newString);
        return null;
      }
    };
    call.execute();
  }

  /**
   * actionIndex goes to native code with no range check against getPopupActionsCount().
   */
  public void didPushPopupAction(final int actionIndex) {
    R66Log.debug(this, "SearchBarData.didPushPopupAction(): index = " + actionIndex);
    EngineCall<Void> call = new EngineCall<Void>() {
      protected Void callEngine() {
        jniDidPushPopupAction(viewId, actionIndex);
        return null;
      }
    };
    call.execute();
  }

  /**
   * Width and height both come from the action-bar icon size, so the icon is square. The same pair
   * goes to the native call and to createBitmap, so the returned bytes are read at the size they
   * were requested at.
   */
  public Bitmap getLeftButtonIcon() {
    final int width  = UIUtils.IconSizes.actionBarIcon.size;
    final int height = UIUtils.IconSizes.actionBarIcon.size;
    EngineCall<byte[]> call = new EngineCall<byte[]>() {
      protected byte[] callEngine() {
        return jniGetLeftButtonIcon(viewId, width, height);
      }
    };
    byte[] img = call.execute();
    return UIUtils.createBitmap(img, width, height);
  }

  /**
   * Uses the generic icon size rather than the action-bar size used by the button and filter
   * icons.
   */
  public Bitmap getPopupActionIcon(final int actionIndex) {
    final int width  = UIUtils.IconSizes.genericIcon.size;
    final int height = UIUtils.IconSizes.genericIcon.size;
    EngineCall<byte[]> call = new EngineCall<byte[]>() {
      protected byte[] callEngine() {
        return jniGetPopupActionIcon(viewId, actionIndex, width, height);
      }
    };
    byte[] img = call.execute();
    return UIUtils.createBitmap(img, width, height);
  }

  public String getPopupActionLabel(final int actionIndex) {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetPopupActionLabel(viewId, actionIndex);
      }
    };
    return call.execute();
  }

  /**
   * The Boolean result is unboxed on return, so a null from execute() would throw
   * NullPointerException. The same holds for the other boolean getters and for
   * getPopupActionsCount.
   */
  public boolean hasActionsPopup() {
    EngineCall<Boolean> call = new EngineCall<Boolean>() {
      protected Boolean callEngine() {
        return jniHasActionsPopup(viewId);
      }
    };
    return call.execute();
  }

  public int getPopupActionsCount() {
    EngineCall<Integer> call = new EngineCall<Integer>() {
      protected Integer callEngine() {
        return jniGetPopupActionsCount(viewId);
      }
    };
    return call.execute();
  }

  public Bitmap getRightButtonIcon() {
    final int width  = UIUtils.IconSizes.actionBarIcon.size;
    final int height = UIUtils.IconSizes.actionBarIcon.size;
    EngineCall<byte[]> call = new EngineCall<byte[]>() {
      protected byte[] callEngine() {
        return jniGetRightButtonIcon(viewId, width, height);
      }
    };
    byte[] img = call.execute();
    return UIUtils.createBitmap(img, width, height);
  }

  public Bitmap getFilterIcon() {
    final int width  = UIUtils.IconSizes.actionBarIcon.size;
    final int height = UIUtils.IconSizes.actionBarIcon.size;
    EngineCall<byte[]> call = new EngineCall<byte[]>() {
      protected byte[] callEngine() {
        return jniGetFilterIcon(viewId, width, height);
      }
    };
    byte[] img = call.execute();
    return UIUtils.createBitmap(img, width, height);
  }

  public String getFilterHint() {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetFilterHint(viewId);
      }
    };
    return call.execute();
  }

  public String getRightButtonLabel() {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetRightButtonLabel(viewId);
      }
    };
    return call.execute();
  }

  public String getLeftButtonLabel() {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetLeftButtonLabel(viewId);
      }
    };
    return call.execute();
  }

  public String getFilterValue() {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetFilterValue(viewId);
      }
    };
    return call.execute();
  }

  public boolean hasRouteOverviewAppearance() {
    EngineCall<Boolean> call = new EngineCall<Boolean>() {
      protected Boolean callEngine() {
        return jniHasRouteOverviewAppearance(viewId);
      }
    };
    return call.execute();
  }

  public boolean hasVia() {
    EngineCall<Boolean> call = new EngineCall<Boolean>() {
      protected Boolean callEngine() {
        return jniHasVia(viewId);
      }
    };
    return call.execute();
  }

  /**
   * firstPart is passed as the native isFirst argument; getToValue and getViaValue take the same
   * flag.
   */
  public String getFromValue(final boolean firstPart) {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetFromValue(viewId, firstPart);
      }
    };
    return call.execute();
  }

  public String getToValue(final boolean firstPart) {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetToValue(viewId, firstPart);
      }
    };
    return call.execute();
  }

  public String getViaValue(final boolean firstPart) {
    EngineCall<String> call = new EngineCall<String>() {
      protected String callEngine() {
        return jniGetViaValue(viewId, firstPart);
      }
    };
    return call.execute();
  }

  public boolean leftButtonIsEnabled() {
    EngineCall<Boolean> call = new EngineCall<Boolean>() {
      protected Boolean callEngine() {
        return jniLeftButtonIsEnabled(viewId);
      }
    };
    return call.execute();
  }

  public boolean rightButtonIsEnabled() {
    EngineCall<Boolean> call = new EngineCall<Boolean>() {
      protected Boolean callEngine() {
        return jniRightButtonIsEnabled(viewId);
      }
    };
    return call.execute();
  }

  /**
   * Native entry points, each keyed by the handle from the constructor. JNI binds these by class
   * and method name unless they are registered explicitly, so renaming them or this class must be
   * matched on the native side.
   */
  public static native boolean jniRightButtonIsEnabled(long viewId);

  public static native boolean jniLeftButtonIsEnabled(long viewId);

  public static native String jniGetViaValue(long searchBarHandle, boolean isFirst);

  public static native String jniGetToValue(long searchBarHandle, boolean isFirst);

  public static native String jniGetFromValue(long searchBarHandle, boolean isFirst);

  public static native boolean jniHasVia(long searchBarHandle);

  public static native boolean jniHasRouteOverviewAppearance(long searchBarHandle);

  public static native String jniGetFilterValue(long searchBarHandle);

  public static native String jniGetLeftButtonLabel(long searchBarHandle);

  public static native String jniGetRightButtonLabel(long searchBarHandle);

  public static native String jniGetFilterHint(long searchBarHandle);

  public static native byte[] jniGetFilterIcon(long searchBarHandle, int width, int height);

  public static native byte[] jniGetRightButtonIcon(long searchBarHandle, int width, int height);

  public static native int jniGetPopupActionsCount(long searchBarHandle);

  public static native String jniGetPopupActionLabel(long searchBarHandle, int actionIndex);

  public static native byte[] jniGetPopupActionIcon(long searchBarHandle, int actionIndex, int width, int height);

  public static native boolean jniHasActionsPopup(long searchBarHandle);

  public static native byte[] jniGetLeftButtonIcon(long searchBarHandle, int width, int height);

  public static native void jniDidPushPopupAction(long searchBarHandle, int actionIndex);

  public static native void jniDidChangeFilterValue(long searchBarHandle, String value);

  public static native void jniDidTapFilter(long searchBarHandle);

  public static native void jniDidPushRightButton(long searchBarHandle);

  public static native void jniDidPushLeftButton(long searchBarHandle);

  public static native void jniNotifyCloseView(long searchBarHandle);
}
