/*
 * Renders billing history grouped by date. keyList gives the order of date keys, and map holds the
 * RechargeHistoryElements recorded under each key. Each row shows a weekday abbreviation and a
 * formatted date for its key, followed by one sub-row per element with the name, participant
 * count, PSTN usage and data minutes. The constructor casts the Activity to
 * BillingHistoryActivity, whose resources supply the labels.
 */
package com.renrotor.nowconferlite.billinghistory;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.rechargehistory.RechargeHistoryElements;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class BillingHistoryAdapter extends RecyclerView.Adapter<BillingHistoryAdapter.BillingHistoryHolder> {
    private BillingHistoryActivity activity;
    /**
     * Defines row order. Every key must also exist in map, because onBindViewHolder calls size()
     * on the looked-up list.
     */
    private List<String> keyList;
    private OnItemClickListener onItemClickListener;
    private TreeMap<String, List<RechargeHistoryElements>> map;

    public interface OnItemClickListener {
        void onItemClick(Plan plan);
    }

    public static class BillingHistoryHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearDynamicHodler;
        public TextView txtDay;
        public TextView txtBillingDate;
        public TextView txtDataValue;
        public TextView txtPSTNValue;

        public BillingHistoryHolder(View view) {
            super(view);

            linearDynamicHodler = view.findViewById(R.id.linear_dynamic_holder);
            txtDay = view.findViewById(R.id.txt_billing_day);
            txtBillingDate = view.findViewById(R.id.txt_recharge_date);
            txtDataValue = view.findViewById(R.id.txt_data_value);
            txtPSTNValue = view.findViewById(R.id.txt_pstn_value);
        }
    }

    public BillingHistoryAdapter(Activity activity, List<String> keyList, TreeMap<String, List<RechargeHistoryElements>> map) {
        // Any other Activity type makes this cast throw ClassCastException.
        this.activity = (BillingHistoryActivity) activity;
        this.keyList = keyList;
        this.map = map;
        this.onItemClickListener = this.onItemClickListener;
    }

    public BillingHistoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BillingHistoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_billing_history, viewGroup, false));
    }

    public void onBindViewHolder(BillingHistoryHolder billingHistoryHolder, int position) {
        String key = this.keyList.get(position);
        List<RechargeHistoryElements> listRecharge = this.map.get(key);
        // The key holds only the date part, so a midnight time is appended before it is parsed
        // into a Calendar.
        Calendar calendar = Utility.getStringToCalendar(key + " 00:00:00");
        // Keeps the first three characters of the day name, so the name returned by
        // Config.getDayName must be at least three characters long.
        String format = Config.getDayName(calendar.get(7)).substring(0, 3);
        String monthName = com.renrotor.nowconferlite.entities.Config.getDateString(com.renrotor.nowconferlite.entities.Config.dateFormatMonth, calendar.getTime());
        // Pads the value to two digits, so 7 gives "07" and 15 stays "15". end then reads "07", a
        // space, the month text, a comma and the year.
        String string = calendar.get(5) > 9 ? calendar.get(5) + "" : "0" + calendar.get(5);
        String end = string + " " + monthName + ", " + (calendar.get(1) + "");
        billingHistoryHolder.txtDay.setText(format);
        billingHistoryHolder.txtBillingDate.setText(end);
        // A recycled holder still carries the rows of its previous item
        billingHistoryHolder.linearDynamicHodler.removeAllViews();
        for (int i = 0; i < listRecharge.size(); i++) {
            RechargeHistoryElements rechargeHistoryElements = listRecharge.get(i);
            // Each element gets a freshly inflated sub-row on every bind.
            View inflate = LayoutInflater.from(this.activity).inflate(R.layout.list_item_billing_history_subitem, null);
            TextView textView = inflate.findViewById(R.id.txt_participants);
            TextView textView2 = inflate.findViewById(R.id.txt_consumed_pstn);
            TextView textView3 = inflate.findViewById(R.id.txt_consumed_data);
            // By default the PSTN line shows the call charge in USD. Plan id "1" (trimmed, case
            // ignored) replaces it with PSTN minutes below.
            String string2 = rechargeHistoryElements.getCallCharges() + " USD " + this.activity.getResources().getString(R.string.consumed_on_pstn);
            String string3 = rechargeHistoryElements.getDataMinutes() + " " + this.activity.getResources().getString(R.string.minutes_consumed_on_data);
            // A count of "1" after trimming gives "participant"; anything else gives
            // "participants", e.g. "Team with 3 participants". The untrimmed count is what gets
            // printed.
            String str2 = rechargeHistoryElements.getName() + " with " + rechargeHistoryElements.getParticipantCount() + (rechargeHistoryElements.getParticipantCount().trim().equals("1") ? " participant" : " participants");
            if (rechargeHistoryElements.getPlanId().trim().equalsIgnoreCase("1")) {
                string2 = rechargeHistoryElements.getPstnMinutes() + " " + this.activity.getResources().getString(R.string.minutes_consumed_on_pstn);
            }
            textView2.setText(string2);
            textView3.setText(string3);
            textView.setText(str2);
            billingHistoryHolder.linearDynamicHodler.addView(inflate);
        }
    }

    /**
     * There is one row per date key, not one per element.
     */
    public int getItemCount() {
        return this.keyList.size();
    }
}
