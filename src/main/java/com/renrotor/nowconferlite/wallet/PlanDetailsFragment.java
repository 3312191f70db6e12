/*
 * Builds the screen that shows one chosen plan: its price, an optional local-currency price, its
 * description lines and a horizontal row of PSTN packs that can be added on top. The plan object
 * and the pack list arrive through the static setPlanObject before the view is built, while the
 * large price text comes from the AMOUNT argument read in onCreate. Picking a pack recomputes the
 * totals kept in amount and converted_amount and stores the pack in the static pstnPlan. Tapping
 * the total turns those values into a charge URL and extras for RechargeActivity. The host must
 * implement the listener interface, or attaching throws.
 */
package com.renrotor.nowconferlite.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.priceformat.PriceFormat;
import com.renrotor.nowconferlite.utils.HorizontalSpaceItemDecoration;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.walletadapter.PSTNPlanAdapter;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the details of the selected plan together with the optional PSTN packs.
 * Activities that contain this fragment must implement the
 * {@link OnPlanDetailsFragmentInteractionListener} interface.
 */
public class PlanDetailsFragment extends Fragment {
    /**
     * Keys for the argument strings read in onCreate; they are the same names
     * PlanSelectionActivity uses for its intent extras.
     */
    public static final String ARG_PLAN = "PLAN";
    public static final String ARG_AMOUNT = "AMOUNT";
    public static final String ARG_PLAN_ID = "PLAN_ID";
    public static final String ARG_PLAN_MINUTES = "PLAN_MINUTES";

    /**
     * Hold the four argument strings in key order: plan name, amount, plan id and minutes; each
     * stays null when no arguments were supplied.
     */
    private String mParam1;
    private String mParam2;
    private String mParam3;
    private String mParam4;
    private TextView txt_data_call,txt_plan_amount;
    private TextView txt_total,txt_plan_type;
    /**
     * amount is the USD total as text built from a double, e.g. "15.0", and stays empty until a
     * positive total is computed; converted_amount is the two-decimal local total, or empty.
     */
    private String amount="";
    private String converted_amount="";
    /**
     * Static so the selection screen can hand the plan over before this fragment exists; every
     * instance shares the value, and it keeps whatever was set last.
     */
    static Plan plan=null;
    /**
     * The PSTN packs shown in the horizontal row; they start as an empty list and are replaced by
     * setPlanObject.
     */
    static ArrayList<Plan> list=new ArrayList<>();
    private TextView txtPlanValue;
    private TextView txtPlanPreiod;
    /**
     * The pack picked in the row, or null; it is static and is cleared whenever the view is
     * rebuilt.
     */
    static Plan pstnPlan=null;
    private TextView txtBuyPSTNPack;
    private RecyclerView recyclerViewPSTNPacks;
    private LinearLayout linearBuyPSTNPackHolder;
    private PSTNPlanAdapter listAdapter;
    private LinearLayoutManager mLayoutManager;

    private OnPlanDetailsFragmentInteractionListener mListener;
    private View view;
    private LinearLayout plan_details_ll;
    /**
     * Currency code from secure preferences, defaulting to "USD"; any other non-blank code turns
     * on the local-price text.
     */
    String currency="";
    public PlanDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the plan and its packs in the shared static fields; it must run before onCreateView,
     * which reads plan and hands list to the adapter.
     */
    public static void setPlanObject(Plan plan1,ArrayList<Plan> list1)
    {
        plan=plan1;
        list=list1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four mParam fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PLAN);
            mParam2 = getArguments().getString(ARG_AMOUNT);
            mParam3 = getArguments().getString(ARG_PLAN_ID);
            mParam4 = getArguments().getString(ARG_PLAN_MINUTES);

        }
    }
    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_plan_details, container, false);
        // Drops a pack chosen on an earlier visit, so the total and charge URL start from the plan
        // alone.
        pstnPlan=null;
        txt_total=(TextView)view.findViewById(R.id.txt_total);
        txt_data_call=(TextView)view.findViewById(R.id.txt_data_call);
        txtPlanValue=(TextView)view.findViewById(R.id.txt_plan_value);
        txtPlanPreiod=(TextView)view.findViewById(R.id.txt_plan_period);
        txtBuyPSTNPack=(TextView)view.findViewById(R.id.txt_buy_pstn_packs);
        linearBuyPSTNPackHolder=(LinearLayout)view.findViewById(R.id.linear_buy_pstn_holder);
        recyclerViewPSTNPacks=(RecyclerView)view.findViewById(R.id.recycler_pstn_plan);

        txt_plan_amount=(TextView)view.findViewById(R.id.txt_plan_amount);
        txt_plan_type=(TextView)view.findViewById(R.id.txt_plan_type);
        plan_details_ll=(LinearLayout)view.findViewById(R.id.plan_details_ll);
        currency = NowConferApplication.getSecuredSharedPreferences().getString("currency","USD");

        PriceFormat.getFormattedSpannedStringLarge("$" + mParam2, mParam2.length(), 0).toString();
        // The local price shows only when the currency is set and is not USD, and the plan's
        // converted amount is neither blank nor "0". The same test is repeated wherever a
        // converted price is built. For example, currency "INR" with converted amount "1234.5"
        // shows "INR 1234.50".
        if(currency != null && !currency.trim().equals("") && !currency.trim().equals("USD") && plan != null && plan.getConverted_amount() != null && !plan.getConverted_amount().trim().equals("") && !plan.getConverted_amount().trim().equals("0")) {
            String converted = plan.getConverted_amount();
            // If conversion or formatting throws, the unformatted converted string set just above
            // is shown instead.
            try {
                converted = String.format("%.2f", Double.valueOf(Utility.convertStringToDouble(plan.getConverted_amount())));
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            txt_plan_amount.setText(currency + " " + converted);
            txt_plan_amount.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_plan_amount.setVisibility(View.GONE);
        }
        // The large figure is the AMOUNT argument with a dollar sign in front, not the plan's
        // recharge amount.
        txtPlanValue.setText(PriceFormat.getFormattedSpannedStringLarge("$" + mParam2, mParam2.length(), 0));
        txtPlanPreiod.setText("/"+getActivity().getString(R.string.month));
        // The plan-type label keeps its layout text unless the plan has a non-blank name.
        if(plan !=null && plan.getPlan_name() !=null && !plan.getPlan_name().trim().equalsIgnoreCase(""))
        {
            txt_plan_type.setText(plan.getPlan_name());
        }
        // Replace the first three characters of the layout text with the plan's minutes
        String text=txt_data_call.getText().toString();
        // For a layout text of three placeholder characters followed by " minutes" and data
        // minutes "300", the label becomes "300 minutes". The layout text must be at least three
        // characters long, or substring throws.
        String textToBeDisplayed=plan.getData_minutes()+text.substring(3,text.length());
        txt_data_call.setText(textToBeDisplayed);
        // Reveals the pack row and hides the link itself. The GONE check means it acts only once,
        // since nothing here hides the row again.
        txtBuyPSTNPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(linearBuyPSTNPackHolder.getVisibility() == View.GONE) {
                    linearBuyPSTNPackHolder.setVisibility(View.VISIBLE);
                    txtBuyPSTNPack.setVisibility(View.GONE);
                }
            }
        });

        // A horizontal row with 20 spacing units between items; the adapter lays items out with
        // PSTNLayout.Linear.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerViewPSTNPacks.setLayoutManager(mLayoutManager);
        recyclerViewPSTNPacks.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPSTNPacks.addItemDecoration(new HorizontalSpaceItemDecoration(20));
        recyclerViewPSTNPacks.setHasFixedSize(true);
        // Total on a pack click: the plan's recharge amount plus the pack's, when the pack has
        // one. For a plan "10" and a pack "5" the sum is 15.0, so amount becomes "15.0" and the
        // total reads "Amount  $15.0". Nothing changes when the plan's amount is blank or the sum
        // is not positive. A null pack leaves the plan amount alone.
        listAdapter=new PSTNPlanAdapter(getActivity(), list, new PSTNPlanAdapter.OnPSTNItemClickListener() {
            @Override
            public void onPSTNItemClick(Plan pstnplan) {
                if(plan !=null)
                {
                    if(plan.getRecharge_amount() !=null && !plan.getRecharge_amount().trim().equalsIgnoreCase(""))
                    {
                        double amountSelected=Utility.convertStringToDouble(plan.getRecharge_amount());
                        if(pstnplan !=null)
                        {
                            if(pstnplan.getRecharge_amount() !=null && !pstnplan.getRecharge_amount().trim().equalsIgnoreCase(""))
                            {
                                amountSelected =amountSelected + Utility.convertStringToDouble(pstnplan.getRecharge_amount());
                            }
                        }
                        if(amountSelected >0)
                        {
                            // Remembers the pack so its id is appended to the charge URL when the
                            // total is tapped.
                            PlanDetailsFragment.pstnPlan=pstnplan;
                            amount=""+amountSelected;
                            String txt= "Amount  $"+amountSelected;
                            if(currency != null && !currency.trim().equals("") && !currency.trim().equals("USD") && plan != null && plan.getConverted_amount() != null && !plan.getConverted_amount().trim().equals("") && !plan.getConverted_amount().trim().equals("0")){
                                String converted="";
                                try{
                                    // The local total adds the pack's and the plan's converted
                                    // amounts. If the sum is not positive or anything throws,
                                    // converted stays empty and the text ends with only the
                                    // currency code and a space.
                                    double amount=Utility.convertStringToDouble(""+pstnplan.getConverted_amount()) +Utility.convertStringToDouble(""+plan.getConverted_amount()) ;
                                    if(amount >0)
                                    {
                                        converted =String.format("%.2f",Double.valueOf(amount));
                                    }
                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                txt = txt + " / "+currency + " " + converted;
                                // Set only in this non-USD branch, so with USD it stays empty.
                                converted_amount =  converted;
                            }

                            txt_total.setText(txt);
                        }

                    }
                }
            }
        },PSTNLayout.Linear);
        recyclerViewPSTNPacks.setAdapter(listAdapter);

       // Initial total before any pack is picked: the plan's recharge amount alone, e.g. "10"
       // gives amount "10.0" and "Amount $10.0". With no positive amount, amount stays empty and
       // the total text keeps its layout value.
       if(plan !=null && plan.getRecharge_amount() !=null && !plan.getRecharge_amount().trim().equalsIgnoreCase(""))
       {
           double am =Utility.convertStringToDouble(plan.getRecharge_amount());

           if(am>0)
           {
               amount=""+am;
               String txt= "Amount $"+am;
               if(currency != null && !currency.trim().equals("") && !currency.trim().equals("USD") && plan != null && plan.getConverted_amount() != null && !plan.getConverted_amount().trim().equals("") && !plan.getConverted_amount().trim().equals("0")){
                   String converted=plan.getConverted_amount();
                   try{
                      // Same fallback as above: a failed conversion leaves the raw converted
                      // string.
                      converted =String.format("%.2f",Double.valueOf(Utility.convertStringToDouble(plan.getConverted_amount())));
                   }catch (Exception e)
                   {
                       e.printStackTrace();
                   }
                   txt = txt + " / "+currency + " " + converted;
                   converted_amount= converted;
               }
               txt_total.setText(txt);
           }
       }
        // Builds the charge URL from the plan id, a fixed USD currency, the employee id from
        // preferences ("" when unset) and the USD amount. The pack id is appended only when a pack
        // with a non-blank id was picked. For plan "7", employee "42", amount "15.0" and pack "3",
        // the query ends "dataPlanId=7&currency=USD&userId=42&amount=15.0&pstnPlanId=3". The same
        // values also go as separate extras, with pstnPlanId "" when no pack is chosen.
        txt_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String employeeId = NowConferApplication.getSecuredSharedPreferences().getString("employee_id","");
                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                String URL="https://billing.example:8081/charge?dataPlanId="+plan.getPlan_id()+"&currency=USD&userId="+employeeId+"&amount="+amount;
                if(pstnPlan !=null && pstnPlan.getPlan_id() !=null && !pstnPlan.getPlan_id().trim().equalsIgnoreCase(""))
                {
                    URL=URL+"&pstnPlanId="+pstnPlan.getPlan_id();
                }
                intent.putExtra("urlGenerated",URL);
                intent.putExtra("totalamount",amount);
                intent.putExtra("converted_amount",converted_amount);
                intent.putExtra("dataPlanId",plan.getPlan_id());
                intent.putExtra("currency",currency);
                intent.putExtra("pstnPlanId",pstnPlan==null?"":pstnPlan.getPlan_id());
                startActivity(intent);
            }
        });

        try {
            // A description that is blank or the literal text "null" adds no rows.
            if(plan != null && plan.getDescription() != null && !plan.getDescription().trim().equalsIgnoreCase("") && !plan.getDescription().trim().equalsIgnoreCase("null"))
            {
                // The description is a JSON object of key -> comma separated values
                String html=plan.getDescription();

                JSONObject jsonObject = new JSONObject(html);
                if(jsonObject.length() > 0) {
                    JSONArray names = jsonObject.names();
                    if (names != null && names.length() > 0) {
                        for (int i = 0; i < names.length(); i++) {
                            String key = names.getString(i);
                            String val = jsonObject.getString(key);
                            // Only keys with a non-blank value get a row in plan_details_ll.
                            if (key != null && val != null && !key.trim().equalsIgnoreCase("") && !val.trim().equalsIgnoreCase("")) {

                                    View child = inflater.inflate(R.layout.plan_details_tv, null);
                                    if (child != null) {
                                        TextView txtKey = (TextView) child.findViewById(R.id.txt_key);
                                        TextView txtVal = (TextView) child.findViewById(R.id.txt_val);
                                        if (txtKey != null && txtVal != null) {
                                            // Each comma-separated part goes on its own line. For
                                            // example, "HD,Recording" becomes "HD\nRecording".
                                            String[] splittedVal = val.split(",");
                                            String value = "";
                                            if (splittedVal != null && splittedVal.length > 0) {
                                                for (String spl : splittedVal) {
                                                    value = value + spl + "\n";
                                                }
                                            }
                                            // Removes the newline added after the last part.
                                            if (value.endsWith("\n")) {
                                                value = value.substring(0, value.length() - 1);
                                            }
                                            txtKey.setText(key);
                                            txtVal.setText(value);
                                            plan_details_ll.addView(child);
                                        }
                                    }
                            }
                        }
                    }
                }


            }
        }
        catch (Exception exce)
        {
            // A malformed description is ignored
        }

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other host makes attaching throw.
        if (context instanceof OnPlanDetailsFragmentInteractionListener) {
            mListener = (OnPlanDetailsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlanDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so the fragment holds no activity after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnPlanDetailsFragmentInteractionListener {
        void onPlanDetailsFragmentInteraction(Uri uri);
    }
}
