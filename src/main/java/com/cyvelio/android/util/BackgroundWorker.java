/*
 * Runs posted Runnables one at a time on a single background thread, in FIFO (Queue) or LIFO
 * (Stack) order. A Permanent worker starts its thread at construction and waits while idle. An
 * OnDemand worker starts a thread on the first post and lets it exit once the collection is empty.
 * post adds the task and signals the worker inside one lock on the collection. The worker takes
 * one task under that lock and runs it outside it, so a running task never blocks posts. finish
 * drops pending tasks and stops the worker, and a task that is already running still completes.
 */
package com.cyvelio.android.util;

import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public final class BackgroundWorker {
    private final WorkerThread worker;

    public BackgroundWorker(final BackendTaskCollectionType _taskType, final ThreadingStrategy _threadingStrategy) {
        // A null strategy makes the switch in produce throw NullPointerException.
        worker = WorkerThread.produce(_threadingStrategy, _taskType);
    }

    public final void post(final Runnable _task) {
        worker.post(_task);
    }

    public final void finish() {
        worker.finish();
    }

    private static abstract class WorkerThread {
        protected final ITasksCollection tasks;

        public WorkerThread(final BackendTaskCollectionType _taskType) {
            // The default label falls through to Queue, so FIFO order is used for any unmatched
            // type. A null type throws NullPointerException at the switch.
            switch (_taskType) {
            default:
            case Queue:
                tasks = new ITasksCollection.TasksQueue();
                break;
            case Stack:
                tasks = new ITasksCollection.TasksStack();
                break;
            }
        }

        public static final WorkerThread produce(final ThreadingStrategy _threadingStrategy, final BackendTaskCollectionType _taskType) {
            switch (_threadingStrategy) {
            case Permanent:
                return new PermanentWorkerThread(_taskType);
            case OnDemand:
                return new OnDemandWorkerThread(_taskType);
            }

            return null;
        }

        /**
         * Adding and signalling under the same lock that run() holds for its count check keeps a
         * post from slipping between that check and the wait.
         */
        public final void post(final Runnable _task) {
            synchronized (tasks) {
                tasks.addTask(_task);
                onTaskPosted();
            }
        }

        public abstract void finish();

        protected abstract void onTaskPosted();

        private static final class PermanentWorkerThread extends WorkerThread implements Runnable {
            /**
             * Field initializers, including running = true, finish before the constructor body
             * starts this thread, so the loop first sees running as true.
             */
            private final Thread workerThread = new Thread(this);

            PermanentWorkerThread(final BackendTaskCollectionType _taskType) {
                super(_taskType);

                workerThread.start();
            }

            @Override
            protected final void onTaskPosted() {
                // A post made before the worker waits is not lost. The worker still picks it up
                // because it checks count() before it waits.
                if (running)
                    tasks.notify();
            }

            private volatile boolean running = true;

            @Override
            public final void finish() {
                // The flag is set before the lock is taken, so a worker busy running a task sees
                // it and exits when the task returns.
                running = false;

                synchronized (tasks) {
                    tasks.clear();
                    // Wakes a waiting worker, which loops, finds running false and returns.
                    tasks.notify();
                }
            }

            @Override
            public final void run() {
                while (running) {
                    Runnable task = null;

                    synchronized (tasks) {
                        if (!running)
                            return;
                        // After waking, the loop checks again instead of taking a task, so a
                        // spurious wakeup or an interrupt (printed only) just repeats the check.
                        if (tasks.count() == 0)
                            try {
                                tasks.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        else
                            task = tasks.retrieveTask();
                    }

                    // A Throwable from the task is printed and the loop goes on, so one failing
                    // task does not stop the worker.
                    if (task != null)
                        try {
                            task.run();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                }
            }
        }

        private static final class OnDemandWorkerThread extends WorkerThread implements Runnable {
            OnDemandWorkerThread(final BackendTaskCollectionType _taskType) {
                super(_taskType);
            }

            /**
             * Read and written only while holding the tasks lock: in onTaskPosted (called from
             * post), in finish and in run.
             */
            private Thread workerThread = null;

            @Override
            protected final void onTaskPosted() {
                // A new thread starts only when none is active. The thread clears this field
                // itself when it finds the collection empty, so the next post starts a fresh one.
                if (workerThread == null) {
                    workerThread = new Thread(this);
                    workerThread.start();
                }
            }

            private volatile boolean running;

            @Override
            public final void finish() {
                synchronized (tasks) {
                    tasks.clear();
                    // The running thread then fails its identity check on its next loop pass and
                    // returns.
                    workerThread = null;
                    running = false;
                }
            }

            @Override
            public final void run() {
                running = true;

                while (running) {
                    Runnable task = null;

                    synchronized (tasks) {
                        // A thread replaced after finish() stops without touching shared state.
                        if (workerThread != Thread.currentThread())
                            return;
                        // This check and the clearing of workerThread share post's lock. A post
                        // therefore either lands before the check and is run by this thread, or
                        // sees null and starts a new thread.
                        if (tasks.count() == 0) {
                            workerThread = null;
                            running = false;
                            return;
                        }
                        else task = tasks.retrieveTask();
                    }

                    try {
                        task.run();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Has no locking of its own, and every call in this class is made while holding the lock on
     * the collection.
     */
    private interface ITasksCollection {
        void addTask(final Runnable _task);

        Runnable retrieveTask();

        int count();

        void clear();

        final class TasksQueue implements ITasksCollection {
            private final Queue<Runnable> tasks = new LinkedList<Runnable>();

            @Override
            public void addTask(final Runnable _task) {
                tasks.offer(_task);
            }

            @Override
            public Runnable retrieveTask() {
                return tasks.poll();
            }

            @Override
            public int count() {
                return tasks.size();
            }

            public final void clear() {
                tasks.clear();
            }
        }

        final class TasksStack implements ITasksCollection {
            private final Stack<Runnable> tasks = new Stack<Runnable>();

            @Override
            public void addTask(final Runnable _task) {
                tasks.push(_task);
            }

            @Override
            public Runnable retrieveTask() {
                Runnable task = null;

                try {
                    // pop throws on an empty stack, so the exception is turned into null to match
                    // poll on the queue.
                    task = tasks.pop();
                } catch (EmptyStackException e) {
                    return null;
                }

                return task;
            }

            @Override
            public int count() {
                return tasks.size();
            }

            public final void clear() {
                tasks.clear();
            }
        }
    }

    public enum BackendTaskCollectionType {
        Queue, Stack
    }

    public enum ThreadingStrategy {
        Permanent, OnDemand
    }
}
