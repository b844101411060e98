// Part of the plain stand-in for the ABIS partner server and ABIS direct (not the real server).
package standin.server;

import com.eltenix.platform.rest.RestEasyServiceManager;
import com.eltenix.platform.springsupport.SpringApplicationController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain stand-in for the ABIS partner server and ABIS direct (not the real server). Started through the
 * project's own service start: this SpringApplicationController loads the Spring file
 * standin/abis-server-standin.xml, whose RestEasyServiceManager deploys the stand-in's resources
 * (AbstractRestEasyService beans) on a NettyJaxrsServer bound to loopback. It serves
 * /abis-partner/abis/*, /abis-partner/biographic/*, /abis-partner/legacyRepository/* and /abis/request on one
 * port, so clients use that port both as the partner port and as the ABIS port.
 * <p>
 * Usage: AbisStandinServer [port] (or -Dabis.standin.port=PORT); with neither, a free port is taken and printed.
 */
public class AbisStandinServer extends SpringApplicationController {
	static Logger logger = LoggerFactory.getLogger(AbisStandinServer.class);

	public static final String PORT_PROPERTY = "abis.standin.port";
	public static final String HOST_PROPERTY = "abis.standin.host";
	public static final String FACTORY_FILE = "standin/abis-server-standin.xml";

	private static AbisStandinServer running;

	public AbisStandinServer() {
		super(FACTORY_FILE);
	}

	@Override
	protected void startApplication() {
		RestEasyServiceManager manager = getSpringContext().getBean(RestEasyServiceManager.class);
		logger.info("ABIS server stand-in serving {} on http://{}:{}", manager.getServices(), manager.getServerHost(),
				manager.getServerPort());
		System.out.println("ABIS server stand-in listening on http://" + manager.getServerHost() + ":"
				+ manager.getServerPort());
	}

	/**
	 * The port it serves on
	 */
	public int getPort() {
		return getSpringContext().getBean(RestEasyServiceManager.class).getServerPort();
	}

	/**
	 * The subjects and records it holds
	 */
	public SubjectStore getStore() {
		return getSpringContext().getBean(SubjectStore.class);
	}

	/**
	 * A port nobody listens on now, on loopback
	 */
	public static int freePort() {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException("No free port", e);
		}
	}

	/**
	 * Starts the stand-in in this JVM without waiting for its shutdown (port 0: a free one), or gives the one
	 * already started here: the Spring factory is loaded once per JVM.
	 */
	public static synchronized AbisStandinServer start(int port) {
		if (running == null) {
			System.setProperty(PORT_PROPERTY, String.valueOf(port > 0 ? port : freePort()));
			AbisStandinServer server = new AbisStandinServer();
			server.initializeSpringComponents(new String[] {"-f", FACTORY_FILE});
			server.startApplication();
			running = server;
		}
		return running;
	}

	public static void main(String[] args) {
		String port = args.length > 0 ? args[0] : System.getProperty(PORT_PROPERTY);
		System.setProperty(PORT_PROPERTY, port != null ? port : String.valueOf(freePort()));
		AbisStandinServer server = new AbisStandinServer();
		running = server;
		server.initializeSystem(new String[] {"-f", FACTORY_FILE});
	}
}
