package com.eltenix.platform.springsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltenix.platform.springsupport.RuntimeConfigurationManager.RuntimeConfiguration;
import com.eltenix.platform.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.scheduling.concurrent.ScheduledExecutorFactoryBean;

/**
 * Spring XML beans indexed for browsing, named run configurations turned into service arguments, and
 * daily tasks started at their time of day.
 */
public class SpringIndexAndRunConfigTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final String HEAD = "<?xml version=\"1.0\"?>\n<beans xmlns=\"http://www.springframework.org/schema/beans\""
			+ " xmlns:p=\"http://www.springframework.org/schema/p\">\n";

	@Test
	public void beansOfAFolderAreIndexedByClassParentAndFile() throws Exception {
		File conf = folder.newFolder("conf");
		FileUtils.stringToFile(HEAD
				+ "<import resource=\"services.xml\"/>\n"
				+ "<bean id=\"props\" class=\"" + GKSpringPropertyLoader.class.getName() + "\">"
				+ "<property name=\"location\" value=\"a.properties\"/></bean>\n"
				+ "<!-- the request cache -->\n"
				+ "<bean id=\"cacher\" class=\"com.eltenix.platform.cache.RestRequestCacher\" p:monitor-ref=\"monitor\"/>\n"
				+ "<alias name=\"cacher\" alias=\"requestCache\"/>\n"
				+ "</beans>", new File(conf, "main.xml").getPath());
		FileUtils.stringToFile(HEAD
				+ "<bean id=\"baseService\" class=\"" + EchoTestService.class.getName() + "\" abstract=\"true\"/>\n"
				+ "<bean id=\"echo\" parent=\"baseService\"/>\n"
				+ "</beans>", new File(conf, "services.xml").getPath());

		SpringIndexMap index = new SpringIndexMap();
		index.indexFolder(conf.getPath());
		assertEquals(4, index.getElementCount());
		assertEquals(new HashSet<>(Arrays.asList("baseService", "echo")),
				new HashSet<>(index.selectBeansForClass("EchoTestService")));
		String cacher = index.showBean("cacher");
		assertTrue(cacher, cacher.contains("RestRequestCacher") && cacher.contains("the request cache"));
	}

	/** Mended: a resource outside target/classes, as in a jar, threw when it was indexed. */
	@Test
	public void resourcesOutsideTheBuildOutputAreIndexed() {
		SpringIndexMap.ResourceLocation inJar = SpringIndexMap.parseResourceLocation("jar:file:/opt/app/lib/conf.jar!/conf/main.xml");
		assertEquals("conf.jar", inJar.getProject());
		assertEquals("conf/main.xml", inJar.getLocation());
		assertTrue(SpringIndexMap.createForFactory("springsupport/test-service.xml").getElementCount() > 0);
	}

	/** Mended: the three-argument configuration passed its arguments in the wrong order. */
	@Test
	public void namedRunConfigurationGivesTheServiceArguments() {
		RuntimeConfiguration direct = new RuntimeConfiguration("svc", "local-test", "springsupport/test-service");
		assertArrayEquals(new String[] {"-p=local-test", "-f=springsupport/test-service", "-c=svc"}, direct.getProgramArgs());

		RuntimeConfigurationManager manager = new RuntimeConfigurationManager();
		manager.loadEntry("svc2:local-test,springsupport/test-service,standard");
		TestServiceController controller = new TestServiceController();
		try {
			controller.parseCommandArgs(manager.getConfiguration("svc2").getProgramArgs());
			assertEquals("springsupport/test-service.xml", controller.getSpringFactoryFile());
			assertEquals("local-test", System.getProperty("com.eltenix.spring.localProperties"));
			assertEquals("standard", System.getProperty("dbMode"));
		} finally {
			System.clearProperty("com.eltenix.spring.localProperties");
			System.clearProperty("dbMode");
		}
	}

	/** Mended: a zero random shift threw. */
	@Test
	public void dailyTaskRunsAtItsTimeOfDay() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		double hour = (System.currentTimeMillis() + 300) % (24 * 3600 * 1000L) / 3600000.0;
		GKScheduledDailyTask task = new GKScheduledDailyTask(ran::countDown, hour, 0);
		assertTrue(task.getDelay() >= 0 && task.getDelay() <= 300);
		assertEquals(24 * 3600 * 1000L, GKScheduledDailyTask.hoursToMs(24));
		ScheduledExecutorFactoryBean executor = new ScheduledExecutorFactoryBean();
		task.setPeriodHour(24);
		executor.setScheduledExecutorTasks(task);
		executor.afterPropertiesSet();
		try {
			assertTrue(ran.await(5, TimeUnit.SECONDS));
		} finally {
			executor.destroy();
		}
	}
}
