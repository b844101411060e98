/*
 * Holds one shared set of connection settings (host, failover host, port, domain) and a registry
 * of REST clients keyed by class. Registering a client fills whichever of its settings are unset
 * from the shared values, and seeds shared host and domain from the first client that has them.
 * alignSettings, updateDomainName and setExceptionSuppressionMode then push settings to every
 * registered client. accessServiceInstance looks clients up by type.
 */
package com.eltenix.abisclient.service;

import com.eltenix.platform.rest.GenericRestClient;
import com.eltenix.platform.rest.RemoteAccessService;
import com.eltenix.platform.utils.CollectionUtils;

import java.util.Map;

public class RestServices {
	/**
	 * Passed as the port to mark it unset, so checkConnectionDetails gives the client the default
	 * port.
	 */
	private static final int NULL_PORT = -1;
	int defaultPort = 8080;
	int abisPort = 8000;

	String ABISHost = null;
	String hostName = null;
	String domainName = null;
	String failoverServer;

	/**
	 * Created eagerly; the private constructor makes getInstance the only access path.
	 */
	private static RestServices instance = new RestServices();

	private RestServices() {
	}

	public static RestServices getInstance() {
		return instance;
	}

	/**
	 * Registering a second client under the same class key replaces the first.
	 */
	Map<Class<? extends Object>, GenericRestClient> serviceMap = CollectionUtils.newMap();

	public void setExceptionSuppressionMode(RemoteAccessService.ExceptionSuppressionMode mode) {
		for (GenericRestClient restClient : serviceMap.values()) {
			restClient.setExceptionSuppressionMode(mode);
		}
	}

	public static void initializeConnection(String hostName, int port) {
		getInstance().setHostName(hostName);
		// A non-positive port is ignored by setDefaultPort, leaving 8080.
		getInstance().setDefaultPort(port);
	}

	public void registerServiceClass(Class<? extends Object> serviceInterface, GenericRestClient client) {
		serviceMap.put(serviceInterface, client);
		checkConnectionDetails(client);
	}

	public void updateDomainName(String domainName) {
		setDomainName(domainName);
		for (GenericRestClient client : serviceMap.values()) {
			client.setDomainName(domainName);
		}
	}

	/**
	 * Overwrites every client with the shared values, including nulls, unlike registration, which
	 * only fills gaps.
	 */
	public void alignSettings() {
		for (GenericRestClient client : serviceMap.values()) {
			client.setDomainName(getDomainName());
			client.setHostName(getHostName());
			client.setPort(getDefaultPort());
			client.setFailoverHostName(getFailoverHostName());
		}
	}

	public void registerService(GenericRestClient client) {
		registerServiceClass(client.getClass(), client);
	}

	public void checkFailover(boolean preferPrimary) {
		for (GenericRestClient client : serviceMap.values()) {
			boolean status = client.checkFailover(preferPrimary, 0);
			if (status)
				preferPrimary = client.isPrimaryMode();
		}
	}

	private void checkConnectionDetails(GenericRestClient client) {
		String currentHost = client.getPrimaryHostName();
		int port = client.getPort();
		String domainName = client.getDomainName();

		if (currentHost == null) {
			client.setPrimaryHostName(getHostName());
		} else {
			if (hostName == null) {
				setHostName(currentHost);
			}
		}

		if (client.getFailoverHostName() == null) {
			client.setFailoverHostName(getFailoverHostName());
		}

		if (port < 0) {
			client.setPort(getDefaultPort());
		} else {
			if (defaultPort < 0) {
				setDefaultPort(port);
			}
		}
		if (domainName == null) {
			client.setDomainName(getDomainName());
		} else {
			if (this.domainName == null) {
				setDomainName(domainName);
			}
		}
	}

	public void registerServiceClass(Class<? extends GenericRestClient> clazz) {
		registerServiceClass(clazz, NULL_PORT);
	}

	public void registerServiceClass(Class<? extends GenericRestClient> clazz, int port) {
		registerServiceClass(clazz, null, port);
	}

	@SuppressWarnings("unchecked")
	public void registerServiceClass(Class<? extends GenericRestClient> clazz, String hostName, int port) {
		try {
			// The class needs a public no-argument constructor; any reflection or setup error is
			// wrapped in ABISServiceException.
			GenericRestClient restClient = clazz.getDeclaredConstructor().newInstance();
			restClient.setPort(port);
			restClient.setHostName(hostName);
			restClient.setDomainName(getDomainName());

			registerServiceClass((Class<? extends Object>) clazz, restClient);
		}

		catch (Exception e) {
			throw new ABISServiceException(e);
		}
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	public void setDefaultPort(int defaultPort) {
		// Only positive ports are stored; for example -1 keeps the current value.
		if (defaultPort > 0)
			this.defaultPort = defaultPort;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostname) {
		this.hostName = hostname;
	}

	public int getABISPort() {
		return abisPort;
	}

	public void setABISPort(int abisPort) {
		this.abisPort = abisPort;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getABISHost() {
		String result = ABISHost;
		// Falls back to the general host name when no ABIS host is set.
		if (result == null) {
			result = getHostName();
		}
		return result;
	}

	public void setABISHost(String aBISHost) {
		ABISHost = aBISHost;
	}

	@SuppressWarnings("unchecked")
	public <T> T accessServiceInstance(Class<T> clazz) {
		T result = null;

		// Returns the first client whose key or runtime class is assignable to the requested type,
		// or null if none matches.
		for (Map.Entry<Class<? extends Object>, GenericRestClient> entry : serviceMap.entrySet()) {
			if (clazz.isAssignableFrom(entry.getKey()) || clazz.isAssignableFrom(entry.getValue().getClass())) {
				result = (T) entry.getValue();
				break;
			}
		}

		return result;
	}

	public String getFailoverHostName() {
		return failoverServer;
	}

	public void setFailoverHostName(String failoverServer) {
		this.failoverServer = failoverServer;
	}

}
