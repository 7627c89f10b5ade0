package com.fensanix.futurecomponent.factory;

import com.vaadin.ui.Component;

import java.util.concurrent.Callable;

/**
 * Defines a future component factory.  What this means is it will return
 * a "future" component that will wait until the callable is complete and 
 * then show the component it returned once complete.
 *
 * For example: In one part of your application you might want to create a table
 * of data, but this may take some time.  For this you can use this interface
 * to step in and handle the call until it is complete.
 * 
 */
public interface FutureFactory {
	
	/**
	 * Creates a future component
	 * @param callable the task producing the component
	 * @return a placeholder component that is replaced by the result once ready
	 */
	public Component getFutureComponent(Callable<Component> callable);
}
