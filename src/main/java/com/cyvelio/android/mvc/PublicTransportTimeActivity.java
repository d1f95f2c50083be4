/*
 * Shows a screen where the user picks a date and time for a public transport route, together with
 * one of three modes (depart at, arrive by, or last), and hands the chosen moment back to a view
 * data object when Done is pressed. onCreate reads a view id and an optional packed reference time
 * from the intent extras, fills the saved-value fields, and calls refresh. refresh looks up every
 * widget in the current layout, applies the selection state and wires the click listeners. The
 * selected mode index and the m_nPrev* fields are the shared state that the mode buttons,
 * orientation changes and refresh all read or write, so picker values survive a layout reload or a
 * trip into and out of Last mode. Done turns the picker values into milliseconds and calls
 * setDepartureTime or setArrivalTime before finishing.
 */
package com.cyvelio.android.mvc;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ThemeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The activity handles orientation changes itself in onConfigurationChanged instead of being
 * recreated, so the widget fields must be looked up again after each setContentView.
 */
public class PublicTransportTimeActivity extends GEMGenericActivity
{
    /**
     * Stays null when onCreate returns early. refresh, the Done button and onDestroy all check it,
     * so a screen opened without extras shows a layout but does nothing.
     */
    private PublicTransportTimeViewData m_data;

    // The index of the currently selected button (0 = depart, 1 = arrive, 2 = last)
    private int m_selectedButtonIndex = 0;
    
    /**
     * The widget fields belong to whichever layout was loaded last. They are reassigned by every
     * refresh call, and the click listeners read them at click time rather than capturing them.
     */
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;

    private Button m_departButton;
    private Button m_arriveButton;
    private Button m_lastButton;
    private Button m_nowButton;

    /**
     * Saved picker values, where -1 means "not set". They are filled from the reference time, from
     * the pickers before a rotation, or from the pickers when switching to Last, and refresh
     * writes them back only when they are not -1.
     */
    private int m_nPrevHour = -1;
    private int m_nPrevMinute = -1;
    private int m_nPrevDay = -1;
    private int m_nPrevMonth = -1;
    private int m_nPrevYear = -1;
    
    /**
     * The orientation whose layout is currently loaded; onConfigurationChanged compares against it
     * to decide whether the layout must be swapped.
     */
    private int m_orientation; 

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // When either of the checks below fails, the activity keeps no layout and m_data stays
        // null, so onDestroy will only remove it from the stack.
        super.onCreate(savedInstanceState);
        
        // SD Card removal support.
        if (!GEMApplication.isSdCardPresent())
            return;

        // Engine availability support
        if (!GEMApplication.getInstance().isEngineInitialized())
            return;
        
        // Determine the current orientation
        if (null != getResources() && null != getResources().getConfiguration())
        {
            m_orientation = getResources().getConfiguration().orientation;
        }
        else
        {
            // Fallback when no configuration is available: a square surface (width equal to
            // height) counts as portrait.
            m_orientation = (Native.surfaceWidth <= Native.surfaceHeight) ?
                    Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        }
        
        GEMLog.debug(this, "PublicTransportTimeActivity.onCreate(): crtOrientation = " + m_orientation);
        
        // Load the proper layout based on screen orientation
        if (m_orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setContentView(R.layout.routes_date_time_view_land);    
        }
        else
        {
            setContentView(R.layout.routes_date_time_view);
        }

        // Without extras there is no view id, so the layout is shown but no data object, action
        // bar button or listeners are created.
        if (null == getIntent() || null == getIntent().getExtras())
        {
            return;
        }

        m_data = new PublicTransportTimeViewData(getIntent().getExtras().getLong("gem.viewId"));

        // The activity id and the view id both come from the same extras bundle; registering with
        // m_data must happen before anything that reads view parameters from it.
        addActivityToStack(getIntent().getExtras().getLong("gem.activityId"),
                PublicTransportTimeActivity.this);
        m_data.registerPublicTransportTimeActivity(this);
        
        addDoneButtonToActionBar();
    
        // prepare open view animation
        if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop)
            overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
        else if (m_data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromLeftToRight)
            overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom);
        
        // Pick-up the view parameters
        m_selectedButtonIndex = m_data.getSelectedItem();
        
        // The reference time, when present, is five ints in native byte order: year, month, day,
        // hour and minute. Example: a stored month of 3 becomes picker month 2.
        byte[] binReferenceTime = m_data.getReferenceTime();
        if (null != binReferenceTime)
        {
            try
            {
                // If the array holds fewer than 20 bytes, getInt throws a
                // BufferUnderflowException. The catch below logs it, while fields read before the
                // failure keep their new values and the rest stay at -1.
                ByteBuffer byteBuffer = ByteBuffer.wrap(binReferenceTime);
                if (null != byteBuffer)
                {
                    byteBuffer.order(ByteOrder.nativeOrder());

                    m_nPrevYear   = byteBuffer.getInt();
                    m_nPrevMonth  = byteBuffer.getInt();
                    // A stored month of 0 is left at 0 rather than becoming -1, because -1 would
                    // mark the month as unset and stop refresh from restoring the date.
                    if (m_nPrevMonth > 0) // Convert to the picker's zero-based month
                        m_nPrevMonth--;
                    m_nPrevDay    = byteBuffer.getInt();
                    m_nPrevHour   = byteBuffer.getInt();
                    m_nPrevMinute = byteBuffer.getInt();
                }
            }
            catch(Exception e)
            {
                GEMLog.error(this, "PublicTransportTimeActivity.onCreate(): e = " + e.getMessage());
            }
        }
        
        // Applies the mode and saved values to the freshly loaded layout and attaches all
        // listeners.
        refresh();
    }

    @Override
    protected void onDestroy()
    {
        GEMLog.debug(this, "PublicTransportTimeActivity.onDestroy()!");

        // Teardown with the data object runs only when onCreate got far enough to create it. The
        // activity is removed from the stack in every case.
        super.onDestroy();

        if (null != m_data)
        {
            // The activity is unregistered before the close is notified, so notifications caused
            // by closing no longer reach this instance.
            m_data.unregisterPublicTransportTimeActivity(m_data.getViewId());

            m_data.notifyCloseView();
            startDestroyActivityTimer();
        }

        PublicTransportTimeActivity.this.removeActivityFromStack(this);
    }

    @Override
    public void destroyActivity()
    {
        // Notifies the close only when the data object no longer has a native view. Otherwise it
        // does nothing.
        if (null != m_data)
        {
            if (null == m_data.getView())
            {
                // The native view is already gone; notify the close
                m_data.notifyCloseView();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        
        GEMLog.debug(this,
                "PublicTransportTimeActivity.onConfigurationChanged(): crtOrientation = " + m_orientation
                        + ", newConfig.orientation = " + newConfig.orientation);

        // A configuration change that keeps the same orientation, such as a keyboard change, does
        // not reload the layout.
        if (m_orientation != newConfig.orientation)
        {
            // In Last mode the pickers show 23:59 today, not the user's choice. Saving them here
            // would overwrite the values saved when Last was pressed, which are restored when the
            // user leaves Last.
            if (m_selectedButtonIndex != 2) // Do not save date & time parameters for "Last" selection 
            {
                // Save date & time parameters
                if (null != m_timePicker)
                {
                    m_nPrevHour = m_timePicker.getCurrentHour();
                    m_nPrevMinute = m_timePicker.getCurrentMinute();
                }
                
                if (null != m_datePicker)
                {
                    m_nPrevDay = m_datePicker.getDayOfMonth();
                    m_nPrevMonth = m_datePicker.getMonth();
                    m_nPrevYear = m_datePicker.getYear();    
                }    
            }
            
            // Load the proper layout based on screen orientation
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                setContentView(R.layout.routes_date_time_view_land);    
            }
            else
            {
                setContentView(R.layout.routes_date_time_view);
            }
            
            // Re-load date & time parameters
            refresh();
            
            // Updated only after the new layout is set up, so the field always names the layout
            // currently on screen.
            m_orientation = newConfig.orientation;
        }
    }
    
    /**
     * Rebuilds all widget state from the mode index and the saved fields. It is safe to call
     * repeatedly because it reassigns every widget field and replaces every listener. It returns
     * early while m_data is null or the container is missing from the layout.
     */
    private void refresh()
    {
        LinearLayout mainLayout = (LinearLayout) PublicTransportTimeActivity.this.findViewById(R.id.routes_date_time_container);
        if (null == mainLayout || null == m_data)
            return;
        
        int rootBkgroundRsrcId = (ThemeManager.areNightColorsSet()) ? 
                R.color.generic_form_view_root_night : R.color.generic_form_view_root;
        mainLayout.setBackgroundResource(rootBkgroundRsrcId);

        // Initialize the time picker
        m_timePicker = (TimePicker) mainLayout.findViewById(R.id.pt_time_picker);
        if (null != m_timePicker)
        {
            // Last mode pins the time to 23:59 and locks the picker. Other modes restore each
            // saved field on its own, so a saved hour with an unset minute still sets the hour.
            if (2 == m_selectedButtonIndex)
            {
                m_timePicker.setCurrentHour(23);
                m_timePicker.setCurrentMinute(59);
                m_timePicker.setEnabled(false);
            }
            else
            {
                if (m_nPrevHour != -1)
                    m_timePicker.setCurrentHour(m_nPrevHour);

                if (m_nPrevMinute != -1)
                    m_timePicker.setCurrentMinute(m_nPrevMinute);

                m_timePicker.setEnabled(true);
            }

            // Change the time format according to the user's preference
            AppUtils.runDelayedOnUIThread(new Runnable()
            {
                public void run()
                {
                    if (GEMApplication.getInstance().use24HoursFormat())
                        m_timePicker.setIs24HourView(true);
                    else
                        m_timePicker.setIs24HourView(false);
                }
            }, 1);
        }

        // Initialize the date picker
        m_datePicker = (DatePicker) mainLayout.findViewById(R.id.pt_date_picker);
        if (null != m_datePicker)
        {
            // Last mode shows today's date from the default-zone Calendar and locks the picker.
            if (2 == m_selectedButtonIndex)
            {
                Calendar calendar = Calendar.getInstance();
                if (null != calendar)
                {
                    m_datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }

                m_datePicker.setEnabled(false);
            }
            else
            {
                // Unlike the time, the date is restored only when all three parts are saved, so a
                // partially decoded reference time leaves the picker's own date.
                if (m_nPrevDay != -1 && m_nPrevMonth != -1 && m_nPrevYear != -1)
                    m_datePicker.updateDate(m_nPrevYear, m_nPrevMonth, m_nPrevDay);

                m_datePicker.setEnabled(true);
            }
        }

        // Initialize the "Depart" button
        m_departButton = (Button) mainLayout.findViewById(R.id.pt_depart_date_time);
        if (null != m_departButton)
        {
            // Item labels are offset by one from the button indexes: label 0 belongs to Now, and
            // labels 1 to 3 belong to Depart, Arrive and Last.
            m_departButton.setText(m_data.getItemLabel(1));

            if (0 == m_selectedButtonIndex)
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
                public void onClick(View v)
                {
                    // When leaving Last, this call runs refresh, which restores the saved values
                    // and re-enables everything. The lines below then set Now and the pickers to
                    // the same enabled state for the case where Last was not the previous mode.
                    refreshSelectedIndex(0);

                    // When the Depart button is pushed the Now button is re-enabled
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

        // Initialize the "Arrive" button
        m_arriveButton = (Button) mainLayout.findViewById(R.id.pt_arrive_date_time);
        if (null != m_arriveButton)
        {
            m_arriveButton.setText(m_data.getItemLabel(2));

            if (1 == m_selectedButtonIndex)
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
                public void onClick(View v)
                {
                    refreshSelectedIndex(1);

                    // When the Arrive button is pushed the Now button is re-enabled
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

        // Initialize the "Last" button
        m_lastButton = (Button) mainLayout.findViewById(R.id.pt_last_date_time);
        if (null != m_lastButton)
        {
            m_lastButton.setText(m_data.getItemLabel(3));

            if (2 == m_selectedButtonIndex)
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
                public void onClick(View v)
                {
                    // Captured before refreshSelectedIndex changes the index. Pressing Last while
                    // already in Last must not save the pinned 23:59 values over the user's real
                    // choice.
                    boolean wasLast = (m_selectedButtonIndex == 2);
                    refreshSelectedIndex(2);

                    if (m_timePicker != null)
                    {
                        if (!wasLast)
                        {
                            // Saves the user's time so that switching back to Depart or Arrive
                            // restores it through refresh.
                            m_nPrevHour = m_timePicker.getCurrentHour();
                            m_nPrevMinute = m_timePicker.getCurrentMinute();
                        }

                        m_timePicker.setCurrentHour(23);
                        m_timePicker.setCurrentMinute(59);
                        m_timePicker.setEnabled(false);
                    }

                    if (m_datePicker != null)
                    {
                        if (!wasLast)
                        {
                            m_nPrevDay = m_datePicker.getDayOfMonth();
                            m_nPrevMonth = m_datePicker.getMonth();
                            m_nPrevYear = m_datePicker.getYear();
                        }
                        Calendar calendar = Calendar.getInstance();
                        if (null != calendar)
                        {
                            m_datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        }

                        m_datePicker.setEnabled(false);
                    }

                    // When the Last button is pushed the Now button is disabled
                    if (m_nowButton != null)
                    {
                        // Now is disabled in Last mode, so the pinned time cannot be overwritten
                        // with the current time.
                        m_nowButton.setEnabled(false);
                        m_nowButton.setBackgroundResource(R.drawable.now_button_gray);
                        m_nowButton.setTextColor(getResources().getColor(R.color.light_gray));
                    }
                }
            });
        }

        // Initialize the "Now" button
        m_nowButton = (Button) mainLayout.findViewById(R.id.pt_now_date_time);
        if (null != m_nowButton)
        {
            m_nowButton.setText(m_data.getItemLabel(0));

            // When the Last button is selected the Now button is disabled
            if (2 == m_selectedButtonIndex)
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
                public void onClick(View v)
                {
                    // Fills both pickers with the current local time but leaves the mode and the
                    // saved fields unchanged. Example: pressing Now at 14:05 in Depart mode shows
                    // 14:05 today, and Done then sends that as the departure time.
                    Calendar calendar = Calendar.getInstance();
                    if (null != calendar)
                    {
                        if (m_timePicker != null)
                        {
                            m_timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                            m_timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));   
                        }

                        if (m_datePicker != null)
                        {
                            m_datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Moves the highlight from the old mode button to the new one and does nothing when the index
     * is unchanged. Leaving Last triggers a full refresh so the pickers get their saved values
     * back and are unlocked.
     */
    private void refreshSelectedIndex(int newSelectedButtonIndex)
    {
        if (newSelectedButtonIndex != m_selectedButtonIndex)
        {
            switch (m_selectedButtonIndex)
            {
            case 0:
                if (null != m_departButton)
                {
                    m_departButton.setBackgroundResource(R.drawable.gray_button_left);
                    m_departButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
                }

                break;

            case 1:
                if (null != m_arriveButton)
                {
                    m_arriveButton.setBackgroundResource(R.drawable.gray_button_middle);
                    m_arriveButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
                }

                break;

            case 2:
                if (null != m_lastButton)
                {
                    m_lastButton.setBackgroundResource(R.drawable.gray_button_right);
                    m_lastButton.setTextColor(getResources().getColor(R.color.toolbar_bgnd_color));
                }

                break;
            }
            
            // Must be read before the index is overwritten on the next line.
            boolean wasLast = (m_selectedButtonIndex == 2);
            
            m_selectedButtonIndex = newSelectedButtonIndex;
            
            switch (m_selectedButtonIndex)
            {
            case 0:
                if (null != m_departButton)
                {
                    m_departButton.setBackgroundResource(R.drawable.blue_button_left);
                    m_departButton.setTextColor(Color.WHITE);
                }

                break;

            case 1:
                if (null != m_arriveButton)
                {
                    m_arriveButton.setBackgroundResource(R.drawable.blue_button_middle);
                    m_arriveButton.setTextColor(Color.WHITE);
                }

                break;

            case 2:
                if (null != m_lastButton)
                {
                    m_lastButton.setBackgroundResource(R.drawable.blue_button_right);
                    m_lastButton.setTextColor(Color.WHITE);
                }

                break;
            }
            
            // refresh also re-highlights the buttons from the new index, which matches what the
            // switch above has just done.
            if (wasLast)
                refresh();
        }
    }
    
    /**
     * Builds a container holding the Done button and passes it, together with the view title or
     * null, to addTopButtonsToActionBar.
     */
    protected void addDoneButtonToActionBar()
    {
        LinearLayout rootLayout = new LinearLayout(this);
        addButtonsToActionBar(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int year;
                        int month;
                        int dayOfMonth;
                        int hour;
                        int minute;

                        // The calendar uses the time zone named by this string, not the default
                        // zone used by the Now and Last buttons.
                        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GEMT"));

                        // When a picker or the data object is missing, the click does nothing and
                        // the screen stays open.
                        if (null != m_timePicker && null != m_datePicker && null != m_data)
                        {
                            // Clearing the calendar makes seconds and milliseconds zero, because
                            // set with five arguments leaves them untouched. Example: picker
                            // values of 14:05 give a millisecond count at exactly 14:05:00.000 in
                            // the calendar's zone.
                            calendar.clear();

                            year = m_datePicker.getYear();
                            // DatePicker months are zero-based like Calendar months, so the value
                            // passes through unchanged.
                            month = m_datePicker.getMonth();
                            dayOfMonth = m_datePicker.getDayOfMonth();

                            hour = m_timePicker.getCurrentHour();
                            minute = m_timePicker.getCurrentMinute();

                            calendar.set(year, month, dayOfMonth, hour, minute);

                            GEMLog.debug(this,
                                    "PublicTransportActivity.onClickDone(): year = "
                                            + calendar.get(Calendar.YEAR)
                                            + ", month = "
                                            + calendar.get(Calendar.MONTH)
                                            + ", day = "
                                            + calendar.get(Calendar.DATE)
                                            + ", hour = "
                                            + calendar.get(Calendar.HOUR_OF_DAY)
                                            + ", minute = "
                                            + calendar.get(Calendar.MINUTE)
                                            + ", second = "
                                            + calendar.get(Calendar.SECOND)
                                            + ", millisecond = "
                                            + calendar.get(Calendar.MILLISECOND)
                                            + ", zone_offset = "
                                            + calendar.get(Calendar.ZONE_OFFSET)
                                            + ", dst_offset = "
                                            + calendar.get(Calendar.DST_OFFSET)
                                            + ", m_selectedButtonIndex = "
                                            + m_selectedButtonIndex);

                            // Depart sends a departure time. Arrive and Last both send an arrival
                            // time, and the flag is true only for Last.
                            if (0 == m_selectedButtonIndex)
                                m_data.setDepartureTime(calendar.getTimeInMillis());
                            else
                                m_data.setArrivalTime(calendar.getTimeInMillis(),
                                        (m_selectedButtonIndex == 2));

                            // Finishing the activity triggers onDestroy, which unregisters from
                            // the data object and notifies the close.
                            PublicTransportTimeActivity.this.finish();
                        }
                    }
                },
                rootLayout);
        
        addTopButtonsToActionBar(rootLayout, 
                (null != m_data) ? m_data.getTitle() : null);
    }

    /**
     * Adds the right-hand action bar button, labelled by the data object, to the given layout with
     * the given click listener. It does nothing while m_data is null.
     */
    private void addButtonsToActionBar(android.view.View.OnClickListener l, LinearLayout rootLayout)
    {
        if (null != m_data && null != rootLayout)
        {
            RelativeLayout rootActionBarButton = getActionBarButton(m_data.getRightButtonLabel(), 0);
            if (null != rootActionBarButton)
            {
                rootActionBarButton.setOnClickListener(l);
                rootLayout.addView(rootActionBarButton);
            }
        }
    }
}
