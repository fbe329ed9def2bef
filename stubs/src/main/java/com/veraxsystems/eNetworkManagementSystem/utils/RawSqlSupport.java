/*
 * Stand-in for the network management core, which is a host program and not part of this
 * project: only what the plug-in and the example call. It is not shipped in the plug-in jar.
 */
package com.veraxsystems.eNetworkManagementSystem.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the databases whose raw SQL a plug-in supports. */
@Retention(RetentionPolicy.RUNTIME)
public @interface RawSqlSupport {
	boolean MySQL() default false;
	boolean Oracle() default false;
}
