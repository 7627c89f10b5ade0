/*
 * Starts a Jetty server on port 8080 that serves this Vaadin application through its servlet. Each
 * session's main window gets a future component that shows the factory's placeholder while a
 * Callable sleeps five seconds, then a label of the command-line words. main sets words before the
 * server starts, and sessions read it from the static field.
 */
package com.fensanix.futurecomponent.example;

import com.fensanix.futurecomponent.factory.DefaultFutureFactory;
import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.ApplicationServlet;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Shows the words given on the command line after a few seconds' wait, on http://localhost:8080/.
 */
public class ExampleApplication extends Application {

	/**
	 * Empty until main joins the arguments with single spaces, so no arguments give an empty
	 * label.
	 */
	private static String words = "";
	/** One factory, and so one pool, for all sessions. */
	private static final DefaultFutureFactory factory = new DefaultFutureFactory();

	@Override
	public void init() {
		Window main = new Window("Future component example");
		setMainWindow(main);
		main.addComponent(factory.getFutureComponent(new Callable<Component>() {
			public Component call() throws Exception {
				Thread.sleep(5000);
				return new Label(words);
			}
		}));
	}

	public static void main(String[] args) throws Exception {
		words = String.join(" ", args);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Every path goes to the servlet, which builds the application class named in the init
		// parameter.
		ServletHolder servlet = context.addServlet(ApplicationServlet.class, "/*");
		servlet.setInitParameter("application", ExampleApplication.class.getName());
		Server server = new Server(8080);
		server.setHandler(context);
		server.start();
		server.join();
	}
}
