/*
 * Tests the workflow manager through one Spring context shared by all tests, with the "Model" flow
 * registered once before they run. The assertions expect that flow to have two levels: level 1
 * with primary approver alice and 2 days to approve, and level 2 with bob. Helpers set the acting
 * user before each action so approvals record that name. Because the manager and its flows are
 * shared, any test that unregisters a flow registers it again.
 */
package com.pb.spectrum.api.workflow;

import com.pb.spectrum.api.workflow.common.WorkflowConfigurationException;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;
import com.pb.spectrum.api.workflow.validator.WorkflowValidator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class WorkflowManagerTest {

	private static AnnotationConfigApplicationContext context;
	private static WorkflowManager manager;

	@BeforeAll
	static void startContext() throws Exception {
		context = new AnnotationConfigApplicationContext("com.pb.spectrum.api.workflow");
		manager = context.getBean(WorkflowManager.BEAN_NAME, WorkflowManager.class);
		// Every test that calls act relies on this registration under the name "Model".
		manager.registerApprovalFlow("flows/Model.json");
	}

	@AfterAll
	static void closeContext() {
		context.close();
	}

	/**
	 * Sets lastModifiedBy first because the manager records it as the approver.
	 */
	private static WorkflowEntity act(WorkflowEntity entity, String user, WorkflowEntityAction action, int level) {
		entity.setLastModifiedBy(user);
		return manager.processWorkFlow("Model", WorkflowEntity.class, entity, action, level, "ready");
	}

	/**
	 * Publishes and approves both levels, giving an entity in Published status ready for delete
	 * tests.
	 */
	private static WorkflowEntity published() {
		WorkflowEntity entity = act(new WorkflowEntity(), "ed", WorkflowEntityAction.Publish, 0);
		act(entity, "alice", WorkflowEntityAction.Approve, 1);
		return act(entity, "bob", WorkflowEntityAction.Approve, 2);
	}

	@Test
	void registersAndUnregistersFlowFiles() throws Exception {
		// Registering again under the same name replaces the flow without error.
		manager.registerApprovalFlow("flows/Model.json");
		WorkflowConfigurationException missing = assertThrows(WorkflowConfigurationException.class,
				() -> manager.registerApprovalFlow("flows/Missing.json"));
		assertTrue(missing.getMessage().contains("flows/Missing.json"));
		// The IOException from the missing file is kept as the cause.
		assertNotNull(missing.getCause());

		manager.unregisterApprovalFlow("flows/Model.json");
		// With the flow gone, any action fails its lookup before the status check.
		assertThrows(WorkflowRuntimeException.class, () -> act(new WorkflowEntity(), "ed", WorkflowEntityAction.Save, 0));
		assertThrows(WorkflowConfigurationException.class, () -> manager.unregisterApprovalFlow("flows/Model.json"));
		// Restores the shared flow so tests that run later still find "Model".
		manager.registerApprovalFlow("flows/Model.json");
	}

	@Test
	void savePublishAndApproveEachLevelPublishes() {
		WorkflowEntity entity = act(new WorkflowEntity(), "ed", WorkflowEntityAction.Save, 0);
		assertEquals("Draft", entity.getStatus());
		assertEquals(Set.of("Save", "Publish"), entity.getNextActions());

		assertSame(entity, act(entity, "ed", WorkflowEntityAction.Publish, 0));
		assertEquals("Pending Approval", entity.getStatus());
		assertEquals("ready", entity.getPublishComments());
		assertEquals(1, entity.getCurrentApprovalLevelNumber());
		assertEquals("alice", entity.getCurrentApprovalLevel().getPrimaryApproverName());
		// Two days in milliseconds; both times come from the same timestamp, so the difference is
		// exact.
		assertEquals(2L * 24 * 3600 * 1000, entity.getApprovalDeadline().getTime() - entity.getLastModifiedDateTime().getTime());
		// Compared as a set, so the order the actions were added does not matter.
		assertEquals(Set.of("Approve", "Propose Change", "Recall"), entity.getNextActions());

		act(entity, "alice", WorkflowEntityAction.Approve, 1);
		assertEquals(2, entity.getCurrentApprovalLevelNumber());
		act(entity, "bob", WorkflowEntityAction.Approve, 2);
		assertEquals("Published", entity.getStatus());
		assertEquals(0, entity.getCurrentApprovalLevelNumber());
		assertNull(entity.getCurrentApprovalLevel());
		assertNull(entity.getApprovalDeadline());
		assertNotNull(entity.getPublishedDateTime());
		assertEquals(Set.of("Save", "Delete"), entity.getNextActions());
		// Approvals are keyed by level number: 1 for alice and 2 for bob.
		var approvals = entity.getApprovedByMap().get(WorkflowEntityAction.Approve);
		assertEquals("alice", approvals.get(1).getApproverName());
		assertEquals("bob", approvals.get(2).getApproverName());
	}

	@Test
	void recallAndProposeChangeReturnToDraft() {
		for (WorkflowEntityAction action : new WorkflowEntityAction[] { WorkflowEntityAction.Recall, WorkflowEntityAction.ProposeChange }) {
			WorkflowEntity entity = act(new WorkflowEntity(), "ed", WorkflowEntityAction.Publish, 0);
			// The level argument is ignored for these actions.
			act(entity, "alice", action, 1);
			assertEquals("Draft", entity.getStatus());
			assertEquals(0, entity.getCurrentApprovalLevelNumber());
			assertNull(entity.getCurrentApprovalLevel());
			assertNull(entity.getApprovalDeadline());
		}
	}

	@Test
	void deleteIsApprovedAtEachLevelOrRejected() {
		WorkflowEntity entity = act(published(), "ed", WorkflowEntityAction.Delete, 0);
		assertEquals("Pending Approval For Delete", entity.getStatus());
		assertEquals(Set.of("Approve Delete", "Reject Delete"), entity.getNextActions());
		act(entity, "alice", WorkflowEntityAction.ApproveDelete, 1);
		act(entity, "bob", WorkflowEntityAction.ApproveDelete, 2);
		assertEquals("Delete Approved", entity.getStatus());
		// Delete Approved is a final status with no next actions.
		assertEquals(Set.of(), entity.getNextActions());
		assertEquals("bob", entity.getApprovedByMap().get(WorkflowEntityAction.ApproveDelete).get(2).getApproverName());

		WorkflowEntity rejected = act(published(), "ed", WorkflowEntityAction.Delete, 0);
		// Rejecting at level 1 returns the entity to Published without running any later level.
		act(rejected, "alice", WorkflowEntityAction.RejectDelete, 1);
		assertEquals("Published", rejected.getStatus());
		assertEquals(0, rejected.getCurrentApprovalLevelNumber());
	}

	@Test
	void rejectsDisallowedActionWrongLevelAndUnknownFlow() {
		WorkflowEntity entity = new WorkflowEntity();
		WorkflowRuntimeException disallowed = assertThrows(WorkflowRuntimeException.class,
				() -> act(entity, "ed", WorkflowEntityAction.Approve, 0));
		assertTrue(disallowed.getMessage().contains("Approve"));
		act(entity, "ed", WorkflowEntityAction.Publish, 0);
		// The entity is at level 1, so approving as level 2 fails and the level stays unchanged.
		assertThrows(WorkflowRuntimeException.class, () -> act(entity, "bob", WorkflowEntityAction.Approve, 2));
		assertEquals(1, entity.getCurrentApprovalLevelNumber());
		assertThrows(WorkflowRuntimeException.class,
				() -> manager.processWorkFlow("Other", WorkflowEntity.class, entity, WorkflowEntityAction.Recall, 1, null));
	}

	@Test
	void throwingValidatorLeavesEntityUnchanged() {
		WorkflowEntity entity = act(new WorkflowEntity(), "ed", WorkflowEntityAction.Save, 0);
		// Always throws, to show that validation comes before any change to the entity.
		WorkflowValidator validator = (entityClass, spectrumEntity, action, level, parameters) -> {
			throw new WorkflowRuntimeException("rejected by validator");
		};
		assertThrows(WorkflowRuntimeException.class, () -> manager.processWorkFlow("Model", WorkflowEntity.class, entity,
				WorkflowEntityAction.Publish, 0, "ready", null, validator));
		assertEquals("Draft", entity.getStatus());
		assertNull(entity.getPublishComments());
		// The next actions are still those of Draft, so the list was not rebuilt.
		assertEquals(Set.of("Save", "Publish"), entity.getNextActions());
	}
}
