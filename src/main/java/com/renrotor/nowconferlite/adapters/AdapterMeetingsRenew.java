/*
 * Turns a list of Conferences into the rows of a list of meetings, one row per item. getView fills
 * a new or recycled row with the start time, the duration, the title, the organizer and the
 * participant count. It also sets a date header when the day changes, a status dot or ripple, and
 * action buttons chosen by status id. Taps are not handled here: they go to the CallListener given
 * to the constructor, with the row and View going to displayConference, End to hangpConf and Join
 * to joinAudioConf. The list is held by reference, so the caller must call notifyDataSetChanged
 * after changing it.
 */
package com.renrotor.nowconferlite.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.interfaces.CallListener;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.utils.RippleBackground;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdapterMeetingsRenew extends BaseAdapter {
    /**
     * The list is stored by reference, not copied. getCount treats null as empty, but getItem and
     * getView index it directly.
     */
    ArrayList<Conferences> listMeetings;
    Activity context;
    /**
     * Read once at construction from secured preferences, with an empty string as the default. It
     * is compared with each conference's organizer id to decide whether End is shown.
     */
    String employeeId;
    /**
     * When false, every row hides its date header.
     */
    boolean showHeader;
    CallListener callListener;
    boolean isOnGoing = false;
    DatabaseBackend db;

    public AdapterMeetingsRenew(Activity context, ArrayList<Conferences> mainList, boolean showHeader, CallListener callListener, boolean isOnGoing) {
        this.listMeetings = mainList;
        this.context = context;
        this.showHeader = showHeader;
        employeeId = NowConferApplication.getSecuredSharedPreferences().getString("employee_id", "");

        this.callListener = callListener;
        this.isOnGoing = isOnGoing;
    }

    @Override
    public int getCount() {
        return listMeetings != null ? listMeetings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listMeetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View rowView;
        final Conferences conf = listMeetings.get(position);

        // A new row gets an empty holder attached as its tag, and a recycled row reuses the holder
        // already attached.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.layout_ongoing_conference_new, null);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // Views are looked up on every call, recycled or not, so the holder always points into the
        // current rowView.
        holder.rippleBackground = (RippleBackground) rowView.findViewById(R.id.content);
        holder.header = rowView.findViewById(R.id.header);
        holder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        holder.txtAMPM = (TextView) rowView.findViewById(R.id.txtAMPM);
        holder.txtTime = (TextView) rowView.findViewById(R.id.txtTime);
        holder.txtOrganiser = (TextView) rowView.findViewById(R.id.txtOrganiser);
        holder.txtCallType = (TextView) rowView.findViewById(R.id.txtCallType);
        holder.circle = rowView.findViewById(R.id.circle);
        holder.bottomline = rowView.findViewById(R.id.bottomline);
        holder.txtHeader = (TextView) rowView.findViewById(R.id.txtHeader);
        holder.txtTimeRemaining = (TextView) rowView.findViewById(R.id.txtTimeRemaining);
        holder.txtOngoing = (TextView) rowView.findViewById(R.id.txtOngoing);
        holder.txtExtraInfo = (TextView) rowView.findViewById(R.id.txtExtraInfo);
        holder.participants_count = (TextView) rowView.findViewById(R.id.participants_count);


        holder.btnJoinConf = rowView.findViewById(R.id.btnJoinConf);
        holder.btnEndConf = rowView.findViewById(R.id.btnEndConf);
        holder.btnViewConf = rowView.findViewById(R.id.btnViewConf);
        // A null or blank conference name or organizer name is displayed as NA.
        String conferenceNameSent = conf.getConferenceName(), getOrganizerName = conf.getOrganizerName();
        if (conferenceNameSent == null || conferenceNameSent.trim().equalsIgnoreCase("")) {
            conferenceNameSent = "NA";
        }
        if (getOrganizerName == null || getOrganizerName.trim().equalsIgnoreCase("")) {
            getOrganizerName = "NA";
        }

        String startDatetimeSent = conf.getStartDateTime(), endDatetimeSent = conf.getEndDateTime();

        String sTimeStart = "";
        String am_pmString = "";
        // The 24-hour hour is shown unpadded with a zero-padded minute, and AM or PM comes from
        // the same hour. For example, 09:05 gives 9:05 AM and 14:30 gives 14:30 PM. Without a
        // start calendar, both texts are set empty.
        if (conf.getStartCal() != null) {
            Calendar mainCalStart = conf.getStartCal();
            int hour = mainCalStart.get(Calendar.HOUR_OF_DAY);
            int min = mainCalStart.get(Calendar.MINUTE);

            sTimeStart = hour + ":" + ((min > 9) ? min + "" : "0" + min);
            if (hour >= 12) {
                am_pmString = "PM";
            } else {
                am_pmString = "AM";
            }
        }

        // Any parse or conversion failure skips the duration text. txtTimeRemaining is then left
        // empty.
        holder.txtTimeRemaining.setText("");
        try {
            if (startDatetimeSent != null && !startDatetimeSent.trim().equalsIgnoreCase("") && endDatetimeSent != null && !endDatetimeSent.trim().equalsIgnoreCase("")) {
                String DateFormat = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
                // Both values must parse before the duration is shown
                sdf.parse(startDatetimeSent);
                sdf.parse(endDatetimeSent);

                Calendar startCal = Utility.getStringToCalendar(conf.getStartDateTime());
                Calendar endCal = Utility.getStringToCalendar(conf.getEndDateTime());

                if (startCal != null && endCal != null) {
                    // Example: 10:00 to 11:30 is 5400 s, so hourDiff is 1, 1800 s remain, minDiff
                    // is 30, and the text is 01:30 hr. For 10:00 to 10:45, hourDiff is 0, so only
                    // 45 min is shown.
                    long diffInSec = (endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 1000;
                    int hourDiff = (int) (diffInSec / 3600);
                    diffInSec -= hourDiff * 3600;
                    int minDiff = (int) (diffInSec / 60);
                    if (hourDiff > 0) {
                        String difference = "" + (hourDiff > 9 ? hourDiff : "0" + hourDiff) + ":" + (minDiff > 9 ? minDiff : "0" + minDiff);
                        if (difference != null)
                            holder.txtTimeRemaining.setText(difference + " hr");
                    } else {
                        String difference = minDiff + " min";
                        holder.txtTimeRemaining.setText(difference);
                    }
                }
            }
        } catch (Exception e) {

        }

        holder.txtTime.setText(sTimeStart);
        holder.txtAMPM.setText(am_pmString);

        holder.txtTitle.setText(conferenceNameSent);
        holder.txtOrganiser.setText(getOrganizerName);
        holder.txtCallType.setText("Audio");

        // The count adds one for the current user, so three listed participants show 4 followed by
        // the participants_including_you string. A null or empty list shows Only you.
        ArrayList participants = conf.getParticipantInfo();
        if (participants != null && participants.size() > 0) {
            int size = participants.size() + 1;
            holder.participants_count.setText(size + " " + context.getResources().getString(R.string.participants_including_you));
        } else {
            holder.participants_count.setText("Only you");
        }

        // The divider is hidden only under the last row. It is set both ways because rows are
        // recycled between positions.
        if (position == listMeetings.size() - 1) {
            holder.bottomline.setVisibility(View.GONE);
        } else {
            holder.bottomline.setVisibility(View.VISIBLE);
        }


        NowConferApplication.getSecuredSharedPreferences();


        conf.getDuration_Minutes();


        // The ripple runs only when the call status is "2" or "5" and the status is "4".
        // A null getStatusId() does not start it.
        if (conf.getCall_status_id() != null && (conf.getCall_status_id().trim().equals("2") || conf.getCall_status_id().trim().equals("5")) && "4".equals(conf.getStatusId())) {
            holder.rippleBackground.startRippleAnimation();
            holder.circle.setVisibility(View.GONE);
            holder.rippleBackground.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still be animating from its previous item, so the ripple is
            // stopped before it is hidden.
            if (holder.rippleBackground.isRippleAnimationRunning())
                holder.rippleBackground.stopRippleAnimation();
            holder.circle.setVisibility(View.VISIBLE);
            holder.rippleBackground.setVisibility(View.GONE);
        }

        // A header appears on row 0 and on each row whose start date differs from the previous
        // row's. This gives one header per day only when the list is ordered by date.
        if (showHeader) {
            if (position > 0) {
                // The raw start date strings are compared ignoring case. The header text is that
                // date reparsed with Config.dateFormatApi and reformatted with
                // Config.dateConfHeader.
                if (!listMeetings.get(position).getStartDate().equalsIgnoreCase(listMeetings.get(position - 1).getStartDate())) {
                    holder.header.setVisibility(View.VISIBLE);
                    Config.displayText(Config.getDateString(Config.dateConfHeader,
                            Config.getDate(Config.dateFormatApi, conf.getStartDate())), holder.txtHeader);
                } else {
                    holder.header.setVisibility(View.GONE);
                }
            } else if (position == 0) {
                // If formatting row 0's header fails, the error is logged and the header stays
                // visible.
                try {
                    holder.header.setVisibility(View.VISIBLE);
                    Config.displayText(Config.getDateString(Config.dateConfHeader,
                            Config.getDate(Config.dateFormatApi, conf.getStartDate())), holder.txtHeader);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else
            holder.header.setVisibility(View.GONE);
        holder.txtOngoing.setText("");

        // Status "4" shows Join instead of View and hides the participant count. End appears only
        // when the organizer id matches this user's employee id.
        if (conf.getStatusId() != null && conf.getStatusId().equalsIgnoreCase("4")) {
            holder.btnViewConf.setVisibility(View.GONE);
            holder.btnJoinConf.setVisibility(View.VISIBLE);
            holder.participants_count.setVisibility(View.GONE);
            holder.circle.setBackgroundResource(R.drawable.round_orange);

            if (conf.getOrganizerId().equals(employeeId)) {
                holder.btnEndConf.setVisibility(View.VISIBLE);
            } else {
                holder.btnEndConf.setVisibility(View.GONE);
            }

        } else if (conf.getStatusId() != null && conf.getStatusId().equalsIgnoreCase("1")) {
            holder.btnViewConf.setVisibility(View.VISIBLE);
            holder.btnJoinConf.setVisibility(View.GONE);
            holder.btnEndConf.setVisibility(View.GONE);
            holder.circle.setBackgroundResource(R.drawable.round_blue);
            holder.txtOngoing.setText("");
            holder.participants_count.setVisibility(View.VISIBLE);
        } else {
            holder.btnViewConf.setVisibility(View.GONE);
            holder.btnJoinConf.setVisibility(View.GONE);
            holder.circle.setBackgroundResource(R.drawable.round_blue);
            holder.txtOngoing.setText("");
            holder.btnEndConf.setVisibility(View.GONE);
            holder.participants_count.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, so a recycled row captures the current conf rather than
        // its previous item's.
        holder.btnViewConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callListener.displayConference(conf);
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callListener.displayConference(conf);
            }
        });

        holder.btnEndConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callListener.hangpConf(conf);
            }
        });

        holder.btnJoinConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callListener.joinAudioConf(conf);
            }
        });


        try {
            // For status 3 the row listener is replaced with one that also calls
            // displayConference.
            if (conf.getStatusId() != null && conf.getStatusId().trim().equals("3")) {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callListener.displayConference(conf);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * Stored as each row's tag. Its fields are refilled on every getView call.
     */
    class ViewHolder {
        RippleBackground rippleBackground;
        TextView txtAMPM, txtOrganiser,
                txtHeader, txtExtraInfo, txtTimeRemaining, txtOngoing, participants_count;
        View circle, header, bottomline, btnEndConf, btnJoinConf, btnViewConf;
        public TextView txtTitle, txtTime, txtCallType;

    }
}
