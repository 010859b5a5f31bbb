/*
 * Describes one step of an approval chain: its level number, the roles and names allowed to
 * approve, the number of days allowed, and a primary approver. Its getters return the stored sets
 * themselves, so a caller that changes a returned set changes this object.
 */
package com.pb.spectrum.api.workflow.entities;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Set;

@JsonTypeName
public class ApprovalLevel implements Serializable {

    @Property
    private int levelNumber;

    @Property
    private Set<String> approverRoles;

    private Set<String> approverNames;

    /**
     * Holds a count of whole days and is 0 until it is set.
     */
    @Property
    private int daysToApprove;

    @Property
    private String primaryApproverName;

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public Set<String> getApproverRoles() {
        return approverRoles;
    }

    public void setApproverRoles(Set<String> approverRoles) {
        this.approverRoles = approverRoles;
    }

    public Set<String> getApproverNames() {
        return approverNames;
    }

    public void setApproverNames(Set<String> approverNames) {
        this.approverNames = approverNames;
    }

    public int getDaysToApprove() {
        return daysToApprove;
    }

    public void setDaysToApprove(int daysToApprove) {
        this.daysToApprove = daysToApprove;
    }

    public String getPrimaryApproverName() {
        return primaryApproverName;
    }

    public void setPrimaryApproverName(String primaryApproverName) {
        this.primaryApproverName = primaryApproverName;
    }
}
