/*
 * Shows PSTN recharge plans in a RecyclerView, as grid cells or as list rows depending on the
 * PSTNLayout passed in. Each bind writes the dollar amount and paints the row white if it is the
 * last clicked position, grey otherwise. It adds a converted amount in the stored currency when
 * that currency is not USD. A click stores the position, rebinds all rows so only one looks
 * selected, and hands the plan to the listener.
 */
package com.renrotor.nowconferlite.walletadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.priceformat.PriceFormat;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.wallet.PSTNLayout;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;

public class PSTNPlanAdapter extends RecyclerView.Adapter<PSTNPlanAdapter.PlanViewHolder> {

    private Context context;

    private OnPSTNItemClickListener onItemClickListener;

    private ArrayList<Plan> planList;

    private PSTNLayout layoutType;

    /**
     * Position of the last clicked row; the starting -1 matches no position, so no row is selected
     * before the first click.
     */
    private int lastSelectedItem = -1;

    /**
     * Read once in the constructor from secured shared preferences, defaulting to USD; a later
     * change to the stored value is not picked up by this adapter.
     */
    private String currency;

    public interface OnPSTNItemClickListener {
        void onPSTNItemClick(Plan itemPlan);
    }


    public PSTNPlanAdapter(Context context, ArrayList<Plan> planList, OnPSTNItemClickListener onItemClickListener, PSTNLayout layoutType) {
        this.context = context;
        this.planList = planList;
        this.onItemClickListener = onItemClickListener;
        this.layoutType = layoutType;
        this.currency = NowConferApplication.getSecuredSharedPreferences().getString("currency", "USD");
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder{

        public TextView txtPlanValue;
        public TextView txtValidity;
        public TextView txtPSTNLabel;
        public LinearLayout linearPlanItemRoot;
        public ImageView imgRecommended;
        public TextView txt_amount_currency;

        public PlanViewHolder(View view){
            super(view);
            txtPlanValue = (TextView) view.findViewById(R.id.txt_plan_value);
            txtValidity = (TextView) view.findViewById(R.id.txt_validity);
            linearPlanItemRoot = (LinearLayout) view.findViewById(R.id.linear_pstn_plan_item_root);
            txtPSTNLabel = (TextView) view.findViewById(R.id.txt_pstn);
            imgRecommended = (ImageView) view.findViewById(R.id.img_recommended);
            txt_amount_currency = (TextView) view.findViewById(R.id.txt_amount_currency);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Grid picks the grid layout; any other value, null included, gives the list layout.
        if(layoutType == PSTNLayout.Grid) {
            v= LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_pstn_plan, parent, false);
        }else{
            v= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pstn_plan, parent, false);
        }
        PlanViewHolder vh = new PlanViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, final int position) {

        // Exceptions while binding are printed and swallowed, so a plan with bad data can leave
        // its row only partly updated.
        try {

            // The amount "25" becomes "$25" with length 2, because the length counts the amount
            // only, not the sign.
            holder.txtPlanValue.setText(PriceFormat.getFormattedSpannedString("$"+planList.get(position).getRecharge_amount(),
                    planList.get(position).getRecharge_amount().length(),0));

            // Both branches set every colour and the background, because a recycled view would
            // otherwise keep the look of its previous row.
            if (lastSelectedItem == position) {
                holder.txtPSTNLabel.setTextColor(context.getResources().getColor(R.color.white));
                holder.txtPlanValue.setTextColor(context.getResources().getColor(R.color.white));
                holder.txtValidity.setTextColor(context.getResources().getColor(R.color.white));
                holder.txt_amount_currency.setTextColor(context.getResources().getColor(R.color.white));
                holder.linearPlanItemRoot.setBackground(context.getResources().getDrawable(R.drawable.pstn_item_selected_background));

            }else {

                holder.txtPSTNLabel.setTextColor(context.getResources().getColor(R.color.grey));
                holder.txtPlanValue.setTextColor(context.getResources().getColor(R.color.grey));
                holder.txt_amount_currency.setTextColor(context.getResources().getColor(R.color.grey));
                holder.txtValidity.setTextColor(context.getResources().getColor(R.color.default_grey_80));

                holder.linearPlanItemRoot.setBackground(context.getResources().getDrawable(R.drawable.default_plan_rounded_background));
            }

            holder.linearPlanItemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is stored, and notifyDataSetChanged
                    // rebinds every row so the old selection returns to grey, before the listener
                    // gets the plan at that position.
                    lastSelectedItem = position;
                    notifyDataSetChanged();
                    onItemClickListener.onPSTNItemClick(planList.get(position));
                }
            });


            String _currency = currency;
            Plan _plan = planList.get(position);
            // The converted line shows only for a non-blank, non-USD currency and a converted
            // amount that is non-null, non-blank and not the literal "0"; a value like "0.00"
            // still passes.
            if(_currency!=null&&!_currency.trim().equals("")&&!_currency.trim().equals("USD")&&_plan!=null&&_plan.getConverted_amount()!=null&&
                    !_plan.getConverted_amount().trim().equals("")&&!_plan.getConverted_amount().trim().equals("0")) {

                String displayConvertedAmount = "" + planList.get(position).getConverted_amount();
                try {
                    double convertedAmountdouble = Utility.convertStringToDouble(planList.get(position).getConverted_amount());
                    // When parsing succeeds, 1845.5 shows as 1845.50 in the default locale; if
                    // parsing throws, the raw string set above is shown unchanged.
                    displayConvertedAmount = String.format("%.2f", convertedAmountdouble);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.txt_amount_currency.setText(_currency + " " + displayConvertedAmount);
                holder.txt_amount_currency.setVisibility(View.VISIBLE);
            }else{
                holder.txt_amount_currency.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return planList.size();
    }


}
