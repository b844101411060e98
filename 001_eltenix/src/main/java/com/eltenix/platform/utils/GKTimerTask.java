/*
 * Base for repeating or one-off jobs run on a java.util.Timer that all subclasses share through
 * static fields. Subclasses implement runTask, and the final run wraps it so that a failure is
 * logged and cancels only that task. An exception escaping a TimerTask would end the shared Timer
 * thread. schedule() and resetInterval go through m_task, which cancel clears, so the next
 * schedule builds a fresh wrapper. A shutdown hook registered once at class load cancels the timer
 * when this class created it.
 */
package com.eltenix.platform.utils;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GKTimerTask extends TimerTask {

	static DefaultTimerController timerManager = new DefaultTimerController();
	
	static Logger logger = LoggerFactory.getLogger(GKTimerTask.class);
	
	static boolean shutdownRegistered = false;
	
	
	static
	{
		checkRegisterShutdown();
	}
	
	@Override
	public final void run() {
		try {
			runTask();
		} catch (Throwable e)
		{
			logger.error("Failure on timer task {}", this, e);
			logger.info("Cancelling failing timer {}", getClass());			
			cancel();
		}
		
	}
	
	public static void checkRegisterShutdown()
	{
		if (shutdownRegistered) return;
		
		logger.info("Register shutdown timer for GKTimerTasks");
		
		Runnable shutdown = new Runnable()
		{
			public void run() {
				cancelTimer();
			}
		};

		Runtime.getRuntime().addShutdownHook(new Thread(shutdown));
		shutdownRegistered = true;		
	}
	
	public static void setDefaultTimer(Timer timer)
	{
		s_timer = timer;
		s_ownTimer = false;
	}
	
	public static void cancelDefaultTimer()
	{
		logger.info("Cancel default timer");
		s_timer.cancel();
	}
	
	public void setTimer(Timer timer)
	{
		m_timer = timer;
	}
	
	public Timer getTimer()
	{
		return m_timer;
	}
	
	public Timer resetTimer()
	{
		if (!s_ownTimer)
		{
			logger.warn("Cannot reset external timer");
		} else 
		try {
			s_timer.cancel();
		} catch (Exception e)
		{
			logger.error("Error thrown on cancel", e);
		}
		s_timer = new Timer();
		s_ownTimer = true;
		m_timer = s_timer;
		return m_timer;
	}
	
	public static void cancelTimer()
	{
		// Only a timer this class created is cancelled; one supplied through setDefaultTimer keeps
		// running. getTimer returns null afterwards until setTimer or resetTimer sets a timer.
		if (s_ownTimer)
		{
			s_timer.cancel();
			s_ownTimer = false;
		}
		m_timer = null;
	}
	
	static boolean s_ownTimer = true;
	static Timer s_timer = new Timer();
	String m_name = null;
	long m_interval = 0;
	/**
	 * Static like s_timer, so setTimer, resetTimer and cancelTimer change the timer used by every
	 * GKTimerTask, not just this one.
	 */
	static Timer m_timer = s_timer;
	boolean scheduled = false;
	TimerTask m_task = this;

	
	public boolean isRecurrentScheduled() {
		return scheduled;
	}

	protected void setRecurrentScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	public void checkScheduled()
	{
		if (!isRecurrentScheduled())
		{
			try {
				schedule();
			} catch (Exception e)
			{
				
			}
		}
	}
	
	public void schedule() {
		long interval = getInterval();
		// Starts at once and repeats every getInterval() ms under java.util.Timer fixed-delay
		// rules, or runs once when the interval is 0; the flag records whether scheduling
		// succeeded.
		setRecurrentScheduled(trySchedule(0, interval));
	}
	
	protected boolean trySchedule(long delay)
	{
		return trySchedule(delay, 0);
	}
	
	protected boolean trySchedule(long delay, long interval)
	{
		boolean status = true;
		try	{
			doSchedule(delay, interval);
		} catch (Exception e)
		{
			logger.error("First time Failure on schedule", e);
			status = false;
		}
		return status;
	}
	
	private void doSchedule(long delay, long interval)
	{
		if (m_task == null) // a cancelled TimerTask cannot be scheduled again: the timer runs this through a fresh one
			m_task = new TimerTask() { public void run() { GKTimerTask.this.run(); } };
		if (interval == 0) 
			getTimer().schedule(m_task, delay);
		else
			getTimer().schedule(m_task, delay, interval);
	}

 
	/**
	 * This and schedule(long) pass this itself, not m_task, so java.util.Timer rejects them with
	 * IllegalStateException once the task has been cancelled or scheduled before.
	 */
	public void oneTimeSchedule(long delay) {
		Logging.log.info("Initializing one-time task " + getName());
		logger.info("Initializing one-time task" + getName());
		getTimer().schedule(this, delay);
		setRecurrentScheduled(false);
	}

	public void schedule(long interval) {
		logger.info("Initializing a repeated asynchronous task {} interval= {} hash {}", getName(), interval, hashCode());
		checkRegisterShutdown();
		Timer timer = getTimer();
		if (interval == 0) {
			timer.schedule(this, interval);
			setRecurrentScheduled(false);
		} else {
			timer.schedule(this, 0, interval);
			setRecurrentScheduled(true);
		}
	}
	
	@Override
	public boolean cancel()
	{
		logger.info("Terminating asynchronous task " + getName());
		setRecurrentScheduled(false);
		// Also cancels a wrapper made by doSchedule; nulling m_task makes the next doSchedule
		// create a new one.
		if (m_task != this && m_task != null) m_task.cancel();
		m_task = null;
		return super.cancel();
	}
	
	public void resetInterval(long interval)
	{
		// cancel clears m_task, setInterval stores the new value, and schedule then starts a new
		// wrapper at delay 0 with that interval.
		cancel();
		setInterval(interval);
		schedule();
	}

	abstract protected void runTask();
	
	public String getName() {
		if (m_name == null)	m_name = Commons.classShortName(this);
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	} 
	
	public long getInterval() {
		return m_interval;
	}

	public void setInterval(long interval) {
		this.m_interval = interval;
	}	
}
