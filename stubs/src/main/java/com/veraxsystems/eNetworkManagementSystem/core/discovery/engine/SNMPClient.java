/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: the core's SNMP client, doing the real work with snmp4j. It is not shipped in the
 * plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.core.discovery.engine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SNMPClient {
	/** A dead device fails after about two seconds: one try and one retry of a second each. */
	private static final long TIMEOUT_MILLIS = 1000;
	private static final int RETRIES = 1;

	/** address is "udp:HOST/PORT" (or "udp:HOST//PORT"); version is 0 for v1, 1 for v2c. */
	private static CommunityTarget<Address> target(String address, String community, int version) {
		CommunityTarget<Address> target = new CommunityTarget<Address>(GenericAddress.parse(address),
				new OctetString(community));
		target.setVersion(version);
		target.setTimeout(TIMEOUT_MILLIS);
		target.setRetries(RETRIES);
		return target;
	}

	/**
	 * One GET of all the OIDs. Returns each OID (in OID.toString() form) with its value as text,
	 * leaving out the OIDs the agent has no value for, or null when no answer comes.
	 */
	public static Map<String, String> getValueList(String address, String community, String[] oids,
			int version) throws IOException {
		CommunityTarget<Address> target = target(address, community, version);
		PDU pdu = new PDU();
		for (String oid : oids) {
			pdu.add(new VariableBinding(new OID(oid)));
		}
		Map<String, String> values = new HashMap<String, String>();
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
			snmp.listen();
			while (pdu.size() > 0) {
				PDU response = snmp.get(pdu, target).getResponse();
				if (response == null) {
					return null;
				}
				if (response.getErrorStatus() == PDU.noSuchName && response.getErrorIndex() > 0) {
					// SNMP v1 fails the whole GET for one unknown OID: ask again without it.
					pdu.remove(response.getErrorIndex() - 1);
					continue;
				}
				if (response.getErrorStatus() == PDU.noError) {
					for (VariableBinding vb : response.getVariableBindings()) {
						if (!vb.isException()) {
							values.put(vb.getOid().toString(), vb.getVariable().toString());
						}
					}
				}
				break;
			}
		}
		return values;
	}

	/**
	 * Walks the columns. Returns each row's index, as text, with that row's cell OIDs and their
	 * values; a failed walk throws with its message.
	 */
	public static Map<String, Map<String, String>> getTable(String address, String community,
			String[] columnOids, OID lowerBound, OID upperBound, int version) {
		OID[] columns = new OID[columnOids.length];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new OID(columnOids[i]);
		}
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
			snmp.listen();
			List<TableEvent> events = new TableUtils(snmp, new DefaultPDUFactory(version == SnmpConstants.version1 ? PDU.GETNEXT : PDU.GETBULK))
					.getTable(target(address, community, version), columns, lowerBound, upperBound);
			for (TableEvent event : events) {
				if (event.isError()) {
					throw new IllegalStateException(event.getErrorMessage());
				}
				Map<String, String> cells = new LinkedHashMap<String, String>();
				for (VariableBinding vb : event.getColumns()) {
					if (vb != null) {
						cells.put(vb.getOid().toString(), vb.getVariable().toString());
					}
				}
				rows.put(event.getIndex().toString(), cells);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}
}
