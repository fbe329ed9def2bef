/*
 * Computes one counter value for a managed object from an arithmetic expression over OIDs.
 * getValue gets the target address and credentials from BroadsoftMS.snmpTarget, rewrites each OID
 * in the "oid" param as a variable v0, v1, ..., fetches every distinct OID with a single
 * SNMPClient.getValueList call, and gives the rewritten text and the parsed numbers to exp4j.
 * getName is the key under which the plug-in's counter manager holds this counter, and the one its
 * counter templates name as their counter type.
 */
package fenberen.bss.enetworkmanagementsystem.modules.counter;

import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPClient;
import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPCredentialData;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.ExpressionBuilder;

import org.snmp4j.smi.OID;

import fenberen.bss.enetworkmanagementsystem.modules.BroadsoftMS;

/**
 * Evaluates the "oid" param of a counter template: arithmetic (+ - * / and parentheses) over OIDs
 * of the media server, each OID standing for its current value.
 */
public class BroadsoftCounter {
	/** An OID has at least three parts, so a number such as 100 or 0.5 is not taken for one. */
	private static final Pattern OID_PATTERN = Pattern.compile("\\.?\\d+(\\.\\d+){2,}");

	public static String getName() {
		return "BroadsoftCounter";
	}

	/**
	 * Reads every OID of the expression in one request and computes it. Fails with a message when
	 * the server does not answer, an OID has no value, or the expression cannot be computed.
	 */
	public double getValue(ICoreModule core, ManagedObjectDTO managedObject, Map<String, String> params)
			throws Exception {
		SNMPCredentialData cd = new SNMPCredentialData();
		// snmpTarget fills cd with the community and SNMP version as a side effect, so cd must
		// exist before this call and be read only after it.
		String target = BroadsoftMS.snmpTarget(core, managedObject, cd);

		// Each distinct OID becomes the variable v0, v1, ... of the expression.
		List<String> oids = new ArrayList<String>();
		StringBuffer expression = new StringBuffer();
		Matcher matcher = OID_PATTERN.matcher(params.get("oid"));
		while (matcher.find()) {
			// Going through OID.toString gives one spelling per OID, so an OID written with and
			// without its leading dot becomes one variable, and the spelling matches the keys that
			// getValueList returns.
			String oid = new OID(matcher.group()).toString();
			if (!oids.contains(oid)) {
				oids.add(oid);
			}
			// Example: "100*(A/B)" with OIDs A and B becomes "100*(v0/v1)", and a second A also
			// becomes v0; the replacement holds no $ or \, so appendReplacement copies it
			// literally.
			matcher.appendReplacement(expression, "v" + oids.indexOf(oid));
		}
		// Copies the text after the last OID, such as a closing parenthesis; without it the
		// expression would be cut short.
		matcher.appendTail(expression);

		Map<String, String> values = SNMPClient.getValueList(target, cd.community, oids.toArray(new String[0]),
				cd.snmpVersion);
		if (values == null) {
			throw new Exception("Could not connect to the Broadsoft Media Server.");
		}
		Map<String, Double> variables = new HashMap<String, Double>();
		for (int i = 0; i < oids.size(); i++) {
			String value = values.get(oids.get(i));
			if (value == null) {
				throw new Exception("The Broadsoft Media Server has no value for " + oids.get(i) + ".");
			}
			// A value that is not a number makes parseDouble throw NumberFormatException, which
			// leaves getValue as its failure.
			variables.put("v" + i, Double.parseDouble(value));
		}
		// exp4j must be told the variable names before build; a division by zero makes evaluate
		// throw with "Division by zero" in its message.
		return new ExpressionBuilder(expression.toString()).variables(variables.keySet()).build()
				.setVariables(variables).evaluate();
	}
}
