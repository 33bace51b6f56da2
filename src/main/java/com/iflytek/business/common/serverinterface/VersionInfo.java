package com.iflytek.business.common.serverinterface;

public class VersionInfo
{
	public static final String PLUGIN_CLIENT_VERSION = "1.0";

	/**
	 * The plugin server; the system property "plugin.server.url" points it elsewhere.
	 */
	public static final String PLUGIN_SERVER_URL = System.getProperty("plugin.server.url", "http://localhost:18089/");
}
