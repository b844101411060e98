package com.eltenix.platform.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Utility for creating hierarchical HTTP websvervice urls, given a base
 * service definition and then using that as a basis for formulating url calls
 * 
 *
 */
public class URLPathConstructor {
    static final String PROTOCOL_HTTP = "http";
    static final String PROTOCOL_HTTPS = "https";
    static final int DEFAULT_HTTP_PORT = 80;
    static final int DEFAULT_HTTPS_PORT = 443;
    String hostName;
    /**
     * 0 means no explicit port, which is treated as the default and left out of the URL.
     */
    int port = 0;
    String servicePath;
    String method;
    String protocol = PROTOCOL_HTTPS;

    public String createParameterURL(Object... params) {
        String result = this.getMethodURL();
        return this.appendURLParameters(result, params);
    }

    public String createParameterURL(Map<String, Object> map) {
        String result = this.getMethodURL();
        return this.appendURLParameterMap(result, map);
    }

    public String getMethodURL() {
        String result = this.servicePathURL();
        if (method != null) {
            result = appendURLPath(result, method);
        }
        return result;
    }

    public static String appendURLPath(String path, String first, String... components) {
        StringBuffer buffer = new StringBuffer(path);
        if (path.endsWith("/")) {
            buffer.append(first);
        } else {
            buffer.append('/').append(first);
        }
        for (String component : components) {
            if (!StringUtils.isNullString(component)) {
                buffer.append('/').append(component);
            }
        }
        return buffer.toString();
    }

    public String appendURLParameters(String path, Object... params) {
        Map<String, Object> map = asParamMap(params);
        return appendURLParameterMap(path, map);
    }

    /**
     * An odd-length array throws. LinkedHashMap keeps the argument order, and a repeated key keeps
     * its first position but takes the later value. Example: ("a", 1, "b", "x") gives {a=1, b=x}.
     */
    private static Map<String, Object> asParamMap(Object[] params) {
        if (params.length % 2 == 1) {
            throw new IllegalArgumentException("Params must be an even number of elements");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        int nPairs = params.length / 2;
        for (int ix = 0; ix < nPairs; ix++) {
            int keyIndex = 2 * ix;
            String key = params[keyIndex].toString();
            Object value = params[keyIndex + 1];
            result.put(key, value);
        }
        return result;
    }

    /**
     * An empty map returns the path unchanged. Otherwise the result is, for example, path?a=1&b=x.
     * A null value throws a NullPointerException on toString.
     */
    public String appendURLParameterMap(String path, Map<String, Object> params) {
        StringBuffer buffer = new StringBuffer(path);
        if (params.size() > 0) {
            buffer.append('?');
            boolean flgFirst = true;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!flgFirst) {
                    buffer.append('&');
                } else {
                    flgFirst = false;
                }
                buffer.append(entry.getKey()).append('=').append(entry.getValue().toString());
            }
        }

        return buffer.toString();
    }

    /**
     * Returns the path unchanged when relative is null or empty per StringUtils. It adds "/" only
     * when the path does not already end with one.
     */
    public static String appendURLPath1(String path, String relative) {
        if (StringUtils.isNullString(relative)) {
            return path;
        }
        String result;
        if (StringUtils.endsWith(path, "/")) {
            result = path + relative;
        } else {
            result = path + "/" + relative;
        }
        return result;
    }

    public String toString() {
        return this.servicePathURL();
    }

    public String servicePathURL() {
        String baseHost;
        if (isDefaultPort()) {
            baseHost = StringUtils.replaceTextArgs("{}://{}", getProtocol(), getHostName());
        } else {
            baseHost = StringUtils.replaceTextArgs("{}://{}:{}", getProtocol(), getHostName(), getPort());
        }
        return appendURLPath(baseHost, getBaseService());
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getBaseService() {
        return servicePath;
    }

    public void setBaseService(String baseService) {
        this.servicePath = baseService;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        if (this.isDefaultPort()) {
            this.port = 0;
        }
        this.protocol = protocol;
    }

    /**
     * Port 0 always counts as default, and ports other than 80 and 443 never do. Port 80 counts
     * only with http, and 443 only with https.
     */
    public boolean isDefaultPort() {
        boolean result;
        if (port == 0) {
            result = true;
        } else if (!Commons.isOneOfNumber(port, DEFAULT_HTTP_PORT, DEFAULT_HTTPS_PORT)) {
            result = false;
        } else if (protocol.equals(PROTOCOL_HTTP) && port == DEFAULT_HTTP_PORT) {
            result = true;
        } else if (protocol.equals(PROTOCOL_HTTPS) && port == DEFAULT_HTTPS_PORT) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
