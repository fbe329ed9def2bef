/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.core.counter.common;

import java.util.Map;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;

public class CounterHelper {
	/**
	 * Keeps what the core reads back: the name, the unit, the counter type and its params. The
	 * thresholds, intervals and flags are accepted and not kept.
	 */
	public static CounterTemplateDTO makeCounterTemplateMultiParams(String name, int arg1, int arg2,
			int arg3, float arg4, float arg5, float arg6, float arg7, int arg8, String arg9,
			String unit, int arg11, String counterType, Map<String, String> params,
			boolean arg14, boolean arg15) {
		return new CounterTemplateDTO(name, unit, counterType, params);
	}
}
