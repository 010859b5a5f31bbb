package com.pb.spectrum.api.workflow.common;

/**
 * Thrown when an approval flow cannot be registered or unregistered.
 */
public class WorkflowConfigurationException extends Exception {

	public WorkflowConfigurationException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, for example the IOException from reading the flow file.
	 */
	public WorkflowConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
