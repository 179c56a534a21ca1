/*
 * Keeps a static registry that maps each ITimer to the MessageTask it drives, and schedules those
 * tasks on one shared executor. start must run before any create or start call, because it creates
 * the executor and the map. A timer is created with its task, started (optionally aligned to
 * period boundaries), stopped and finally removed. stop cancels every scheduled task and shuts the
 * executor down.
 */
package com.velnovel.android.da.service.engine.manager.timer;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides a way to obtain and manage (start/stop) timers.
 */
public class TimerManager implements IStartable, IStoppable {
    
    /**
     * Every timer's task runs here; start replaces it with a new executor after a stop.
     */
    private static ScheduledThreadPoolExecutor executor;
    
    private static volatile TimerManager   instance;
    /**
     * Guards started, executor, timerTasks and each task's scheduled and future fields across the
     * static and instance methods.
     */
    private static final Object            lock        = new Object();
    private static boolean                 started     = false;
    /**
     * Keyed by timer object; the timer classes define no equals, so two timers with equal settings
     * are separate entries.
     */
    private static HashMap<ITimer, MessageTask> timerTasks;
    
    private final int corePoolSize = 1;
    private final int maxPoolSize = 20;
    
    private IEngine engine;
    
    // Constructor
    private TimerManager() {
    }
    
    // Singleton access point
    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }
    
    @Override
    public void start(IEngine engine) {
    	this.engine = engine;
        synchronized (lock) {
            // A repeated start does nothing. A start after stop builds an empty map, so timers
            // created before the stop must be created again.
            if (!started) {
                executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(corePoolSize);
                executor.setMaximumPoolSize(maxPoolSize);
                timerTasks = new HashMap<ITimer, MessageTask>();
                started = true;
            }
        }
    }
    
    @Override
    public void stop() {
        synchronized (lock) {
            if (started) {
                // stopTimer takes the same lock again, which Java monitors allow for the thread
                // that already holds it.
                for (Map.Entry<ITimer, MessageTask> pair : timerTasks.entrySet()) {
                    if (pair.getValue().scheduled) {
                        stopTimer(pair.getKey());
                    }
                }
                
                executor.shutdown();
                started = false;
            }
        }
    }
    
    /**
     * A null task gives a null timer and registers nothing. The delay is kept as the initial
     * delay, which only startAlignedTimer reads.
     */
    public static ITimer createPeriodicTimer(MessageTask task, long delay, long period) {
        ITimer timer = null;
        if (task != null) {
            timer = new PeriodicTimer(delay, period, TimeUnit.MILLISECONDS);
            synchronized (lock) {
                timerTasks.put(timer, task);
            }
        }
        return timer;
    }
    
    public static ITimer createOneShotTimer(MessageTask task) {
        ITimer timer = null;
        if (task != null) {
            timer = new OneShotTimer(TimeUnit.MILLISECONDS);
            synchronized (lock) {
                timerTasks.put(timer, task);
            }
        }
        return timer;
    }
    
    /**
     * Cancels first so that a scheduled task stops firing, then drops the mapping.
     */
    public static void removeTimer(ITimer timer) {
        stopTimer(timer);
        
        synchronized (lock) {
            timerTasks.remove(timer);
        }
    }
    
    /**
     * Starts the timer
     * @param timer
     * 		The ITimer to start
     * @param delay
     * 		The delay before the first execution in milliseconds (minimum delay is 1000 milliseconds)
     */
    public static void startTimer(ITimer timer, long delay) {
    	
    	// If the delay is less the 1 second, set to 1 second
        delay = (delay >= 1000)?delay:1000;
        
        synchronized (lock) {
            MessageTask task = timerTasks.get(timer);
            // An unknown timer or one already scheduled is left alone, so starting twice never
            // schedules the task twice.
            if ((task != null) && !task.scheduled) {
                ScheduledFuture<?> f = null;
                switch (timer.getTimerType()) {
                    case PeriodicTimer:
                        // The delay is taken in the timer's unit, which is milliseconds for timers
                        // made by the create methods.
                        f = executor.scheduleAtFixedRate(task, delay, timer.getPeriod(), timer.getTimeUnit());
                        task.oneShot = false;
                        break;
                    case OneShotTimer:
                        f = executor.schedule(task, delay, timer.getTimeUnit());
                        // Lets MessageTask.run clear scheduled after its single send, so the timer
                        // can be started again.
                        task.oneShot = true;
                        break;
                    default:
                        Log.e("TimerManager", "We shouldn't be here! Incorrect timer type.");
                }
                
                if (f != null) {
                    task.scheduled = true;
                    task.future = f;
                } else {
                    Log.e("TimerManager", "Failed to start timer. schedule/scheduleAtFixedRate returned null.");
                }
            }
        }
    }
    
    /**
     * Starts the timer with an optionally aligned delay
     * @param timer
     * 		The ITimer to start
     * @param isAligned
     * 		True if the delay should be aligned with the next period boundary counted from the start of the day
     */
    public static void startAlignedTimer(ITimer timer, boolean isAligned) {
        // Handle the initial delay
        long delay = timer.getInitialDelay();
                
        // With a 900000 ms period at 10:07:30 (36450 s), periods today = 36449/900 = 40 and the
        // delay is (900*41 - 36450)*1000 = 450000 ms, landing at 10:15:00. At exactly 10:00:00 the
        // -1 gives 39 periods and a delay of 0, which startTimer raises to 1000; without the -1
        // the timer would wait a full period.
        if ( isAligned ) {
            Date now = new Date();
            Date startOfToday = TimeUtils.clampDateToStartOfDay(now);
            long currentTimeInSeconds = (now.getTime() - startOfToday.getTime()) / 1000;
            // Works in whole seconds, so any sub-second part of the period or of the time is
            // dropped.
            long numberOfPeriodsToday = (currentTimeInSeconds - 1) / (timer.getPeriod()/1000);
            long periodsToGo = numberOfPeriodsToday + 1;
            delay = ((timer.getPeriod() / 1000) * periodsToGo - currentTimeInSeconds) * 1000;
        }
        
        TimerManager.startTimer(timer, delay);
    }
    
    public static void stopTimer(ITimer timer) {
        synchronized (lock) {
            MessageTask task = timerTasks.get(timer);
            if ((task != null) && task.scheduled) { 
                // Cancel the task if not currently running. We don't interrupt it if it is running.
                ScheduledFuture<?> f = task.future;
                if(f != null) {
                    // false lets a run already in progress finish. Clearing scheduled and future
                    // lets startTimer schedule the task again.
                    f.cancel(false);
                    task.scheduled = false;
                    task.future = null;
                } else {
                    Log.e("TimerManager", "Failed to stop timer. scheduledFuture is null.");
                }
            }
        }
    }
}
