/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: an example that does the core's part, loading the plug-in and running each of its
 * jobs once against one managed media server. It is not shipped in the plug-in jar.
 *
 * mvn -q compile exec:java -Dexec.mainClass=standin.Host -Dexec.args="ADDRESS [PORT] [COMMUNITY] [VERSION]"
 */
package standin;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.module.ItemManager;

import fenberen.bss.enetworkmanagementsystem.modules.BroadsoftMS;
import fenberen.bss.enetworkmanagementsystem.modules.counter.BroadsoftCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.BroadsoftSensor;

public class Host {
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: ADDRESS [PORT] [COMMUNITY] [VERSION]");
			System.exit(2);
		}
		BasicConfigurator.configure();
		BroadsoftMS.pluginInitialize();

		// The core keeps each managed object's parameters.
		Map<Integer, Collection<ManagedObjectSpecificDataDTO>> parameters = new HashMap<Integer, Collection<ManagedObjectSpecificDataDTO>>();
		ICoreModule core = parameters::get;
		BroadsoftMS plugin = new BroadsoftMS(core, null, null);
		System.out.println("Plug-in: " + plugin.getPluginName() + " (" + plugin.getPluginDescription() + ")");
		System.out.println("Device class: " + plugin.getDeviceClass() + ", type: " + plugin.getDeviceType()
				+ ", jar: " + plugin.getJarFile());
		printRegistered("Sensors", plugin.sensorManager);
		printRegistered("Counters", plugin.counterManager);

		BroadsoftMS device = plugin.discoverDevice(args[0]);

		// The form a user fills in: ADDRESS for %IP%, then PORT, COMMUNITY and VERSION where given.
		List<String> given = Arrays.asList("host", "system_port", "system_password", "snmp_version");
		Collection<ManagedObjectSpecificDataDTO> form = device.getMoSpecificData();
		System.out.println("Parameters:");
		for (ManagedObjectSpecificDataDTO param : form) {
			param.setValue(param.getValue().replace("%IP%", args[0]));
			int arg = given.indexOf(param.getCode());
			if (arg > 0 && arg < args.length) {
				param.setValue(args[arg]);
			}
			System.out.println("  " + param.getDataOrder() + ". " + param.getName() + " (" + param.getCode() + ") = "
					+ param.getValue());
		}
		ManagedObjectDTO managedObject = new ManagedObjectDTO();
		managedObject.setId(1);
		parameters.put(managedObject.getId(), form);

		System.out.println("Properties:");
		for (Object row : device.loadManagedObjectPropertiesData(managedObject)) {
			Object[] cells = (Object[]) row;
			Object value = cells[3];
			System.out.println("  " + cells[0] + " | " + cells[1] + " | " + cells[2]
					+ (value instanceof Object[] ? "" : " = " + value));
			if (value instanceof Object[]) {
				for (Object tableRow : (Object[]) value) {
					System.out.println("      " + (tableRow instanceof Object[] ? Arrays.toString((Object[]) tableRow) : tableRow));
				}
			}
		}

		System.out.println("Device counter templates:");
		for (CounterTemplateDTO template : device.getDeviceCounterTemplatesV2()) {
			System.out.println("  " + template.getName() + " [" + template.getUnit() + "] "
					+ template.getCounterType() + " " + template.getParams());
			BroadsoftCounter counter = (BroadsoftCounter) device.counterManager.get(template.getCounterType());
			try {
				System.out.println("      = " + counter.getValue(core, managedObject, template.getParams()) + " "
						+ template.getUnit());
			} catch (Exception e) {
				System.out.println("      failed: " + e.getMessage());
			}
		}
		System.out.println("Common counter templates: " + device.getCommonCounterTemplatesV2());

		for (String name : device.sensorManager.getNames()) {
			BroadsoftSensor sensor = (BroadsoftSensor) device.sensorManager.get(name);
			System.out.println("Sensor " + name + ": " + (sensor.isUp(core, managedObject) ? "up" : "down"));
		}
		BroadsoftMS.pluginFinalize();
	}

	private static void printRegistered(String what, ItemManager manager) {
		for (String name : manager.getNames()) {
			System.out.println(what + ": " + name + " in " + manager.getCategory(name));
		}
	}
}
