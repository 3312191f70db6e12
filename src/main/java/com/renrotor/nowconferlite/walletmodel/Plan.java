package com.renrotor.nowconferlite.walletmodel;

/**
 * A plan or pack as the wallet screens list it: data plans from user/getAllPlans ("data_plans"),
 * PSTN packs ("pstn_plans", whose pstn_plan_id and amount fill plan_id and recharge_amount) and
 * recharge history rows (which keep the transaction date in validity_days). All values are kept
 * as the server's strings.
 */
public class Plan {

    private String plan_id;
    private String plan_name;
    private String data_minutes;
    private String pstn_minutes;
    private String validity_days;
    private String recharge_amount;
    private String converted_amount;
    private String description;

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getData_minutes() {
        return data_minutes;
    }

    public void setData_minutes(String data_minutes) {
        this.data_minutes = data_minutes;
    }

    public void setPstn_minutes(String pstn_minutes) {
        this.pstn_minutes = pstn_minutes;
    }

    public String getValidity_days() {
        return validity_days;
    }

    public void setValidity_days(String validity_days) {
        this.validity_days = validity_days;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }

    public void setRecharge_amount(String recharge_amount) {
        this.recharge_amount = recharge_amount;
    }

    public String getConverted_amount() {
        return converted_amount;
    }

    public void setConverted_amount(String converted_amount) {
        this.converted_amount = converted_amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
