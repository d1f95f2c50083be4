/*
 * Runs a list of StartUpTask objects one at a time on a minimum-priority background thread. A task
 * whose execute reports success is removed; the others stay for a later run. A run stops at the
 * first online task while the device is offline. After each task the thread waits on syncObj while
 * the app is inactive or not in the foreground, until activityOn(true) wakes it. initInstance
 * creates the singleton, starts the receivers and listens for online changes, so going online
 * starts a new run if tasks remain and none is active; the listener is dropped once the list is
 * empty.
 */
package com.cyvelio.android.app;

import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.network.OnlineModeHandler;

import java.util.ArrayList;
import java.util.List;

public class StartUpRoutine implements Runnable, ILifeCycleObserver, OnlineModeHandler.IOnlineListener
{	
	/** list of initial tasks that should be done async */
	private List<StartUpTask> tasks;
	
	private static StartUpRoutine instance = null;
	
	private Object syncObj;
	
	/**
	 * Written on the worker thread and read by callers of start and onlineStatusChanged on other
	 * threads.
	 */
	private volatile boolean started;
	
	private StartUpRoutine()
	{
		tasks = new ArrayList<StartUpTask>(8);
		syncObj = new Object();
		applicationOn = true;
	}
	
	public final boolean isStarted()
	{
		return started;
	}
	
	public final boolean isCompleted()
	{
		// An empty list counts as completed, so start then creates no thread.
		return tasks.size() == 0;
	}
	
	public static final StartUpRoutine initInstance()
	{
		if (instance == null)
		{
			instance = new StartUpRoutine();
			instance.startBroadcastReceivers(GEMApplication.getInstance());
			GEMApplication.getInstance().getOnlineModeHandler().addOnlineStatusListener(instance);
		}
		return instance;
	}
	
	public synchronized void start()
	{
		if (!isStarted() && !isCompleted())
		{
			// Set before the thread starts, so a second start call in the meantime does not create
			// another thread.
			started = true;
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.setName("_GEM_StartUpRoutine");
			t.start();
		}
	}
	
	@Override
	public void run()
	{
		started = true;
		GEMApplication app = GEMApplication.getInstance();
		OnlineModeHandler modeHandler = app.getOnlineModeHandler();
		
		app.addLifeCycleObserver(this);
		
		for (int i = 0; i < tasks.size(); ++i)
		{
			StartUpTask task = tasks.get(i);
			// This is a break, not a skip: all later tasks, offline ones included, wait for the
			// next run.
			if (task.isOnline() && !modeHandler.isOnline())
			{
				/* task is online and device is offline */
				break;
			}
			
			GEMLog.debug(this, task.name);
			
			try
			{
				task.execute();
			}
			catch (Throwable ex)
			{
				/* just in case */
				GEMLog.error(StartUpRoutine.class, ex.getMessage(), ex);
			}
			
			if (task.isExecuted())
			{
				tasks.remove(task);
				// Removing a task shifts the later ones down, so i is stepped back to visit the
				// next task at the same index.
				i--;
			}
			
			coolDownThread();
		}
		
		app.removeLifeCycleObserver(this);
		
		if (tasks.size() == 0)
		{
			app.getOnlineModeHandler().removeOnlineStatusListener(this);
		}
		
		started = false;
	}
	
	private void coolDownThread()
	{
		synchronized (syncObj)
		{
			// Waits once; after being woken it goes on to the next task whether or not the app is
			// in the foreground.
			if (!applicationOn || !GEMApplication.getInstance().isAppInForeground())
			{
				try
				{
					syncObj.wait();
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Starts the application's broadcast receivers and observers.
	 */
	public boolean startBroadcastReceivers(GEMApplication context)
	{
		context.startPowerManagementReceiver();
		context.startCardEventReceiver();
		context.getGEMWakeLock();
		context.startPhoneLanguageReceiver();
		context.startUse24HoursSettingObserver();

		context.startDistanceToDestinationReceiver();
		return true;
	}

	/**
	 * Whether the application is active; while it is not, the startup routine worker thread waits
	 */
	private boolean applicationOn;
	
	@Override
	public void activityOn(boolean on)
	{
		if (on)
		{
			// wake up the worker thread to execute pending tasks
			synchronized (syncObj)
			{
				applicationOn = true;
				syncObj.notify();
			}
		}
		else
		{
			// Only clears the flag; the worker notices it at its next cool-down.
			applicationOn = false;
		}
	}
	
	@Override
	public void onlineStatusChanged(boolean bStatus)
	{
		if (bStatus && !started && tasks.size() > 0)
		{
			instance.start();
		}
	}
}
