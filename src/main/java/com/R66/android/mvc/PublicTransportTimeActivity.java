/*
 * Lets the user choose a date, a time and one of three modes (depart, arrive, last) for a public
 * transport query, then returns the choice through PublicTransportTimeViewData. onCreate picks a
 * layout for the current orientation, binds to the view data named by the intent's "r66.viewId"
 * extra, unpacks a reference time and calls refresh. refresh looks up the pickers and buttons in
 * whichever layout is current and re-applies their state and listeners. The selected mode and the
 * m_nPrev* fields are shared by refresh, the button listeners and onConfigurationChanged, so
 * picker values survive a layout swap and a return from the last mode.
 */
package com.R66.android.mvc;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.R66.android.R;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.R66.android.util.ThemeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PublicTransportTimeActivity extends R66GenericActivity
{
	/**
	 * Stays null when the intent carries no extras; refresh then binds nothing and no Done button
	 * is added.
	 */
	private PublicTransportTimeViewData m_data;
	/**
	 * Orientation of the layout currently inflated; onConfigurationChanged compares against it and
	 * only updates it after the new layout has been refreshed.
	 */
	private int m_orientation;
	/**
	 * 0 is depart, 1 is arrive, 2 is last; in mode 2 the pickers are forced to 23:59 today and
	 * disabled, and the Now button is disabled.
	 */
	private int m_selectedButtonIndex;
	private Button m_nowButton;
	private Button m_departButton;
	private Button m_arriveButton;
	private Button m_lastButton;
	private TimePicker m_timePicker;
	private DatePicker m_datePicker;

	// Used to memorize previous selected hour and minute for TimePicker for
	// each orientation - portrait/landscape:
	private int m_nPrevHour = -1;
	private int m_nPrevMinute = -1;

	// Used to memorize previous selected day, month and year for DatePicker
	// for each orientation - portrait/landscape:
	private int m_nPrevDay = -1;
	/**
	 * The date is restored only when day, month and year all differ from -1; the month uses the
	 * 0-based numbering of DatePicker and Calendar.
	 */
	private int m_nPrevMonth = -1;
	private int m_nPrevYear = -1;

	public PublicTransportTimeActivity()
	{
		super();
		// Depart mode until onCreate reads the selected item from the view data.
		m_selectedButtonIndex = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without an SD card or an initialized engine the activity returns with no layout set and
		// m_data null.
		if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized())
			return;
		if (getResources() != null && getResources().getConfiguration() != null)
			m_orientation = getResources().getConfiguration().orientation;
		else
		{
			// Fallback when no configuration is available: a square surface counts as portrait.
			if (Native.surfaceWidth <= Native.surfaceHeigth)
				m_orientation = Configuration.ORIENTATION_PORTRAIT;
			else
				m_orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		R66Log.debug(this, "PublicTransportTimeActivity.onCreate(): crtOrientation = " + m_orientation);
		if (m_orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.routes_date_time_view_land);
		else
			setContentView(R.layout.routes_date_time_view);
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			m_data = new PublicTransportTimeViewData(getIntent().getExtras().getLong("r66.viewId"));
			addActivityToStack(getIntent().getExtras().getLong("r66.activityId"), this);
			// Register current activity:
			m_data.registerPublicTransportTimeActivity(this);
			addDoneButtonToActionBar();
			// Any open style other than these two keeps the default transition.
			if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop)
			{
				overridePendingTransition(R.anim.activity_bottom_to_top_slide_in,
						R.anim.activity_close_exit_custom);
			}
			else if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromLeftToRight)
			{
				overridePendingTransition(R.anim.activity_left_to_right_slide_in,
						R.anim.activity_close_exit_custom);
			}
			m_selectedButtonIndex = m_data.getSelectedItem();
			// Get the reference time received:
			byte[] byteArrayTime = m_data.getReferenceTime();
			// The buffer holds five ints in native byte order (year, month, day, hour, minute, 20
			// bytes in all), and the month is shifted to 0-based, e.g. 3 becomes 2. A shorter
			// buffer throws BufferUnderflowException, which is caught: the fields read before the
			// failure keep their values and the rest stay -1.
			if (byteArrayTime != null)
			{
				try
				{
					ByteBuffer byteBuffer = ByteBuffer.wrap(byteArrayTime);
					if (byteBuffer != null)
					{
						byteBuffer.order(ByteOrder.nativeOrder());
						// year
						m_nPrevYear = byteBuffer.getInt();
						// month, 1-based in the buffer
						m_nPrevMonth = byteBuffer.getInt();
						if (m_nPrevMonth > 0)
							m_nPrevMonth--;
						// day
						m_nPrevDay = byteBuffer.getInt();
						// hour
						m_nPrevHour = byteBuffer.getInt();
						m_nPrevMinute = byteBuffer.getInt();
					}
				}
				catch (Exception e)
				{
					R66Log.error(this,
							"PublicTransportTimeActivity.onCreate(): e = " + (e != null ? e.getMessage() : ""));
				}
			}
		}
		// Runs even when m_data is null; refresh then does nothing because it checks m_data.
		refresh();
	}

	@Override
	protected void onDestroy()
	{
		R66Log.debug(this, "PublicTransportTimeActivity.onDestroy()!");
		super.onDestroy();
		if (m_data != null)
		{
			// Unregister current activity:
			m_data.unregisterPublicTransportTimeActivity(m_data.getViewId());
			// The activity is unregistered from the view data before the close is reported, and
			// the destroy timer starts only when notifyCloseView returns true.
			if (notifyCloseView())
				startDestroyActivityTimer();
		}
		removeActivityFromStack(this);
	}

	@Override
	public void destroyActivity()
	{
		// Reports the close only when the view data no longer has a view.
		if (m_data != null && m_data.getView() == null)
			m_data.notifyCloseView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		R66Log.debug(this, "PublicTransportTimeActivity.onConfigurationChanged(): crtOrientation = "
				+ m_orientation + ", newConfig.orientation = " + newConfig.orientation);
		// Only a real orientation change rebuilds the UI. The values are read from the old pickers
		// before setContentView replaces them, because refresh looks up fresh widgets. In mode 2
		// the pickers show the forced 23:59 today, so the values saved before entering that mode
		// are kept instead.
		if (m_orientation != newConfig.orientation)
		{
			if (m_selectedButtonIndex != 2)
			{
				if (m_timePicker != null)
				{
					m_nPrevHour = m_timePicker.getCurrentHour();
					m_nPrevMinute = m_timePicker.getCurrentMinute();
				}
				if (m_datePicker != null)
				{
					m_nPrevDay = m_datePicker.getDayOfMonth();
					m_nPrevMonth = m_datePicker.getMonth();
					m_nPrevYear = m_datePicker.getYear();
				}
			}
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				setContentView(R.layout.routes_date_time_view_land);
			else
				setContentView(R.layout.routes_date_time_view);
			refresh();
			m_orientation = newConfig.orientation;
		}
	}

	private void refresh()
	{
		// Everything is looked up in the current content view, so this must run after each
		// setContentView; it also runs again when leaving mode 2.
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.routes_date_time_container);
		if (mainLayout != null && m_data != null)
		{
			int nBgndResId = ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night
					: R.color.generic_form_view_root;
			mainLayout.setBackgroundResource(nBgndResId);
			m_timePicker = (TimePicker) mainLayout.findViewById(R.id.pt_time_picker);
			if (m_timePicker != null)
			{
				if (m_selectedButtonIndex == 2)
				{
					m_timePicker.setCurrentHour(23);
					m_timePicker.setCurrentMinute(59);
					m_timePicker.setEnabled(false);
				}
				else
				{
					// A -1 field leaves the picker's own default in place.
					if (m_nPrevHour != -1)
						m_timePicker.setCurrentHour(m_nPrevHour);
					if (m_nPrevMinute != -1)
						m_timePicker.setCurrentMinute(m_nPrevMinute);
					m_timePicker.setEnabled(true);
				}
				// The 24-hour flag is applied after a delay of 1 through AppUtils; the runnable
				// reads the m_timePicker field at run time, so it acts on the picker bound by the
				// latest refresh.
				AppUtils.runDelayedOnUIThread(new Runnable()
				{
					public void run()
					{
						if (R66Application.getInstance().use24HoursFormat())
							m_timePicker.setIs24HourView(true);
						else
							m_timePicker.setIs24HourView(false);
					}
				}, 1);
			}
			// Date picker; locked to the current date for the last option:
			m_datePicker = (DatePicker) mainLayout.findViewById(R.id.pt_date_picker);
			if (m_datePicker != null)
			{
				if (m_selectedButtonIndex == 2)
				{
					Calendar currentCalendar = Calendar.getInstance();
					if (currentCalendar != null)
					{
						m_datePicker.updateDate(currentCalendar.get(Calendar.YEAR),
								currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
					}
					m_datePicker.setEnabled(false);
				}
				else
				{
					if (m_nPrevDay != -1 && m_nPrevMonth != -1 && m_nPrevYear != -1)
						m_datePicker.updateDate(m_nPrevYear, m_nPrevMonth, m_nPrevDay);
					m_datePicker.setEnabled(true);
				}
			}
			// Depart button:
			m_departButton = (Button) mainLayout.findViewById(R.id.pt_depart_date_time);
			if (m_departButton != null)
			{
				// Labels come from item 1 for depart, 2 for arrive, 3 for last and 0 for Now. A
				// selected button is blue with white text; the others are gray with the toolbar
				// colour.
				m_departButton.setText(m_data.getItemLabel(1));
				if (m_selectedButtonIndex == 0)
				{
					m_departButton.setBackgroundResource(R.drawable.blue_button_left);
					m_departButton.setTextColor(Color.WHITE);
				}
				else
				{
					m_departButton.setBackgroundResource(R.drawable.gray_button_left);
					m_departButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
				}
				m_departButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// When the previous mode was 2, refreshSelectedIndex calls refresh, which
						// restores the saved time and date. The Now button and the pickers are
						// re-enabled here either way.
						refreshSelectedIndex(0);
						if (m_nowButton != null)
						{
							m_nowButton.setEnabled(true);
							m_nowButton.setBackgroundResource(R.drawable.now_button);
							m_nowButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
						}
						if (m_timePicker != null)
							m_timePicker.setEnabled(true);
						if (m_datePicker != null)
							m_datePicker.setEnabled(true);
					}
				});
			}
			// Arrive button:
			m_arriveButton = (Button) mainLayout.findViewById(R.id.pt_arrive_date_time);
			if (m_arriveButton != null)
			{
				m_arriveButton.setText(m_data.getItemLabel(2));
				if (m_selectedButtonIndex == 1)
				{
					m_arriveButton.setBackgroundResource(R.drawable.blue_button_middle);
					m_arriveButton.setTextColor(Color.WHITE);
				}
				else
				{
					m_arriveButton.setBackgroundResource(R.drawable.gray_button_middle);
					m_arriveButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
				}
				m_arriveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						refreshSelectedIndex(1);
						if (m_nowButton != null)
						{
							m_nowButton.setEnabled(true);
							m_nowButton.setBackgroundResource(R.drawable.now_button);
							m_nowButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
						}
						if (m_timePicker != null)
							m_timePicker.setEnabled(true);
						if (m_datePicker != null)
							m_datePicker.setEnabled(true);
					}
				});
			}
			// Last button:
			m_lastButton = (Button) mainLayout.findViewById(R.id.pt_last_date_time);
			if (m_lastButton != null)
			{
				m_lastButton.setText(m_data.getItemLabel(3));
				if (m_selectedButtonIndex == 2)
				{
					m_lastButton.setBackgroundResource(R.drawable.blue_button_right);
					m_lastButton.setTextColor(Color.WHITE);
				}
				else
				{
					m_lastButton.setBackgroundResource(R.drawable.gray_button_right);
					m_lastButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
				}
				m_lastButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A second tap on last returns early, so the saved values are not
						// overwritten with the forced 23:59 today.
						if (m_selectedButtonIndex == 2)
							return;
						refreshSelectedIndex(2);
						if (m_timePicker != null)
						{
							// The current picker values are saved before being forced, so that
							// choosing depart or arrive later restores them through refresh.
							m_nPrevHour = m_timePicker.getCurrentHour();
							m_nPrevMinute = m_timePicker.getCurrentMinute();
							m_timePicker.setCurrentHour(23);
							m_timePicker.setCurrentMinute(59);
							m_timePicker.setEnabled(false);
						}
						if (m_datePicker != null)
						{
							m_nPrevDay = m_datePicker.getDayOfMonth();
							m_nPrevMonth = m_datePicker.getMonth();
							m_nPrevYear = m_datePicker.getYear();
							Calendar currentCalendar = Calendar.getInstance();
							if (currentCalendar != null)
							{
								m_datePicker.updateDate(currentCalendar.get(Calendar.YEAR),
										currentCalendar.get(Calendar.MONTH),
										currentCalendar.get(Calendar.DAY_OF_MONTH));
							}
							m_datePicker.setEnabled(false);
						}
						if (m_nowButton != null)
						{
							m_nowButton.setEnabled(false);
							m_nowButton.setBackgroundResource(R.drawable.now_button_gray);
							m_nowButton.setTextColor(getResources().getColor(R.color.light_gray));
						}
					}
				});
			}
			// Now button:
			m_nowButton = (Button) mainLayout.findViewById(R.id.pt_now_date_time);
			if (m_nowButton != null)
			{
				m_nowButton.setText(m_data.getItemLabel(0));
				if (m_selectedButtonIndex == 2)
				{
					m_nowButton.setEnabled(false);
					m_nowButton.setBackgroundResource(R.drawable.now_button_gray);
					m_nowButton.setTextColor(getResources().getColor(R.color.light_gray));
				}
				else
				{
					m_nowButton.setEnabled(true);
					m_nowButton.setBackgroundResource(R.drawable.now_button);
					m_nowButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
				}
				m_nowButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Sets both pickers to the device's local current time without changing
						// the mode; the button is disabled in mode 2.
						Calendar currentCalendar = Calendar.getInstance();
						if (currentCalendar != null)
						{
							if (m_timePicker != null)
							{
								m_timePicker.setCurrentHour(currentCalendar.get(Calendar.HOUR_OF_DAY));
								m_timePicker.setCurrentMinute(currentCalendar.get(Calendar.MINUTE));
							}
							if (m_datePicker != null)
							{
								m_datePicker.updateDate(currentCalendar.get(Calendar.YEAR),
										currentCalendar.get(Calendar.MONTH),
										currentCalendar.get(Calendar.DAY_OF_MONTH));
							}
						}
					}
				});
			}
		}
	}

	/**
	 * A repeated index does nothing. Otherwise the old button is grayed and the new one turned
	 * blue. For example, going from 2 to 0 sets bNeedToRefresh, and refresh then rebinds
	 * everything under index 0, restoring the m_nPrev* values and re-enabling the pickers.
	 */
	private void refreshSelectedIndex(int nNewSelectedIndex)
	{
		int _nNewSelectedIndex = nNewSelectedIndex;
		if (_nNewSelectedIndex != m_selectedButtonIndex)
		{
			switch (m_selectedButtonIndex)
			{
			case 0:
				{
					if (m_departButton != null)
					{
						m_departButton.setBackgroundResource(R.drawable.gray_button_left);
						m_departButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
					}
				}
				break;
			case 1:
				{
					if (m_arriveButton != null)
					{
						m_arriveButton.setBackgroundResource(R.drawable.gray_button_middle);
						m_arriveButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
					}
				}
				break;
			case 2:
				{
					if (m_lastButton != null)
					{
						m_lastButton.setBackgroundResource(R.drawable.gray_button_right);
						m_lastButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
					}
				}
				break;
			}
			// Read before the index is overwritten, since only leaving mode 2 needs the full
			// rebuild.
			boolean bNeedToRefresh = m_selectedButtonIndex == 2 ? true : false;
			m_selectedButtonIndex = _nNewSelectedIndex;
			switch (m_selectedButtonIndex)
			{
			case 0:
				{
					if (m_departButton != null)
					{
						m_departButton.setBackgroundResource(R.drawable.blue_button_left);
						m_departButton.setTextColor(Color.WHITE);
					}
				}
				break;
			case 1:
				{
					if (m_arriveButton != null)
					{
						m_arriveButton.setBackgroundResource(R.drawable.blue_button_middle);
						m_arriveButton.setTextColor(Color.WHITE);
					}
				}
				break;
			case 2:
				{
					if (m_lastButton != null)
					{
						m_lastButton.setBackgroundResource(R.drawable.blue_button_right);
						m_lastButton.setTextColor(Color.WHITE);
					}
				}
				break;
			}
			if (bNeedToRefresh)
				refresh();
		}
	}

	protected void addDoneButtonToActionBar()
	{
		// Add buttons (optionally) to the buttons toolbar:
		LinearLayout barButtonsLayout = new LinearLayout(this);
		addButtonsToActionBar(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker values are read as GMT wall time, not in the device zone: 08:30 on
				// the picker becomes the milliseconds for 08:30 GMT of that day. clear() zeroes
				// the seconds and milliseconds.
				Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				if (calendar != null && m_timePicker != null && m_datePicker != null && m_data != null)
				{
					calendar.clear();
					calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(),
							m_datePicker.getDayOfMonth(), m_timePicker.getCurrentHour(),
							m_timePicker.getCurrentMinute());
					R66Log.debug(
							this,
							"PublicTransportActivity.onClickDone()" + ": year = " + calendar.get(Calendar.YEAR)
									+ ", month = " + calendar.get(Calendar.MONTH) + ", day = "
									+ calendar.get(Calendar.DAY_OF_MONTH) + ", hour = "
									+ calendar.get(Calendar.HOUR_OF_DAY) + ", minute = "
									+ calendar.get(Calendar.MINUTE) + ", second = "
									+ calendar.get(Calendar.SECOND) + ", millisecond = "
									+ calendar.get(Calendar.MILLISECOND) + ", zone_offset = "
									+ calendar.get(Calendar.ZONE_OFFSET) + ", dst_offset = "
									+ calendar.get(Calendar.DST_OFFSET) + ", m_selectedButtonIndex = "
									+ m_selectedButtonIndex);
					// Mode 0 sets a departure time; modes 1 and 2 both set an arrival time, and
					// the flag is true only for mode 2.
					if (m_selectedButtonIndex == 0)
						m_data.setDepartureTime(calendar.getTimeInMillis());
					else
						m_data.setArrivalTime(calendar.getTimeInMillis(),
								(m_selectedButtonIndex == 2 ? true : false));
					// The activity closes only when both pickers and the view data exist;
					// otherwise the tap has no effect.
					finish();
				}
			}
		}, barButtonsLayout);
		// Add the middle title and the buttons(optionally) to the main
		// layout:
		addTopButtonsToActionBar(barButtonsLayout, m_data != null ? m_data.getTitle() : null);
	}

	private void addButtonsToActionBar(View.OnClickListener listener, LinearLayout barButtonsLayout)
	{
		if (m_data != null && barButtonsLayout != null)
		{
			// Add only the Done button:
			RelativeLayout buttonLayout = getActionBarButton(m_data.getRightButtonLabel(), 0);
			if (buttonLayout != null)
			{
				buttonLayout.setOnClickListener(listener);
				barButtonsLayout.addView(buttonLayout);
			}
		}
	}
}
