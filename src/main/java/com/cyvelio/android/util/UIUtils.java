/*
 * Static helpers shared by the app's UI: unit conversion (dp, mm and dimension resources to
 * pixels), byte-count formatting, bitmaps and alpha-blended drawables built from raw pixel data,
 * span-scaled text, and text or screen measurement. Most helpers reach resources and the window
 * service through GEMApplication.getInstance(), so the application object must exist before they
 * run. This includes the first time any of the size enums is touched.
 * setEditTextClearIconCompoundDrawables wires touch, text and focus listeners that together show,
 * hide and act on a clear icon, placed according to IS_LTR_SCRIPT.
 */
package com.cyvelio.android.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Locale;

public class UIUtils
{
	/**
	 * Evaluated once when the class loads, from the default locale's language code. The four
	 * listed codes count as right-to-left, and a later locale change does not update it. The
	 * clear-icon code uses it to pick the right or left compound drawable slot.
	 */
	public static boolean IS_LTR_SCRIPT	= !Locale.getDefault().getLanguage().equals("ar") &&
											  !Locale.getDefault().getLanguage().equals("iw") &&
											  !Locale.getDefault().getLanguage().equals("ur") &&
											  !Locale.getDefault().getLanguage().equals("fa");
	/**
	 * Chooses the unit by thresholds of 2^30, 2^20 and 2^10 bytes, with two decimals for GB and
	 * MB, one for KB and none for bytes, then appends a space and the localized unit string.
	 * Example: 1572864 bytes is at least 1048576, and 1572864/1048576 = 1.5, giving "1.5" followed
	 * by the megabyte string. The same threshold chain appears in both appends and must stay in
	 * step.
	 */
	public static final String formatBytes(Context context, long bytes)
	{
		float f = bytes;
		StringBuffer result = new StringBuffer();
		result.append((f >= 1.0737418E9f) ? (Object) UIUtils.round(f / 1.0737418E9f, 2):
			(f >= 1048576f) ? (Object) UIUtils.round(f / 1048576f, 2) : (f >= 1024f) ? 
			(Object) UIUtils.round(f / 1024f, 1) : (Object) UIUtils.round(f, 0)).append(' ');
		result.append(context.getText((f >= 1.0737418E9f) ? R.string.eStrGigaByte :
			(f >= 1048576f) ? R.string.eStrMegaByte : (f >= 1024f) ? R.string.eStrKiloByte :
			R.string.eStrByte));
		return result.toString();
	}
	
	/**
	 * Cuts the decimal text of f rather than rounding it, keeping at most decimalPlaces digits
	 * after the point, then drops trailing zeros and a bare point. Examples: 1.56f with 1 gives
	 * "1.5"; 2.0f with 1 walks "2.0" back to "2"; 512f with 0 starts at the '.' of "512.0" and
	 * gives "512". 46 is the character code of '.'.
	 */
	public static final String round(float f, int decimalPlaces) 
	{
		String str = String.valueOf(f);
		int dotIndex = str.indexOf(46);
		int lastIndex = dotIndex + decimalPlaces;
		if (lastIndex >= str.length()) {
			lastIndex = str.length() - 1;
		}
		// strip trailing zeros and a dangling decimal point
		while (str.charAt(lastIndex) == '0' && lastIndex > dotIndex - 1 || str.charAt(lastIndex) == '.') {
			--lastIndex;
		}
		return str.substring(0, lastIndex + 1);
	}
	
	/**
	 * Converts density-independent pixels to pixels with the current display metrics and truncates
	 * the result; at density 2.0, 16 dp gives 32.
	 */
	public static int getSizeInPixels(int sizeInDp) {
		WindowManager wm = (WindowManager)GEMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, metrics);
	}

	/**
	 * Same conversion as the int overload but keeps the fractional result, so 10.5 dp at density
	 * 1.5 gives 15.75.
	 */
	public static float getSizeInPixels(float sizeInDp) {
		WindowManager wm = (WindowManager)GEMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, metrics);
	}

	/**
	 * Converts millimetres to pixels using the display's physical dpi from the metrics, truncated
	 * to an int.
	 */
	public static int getSizeInPixelsFromMM(int mm) {
		WindowManager wm = (WindowManager)GEMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, metrics);
	}
	
	/**
	 * Returns the logical density factor, such as 1.0 at 160 dpi and 2.0 at 320 dpi.
	 */
	public static float getScreenDensity() {
		WindowManager wm = (WindowManager)GEMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * Resolves a dimension resource to whole pixels as Resources.getDimensionPixelSize does,
	 * rounding and keeping any nonzero size at least one pixel.
	 */
	public static int getSizeInPixelsFromRes(int resId)
	{
		return GEMApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(resId);
	}
	
	public static String getStringFromRes(int resId)
	{
		return GEMApplication.getInstance().getApplicationContext().getResources().getString(resId);
	}
	
	/**
	 * Passing 1 for both base and parent base makes a value such as "50%" or "50%p" return 0.5.
	 */
	public static float getScaleFromRes(int resId)
	{
		return GEMApplication.getInstance().getApplicationContext().getResources().getFraction(resId, 1, 1);
	}
	
	/**
	 * Reads the bytes as 32-bit ARGB_8888 ints in native byte order, one int per pixel, row by
	 * row. bitmapData must therefore hold at least width*height*4 bytes, or IntBuffer.get throws
	 * BufferUnderflowException. Returns null for null data or a non-positive side. The bitmap is
	 * marked at the default density, so it is scaled when drawn at a higher density.
	 */
	public static Bitmap createBitmap(byte[] bitmapData, int width, int height)
	{
		Bitmap bmp = null;
		if (bitmapData != null && width > 0 && height > 0)
		{
	        ByteBuffer buf = ByteBuffer.wrap(bitmapData); 
	        buf.order(ByteOrder.nativeOrder());
	        IntBuffer intBuf = buf.asIntBuffer();

			int[] data = new int[width * height];
			intBuf.get(data);
			bmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
			bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		}
		return bmp;
	}
	
	/**
	 * Returns null when sourceBmp is null. With no context, a zero size or alpha above 250, the
	 * source is wrapped unchanged, so such alpha counts as fully opaque. Otherwise the source is
	 * drawn at the top-left of a new width by height bitmap through a paint with that alpha,
	 * cropped or padded with empty space when the sizes differ.
	 */
	public static BitmapDrawable getAlphaDrawable(Context context, Bitmap sourceBmp, int alpha, int width, int height)
	{
		BitmapDrawable bmpDrawable = null;	
		if (sourceBmp != null)
		{
			if (context == null || width == 0 || height == 0 || alpha > 250)
			{
				bmpDrawable = new BitmapDrawable(sourceBmp);
			}
			else
			{
				Paint paint = new Paint();
				paint.setAlpha(alpha);
				// Clearing density on both bitmaps stops Canvas.drawBitmap from rescaling the
				// source between densities; this also changes the caller's bitmap.
				sourceBmp.setDensity(Bitmap.DENSITY_NONE);
				Bitmap destBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				destBmp.setDensity(Bitmap.DENSITY_NONE);
				Canvas canvas = new Canvas(destBmp);
				canvas.drawBitmap(sourceBmp, 0, 0, paint);
				bmpDrawable = new BitmapDrawable(context.getResources(), destBmp);
			}
		}
		return bmpDrawable;
	}
	
	/**
	 * ALPHA_8 keeps only an alpha channel per pixel; returns null for a non-positive side.
	 */
	public static Bitmap getTransparentBitmap(int width, int height)
	{
		if (width > 0 && height > 0)
			return Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		else
			return null;
	}
	
	/**
	 * scaleSize here is a fraction resource id, read through getScaleFromRes, not a scale value.
	 */
	public static SpannableStringBuilder getResizedText(int stringResourceValue, int scaleSize)
	{
		return _getResizedText(getStringFromRes(stringResourceValue), scaleSize);
	}
	
	public static SpannableStringBuilder getResizedText(String text, int scaleSize)
	{
		return _getResizedText(text, scaleSize);
	}
	
	/**
	 * The Large and XLarge variants fix the fraction resource to the dialog text scales, resolving
	 * a string resource first when given an id.
	 */
	public static SpannableStringBuilder getLargeResizedText(int stringResourceValue)
	{
		return getLargeResizedText(getStringFromRes(stringResourceValue));
	}
	public static SpannableStringBuilder getXLargeResizedText(int stringResourceValue)
	{
		return getXLargeResizedText(getStringFromRes(stringResourceValue));
	}
	
	public static SpannableStringBuilder getLargeResizedText(String text)
	{
		return _getResizedText(text, R.fraction.gem_dialog_text_size_large_scale);
	}
	public static SpannableStringBuilder getXLargeResizedText(String text)
	{
		return _getResizedText(text, R.fraction.gem_dialog_text_size_xlarge_scale);
	}
	
	/**
	 * Returns null for null text. Both spans cover the whole string with SPAN_EXCLUSIVE_INCLUSIVE,
	 * so text later appended at the end takes the same normal style and relative size, while text
	 * inserted at the start does not.
	 */
	public static SpannableStringBuilder _getResizedText(String text, int scaleSize)
	{
		if (text == null)
			return null;
		
		float scale = getScaleFromRes(scaleSize);
		SpannableStringBuilder notificationText = new SpannableStringBuilder(text);
		StyleSpan normalText = new StyleSpan(Typeface.NORMAL);
		RelativeSizeSpan largeText = new RelativeSizeSpan(scale);
		notificationText.setSpan(normalText, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		notificationText.setSpan(largeText, 0 , text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return notificationText;
	}
	
	/**
	 * Takes the scale value directly. A call with an int literal such as 2 resolves to the int
	 * overload instead and is treated as a resource id, so pass 2f to get double size.
	 */
	public static SpannableStringBuilder getResizedText(String text, float scale)
	{
		if (text == null)
			return null;
		
		SpannableStringBuilder notificationText = new SpannableStringBuilder(text);
		StyleSpan normalText = new StyleSpan(Typeface.NORMAL);
		RelativeSizeSpan largeText = new RelativeSizeSpan(scale);
		notificationText.setSpan(normalText, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		notificationText.setSpan(largeText, 0 , text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return notificationText;
	}
	
	/**
	 * Maps app orientation choices to ActivityInfo constants; the two sensor modes allow either
	 * direction of portrait or of landscape.
	 */
	public static enum ScreenOrientation
	{
		ESOPortrait 		(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
		ESOLandscape 		(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
		ESOFullSensors(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		public int orientation;
		private ScreenOrientation(int orientation)
		{
			this.orientation = orientation;
		}
	}
	
	/**
	 * Each constant's size is resolved to pixels once, when the enum class is first initialized.
	 * It therefore needs the application to exist and does not follow later configuration changes.
	 * The same holds for IconSizes, DialogSizes and SliderHeights.
	 */
	public static enum ListItemSizes
	{
		smallHeight			(R.dimen.listItemHeight),
		mediumHeight		(R.dimen.listItemHeightMedium),
		mediumHeightDetailed(R.dimen.listItemHeightMediumDetailedTextWrap),
		mediumHeightSimple	(R.dimen.listItemHeightMediumSimpleTextWrap),
		largeHeight			(R.dimen.listItemHeightLarge);
		
		public int size;
		private ListItemSizes(int resId)
		{
			this.size = UIUtils.getSizeInPixelsFromRes(resId);
		}
	}
	
	public static enum IconSizes
	{
		genericIcon 		(R.dimen.genericIconSize),
		genericIconSmall 	(R.dimen.genericIconSmallSize),
		genericStatusIcon 	(R.dimen.genericStatusIconSize),
		genericButtonIcon 	(R.dimen.genericButtonImageSize),
		headerContentImage 	(R.dimen.headerContentImageSize),
		actionBarIcon		(R.dimen.gem_actionItemIconSize),
		noDataLogo			(R.dimen.gemLogoNoDataSize),
		badgeIcon			(R.dimen.badgeImageSize),
		carModeGridIcon		(R.dimen.carModeGridIconSize),
		horizontalScrollIcon (R.dimen.horizontalScrollIconSize),
		stampSize			(R.dimen.stamp_size),
		navigationIcon		(R.dimen.navigationIconSize),
		signPostIcon		(R.dimen.signPostIconSize);

		public int size;
		private IconSizes(int resId)
		{
			this.size = UIUtils.getSizeInPixelsFromRes(resId);
		}
	}
	
	public static enum DialogSizes
	{
		iconWidth 				(R.dimen.gem_dialogIconWidth),
		iconHeight				(R.dimen.gem_dialogIconHeight);

		public int size;
		private DialogSizes(int resId)
		{
			this.size = UIUtils.getSizeInPixelsFromRes(resId);
		}		
	}
	
	public static enum SliderHeights
	{
		left_right_margin 				(R.dimen.slider_margin_back_btn),
		topMarginHeaderTitle			(R.dimen.fragment_top_margin),
		headerAdressSecondLineHeight 	(R.dimen.header_adress_second_line_height), 
		headerAdressFirstLineHeight  	(R.dimen.header_adress_first_line_height),
		buttonsHeight			     	(R.dimen.buttons_height),
		gemActionBarHeight			 	(R.dimen.gem_action_bar_height),
		headerTitleMarginRight		 	(R.dimen.header_title_margin_right),
		locationLogoSize			 	(R.dimen.location_logo_size),
		sliderMargin					(R.dimen.slider_margin),
		noHeaderFragmentHeight			(R.dimen.no_header_fragment_height),
		backExitBtnSize					(R.dimen.back_exit_btn_size),
		sliderCompatPadding				(R.dimen.slider_compat_padding),
		/**
		 * sliderItemHeight uses the same dimension resource as ListItemSizes.mediumHeight.
		 */
		sliderItemHeight				(R.dimen.listItemHeightMedium),
		locationDetailsTopLayoutMinHeight (R.dimen.location_details_top_layout_min_height),
		reportButtonIconSize			 (R.dimen.report_button_icon_size);
		
		public int size;
		private SliderHeights(int resId)
		{
			size = UIUtils.getSizeInPixelsFromRes(resId);
		}
	}
	
	/**
	 * Extract channels from a packed int with alpha in the top byte, then blue, then green, and
	 * red in the low byte, the reverse of Android's Color red/blue order. Example: 0x80102030
	 * gives alpha 0x80, blue 0x10, green 0x20, red 0x30.
	 */
	public static int GEMA_COLOR(int c) {return ((c >> 24) & 0xFF);}
	public static int GEMB_COLOR(int c) {return ((c >> 16) & 0xFF);}
	public static int GEMG_COLOR(int c) {return ((c >> 8)  & 0xFF);}
	public static int GEMR_COLOR(int c) {return ((c >> 0)  & 0xFF);}
	
	/**
	 * True only for one manufacturer and two model names, matched case-insensitively.
	 * getScreenSize uses it to keep the height correction in full-screen mode on those devices.
	 */
	private static boolean shouldApplyHeightCorrectionInFullScreenMode() {		
		return (Build.MANUFACTURER != null && Build.MODEL != null) && 
				(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && 
				(Build.MODEL.equalsIgnoreCase("Mi 9T Pro") || Build.MODEL.equalsIgnoreCase("Redmi K20 Pro")));
	}
	
	/**
	 * Only a positive value is added to the portrait height; -1 or any other non-positive value
	 * means no correction.
	 */
	public static int sCorrectionHeight = -1;
	/**
	 * Returns width and height in pixels from the application's display metrics, or zeros when
	 * resources or metrics are missing. Example: with metrics 1080x2130 and sCorrectionHeight 210,
	 * in portrait and not full-screen, the height becomes 2340.
	 */
	public static int[] getScreenSize() {	
		int[] result = new int[2];
		GEMApplication application = GEMApplication.getInstance();
		if (application.getResources() == null || application.getResources().getDisplayMetrics() == null) {
			result[0] = 0;
			result[1] = 0;
			return result;
		}
		DisplayMetrics metrics = GEMApplication.getInstance().getResources().getDisplayMetrics();
		result[0] = metrics.widthPixels;
		result[1] = metrics.heightPixels;
		
		
		// Applied only in portrait, where width is less than height.
		if (result[0] < result[1] && UIUtils.sCorrectionHeight > 0 && 
				(!GEMApplication.isFullScreenMode() || shouldApplyHeightCorrectionInFullScreenMode())) {			
			result[1] += UIUtils.sCorrectionHeight;
		}
		
		
		// On API 17 and older, outside full-screen mode, the map activity's status bar height is
		// subtracted when that activity exists.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 && !GEMApplication.isFullScreenMode()) {
			MainMapActivity mapActivity = Native.getMapActivity();			
			if (mapActivity != null) {
				result[1] -= mapActivity.getStatusBarHeight();
			}
		}
		
		return result;
	}
	
	/**
	 * Each flag installs one listener. A second call with a flag set replaces the earlier touch or
	 * focus listener but adds another text watcher. Clearing through setText(null) also fires any
	 * installed watcher, which then removes the icon. Removal uses
	 * setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0), which drops all four compound
	 * drawables, not only the icon.
	 */
	public static void setEditTextClearIconCompoundDrawables(final EditText editText, boolean bSetTouchListener, boolean bSetTextChangedListener, boolean bSetOnFocusChangedListener)
	{
		if (editText != null)
		{
			if (bSetTouchListener)
			{
				editText.setOnTouchListener(new OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Only the touch-down event is inspected. Returning false in every case
						// lets the EditText still handle the event for focus and cursor placement.
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							Drawable[] compoundDrawables = editText.getCompoundDrawables();
							if (compoundDrawables != null)
							{
								if (IS_LTR_SCRIPT)
								{
									if (compoundDrawables.length > 2 && compoundDrawables[2] != null && 
											compoundDrawables[2].getBounds() != null)
									{
										// Hit test in view coordinates against the drawable's
										// width, ignoring padding. For example, a 600-pixel-wide
										// field with a 48-pixel icon clears on any x of 552 or
										// more.
										if(event.getX() >= (editText.getWidth() - compoundDrawables[2].getBounds().width()))
										{
											editText.setText(null);
											return false;
										}
									}
								}
								else
								{
									if (compoundDrawables.length > 0 && compoundDrawables[0] != null && 
											compoundDrawables[0].getBounds() != null)
									{
										if(event.getX() <= compoundDrawables[0].getBounds().width())
										{
											editText.setText(null);
											return false;										
										}
									}
								}
							}
							// Without a focus listener nothing else shows the icon on touch, so
							// the touch itself adds it when there is text and no compound drawable
							// is set yet.
							if(!bSetOnFocusChangedListener)
							{
								if (editText.getText() != null && editText.getText().length() > 0)
								{
									boolean allCompoundDrawablesAreNull = true;
									if (compoundDrawables != null)
									{
										for (int i = 0; i < compoundDrawables.length; i++)
										{
											if (compoundDrawables[i] != null)
											{
												allCompoundDrawablesAreNull = false;
												break;
											}
										}
									}
									if (allCompoundDrawablesAreNull)
									{
										Drawable clearIcon = GEMApplication.getInstance().getResources().getDrawable(R.drawable.gem_clear);
										// On the day theme the clear icon is tinted dark gray;
										// with night colors it keeps its own colors.
										if(!ThemeManager.areNightColorsSet()) {
											clearIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
										}
										if (IS_LTR_SCRIPT)
											editText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
										else
											editText.setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
									}
								}
							}
						}
						return false;
					}
				});
			}
			if(bSetTextChangedListener)
			{
				editText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void afterTextChanged(Editable editableText)
					{
						// Empty text removes the drawables. Non-empty text shows the icon only
						// while focused and only when no compound drawable is present, so an icon
						// already shown is not set again.
						if(editableText == null || editableText.length() == 0)
						{
							editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						else
						{
							if(editText.hasFocus())
							{
								Drawable[] compoundDrawables = editText.getCompoundDrawables();
								boolean allCompoundDrawablesAreNull = true;
								if (compoundDrawables != null)
								{
									for (int i = 0; i < compoundDrawables.length; i++)
									{
										if (compoundDrawables[i] != null)
										{
											allCompoundDrawablesAreNull = false;
											break;
										}
									}
								}
								if (allCompoundDrawablesAreNull)
								{
									Drawable clearIcon = GEMApplication.getInstance().getResources().getDrawable(R.drawable.gem_clear);
									if(!ThemeManager.areNightColorsSet()) {
										clearIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
									}
									if (IS_LTR_SCRIPT)
										editText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
									else
										editText.setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
								}
							}
							else
								editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3)
					{
					}
					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3)
					{
					}
				});
			}
			if(bSetOnFocusChangedListener)
			{
				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
	
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Gaining focus puts the caret after the last character and shows the icon
						// if there is text. Losing focus moves the caret to the start and removes
						// all compound drawables.
						if(hasFocus)
						{
							if (editText.getText() != null)
								editText.setSelection(editText.getText().length());
							if(editText.getText() != null && editText.getText().length() > 0)
							{
								Drawable clearIcon = GEMApplication.getInstance().getResources().getDrawable(R.drawable.gem_clear);
								if(!ThemeManager.areNightColorsSet()) {
									clearIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
								}
								if (IS_LTR_SCRIPT)
									editText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
								else
									editText.setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
							}
						}
						else
						{
							editText.setSelection(0);
							editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}
				});
			}
		}	
	}
	
	/**
	 * Measures an off-screen TextView with the width capped at screenWidthPixels and the height
	 * unbounded, so long text wraps and the returned height covers all lines. textHeightDp is
	 * applied in sp units, and typeface is a style such as Typeface.BOLD on the default family.
	 * Returns width, then height, in pixels.
	 */
	public static int[] getTextDimensions(Context context, CharSequence text, 
			int textHeightDp, int screenWidthPixels, int typeface)
	{
		int[] dimensions = new int[2];
		TextView tView = new TextView(context);
		tView.setTypeface(null, typeface);
		tView.setText(text, BufferType.SPANNABLE);
		tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textHeightDp);
		tView.measure (MeasureSpec.makeMeasureSpec(screenWidthPixels, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		dimensions[0] = tView.getMeasuredWidth();
		dimensions[1] = tView.getMeasuredHeight();
		return dimensions;
	}
}
