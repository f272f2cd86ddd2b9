package com.dradeto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Generated from the app manifest's declared permission, so change the name there rather
		 * than here.
		 */
		public static final java.lang.String JPUSH_MESSAGE = "com.dradeto.permission.JPUSH_MESSAGE";
	}
}
