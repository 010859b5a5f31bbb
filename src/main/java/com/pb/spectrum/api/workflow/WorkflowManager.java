/*
 * Declares the workflow service contract: applying an action to a WorkflowEntity at a given
 * approval level, and registering or removing approval-flow definitions by file name. BEAN_NAME
 * holds the bean name for an implementation.
 */
package com.pb.spectrum.api.workflow;

import com.pb.spectrum.api.workflow.common.WorkflowConfigurationException;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;
import com.pb.spectrum.api.workflow.validator.WorkflowValidator;

import java.util.Map;

public interface WorkflowManager {

	/**
	 * String Constant. Bean Name [Platform.WorkflowManager].
	 */
	String BEAN_NAME = "Platform.WorkflowManager";

	/**
	 * @param workflowValidator
	 *            external custom validator could be used to provide additional
	 *            validation
	 */
	public WorkflowEntity processWorkFlow(String workFlowEntityName, Class spectrumEntityClass, WorkflowEntity spectrumEntity,
	        WorkflowEntityAction workFlowEntityAction, int currentApprovalLevel, String publishComments, Map<String, Object> parameters,
	        WorkflowValidator workflowValidator) throws WorkflowRuntimeException;

	/**
	 * Takes the same inputs as the overload above, minus the parameter map and the external
	 * validator.
	 */
	public WorkflowEntity processWorkFlow(String workFlowEntityName, Class spectrumEntityClass, WorkflowEntity spectrumEntity,
	        WorkflowEntityAction workFlowEntityAction, int currentApprovalLevel, String publishComments)
	        throws WorkflowRuntimeException;

	/**
	 * Both registration methods take the approval-flow file name and report problems through
	 * WorkflowConfigurationException, not the WorkflowRuntimeException that processWorkFlow
	 * throws.
	 */
	public void registerApprovalFlow(String approvalFlowFileName) throws WorkflowConfigurationException;

	public void unregisterApprovalFlow(String approvalFlowFileName) throws WorkflowConfigurationException;

}
