/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

/** One parameter of a managed object, as a form field that a user fills in. */
public class ManagedObjectSpecificDataDTO {
	private int dataOrder;
	private String name;
	private String code;
	private String value;
	private boolean displayAsPassword;
	private String config;
	private String type;

	public int getDataOrder() {
		return dataOrder;
	}

	public void setDataOrder(int dataOrder) {
		this.dataOrder = dataOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDisplayAsPassword(boolean displayAsPassword) {
		this.displayAsPassword = displayAsPassword;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public void setType(String type) {
		this.type = type;
	}
}
