/*
 * Shows today's locally stored notifications in a RecyclerView, built synchronously from the
 * database when the view is created. getNotifications first calls deleteAllPreviousNotification,
 * then loads getTodaysNotifications and turns each entry with JSON data into a NotificationModal
 * with title, message and a formatted time. It then marks the unread ones read with a single bulk
 * update, sorts the list by database id, and shows it, or shows the empty text when nothing
 * remains. The progress view is hidden on every path, including exceptions.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.adapters.NotfAdapter;
import com.renrotor.nowconferlite.entities.Notification;
import com.renrotor.nowconferlite.objects.NotificationModal;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.entities.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class NotificationFragment extends Fragment{
    View progresslayout = null;
    TextView noNotificationTextView = null;
    RecyclerView notf_recycler_view = null;
    /**
     * Reused across loads. getNotifications clears it first, and the adapter is given this same
     * list instance.
     */
    ArrayList<NotificationModal> notfModelArrayList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_notification,container, false);
        progresslayout = view.findViewById(R.id.progresslayout);
        noNotificationTextView = (TextView)view.findViewById(R.id.noNotificationTextView);
        notf_recycler_view = (RecyclerView)view.findViewById(R.id.notf_recycler_view);
        // Shown here and hidden again by getNotifications on every path, since the whole load runs
        // before onCreateView returns.
        progresslayout.setVisibility(View.VISIBLE);
        getNotifications();

        return view;
    }

    private void getNotifications() {
        try {
            notfModelArrayList.clear();

            DatabaseBackend db  = DatabaseBackend.getInstance(getActivity());
            db.deleteAllPreviousNotification();
            ArrayList<Notification> notifications = db.getTodaysNotifications();
            if (notifications!=null && notifications.size()>0){
                String docIDs="";
                for (Notification n:notifications){
                    // Entries with no JSON or an empty JSON object are skipped and are not marked
                    // read.
                    if (n!=null && n.jsonData!=null && n.jsonData.length()>0){
                        String title = "";
                        String message = "";

                        NotificationModal notification = new NotificationModal();
                        JSONObject data = n.jsonData;

                        if (data.has("title")){
                            title = data.getString("title");
                        }
                        if (data.has("message")){
                            message = data.getString("message");
                        }
                        long long_time = n.getTime_received();

                        notification.setNotfType(n.type);
                        notification.setTitle(title);
                        notification.setMessage(message);
                        notification.setReadUnread(n.read_unread);
                        notification.setDatabaseId(n.id);


                        // A read notification has its type replaced with 1, overriding n.type.
                        // Unread ones keep their type, and their ids are collected for the bulk
                        // update, e.g. ids 5 and 9 give "5,9,".
                        if (n.read_unread==1){
                            notification.setNotfType(1);
                        }
                        else{
                            // Ids of zero or below are never added to the bulk update.
                            if (n.id>0){
                                docIDs = docIDs + n.id+",";
                            }
                        }

                        // Builds "DD <month text>, YYYY", zero-padding the day, so day 7 becomes
                        // "07". The month text comes from Config.dateFormatMonth. A time of 0 or
                        // less leaves both the time text and the calendar time unset.
                        if (long_time>0){
                            notification.setCalTime(long_time);
                            Calendar mCal = Calendar.getInstance();
                            mCal.setTimeInMillis(long_time);
                            String time = Config.getDateString(Config.dateFormatMonth,mCal.getTime());
                            String date = "";
                            if (mCal.get(Calendar.DAY_OF_MONTH)>9){
                                date = mCal.get(Calendar.DAY_OF_MONTH)+"";
                            }
                            else{
                                date = "0"+mCal.get(Calendar.DAY_OF_MONTH);
                            }

                            String year = mCal.get(Calendar.YEAR)+"";

                            notification.setTime(date+" "+time+", "+year);
                        }


                        notfModelArrayList.add(notification);
                    }

                }

                // The models were built before this update, so items that were unread still show
                // as unread this time. Wrapped separately so a failed update still lets the list
                // be shown.
                try {
                    if (!docIDs.trim().equalsIgnoreCase("")){
                        if (docIDs.endsWith(",")){
                            // Strips the trailing comma, so "5,9," becomes "5,9" before it is
                            // passed to updateNotificationBulk.
                            docIDs = docIDs.substring(0,docIDs.length()-1);
                        }
                        db.updateNotificationBulk(docIDs);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                if (notfModelArrayList!=null && notfModelArrayList.size()>0) {

                    // Ascending by database id, so the lowest id is shown first.
                    Collections.sort(notfModelArrayList, new Comparator<NotificationModal>() {
                        @Override
                        public int compare(NotificationModal  lhs, NotificationModal  rhs) {
                            return Integer.compare(lhs.getDatabaseId(), rhs.getDatabaseId());
                        }
                    });
                    // using a linear layout manager
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    notf_recycler_view.setLayoutManager(layoutManager);

                    // creating an animator for adding items and removing items
                    RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                    notf_recycler_view.setItemAnimator(animator);

                    NotfAdapter adapter = new NotfAdapter(notfModelArrayList);
                    notf_recycler_view.setAdapter(adapter);

                    adapter.notifyDataSetChanged();


                    progresslayout.setVisibility(View.GONE);
                    notf_recycler_view.setVisibility(View.VISIBLE);
                    noNotificationTextView.setVisibility(View.GONE);
                }
                else {
                    progresslayout.setVisibility(View.GONE);
                    notf_recycler_view.setVisibility(View.GONE);
                    noNotificationTextView.setVisibility(View.VISIBLE);
                }

            }
            else {
                progresslayout.setVisibility(View.GONE);
                notf_recycler_view.setVisibility(View.GONE);
                noNotificationTextView.setVisibility(View.VISIBLE);
            }

        }
        catch (Exception ex){
            // Any failure during the load, including a JSON read error, hides the list and shows
            // the empty text.
            ex.printStackTrace();
            progresslayout.setVisibility(View.GONE);
            notf_recycler_view.setVisibility(View.GONE);
            noNotificationTextView.setVisibility(View.VISIBLE);
        }
    }

}
