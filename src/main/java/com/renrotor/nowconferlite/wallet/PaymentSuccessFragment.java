package com.renrotor.nowconferlite.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrotor.nowconferlite.R;

/**
 * Tells the user that the payment went through. Its button reports to the host activity, which
 * goes back to the home screen.
 * Activities that contain this fragment must implement the
 * {@link OnPaymentSuccessFragmentInteractionListener} interface.
 */
public class PaymentSuccessFragment extends Fragment {

    private OnPaymentSuccessFragmentInteractionListener mListener;
    private View view;

    public PaymentSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payment_success, container, false);

        View btnContinue = view.findViewById(R.id.btn_payment_success_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPaymentSuccessFragmentInteraction();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails at attach time.
        if (context instanceof OnPaymentSuccessFragmentInteractionListener) {
            mListener = (OnPaymentSuccessFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPaymentSuccessFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity: called when the user is done with the success screen.
     */
    public interface OnPaymentSuccessFragmentInteractionListener {
        void onPaymentSuccessFragmentInteraction();
    }
}
