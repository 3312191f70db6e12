/*
 * Shows each GroupModal as a RecyclerView card with its name, its participant count, an
 * Edit/Remove spinner and a rippled viewConferenceTextView. All binding runs inside one try block.
 * An exception is logged, and the card keeps whatever was set before it was thrown.
 */
package com.renrotor.nowconferlite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.objects.GroupModal;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyViewHolder> {

    private ArrayList<GroupModal> dataSet;
    private Context context;

    /**
     * Views are found once per holder and reused when the holder is bound again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView gName, noOfPartc, viewConferenceTextView;
        Spinner spinner;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.gName = (TextView) itemView.findViewById(R.id.confTextView);
            this.noOfPartc = (TextView) itemView.findViewById(R.id.total_participants);
            this.spinner = (Spinner) itemView.findViewById(R.id.spinner);
            this.viewConferenceTextView = (TextView) itemView.findViewById(R.id.viewConferenceTextView);
        }
    }

    public GroupAdapter(Context context, ArrayList<GroupModal> data) {
        this.dataSet = data;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_recycler_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        // An empty listener makes the card clickable without any action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        try {
            TextView name = holder.gName;
            TextView part = holder.noOfPartc;

            name.setText(dataSet.get(listPosition).getgName());
            part.setText(dataSet.get(listPosition).getNoOfPartc());

            // A new two-entry spinner adapter is built on every bind, with the edit string first
            // and the remove string second.
            String arr[] = new String[]{context.getResources().getString(R.string.edit), context.getResources().getString(R.string.remove)};

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arr);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner.setAdapter(dataAdapter);

            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Hide the selected item's text in the spinner itself
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(Color.TRANSPARENT);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Wraps viewConferenceTextView in a MaterialRippleLayout with an overlay ripple at 0.2
            // alpha and no hover effect. This runs again each time the holder is bound.
            MaterialRippleLayout.on(holder.viewConferenceTextView)
                    .rippleColor(context.getResources().getColor(R.color.ripplecolor))
                    .rippleAlpha(0.2f)
                    .rippleOverlay(true)
                    .rippleHover(false)
                    .create();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    private void showDialog(View.OnClickListener listener, int edit, int view) {

    }
}
