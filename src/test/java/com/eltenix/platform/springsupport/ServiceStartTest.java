package com.eltenix.platform.springsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltenix.abis.commons.SpringFactoryAccess;
import com.eltenix.platform.rest.RestEasyServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * J28/J29: a service started from a Spring XML file named on the command line loads its properties, runs its
 * startup script, serves its JAX-RS resources over Netty, stops/starts/restarts over JMX and closes its context on stop.
 */
public class ServiceStartTest {

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void assertRefused(String url) throws Exception {
		try {
			get(url);
			fail("still served " + url);
		} catch (IOException expected) {
		}
	}

	@Test
	public void serviceStartsServesRestartsOverJmxAndShutsDown() throws Exception {
		int port = freePort();
		System.setProperty("test.service.port", String.valueOf(port));
		SpringFactoryAccess.getInstance().setBeanFactory(null);
		TestServiceController main = new TestServiceController();
		Thread thread = new Thread(() -> main.initializeSystem(new String[] {"-f", "springsupport/test-service"}));
		thread.start();
		long end = System.currentTimeMillis() + 20000;
		TestServiceController bean = null;
		while (System.currentTimeMillis() < end && (bean == null || !bean.isStart())) {
			Thread.sleep(50);
			bean = main.getSpringContext() == null ? null : main.getSpringContext().getBean(TestServiceController.class);
		}
		assertTrue(bean.started);
		assertEquals("i6", System.getProperty("test.service.owner"));
		String base = "http://127.0.0.1:" + port + "/echo/";
		// greeting from the property file, then replaced by the startup bean script
		assertEquals("welcome bob", get(base + "bob"));
		assertEquals("bob", main.getSpringContext().getBean(EchoTestService.class).getSessionData("last"));

		RestEasyServiceManager manager = SpringFactoryAccess.getComponent(RestEasyServiceManager.class);
		assertEquals("EchoTestService", manager.getServices());
		MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("ABIS:type=System,class=services,category=manager,name=Status");
		jmx.invoke(name, "stop", null, null);
		assertRefused(base + "ann");
		jmx.invoke(name, "start", null, null);
		assertEquals("welcome ann", get(base + "ann"));
		jmx.invoke(name, "restart", null, null);
		assertEquals("welcome cy", get(base + "cy"));

		ConfigurableApplicationContext context = main.getSpringContext();
		bean.stop();
		thread.join(10000);
		assertFalse(thread.isAlive());
		assertFalse(context.isActive());
		assertRefused(base + "dee");
	}

	/** Mended: isUseXA read the mode inverted and threw when the property was unset. */
	@Test
	public void xaModeIsReadFromTheTransactionProperty() {
		String key = SpringFactoryAccess.PROPERTY_TRANSACTION_MODE;
		try {
			System.clearProperty(key);
			assertFalse(SpringFactoryAccess.getInstance().isUseXA());
			assertFalse(CoreSpringFactoryAccess.getInstance().isUseXA());
			System.setProperty(key, "xa");
			assertTrue(SpringFactoryAccess.getInstance().isUseXA());
			assertTrue(CoreSpringFactoryAccess.getInstance().isUseXA());
			System.setProperty(key, "local");
			assertFalse(SpringFactoryAccess.getInstance().isUseXA());
		} finally {
			System.clearProperty(key);
		}
	}
}
