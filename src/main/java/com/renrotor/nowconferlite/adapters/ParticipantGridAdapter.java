/*
 * Supplies grid cells for a list of ParticipantInfo, each showing the participant's name and, when
 * the participant has an id, the small logo. getCount treats a null list as zero cells, and item
 * ids are simply positions. Each getView call inflates a fresh row_accept_reject_new view.
 */
package com.renrotor.nowconferlite.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.objects.ParticipantInfo;

import java.util.List;

public class ParticipantGridAdapter extends BaseAdapter {
    Activity context = null;
    List<ParticipantInfo> participantsList = null;
    List<String> namesList = null;

    public ParticipantGridAdapter(List<ParticipantInfo> participantsList, Activity activity, List<String> list) {
        this.participantsList = participantsList;
        this.context = activity;
        this.namesList = list;
    }

    public int getCount() {
        return this.participantsList != null ? this.participantsList.size() : 0;
    }

    public Object getItem(int position) {
        return this.participantsList.get(position);
    }

    /**
     * Ids equal positions, so they do not stay attached to a participant when the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_accept_reject_new, parent, false);
        ImageView img = rowView.findViewById(R.id.imgNowConferIcon);
        TextView textView = rowView.findViewById(R.id.txtName);
        ParticipantInfo participantinfo = this.participantsList.get(position);
        // The name is set only when it is non-null and not blank after trimming. Otherwise the
        // text view keeps whatever text the layout defines.
        if (!(participantinfo == null || participantinfo.getName() == null || participantinfo.getName().trim().equalsIgnoreCase(""))) {
            textView.setText(participantinfo.getName());
        }
        // A null participant makes the id check throw; the exception is caught and printed, and
        // the row is returned without the logo. An id that is null or blank after trimming also
        // leaves the image as the layout defines it.
        try {
            if (!(participantinfo.getParticipantId() == null || participantinfo.getParticipantId().trim().equals(""))) {
                img.setImageResource(R.drawable.logo_small);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return rowView;
    }
}
