/*
 * Runs a demonstration from a Spring context: it registers one flow file, saves and publishes a
 * new entity, then approves it level by level until it leaves Pending Approval, printing the state
 * after each step and finally the approver and time for each level.
 */
package com.pb.spectrum.api.workflow;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example: registers an approval flow file (flows/Model.json by default) and walks one new entity
 * through Save, Publish and Approve at each level.
 */
public class WorkflowExample {

	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.pb.spectrum.api.workflow")) {
			WorkflowManager manager = context.getBean(WorkflowManager.BEAN_NAME, WorkflowManager.class);
			String flowFile = args.length > 0 ? args[0] : "flows/Model.json";
			manager.registerApprovalFlow(flowFile);
			// Gives the same flow name the manager stores for this file, for example "Model" for
			// flows/Model.json.
			String flow = new java.io.File(flowFile).getName().replaceFirst("\\.[^.]*$", "");
			WorkflowEntity entity = new WorkflowEntity();
			entity.setEntityName("customer-model");
			step(manager, flow, entity, "editor", WorkflowEntityAction.Save);
			step(manager, flow, entity, "editor", WorkflowEntityAction.Publish);
			// Each pass approves as the current level's primary approver; the loop ends once the
			// last level is passed and the entity is Published.
			while (WorkflowStatus.PendingApproval.getStatus().equals(entity.getStatus())) {
				step(manager, flow, entity, entity.getCurrentApprovalLevel().getPrimaryApproverName(), WorkflowEntityAction.Approve);
			}
			// A flow with no level numbered 1 publishes directly on Publish, so no Approve step
			// runs and no approval may be recorded.
			if (entity.getApprovedByMap() == null) {
				System.out.println("published without approval");
				return;
			}
			entity.getApprovedByMap().get(WorkflowEntityAction.Approve).forEach((level, approver) -> System.out
					.println("level " + level + " approved by " + approver.getApproverName() + " at " + approver.getApprovalDateTime()));
		}
	}

	private static void step(WorkflowManager manager, String flow, WorkflowEntity entity, String user, WorkflowEntityAction action) {
		entity.setLastModifiedBy(user);
		// Passing the entity's own current level always satisfies the level check for Approve; for
		// Save and Publish the level is ignored.
		manager.processWorkFlow(flow, WorkflowEntity.class, entity, action, entity.getCurrentApprovalLevelNumber(), "first release");
		System.out.println(action.getAction() + " by " + user + ": status " + entity.getStatus() + ", level "
				+ entity.getCurrentApprovalLevelNumber() + ", deadline " + entity.getApprovalDeadline() + ", next "
				+ entity.getNextActions());
	}
}
