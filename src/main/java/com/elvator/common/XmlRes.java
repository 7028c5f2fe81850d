/*
 * Holds a single named int constant.
 */
package com.elvator.common;

public final class XmlRes {
	public static final int gestures=2131492864;
}
