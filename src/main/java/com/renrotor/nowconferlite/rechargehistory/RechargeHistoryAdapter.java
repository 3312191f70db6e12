/*
 * Binds Plan entries to rows of list_item_recharge_history. Each row shows the amount with a "$"
 * prefix, the plan name, and a date line rebuilt from the stored date text. The Activity given to
 * the constructor must be a RechargeHistoryActivity: the cast throws otherwise, and its resources
 * supply the date-line strings.
 */
package com.renrotor.nowconferlite.rechargehistory;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.priceformat.PriceFormat;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;
import java.util.Calendar;

public class RechargeHistoryAdapter extends RecyclerView.Adapter<RechargeHistoryAdapter.RechargeHistoryHolder> {

    private ArrayList<Plan> planList;
    private RechargeHistoryActivity activity;
    private OnItemClickListener onItemClickListener;

    public RechargeHistoryAdapter(Activity a, ArrayList<Plan> planList, OnItemClickListener onItemClickListener) {
        this.activity = (RechargeHistoryActivity) a;
        this.planList = planList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RechargeHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge_history, parent, false);
        return new RechargeHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RechargeHistoryHolder holder, int position) {

        // Guards against a position beyond the list, so a stale bind leaves the row as it was.
        if (planList == null || planList.size() <= position) { return; }

        final Plan plan = planList.get(position);
        if (plan != null) {
            String amount = plan.getRecharge_amount();
            String validity_days = plan.getValidity_days();
            // Prefixes "$" and passes the length of the bare amount to the formatter.
            holder.txtAmount.setText(PriceFormat.getFormattedSpannedStringRecharge("$" + amount, amount.length(), 0));
            // ":00" is appended before parsing; if parsing gives null, the raw date text is shown
            // unchanged.
            Calendar calendar = Utility.getStringToCalendar(validity_days + ":00");
            if (calendar != null) {
                String month = Config.getDateString(Config.dateFormatMonth, calendar.getTime());
                String date;
                // Days are zero-padded to two digits, e.g. 7 becomes "07" and 15 stays "15",
                // giving text such as "07 <month> 2021".
                if (calendar.get(Calendar.DAY_OF_MONTH) > 9) {
                    date = calendar.get(Calendar.DAY_OF_MONTH) + "";
                } else {
                    date = "0" + calendar.get(Calendar.DAY_OF_MONTH);
                }
                String year = calendar.get(Calendar.YEAR) + "";
                validity_days = date + " " + month + " " + year;
            }

            holder.txtDate.setText(activity.getResources().getString(R.string.amount_paid_on) + " " + validity_days);
            holder.txtAmountInCurrency.setText(plan.getPlan_name());
            // An amount of "0" replaces the "amount paid on" line with the "recharge done on"
            // text.
            if (amount != null && amount.trim().equalsIgnoreCase("0")) {
                holder.txtDate.setText(activity.getResources().getString(R.string.recharge_done_on) + " " + validity_days);
            }
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(plan);
                    }
                }
            };
            // The listener is set on every bind, so a recycled row always reports the Plan it
            // currently shows.
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Plan plan);
    }

    public static class RechargeHistoryHolder extends RecyclerView.ViewHolder {

        public TextView txtAmount;
        public TextView txtAmountInCurrency;
        public TextView txtDate;
        public ImageView imgInfo;

        public RechargeHistoryHolder(View itemView) {
            super(itemView);
            txtAmount = (TextView) itemView.findViewById(R.id.txt_recharge_amount);
            txtAmountInCurrency = (TextView) itemView.findViewById(R.id.txt_recharge_amount_in_currency);
            txtDate = (TextView) itemView.findViewById(R.id.txt_recharge_date);
            imgInfo = (ImageView) itemView.findViewById(R.id.img_info);
        }
    }
}
