package org.nordador.orqa.automation.java.proxy.automatable.swt;

import java.lang.reflect.Field;

/**
 * Reaches SWT in the target by reflection only, because the target may have no SWT at all.
 */
public class Swt {
	private static Class<?> displayClass;

	private Swt() {
	}

	/** Whether SWT's Display class can be loaded in this JVM. */
	public static synchronized boolean init() {
		if (displayClass == null) {
			try {
				displayClass = Class.forName("org.eclipse.swt.widgets.Display", false, ClassLoader.getSystemClassLoader());
			} catch (Throwable e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The application's default display (Display.Default), without creating one as
	 * Display.getDefault() would. Null if none exists or SWT is absent.
	 */
	public static Object getDefaultDisplay() {
		if (!init()) {
			return null;
		}
		try {
			Field field = displayClass.getDeclaredField("Default");
			field.setAccessible(true);
			return field.get(null);
		} catch (Throwable e) {
			return null;
		}
	}
}
