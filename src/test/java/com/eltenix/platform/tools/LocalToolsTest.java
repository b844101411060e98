package com.eltenix.platform.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.Profiler;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Local process locks, the expiring file cache, and the folder command queue with its heartbeat and
 * profiler listeners.
 */
public class LocalToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 10000)
	public void processLockIsExclusiveOwnedAndExpires() throws Exception {
		ProcessLockManager manager = new ProcessLockManager();
		manager.setDefaultPollPeriod(10);
		ProcessLockManager.InstanceLock lock = manager.createInstanceLock("job");
		assertTrue(lock.lockExclusive());
		AtomicBoolean acquired = new AtomicBoolean();
		Thread other = new Thread(() -> {
			assertFalse(lock.releaseLock()); // not the owner
			acquired.set(lock.lockExclusive());
			lock.releaseLock();
		});
		other.start();
		Thread.sleep(100);
		assertFalse(acquired.get());
		assertTrue(lock.releaseLock());
		other.join(5000);
		assertTrue(acquired.get());

		manager.setExpiryPeriod(50);
		assertTrue(lock.lockExclusive());
		Thread.sleep(150);
		assertFalse(lock.isLocked());
	}

	/** Mended: a thread waiting for a held lock kept the shared monitor, so no other lock could be taken. */
	@Test(timeout = 10000)
	public void aFreeLockIsTakenWhileAnotherThreadWaits() throws Exception {
		ProcessLockManager manager = new ProcessLockManager();
		assertTrue(manager.waitForLock("held", 10));
		Thread waiting = new Thread(() -> manager.waitForLock("held", 10));
		waiting.setDaemon(true);
		waiting.start();
		Thread.sleep(100);
		FutureTask<Boolean> free = new FutureTask<>(() -> manager.waitForLock("free", 10));
		Thread taking = new Thread(free);
		taking.setDaemon(true);
		taking.start();
		assertTrue(free.get(2, TimeUnit.SECONDS));
		assertTrue(manager.unlock("held"));
		waiting.join(5000);
	}

	@Test
	public void fileCacheKeepsTheNewestFileUntilItExpires() throws Exception {
		ExpiringFileCache cache = new ExpiringFileCache(folder.getRoot().getAbsolutePath(), "list", 300);
		String older = cache.generateFileCacheName();
		FileUtils.stringToFile("a", older);
		new File(older).setLastModified(System.currentTimeMillis() - 1000);
		Thread.sleep(5);
		String newer = cache.generateFileCacheName();
		FileUtils.stringToFile("b", newer);
		assertEquals(2, cache.cacheFileCount());
		assertEquals(newer, cache.getCachedFile(false));
		cache.flushFiles(1);
		assertEquals(1, cache.cacheFileCount());
		assertFalse(new File(older).exists());
		Thread.sleep(400);
		assertNull(cache.getCachedFile(false));
		assertEquals(newer, cache.getCachedFile(true));
	}

	String awaitResponse(File dir) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		File[] files;
		while ((files = dir.listFiles()) == null || files.length == 0) {
			assertTrue("no response in " + dir, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		return FileUtils.stringFromFile(files[0].getAbsolutePath());
	}

	@Test
	public void commandQueueAnswersHeartbeatAndProfilerCommands() throws Exception {
		String root = folder.getRoot().getAbsolutePath();
		FileQueueRelay relay = new FileQueueRelay(root);
		relay.setInterval(20);
		relay.simulateCommand(HeartbeatMonitor.Category, "ping", "beat");
		relay.simulateCommand(ProfilerCommandListener.ProfilerCategory, "Profiler.enable:true", "profile");
		relay.setActive(true);
		try {
			assertTrue(relay.isActive());
			assertEquals("ping my heart still beats", awaitResponse(new File(root, "HeartBeat/responses")));
			assertEquals("true", awaitResponse(new File(root, "Profiler/responses")));
			assertTrue(Profiler.isEnabled());
			assertTrue(new File(root, "HeartBeat/processed").list().length == 1);
		} finally {
			relay.setActive(false);
			Profiler.setEnabled(false);
		}
	}
}
