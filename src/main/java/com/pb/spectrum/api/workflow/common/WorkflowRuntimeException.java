package com.pb.spectrum.api.workflow.common;

/**
 * Thrown when a workflow action is rejected.
 */
public class WorkflowRuntimeException extends RuntimeException {

	/**
	 * Unchecked, so callers of processWorkFlow need not declare it.
	 */
	public WorkflowRuntimeException(String message) {
		super(message);
	}
}
