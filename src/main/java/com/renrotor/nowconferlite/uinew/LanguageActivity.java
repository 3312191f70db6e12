/*
 * Shows a fixed list of language names in a RecyclerView, where exactly one row at a time shows a
 * checked radio button. The adapter tracks the chosen row in its selected index, which starts at
 * 0. It also keeps every radio it has bound, so a tap can clear all of them before marking the
 * tapped row. The choice stays inside the adapter and is not stored or applied here. The back
 * image leaves through onBackPressed.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends AppCompatActivity {

	/**
	 * The array order is the row order, so "English US" at index 0 is selected first.
	 */
	private String[] arr = { "English US", "Spanish",
			"Hindi", "Arabic", "Portuguese", "Bengali", "Russian" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		setStatusBarGradiant(this);

		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		LanguageAdapter adapter = new LanguageAdapter(arr);
		mRecyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		ImageView back_header = (ImageView) findViewById(R.id.back_header);
		back_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	class LanguageAdapter extends
			RecyclerView.Adapter<LanguageAdapter.MyViewHolder> {
		private String[] dataSet = null;
		/**
		 * Holds each radio button passed to onBindViewHolder, and a tap clears all of them.
		 * Recycled holders are added again on each bind, so the same button can appear several
		 * times. Clearing it twice has the same effect as once.
		 */
		List<RadioButton> list = null;
		/**
		 * The adapter position of the checked row. onBindViewHolder compares against it, so a row
		 * keeps its checked state after scrolling and rebinding.
		 */
		int selected = 0;

		public LanguageAdapter(String[] data) {
			dataSet = data;
			list = new ArrayList<RadioButton>();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder  {
			LinearLayout layout = null;
			TextView textview;
			RadioButton radiobutton = null;

			public MyViewHolder(View itemView) {
				super(itemView);
				layout =(LinearLayout) itemView.findViewById(R.id.layout);
				textview = (TextView) itemView.findViewById(R.id.textview);
				radiobutton = (RadioButton) itemView.findViewById(R.id.radiobutton);
			}

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_layout,parent, false);
			return new MyViewHolder(textView);
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			final TextView textview = holder.textview; // get the reference of
														// item view
			final RadioButton radiobutton = holder.radiobutton;
			textview.setText(dataSet[position]); // display the text

			// Only the selected row, row 0 at first, shows a checked radio. Other rows hide theirs
			// with INVISIBLE rather than GONE, so the row keeps its layout.
			if (position != selected) {
				holder.radiobutton.setChecked(false);
				holder.radiobutton.setVisibility(View.INVISIBLE);
			} else {
				holder.radiobutton.setVisibility(View.VISIBLE);
				holder.radiobutton.setChecked(true);
			}
			// Registers this row's radio so a later tap on any row can hide it.
			list.add(holder.radiobutton);

			// A tap hides and unchecks every tracked radio, then records this position and shows
			// the row's own radio. For example, tapping row 3 while row 0 is chosen hides row 0's
			// radio, sets selected to 3, and shows row 3 checked.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list != null && (list.size() > 0)) {
						for (RadioButton temp : list) {
							if (temp != null) {
								temp.setChecked(false);
								temp.setVisibility(View.INVISIBLE);
							}
						}
					}
					selected = position;
					holder.radiobutton.setVisibility(View.VISIBLE);
					holder.radiobutton.setChecked(true);
				}
			});

		}

		@Override
		public int getItemCount() {
			return dataSet.length;
		}
	}

	@TargetApi(21)
	public static void setStatusBarGradiant(Activity activity) {

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			Drawable background = new ColorDrawable(activity.getResources()
					.getColor(R.color.colorPrimary));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(
					R.color.colorPrimary));
			window.setNavigationBarColor(activity.getResources().getColor(
					R.color.black));
		}

	}

}
