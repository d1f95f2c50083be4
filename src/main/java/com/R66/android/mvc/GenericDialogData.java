/*
 * Exposes a native dialog, identified by a view id, to Java callers. Each public accessor or
 * notifier wraps one native method in an anonymous EngineCall whose callEngine passes the stored
 * viewId and returns what execute() yields. Text and checkbox state are read from the native side,
 * while presses, checkbox changes and closing are reported back.
 */
package com.R66.android.mvc;

import com.R66.android.engine.EngineCall;

public class GenericDialogData {

	/**
	 * Handle passed to every native method; it is set only by the constructor, so an instance
	 * always addresses the same native view.
	 */
	private long viewId;

	public GenericDialogData(long viewId) {
		this.viewId = viewId;
	}

	public native void jniNotifyClosedDialog(long viewId);

	public native String jniGetButtonLabel(long viewId, int index);

	public native void jniNotifyButtonPressed(long viewId, int index);

	public native int jniGetButtonsCount(long viewId);

	public native String jniGetTitle(long viewId);

	public native String jniGetMessage(long viewId);

	public native boolean jniHasBusyIndicator(long viewId);

	public static native boolean jniOnHardwareButtonPressed(long viewId,
			int button);

	public native boolean jniHasCheckBox(long viewId);

	public native void jniNotifyCheckBoxStateChanged(long viewId, boolean checked);

	public native boolean jniIsCheckBoxChecked(long viewId);

	public native String jniGetCheckBoxText(long viewId);

	public long getViewId() {
		return viewId;
	}

	public String getTitle() {
		return new EngineCall<String>() {
			protected String callEngine() {
				return jniGetTitle(viewId);
			}
		}.execute();
	}

	public String getMessage() {
		return new EngineCall<String>() {
			protected String callEngine() {
				return jniGetMessage(viewId);
			}
		}.execute();
	}

	public int getButtonsCount() {
		return new EngineCall<Integer>() {
			protected Integer callEngine() {
				return jniGetButtonsCount(viewId);
			}
		}.execute();
	}

	public String getButtonLabel(final int index) {
		// index is final so the anonymous EngineCall can capture it.
		return new EngineCall<String>() {
			protected String callEngine() {
				return jniGetButtonLabel(viewId, index);
			}
		}.execute();

	}

	/**
	 * The returned true only satisfies the EngineCall type parameter; execute()'s result is
	 * discarded.
	 */
	public void notifyButtonPressed(final int button) {
		new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				jniNotifyButtonPressed(viewId, button);
				return true;
			}
		}.execute();
	}

	/**
	 * Takes no parameters, so the call inside resolves to the native overload taking viewId rather
	 * than recursing into this method.
	 */
	public void jniNotifyClosedDialog() {
		new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				jniNotifyClosedDialog(viewId);
				return true;
			}
		}.execute();
	}

	public Boolean hasBusyIndicator() {
		Boolean retval = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return jniHasBusyIndicator(viewId);
			}
		}.execute();
		// The code allows execute() to yield null; that case counts as no busy indicator.
		if (retval == null) {
			return false;
		}
		return retval;
	}

	public Boolean onHardwareButtonPressed(final int button_code) {
		return new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				// The ternary only turns the primitive result into the Boolean passed through
				// execute().
				return jniOnHardwareButtonPressed(viewId, button_code) ? true
						: false;
			}
		}.execute();
	}

	public Boolean hasCheckBox() {
		return new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return jniHasCheckBox(viewId);
			}
		}.execute();
	}

	public String getCheckBoxText() {
		return new EngineCall<String>() {
			protected String callEngine() {
				return jniGetCheckBoxText(viewId);
			}
		}.execute();
	}

	public boolean isCheckBoxChecked() {

		Boolean ret = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return jniIsCheckBoxChecked(viewId);
			}
		}.execute();

		// Same null-to-false fallback as hasBusyIndicator, so callers always get a primitive.
		return ret != null ? ret : false;
	}

	public void notifyCheckBoxStateChanged(final boolean checked) {
		new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				jniNotifyCheckBoxStateChanged(viewId, checked);
				return true;
			}
		}.execute();
	}

}
