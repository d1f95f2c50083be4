package com.cyvelio.magicearth.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.ILifeCycleObserver;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.CommonUIDialogRequest;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.FakeActivity;
import com.cyvelio.magicearth.util.CommonUIConstants;

/**
 * Handles and processes network connection request
 */
public final class StartupNetworkConnectionRequest extends CommonUIDialogRequest {

	/**
	 * Represents a dialog event handler for network connection dialogs
	 */
	private static final class RequestHandler implements DialogInterface.OnClickListener,
			DialogInterface.OnDismissListener, ILifeCycleObserver {
		/**
		 * Represents the corresponding dialog ID
		 */
		static final int REQUEST_DIALOG_ID = 115;

		private final StartupNetworkConnectionRequest request;

		/**
		 * Creates the object with a specific network connection request
		 * 
		 * @param request
		 *            the network connection request corresponding to the dialog
		 */
		public RequestHandler(StartupNetworkConnectionRequest request) {
			this.request = request;
		}

		/**
		 * Handles Settings/Cancel buttons click
		 */
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Registers as a lifecycle observer before leaving, so that returning from the
			// settings screen is seen in activityOn. No answer is sent until then.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// "Settings" button is clicked
				// open network settings
				final Intent wirelessSystemSettingsIntent = NetworkingManager.getSystemWirelessSettingsIntent();
				R66Application app = R66Application.getInstance();
				app.addLifeCycleObserver(this);
				dialogInterface.dismiss();
				request.getActivity().startActivity(wirelessSystemSettingsIntent);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// "Cancel" button is clicked
				// send "NO to this request" notification
				request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
				dialogInterface.dismiss();
			}
		}

		/**
		 * Handles the dialog dismissing.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Removes the managed dialog so a later showing is built anew by getDialog.
			request.getActivity().removeDialog(REQUEST_DIALOG_ID);
		}

		@Override
		public void activityOn(boolean on) {
			// Returns while FakeActivity is on top, and the observer stays registered until a real
			// activity comes back.
			Activity activity = Native.getTopActivity();
			if (activity instanceof FakeActivity) {
				// ignore while the fake activity is on top
				return;
			}

			// Only the return to the foreground is handled, and the observer stays registered
			// until then.
			if (!on) {
				// ignore
				return;
			}
			R66Application app = R66Application.getInstance();
			// Unregistered so one return from settings is handled only once.
			app.removeLifeCycleObserver(this);
			if (request.networkingManager.isConnected()) {
				// send "YES to this request" notification
				request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
			} else {
				// the user came from the settings activity, show dialog again
				Dialog dialog = request.getDialog(request.getActivity());
				dialog.show();
			}

		}
	}

	private static final int NETWORK_CONNECTION_WAIT_TIMOUT = 5000;

	/**
	 * Implements all event listeners for the dialogs corresponding to the
	 * request
	 */
	private final RequestHandler requestHandler = new RequestHandler(this);

	/**
	 * an instance of the networking manager
	 */
	private final NetworkingManager networkingManager = NetworkingManager.getInstance();

	/**
	 * indicates whether the dialog has been already shown for this request
	 */
	private boolean hasShownDialog = false;

	/**
	 * Creates the handle with a specific listener ID and uiLisetener
	 * 
	 * @param listenerID
	 *            the listener ID
	 * @param uiRequestListener
	 *            the UI request listener
	 */
	public StartupNetworkConnectionRequest(int listenerID, CommonUIDialogRequest.IUiRequestListener uiRequestListener) {
		// The dialog ID must equal REQUEST_DIALOG_ID, or getDialog returns null.
		super(listenerID, 115, uiRequestListener);
	}

	@Override
	public final boolean preExecute(R66Activity activity) {

		boolean showRequestDialog = true;
		// Already connected means a positive answer with no dialog.
		if (networkingManager.isConnected()) {
			// send "YES to this request"
			sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
			return false;
		}
		// only one dialog can be served
		if (hasShownDialog) {
			// send "NO to this request"
			sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
			return false;
		}

		return showRequestDialog;
	}

	/**
	 * Sends the UI response back to the engine
	 * 
	 * @param uiResponceType
	 *            the type of the UI response
	 */
	@Override
	public final void sendUIResponse(CommonUIConstants.TConfirmationType uiResponceType) {
		R66Log.info(this.getClass(), "StartupNetworkConnectionRequest::sendUIResponse( " + uiResponceType.name() + " )",
				new Object[0]);
		// The base class also receives whether the engine is initialized at the moment of
		// answering.
		super.sendUIResponse(uiResponceType, R66Application.getInstance().getEngineManager().isEngineInitialized());
	}

	/**
	 * Creates specific dialogs for the request according to the current dialog
	 * ID.
	 * 
	 * @param activity
	 *            the dialog's host activity
	 * @return the created dialog
	 */
	@Override
	protected Dialog getDialog(Activity activity) {
		Dialog dialog = null;
		int dialogID = getDialogID();

		if (dialogID == RequestHandler.REQUEST_DIALOG_ID) {
			// Set when the dialog is built, even before it is shown.
			hasShownDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eStrErrMsgKResourceMissingTitle);
			builder.setMessage(R.string.eStrErrMsgKResourceMissing);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.eStrSettings, requestHandler);
			builder.setNegativeButton(R.string.eStrCancel, requestHandler);
			// Not cancelable, so the back key cannot dismiss it and the user must pick Settings or
			// Cancel.
			builder.setCancelable(false);
			final Dialog tempDlg = builder.create();
			tempDlg.setOnDismissListener(requestHandler);
			dialog = tempDlg;
		}

		return dialog;
	}

	/**
	 * Re-posts the request in order to later be invoked and processed again.
	 * 
	 * @param delay
	 *            if other than 0 then this is the delay of re-posting
	 */
	private final void repostRequest(int delay) {
		// A reposted request runs through preExecute again, so after the dialog has been built it
		// answers negative unless the device is connected.
		final Runnable requestRunnable = new Runnable() {
			@Override
			public void run() {
				R66Application app = R66Application.getInstance();
				app.getCommonUiRequestHandler().handleCommonUIRequest(StartupNetworkConnectionRequest.this);
			}
		};

		// delay is in milliseconds, and 0 posts without a delay.
		if (delay != 0) {
			R66Application app = R66Application.getInstance();
			app.getUIHandler().postDelayed(requestRunnable, delay);
		} else {
			R66Application app = R66Application.getInstance();
			app.getUIHandler().post(requestRunnable);
		}
	}
}
