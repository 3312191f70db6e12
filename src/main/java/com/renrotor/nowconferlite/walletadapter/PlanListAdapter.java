/*
 * Lists purchasable plans in a RecyclerView, one row per Plan, with the dollar amount, a per-month
 * suffix and the plan name. It adds a converted price in the stored currency under the same rule
 * the PSTN adapter uses: a non-USD currency and a usable converted amount. There is no selection
 * state. Only the buy area of a row reacts to clicks, and it passes its plan to the
 * OnItemClickListener.
 */
package com.renrotor.nowconferlite.walletadapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.priceformat.PriceFormat;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.wallet.PlanSelectionActivity;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;

public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

    private PlanSelectionActivity activity;
    private OnItemClickListener onItemClickListener;
    private ArrayList<Plan> planList;
    /**
     * Read once at construction from secured shared preferences, defaulting to USD.
     */
    private String currency;

    public interface OnItemClickListener {
        void onItemClick(Plan itemPlan);
    }

    public PlanListAdapter(Activity activity, ArrayList<Plan> plans, OnItemClickListener onItemClickListener) {
        // The activity must be a PlanSelectionActivity or this cast throws ClassCastException; it
        // is used only to look up strings.
        this.activity = (PlanSelectionActivity) activity;
        this.planList = plans;
        this.onItemClickListener = onItemClickListener;
        this.currency = NowConferApplication.getSecuredSharedPreferences().getString("currency", "USD");
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder{

        public TextView txtPlanValue;
        public TextView txtPlanPreiod;
        public TextView txtPlanType;
        public LinearLayout linearPlanItemRoot;
        public RelativeLayout relativePlanItemBuy;
        public TextView txt_amount_in_currency;

        public PlanViewHolder(View view){
            super(view);
            txtPlanValue = (TextView) view.findViewById(R.id.txt_plan_value);
            txtPlanPreiod = (TextView) view.findViewById(R.id.txt_plan_period);
            txtPlanType = (TextView) view.findViewById(R.id.txt_plan_type);
            linearPlanItemRoot = (LinearLayout) view.findViewById(R.id.linear_plan_item_root);
            relativePlanItemBuy = (RelativeLayout) view.findViewById(R.id.relative_plan_item_buy);
            txt_amount_in_currency = (TextView) view.findViewById(R.id.txt_amount_in_currency);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plan_selection, parent, false);
        return new PlanViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, final int position) {

        Plan _plan = planList.get(position);
        // The length passed is that of the amount alone, e.g. 2 for "$25".
        holder.txtPlanValue.setText(PriceFormat.getFormattedSpannedString("$"+planList.get(position).getRecharge_amount(),
                planList.get(position).getRecharge_amount().length(),0));
        // The suffix is the same for every plan: "/" followed by the R.string.month text.
        holder.txtPlanPreiod.setText("/"+activity.getString(R.string.month));
        holder.txtPlanType.setText(planList.get(position).getPlan_name());

        String _currency = currency;
        // The converted line is hidden when the currency is blank or USD, or when the converted
        // amount is null, blank or exactly "0"; a text like "0.00" is still shown.
        if(_currency!=null&&!_currency.trim().equals("")&&!_currency.trim().equals("USD")&&_plan!=null&&_plan.getConverted_amount()!=null&&
                !_plan.getConverted_amount().trim().equals("")&&!_plan.getConverted_amount().trim().equals("0")) {

            String displayConvertedAmount = "" + planList.get(position).getConverted_amount();
            try {
                double convertedAmountdouble = Utility.convertStringToDouble(planList.get(position).getConverted_amount());
                // If parsing succeeds, "12.5" shows as "12.50"; if it throws, the unformatted
                // value set just above is kept.
                displayConvertedAmount = String.format("%.2f", convertedAmountdouble);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.txt_amount_in_currency.setText(_currency + " " + displayConvertedAmount);
            holder.txt_amount_in_currency.setVisibility(View.VISIBLE);
        }else{
            // Setting GONE here also clears a converted line left visible on a recycled row.
            holder.txt_amount_in_currency.setVisibility(View.GONE);
        }

        // The position is the one captured at bind time, and the listener receives whatever plan
        // sits at that index in planList when the click happens.
        holder.relativePlanItemBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(planList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }
}
