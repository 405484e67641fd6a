package com.elsadex.xmen;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host, with the replacement server of stubs/ started once per JVM before the
 * app's first call. The server's package is left to the JVM's own class loader, so every test and every
 * sandbox talks to the one server and sees one state.
 */
public class XmenTestRunner extends RobolectricTestRunner {

	public XmenTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		backend.Server.start();
		System.setProperty("xmen.rsa.key", backend.Server.PUBLIC_KEY);
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Screen.class.getName())
					.getMethod("endProcess").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.")
				// the server's state is Gson JSON: one Gson for both sides, so tests can read it
				.doNotAcquirePackage("com.google.gson.")
				.build();
	}
}
