/*
 * Extension point that receives the class, entity, action, approval level and parameter map, and
 * signals a failed check by throwing WorkflowRuntimeException.
 */
package com.pb.spectrum.api.workflow.validator;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;

import java.util.Map;

public interface WorkflowValidator {

	void validateAndPreProcess(Class spectrumEntityClass, WorkflowEntity spectrumEntity,
			WorkflowEntityAction workFlowEntityAction, int currentApprovalLevel, Map<String, Object> parameters)
			throws WorkflowRuntimeException;

}
