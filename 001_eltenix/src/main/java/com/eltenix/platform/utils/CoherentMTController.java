/*
 * Runs a pairwise job on a pool of worker threads: every element fed in is stored on pages, and
 * each new batch is matched against every stored page, its own page included. processTasks cuts
 * the input into batches, appends each batch to the last page, builds a SearchTaskIterator over
 * batch × pages, and blocks until that iterator is drained. The workers share the iterator through
 * hasMoreTasks and getNextTask, run runSearchTask on each SearchTask and pass the results to the
 * TaskResponseProcessor. The ready and stopped flags, signalled over waitMonitor and taskMonitor,
 * pace the workers between batches. initializeThreadPool must come before start and processTasks,
 * since both use the pool.
 */
package com.eltenix.platform.utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller that coordinates multiple threads execution
 *
 * @param <E> element type
 * @param <R> result
 */
public class CoherentMTController<E, R> {
	/**
	 * Page size used by the no-argument constructor; it is copied into each controller when built,
	 * so changing it affects only controllers created afterwards.
	 */
	public static int DefaultPageSize = 100;

	static Logger logger = LoggerFactory.getLogger(CoherentMTController.class);

	int pageSize = DefaultPageSize;

	/**
	 * Pages accumulate across batches and across processTasks calls, because reset clears only the
	 * progress count; each new batch is therefore compared with everything fed in before.
	 */
	List<TaskPage<E>> taskPageList = CollectionUtils.newList();
	TaskThreadPool<E, R> taskThreadPool;
	MTTaskController.TaskResponseProcessor<E, R> taskResponseProcessor;

	/**
	 * Set true when a batch's tasks are on offer, and false by hasMoreTasks once they run out; a
	 * worker that reads false parks in waitReady.
	 */
	boolean ready = false;
	/**
	 * Once true, each worker leaves its loop at its next checkTerminate, and waitReady stops
	 * waiting.
	 */
	boolean stopped;
	
	/**
	 * Replaced for each batch; all worker threads draw from this one instance, whose hasNext and
	 * next are synchronized.
	 */
	SearchTaskIterator<E> searchTaskIterator;
	
	/**
	 * Milliseconds for each timed wait in waitTasksComplete and waitReady and each sleep in
	 * pollTasksComplete; the timeout makes each loop re-check its condition even if a notify is
	 * missed.
	 */
	long waitSleepDelay = 10;

	/**
	 * Expected element count for progress logs; a negative value makes getTotal fall back to the
	 * getTaskCount figure.
	 */
	int total = 0;
	
	/**
	 * Notified by hasMoreTasks when the tasks run out, which wakes the caller blocked in
	 * waitTasksComplete.
	 */
	Object taskMonitor = new Object();
	/**
	 * Notified by setReady on every change of the flag, which wakes workers parked in waitReady.
	 */
	Object waitMonitor = new Object();
	
	/**
	 * Progress is logged each time processCount has grown by more than this since the last log.
	 */
	int reportIncrement = 100;
	int lastReportCount = 0;
	int processCount = 0;

	public CoherentMTController() {
		this(DefaultPageSize);
	}
	
	public CoherentMTController(int pageSize) {
		super();
		setPageSize(pageSize);
	}

	/**
	 * Creates the threads without starting them; start launches them, and processTasks then feeds
	 * them.
	 */
	public void initializeThreadPool(CoherentTaskProcessorFactory<E,R> factory, int nThreads) {
		this.taskThreadPool = new TaskThreadPool<E, R>(this, factory,  nThreads);
	}

	public void start() {
		this.taskThreadPool.startThreads();
	}

	

	public int getReportIncrement() {
		return reportIncrement;
	}

	public void setReportIncrement(int reportIncrement) {
		this.reportIncrement = reportIncrement;
	}

	public void processTasks(Iterable<E> taskSet) {

		int size = CollectionUtils.sizeOf(taskSet);

		processTasks(taskSet, size);

	}

	public void processTasks(Iterable<E> taskSet, int size) {

		reset();
		setTotal(size);
		
		// The pool's concurrency is passed to BatchIterator, which yields the lists handed on
		// below.
		BatchIterator<E> iterator = new BatchIterator<E>(taskSet.iterator(), getConcurrency());
		while (iterator.hasNext()) {
			List<E> batch = iterator.next();
			// Blocking per batch keeps batches in order: the next batch is paged and offered only
			// after every task of this one has been taken.
			processNextBatch(batch, true);
		}

		// After the last batch, stopped makes every worker leave at its next checkTerminate; ready
		// is set as well so that its notify on waitMonitor wakes any worker parked in waitReady at
		// once.
		setReady(true);
		setStopped(true);
		// join returns true only if no thread is left in the pool after waiting.
		boolean status = taskThreadPool.join();
		logger.info("Exit task with join status {}",status);
	}


	private void reset() {
		processCount = 0;
		
	}

	/**
	 * The batch goes onto the last page before the iterator is built, so each probe is also
	 * compared with the page that holds it. With pages of 100, 100 and 4 items after a batch of 4
	 * is added, the iterator offers 12 tasks: the 4 probes against each of the three pages in
	 * turn. With block false the caller returns at once and must call waitTasksComplete before the
	 * next batch, because the next call replaces the shared iterator.
	 */
	public void processNextBatch(List<E> batch, boolean block) {
		logger.debug("Process batch {} items",batch.size());
		checkReportCount(batch);
		TaskPage<E> taskPage = getLastPage();
		List<E> taskList = taskPage.getBatchitemList();
		// The whole batch goes onto one page even if that takes it past pageSize: with pageSize
		// 100, a page at 98 plus a batch of 4 holds 102, and isFull opens a new page only for the
		// next batch.
		taskList.addAll(batch);
		
		searchTaskIterator = new SearchTaskIterator<E>(batch, getTaskPageList());

		// Setting ready notifies waitMonitor, which releases workers that parked after draining
		// the previous batch.
		setReady(true);
		if (block) {
			waitTasksComplete();
		}
	}

	private void checkReportCount(List<E> batch) {
		processCount += batch.size();
		// The test is strictly greater: with an increment of 100 and batches of 8, the first log
		// comes at 104, not at 96 or 100.
		if ( (processCount - lastReportCount) > reportIncrement )  {
			logger.info("Processing {} of {}",processCount, getTotal());
			lastReportCount = processCount;
		}
	}

	/**
	 * Blocks the feeding thread until the shared iterator is empty; each hasMoreTasks call that
	 * finds it empty also notifies taskMonitor, so the timed wait ends early when the last task is
	 * taken.
	 */
	public void waitTasksComplete() {
		while (this.hasMoreTasks()) {
			/*
			 * Wait until the worker threads signal that the tasks are exhausted.
			 */
			setReady(true); // a worker that ran out of the previous batch may have cleared it

			synchronized (taskMonitor) {
				try {
					taskMonitor.wait(waitSleepDelay);
				} catch (InterruptedException e) {
					logger.debug("Wake up from notify");
				}
			}

		}
	}

	/**
	 * A sleeping form of waitTasksComplete that only polls hasMoreTasks and does not raise the
	 * ready flag again.
	 */
	private void pollTasksComplete() {
		/*
		 * Sleep here.
		 */
		while (this.hasMoreTasks()) {
			Commons.waitMillis(waitSleepDelay);
		}

	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Notifies on every change, false included, so parked workers re-check both ready and stopped.
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
		try {
			synchronized (waitMonitor) {
				waitMonitor.notifyAll();
			}
		} catch (Exception e) {
			logger.error("Failure on notify {}",e.getLocalizedMessage());
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Returns null once the shared iterator is exhausted.
	 */
	public SearchTask<E> getNextTask() {
		return searchTaskIterator.next();
	}

	/**
	 * Used by getTotal as the fallback count: stored elements times the concurrency, e.g. 204
	 * stored items with 4 threads gives 816.
	 */
	public int getTaskCount() {
		int total = 0;
		for (TaskPage<E> task : this.getTaskPageList()) {
			total += task.size();

		}
		return total * this.getConcurrency();
	}

	public int getTotal() {
		if (total < 0) {
			return getTaskCount();
		} else {
			return total;
		}
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Needs a batch to have been offered first, since searchTaskIterator is null until then.
	 * Workers and the feeding thread both call this, and any caller that finds no tasks clears
	 * ready and wakes waitTasksComplete.
	 */
	public boolean hasMoreTasks() {
		boolean status = searchTaskIterator.hasNext(); 
		if (!status) {
			if (taskMonitor != null) {
				// Clearing ready makes workers that finish their inner loop park in waitReady
				// until the next batch is offered.
				setReady(false);
				try {
					synchronized (taskMonitor) {
						taskMonitor.notify();
					}
				} catch (Exception e) {
					logger.error("Failure on notfy monitor {}",e.getLocalizedMessage());
				}
			}
		}
		return status;
	}

	/**
	 * Returns the page to append to: a first page numbered 0 when none exist, a new page numbered
	 * one past the last when the last has reached pageSize, otherwise the last page itself.
	 */
	private TaskPage<E> getLastPage() {
		TaskPage<E> page = CollectionUtils.lastElement(taskPageList);
		if (page == null) {
			page = new TaskPage<E>(taskPageList.size());
			taskPageList.add(page);
		} else if ( page.isFull(pageSize) ) {
			int sequenceNumber = page.sequenceNumber;
			page = new TaskPage<E>(sequenceNumber + 1);
			taskPageList.add(page);
		}
		return page;
	}


	

	/**
	 * The target thread count held by the pool, which may differ from the live count given by
	 * getActiveConcurrency.
	 */
	public int getConcurrency() {
		return taskThreadPool.getConcurrency();
	}


	/**
	 * Raising it starts the new threads at once; lowering it starts none, and surplus workers
	 * leave one by one through terminateNextThread.
	 */
	public void setConcurrency(int concurrency) {
		taskThreadPool.updateConcurrency(concurrency, true);
	}

	public int getActiveConcurrency() {
		return taskThreadPool.getActiveThreadCount();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}





	public MTTaskController.TaskResponseProcessor<E, R> getTaskResponseProcessor() {
		return taskResponseProcessor;
	}

	public void setTaskResponseProcessor(MTTaskController.TaskResponseProcessor<E, R> taskResponseProcessor) {
		this.taskResponseProcessor = taskResponseProcessor;
	}

	public List<TaskPage<E>> getTaskPageList() {
		return taskPageList;
	}

	public void setTaskPageList(List<TaskPage<E>> taskPageList) {
		this.taskPageList = taskPageList;
	}
	
	/**
	 * Parks a worker until a batch is offered or the controller stops; each wait lasts at most
	 * waitSleepDelay ms, and an interrupt ends the wait so the worker re-checks its own loop.
	 */
	public void waitReady() {
		try {
			synchronized (waitMonitor) {
				while (!isReady() && !isStopped())
					waitMonitor.wait(waitSleepDelay);
			}
		} catch (InterruptedException e) {
		
		}
	}
	/**
	 * Locks the pool so that check and removal are one step: with four threads and a concurrency
	 * of three, the first worker to call this sees 4 > 3 and removes itself, and the next sees 3 >
	 * 3 as false and carries on. With stop false it only reports.
	 */
	public boolean terminateNextThread(boolean stop) {
		synchronized (taskThreadPool) {
				boolean status = taskThreadPool.terminateNextThread();
				if (status && stop ) {
					taskThreadPool.notifyComplete(Thread.currentThread());
				}
				return status;
		}
	}

	


	/**
	 * Single processing unit in a batch mode
	 * 
	 *
	 * @param <E>
	 * @param <R>
	 */
	public static interface CoherentTaskProcessor<E, R> extends Runnable {

		CoherentMTController<E, R> getController();

		void setController(CoherentMTController<E, R> controller);

		/**
		 * Defaults to the running thread's name, which the pool builds from the processor's short
		 * class name and a counter.
		 */
		default String getProcessorName() {
			return Thread.currentThread().getName();
		}

		/**
		 * called when we need to stop this thread.
		 */
		void stop();

		default boolean isTaskStopped() {
			return false;
		}

		R runSearchTask(SearchTask<E> task);

		void run();
	}
	
	
	
	/**
	 * Owns the worker threads: creates one thread per processor from the factory, keeps the thread
	 * and processor lists in step, and prunes dead threads whenever it counts them.
	 */
	public static class TaskThreadPool<E,R> {

		static Logger logger = LoggerFactory.getLogger(CoherentMTController.TaskThreadPool.class);

		
		CoherentMTController<E, R> controller;
		
		CoherentTaskProcessorFactory<E, R> processorFactory;
		
		/**
		 * Synchronized lists, because worker threads remove themselves through notifyComplete
		 * while the controller adds or counts.
		 */
		List<CoherentTaskProcessor<E, R>> processors = CollectionUtils.newSyncList();
		
		List<Thread> threadList = CollectionUtils.newSyncList();
		
		/**
		 * Maps thread id to its processor so a worker removing itself can find and drop its
		 * processor.
		 */
		Map<Long, CoherentTaskProcessor<E, R>> processorMap = CollectionUtils.newMap();
		
		int concurrency;
		/**
		 * A running counter for thread names that is never reused, so names stay distinct after
		 * threads leave.
		 */
		int index = 0;
		
		public  TaskThreadPool(CoherentMTController<E, R> controller, CoherentTaskProcessorFactory<E, R> factory,int concurrency) {
			this.controller = controller;
			initialize(factory,concurrency);
		}
		/**
		 * Call once and before setConcurrency adds threads, since starting a Thread that is
		 * already started throws IllegalThreadStateException.
		 */
		public void startThreads() {
			for (Thread thread : threadList.toArray(new Thread[0])) {
				thread.start();
			}
		}
		
		void initialize(CoherentTaskProcessorFactory<E, R> factory, int concurrency) {
			processorFactory = factory;
			// threads are created here but only started by startThreads
			updateConcurrency(concurrency, false);
			
		}
		
		public void setConcurrenct(int concurrency) {
			updateConcurrency(concurrency, true);
		}


		/**
		 * Compares with the threads not yet terminated, created-but-unstarted ones included, so a
		 * pool of 4 raised to 6 adds 2 threads; a lower value adds none.
		 */
		void updateConcurrency(int concurrency,boolean activate) {
			this.concurrency = concurrency;
			int delta = concurrency - getActiveThreadCount();
			if (delta > 0) {
				for (int i = 0; i < delta; i++) {
					CoherentTaskProcessor<E, R> processor = processorFactory.newInstance();
					processor.setController(controller);
					initializeThread(processor, activate);
				}
			} else {
				// enough threads are already running; surplus ones terminate themselves
				logger.info("Thread pool is over subscribed");
			}
		}

		/**
		 * Registers the processor, its thread and the id mapping before any start, so a running
		 * worker can always be found by removeThread.
		 */
		private void initializeThread(CoherentTaskProcessor<E, R> processor,boolean activate) {
			processors.add( processor);
			Thread thread = new Thread(processor);
			String  name = StringUtils.replaceTextArgs("{}[{}]",Commons.classShortName(processor),index++);
			thread.setName(name);
			threadList.add(thread);
		    cacheProcessor(thread,processor);
		    if (activate ) {
		    	thread.start();
		    }
		}

		public int getConcurrency() {
			return concurrency;
		}
		/**
		 * Waits for all live threads, then drops the dead ones from the thread list.
		 * 
		 * @return true when no threads remain
		 */
		public boolean join() {
			// Walks a snapshot because workers remove themselves from threadList meanwhile; an
			// interrupt skips the wait for that one thread.
			for (Thread thread : threadList.toArray(new Thread[0])) {
				try {
					if (thread.isAlive()) {
						thread.join();
					}
				} catch (InterruptedException e) {

				}
			}
			closeDeadThreads();
			return threadList.size() == 0;
		}

		/**
		 * Asks each processor to stop before joining; with the base processor, whose stop is
		 * empty, join returns only once the workers leave through checkTerminate.
		 */
		public boolean stopAll() {
			for (CoherentTaskProcessor<E, R> processor : processors) {
				processor.stop();
			}
			return join();
		}


		public synchronized void notifyComplete(Thread thread) {
			removeThread(thread);
		}
		
		/**
		 * Counts threads not yet TERMINATED, so created but unstarted threads are included; dead
		 * threads are pruned first.
		 */
		public int getActiveThreadCount() {

			if (CollectionUtils.isNullContainer(threadList)) {
				threadList = CollectionUtils.newList();
			}
			closeDeadThreads();
			return threadList.size();
		}


		/**
		 * True while more threads are counted than the target concurrency.
		 */
		public boolean terminateNextThread() {
			return getActiveThreadCount() > concurrency;
		}
		
		/**
		 * Collects dead threads from a snapshot, then removes them under the pool's lock, the same
		 * lock notifyComplete takes.
		 */
		private void closeDeadThreads() {
			/*
			 * correct the processors and threads.
			 */
			List<Thread> deadThreads = CollectionUtils.newList();
			for (Thread thread : threadList.toArray(new Thread[0])) {
				if (thread.getState() == Thread.State.TERMINATED) {
					deadThreads.add(thread);
				}
			}
			synchronized (this) {
				for (Thread thread : deadThreads) {
					threadList.remove(thread);
				}
			}
		}

		
		
		void cacheProcessor(Thread thread, CoherentTaskProcessor<E, R> processor) {
			processorMap.put(thread.getId(), processor);
		}
		
		CoherentTaskProcessor<E, R> getThreadProcessor(Thread thread){
			return  processorMap.get(thread.getId());
		}
		
		void removeThread(Thread thread) {
			CoherentTaskProcessor<E, R> processor = getThreadProcessor(thread);
			processors.remove(processor);
			threadList.remove(thread);
		}
		
	}
	
	public static interface CoherentTaskProcessorFactory<E, R> {
		CoherentTaskProcessor<E, R> newInstance();
	}
	
	/**
	 * Abstract implementation that handles common functions for controllable processing
	 * 
	 *
	 * @param <E> Element type
	 * @param <R> Result type
	 */
	public static abstract class AbstractCoherentTaskProcessor<E, R> implements CoherentTaskProcessor<E, R> , CoherentMTController.CoherentTaskProcessorFactory<E, R>	{

		
		static Logger logger = LoggerFactory.getLogger(AbstractCoherentTaskProcessor.class);
		
		E context;
		CoherentMTController<E, R> controller;

		/**
		 * default implementation - subclasses can override
		 */
		@Override
		public CoherentTaskProcessor<E, R> newInstance() {
			// Returns this same object, so a pool built with this factory runs every thread on one
			// shared processor and its fields.
			return this;
		}
		


	
		/**
		 * The worker loop parks while no batch is offered, drains the shared iterator, and repeats
		 * until checkTerminate says to leave; a failure in one task is logged and the loop moves
		 * on to the next.
		 */
		@Override
		public void run() {
			while (!checkTerminate()) {
				if (!controller.isReady()) {
					controller.waitReady();
				}
				// Read once per pass, so a processor set during a batch is used from the next
				// pass.
				MTTaskController.TaskResponseProcessor<E, R> responseProcessor = controller.getTaskResponseProcessor();
				while (controller.hasMoreTasks() && !checkTerminate()) {
					try {
						// getNextTask.
						SearchTask<E> task = controller.getNextTask();
						// run the task and hand the result on
						R results =  runSearchTask(task);
						responseProcessor.consumeResult(task.getProbe(), results);

					} catch (Exception e) {
						logger.error("Failre on access", e);
					}
				}
				logger.debug("Completion of task-list");
			}
			logger.info("Terminating task");
		}
		
		/**
		 * Both conditions are checked each time; a true result from terminateNextThread has
		 * already removed this thread from the pool.
		 */
		boolean checkTerminate() {
			// common check place
			boolean status = false;
			if ( this.controller.isStopped() ) {
				logger.warn("Terminating thread {} because controller is stopped",this.getProcessorName());
				status = true;
			}
			if ( this.controller.terminateNextThread(true) ) {
				logger.warn("Terminating thread {} because terminate next thread",this.getProcessorName());
				status = true;
			}
			return status;
		}

		@Override
		public CoherentMTController<E, R> getController() {
			return controller;
		}

		@Override
		public void setController(CoherentMTController<E, R> controller) {
			this.controller = controller;
		}

		/**
		 * Can override
		 */
		public void stop() {
		
		}
	
		
		/**
		 * Abstract implementation
		 */
		public abstract R runSearchTask(SearchTask<E> task);



		/**
		 * Log a message from the controller
		 * @param template
		 * @param args
		 */
		protected void logThreadMessage(String template, Object...args) {
			// Prefixes the thread name so lines from different workers can be told apart.
			String message = StringUtils.replaceTextArgs(template, args);
			logger.info("{}:: {}", Thread.currentThread().getName(), message);
		}

	}
	
	/**
	 * Search task iterator
	 *
	 * @param <E>
	 */
	public static class SearchTaskIterator<E>  implements Iterator<SearchTask<E>>	{
		
		
		static Logger logger = LoggerFactory.getLogger(SearchTaskIterator.class);

		/**
		 * Every page is paired with the whole batch, so the batch is iterated again for each page.
		 */
		Iterable<E> batch;
		Iterator<E> batchIterator;
		
		Iterator<TaskPage<E>> taskIterator;
		
		/**
		 * The page paired with the probes on offer; null once all pages are done.
		 */
		TaskPage<E> currentTask;
		
		public SearchTaskIterator(Iterable<E> batch,Iterable<TaskPage<E>> taskList) {
			super();
			initializeSearch(batch,taskList.iterator());
		}

		/**
		 * Takes the first page straight away, so the page list must not be empty; processNextBatch
		 * ensures this by adding to a page before building the iterator.
		 */
		private void initializeSearch(Iterable<E> batch,Iterator<TaskPage<E>> iterator) {
			this.taskIterator = iterator;
			this.batchIterator = batch.iterator();
			this.batch = batch;
			currentTask = taskIterator.next();
		}

		public Iterator<E> getBatchIterator() {
			checkRefreshBatchIterator();
			return batchIterator;
		}

		/**
		 * Moves through three states: keep the batch iterator while it has items, otherwise
		 * restart the batch on the next page, otherwise end the walk with a null iterator. With a
		 * batch of a and b and two pages, calls give (a,p0), (b,p0), (a,p1), (b,p1), then null.
		 */
		private void checkRefreshBatchIterator() {
			Iterator<E> result = null;
			boolean update = true;
			if (currentTask == null) {
				logger.warn("Iteration is already complete");
				batchIterator = null;
				return;
			} else if ( batchIterator.hasNext() ) {
				result = this.batchIterator;
				update = false;
			} else if (taskIterator.hasNext()) {
				// we move to the next element 
				this.currentTask = taskIterator.next();
				result = this.batch.iterator();
				update = true;
			} else {
				//taskIterator.hasNext() false
				
				currentTask = null;
				result = null;
				update = true;
			} 
			if (update) {
				logger.trace("Updating batchIterator");
				batchIterator = result;
			}
		}



		/**
		 * For a non-empty batch, non-null means tasks remain, since moving to the next page yields
		 * a fresh batch iterator with items.
		 */
		@Override
		public synchronized boolean hasNext() {
			Iterator<E> batchIterator = getBatchIterator();
			return batchIterator != null;
		}

		/**
		 * Synchronized like hasNext so two workers never take the same element; returns null
		 * rather than throwing once the walk is done.
		 */
		@Override
		public synchronized SearchTask<E> next() {
			Iterator<E> batchIterator = getBatchIterator();
			SearchTask<E> result;
			if ( batchIterator == null ) {
				result = null;
			} else {
				E probeId = batchIterator.next();
				result = new SearchTask<E>(probeId, this.currentTask);
			}
			
			return result;
		}
	}

	/**
	 * represent a pair mapping the individual element (probe) to the batch
	 * 
	 *
	 * @param <E>
	 */
	public static class SearchTask<E> { 
		E probe;
		/**
		 * The page this probe is compared with, not necessarily the page that holds the probe.
		 */
		TaskPage<E> taskPage;

		public SearchTask(E probe, TaskPage<E> taskPage) {
			super();
			this.probe = probe;
			this.taskPage = taskPage;
		}

		public E getProbe() {
			return probe;
		}

		public void setProbe(E probe) {
			this.probe = probe;
		}

		public TaskPage<E> getTaskPage() {
			return taskPage;
		}

		public void setTaskPage(TaskPage<E> taskPage) {
			this.taskPage = taskPage;
		}

	}

	
	/**
	 * represent a single page within the search tasks
	 * 
	 *
	 * @param <E>
	 */
	public static class TaskPage<E> implements Iterable<E> {
		/**
		 * The controller appends to this list through getBatchitemList, so the page grows in
		 * place.
		 */
		List<E> batchitemList;
		int sequenceNumber;

		public TaskPage(int sequenceNumber) {
			this(CollectionUtils.newList(), sequenceNumber);
		}

		public TaskPage(List<E> batch, int sequenceNumber) {
			super();
			this.batchitemList = batch;
			this.sequenceNumber = sequenceNumber;
		}

		/**
		 * Checked only when choosing where the next batch goes, so a page can hold more than
		 * pageSize items.
		 */
		boolean isFull(int pageSize) {
			return size() >= pageSize;
		}

		public List<E> getBatchitemList() {
			return batchitemList;
		}

		public int getSequenceNumber() {
			return sequenceNumber;
		}

		public int size() {
			return batchitemList.size();
		}

		@Override
		public String toString() {

			return StringUtils.replaceTextArgs("{} : {} => {} .. {}", this.getSequenceNumber(), this.size(),
					CollectionUtils.firstElement(batchitemList), CollectionUtils.lastElement(batchitemList));
		}

		/**
		 * allow iterator
		 */
		@Override
		public Iterator<E> iterator() {
			return new TaskIterator();
		}

		/**
		 * Reads the list by index on each call, so items appended during iteration are also
		 * returned.
		 */
		class TaskIterator implements Iterator<E> {
			int index;

			public TaskIterator() {
				this(0);
			}

			public TaskIterator(int index) {
				super();
				this.index = index;
			}

			@Override
			public boolean hasNext() {
				return (index < size());
			}

			@Override
			public E next() {
				return TaskPage.this.batchitemList.get(index++);
			}

		}

	}

}
