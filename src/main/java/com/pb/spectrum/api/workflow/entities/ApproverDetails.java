/*
 * Holds a single approval record: the approver's name and the moment of approval. WorkflowEntity
 * keeps these records keyed by action and approval level in approvedByMap.
 */
package com.pb.spectrum.api.workflow.entities;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;

@JsonTypeName("ApproverDetails")
public class ApproverDetails implements Serializable {

    @Property
    private String approverName;

    /**
     * java.util.Date is mutable, and the setter stores the given reference as it is.
     */
    @Property
    private Date approvalDateTime;

    public String getApproverName() {
        return approverName;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public Date getApprovalDateTime() {
        return approvalDateTime;
    }

    public void setApprovalDateTime(Date approvalDateTime) {
        this.approvalDateTime = approvalDateTime;
    }

}
