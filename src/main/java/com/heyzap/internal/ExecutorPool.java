/*
 * One process-wide cached thread pool. Each runnable reuses an idle thread or gets a new one, so
 * blocking work never waits in a queue.
 */
package com.heyzap.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorPool {
	private static final ExecutorPool instance = new ExecutorPool();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static ExecutorPool getInstance() {
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
