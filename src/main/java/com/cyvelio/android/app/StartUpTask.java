package com.cyvelio.android.app;

/**
 * One step of the startup routine. runTask() returns true when done, and false keeps the task
 * queued to be retried.
 */
public abstract class StartUpTask
{
	/** task is online if it could not be executed on device offline mode */
	private boolean online;
	
	protected boolean executed;
	
	/** brief info describing the task logic */
	protected String name;
	
	/** constructor not visible by default */
	protected StartUpTask(boolean task_online, String name)
	{
		online = task_online;
		this.name = name;
	}
	
	public final void execute()
	{
		// If runTask() throws, executed keeps its previous value.
		executed = runTask();
	}
	
	public final boolean isExecuted()
	{
		return executed;
	}
	
	public boolean isOnline()
	{
		return online;
	}
	
	/** actual implementation */
	protected abstract boolean runTask();
}
