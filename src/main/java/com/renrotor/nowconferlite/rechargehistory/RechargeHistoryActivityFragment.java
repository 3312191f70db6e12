/*
 * Loads the payment history and splits it into a data list and a PSTN list, each shown in its own
 * RecyclerView. onCreateView sets up both recyclers, hides the content behind a progress view, and
 * starts a thread that sends the getPaymentTransaction request. callbackGetPaymentTransactions
 * clears and refills the lists and attaches fresh adapters. Whatever the response code, it
 * finishes by showing the content and hiding the progress view. One payment entry can appear in
 * both lists when both of its recharge flags are "1".
 */
package com.renrotor.nowconferlite.rechargehistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.DividerItemDecoration;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeHistoryActivityFragment extends Fragment {

    private RecyclerView recycler_data_recharge;
    private RecyclerView recycler_pstn_recharge;

    private View view;
    /**
     * Cleared on each successful-code reply but never filled in the code shown.
     */
    private ArrayList<Plan> list;
    private ArrayList<Plan> dataList;
    private ArrayList<Plan> pstnList;
    private RechargeHistoryAdapter listAdapterData;
    private RechargeHistoryAdapter listAdapterPstn;

    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager mLayoutManager1;
    private LinearLayout parent_layout = null;
    private View progressLayout = null;

    /**
     * The lists are created once and reused; each reply clears them before refilling, so repeated
     * replies do not accumulate rows.
     */
    public RechargeHistoryActivityFragment() {
        list = new ArrayList<>();
        dataList = new ArrayList<>();
        pstnList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_recharge_history, container, false);
        recycler_data_recharge = (RecyclerView) view.findViewById(R.id.recycler_data_recharge);
        recycler_pstn_recharge = (RecyclerView) view.findViewById(R.id.recycler_pstn_recharge);

        parent_layout = (LinearLayout) view.findViewById(R.id.parent_layout);
        progressLayout = (View) view.findViewById(R.id.progressLayout);

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager cannot be
        // attached to two recyclers at once.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager1 = new LinearLayoutManager(getActivity());
        recycler_data_recharge.setLayoutManager(mLayoutManager);
        recycler_data_recharge.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recycler_data_recharge.getContext());
        recycler_data_recharge.addItemDecoration(itemDecoration);
        // Declares that the recycler's size does not depend on how many rows the adapter holds.
        recycler_data_recharge.setHasFixedSize(true);

        recycler_pstn_recharge.setLayoutManager(mLayoutManager1);
        recycler_pstn_recharge.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration1 = new DividerItemDecoration(recycler_pstn_recharge.getContext());
        recycler_pstn_recharge.addItemDecoration(itemDecoration1);
        recycler_pstn_recharge.setHasFixedSize(true);
        try {
            // The content stays hidden until the callback runs; a missing layout id only prints
            // the exception.
            parent_layout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getRechargeHistory();
            }
        });
        thread.start();
        return view;
    }

    /**
     * Sends an empty JSON body; the result is delivered to callbackGetPaymentTransactions, not
     * returned.
     */
    void getRechargeHistory(){
        try{
            JSONObject jsonObject = new JSONObject();

            VolleyRequest request = new VolleyRequest();
            request.makeJsonObjectRequestOTPGetRevisit(getActivity(), jsonObject,
                    "getPaymentTransaction", "user/", "RechargeHistoryActivityFragment", "", callbackGetPaymentTransactions);
        }catch (Exception ex){}
    }

    ApiResultCallback callbackGetPaymentTransactions = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String result, int responseCode) {
            // Code 410 shows no message, 303 and 400 show a generic error, and every other code is
            // parsed as JSON. All three paths then reach the visibility reset at the end.
            if (responseCode == 410) {
                // nothing to show, only the progress view is hidden below
            } else if (responseCode == 303 || responseCode == 400) {
                try {

                    Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    // Lists are cleared before parsing, so a reply that later fails or has no
                    // usable data still leaves them empty.
                    list.clear();
                    dataList.clear();
                    pstnList.clear();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = "";
                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                    }
                    // A blank status does nothing further: adapters are not replaced and only the
                    // progress view is hidden.
                    if (status == null || status.trim().equalsIgnoreCase("")) {
                    } else if (status.equalsIgnoreCase("success")) {
                        JSONObject dataObject = null;
                        if (jsonObject.has("data")) {
                            dataObject = jsonObject.getJSONObject("data");
                        }
                        // Adapters are replaced whenever data is non-empty, even if payment_info
                        // is missing or empty, so both recyclers then show empty lists.
                        if (dataObject != null && dataObject.length() > 0) {
                            JSONArray infoArray = null;
                            if (dataObject.has("payment_info")) {
                                infoArray = dataObject.getJSONArray("payment_info");
                            }
                            if (infoArray != null && infoArray.length() > 0) {
                                for (int i = 0; i < infoArray.length(); i++) {
                                    JSONObject infoObject = infoArray.getJSONObject(i);
                                    // Empty objects in payment_info are skipped; every missing
                                    // field defaults to "".
                                    if (infoObject != null && infoObject.length() > 0) {

                                        String transaction_type_text = "";
                                        String plan_name = "";
                                        String data_recharge = "";
                                        String pstn_recharge = "";
                                        String data_paid_amount = "";
                                        String pstn_paid_amount = "";
                                        String transaction_date = "";
                                        if (infoObject.has("transaction_type_text")) {
                                            transaction_type_text = infoObject.getString("transaction_type_text");
                                        }
                                        if (infoObject.has("plan_name")) {
                                            plan_name = infoObject.getString("plan_name");
                                        }
                                        if (infoObject.has("data_recharge")) {
                                            data_recharge = infoObject.getString("data_recharge");
                                        }
                                        if (infoObject.has("pstn_recharge")) {
                                            pstn_recharge = infoObject.getString("pstn_recharge");
                                        }
                                        if (infoObject.has("data_paid_amount")) {
                                            data_paid_amount = infoObject.getString("data_paid_amount");
                                        }
                                        if (infoObject.has("pstn_paid_amount")) {
                                            pstn_paid_amount = infoObject.getString("pstn_paid_amount");
                                        }
                                        if (infoObject.has("transaction_date")) {
                                            transaction_date = infoObject.getString("transaction_date");
                                        }
                                        // Only a value of exactly "1" after trimming counts, so
                                        // "true" or "2" leave the entry out. The transaction date
                                        // is stored in the validity_days field, which the adapter
                                        // formats as a date.
                                        if(data_recharge.trim().equalsIgnoreCase("1")) {
                                            Plan plan = new Plan();
                                            plan.setRecharge_amount(data_paid_amount);
                                            plan.setPlan_name(plan_name);
                                            plan.setValidity_days(transaction_date);
                                            dataList.add(plan);
                                        }
                                        if(pstn_recharge.trim().equalsIgnoreCase("1")) {
                                            Plan plan = new Plan();
                                            plan.setRecharge_amount(pstn_paid_amount);
                                            plan.setValidity_days(transaction_date);
                                            // A non-zero PSTN amount is labelled with the
                                            // recharge_caps string, while "0" keeps the plan name.
                                            // The check is textual: "0.00" is not "0", so it
                                            // counts as paid.
                                            if(!pstn_paid_amount.trim().equalsIgnoreCase("0")) {
                                                plan.setPlan_name(getActivity().getResources().getString(R.string.recharge_caps));
                                            }else{
                                                plan.setPlan_name(plan_name);
                                            }
                                            pstnList.add(plan);
                                        }
                                    }
                                }
                            }
                            // Both adapters get click listeners with empty bodies, so tapping a
                            // row has no effect.
                            listAdapterData = new RechargeHistoryAdapter(getActivity(), dataList,
                                    new RechargeHistoryAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Plan plan) {
                                        }
                                    });
                            recycler_data_recharge.setAdapter(listAdapterData);

                            listAdapterPstn = new RechargeHistoryAdapter(getActivity(), pstnList,
                                    new RechargeHistoryAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Plan plan) {
                                        }
                                    });
                            recycler_pstn_recharge.setAdapter(listAdapterPstn);

                        }
                    } else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
                        String errorMesg = "";
                        if (jsonObject.has("status_text")) {
                            errorMesg = jsonObject.getString("status_text");
                        }
                        Config.showWarningText(getActivity(), "Error", errorMesg);
                    }
                } catch (Exception exe) {
                    try {
                        exe.printStackTrace();
                        Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            try {

                // Runs after every branch above; if the views are missing, the exception is only
                // printed.
                parent_layout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

}
