package com.R66.android.app;

/**
 * Contains any startup behaviour that has to be executed by the application on startup.
 * Tasks may be marked as needing online access; such tasks are only executed while online.
 * 
 */
public abstract class StartUpTask {
    
    protected String name;
    private boolean online;
    protected boolean executed;
    
	/**
	 * taskName is used as the debug log text when the task runs.
	 */
	protected StartUpTask(boolean onlineNeeds, String taskName) {
        this.online = onlineNeeds;
        this.name = taskName;
    }
	
    public final void execute() {
        // If runTask throws, executed keeps its previous value, so the task stays queued and is
        // retried on a later run.
        this.executed = runTask();
    }

    public final boolean isExecuted() {
        return this.executed;
    }

    /**
     * @return if this task is marked with online access indicator
     */
    public boolean isOnline() {
        return this.online;
    }
    
    /**
     * Runs the task with the proper resources handling in a derived class. If any resources used then handle them and release them in case of error. Resources don't have to be released in case of success, only after errors.
     * Do not use other threads under this task - either move the code outside the task, or stop using this Startup task from execute queue.
     * @return if task was executed/done
     */
    protected abstract boolean runTask();
}
