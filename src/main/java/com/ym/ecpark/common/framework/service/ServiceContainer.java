package com.ym.ecpark.common.framework.service;

import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

import app.context.AppContextHolder;

/**
 * Base of the logic hub: holds one instance of each manager, created on first request.
 */
public class ServiceContainer {

	private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

	/**
	 * Creates the manager on first use and returns the same object afterwards. A manager that
	 * has its own static getInstance() is taken from there, so both ways give one object.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> clazz) {
		Object service = services.get(clazz);
		if (service == null) {
			synchronized (services) {
				service = services.get(clazz);
				if (service == null) {
					service = create(clazz);
					services.put(clazz, service);
				}
			}
		}
		return (T) service;
	}

	private static Object create(Class<?> clazz) {
		try {
			Method getInstance = clazz.getDeclaredMethod("getInstance");
			if (Modifier.isStatic(getInstance.getModifiers()) && clazz.isAssignableFrom(getInstance.getReturnType())) {
				getInstance.setAccessible(true);
				return getInstance.invoke(null);
			}
		} catch (NoSuchMethodException e) {
			// no own singleton: the container creates it
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot get " + clazz.getName(), e);
		}
		try {
			java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
	}

	/**
	 * Forgets every manager, so the next request creates it anew (a manager with its own
	 * getInstance() comes back as that same object).
	 */
	public void release() {
		services.clear();
	}

	public static Context getContext() {
		return AppContextHolder.getAppContext();
	}
}
