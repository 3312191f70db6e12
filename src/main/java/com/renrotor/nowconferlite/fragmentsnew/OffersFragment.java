/*
 * Builds an offers screen that, as set up in onCreateView, shows only the no-offers message, with
 * the list and the progress view hidden. loadOffers fills the RecyclerView with six identical
 * sample OffersModal entries through OffersAdapter and a vertical LinearLayoutManager. It depends
 * on recyclerView having been assigned by onCreateView.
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
import com.renrotor.nowconferlite.adapters.OffersAdapter;
import com.renrotor.nowconferlite.objects.OffersModal;

import java.util.ArrayList;

public class OffersFragment extends Fragment {

    /**
     * These view fields stay null until onCreateView assigns them from the inflated layout.
     */
    RecyclerView recyclerView = null;

    View progresslayout = null;

    TextView noOffersTextView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.offers_recycler_view);

        progresslayout = view.findViewById(R.id.progresslayout);
        noOffersTextView = (TextView) view.findViewById(R.id.noOffersTextView);

        // The starting state hides the list and the spinner and leaves only the empty-state text
        // visible.
        recyclerView.setVisibility(View.GONE);

        progresslayout.setVisibility(View.GONE);

        noOffersTextView.setVisibility(View.VISIBLE);
        return view;
    }

    private void loadOffers(){
        ArrayList<OffersModal> offerList = new ArrayList<>();
        // Creates six entries, for i from 0 to 5, each with the same name, message and expiry
        // text.
        for(int i = 0; i < 6; i++){
            OffersModal offersModal = new OffersModal();
            offersModal.setOffName("Welcome Offer 2018");
            offersModal.setOffMsg("Chance to win a Kindle and Bose head Set");
            offersModal.setOffExp("Expire on: 22Feb 2018");
            offerList.add(offersModal);
        }

        // The manager takes getActivity() as its context, so this needs the fragment to be
        // attached.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        OffersAdapter offersAdapter = new OffersAdapter(offerList, getActivity());
        recyclerView.setAdapter(offersAdapter);

        offersAdapter.notifyDataSetChanged();
    }
}
