/*
 * Exposes a Broadsoft media server to the management core as a plugin that reads its state over
 * SNMP. Static tables of SimpleAttr and TableAttr entries tie each OID to a type, a sub-type and a
 * display name. loadManagedObjectPropertiesData walks the entries array, and each container
 * queries the server itself and appends four-element rows to one shared list. snmpTarget turns the
 * per-object parameters declared by getMoSpecificData into credentials and an address.
 * getDeviceCounterTemplatesV2 supplies counter templates whose OID field is an arithmetic
 * expression over the same OIDs.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.veraxsystems.eNetworkManagementSystem.core.counter.common.CounterHelper;
import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPClient;
import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPCredentialData;
import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.CounterTemplateProvider;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.module.IPluginApplication;
import com.veraxsystems.eNetworkManagementSystem.module.MoSpecificDataAware;
import com.veraxsystems.eNetworkManagementSystem.module.Plugin;
import com.veraxsystems.eNetworkManagementSystem.utils.RawSqlSupport;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.snmp4j.smi.OID;

import fenberen.bss.enetworkmanagementsystem.modules.counter.BroadsoftCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.BroadsoftSensor;

/**
 * Besides being a Plugin, the class creates its own device instances through discoverDevice,
 * supplies counter templates and declares the per-object connection parameters the core stores for
 * each managed object.
 */
@RawSqlSupport(MySQL = true, Oracle = true)
public class BroadsoftMS extends Plugin implements IPluginApplication, CounterTemplateProvider,
		MoSpecificDataAware {
	private static final long serialVersionUID = 0L;
	private static final Logger logger = Logger.getLogger(BroadsoftMS.class);

	public static final String MODULE_CLASS = BroadsoftMS.class.getName();
	/**
	 * Resolves to "BroadsoftMS"; the constructor builds resource names from it, for example
	 * "BroadsoftMSPlugin.swf" and "BroadsoftMS-small.png".
	 */
	public static final String MODULE_CLASS_NAME = BroadsoftMS.class.getSimpleName();
	public static final String MODULE_FILE = "broadsoft-ms-module.jar";
	public static final String MODULE_NAME = "Broadsoft Media Server";
	public static final String MODULE_DESCRIPTION = "Broadsoft Media Server";

	/**
	 * Whether the server is in service; BroadsoftSensor reads it too.
	 */
	public static final SimpleAttr OPERATIONAL_STATE = new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.5.0", "general", "", "operationalState",
			new String[] {"enabled", "disabled"});

	/**
	 * Scalar attributes read in one SNMP request and shown under the "general" and "advanced"
	 * types with an empty sub-type. Several of these OIDs are read again under other names in the
	 * measurement table; the two arrays go into separate collections, so the shared OIDs do not
	 * replace each other.
	 */
	private static final SNMPEntry[] system = new SNMPEntry[] {
		new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.1.0", "general", "", "serverType"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.3.0", "general", "", "softwareVersion"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.2.0", "general", "", "redundancyType",
			new String[] {"non redundant", "primary", "secondary"}),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.4.0", "general", "", "adminState",
			new String[] {"lock", "locking", "unlock", "shutting down", "stopped", "forceLock"}),
		OPERATIONAL_STATE,

		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.5.0", "advanced", "", "numLicensedPorts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.4.0", "advanced", "", "maxCapacityInPorts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.5.0", "advanced", "", "portsInUse"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.1.0", "advanced", "", "alarmsCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.2.0", "advanced", "", "softwareErrorsCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.3.0", "advanced", "", "aclViolationCount")
	};

	/**
	 * All measurement attributes share the type "measurement", and the constants below supply the
	 * sub-type labels that group them.
	 */
	private static final String MEASUREMENT_STR = "measurement";
	private static final String MEASUREMENT_MCP_STR = "MCP Measurements";
	private static final String MEASUREMENT_RTP_STR = "RTP Measurements";
	private static final String MEASUREMENT_SMTP_STR = "SMTP Measurements";
	private static final String MEASUREMENT_SYSTEM_STR = "System Measurements";
	private static final String MEASUREMENT_HTTP_STR = "HTTP Measurements";
	private static final String MEASUREMENT_SIP_STR = "SIP Measurements";
	private static final String MEASUREMENT_MSCML_STR = "MSCML Measurements"; 
	private static final String MEASUREMENT_VIDEO_STR = "Video Measurements";
	private static final String MEASUREMENT_FAX_STR = "Fax Measurements"; 
	private static final String MEASUREMENT_VXML_STR = "Voice XML"; 
	private static final String MEASUREMENT_CCXML_STR = "CCXML"; 
	
	/**
	 * Every row has the ".0" instance suffix of a scalar object, so this whole array can go into
	 * one SNMPEntryCollection and be fetched with a single value-list request. Within that
	 * collection OIDs act as keys, so adding a second row with an OID already listed would replace
	 * the first.
	 */
	private static final SNMPEntry[] measurement = new SNMPEntry[] {
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.3.8.0", MEASUREMENT_STR, MEASUREMENT_MCP_STR, "msConferenceCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.3.9.0", MEASUREMENT_STR, MEASUREMENT_MCP_STR, "msConfTotalDuration"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.4.1.0", MEASUREMENT_STR, MEASUREMENT_MCP_STR, "msIvrFreeAudioMemory"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.4.2.0", MEASUREMENT_STR, MEASUREMENT_MCP_STR, "msIvrAudioMemoryInUse"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.4.16.0", MEASUREMENT_STR, MEASUREMENT_MCP_STR, "msIvrSessionCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.5.0", MEASUREMENT_STR, MEASUREMENT_MCP_STR, "msPortsInUse"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.1.6.0", MEASUREMENT_STR, MEASUREMENT_MCP_STR, "msNoPortAvailableErrors"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.1.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpSessionsCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.2.1.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtcpSenderReports"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.2.2.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpPacketsExpected"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.2.3.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpPacketsReceived"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.2.5.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpOutOfOrder"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.2.6.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpBadPayload"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.2.7.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpSsrc"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.2.8.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpReceivedPacketJitter"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.3.1.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpCumulativePacketsLost"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.3.4.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpPacketsSent"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.3.5.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpBadPayload"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.3.6.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpTransmitJitter"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.2.4.0", MEASUREMENT_STR, MEASUREMENT_RTP_STR, "msRtpSessionsInUse"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.3.1.1.0", MEASUREMENT_STR, MEASUREMENT_SMTP_STR, "msPrimaryEmailSent"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.3.1.2.0", MEASUREMENT_STR, MEASUREMENT_SMTP_STR, "msPrimarySmtpErrors"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.3.2.1.0", MEASUREMENT_STR, MEASUREMENT_SMTP_STR, "msSecondaryEmailSent"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.3.2.2.0", MEASUREMENT_STR, MEASUREMENT_SMTP_STR, "msSecondarySmtpErrors"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.1.0", MEASUREMENT_STR, MEASUREMENT_SYSTEM_STR, "msAlarmsCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.2.0", MEASUREMENT_STR, MEASUREMENT_SYSTEM_STR, "msSoftwareErrorsCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.3.0", MEASUREMENT_STR, MEASUREMENT_SYSTEM_STR, "msACLViolationCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.4.0", MEASUREMENT_STR, MEASUREMENT_SYSTEM_STR, "msMaxCapacityInPorts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.4.5.0", MEASUREMENT_STR, MEASUREMENT_SYSTEM_STR, "msNumLicensedPorts"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.5.1.0", MEASUREMENT_STR, MEASUREMENT_HTTP_STR, "msFilesDownloaded"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.5.2.0", MEASUREMENT_STR, MEASUREMENT_HTTP_STR, "msTotalSizeDownloadedFiles"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.5.3.0", MEASUREMENT_STR, MEASUREMENT_HTTP_STR, "msFilesRetrievedFromCache"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.1.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsInviteIns"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.2.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsAckIns"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.3.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsByeIns"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.4.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsByeOuts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.5.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsInfoIns"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.6.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsInfoOuts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.7.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsOthersIns"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.8.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsOthersOuts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.9.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsResponsesIns"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.10.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsResponsesOuts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.11.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsInvite200OKRetransmitsOuts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.12.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsRequestRetransmittedIns"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.13.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msSipStatsReferOuts"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.14.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msRedirectsCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.15.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msTimeOutRouteAdvancesCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.7.16.0", MEASUREMENT_STR, MEASUREMENT_SIP_STR, "msRouteAdvancesCount"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.1.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLPlayCollect"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.2.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLPlayCollectFailed"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.3.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLPlay"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.4.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLPlayFailed"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.5.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLPlayRecord"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.6.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLRecordFailed"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.7.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLSendMail"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.8.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLSendMailFailed"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.9.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLTotalRecordingDuration"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.8.10.0", MEASUREMENT_STR, MEASUREMENT_MSCML_STR, "msMSCMLEmptyRecordings"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.10.6.0", MEASUREMENT_STR, MEASUREMENT_VIDEO_STR, "msVideoRecorded"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.10.7.0", MEASUREMENT_STR, MEASUREMENT_VIDEO_STR, "msVideoPlayback"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.11.1.0", MEASUREMENT_STR, MEASUREMENT_FAX_STR, "msFaxReceived"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.11.2.0", MEASUREMENT_STR, MEASUREMENT_FAX_STR, "msFaxReceptionFailure"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.11.3.0", MEASUREMENT_STR, MEASUREMENT_FAX_STR, "msFaxPrinted"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.11.4.0", MEASUREMENT_STR, MEASUREMENT_FAX_STR, "msFaxPrintingFailure"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.12.1.0", MEASUREMENT_STR, MEASUREMENT_VXML_STR, "msVoiceXMLErrorCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.12.2.0", MEASUREMENT_STR, MEASUREMENT_VXML_STR, "msVoiceXMLFilesDownloaded"),
		
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.13.1.0", MEASUREMENT_STR, MEASUREMENT_CCXML_STR, "msCallControlXMLSessionCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.13.2.0", MEASUREMENT_STR, MEASUREMENT_CCXML_STR, "msCallControlXMLCreateCallCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.13.3.0", MEASUREMENT_STR, MEASUREMENT_CCXML_STR, "msCallControlXMLDialogCount"),
		new SimpleAttr(".1.3.6.1.4.1.6431.1.3.13.4.0", MEASUREMENT_STR, MEASUREMENT_CCXML_STR, "msCallControlXMLConfCount")
	};

	/**
	 * Containers are queried in this order, so rows appear as system values, then measurements,
	 * then the three tables. Each TableAttr pairs its column OIDs with a dictionary array of the
	 * same length, where a null slot leaves that column's raw value untouched. In the patch table,
	 * for example, the third column maps "1" to "active".
	 */
	private static final SNMPEntryContainer[] entries = new SNMPEntryContainer[] {
		new SNMPEntryCollection(Arrays.asList(system)),
		new SNMPEntryCollection(Arrays.asList(measurement)),
		
		new TableAttr(new String[] {".1.3.6.1.4.1.6431.1.1.2.2.3.1.1",
					    ".1.3.6.1.4.1.6431.1.1.2.2.3.1.3",
					    ".1.3.6.1.4.1.6431.1.1.2.2.3.1.6",
					    ".1.3.6.1.4.1.6431.1.1.2.2.3.1.8"},
			          new String[][] {null, null, 
				    new String[] {"installed", 
                                                  "active", 
                                                  "installed pending active", 
                                                  "active pending installed", 
                                                  "deleted", 
                                                  "installed missing dependencies"}, 
			                                     null}, "general", "", "softwarePatchTable"),
		
		new TableAttr(new String[] {".1.3.6.1.4.1.6431.1.1.2.2.2.1.1", 
					    ".1.3.6.1.4.1.6431.1.1.2.2.2.1.2", 
					    ".1.3.6.1.4.1.6431.1.1.2.2.2.1.3", 
					    ".1.3.6.1.4.1.6431.1.1.2.2.2.1.4"},
			          new String[][] {null, null, null, 
				    new String[] {"installed", "active"}}, "general", "", "softwareVersionTable"),
		
		new TableAttr(new String[] {".1.3.6.1.4.1.6431.1.1.2.2.4.1.1", 
					    ".1.3.6.1.4.1.6431.1.1.2.2.4.1.2", 
					    ".1.3.6.1.4.1.6431.1.1.2.2.4.1.3", 
					    ".1.3.6.1.4.1.6431.1.1.2.2.4.1.4"},
			          new String[][] {null, null, null, 
				     new String[] {"installed", "active"}}, "general", "", "softwareThirdPartyTable")
	};
	
	/**
	 * Uses the superclass's no-argument constructor, so no names, images or core reference are set
	 * here, but sensors and counters are still registered.
	 */
	public BroadsoftMS(){
		initializeSensors();
		initializeCounters();
	}
	

	public BroadsoftMS(ICoreModule coreReference, Class localActionResponseDTO, Class deviceDTO) {
		// Passes the display name, description and resource names built from MODULE_CLASS_NAME,
		// together with the core reference that getCoreReference later returns.
		super(
			MODULE_NAME,
			MODULE_DESCRIPTION,
			MODULE_CLASS_NAME + "Plugin.swf",
			MODULE_CLASS_NAME + "PluginLocale.swf",
			MODULE_CLASS_NAME + ".png",
			MODULE_CLASS_NAME + "-small.png",
			coreReference);
		
		// Sensors and counters are registered after super returns, so the managers they use are
		// already set up by Plugin.
		initializeSensors();
		initializeCounters();
	}

	/**
	 * Both static hooks report success without doing any work.
	 */
	public static boolean pluginInitialize(){
		return true;
	}
	
	public static boolean pluginFinalize(){
		return true;
	}
	
	
	public String getDeviceClass() {
		return MODULE_CLASS;
	}

	public String getDeviceType() {
		return MODULE_CLASS_NAME;
	}

	public String getJarFile() {
		return MODULE_FILE;
	}

	
	/**
	 * The ipAddress argument is not used; the new instance only shares this plugin's core
	 * reference. Connection details are looked up later per managed object in snmpTarget.
	 */
	public BroadsoftMS discoverDevice(String ipAddress) {
		return new BroadsoftMS(this.getCoreReference(), null, null);
	}

	
	/**
	 * Registers a single BroadsoftSensor under the module-specific sensor category, keyed by the
	 * sensor's own name. The log lines bracket the registration.
	 */
	public void initializeSensors() {
		logger.info("Sensor initialization for: " + getPluginName());
		sensorManager.add(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), new BroadsoftSensor(), BroadsoftSensor.getName());
		logger.info("Sensor initialization for: " + getPluginName() + " done.");
	}
	
	
	/**
	 * Registers a single BroadsoftCounter under the application counter category, keyed by the
	 * counter's name, which is also the counterType given to every template in
	 * getDeviceCounterTemplatesV2.
	 */
	public void initializeCounters() {
		logger.info("Counter initialization for: " + getPluginName());
		counterManager.add(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(), new BroadsoftCounter(), BroadsoftCounter.getName());
		logger.info("Counter initialization for: " + getPluginName() + " done.");
	}

	
	/**
	 * Declares the four editable parameters in display order 1 to 4. Their codes "host",
	 * "system_port", "system_password" and "snmp_version" are exactly the ones snmpTarget looks
	 * for, so renaming a code here breaks that lookup.
	 */
	public Collection<ManagedObjectSpecificDataDTO> getMoSpecificData() {
		Collection<ManagedObjectSpecificDataDTO> result = new ArrayList<ManagedObjectSpecificDataDTO>();
		
		ManagedObjectSpecificDataDTO param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(1);
		param.setName("Host");
		param.setCode("host");
		// "%IP%" is a placeholder value rather than an address; snmpTarget uses whatever value the
		// core finally stores for this code.
		param.setValue("%IP%");
		result.add(param);
	    
		param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(2);
		param.setName("Port");
		param.setCode("system_port");
		// Default port 8001 is also the value snmpTarget falls back to when the stored port does
		// not parse as an integer.
		param.setValue("8001");
		result.add(param);
		
		param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(3);
		param.setName("Community");
		param.setCode("system_password");
		param.setValue("public");
		// The community string is the SNMP password, so it is flagged to be displayed masked.
		param.setDisplayAsPassword(true);
		result.add(param);
		
		param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(4);
		param.setName("Version");
		param.setCode("snmp_version");
		param.setValue("1");
		// Offers a combo box of two choices with "1" preselected; snmpTarget parses the stored
		// value as an integer and uses 1 when parsing fails.
		param.setConfig("SNMP v1;SNMP v2c");
		param.setType("COMBOBOXID");
		result.add(param);
		return result;
	}

	
	/**
	 * Returns a list whose elements are Object arrays of type, sub-type, name and value, where the
	 * value is a String for scalars and a String[][] for tables.
	 */
	@SuppressWarnings("unchecked")
	public Collection<Object> loadManagedObjectPropertiesData(
			ManagedObjectDTO managedObject) {
		logger.info("Load BroadsoftMS module properties Data");
		ArrayList<Object> pluginProperties = new ArrayList<Object>();

		SNMPCredentialData cd = new SNMPCredentialData();
		// Fills cd as a side effect, so the same credentials object is shared by every container
		// call below.
		String target = snmpTarget(getCoreReference(), managedObject, cd);

		try {
			// A container that throws stops the loop, so rows saved by earlier containers stay in
			// the list and later containers are never queried.
			for(SNMPEntryContainer c : entries) {
			    c.saveValues(target, cd, pluginProperties);
			}

		} catch (Throwable t) {
			// Any failure, including an unreachable server reported by SNMPEntryCollection,
			// becomes a single row of type "error", empty sub-type, name "connection" and the
			// exception message as value.
			logger.error("Load BroadsoftMS properties error: " + t.getMessage());
			saveAttribute("error", "connection", t.getMessage(), pluginProperties);
		}

		logger.info("Load BroadsoftMS module properties - DONE");
		return pluginProperties;
	}

	/**
	 * Fills cd from the managed object's four parameters, as the core keeps them, and returns the
	 * target to read. loadManagedObjectPropertiesData, BroadsoftCounter and BroadsoftSensor all
	 * reach the server through it.
	 */
	public static String snmpTarget(ICoreModule core, ManagedObjectDTO managedObject, SNMPCredentialData cd) {
		// These defaults survive when a parameter is absent: with no "system_port" entry the port
		// stays 0, and with no "host" entry the host part of the target is empty.
		String host = "";
		String snmp_version = "";
		String system_password = "";
		Integer system_port = 0;

		// Matches parameters by code; if a code appears more than once, the last one in the
		// collection wins.
		Collection<ManagedObjectSpecificDataDTO> applicationProperties = core.getManagedApplicationSpecificParameters(managedObject.getId());
		for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
			if ("host".equals(mosdDTO.getCode())) {
				host = mosdDTO.getValue();
			} else if ("snmp_version".equals(mosdDTO.getCode())) {
				snmp_version = mosdDTO.getValue();
			} else if ("system_password".equals(mosdDTO.getCode())) {
				system_password = mosdDTO.getValue();
			} else if ("system_port".equals(mosdDTO.getCode())) {
				try {
					// A port value that is null or not a number falls back to 8001 instead of
					// failing the whole lookup.
					system_port = Integer.parseInt(mosdDTO.getValue());
				} catch (Throwable e) {
					system_port = 8001;
				}
			}
		}

		cd.community = system_password;
		try {
			// A missing or non-numeric version, including the empty default, falls back to 1.
			cd.snmpVersion = Integer.parseInt(snmp_version);
		} catch (Throwable t) {
			cd.snmpVersion = 1;
		}
		cd.snmpPort = system_port;
		return "udp:" + host + "//" + cd.snmpPort;
	}

	
	@SuppressWarnings("unchecked")
	public Collection<CounterTemplateDTO> getCommonCounterTemplatesV2() {
		// Returns null, not an empty collection, so this module contributes no common templates.
		return null;
	}

	
	@SuppressWarnings("unchecked")
	public Collection<CounterTemplateDTO> getDeviceCounterTemplatesV2() {
		// Every template below carries the BroadsoftCounter name as its counter type, tying the
		// template to the counter registered in initializeCounters.
		String counterType = BroadsoftCounter.getName();
		Collection<CounterTemplateDTO> result = new ArrayList<CounterTemplateDTO>();
		CounterTemplateDTO template;
		Map<String, String> counterParams;
		
		counterParams = new HashMap<String, String>();
		// The expression gives the share of successful PlayCollect commands: with 200 commands and
		// 10 failures it yields 100*(200-10)/200 = 95 percent. The next three templates follow the
		// same pattern for Play, PlayRecord and SendMail with their own failure OIDs.
		counterParams.put("oid","100*(.1.3.6.1.4.1.6431.1.3.8.1.0-.1.3.6.1.4.1.6431.1.3.8.2.0)/(.1.3.6.1.4.1.6431.1.3.8.1.0)");
		template = CounterHelper.makeCounterTemplateMultiParams("MSCML PlayCollect command successful", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "%", 300000, counterType, counterParams, false, true);
		result.add(template);
		
		counterParams = new HashMap<String, String>();
		counterParams.put("oid","100*(.1.3.6.1.4.1.6431.1.3.8.3.0-.1.3.6.1.4.1.6431.1.3.8.4.0)/(.1.3.6.1.4.1.6431.1.3.8.3.0)");
		template = CounterHelper.makeCounterTemplateMultiParams("MSCML Play command successful", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "%", 300000, counterType, counterParams, false, true);
		result.add(template);
		
		counterParams = new HashMap<String, String>();
		counterParams.put("oid","100*(.1.3.6.1.4.1.6431.1.3.8.5.0-.1.3.6.1.4.1.6431.1.3.8.6.0)/(.1.3.6.1.4.1.6431.1.3.8.5.0)");
		template = CounterHelper.makeCounterTemplateMultiParams("MSCML PlayRecord command successful", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "%", 300000, counterType, counterParams, false, true);
		result.add(template);
		
		counterParams = new HashMap<String, String>();
		counterParams.put("oid","100*(.1.3.6.1.4.1.6431.1.3.8.7.0-.1.3.6.1.4.1.6431.1.3.8.8.0)/(.1.3.6.1.4.1.6431.1.3.8.7.0)");
		template = CounterHelper.makeCounterTemplateMultiParams("MSCML SendMail command successful", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "%", 300000, counterType, counterParams, false, true);
		result.add(template);
		
		counterParams = new HashMap<String, String>();
		// A plain OID with no arithmetic reports the value read from that single object, labelled
		// as a count.
		counterParams.put("oid",".1.3.6.1.4.1.6431.1.3.2.1.0");
		template = CounterHelper.makeCounterTemplateMultiParams("Number of RTP sessions count", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "count", 300000, counterType, counterParams, false, true);
		result.add(template);
		
		counterParams = new HashMap<String, String>();
		counterParams.put("oid",".1.3.6.1.4.1.6431.1.3.2.4.0");
		template = CounterHelper.makeCounterTemplateMultiParams("Number of RTP sessions in use", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "count", 300000, counterType, counterParams, false, true);
		result.add(template);
	
		counterParams = new HashMap<String, String>();
		// Received packets as a percentage of expected ones: 980 received out of 1000 expected
		// gives 100*980/1000 = 98.
		counterParams.put("oid","100*(.1.3.6.1.4.1.6431.1.3.2.2.3.0)/.1.3.6.1.4.1.6431.1.3.2.2.2.0");
		template = CounterHelper.makeCounterTemplateMultiParams("RTP packets received/expected", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "%", 300000, counterType, counterParams, false, true);
		result.add(template);
		
		counterParams = new HashMap<String, String>();
		counterParams.put("oid",".1.3.6.1.4.1.6431.1.3.5.1.0");
		template = CounterHelper.makeCounterTemplateMultiParams("HTTP files downloaded", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "Count", 300000, counterType, counterParams, false, true);
		result.add(template);
		
		return result;
	}
	
    /**
     * A unit that fetches its own values from the target and appends rows to the shared property
     * list. Failures propagate to loadManagedObjectPropertiesData, which records them as the
     * connection error row.
     */
    public interface SNMPEntryContainer {
	void saveValues(String targetHost, SNMPCredentialData cd, Collection<Object> pluginProperties)
	    throws Exception;
    }

    /**
     * One scalar OID and how its fetched value becomes a property row. SNMPEntryCollection uses
     * getOid both as its map key and as the lookup key in the SNMP result.
     */
    public interface SNMPEntry {
	String getOid();
	void save(String value, Collection<Object> pluginProperties);
    }
	
    /**
     * A scalar attribute that may translate an integer reading into a label through its optional
     * dictionary.
     */
    public static class SimpleAttr implements SNMPEntry {
	private String oid;
	private String type;
	private String subType;
	private String name;
	private String[] dicts;
	
	/**
	 * The value is treated as an index into dicts: for redundancyType, "1" becomes "primary".
	 * Values that are not integers, or integers at or beyond the dictionary length such as "7",
	 * are returned unchanged, as is every value when no dictionary is set.
	 */
	public String dictConvert(String value) {
	    String result = value;
	    if(dicts != null) {
		try {
		    int v = Integer.valueOf(value);
		    if(v < dicts.length)
			result = dicts[v];
		} catch(NumberFormatException e) {}
	    }
	    return result;
	}
	
	public SimpleAttr(String oid, String type, String subType, String name, String[] dicts) {
	    // The OID is parsed and re-rendered through snmp4j's OID class, so the stored key has that
	    // class's textual form whatever spelling the table used.
	    this.oid = new OID(oid).toString();
	    this.type = type;
	    this.subType = subType;
	    this.name = name;
	    this.dicts = dicts;
	}
	
	public SimpleAttr(String oid, String type, String subType, String name) {
	    this(oid, type, subType, name, null);
	}

	/**
	 * A null sub-type is saved as an empty string, so every row has four non-null labels before
	 * its value.
	 */
	public void save(String value, Collection<Object> pluginProperties) {
	    String sub = (subType != null) ? subType : "";
	    saveAttribute(type, sub, name, dictConvert(value), pluginProperties);
	}

	public String getOid() {
	    return oid;
	}
    }
	
    /**
     * A multi-column SNMP table whose rows are saved together as one String[][] value. Column i of
     * each row comes from oids[i] and is translated with dicts[i] when that slot is present.
     */
    public static class TableAttr implements SNMPEntryContainer {
	String[] oids;
	String[][] dicts;
	String type;
	String subType;
	String name;
	
	/**
	 * Same integer-to-label rule as SimpleAttr, but per column: a null dictionary array, a column
	 * past its end or a null slot all leave the value as read.
	 */
	private String dictConvert(String value, int col) {
	    String result = value;
	    if(dicts != null && col < dicts.length && dicts[col] != null) {
		try {
		    int v = Integer.valueOf(value);
		    if(v < dicts[col].length)
			result = dicts[col][v];
		} catch(NumberFormatException e) {}
	    }
	    return result;
	}
	
	public TableAttr(String[] oids, String[][] dicts, String type, String subType, String name) {
	    // Each column OID is normalised through snmp4j's OID class, so the prefix test in save
	    // compares against that form.
	    this.oids = new String[oids.length];
	    for(int i = 0; i < oids.length; ++i)
		this.oids[i] = new OID(oids[i]).toString();
	    this.type = type;
	    this.name = name;
	    this.subType = subType;
	    this.dicts = dicts;
	}
	
	/**
	 * Expects a map from row key to a map of full OID to value and flattens it into rows of
	 * exactly oids.length columns.
	 */
	private void save(Map value, Collection<Object> pluginProperties) {
		    
	    List<Map.Entry> list = new ArrayList<Map.Entry>(value.entrySet());
	    // Sized before sorting and filling: one row per table entry and one column per configured
	    // OID, with cells left null when the server returns nothing for a column.
	    final String[][] paramValue = new String[list.size()][oids.length];
			
	    // Orders rows by their keys read as integers, so keys "10", "2", "1" give rows in the
	    // order 1, 2, 10 rather than string order. Keys that are not numbers compare as equal to
	    // anything.
	    Collections.sort(list, new Comparator<Map.Entry>() {
		public int compare(Map.Entry o1, Map.Entry o2) {
		    try {
			return Integer.valueOf((String)o1.getKey()) - Integer.valueOf((String)o2.getKey());
		    } catch(NumberFormatException e) {
			return 0;
		    }
		}
	    });

	    int count = 0;
	    for (Map.Entry entry : list) {
		Map m = (Map) entry.getValue();
		Iterator k = m.keySet().iterator();

		while (k.hasNext()) {
		    String s = (String) k.next();
		    int col = 0;
		    for (String oid : oids) {
			// A cell is assigned to the first column whose OID is a prefix of the returned OID;
			// returned OIDs matching no column are dropped.
			if (s.startsWith(oid)) {
			    paramValue[count][col] = dictConvert((String) m.get(s), col);
			    break;
			}
			col++;
		    }
		}
		// Incremented once per table row, whether or not any cell matched, so row positions follow
		// the sorted order.
		count++;
	    }
	    // The table is saved with an empty sub-type through the two-label overload, regardless of
	    // the subType field.
	    saveAttribute(type, name, paramValue, pluginProperties);			
	}

	public String[] getOids() {
	    return oids;
	}

	public String getType() {
	    return type;
	}

	public String getSubType() {
	    return subType;
	}

	public String getName() {
	    return name;
	}

	public void saveValues(String targetHost, SNMPCredentialData cd, Collection<Object> pluginProperties) {
	    // The community and version come from the cd that snmpTarget filled. The whole table is
	    // fetched in one call and then passed to save; a null result fails inside save, and the
	    // caller's catch reports it.
	    Map m = SNMPClient.getTable(targetHost, cd.community, getOids(), null, null, cd.snmpVersion);
	    save(m, pluginProperties);
	}	
	    
    }
	
    /**
     * Groups scalar attributes so they are fetched with a single value-list request. The OID-keyed
     * map also lets it find each entry's reading directly.
     */
    public static class SNMPEntryCollection extends AbstractCollection<SNMPEntry> implements SNMPEntryContainer {
	/**
	 * Initialised at declaration so the map exists before the constructor's addAll calls add.
	 * Because it is a HashMap, iteration and save order follow hashing, not the order of the
	 * source array.
	 */
	private Map<String, SNMPEntry> entriesByOid = new HashMap<String, SNMPEntry>();
	
	/**
	 * AbstractCollection.addAll routes every element through add below, so each entry lands in the
	 * OID map.
	 */
	public SNMPEntryCollection(Collection<SNMPEntry> tab) {
	    addAll(tab);
	}

	/**
	 * Always reports a change, even when an entry with the same OID already existed and is
	 * silently replaced.
	 */
	public boolean add(SNMPEntry attr) {
	    entriesByOid.put(attr.getOid(), attr);
	    return true;
	}
		
	/**
	 * Iterates the map's values; remove deletes the underlying map entry, so the collection and
	 * its OID set stay consistent.
	 */
	public Iterator<SNMPEntry> iterator() {
	    return new Iterator<SNMPEntry>() {
		private Iterator<Map.Entry<String, SNMPEntry> > internal = entriesByOid.entrySet().iterator();
		public boolean hasNext() { return internal.hasNext(); }
		public SNMPEntry next() { return internal.next().getValue(); }
		public void remove() { internal.remove(); }
	    };
	}    

	public int size() {
	    return entriesByOid.size();
	}
	
	/**
	 * Snapshot of the current keys used as the request list; its order follows the HashMap.
	 */
	private String[] getOids() {
	    return entriesByOid.keySet().toArray(new String[0]);
	}

	/**
	 * A null result is treated as a failed connection and raised as an exception, which stops
	 * loadManagedObjectPropertiesData from querying any later container.
	 */
	public void saveValues(String targetHost, SNMPCredentialData cd, Collection<Object> pluginProperties) throws Exception {
	    Map result = SNMPClient.getValueList(targetHost, cd.community, getOids(), cd.snmpVersion);
	    if (result == null) {
		throw new Exception("Could not connect to the Broadsoft Media Server.");
	    } else {
		for(SNMPEntry attr : this) {
		    // OIDs absent from the result produce no row at all, rather than an empty or
		    // placeholder value.
		    if (result.containsKey(attr.getOid())) {
			attr.save((String)result.get(attr.getOid()), pluginProperties);
		    }
		}
	    }
	}
    }

    /**
     * Scalar rows without a sub-type get an empty string in that slot, keeping every row four
     * elements long.
     */
    private static void saveAttribute(String paramType, String paramName, String paramValue,
	    Collection<Object> pluginProperties) {
	saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }
	
    /**
     * Every overload stores rows in the same layout of type, sub-type, name, value; only the
     * value's Java type differs.
     */
    private static void saveAttribute(String paramType, String paramSubType, String paramName,
	    String paramValue, Collection<Object> pluginProperties) {
	String data[] = { paramType, paramSubType, paramName, paramValue };
	pluginProperties.add(data);
    }
	
    /**
     * String[] values are placed in the value slot as one element, not spread across the row.
     */
    private static void saveAttribute(String paramType, String paramSubType, String paramName,
	    String[] paramValues, Collection<Object> pluginProperties) {
	Object data[] = { paramType, paramSubType, paramName, paramValues };
	pluginProperties.add(data);
    }
	
    private static void saveAttribute(String paramType, String paramName, String[] paramValue,
					      Collection<Object> pluginProperties) {
	saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }
    
    /**
     * The two-dimensional form carries a whole table as one value, the form TableAttr.save
     * produces.
     */
    private static void saveAttribute(String paramType, String paramSubType, String paramName,
                                      String[][] paramValues, Collection<Object> pluginProperties) {
	Object data[] = { paramType, paramSubType, paramName, paramValues };
	pluginProperties.add(data);
    }
    
    private static void saveAttribute(String paramType, String paramName, String[][] paramValue,
	    Collection<Object> pluginProperties) {
	saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }

}
