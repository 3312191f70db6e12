/*
 * Binds Conferences to RecyclerView cards showing the name, the organizer, a day-and-month label,
 * a 12-hour start-to-end time range and a participant count. conferenceType, fixed at
 * construction, picks the card's action. Upcoming cards show the date and open
 * ConferenceDetailsActivity, while other cards hide the date and launch AudioConference for the
 * conference's instance id. Click handlers read dataSet at the bound position when tapped, so the
 * list held by reference is read again at click time.
 */
package com.renrotor.nowconferlite.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivity;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

    // 1 = upcoming conferences, anything else = ongoing
    int conferenceType = 1;
    /**
     * Stored by reference. getItemCount reads its size directly.
     */
    private ArrayList<Conferences> dataSet;
    private Context context;

    /**
     * The card's views are looked up once, when the holder is created, and reused on every rebind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView dailyStandupcall, textViewName, textViewDate, textViewTime, viewConferenceTextView, participant_count_tv;


        public MyViewHolder(View itemView) {
            super(itemView);

            this.dailyStandupcall = (TextView) itemView.findViewById(R.id.dailyStandupcall);

            this.textViewName = (TextView) itemView.findViewById(R.id.nameTextView);
            this.textViewDate = (TextView) itemView.findViewById(R.id.dateTextView);
            this.textViewTime = (TextView) itemView.findViewById(R.id.timeTextView);
            this.viewConferenceTextView = (TextView) itemView.findViewById(R.id.viewConferenceTextView);
            participant_count_tv = (TextView) itemView.findViewById(R.id.participant_count_tv);
        }
    }

    public CustomAdapter(Context context, ArrayList<Conferences> data, int conferenceType) {
        this.dataSet = data;
        this.context = context;
        this.conferenceType = conferenceType;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upcoming_conference_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        // The card itself gets an empty listener, so only viewConferenceTextView acts on taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        TextView dailyStandupcall = holder.dailyStandupcall;
        TextView textViewName = holder.textViewName;
        TextView textViewDate = holder.textViewDate;
        TextView textViewTime = holder.textViewTime;
        TextView viewConferenceTextView = holder.viewConferenceTextView;

        Calendar.getInstance();
        Calendar.getInstance();

        String start_date_string = dataSet.get(listPosition).getStartDateTime();
        String end_date_string = dataSet.get(listPosition).getEndDateTime();

        Calendar startCal = Utility.getStringToCalendar(start_date_string);
        Calendar endCal = Utility.getStringToCalendar(end_date_string);

        // The day of month is zero-padded before the month text, so day 5 gives 05 followed by the
        // month from Config.dateFormatMonth.
        String month_name = Config.getDateString(Config.dateFormatMonth, startCal.getTime());

        if (startCal.get(Calendar.DAY_OF_MONTH) > 9) {
            month_name = startCal.get(Calendar.DAY_OF_MONTH) + "" + " " + month_name;
        } else {
            month_name = "0" + startCal.get(Calendar.DAY_OF_MONTH) + " " + month_name;
        }

        // Calendar.HOUR is 0 at both midnight and noon, so 0 becomes 12, and AM or PM comes from
        // HOUR_OF_DAY. For example, 00:30 shows 12:30 AM and 13:07 shows 01:07 PM.
        int hourOfDay = startCal.get(Calendar.HOUR);
        int minute = startCal.get(Calendar.MINUTE);
        int hour24hrs = startCal.get(Calendar.HOUR_OF_DAY);

        if (hourOfDay == 0) {
            hourOfDay = 12;
        }

        String sTimeStart = (hourOfDay > 9 ? hourOfDay + "" : "0" + hourOfDay) + ":" + ((minute > 9) ? minute + "" : "0" + minute);

        if (hour24hrs >= 12) {
            sTimeStart = (sTimeStart + " PM");
        } else {
            sTimeStart = (sTimeStart + " AM");
        }

        // The end time repeats the same steps, reusing the three variables.
        hourOfDay = endCal.get(Calendar.HOUR);
        minute = endCal.get(Calendar.MINUTE);
        hour24hrs = endCal.get(Calendar.HOUR_OF_DAY);

        if (hourOfDay == 0) {
            hourOfDay = 12;
        }

        String sTimeEnd = (hourOfDay > 9 ? hourOfDay + "" : "0" + hourOfDay) + ":" + ((minute > 9) ? minute + "" : "0" + minute);

        if (hour24hrs >= 12) {
            sTimeEnd = (sTimeEnd + " PM");
        } else {
            sTimeEnd = (sTimeEnd + " AM");
        }
        dailyStandupcall.setText(dataSet.get(listPosition).getConferenceName());
        textViewName.setText(dataSet.get(listPosition).getOrganizerName());
        textViewDate.setText(month_name);
        textViewTime.setText(sTimeStart + " to " + sTimeEnd);

        Conferences conferences = dataSet.get(listPosition);
        if (conferences != null) {
            // The count includes the current user, so 3 participants show "+4". With no
            // participants the text is cleared.
            if (conferences.getParticipantInfo() != null && conferences.getParticipantInfo().size() > 0) {

                int size = conferences.getParticipantInfo().size() + 1;
                String countStr = "+" + size;
                holder.participant_count_tv.setText(countStr);
            } else {
                holder.participant_count_tv.setText("");
            }
        }

        if (conferenceType == 1) {
            viewConferenceTextView.setText("View Conference");
            textViewDate.setVisibility(View.VISIBLE);
            viewConferenceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataSet.get(listPosition) != null) {
                        // The conference is handed over twice: through the static setter and as a
                        // Parcelable extra. The cast throws ClassCastException unless Conferences
                        // implements Parcelable. The bundle carries an empty instance_id and a
                        // database_id of 0.
                        ConferenceDetailsActivity.setConferenceDetails(dataSet.get(listPosition));
                        Intent intent = new Intent(context, ConferenceDetailsActivity.class);
                        intent.putExtra("conference_details", (Parcelable) dataSet.get(listPosition));
                        Bundle bundle = new Bundle();
                        bundle.putString("instance_id", "");
                        bundle.putLong("database_id", 0);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                }
            });
        } else {
            viewConferenceTextView.setText("Join Conference");
            textViewDate.setVisibility(View.GONE);
            viewConferenceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network a toast is shown. With a network, a null conference or a
                    // null or blank instance id makes the tap do nothing.
                    if (com.renrotor.nowconferlite.entities.Config.isNetworkConnected(context)) {
                        Conferences conference = dataSet.get(listPosition);
                        if (conference != null && conference.getConferenceInstanceId() != null && !conference.getConferenceInstanceId().trim().equalsIgnoreCase("")) {
                            String instanceId = conference.getConferenceInstanceId();
                            Intent intent = new Intent(context, AudioConference.class);
                            intent.putExtra("instanceId", instanceId);
                            intent.putExtra("instanceName", conference.getConferenceName());
                            intent.putExtra("conferenceNameDetected", conference.getConferenceName());
                            // NEW_TASK allows starting from a context that is not an Activity.
                            // CLEAR_TOP, if AudioConference already exists in the task, finishes
                            // the activities above it and delivers the intent to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    } else {
                        SafeToast.makeText(context, context.getResources().getString(R.string.account_status_no_internet), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
