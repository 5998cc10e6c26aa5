package com.dortario.airqualityapp.generalhome;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric keeps static fields between tests. This runner makes the app's singletons be
 * forgotten before each test's Application is created, so the Application and everything after
 * it work with the new context and database, as at a fresh start of the app; and it puts the
 * key-store stand-in in place before the Application first reads its settings.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        sandbox.getRobolectricClassLoader().loadClass(AppTestEnvironment.class.getName())
                .getMethod("beforeApplication").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
