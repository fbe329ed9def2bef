/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

/** A device or application that the core manages. */
public class ManagedObjectDTO {
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
