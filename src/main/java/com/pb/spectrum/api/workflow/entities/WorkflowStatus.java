/*
 * Lists workflow statuses, each with a display label returned by getStatus; the labels of
 * multi-word constants contain spaces.
 */
package com.pb.spectrum.api.workflow.entities;

public enum WorkflowStatus {
	Draft("Draft"), Published("Published"), DeleteApproved("Delete Approved"), PendingApproval(
			"Pending Approval"), PendingApprovalForDelete("Pending Approval For Delete");

	private final String status;

	WorkflowStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return this.status;
	}

}
