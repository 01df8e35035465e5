/*
 * Hands every caller the same cached thread pool, created when the class loads.
 */
package com.prisatix.help;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用线程池
 */
public class MyThreadFactory {

	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static ExecutorService getInstance() {
		return executor;
	}
}
