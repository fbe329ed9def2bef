/*
 * Stand-in for a Broadsoft Media Server, which is a device and not part of this project: a small
 * SNMP agent on snmp4j at 127.0.0.1 that answers GET, GETNEXT and GETBULK, v1 and v2c, for its
 * community only, from the OID=value lines of a file. It is not shipped in the plug-in jar.
 *
 * mvn -q compile exec:java -Dexec.mainClass=standin.MediaServer -Dexec.args="PORT FILE [COMMUNITY]"
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class MediaServer implements CommandResponder, Closeable {
	private final TreeMap<OID, Variable> values = new TreeMap<OID, Variable>();
	private final OctetString community;
	private final Snmp snmp;
	private final int port;

	/** Port 0 takes a free port; getPort() tells which. */
	public MediaServer(int port, String file, String community) throws IOException {
		// Lines OID=value: whole numbers become integers, the rest strings. Others are skipped.
		for (String line : Files.readAllLines(Paths.get(file))) {
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) {
				continue;
			}
			String value = line.substring(eq + 1).trim();
			values.put(new OID(line.substring(0, eq).trim()),
					value.matches("-?\\d+") ? new Integer32(Integer.parseInt(value)) : new OctetString(value));
		}
		this.community = new OctetString(community);
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
		snmp = new Snmp(transport);
		snmp.addCommandResponder(this);
		snmp.listen();
		this.port = transport.getListenAddress().getPort();
	}

	public int getPort() {
		return port;
	}

	public void close() throws IOException {
		snmp.close();
	}

	/** The value at oid, or with next the first value after it. */
	private VariableBinding lookup(OID oid, boolean next) {
		if (next) {
			Map.Entry<OID, Variable> entry = values.higherEntry(oid);
			return entry == null ? new VariableBinding(oid, Null.endOfMibView)
					: new VariableBinding(entry.getKey(), entry.getValue());
		}
		Variable value = values.get(oid);
		return new VariableBinding(oid, value == null ? Null.noSuchInstance : value);
	}

	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		// A request with another community gets no answer, as from a real agent.
		if (request == null || !community.equals(new OctetString(event.getSecurityName()))) {
			return;
		}
		List<? extends VariableBinding> asked = request.getVariableBindings();
		boolean bulk = request.getType() == PDU.GETBULK;
		int single = bulk ? Math.min(request.getNonRepeaters(), asked.size()) : asked.size();
		List<VariableBinding> answer = new ArrayList<VariableBinding>();
		for (int i = 0; i < single; i++) {
			answer.add(lookup(asked.get(i).getOid(), request.getType() != PDU.GET));
		}
		List<OID> repeaters = new ArrayList<OID>();
		for (int i = single; bulk && i < asked.size(); i++) {
			repeaters.add(asked.get(i).getOid());
		}
		boolean more = !repeaters.isEmpty();
		for (int round = 0; more && round < request.getMaxRepetitions(); round++) {
			more = false;
			for (int i = 0; i < repeaters.size(); i++) {
				VariableBinding vb = lookup(repeaters.get(i), true);
				answer.add(vb);
				repeaters.set(i, vb.getOid());
				more |= !vb.isException();
			}
		}
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		response.setVariableBindings(answer);
		for (int i = 0; request instanceof PDUv1 && i < answer.size(); i++) {
			// SNMP v1 has no exception values: the whole request fails at the first OID with none.
			if (answer.get(i).isException()) {
				response.setVariableBindings(asked);
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("Media server stand-in could not answer: " + e.getMessage());
		}
		event.setProcessed(true);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: PORT FILE [COMMUNITY]");
			System.exit(2);
		}
		MediaServer server = new MediaServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : "public");
		System.out.println("Media server stand-in on 127.0.0.1:" + server.getPort() + " from " + args[1]);
		Thread.currentThread().join();
	}
}
