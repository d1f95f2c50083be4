/*
 * Runs a dedicated looper thread that ticks the native engine: each handled message queues the
 * next one after timeInterval milliseconds, closes a lingering FakeActivity when the screen is on,
 * and then asks the native side to notify its observers. The handler is handed to the application,
 * wrapped in an EngineHandler, before the loop starts. Ticking only begins once some message
 * reaches that handler.
 */
package com.cyvelio.magicearth.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.map.FakeActivity;
import com.cyvelio.magicearth.map.ScreenReceiver;

public class EngineThread extends Thread
{
    public Handler handler;
    
    /**
     * Setting this stops the chain: the message being handled still runs its work, but no further
     * tick is queued.
     */
    public volatile boolean halt = false;

    private volatile boolean allowNotifyObservers = true;
    
    int MSG = 1;
    public int timeInterval = 25;
    
    public EngineThread()
    {
        super();
        this.setName("_R66_EngineThread");
    }

    @Override
    public void run()
    {
        Looper.prepare();

        // Created after Looper.prepare, so the no-argument constructor binds it to this thread's
        // looper; the field stays null until run reaches this point.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message inputMessage)
            {
                synchronized(this)
                {
                    if (!halt)
                    {
                        // Queued before the work, so ticks start every timeInterval ms; if the
                        // work runs longer, the next tick follows as soon as the looper is free. A
                        // new timeInterval applies from the next queued tick.
                        sendMessageDelayed(obtainMessage(MSG), timeInterval);
                    }
                    
                    Activity topActivity = Native.getTopActivity();
                    if((topActivity != null && topActivity instanceof FakeActivity) && ScreenReceiver.isScreenOn())
                    {
                	final FakeActivity fakeActivity = (FakeActivity)topActivity;
                	if(!fakeActivity.hasBeenDestroyed())
                	{
                            // Marked before the 500 ms delay so the ticks in between, about 20 at
                            // the default 25 ms, don't post the destroy again.
                            fakeActivity.setHasBeenDestroyed();
                            R66Application.getInstance().getUIHandler().postDelayed(new Runnable()
                            {   
                                @Override
                                public void run()
                                {
                                    fakeActivity.destroyActivity();
                                }
                            }, 500);
                	}
                    }
                    
                    // Read on each tick, so toggling it pauses or resumes native notification
                    // without stopping the tick chain.
                    if (allowNotifyObservers)
                        com.cyvelio.magicearth.engine.Native.JNIEngineNotifyObservers();
                }
            }

        };
        R66Application.getInstance().setEngineHandler(new EngineHandler(handler));   
        Looper.loop();

    }

    public void setTimeInterval(int t)
    {
        timeInterval = t;
    }
    
    public void setAllowNotifyObservers(boolean b)
    {
	allowNotifyObservers = b;
    }
}
