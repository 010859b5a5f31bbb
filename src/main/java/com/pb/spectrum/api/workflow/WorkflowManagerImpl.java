/*
 * Runs approval workflows for entities by moving each entity between statuses and numbered
 * approval levels, using flows loaded from JSON files and held in a shared map under each file's
 * base name. A flow must be registered before processWorkFlow can use its name. processWorkFlow
 * first makes every check: the flow exists, the action is allowed for the entity's status, and an
 * approval names the current level. It then runs the optional validator and only after that
 * changes the entity, through changeStatus, approve, enterLevel and leaveLevels. Last it stamps
 * the modification time and rebuilds the next-actions list from the new status.
 */
package com.pb.spectrum.api.workflow;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.workflow.common.WorkflowConfigurationException;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.ApprovalLevel;
import com.pb.spectrum.api.workflow.entities.ApproverDetails;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import com.pb.spectrum.api.workflow.validator.WorkflowValidator;
import org.springframework.stereotype.Component;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static com.pb.spectrum.api.workflow.common.WorkflowEntityAction.*;

/**
 * WorkflowManager bean: holds the registered approval flows, each a list of approval levels
 * registered under its file's base name.
 */
@Component(WorkflowManager.BEAN_NAME)
public class WorkflowManagerImpl implements WorkflowManager {

	/**
	 * Keyed by status string. DeleteApproved maps to an empty set, so an entity in that status
	 * accepts no further action.
	 */
	private static final Map<String, Set<WorkflowEntityAction>> ALLOWED_ACTIONS = Map.of(
			WorkflowStatus.Draft.getStatus(), EnumSet.of(Save, Publish),
			WorkflowStatus.PendingApproval.getStatus(), EnumSet.of(Approve, ProposeChange, Recall),
			WorkflowStatus.Published.getStatus(), EnumSet.of(Save, Delete),
			WorkflowStatus.PendingApprovalForDelete.getStatus(), EnumSet.of(ApproveDelete, RejectDelete),
			WorkflowStatus.DeleteApproved.getStatus(), EnumSet.noneOf(WorkflowEntityAction.class));

	/**
	 * Keys come from flowName, so flows/Model.json is stored as "Model". The concurrent map lets
	 * registration and lookups run on different threads.
	 */
	private final Map<String, List<ApprovalLevel>> approvalFlows = new ConcurrentHashMap<>();

	@Override
	public WorkflowEntity processWorkFlow(String workFlowEntityName, Class spectrumEntityClass, WorkflowEntity spectrumEntity,
	        WorkflowEntityAction workFlowEntityAction, int currentApprovalLevel, String publishComments, Map<String, Object> parameters,
	        WorkflowValidator workflowValidator) throws WorkflowRuntimeException {
		// The name is the file's base name, for example "Model", not the path.
		List<ApprovalLevel> flow = approvalFlows.get(workFlowEntityName);
		if (flow == null) {
			throw new WorkflowRuntimeException("No approval flow registered for " + workFlowEntityName);
		}
		// A null status counts as Draft, so a new entity may be saved or published.
		if (!allowedActions(spectrumEntity.getStatus()).contains(workFlowEntityAction)) {
			throw new WorkflowRuntimeException("Action " + workFlowEntityAction.getAction() + " is not allowed in status "
					+ spectrumEntity.getStatus());
		}
		// Only approvals are tied to a level; other actions ignore currentApprovalLevel. For an
		// entity at level 1, approving with 2 throws and leaves the level at 1.
		if ((workFlowEntityAction == Approve || workFlowEntityAction == ApproveDelete)
				&& currentApprovalLevel != spectrumEntity.getCurrentApprovalLevelNumber()) {
			throw new WorkflowRuntimeException("Approval level " + currentApprovalLevel + " is not the entity's current level "
					+ spectrumEntity.getCurrentApprovalLevelNumber());
		}
		// The validator runs after the checks but before any change, so if it throws, the entity
		// keeps its status, comments and next actions.
		if (workflowValidator != null) {
			workflowValidator.validateAndPreProcess(spectrumEntityClass, spectrumEntity, workFlowEntityAction, currentApprovalLevel,
					parameters);
		}
		// One timestamp serves for the status time, deadline, approval and last-modified time, so
		// the deadline minus the last-modified time is exactly the level's days.
		Date now = new Date();
		switch (workFlowEntityAction) {
		case Save:
			changeStatus(spectrumEntity, WorkflowStatus.Draft, now);
			break;
		case Publish:
			spectrumEntity.setPublishComments(publishComments);
			// Publishing starts at the level numbered 1; a flow without one publishes at once.
			enterLevel(spectrumEntity, flow, 1, WorkflowStatus.PendingApproval, WorkflowStatus.Published, now);
			break;
		case Approve:
			approve(spectrumEntity, Approve, currentApprovalLevel, now);
			// Moves to the next level number; approving level 2 of a two-level flow finds no level
			// 3 and publishes.
			enterLevel(spectrumEntity, flow, currentApprovalLevel + 1, WorkflowStatus.PendingApproval, WorkflowStatus.Published, now);
			break;
		case Recall:
		case ProposeChange:
			leaveLevels(spectrumEntity, WorkflowStatus.Draft, now);
			break;
		case Delete:
			enterLevel(spectrumEntity, flow, 1, WorkflowStatus.PendingApprovalForDelete, WorkflowStatus.DeleteApproved, now);
			break;
		case ApproveDelete:
			approve(spectrumEntity, ApproveDelete, currentApprovalLevel, now);
			enterLevel(spectrumEntity, flow, currentApprovalLevel + 1, WorkflowStatus.PendingApprovalForDelete,
					WorkflowStatus.DeleteApproved, now);
			break;
		// Returns to Published without touching publishedDateTime.
		case RejectDelete:
			leaveLevels(spectrumEntity, WorkflowStatus.Published, now);
			break;
		}
		spectrumEntity.setLastModifiedDateTime(now);
		spectrumEntity.clearNextActionsList();
		// Rebuilt from the new status, so after the final approval the list holds Save and Delete.
		for (WorkflowEntityAction next : allowedActions(spectrumEntity.getStatus())) {
			spectrumEntity.addNextAction(next.getAction());
		}
		return spectrumEntity;
	}

	@Override
	public WorkflowEntity processWorkFlow(String workFlowEntityName, Class spectrumEntityClass, WorkflowEntity spectrumEntity,
	        WorkflowEntityAction workFlowEntityAction, int currentApprovalLevel, String publishComments)
	        throws WorkflowRuntimeException {
		return processWorkFlow(workFlowEntityName, spectrumEntityClass, spectrumEntity, workFlowEntityAction, currentApprovalLevel,
				publishComments, null, null);
	}

	@Override
	public void registerApprovalFlow(String approvalFlowFileName) throws WorkflowConfigurationException {
		try {
			// The file holds a JSON array of levels; a missing file or bad JSON raises an
			// IOException, which is wrapped with the file name.
			ApprovalLevel[] levels = new ObjectMapper().readValue(new File(approvalFlowFileName), ApprovalLevel[].class);
			// Replaces any flow already stored under the same base name, even one from another
			// directory.
			approvalFlows.put(flowName(approvalFlowFileName), List.of(levels));
		} catch (IOException e) {
			throw new WorkflowConfigurationException("Cannot read approval flow file " + approvalFlowFileName, e);
		}
	}

	@Override
	public void unregisterApprovalFlow(String approvalFlowFileName) throws WorkflowConfigurationException {
		// Looked up by base name; a name that is not registered throws instead of passing
		// silently.
		if (approvalFlows.remove(flowName(approvalFlowFileName)) == null) {
			throw new WorkflowConfigurationException("No approval flow registered for " + approvalFlowFileName);
		}
	}

	/**
	 * A new entity has no status and is allowed what a draft is.
	 */
	private static Set<WorkflowEntityAction> allowedActions(String status) {
		return ALLOWED_ACTIONS.getOrDefault(status == null ? WorkflowStatus.Draft.getStatus() : status,
				EnumSet.noneOf(WorkflowEntityAction.class));
	}

	private static String flowName(String approvalFlowFileName) {
		// Strips the directory and the last extension: "flows/Model.json" gives "Model" and
		// "a.b.json" gives "a.b". Because dot must be above 0, a name such as ".json" is kept
		// whole.
		String name = new File(approvalFlowFileName).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static void changeStatus(WorkflowEntity entity, WorkflowStatus status, Date now) {
		// The status time changes only on a real change, so saving a draft again keeps its earlier
		// status time.
		if (!status.getStatus().equals(entity.getStatus())) {
			entity.setStatus(status.getStatus());
			entity.setStatusUpdateDateTime(now);
		}
	}

	private static void approve(WorkflowEntity entity, WorkflowEntityAction action, int levelNumber, Date now) {
		ApproverDetails details = new ApproverDetails();
		// The approver is whoever last modified the entity, so callers set lastModifiedBy before
		// approving.
		details.setApproverName(entity.getLastModifiedBy());
		details.setApprovalDateTime(now);
		// Approvals are kept per action and level, so publish approvals and delete approvals do
		// not overwrite each other.
		entity.addApprovedBy(action, levelNumber, details);
	}

	/**
	 * Puts the entity at the flow's level numbered levelNumber, pending; past the last level it
	 * takes the final status.
	 */
	private static void enterLevel(WorkflowEntity entity, List<ApprovalLevel> flow, int levelNumber, WorkflowStatus pending,
			WorkflowStatus last, Date now) {
		// Searches by level number, not by position. With levels 1 and 3, approving level 1 finds
		// no level 2 and ends the flow.
		for (ApprovalLevel level : flow) {
			if (level.getLevelNumber() == levelNumber) {
				changeStatus(entity, pending, now);
				entity.setCurrentApprovalLevelNumber(levelNumber);
				entity.setCurrentApprovalLevel(level);
				// For 2 days the deadline is now plus 172,800,000 ms.
				entity.setApprovalDeadline(new Date(now.getTime() + TimeUnit.DAYS.toMillis(level.getDaysToApprove())));
				return;
			}
		}
		leaveLevels(entity, last, now);
		// Only publishing records a published time; reaching DeleteApproved does not.
		if (last == WorkflowStatus.Published) {
			entity.setPublishedDateTime(now);
		}
	}

	private static void leaveLevels(WorkflowEntity entity, WorkflowStatus status, Date now) {
		changeStatus(entity, status, now);
		// Level 0 means the entity is at no level.
		entity.setCurrentApprovalLevelNumber(0);
		entity.setCurrentApprovalLevel(null);
		entity.setApprovalDeadline(null);
	}
}
