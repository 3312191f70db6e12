/*
 * Shows a vertical list of group rows and opens CreateGroupActivity when the create-group text is
 * tapped. Each onCreateView builds its list in place from ten identical GroupModal entries, each
 * with the same fixed name and participant text, and hands it to GroupAdapter with a
 * LinearLayoutManager and the default item animator.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.content.Intent;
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
import com.renrotor.nowconferlite.adapters.GroupAdapter;
import com.renrotor.nowconferlite.objects.GroupModal;
import com.renrotor.nowconferlite.uinew.CreateGroupActivity;

import java.util.ArrayList;

public class GroupFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        RecyclerView recyclerView= (RecyclerView) view.findViewById(R.id.group_recycler_view);

        // The list is rebuilt on every view creation, so the loop always yields exactly ten rows
        // and nothing is kept between recreations.
        ArrayList<GroupModal> modalArrayList = new ArrayList<GroupModal>();
        for(int i =0;i<10;i++) {
            GroupModal groupModal = new GroupModal();
            groupModal.setgName("Daily Standup Meeting");
            groupModal.setNoOfPartc("35 participants");
            modalArrayList.add(groupModal);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        GroupAdapter adapter = new GroupAdapter(getActivity(),modalArrayList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        TextView createGroupTextView = (TextView) view.findViewById(R.id.createGroupTextView);
        createGroupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started through the host activity, so this runs only while the
                // fragment is attached.
                Intent intent = new Intent(getActivity(),CreateGroupActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }
}
