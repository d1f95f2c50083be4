/*
 * Formats {0}-style MessageFormat patterns, prefixes each message with the simple name of the
 * caller's class, drops messages below the current level, and writes the rest to logcat or, while
 * native logging is on, to the engine through Native.JNIPrintLog. The settings are static and
 * shared by every caller. The level and the native flag are volatile, so a change made on one
 * thread reaches logging on others.
 */
package com.cyvelio.android.logging;

import android.app.Application;
import android.util.Log;

import com.cyvelio.android.BuildConfig;
import com.cyvelio.android.engine.Native;

import java.text.MessageFormat;

/**
 * The application's log: messages are {0}-style patterns (MessageFormat) tagged with the caller's class, filtered by
 * the current level and written to logcat, or to the engine's log once the engine has been loaded.
 */
public final class GEMLog {

	public enum Level {
		VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

		private final int priority;

		Level(int priority) {
			this.priority = priority;
		}

		public int getPriority() {
			return priority;
		}
	}

	private static volatile Level logLevel = Level.DEBUG;
	private static volatile boolean useNativeLogger;
	private static Application application;

	private GEMLog() {
	}

	public static void setApplication(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}

	public static void setLogLevel(Level level) {
		logLevel = level;
	}

	public static Level getLogLevel() {
		return logLevel;
	}

	public static void setUseNativeLogger(boolean useNative) {
		useNativeLogger = useNative;
	}

	public static void debug(Object source, String message, Object... args) {
		log(Level.DEBUG, source, message, args);
	}

	public static void info(Object source, String message, Object... args) {
		log(Level.INFO, source, message, args);
	}

	public static void warn(Object source, String message, Object... args) {
		log(Level.WARN, source, message, args);
	}

	public static void error(Object source, String message, Object... args) {
		log(Level.ERROR, source, message, args);
	}

	private static void log(Level level, Object source, String message, Object[] args) {
		// Compares Android priorities: at the default DEBUG level (3), a VERBOSE message (2) is
		// dropped and an INFO message (4) passes.
		if (level.priority < logLevel.priority) {
			return;
		}
		Class<?> cls = source == null ? GEMLog.class : source instanceof Class ? (Class<?>) source : source.getClass();
		String text = "[" + cls.getSimpleName() + "] " + format(message, args);
		// A Throwable given as the last argument also adds its stack trace to the text. It still
		// takes part in formatting as an ordinary argument.
		Throwable cause = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
				? (Throwable) args[args.length - 1] : null;
		if (cause != null) {
			text += "\n" + Log.getStackTraceString(cause);
		}
		if (useNativeLogger) {
			try {
				Native.JNIPrintLog(level.priority, text);
				return;
			} catch (UnsatisfiedLinkError e) {
				// If the native library is not linked, native logging is switched off until
				// setUseNativeLogger turns it on again. This message then falls through to logcat
				// below.
				useNativeLogger = false;
			}
		}
		Log.println(level.priority, BuildConfig.LOG_PATTERN, text);
	}

	private static String format(String message, Object[] args) {
		if (args == null || args.length == 0) {
			return String.valueOf(message);
		}
		try {
			return MessageFormat.format(message, args);
		} catch (IllegalArgumentException e) {
			return message + " " + java.util.Arrays.toString(args);
		}
	}
}
