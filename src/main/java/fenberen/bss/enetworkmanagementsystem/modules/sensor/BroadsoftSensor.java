/*
 * Reports a media server as up or down from one SNMP GET of its operational state. The target and
 * credentials come from BroadsoftMS.snmpTarget, and dictConvert of OPERATIONAL_STATE turns the raw
 * value into a state name before it is compared with "enabled".
 */
package fenberen.bss.enetworkmanagementsystem.modules.sensor;

import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPClient;
import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPCredentialData;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;

import java.io.IOException;
import java.util.Map;

import fenberen.bss.enetworkmanagementsystem.modules.BroadsoftMS;

/**
 * Tells whether a media server is up.
 */
public class BroadsoftSensor {
	public static String getName() {
		return "BroadsoftSensor";
	}

	/**
	 * Up when the server answers and its operationalState reads "enabled"; down when it answers
	 * another state or does not answer.
	 */
	public boolean isUp(ICoreModule core, ManagedObjectDTO managedObject) {
		SNMPCredentialData cd = new SNMPCredentialData();
		String target = BroadsoftMS.snmpTarget(core, managedObject, cd);
		String oid = BroadsoftMS.OPERATIONAL_STATE.getOid();
		try {
			Map<String, String> values = SNMPClient.getValueList(target, cd.community, new String[] {oid},
					cd.snmpVersion);
			// A null map means no answer; putting "enabled" first in equals makes a null from
			// dictConvert read as down too.
			return values != null && "enabled".equals(BroadsoftMS.OPERATIONAL_STATE.dictConvert(values.get(oid)));
		} catch (IOException e) {
			// A failed request also reads as down, so isUp never throws an IOException.
			return false;
		}
	}
}
