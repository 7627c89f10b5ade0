/*
 * Tests that a FutureComponent, whether made by the factory or built by hand, first shows a
 * placeholder layout of a wait label and a progress indicator. It then checks that the placeholder
 * gives way to the component a Callable returns once that Callable has run on a thread pool. A
 * shared latch holds the slow Callable until a test releases it. drain shuts the pool down and
 * waits, so the swap has happened before content is read. The tests cover default and configured
 * settings, a handed-in executor, a failing Callable, and the order of init and setter calls.
 */
package com.fensanix.futurecomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensanix.futurecomponent.factory.DefaultFutureFactory;
import com.vaadin.Application;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressIndicator;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class FutureComponentTest {

	private final Label result = new Label("result");
	/**
	 * Counted down by a test to let slow return; until then each call blocks for at most ten
	 * seconds.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Written on the pool thread that runs slow and read only after drain, then checked against
	 * the executor's thread name prefix.
	 */
	private String thread;
	/** Notes its thread and returns the result once released. */
	private final Callable<Component> slow = new Callable<Component>() {
		public Component call() throws Exception {
			thread = Thread.currentThread().getName();
			release.await(10, TimeUnit.SECONDS);
			return result;
		}
	};

	/** The only content of a component, failing when it holds none or more. */
	private static Component content(Component component) {
		assertEquals(1, ((FutureComponent) component).getComponentCount());
		return ((FutureComponent) component).getComponentIterator().next();
	}

	/**
	 * The placeholder is a vertical layout holding the wait text label first and a progress
	 * indicator polling at the given interval second.
	 */
	private static void assertPlaceholder(Component component, String waitText, int pollInterval) {
		VerticalLayout layout = (VerticalLayout) content(component);
		assertEquals(2, layout.getComponentCount());
		assertEquals(waitText, ((Label) layout.getComponent(0)).getValue());
		assertEquals(pollInterval, ((ProgressIndicator) layout.getComponent(1)).getPollingInterval());
	}

	/** Lets the tasks already given to the pool finish, within a bounded wait. */
	private static void drain(ThreadPoolTaskExecutor executor) throws InterruptedException {
		// shutdown refuses new tasks but lets queued and running ones finish, and awaitTermination
		// returning true proves they did before content is checked.
		ThreadPoolExecutor pool = executor.getThreadPoolExecutor();
		pool.shutdown();
		assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
	}

	@Test
	public void factoryShowsPlaceholderThenTheCallablesComponent() throws Exception {
		DefaultFutureFactory factory = new DefaultFutureFactory();
		Component future = factory.getFutureComponent(slow);
		assertPlaceholder(future, "Loading ... please wait", 1000);

		ThreadPoolTaskExecutor executor = factory.getExecutor();
		// The default pool has 5 core threads, grows to 10, and has an empty queue with room for
		// 25.
		assertEquals(5, executor.getCorePoolSize());
		assertEquals(10, executor.getMaxPoolSize());
		assertEquals(25, executor.getThreadPoolExecutor().getQueue().remainingCapacity());
		// Its own component: a component given to a second parent leaves the first.
		factory.getFutureComponent(new Callable<Component>() {
			public Component call() {
				return new Label();
			}
		});
		// Later calls reuse the pool the factory made first rather than creating another.
		assertSame(executor, factory.getExecutor());

		Application application = new Application() {
			public void init() {
			}
		};
		application.setMainWindow(new Window());
		application.getMainWindow().addComponent(future);
		synchronized (application) {
			// Held while a request is handled.
			release.countDown();
			// The pause gives the pool thread time to finish slow, yet the placeholder must still
			// show, because the swap waits for the application lock this block holds.
			Thread.sleep(300);
			assertPlaceholder(future, "Loading ... please wait", 1000);
		}
		drain(executor);
		// Once the lock is released and the pool drained, the result has replaced the placeholder.
		assertSame(result, content(future));
	}

	@Test
	public void factorySettingsReachPlaceholderAndHandedInExecutorRunsTheCallable() throws Exception {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setThreadNamePrefix("handed-in-");
		executor.initialize();
		DefaultFutureFactory factory = new DefaultFutureFactory();
		factory.setExecutor(executor);
		factory.setWaitText("Counting");
		factory.setPollInterval(250);
		Component future = factory.getFutureComponent(slow);
		assertPlaceholder(future, "Counting", 250);

		release.countDown();
		drain(executor);
		// The callable ran on one of the handed-in executor's threads.
		assertTrue(thread.startsWith("handed-in-"));
		assertSame(result, content(future));
	}

	@Test
	public void failingCallableEndsPlaceholderWithErrorAndReportsToStderr() throws Exception {
		DefaultFutureFactory factory = new DefaultFutureFactory();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Autoflush puts each report in the buffer as it is written.
		System.setErr(new PrintStream(err, true));
		try {
			Component future = factory.getFutureComponent(new Callable<Component>() {
				public Component call() {
					throw new IllegalStateException("no data");
				}
			});
			drain(factory.getExecutor());
			// A failing callable still ends the placeholder, with a Label in its place and an
			// error set on the component.
			assertTrue(content(future) instanceof Label);
			assertNotNull(((FutureComponent) future).getComponentError());
		} finally {
			// Restored in finally so a failed assertion does not leave later tests writing into
			// the buffer.
			System.setErr(stderr);
		}
		assertTrue(err.toString().startsWith("Failed to getFutureComponent()"));
		assertTrue(err.toString().contains("IllegalStateException: no data"));
	}

	@Test
	public void futureComponentShowsNothingBeforeInitThenPlaceholderThenComponent() {
		FutureComponent future = new FutureComponent();
		// Nothing is shown until init builds the placeholder.
		assertEquals(0, future.getComponentCount());

		future.setWaitText("Wait");
		future.setPollInterval(500);
		future.init();
		// A poll interval set after init does not reach the indicator already built, so it stays
		// at 500.
		future.setPollInterval(2000);
		assertPlaceholder(future, "Wait", 500);

		future.setComponent(result);
		assertSame(result, content(future));
	}
}
