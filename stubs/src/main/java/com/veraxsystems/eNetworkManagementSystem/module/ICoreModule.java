/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.module;

import java.util.Collection;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

/** The core as a plug-in sees it. */
public interface ICoreModule {
	Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(Integer managedObjectId);
}
