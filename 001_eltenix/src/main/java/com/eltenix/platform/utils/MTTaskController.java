package com.eltenix.platform.utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Controller for multi-thread task execution. Callers provide a task processor factory and optionally
 * a scheduler and a result processor. The controller is responsible for
 * 'farming out' the tasks to a number of worker-threads configured as the 'task-processor'.
 *  
 * @param <E> input object - that is acted upon
 * @param <R> result object type that is generated from a given input operation
 */
public class MTTaskController<E, R> {

	static Logger logger = LoggerFactory.getLogger(MTTaskController.class);
	
	/**
	 * Tasks are never removed. taskIndex points at the next unassigned entry, and entries before
	 * it have already been handed out.
	 */
	List<E> taskList = CollectionUtils.newList();
	List<TaskProcessor<E, R>> workerTasks = CollectionUtils.newList();
	List<Thread> threadList = CollectionUtils.newList();
	
	//result object capture, used when no result processor is set
	List<R> resultList = CollectionUtils.newList();
	
	int taskIndex = 0;
	/**
	 * When unassigned tasks drop to lowWaterMark or below, the scheduler is asked for enough to
	 * reach highWaterMark. For example, with low=2, high=5 and 1 remaining, it is asked for 4.
	 */
	int lowWaterMark  = 0;
	int highWaterMark = 5;
	//workers may finish when idle only while the worker count exceeds this value
	int minimumConcurrency = 0;
	
	/**
	 * Set once the scheduler returns null or empty. No further requests are made until
	 * setScheduler resets it.
	 */
	boolean noMoreScheduled = false;
	
	//polling interval while waiting for workers to complete
	long pollWaitInterval = 100L;

	TaskScheduler<E> scheduler = null;
	
	TaskResponseProcessor<E, R > responseProcessor = null;
	
	public TaskResponseProcessor<E, R> getTaskResponseProcessor() {
		return responseProcessor;
	}

	public void setTaskResponseProcessor(TaskResponseProcessor<E, R> responseProcessor) {
		this.responseProcessor = responseProcessor;
	}
	
	
	public TaskProcessorFactory<E, R> getFactory() {
		return factory;
	}

	public void setFactory(TaskProcessorFactory<E, R> factory) {
		this.factory = factory;
	}

	TaskProcessorFactory<E, R> factory = null;
	
	/**
	 * Get the minimum number of workers kept running while there are no tasks
	 * @return
	 */
	public int getMinimumConcurrency() {
		return minimumConcurrency;
	}
	
	/**
	 * set the minimum concurrency (in number of workers). Idle workers keep polling
	 * for tasks unless the worker count exceeds this value
	 */
	public void setMinimumConcurrency(int minimumConcurrency) {
		this.minimumConcurrency = minimumConcurrency;
	}
	
	/**
	 * The interface for obtaining a list of task inputs. The controller requests
	 * up to a given count and the output can be a fewer number of tasks
	 */
	public interface TaskScheduler<E> {
		public List<E> requestNextTasks(int nTasks);
	}
	
	public  interface TaskProcessorFactory<E, R > {
		public TaskProcessor<E, R > newTaskProcessorInstance();
	}
	
	public  interface TaskResponseProcessor< E, R > {
		public default void  onStart() {
			
		}
		public default void  onComplete() {
			
		}
		/**
		 * Pairs tasks and results by index, so taskList must hold at least as many entries as
		 * results.
		 */
		public default void consumeResults( List<E> taskList, List<R> results) {
			for(int ix =  0; ix < results.size(); ix ++) {
				consumeResult(taskList.get(ix), results.get(ix ));
			}
		}
		public void consumeResult(E inputValue, R result);
	}
	
	/**
	 * the processing interface for tasks 
	 */
	public  interface TaskProcessor< E, R> extends Runnable {
		//the worker task needs to know how to ask for the next task
		void initController( MTTaskController< E, R> controller);
		//the processing method.
		public R executeTask(E task);
		public boolean isComplete();
		public void stop();
	}
	
	//template processor that takes tasks from the controller until it is stopped
	//or no tasks remain; it also serves as its own factory
	public abstract static class AbstractTaskProcessor< E, R> implements  TaskProcessor< E, R>,  TaskProcessorFactory< E, R> {

		E task;
		R taskResult;
		MTTaskController< E, R> controller;
		boolean stopped = false;
		/**
		 * Shared by every processor subclass, and each new instance takes the next id.
		 */
		static long instanceSequence = 0;
		long instanceId = instanceSequence++;
		String instanceName() {
			return Commons.classShortName(this) + "-" + instanceId;
		}
		public MTTaskController< E, R> getController() {
			return controller;
		}

		
		boolean complete;
		
		/**
		 * Static, so a change applies to every worker in the process.
		 */
		static long idlePollDelay = 2000;

		public static long getIdlePollDelay() {
			return idlePollDelay;
		}

		public static void setIdlePollDelay(long idlePollDelay) {
			AbstractTaskProcessor.idlePollDelay = idlePollDelay;
		}


		@Override
		public void initController(MTTaskController<E, R> controller) {
			setComplete(false);
			this.controller= controller;
		}

		@Override
		public void stop() {
			setStopped(true);
		}
		
		/**
		 * Controller push keep-running - completion status
		 * Implement custom logic in an override
		 * 
		 * @return
		 */
		public boolean keepRunning() {
			// A worker ends when it is stopped, or when no tasks remain and the worker count
			// exceeds minimumConcurrency. With the default minimum of 0, idle workers end as soon
			// as the tasks run out.
			boolean result = true;
			if(isStopped()) {
				result = false;
			}
			else if(!controller.hasMoreTasks() ) {
				if(controller.checkMinimumTaskCount()) {
					result = false;
				}
			}
			return result;
		}

		@Override
		public void run() {
			// setComplete(false) also clears the stopped flag, so a stop() issued before the
			// thread begins is lost.
			setComplete(false);
			onStart();
			try {
				while( keepRunning()) {
					E task = controller.getNextTask();
					// A null task means nothing is available right now. The worker sleeps and
					// checks again, since the scheduler may still supply more.
					if(task != null) {
						R result = executeTask(task);
						controller.addResult(task, result);
					}
					else {
						Commons.waitMillis( getIdlePollDelay());
					}
				}
			}
			finally {
				traceMessage( "Execution finished");
				onComplete();
				setComplete(true);
			}
		}
		
		protected void onStart() {
			
		}
		
		protected void  onComplete() {
			
		}
		
		/**
		 * Use for information off the state of the worker.
		 * @param message
		 */
		protected void traceMessage( String message) {
			DebugUtils.tracePrint( instanceName() +  " :: " + message);
		}
		
		@Override
		public boolean isComplete() {
			return complete;
		}

		public void setComplete(boolean complete) {
			traceMessage( "Set complete " + complete);
			this.complete = complete;
			// Only clearing complete resets stopped. setComplete(true) leaves the stopped flag as
			// it is.
			if(!complete ) {
				setStopped(complete);
			}
		}

		public boolean isStopped() {
			return stopped;
		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}		
		
		/**
		 * Every call returns this same instance. When used as the factory, all nThreads workers
		 * are one object run on several threads.
		 */
		public TaskProcessor< E, R> newTaskProcessorInstance() {
			return this;
		}
	}

	public abstract static class ListTaskProcessor< T> extends AbstractTaskProcessor<List<T>, Integer> implements  TaskProcessorFactory< List<T>, Integer>{
		
	}
	
	protected  MTTaskController() {
		
	}
	public  MTTaskController(TaskProcessorFactory< E, R> factory, int nThreads) {
		setWorkerTasks( factory, nThreads);
	}

	public  MTTaskController(List<E> taskList, TaskProcessorFactory< E, R> factory, int nThreads) {
		setTaskList( taskList);
		setWorkerTasks( factory, nThreads);
	}

	/**
	 * return the state of the controller: true if there are
	 * tasks remaining to be executed
	 * */
	public synchronized boolean hasMoreTasks() {
		// This may top up taskList from the scheduler, so it must run under the controller lock.
		checkTaskScheduler();
		return taskIndex < taskList.size();
	}
	
	/**
	 * Returns true if the number of workers exceeds the minimum
	 * concurrency, in which case an idle worker may finish.
	 * @return
	 */
	public boolean checkMinimumTaskCount() {
		// Concurrency counts configured workers, not live threads.
		return getConcurrency() > getMinimumConcurrency();
	}

	private void checkTaskScheduler() {
		TaskScheduler<E> scheduler = getScheduler();
		if(getScheduler() == null || noMoreScheduled) {
			return;
		}
		// Counts tasks not yet handed out.
		int nTasks = taskList.size() - taskIndex;
		if(nTasks <= getLowWaterMark()) {
			int moreTasks = getHighWaterMark() - nTasks;
			List<E> tasks = scheduler.requestNextTasks(moreTasks);
			// A null or empty response ends scheduling for good.
			if(tasks != null   && tasks.size() > 0) {
				taskList.addAll(tasks);
			}
			else {
				//the scheduler has no more tasks
				noMoreScheduled = true;
			}
		}
	}
	
	public long getPollWaitInterval() {
		return pollWaitInterval;
	}

	public void setPollWaitInterval(long pollWaitInterval) {
		this.pollWaitInterval = pollWaitInterval;
	}

	public int getLowWaterMark() {
		return lowWaterMark;
	}

	public void setLowWaterMark(int lowWaterMark) {
		this.lowWaterMark = lowWaterMark;
	}

	public int getHighWaterMark() {
		return highWaterMark;
	}

	public void setHighWaterMark(int highWaterMark) {
		this.highWaterMark = highWaterMark;
	}

	protected synchronized  E getNextTask() {
		E task = null;
		// Both methods lock the controller, so each task goes to exactly one worker.
		if(hasMoreTasks()) {
			task = taskList.get(taskIndex++);
		}
		return task;
	}
	
	/**
	 * Synchronized, so consumeResult calls never overlap. Results arrive in completion order, not
	 * task order.
	 */
	synchronized  void addResult(E task,  R result) {
		if(responseProcessor != null) {
			responseProcessor.consumeResult(task, result);
		}
		else {
			resultList.add(result);
		}
	}
	
	/**
	 * Execute the group of tasks with the given "tasklist" 
	 * 
	 */

	public void executeTasks(List< E> taskList, TaskProcessorFactory<E, R> factory, int nThreads, boolean synchronous) {
		setTaskList(taskList);
		setWorkerTasks(factory, nThreads);
		executeTasks(synchronous);
	}
	
	public void executeScheduledTasks(TaskScheduler<E> scheduler, TaskProcessorFactory< E, R > factory, int nThreads, boolean synchronous) {
		setScheduler(scheduler);
		setWorkerTasks(factory, nThreads);
		executeTasks(synchronous);
	 }
	
	/**
	 * In this case, the configured task-list is empty but the scheduler
	 * has been configured externally
	 * 
	 * 
	 * @param factory
	 * @param nThreads
	 * @param synchronous
	 */
	public void executeScheduledTasks(TaskProcessorFactory<E, R> factory, int nThreads, boolean synchronous) {
		setWorkerTasks(factory, nThreads);
		executeTasks(synchronous);
	 }
	 
	
	public void setConcurrency(int concurrency) {
		//two cases:
		//increase concurrency - launch more workers
		//decrease concurrency - lower minimum task count;
		int delta = concurrency - getConcurrency();
		if(delta > 0) {
			startWorkerTasks(delta);
			// New workers are appended, so the last delta entries are the new ones. If no threads
			// are running yet, executeTasks will start all workers later.
			if(isRunning()) {
				for(int ix = workerTasks.size() - delta; ix < workerTasks.size(); ix++) {
					Thread thread = new Thread(workerTasks.get(ix));
					threadList.add(thread);
					thread.start();
				}
			}
		}
		//no way to stop tasks immediately
		setMinimumConcurrency(concurrency);
	}
	/**
	 * Get the number of configured workers
	 * @return
	 */
	public int getConcurrency() {
		return workerTasks.size();
	}
	
	protected  void setWorkerTasks(TaskProcessorFactory< E, R> factory, int nThreads) {
		workerTasks.clear();
		setFactory(factory);
		startWorkerTasks(nThreads);
	}

	/**
	 * create the workers (and initialize their connection to the controller)
	 * 
	 * @param nThreads - number of workers to create
	 */
	private void startWorkerTasks(int nThreads) {
		for(int ix = 0; ix <  nThreads; ix++) {
			// The factory must be set before this runs.
			TaskProcessor< E, R> worker = factory.newTaskProcessorInstance();
			worker.initController( this);
			workerTasks.add(worker);
		}
	}

	/**
	 * Starts a thread for each worker
	 * 
	 * @param synchronous true if the call waits for the workers to complete
	 */
	public  void executeTasks( boolean synchronous) {
		// All threads are created before any is started.
		threadList.clear();
		for (TaskProcessor< E, R> processor : workerTasks) {
			Thread thread = new Thread(processor);
			threadList.add(thread);
		}
		for (Thread thread : threadList) {
			thread.start();
		}
		// When asynchronous, the call returns at once and the caller must use join() later.
		if (synchronous) {
			join();
		}
	}
	
	public void waitComplete(TaskProcessor< E, R> processor ) {
		// Polls the completion flag so joinWaitCallback runs every interval. Interrupts and other
		// exceptions are ignored.
		while( ! processor.isComplete()) {
			try {
				Thread.sleep(getPollWaitInterval());
				joinWaitCallback();
			}
			catch(Exception e) {
				//ignored; keep polling for completion
			}
		}
		
	}
	/**
	Thread safe callback during join() to do something if necessary
	*/
	protected void joinWaitCallback() {
		
	}

	public void waitTasksComplete() {		
		for (TaskProcessor< E, R> processor : workerTasks) {
			waitComplete(processor);
		}
	}
	/**
	 * Waits for the workers to complete and then joins their threads
	 * 
	 */
	public void join() {
		waitTasksComplete();
		joinThreads();
	}
	
	/**
	 * Stops the engine (in preparation for a shutdown or reconfiguration)
	 * at the next concurrency check.
	 * 
	 * A hard stop tries to interrupt threads
	 * 
	 */
	public void stopController() {
		stopController(true);
	}
	
	/**
	 * stop the workers; a hard stop interrupts the threads, otherwise waits in join()
	 */
	
	public void stopController(boolean hardStop) {
		// A soft stop only sets a flag. Each worker sees it at its next keepRunning check, after
		// its current task.
		for (TaskProcessor<E, R> processor : workerTasks) {
			boolean isComplete =processor.isComplete();
			if(!isComplete) {
				logger.info( "task in complete " + processor.toString());
				processor.stop();
			}
		}
		if(hardStop) {
			if(threadList.size() > 0) {
				for(Thread thread : threadList) {
					try {
				    	thread.interrupt();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Threads are dropped without joining, so isRunning reports false right away.
			threadList.clear();
		}
		else {
			join();			
		}
	}
	public void joinThreads() {
		if(threadList.size() > 0) {
			for(Thread thread : threadList) {
				try {
			    	thread.join();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		threadList.clear();
		
	}

	
	
	public List<E> getTaskList() {
		return taskList;
	}
	public void setTaskList(List<E> taskList) {
		// A null argument clears the current list but keeps taskIndex. A non-null list is adopted
		// by reference and the index is reset.
		if(taskList == null) {
			this.taskList.clear();
		}
		else {
			this.taskList = taskList;
			taskIndex = 0;
		}
	}
	public void setTasks(Iterable<E> tasks) {
		List<E> taskList = CollectionUtils.newList(tasks);
		setTaskList(taskList);
	}
	public List<R> getResultList() {
		return resultList;
	}
	public void setResultList(List<R> resultList) {
		this.resultList = resultList;
	}

	public TaskScheduler<E> getScheduler() {
		return scheduler;
	}


	public void setScheduler(TaskScheduler<E> scheduler) {
		// Clears the current list in place, which also empties any list a caller passed to
		// setTaskList.
		taskList.clear();
		taskIndex = 0;
		noMoreScheduled = false;
		this.scheduler = scheduler;
	}
	
	/**
	 * clear results, tasks and threads
	 */
	public void reset() {
		logger.info("Reset Controller");
		resultList.clear();
		taskList.clear();
		taskIndex  = 0;
		threadList.clear();
	}
	public boolean isRunning() {
		// True while threads are recorded, whether or not they are still alive.
		return threadList.size() > 0;
	}
}
