/*
 * Runs a caller's Callable on a Spring thread pool and returns a FutureComponent placeholder at
 * once. A second pool task waits on the Future for up to ten minutes. Under the lock from lockOf,
 * it then swaps in the result or, on any exception, a label with the error text. The poll interval
 * and wait text are passed to each new placeholder.
 */
package com.fensanix.futurecomponent.factory;

import com.fensanix.futurecomponent.FutureComponent;
import com.fensanix.futurecomponent.constant.FutureConstants;
import com.vaadin.terminal.SystemError;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class DefaultFutureFactory implements FutureFactory {

	private int pollInterval = FutureConstants.DEFAULT_POLL_INTERVAL;
	private String waitText = FutureConstants.DEFAULT_WAIT_TEXT;
	private ThreadPoolTaskExecutor executor;
	
	public ThreadPoolTaskExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(ThreadPoolTaskExecutor executor) {
		this.executor = executor;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public String getWaitText() {
		return waitText;
	}

	public void setWaitText(String waitText) {
		this.waitText = waitText;
	}
	
	public Component getFutureComponent(Callable<Component> callable) {

		// Created on the first call when no executor was set: 5 core threads, up to 10 threads,
		// and 25 queued tasks. Each call puts two tasks on this pool.
		if (executor == null) {
			executor = new ThreadPoolTaskExecutor();
			executor.setCorePoolSize(5);
			executor.setMaxPoolSize(10);
			executor.setQueueCapacity(25);
			executor.initialize();
		}
		
		final Future<Component> future = executor.submit(callable);
		final FutureComponent futureComponent = new FutureComponent();
		futureComponent.setWaitText(waitText);
		futureComponent.setPollInterval(pollInterval);
		// Runs after the setters because init reads the wait text and interval only once.
		futureComponent.init();

		executor.execute(new Runnable() {
			public void run() {
				try {

					// Wait till made available
					Component component = future.get(10, TimeUnit.MINUTES);
					synchronized (lockOf(futureComponent)) {
						futureComponent.setComponent(component);
					}
				
				} catch (Exception e) {
					
					System.err.println("Failed to getFutureComponent()");
					e.printStackTrace();
					// Ends the polling and shows the failure.
					synchronized (lockOf(futureComponent)) {
						futureComponent.setComponent(new Label(e.toString()));
						futureComponent.setComponentError(new SystemError(e));
					}
				}
			}
		});
		
		return futureComponent;
	}

	/**
	 * The application, locked while its requests are handled, or the component before it is attached.
	 */
	private static Object lockOf(Component component) {
		// This is null until the component is attached, so until then the component itself serves
		// as the lock.
		Object application = component.getApplication();
		return application != null ? application : component;
	}

}
