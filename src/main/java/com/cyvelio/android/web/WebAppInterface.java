/*
 * Bridges a WebView page and the app in both directions. Page scripts call the annotated methods
 * to show alert or confirm dialogs, or to hand a data string to the native engine. callJavaScript
 * works the other way: it builds a guarded script call from a method name and arguments and runs
 * it in a given WebView. Dialogs are built on the calling thread and then created and shown on the
 * main thread by showOnMainThread.
 */
package com.cyvelio.android.web;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.engine.Native;

public class WebAppInterface
{
	private static final String TAG = "WebAppInterface";

	/**
	 * Every dialog builder uses this context; the constructor rejects null, so later builders
	 * never receive a null context.
	 */
	private Context context;

	public WebAppInterface(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException(
					"Context cannot be null for Web interface");
		}
		this.context = context;
	}

	@JavascriptInterface
	public void showAlert(String title, String message)
	{
		showOnMainThread(new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message));
	}

	@JavascriptInterface
	public void showConfirm(String title, String message)
	{
		// One CancelListener handles a back or outside cancel, and another handles the negative
		// button. Neither of them, nor the positive listener, passes a result back to the page;
		// they only log.
		showOnMainThread(new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setOnCancelListener(new CancelListener())
				.setNegativeButton("Cancel", new CancelListener())
				.setPositiveButton("Ok", new PositiveListener()));
	}

	/**
	 * Page scripts call the bridge on the WebView's bridge thread, so the dialog is created and
	 * shown on the main thread, as a window of the page's activity (the context).
	 */
	private void showOnMainThread(final AlertDialog.Builder builder)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog dialog = builder.create();
				// The window type is set before show(), because show() adds the window with
				// whatever type it has at that moment.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
				dialog.show();
			}
		});
	}

	private class PositiveListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Log.d(TAG, "PositiveListener - onClick");
		}
	}

	private class CancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			Log.d(TAG, "CancelListener - onCancel");
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Log.d(TAG, "CancelListener - onClick");
		}
	}



	@JavascriptInterface
	public void pushData(String data)
	{
		// Line breaks are flattened to spaces so the payload stays on one log line; the unchanged
		// string is what goes to the native side.
		Log.d(TAG, String.format("pushData: %s", data.replace("\r\n", " ").replace("\n", " ")));
		Native.setWebAppData(data);
	}

	/**
	 * Example: methodName "onResult" with params ("a'b", 3) gives
	 * try{onResult('a\'b',3)}catch(error){console.error(error.message);}, prefixed with
	 * "javascript:" before KitKat. Non-string params are appended through their string form, so
	 * they must already be valid JavaScript; a null param becomes the literal null.
	 */
	public static void callJavaScript(WebView webView, String methodName, Object... params)
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		// evaluateJavascript exists from KitKat on; older versions run the code by loading it as a
		// javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			stringBuilder.append("try{");
		}
		else
		{
			stringBuilder.append("javascript:try{");
		}
		stringBuilder.append(methodName);
		stringBuilder.append("(");
		String separator = "";
		for (Object param : params)
		{
			stringBuilder.append(separator);
			boolean isString = param instanceof String;
			if (isString)
			{
				stringBuilder.append("'");
			}
			stringBuilder.append(isString ? escapeForJavaScript((String) param) : param);
			if (isString)
			{
				stringBuilder.append("'");
			}
			separator = ",";
		}
		// A throw inside the page function is caught here and logged to the page console, so it
		// does not escape the injected call.
		stringBuilder.append(")}catch(error){console.error(error.message);}");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// The result of the evaluation is ignored.
			webView.evaluateJavascript(stringBuilder.toString(), new ValueCallback<String>()
			{
				@Override
				public void onReceiveValue(String s)
				{

				}
			});
		}
		else
		{
			webView.loadUrl(stringBuilder.toString());
		}
	}

	/**
	 * Escapes the characters that would end a single-quoted JavaScript string literal.
	 */
	private static String escapeForJavaScript(String value)
	{
		// Backslashes are doubled first; doing it after the quote escape would also double the
		// backslash just added before each quote.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
