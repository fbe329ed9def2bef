/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.module;

/** The base of every plug-in that the core loads. */
public abstract class Plugin {
	public final ItemManager sensorManager = new ItemManager();
	public final ItemManager counterManager = new ItemManager();

	private String pluginName;
	private String pluginDescription;
	private ICoreModule coreReference;

	public Plugin() {
	}

	/** The user interface files and icons are accepted and not kept. */
	public Plugin(String pluginName, String pluginDescription, String swfFile, String localeSwfFile,
			String icon, String smallIcon, ICoreModule coreReference) {
		this.pluginName = pluginName;
		this.pluginDescription = pluginDescription;
		this.coreReference = coreReference;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getPluginDescription() {
		return pluginDescription;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}
}
