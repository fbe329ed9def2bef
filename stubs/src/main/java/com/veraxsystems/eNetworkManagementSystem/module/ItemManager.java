/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.module;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Keeps the sensors or counters that a plug-in registers, so the core finds each by its name. */
public class ItemManager {
	private final Map<String, Object> items = new LinkedHashMap<String, Object>();
	private final Map<String, String> categories = new LinkedHashMap<String, String>();

	public void add(String category, Object item, String name) {
		items.put(name, item);
		categories.put(name, category);
	}

	public Set<String> getNames() {
		return items.keySet();
	}

	public Object get(String name) {
		return items.get(name);
	}

	public String getCategory(String name) {
		return categories.get(name);
	}
}
