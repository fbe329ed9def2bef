/*
 * Runs each job of the plug-in the way the core does, against a MediaServer agent that serves
 * stubs/media-server.properties on a free loopback port for the whole class. The core is a lambda
 * that looks up managed object parameters in the parameters map, and managedObject fills in the
 * plug-in's own form as a user would, with the server's port and a chosen community. A community
 * other than "public" gets no answer from the server, and that is how the tests reach the
 * no-answer paths. The tests cover registration, discovery, the form, target fallbacks,
 * properties, counter templates, counter failures and the sensor.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPCredentialData;
import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;

import fenberen.bss.enetworkmanagementsystem.modules.counter.BroadsoftCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.BroadsoftSensor;
import standin.MediaServer;

/** Each job as the core runs it, against the media server stand-in on a free loopback port. */
public class BroadsoftMSTest {
	/**
	 * The text that BroadsoftCounter throws when the server is silent; the properties error row is
	 * expected to carry the same text.
	 */
	private static final String NO_ANSWER = "Could not connect to the Broadsoft Media Server.";
	private static MediaServer server;

	/**
	 * JUnit 4 makes a new instance for each test method, so this map starts empty in every test
	 * and managed object ids restart at 1.
	 */
	private final Map<Integer, Collection<ManagedObjectSpecificDataDTO>> parameters = new HashMap<Integer, Collection<ManagedObjectSpecificDataDTO>>();
	/**
	 * getManagedApplicationSpecificParameters(id) becomes parameters.get(id), so an id that was
	 * never stored gives null.
	 */
	private final ICoreModule core = parameters::get;
	private final BroadsoftMS plugin = new BroadsoftMS(core, null, null);

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the agent take a free port, which the tests read through getPort; the file
		// path is relative, so the tests must run from the directory that holds stubs.
		server = new MediaServer(0, "stubs/media-server.properties", "public");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/** A managed object whose form the user filled in with this port and community. */
	private ManagedObjectDTO managedObject(int port, String community) {
		Collection<ManagedObjectSpecificDataDTO> form = plugin.getMoSpecificData();
		for (ManagedObjectSpecificDataDTO param : form) {
			// Every %IP% becomes the loopback address; host and snmp_version keep their other
			// defaults, while the port and community are overwritten below.
			param.setValue(param.getValue().replace("%IP%", "127.0.0.1"));
			if ("system_port".equals(param.getCode())) {
				param.setValue(String.valueOf(port));
			} else if ("system_password".equals(param.getCode())) {
				param.setValue(community);
			}
		}
		ManagedObjectDTO managedObject = new ManagedObjectDTO();
		// Ids count up as managed objects are made within one test, so each object keeps its own
		// filled-in form under its own id.
		managedObject.setId(parameters.size() + 1);
		parameters.put(managedObject.getId(), form);
		return managedObject;
	}

	private Object[] row(Collection<Object> rows, String name) {
		for (Object row : rows) {
			// Each row is an Object[] of section, group, name and value, so cell 2 is the name
			// searched for; a missing name fails the test with the number of rows seen.
			if (name.equals(((Object[]) row)[2])) {
				return (Object[]) row;
			}
		}
		throw new AssertionError("no row " + name + " in " + rows.size() + " rows");
	}

	@Test
	public void loadRegistersSensorAndCounterAndNamesItself() {
		assertTrue(plugin.sensorManager.get(BroadsoftSensor.getName()) instanceof BroadsoftSensor);
		assertEquals(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(),
				plugin.sensorManager.getCategory(BroadsoftSensor.getName()));
		assertTrue(plugin.counterManager.get(BroadsoftCounter.getName()) instanceof BroadsoftCounter);
		assertEquals(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(),
				plugin.counterManager.getCategory(BroadsoftCounter.getName()));
		assertEquals(Arrays.asList(BroadsoftMS.class.getName(), "BroadsoftMS", "broadsoft-ms-module.jar"),
				Arrays.asList(plugin.getDeviceClass(), plugin.getDeviceType(), plugin.getJarFile()));
	}

	@Test
	public void discoverDeviceGivesNewPluginOnSameCore() {
		// Discovery gives a separate plug-in that shares the same core and has its own counter
		// registered.
		BroadsoftMS device = plugin.discoverDevice("127.0.0.1");
		assertNotSame(plugin, device);
		assertSame(core, device.getCoreReference());
		assertTrue(device.counterManager.get(BroadsoftCounter.getName()) instanceof BroadsoftCounter);
	}

	@Test
	public void moSpecificDataGivesFourParametersInOrder() {
		List<String> params = new ArrayList<String>();
		for (ManagedObjectSpecificDataDTO param : plugin.getMoSpecificData()) {
			params.add(param.getDataOrder() + " " + param.getCode() + " " + param.getValue());
		}
		// Each entry is dataOrder, code and default value; the host default is left as %IP% for
		// the caller to replace.
		assertEquals(Arrays.asList("1 host %IP%", "2 system_port 8001", "3 system_password public", "4 snmp_version 1"),
				params);
	}

	@Test
	public void targetFallsBackOnUnparsableOrMissingParameters() {
		ManagedObjectDTO managedObject = new ManagedObjectDTO();
		managedObject.setId(1);
		ManagedObjectSpecificDataDTO port = new ManagedObjectSpecificDataDTO();
		port.setCode("system_port");
		port.setValue("eight");
		parameters.put(1, Collections.singletonList(port));
		SNMPCredentialData cd = new SNMPCredentialData();
		// "eight" is not a port, so the port falls back to 8001; with no host, community or
		// version given, the target has no host, the version is 1 and the community is empty.
		assertEquals("udp://8001", BroadsoftMS.snmpTarget(core, managedObject, cd));
		assertEquals(1, cd.snmpVersion);
		assertEquals("", cd.community);
	}

	@Test
	public void propertiesOfAnAnsweringServer() {
		Collection<Object> rows = plugin.loadManagedObjectPropertiesData(managedObject(server.getPort(), "public"));
		assertArrayEquals(new Object[] {"general", "", "redundancyType", "primary"}, row(rows, "redundancyType"));
		assertArrayEquals(new Object[] {"measurement", "MSCML Measurements", "msMSCMLPlayCollect", "200"},
				row(rows, "msMSCMLPlayCollect"));
		// A table's value cell is a String[][] with one array per table row, here two rows.
		assertArrayEquals(new String[][] {{"patch-2", "18.0.1", "active", "base"},
				{"patch-10", "18.0.1", "installed pending active", "patch-2"}},
				(String[][]) row(rows, "softwarePatchTable")[3]);
		// Casting to List relies on the rows being returned as a List in a fixed order, with
		// softwareThirdPartyTable last.
		assertEquals("softwareThirdPartyTable", ((Object[]) ((List<?>) rows).get(rows.size() - 1))[2]);
	}

	@Test
	public void propertiesOfASilentServerAreOneErrorRow() {
		// With the community "wrong" the server stays silent, and the whole result is a single
		// error row instead of a section per row.
		Collection<Object> rows = plugin.loadManagedObjectPropertiesData(managedObject(server.getPort(), "wrong"));
		assertEquals(1, rows.size());
		assertArrayEquals(new Object[] {"error", "", "connection", NO_ANSWER}, row(rows, "connection"));
	}

	@Test
	public void counterTemplatesAreEvaluatedByTheRegisteredCounter() throws Exception {
		// No common templates is given as null, not as an empty collection.
		assertNull(plugin.getCommonCounterTemplatesV2());
		Collection<CounterTemplateDTO> templates = plugin.getDeviceCounterTemplatesV2();
		assertEquals(8, templates.size());
		for (CounterTemplateDTO template : templates) {
			assertEquals(BroadsoftCounter.getName(), template.getCounterType());
			// Each oid param is either a plain OID expression or one scaled by 100.
			assertTrue(template.getParams().get("oid").startsWith("100*(.1.3.6.1.4.1.6431.")
					|| template.getParams().get("oid").startsWith(".1.3.6.1.4.1.6431."));
		}
		// Relies on template order: the first template is the one whose expression gives 95.0 from
		// the server's file.
		CounterTemplateDTO playCollect = templates.iterator().next();
		BroadsoftCounter counter = (BroadsoftCounter) plugin.counterManager.get(playCollect.getCounterType());
		assertEquals(95.0, counter.getValue(core, managedObject(server.getPort(), "public"), playCollect.getParams()), 0);
	}

	@Test
	public void counterFailsWithMessage() {
		BroadsoftCounter counter = (BroadsoftCounter) plugin.counterManager.get(BroadsoftCounter.getName());
		// Each case is community, oid param and expected message part: no answer; an OID the file
		// lacks, named without its leading dot; and 1 divided by an OID whose value is zero.
		String[][] cases = {
			{"wrong", ".1.3.6.1.4.1.6431.1.3.8.1.0", NO_ANSWER},
			{"public", ".1.3.6.1.4.1.6431.1.3.9.9.0", "no value for 1.3.6.1.4.1.6431.1.3.9.9.0"},
			{"public", "1/.1.3.6.1.4.1.6431.1.3.8.8.0", "Division by zero"}};
		for (String[] c : cases) {
			try {
				counter.getValue(core, managedObject(server.getPort(), c[0]), Collections.singletonMap("oid", c[1]));
				// fail throws AssertionError, an Error and not an Exception, so the catch below
				// cannot swallow it.
				fail(c[1]);
			} catch (Exception e) {
				// The thrown message is also the assertion message, so a mismatch shows what was
				// thrown.
				assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
			}
		}
	}

	@Test
	public void sensorIsUpOnlyWhenTheServerAnswersEnabled() throws Exception {
		BroadsoftSensor sensor = (BroadsoftSensor) plugin.sensorManager.get(BroadsoftSensor.getName());
		assertTrue(sensor.isUp(core, managedObject(server.getPort(), "public")));
		// The wrong community gets no answer, so getValueList gives null and the sensor reads
		// down.
		assertFalse(sensor.isUp(core, managedObject(server.getPort(), "wrong")));
		File file = File.createTempFile("disabled", ".properties");
		file.deleteOnExit();
		// A file whose only line gives this OID the value 1, which the sensor is expected to read
		// as down.
		Files.write(file.toPath(), ".1.3.6.1.4.1.6431.1.1.2.1.5.0=1\n".getBytes());
		// try-with-resources closes this second agent and frees its port even when the assertion
		// fails.
		try (MediaServer disabled = new MediaServer(0, file.getPath(), "public")) {
			assertFalse(sensor.isUp(core, managedObject(disabled.getPort(), "public")));
		}
	}
}
