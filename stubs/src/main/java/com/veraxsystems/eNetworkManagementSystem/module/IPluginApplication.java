/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.module;

import java.util.Collection;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;

/** What the core calls on a plug-in that watches one kind of device. */
public interface IPluginApplication {
	String getDeviceClass();

	String getDeviceType();

	String getJarFile();

	IPluginApplication discoverDevice(String ipAddress);

	Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject);
}
