/*
 * Shows a wait label above a progress indicator until another component replaces the whole layout
 * as the composition root. init builds the layout from the current wait text and poll interval, so
 * those setters must run first; later changes never reach the shown indicator.
 */
package com.fensanix.futurecomponent;

import com.fensanix.futurecomponent.constant.FutureConstants;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressIndicator;
import com.vaadin.ui.VerticalLayout;

public class FutureComponent extends CustomComponent {
	
	private int pollInterval = FutureConstants.DEFAULT_POLL_INTERVAL;
	private String waitText = FutureConstants.DEFAULT_WAIT_TEXT;
	private ProgressIndicator progressIndicator;
	
	public void init() {
		
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		
		Label label = new Label(waitText);
		layout.addComponent(label);
		
		progressIndicator = new ProgressIndicator();
		progressIndicator.setIndeterminate(false);
		// The indicator's polling lets the browser pick up a root swap made from another thread.
		progressIndicator.setPollingInterval(pollInterval);
		layout.addComponent(progressIndicator);
		
		setCompositionRoot(layout);
	}

	public void setComponent(Component component) {
		setCompositionRoot(component);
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
	
}
