/*
 * Loads the plans the user can buy from the server and lists them so one can be picked, then hands
 * the pick back to the host activity. onCreateView wires up the list and header, shows the
 * progress view, and starts a background thread that calls getAllPlans. The reply goes to
 * callbackGetPlans, which parses two plan arrays into the list and pstn_list fields and builds the
 * adapter. A tap on a row passes the chosen plan plus the whole pstn_list to the
 * OnPlanSelectionListener that onAttach took from the host. The plan id given in the activity's
 * intent is left out of the list.
 */
package com.renrotor.nowconferlite.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.DividerItemDecoration;
import com.renrotor.nowconferlite.utils.VerticalSpaceItemDecoration;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.walletadapter.PlanListAdapter;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanSelectionActivityFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private PlanListAdapter listAdapter;
    /**
     * Data plans shown in the list; cleared and refilled on each successful parse and handed to
     * the adapter by reference.
     */
    private ArrayList<Plan> list=new ArrayList<>();

    private OnPlanSelectionListener onPlanSelectionListener;
    private LinearLayout parent_layout;
    private TextView txt_user_name;
    private View progressLayout;
    /**
     * Plan id to hide from the list, read from the host intent's selected_plan_id extra in
     * onCreateView; it becomes null when the extra is absent, which the filter treats the same as
     * blank.
     */
    private String selectedPlanId="";
    /**
     * Plans from the pstn_plans array; they are not shown in this list, but this same instance is
     * passed along with every selection.
     */
    private ArrayList<Plan> pstn_list=new ArrayList<>();

    public PlanSelectionActivityFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPlanSelectionListener) {
            onPlanSelectionListener = (OnPlanSelectionListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + "must implement OnPlanSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onPlanSelectionListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the plan request with an empty JSON body and the stored currency as a query string,
     * e.g. a stored "EUR" gives "?currency=EUR" and a missing value gives "?currency=USD".
     * Exceptions are swallowed, so a failure to start the request shows nothing to the user.
     */
    private void getAllPlans()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                String plan = "?currency=" + NowConferApplication.getSecuredSharedPreferences().getString("currency", "USD");

                new VolleyRequest().makeJsonObjectRequestOTPGetRevisit(getActivity(), jsonObject, "getAllPlans", "user/", PlanSelectionActivityFragment.class.getSimpleName(), plan, callbackGetPlans);

            } catch (Exception ex) {}
        } catch (Exception ex){}
    }

    /**
     * Handles the plan reply: 410 is ignored, 303 and 400 show a generic error, and any other code
     * is parsed as JSON whose status field is either success or error.
     */
    ApiResultCallback callbackGetPlans = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String response, int status_code) {
            JSONObject jsonResult = null;
            try {
                // The 410 reply arrives on the worker thread that asked for the plans, so the
                // content is shown on the main thread, while the fragment is still attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                            parent_layout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Apart from the view toggle above, a 410 gets no handling.
                if (status_code == 410) {
                } else {
                    if (status_code == 303 || status_code == 400) {

                        try {
                            Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        String status = "";
                        try {
                            jsonResult = new JSONObject(response);
                            if (jsonResult.has("status"))
                                status = jsonResult.getString("status");

                            // Cleared before the status is checked, so an error reply empties the
                            // list as well.
                            list.clear();

                            if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                                JSONObject jsonObject = null;
                                if (jsonResult.has("data"))
                                    jsonObject = jsonResult.getJSONObject("data");

                                // A missing or empty data object leaves list empty and sets no
                                // adapter.
                                if (jsonObject != null && jsonObject.length() > 0) {
                                    JSONArray arr_plans = null;
                                    JSONArray arr_pstn_plans = null;

                                    if (jsonObject.has("data_plans"))
                                        arr_plans = jsonObject.getJSONArray("data_plans");

                                    if (jsonObject.has("pstn_plans"))
                                        arr_pstn_plans = jsonObject.getJSONArray("pstn_plans");

                                    if(arr_plans!=null && arr_plans.length()>0) {
                                        for (int i = 0; i < arr_plans.length(); i++) {
                                            JSONObject obj_plan = arr_plans.getJSONObject(i);

                                            if (obj_plan != null && obj_plan.length() > 0) {
                                                // Each field defaults to an empty string when its
                                                // key is missing.
                                                String plan_id = "", plan_name = "", data_minutes = "", pstn_minutes = "", validity_days = "", recharge_amount = "", converted_amount = "", description = "";

                                                if (obj_plan.has("plan_id"))
                                                    plan_id = obj_plan.getString("plan_id");

                                                if (obj_plan.has("plan_name"))
                                                    plan_name = obj_plan.getString("plan_name");

                                                if (obj_plan.has("data_minutes"))
                                                    data_minutes = obj_plan.getString("data_minutes");

                                                if (obj_plan.has("pstn_minutes"))
                                                    pstn_minutes = obj_plan.getString("pstn_minutes");

                                                if (obj_plan.has("validity_days"))
                                                    validity_days = obj_plan.getString("validity_days");

                                                if (obj_plan.has("recharge_amount"))
                                                    recharge_amount = obj_plan.getString("recharge_amount");

                                                if (obj_plan.has("converted_amount"))
                                                    converted_amount = obj_plan.getString("converted_amount");

                                                if (obj_plan.has("description"))
                                                    description = obj_plan.getString("description");

                                                // Keeps a plan only if its id is non-blank and does
                                                // not match selectedPlanId, which is trimmed and
                                                // compared case-insensitively. E.g. with
                                                // selectedPlanId " 3" and ids "1", "3", "" and "5",
                                                // the list gets 1 and 5; with selectedPlanId null or
                                                // blank, every non-blank id is kept.
                                                if (plan_id != null && !plan_id.trim().equalsIgnoreCase("") && (selectedPlanId != null && !selectedPlanId.trim().equalsIgnoreCase("") && selectedPlanId.trim().equalsIgnoreCase(plan_id)) == false) {
                                                    Plan plan = new Plan();
                                                    plan.setData_minutes(data_minutes);
                                                    plan.setPlan_id(plan_id);
                                                    plan.setPlan_name(plan_name);
                                                    plan.setPstn_minutes(pstn_minutes);
                                                    plan.setValidity_days(validity_days);
                                                    plan.setRecharge_amount(recharge_amount);
                                                    plan.setConverted_amount(converted_amount);
                                                    plan.setDescription(description);
                                                    list.add(plan);
                                                }

                                            }
                                        }

                                    }

                                    // Cleared right before refilling, so it holds only the plans
                                    // from the latest reply that had data.
                                    pstn_list.clear();
                                    if(arr_pstn_plans!=null && arr_pstn_plans.length()>0) {
                                        for (int i = 0; i < arr_pstn_plans.length(); i++) {
                                            JSONObject obj_plan = arr_pstn_plans.getJSONObject(i);

                                            // Unlike data plans, these entries are kept even with
                                            // a blank id and are not filtered by selectedPlanId;
                                            // the amount key fills recharge_amount.
                                            if (obj_plan != null && obj_plan.length() > 0) {
                                                String pstn_plan_id = "",recharge_amount="",converted_amount="";

                                                if (obj_plan.has("pstn_plan_id"))
                                                    pstn_plan_id = obj_plan.getString("pstn_plan_id");

                                                if (obj_plan.has("amount"))
                                                    recharge_amount = obj_plan.getString("amount");

                                                if (obj_plan.has("converted_amount"))
                                                    converted_amount = obj_plan.getString("converted_amount");

                                                Plan plan = new Plan();
                                                plan.setPlan_id(pstn_plan_id);
                                                plan.setRecharge_amount(recharge_amount);
                                                plan.setConverted_amount(converted_amount);

                                                pstn_list.add(plan);
                                            }
                                        }

                                    }


                                    // An empty list gets no new adapter, so the RecyclerView keeps
                                    // its earlier adapter, if any.
                                    if (list != null && list.size() > 0) {
                                        listAdapter = new PlanListAdapter(getActivity(), list, new PlanListAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(Plan plan) {
                                                // Passes the tapped plan and the shared pstn_list
                                                // instance to the host set in onAttach.
                                                onPlanSelectionListener.OnPlanSelection(plan, pstn_list);
                                            }
                                        });
                                        recyclerView.setAdapter(listAdapter);

                                        try {
                                            // Repeats the view toggle from the start of the
                                            // callback, in its own try so that a failure here does
                                            // not reach the outer catch that shows the failure
                                            // warning.
                                            progressLayout.setVisibility(View.GONE);
                                            parent_layout.setVisibility(View.VISIBLE);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                }

                            } else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
                                // status_text defaults to empty, so an error reply without it
                                // shows the Error title with an empty message.
                                String status_text = "";
                                if (jsonResult.has("status_text"))
                                    status_text = jsonResult.getString("status_text");


                                Config.showWarningText(getActivity(), "Error", status_text);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // JSON parse failures and any other exception in this branch end up
                            // here and show the generic failure text.
                            Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_plan_selection, container, false);

        recyclerView=(RecyclerView) view.findViewById(R.id.recycler_plan);
        txt_user_name=(TextView) view.findViewById(R.id.txt_user_name);
        progressLayout = view.findViewById(R.id.progressLayout);
        parent_layout=(LinearLayout) view.findViewById(R.id.parent_layout);

        mLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext());

        // Read before the request thread starts, so the filter in callbackGetPlans already sees
        // this value.
        selectedPlanId=getActivity().getIntent().getStringExtra("selected_plan_id");

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(40));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        // Shows only the first word of the stored first name followed by a comma, e.g. "Ann Marie"
        // gives "Ann, "; a blank name leaves the header text as the layout set it.
        String first_name= NowConferApplication.getSecuredSharedPreferences().getString("first_name","");
        if(first_name!=null) {
            try {
                if (!(first_name.trim().equalsIgnoreCase("")))
                    txt_user_name.setText(first_name.split(" ")[0] + ", ");
            }catch (Exception ex){}
        }

        try
        {
            // Progress is shown and content hidden until the reply arrives; callbackGetPlans
            // reverses this.
            progressLayout.setVisibility(View.VISIBLE);
            parent_layout.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The request starts off the main thread; onCreateView returns at once and the result
        // arrives through callbackGetPlans.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getAllPlans();
            }
        }).start();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Implemented by the host activity; it receives the tapped data plan together with every
     * parsed pstn plan.
     */
    public interface OnPlanSelectionListener {
        public void OnPlanSelection(Plan plan,ArrayList<Plan> pstn_list);
    }

}
