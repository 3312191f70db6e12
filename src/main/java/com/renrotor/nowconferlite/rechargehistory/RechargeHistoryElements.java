package com.renrotor.nowconferlite.rechargehistory;

/**
 * Plain holder of six String plan attributes with getters and setters. Every field stays null
 * until its setter is called. It does no validation or conversion, so values keep whatever format
 * the caller supplies.
 */
public class RechargeHistoryElements {
    private String planId;
    private String name;
    private String participantCount;
    private String dataMinutes;
    private String pstnMinutes;
    private String callCharges;


    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParticipantCount() {
        return participantCount;
    }

    public void setParticipantCount(String participantCount) {
        this.participantCount = participantCount;
    }

    public String getDataMinutes() {
        return dataMinutes;
    }

    public void setDataMinutes(String dataMinutes) {
        this.dataMinutes = dataMinutes;
    }

    public String getPstnMinutes() {
        return pstnMinutes;
    }

    public void setPstnMinutes(String pstnMinutes) {
        this.pstnMinutes = pstnMinutes;
    }

    public String getCallCharges() {
        return callCharges;
    }

    public void setCallCharges(String callCharges) {
        this.callCharges = callCharges;
    }
}
