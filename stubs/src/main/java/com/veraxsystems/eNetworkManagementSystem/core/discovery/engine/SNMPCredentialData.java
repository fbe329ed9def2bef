/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.core.discovery.engine;

/** How to reach an SNMP agent. snmpVersion is snmp4j's number: 0 = v1, 1 = v2c. */
public class SNMPCredentialData {
	public String community;
	public int snmpVersion;
	public int snmpPort;
}
