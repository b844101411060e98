package com.eltenix.platform.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.abisclient.service.CacheResponseManager;
import com.eltenix.platform.cluster.ClusterLock;
import com.eltenix.platform.monitor.ActivityStatisticsMonitor;

import org.junit.Test;

/**
 * J31: session cache with expiry and cluster locks (ExpiringMap, ExpiringMapCacheFactory, CacheUtils).
 */
public class SessionCacheTest {

	@Test
	public void cachedResponseExpiresAfterTheExpiryPeriod() throws Exception {
		CacheResponseManager manager = new CacheResponseManager();
		manager.setExpiryPeriod(100);
		manager.storeRequestResponse("req1", "response");
		assertEquals("response", manager.pollRequestResponse("req1"));
		Thread.sleep(250);
		assertNull(manager.pollRequestResponse("req1"));
	}

	@Test
	public void maximumSizeDropsTheOldestEntries() throws Exception {
		ExpiringMap<String, Integer> map = new ExpiringMap<String, Integer>();
		map.setMaximumSize(2);
		for (String key : new String[] {"a", "b", "c"}) {
			map.put(key, 1);
			Thread.sleep(5);
		}
		assertEquals(2, map.currentSize());
		assertFalse(map.contains("a"));
		assertTrue(map.contains("b") && map.contains("c"));
	}

	@Test
	public void putLockTakesAFreeOrExpiredKeyOnly() throws Exception {
		ExpiringMap<String, Integer> map = new ExpiringMap<String, Integer>(100);
		assertTrue(map.putLock("k", 1));
		assertFalse(map.putLock("k", 2));
		assertEquals(Integer.valueOf(1), map.get("k"));
		Thread.sleep(250);
		assertTrue(map.putLock("k", 3));
		assertEquals(Integer.valueOf(3), map.remove("k"));
		assertTrue(map.putLock("k", 4));
	}

	@Test
	public void clusterLockIsSharedThroughTheCache() {
		ExpiringMap<String, Object> cache = new ExpiringMap<String, Object>();
		ClusterLock first = CacheUtils.createClusterLock(cache, "job");
		ClusterLock second = CacheUtils.createClusterLock(cache, "job");
		assertTrue(first.lockImmediate());
		assertFalse(second.lockImmediate());
		assertTrue(second.isLocked());
		assertTrue(first.release());
		assertTrue(second.lockImmediate());
		assertTrue(CacheUtils.createClusterLock(cache, "other").lockImmediate());
	}

	@Test
	public void clusteredCountIsKeptInTheSessionCacheUnderTheLock() {
		ActivityStatisticsMonitor monitor = new ActivityStatisticsMonitor("svc", 1000, false);
		monitor.setUseClusteredCount(true);
		monitor.notifyEvents(3);
		monitor.notifyEvents(2);
		assertEquals(5, monitor.getClusterCount());
		assertFalse(monitor.getCacheLock().isLocked());
		monitor.historyCounterUpdate();
		assertEquals(5, monitor.getAccumulatorCount());
		assertEquals(0, monitor.getClusterCount());
	}
}
