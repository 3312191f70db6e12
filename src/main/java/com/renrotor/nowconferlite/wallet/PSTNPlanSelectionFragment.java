/*
 * Loads the PSTN plans priced in the stored currency and shows them in a two-column grid.
 * onCreateView wires the views, shows a progress view and starts a thread that calls getAllPlans,
 * which hands callbackGetPlans to VolleyRequest. The callback parses the response into list,
 * attaches a PSTNPlanAdapter, and finally swaps the progress view back to the content on the UI
 * thread. Item taps reveal Pay Now and forward the plan to the host. Pay Now taps call the host's
 * OnPayNowClick, so the host must implement OnPSTNPlanSelectionListener.
 */
package com.renrotor.nowconferlite.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.GridSpaceItemDecoration;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.walletadapter.PSTNPlanAdapter;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSTNPlanSelectionFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. Both the item-tap and Pay Now handlers call through
     * it.
     */
    private OnPSTNPlanSelectionListener onPlanSelectionListener;

    private GridLayoutManager mLayoutManager;
    private RecyclerView recyclerView;


    /**
     * Filled by the response callback. This same list object is handed to each adapter the
     * callback creates.
     */
    private ArrayList<Plan> list = new ArrayList<>();
    private PSTNPlanAdapter listAdapter;
    private View view;
    /**
     * Made visible by the first item tap.
     */
    private TextView txtPayNow;

    private LinearLayout parent_layout;
    private View progresslayout;

    public PSTNPlanSelectionFragment() {
        // Required empty public constructor
    }


    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, so later
     * callbacks can assume it is present.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPSTNPlanSelectionListener) {
            onPlanSelectionListener = (OnPSTNPlanSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + "must implement OnPlanSelectionListener");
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
     * Inflates the layout and sets up the grid and the Pay Now handler. It then starts the plan
     * request and hides the content behind the progress view until the callback's finally block
     * reverses that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_pstn_plan_selection, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_plan);
        txtPayNow = (TextView) view.findViewById(R.id.txt_pay_now);

        progresslayout = (View) view.findViewById(R.id.progresslayout);
        parent_layout = (LinearLayout) view.findViewById(R.id.parent_layout);


        // The second argument is the span count, so plans appear two per row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(30));
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);


        txtPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlanSelectionListener.OnPayNowClick();
            }
        });

        // getAllPlans is started on a new background thread; the result arrives later through
        // callbackGetPlans.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllPlans();
            }
        }).start();


        // Shows the progress view and removes the content from the layout; errors finding these
        // views are swallowed.
        try {
            progresslayout.setVisibility(View.VISIBLE);
            parent_layout.setVisibility(View.GONE);
        } catch (Exception e) {

        }


        // Adds a ripple overlay at 20% alpha to the Pay Now button; hover ripples are off.
        MaterialRippleLayout.on(txtPayNow)
                .rippleColor(getResources().getColor(R.color.ripplecolor))
                .rippleAlpha(0.2f)
                .rippleOverlay(true)
                .rippleHover(false)
                .create();

        return view;
    }

    /**
     * Sends an empty JSON body with a query string such as "?currency=EUR", using "USD" when no
     * currency is stored. The outcome is delivered to callbackGetPlans.
     */
    private void getAllPlans() {
        try {
            JSONObject jobj = new JSONObject();

            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            String currency = securedSharedPreferences.getString("currency", "USD");
            String queryParam = "?currency=" + currency;

            new VolleyRequest().makeJsonObjectRequestOTPGetRevisit(getActivity(), jobj, "getAllPlans", "user/", "PSTNPlanSelectionFragment", queryParam, callbackGetPlans);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the plan-list response by status code, then by the JSON "status" field. The finally
     * block restores the content view for every outcome.
     */
    ApiResultCallback callbackGetPlans = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String result, int StatusCode) {
            try {
                switch (StatusCode) {
                    // A 410 status shows nothing, but the finally block still hides the progress
                    // view.
                    case HttpURLConnection.HTTP_GONE:

                        break;
                    // A 303 or 400 status shows the generic error warning without parsing the
                    // body.
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        try {
                            Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        try {
                            Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Any other status code is treated as a JSON body to parse.
                    default:
                        try {
                            JSONObject jsonObject = new JSONObject(result);


                            String status = "";

                            if (jsonObject.has("status")) {
                                status = jsonObject.getString("status");
                            }


                            // The list is emptied before the status is checked, so error responses
                            // and failed parses leave it empty.
                            list.clear();

                            // The status is compared case-insensitively, so "SUCCESS" also counts.
                            // Only a success status with a non-empty "data" object builds plans.
                            if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {

                                JSONObject dataObj = null;
                                JSONArray data_plans = null;
                                JSONArray pstn_plans = null;

                                if (jsonObject.has("data")) {
                                    dataObj = jsonObject.getJSONObject("data");
                                }


                                if (dataObj != null && dataObj.length() > 0) {

                                    // Both arrays are read, but only pstn_plans is turned into
                                    // Plan rows.
                                    if (dataObj.has("data_plans")) {
                                        data_plans = dataObj.getJSONArray("data_plans");
                                    }
                                    if (dataObj.has("pstn_plans")) {
                                        pstn_plans = dataObj.getJSONArray("pstn_plans");
                                    }

                                    int size_data_plans = 0;

                                    if (data_plans != null) {
                                        size_data_plans = data_plans.length();
                                    }

                                    list.clear();

                                    //pstn plans
                                    if (pstn_plans != null && pstn_plans.length() > 0) {
                                        // Each non-empty row becomes one Plan. For example,
                                        // {"pstn_plan_id":"7","amount":"10","converted_amount":"9.5"}
                                        // yields a plan with id "7", recharge amount "10" and
                                        // converted amount "9.5".
                                        for (int i = 0; i < pstn_plans.length(); i++) {
                                            JSONObject objRow = pstn_plans.getJSONObject(i);

                                            if (objRow != null && objRow.length() > 0) {
                                                // A missing field stays an empty string. A plan with
                                                // a missing amount is later ignored by a host that
                                                // rejects blank amounts, such as
                                                // PSTNPlanSelectionActivity.
                                                String pstn_plan_id = "";
                                                String amount = "";
                                                String converted_amount = "";
                                                if (objRow.has("pstn_plan_id")) {
                                                    pstn_plan_id = objRow.getString("pstn_plan_id");
                                                }
                                                if (objRow.has("amount")) {
                                                    amount = objRow.getString("amount");
                                                }
                                                if (objRow.has("converted_amount")) {
                                                    converted_amount = objRow.getString("converted_amount");
                                                }
                                                Plan plan = new Plan();
                                                plan.setPlan_id(pstn_plan_id);
                                                plan.setRecharge_amount(amount);
                                                plan.setConverted_amount(converted_amount);

                                                list.add(plan);
                                            }
                                        }
                                    }

                                    // An adapter is created only when at least one plan was
                                    // parsed; otherwise the grid keeps whatever adapter it had.
                                    if (list != null && list.size() > 0) {

                                        listAdapter = new PSTNPlanAdapter(getActivity(), list, new PSTNPlanAdapter.OnPSTNItemClickListener() {
                                            @Override
                                            public void onPSTNItemClick(Plan item) {
                                                // The first tap reveals Pay Now, and every tap
                                                // forwards the plan so the host can replace its
                                                // selection.
                                                txtPayNow.setVisibility(View.VISIBLE);
                                                onPlanSelectionListener.OnPSTNPlanSelection(item);
                                            }
                                        }, PSTNLayout.Grid);

                                        recyclerView.setAdapter(listAdapter);

                                    }

                                }


                            } else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {


                                // An "error" status shows the server's status_text under the title
                                // "Error". It shows an empty message when that field is absent.
                                String status_text = "";

                                if (jsonObject.has("status_text")) {
                                    status_text = jsonObject.getString("status_text");
                                }

                                String title = "Error";
                                String messsge = status_text;
                                Config.showWarningText(getActivity(), title, messsge);

                            }


                        } catch (Exception e) {

                            e.printStackTrace();

                            // Malformed JSON or a missing expected type lands here and shows a
                            // "Failure" warning with the generic error text.
                            Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                        }
                        break;
                }
            } catch (Exception e) {
                // Catches anything thrown outside the per-case handlers so the finally block still
                // runs.
                e.printStackTrace();
            } finally {
                // Runs for every outcome, including caught errors, to hide the progress view and
                // show the content while the fragment is still attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progresslayout.setVisibility(View.GONE);
                                parent_layout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * The host's contract. OnPSTNPlanSelection fires on every grid item tap and OnPayNowClick on
     * every Pay Now tap, with no check that a plan was chosen first.
     */
    public interface OnPSTNPlanSelectionListener {
        void OnPSTNPlanSelection(Plan plan);

        void OnPayNowClick();
    }
}
