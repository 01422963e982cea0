/*
 * A callback the app supplies to receive each uncaught exception together with the thread it
 * happened on.
 */
package com.calnera.api.stat;

/**
 * Implemented by the integrating app and handed to EnhancedAgent.registerForCrashHandler; called
 * after the crash is recorded.
 */
public interface IUncaughtExceptionHandler {
	void doUncaughtException(Thread thread, Throwable ex);
}
