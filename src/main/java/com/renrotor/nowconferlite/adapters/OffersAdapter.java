/*
 * Shows a list of OffersModal items in RecyclerView rows and opens a popup dialog when any row is
 * tapped. The click listener is attached when the row is created, so every holder behaves the same
 * way whichever offer it later shows. The popup is built from the Activity given to the
 * constructor, which is why the adapter takes an Activity as well as the list.
 */
package com.renrotor.nowconferlite.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.objects.OffersModal;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyViewHolder> {
    private ArrayList<OffersModal> dataSet;
    /**
     * Supplies both the Dialog's context and the LayoutInflater for the dialog content, so it must
     * still be a live Activity when a row is tapped.
     */
    private Activity act;

    public OffersAdapter(ArrayList<OffersModal> data, Activity context) {
        this.dataSet = data;
        this.act = context;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.offer_list_item, viewGroup, false);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OffersAdapter.this.showNotificationAlert();
            }
        });
        return new MyViewHolder(view);
    }

    /**
     * Builds a new dialog on each call. The close icon's listener captures this same final dialog
     * instance and dismisses it.
     */
    public void showNotificationAlert() {
        final Dialog dialog = new Dialog(this.act, R.style.AlertDialog);
        // This must run before setContentView below, because Android rejects window feature
        // requests once content has been added.
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = this.act.getLayoutInflater().inflate(R.layout.notification_alert, null);
        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The holder field names do not follow what they show: textViewDate receives the offer message
     * and textViewMessage receives the expiry, matching the view IDs assigned in MyViewHolder.
     */
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textViewTitle.setText(this.dataSet.get(position).getOffName());
        holder.textViewDate.setText(this.dataSet.get(position).getOffMsg());
        holder.textViewMessage.setText(this.dataSet.get(position).getOffExp());
    }

    public int getItemCount() {
        return this.dataSet.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDate;
        TextView textViewMessage;
        TextView textViewTitle;
        ImageView offImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.textViewTitle = (TextView) itemView.findViewById(R.id.offerNameTextView);
            this.textViewDate = (TextView) itemView.findViewById(R.id.offerMessageTextView);
            this.textViewMessage = (TextView) itemView.findViewById(R.id.offerExpiryTextView);
            this.offImageView = (ImageView) itemView.findViewById(R.id.offImageView);
        }
    }
}
