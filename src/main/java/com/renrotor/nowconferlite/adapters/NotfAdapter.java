/*
 * Binds a list of NotificationModal items into RecyclerView rows, filling each row's title, time,
 * message and type icon. MyViewHolder looks up the four views once, when a row is created, so that
 * onBindViewHolder only sets values on recycled rows. The adapter keeps a reference to the list it
 * was given and does not copy it, so changes to that list show up only after the caller notifies
 * the adapter.
 */
package com.renrotor.nowconferlite.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.objects.NotificationModal;

import java.util.ArrayList;

public class NotfAdapter extends RecyclerView.Adapter<NotfAdapter.MyViewHolder> {
    /**
     * Position indexes straight into this list, and getItemCount reads its size.
     */
    private ArrayList<NotificationModal> dataSet;

    public NotfAdapter(ArrayList<NotificationModal> data) {
        this.dataSet = data;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notf_list_item, viewGroup, false);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        return new MyViewHolder(view);
    }

    /**
     * Every view is set on each bind, the icon included through either branch, so nothing from the
     * holder's previous item remains.
     */
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textViewTitle.setText(this.dataSet.get(position).getTitle());
        holder.textViewDate.setText(this.dataSet.get(position).getTime());
        holder.textViewMessage.setText(this.dataSet.get(position).getMessage());
        // Type 1 shows notf_reminder1; every other value, including 0 or an unknown code, falls
        // back to notf_reminder2.
        if (this.dataSet.get(position).getNotfType() == 1) {
            holder.notfImageView.setImageResource(R.drawable.notf_reminder1);
        } else {
            holder.notfImageView.setImageResource(R.drawable.notf_reminder2);
        }
    }

    public int getItemCount() {
        return this.dataSet.size();
    }

    /**
     * Holds a row's views so that binding avoids repeated findViewById lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDate;
        TextView textViewMessage;
        TextView textViewTitle;
        ImageView notfImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.textViewTitle = (TextView) itemView.findViewById(R.id.notfTitleTextView);
            this.textViewDate = (TextView) itemView.findViewById(R.id.notfDateTextView);
            this.textViewMessage = (TextView) itemView.findViewById(R.id.notfMessageTextView);
            this.notfImageView = (ImageView) itemView.findViewById(R.id.notfTypeImageView);
        }
    }
}
