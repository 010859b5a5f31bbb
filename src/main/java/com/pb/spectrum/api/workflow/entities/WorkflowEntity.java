/*
 * Carries the workflow state of a managed entity: who changed it and when, its status and
 * timestamps, the current approval level, per-level approval records, allowed next actions,
 * version and publish comments. Approval records build up through addApprovedBy, which creates the
 * nested map on first use. Next actions are reset with clearNextActionsList and refilled with
 * addNextAction. The copy constructor shares every reference field with its source instead of
 * cloning it.
 */
package com.pb.spectrum.api.workflow.entities;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonTypeName("WorkflowEntity")
public class WorkflowEntity implements Serializable {

	@Property
	private String entityName;

	@Property
	private String lastModifiedBy;

	@Property
	private Date lastModifiedDateTime;

	@Property
	private int currentApprovalLevelNumber;

	private ApprovalLevel currentApprovalLevel;

	@Property
	private Date approvalDeadline;

	/**
	 * The outer key is the action and the inner key is the approval level number; the field is
	 * null until the first addApprovedBy or setApprovedByMap call.
	 */
	@Property
	private Map<WorkflowEntityAction, Map<Integer, ApproverDetails>> approvedByMap;

    @Property
    private String status;
    
    @Property
    private Date statusUpdateDateTime;
    
    @Property
    private Date publishedDateTime;

	private Set<String> nextActions = new HashSet<>();

	@Property
	private String version;

    @Property
    private String publishComments;
    
    
    public enum WorkFlowUserType {
        dataSteward,
        approver;
    }
    
    

    public String getStatus() {
    	return status;
    }

    public WorkflowEntity() {

    }

    // copy constructor
    public WorkflowEntity(WorkflowEntity object) {
		// Copies field by field without cloning, so nextActions, approvedByMap,
		// currentApprovalLevel and the Date fields are shared; adding a next action to the copy
		// also changes the source. A null argument throws NullPointerException.
		this.entityName = object.entityName;
		this.lastModifiedBy = object.lastModifiedBy;
		this.lastModifiedDateTime = object.lastModifiedDateTime;
		this.currentApprovalLevelNumber = object.currentApprovalLevelNumber;
		this.currentApprovalLevel = object.currentApprovalLevel;
		this.approvalDeadline = object.approvalDeadline;
		this.approvedByMap = object.approvedByMap;
		this.status = object.status;
		this.statusUpdateDateTime = object.statusUpdateDateTime;
		this.publishedDateTime = object.publishedDateTime;
		this.nextActions = object.nextActions;
		this.version = object.version;
		this.publishComments = object.publishComments;
    }


    public void setStatus(String status) {
    	this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

	public Set<String> getNextActions() {
		return nextActions;
	}

	/**
	 * Replaces the set itself; passing null makes later addNextAction and clearNextActionsList
	 * calls throw NullPointerException.
	 */
	public void setNextActions(Set<String> nextActions) {
		this.nextActions = nextActions;
    }

	/**
	 * Set semantics ignore a duplicate action string.
	 */
	public void addNextAction(String newAction) {
    	nextActions.add(newAction);
	}

	public void clearNextActionsList() {
		nextActions.clear();
	}


	public ApprovalLevel getCurrentApprovalLevel() {
		return currentApprovalLevel;
	}

	public void setCurrentApprovalLevel(ApprovalLevel currentApprovalLevel) {
		this.currentApprovalLevel = currentApprovalLevel;
	}

	public Map<WorkflowEntityAction, Map<Integer, ApproverDetails>> getApprovedByMap() {
		return approvedByMap;
	}

	public void setApprovedByMap(Map<WorkflowEntityAction, Map<Integer, ApproverDetails>> approvedByMap) {
		this.approvedByMap = approvedByMap;
	}

	/**
	 * Creates the outer map and the action's inner map when they are missing, then stores the
	 * details under the level, replacing any earlier entry for the same action and level. Example:
	 * on a fresh entity, addApprovedBy(Approve, 2, d) gives {Approve={2=d}}, and a later call with
	 * (Approve, 2, e) leaves {Approve={2=e}}.
	 */
	public void addApprovedBy(WorkflowEntityAction workflowAction, int approvalLevelNumber,
			ApproverDetails approverDetails) {
		if (approvedByMap == null) {
			approvedByMap = new HashMap<>();
		}
		if (approvedByMap.get(workflowAction) == null) {
			approvedByMap.put(workflowAction, new HashMap<>());
		}
		approvedByMap.get(workflowAction).put(approvalLevelNumber, approverDetails);
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Date getLastModifiedDateTime() {
		return lastModifiedDateTime;
	}

	public void setLastModifiedDateTime(Date lastModifiedDateTime) {
		this.lastModifiedDateTime = lastModifiedDateTime;
	}

	public Date getApprovalDeadline() {
		return approvalDeadline;
	}

	public void setApprovalDeadline(Date approvalDeadline) {
		this.approvalDeadline = approvalDeadline;
	}

    public String getPublishComments() {
        return publishComments;
    }

    public void setPublishComments(String publishComments) {
        this.publishComments = publishComments;
    }

    public String getEntityName() {
        return entityName;
    }

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Date getStatusUpdateDateTime() {
		return statusUpdateDateTime;
	}

	public void setStatusUpdateDateTime(Date statusUpdateDateTime) {
		this.statusUpdateDateTime = statusUpdateDateTime;
	}


	public Date getPublishedDateTime() {
		return publishedDateTime;
	}

	public void setPublishedDateTime(Date publishedDateTime) {
		this.publishedDateTime = publishedDateTime;
	}

	public int getCurrentApprovalLevelNumber() {
		return currentApprovalLevelNumber;
	}

	public void setCurrentApprovalLevelNumber(int currentApprovalLevelNumber) {
		this.currentApprovalLevelNumber = currentApprovalLevelNumber;
	}
}
