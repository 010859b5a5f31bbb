/*
 * Lists the workflow actions; each constant holds a display label returned by getAction, and
 * multi-word labels such as "Propose Change" contain spaces.
 */
package com.pb.spectrum.api.workflow.common;

public enum WorkflowEntityAction {

    Save("Save"), Publish("Publish"), Recall("Recall"), ProposeChange("Propose Change"), Approve("Approve"), ApproveDelete(
            "Approve Delete"), RejectDelete("Reject Delete"), Delete("Delete");

    private final String action;

    WorkflowEntityAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }
}
