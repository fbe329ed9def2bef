/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

import java.util.Map;

/** A counter that the core can create for a managed object: which counter type and its params. */
public class CounterTemplateDTO {
	private final String name;
	private final String unit;
	private final String counterType;
	private final Map<String, String> params;

	public CounterTemplateDTO(String name, String unit, String counterType, Map<String, String> params) {
		this.name = name;
		this.unit = unit;
		this.counterType = counterType;
		this.params = params;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public String getCounterType() {
		return counterType;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
