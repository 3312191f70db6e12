package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public class MyContactsFragmentEnterprise extends Fragment {

	String conf_type = "audio";

	public static int maxParticipant = 1000;

	/**
	 * These lists are static, so every instance of this fragment and adapter shares one selection,
	 * and it outlives any single fragment.
	 */
	public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();

	public static ArrayList<Contact> listContacts = new ArrayList<Contact>();

	public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
	
	ArrayList<String> listAlreadyAddedInCall = new ArrayList<String>();

	SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

	public static boolean isPSTNEnabled;

	public static boolean typeInCall = true;

	static boolean disableRemoveParticipant = false;

	public class AdapterParticipants extends BaseAdapter implements SectionIndexer {

		/**
		 * This field hides the static listContacts of the enclosing fragment inside the adapter.
		 */
		ArrayList<Contact> listContacts;

		Context context;

		boolean isMultipleContacts;

		int positionOpened = -1;

		class ViewHolder {

			public TextView txtTitle, txtWebResource, txtMobileResource, txtHeader, txtSummary;

			public CheckBox checkbox;

			public ImageView imgWebResource, imgMobileResource, imgPlus;

			public View clickableLayout;

			View presenceLayout;

			public LinearLayout layout_presence, linear_layout;

			public ListView innerListView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			View view = null;

			if (convertView == null) {

				holder = new ViewHolder();

				if (isMultipleContacts) {

					view = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);

				} else {

					view = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);

				}

				// The holder starts empty and its views are looked up again on every bind below,
				// so recycled rows need no other setup.
				view.setTag(holder);

			} else {

				view = convertView;

				holder = (ViewHolder) view.getTag();

			}
			// Any exception while binding is only printed, and the row is still returned in
			// whatever state it was left.
			try {

				final Contact contact = listContacts.get(position);

				holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);

				holder.presenceLayout = view.findViewById(R.id.presenceLayout);

				holder.txtTitle = (TextView) view.findViewById(R.id.name);

				holder.txtHeader = (TextView) view.findViewById(R.id.header);

				holder.txtSummary = (TextView) view.findViewById(R.id.summary_text);

				holder.innerListView = (ListView) view.findViewById(R.id.innerListView);

				holder.layout_presence = (LinearLayout) view.findViewById(R.id.presenceLayout);

				holder.txtMobileResource = (TextView) view.findViewById(R.id.resource_text_mobile);

				holder.txtWebResource = (TextView) view.findViewById(R.id.resource_text_web);

				holder.imgMobileResource = (ImageView) view.findViewById(R.id.resourceMobile);

				holder.imgWebResource = (ImageView) view.findViewById(R.id.resourceWeb);

				holder.imgPlus = (ImageView) view.findViewById(R.id.imgPlus);

				holder.linear_layout = (LinearLayout) view.findViewById(R.id.linear_layout);

				holder.clickableLayout = view.findViewById(R.id.clickableLayout);

				holder.checkbox.setVisibility(View.VISIBLE);

				holder.innerListView.setVisibility(View.GONE);

				// Only the row at positionOpened shows its inner list, and -1 means none is open.
				// This has to be set on every bind because row views are recycled.
				if (position == positionOpened)
					holder.innerListView.setVisibility(View.VISIBLE);
				else
					holder.innerListView.setVisibility(View.GONE);

				// For a grouped contact the row's selected state is derived from its entries and
				// written back to the contact, overriding any value stored on it.
				if (contact.innerContacts.size() > 1) {

					// A grouped contact counts as selected when any of its entries is selected
					boolean isExpand = false;
					for (Contact contact1 : contact.innerContacts) {

						isExpand = contact1.isSelected;
						if (isExpand)

							break;

					}
					contact.isSelected = isExpand;

					holder.checkbox.setChecked(isExpand);

				} else

					holder.checkbox.setChecked(contact.isSelected);

				if (contact.innerContacts.size() > 1) {

					updateSummaryText(holder.txtSummary, contact.innerContacts);

				} else {

					String number = "";

					// The first phone number is preferred over the first email. An empty number
					// falls through to the email, and with neither the summary is empty.
					if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {

						number = contact.getPhoneNumbers().get(0).getNumber();

					} else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {

						number = contact.getEmails().get(0).getAddress();

					}

					if (contact.isSelected) {

						SpannableString spanString = new SpannableString(number);

						holder.txtSummary.setText(spanString);

					} else

						holder.txtSummary.setText(number);

				}

				// The checkbox only shows state. Taps go to clickableLayout, whose listener is the
				// one place a row's selection changes.
				holder.checkbox.setClickable(false);

				// In the single-contact list an unselected row hides its checkbox and uses a white
				// background, while a selected row is highlighted.
				if(!isMultipleContacts){
					
					if (holder.checkbox.isChecked()) {

						holder.checkbox.setVisibility(View.VISIBLE);

						holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));

						holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
					} else {

						holder.checkbox.setVisibility(View.GONE);

						holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));

						holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
					}
				}
				
				final ViewHolder finalViewHolder = holder;

				holder.clickableLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// For audio calls, a contact with at least one email skips both the
						// verified-number check and the PSTN check. Only phone-only contacts are
						// blocked.
						if (conf_type.equals("audio")) {

							if (!sp.getBoolean("num_verified", false) && !(contact.getEmails().size() > 0)) {

								SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT)
										.show();

								return;

							} else {

								if (!isPSTNEnabled && !(contact.getEmails().size() > 0)) {

									SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();

									return;

								}

							}

						}

						// The participant limit is only checked when adding. Unticking a row is
						// always allowed.
						if (!finalViewHolder.checkbox.isChecked()) {

							if (listSelectedContacts.size() >= maxParticipant) {

								SafeToast.makeText(context, "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call",
										Toast.LENGTH_SHORT).show();

								return;

							}
							
							if(disableRemoveParticipant){
								
								// While participants cannot be removed, those already in the call
								// count against the limit too. With the limit at 1000, 600
								// previous plus 400 selected gives 1000, so the add is refused.
								if(listPreviouslySelectedContacts!=null && listPreviouslySelectedContacts.size() >0 && ( listPreviouslySelectedContacts.size() + listSelectedContacts.size()) >=maxParticipant){
									
									SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call",
											Toast.LENGTH_SHORT).show();

									return;
								}
							}

						}

						// Video calls accept only NowConfer contacts, and this is checked only
						// when adding.
						if (conf_type.equals("video") && !finalViewHolder.checkbox.isChecked()) {

							if (!contact.isNowConferContact) {

								SafeToast.makeText(context, getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();

								return;

							}

						}

						// Grouped contacts are never toggled directly here. Both ticking and
						// unticking open their inner list instead.
						if (finalViewHolder.checkbox.isChecked()) {

							if (contact.innerContacts.size() > 1) {

								showInnerListView(contact, finalViewHolder.checkbox, finalViewHolder.innerListView, position);

								return;

							} else {

								// Removing from the list inside a for-each is only survivable
								// because the loop breaks right after; continuing to iterate would
								// throw ConcurrentModificationException. A match needs the same id
								// and the tapped contact still marked selected.
								for (Contact contact1 : listSelectedContacts) {

									if (contact1.getId() == contact.getId() && contact.isSelected) {

										listSelectedContacts.remove(contact1);

										contact.setSelected(false);

										break;

									}

								}

								if (!isMultipleContacts)

									positionOpened = -1;

								finalViewHolder.checkbox.setChecked(false);

								updateTotalParticipants();

								updateSummaryText(finalViewHolder.txtSummary, contact.innerContacts);

							}

						} else {

							if (contact.innerContacts.size() > 1) {

								showInnerListView(contact, finalViewHolder.checkbox, finalViewHolder.innerListView, position);

								return;

							}

							if (contact.getPhoneNumbers().size() > 0 && contact.getPhoneNumbers().get(0).getNumber() != null) {

								if (Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {

									SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();

									return;

								}

							}

							if (contact.getEmails().size() > 0) {

								if (contact.getEmails().get(0).getAddress() != null) {

									if (Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {

										SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();

										return;

									}
								}

							}
							
							// Inside a call, a contact is refused if its first email, its first
							// phone number or its employee id is already among those added to the
							// call.
							if(typeInCall){
								
								if(contact.getEmails().size() >0 && listAlreadyAddedInCall.contains(contact.getEmails().get(0).getAddress())){
									
									SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								
								
								if(contact.getPhoneNumbers().size() >0 && Config.checkIfAlreadyAdded(listAlreadyAddedInCall,contact.getPhoneNumbers().get(0))){
									
									SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								
								
								if(listAlreadyAddedInCall.contains(contact.getEmpId())){
									
									SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									
									return;
								}
							}
							

							if (isMultipleContacts) {

								// Only one entry of a multiple-contacts list may be selected at a time
								for (Contact contact1 : listContacts) {

									// Going through the iterator lets stale selections be dropped
									// mid-iteration, so every selected entry of this list is
									// cleared before the tapped one is added.
									for (Iterator<Contact> iterator = (listSelectedContacts.iterator()); iterator.hasNext();) {

										Contact i = iterator.next();
										if (i.getId() == contact1.getId() && i.isSelected) {

											i.isSelected = false;

											iterator.remove();

										}
									}

								}

								notifyDataSetChanged();

								updateTotalParticipants();

								updateSummaryText(finalViewHolder.txtSummary, contact.innerContacts);

							}


							// The registered fields come from the first phone and first email,
							// falling back to "" so the length checks in validateNumber_Contacts1
							// always get a string.
							if(contact.getPhoneNumbers()!=null && contact.getPhoneNumbers().size()>0 && contact.getPhoneNumbers().get(0).getNumber()!=null){

								String getMobileNum = contact.getPhoneNumbers().get(0).getNumber();

								contact.setRegisteredMobile(getMobileNum);
							}
							else{
								contact.setRegisteredMobile("");
							}

							if(contact.getEmails()!=null && contact.getEmails().size()>0 && contact.getEmails().get(0).getAddress()!=null){

								String getEmail = contact.getEmails().get(0).getAddress();

								contact.setRegisteredEmailId(getEmail);
							}
							else{
								contact.setRegisteredEmailId("");
							}



							// A contact with neither a phone number nor an email is never
							// validated, so tapping it selects nothing.
							if(contact.getPhoneNumbers().size() > 0){

								validateNumber_Contacts1(getActivity(), listSelectedContacts, contact, finalViewHolder.checkbox);

							}else if(contact.getEmails().size() >0){

								validateNumber_Contacts1(getActivity(), listSelectedContacts, contact, finalViewHolder.checkbox);

							}



							updateTotalParticipants();

						}

						// This runs on every path that did not return early, including the removal
						// path above.
						notifyChanges();

					}

				});

				if (isMultipleContacts) {

					if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {

						holder.txtTitle.setText(contact.getPhoneNumbers().get(0).getNumber());

					} else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {

						holder.txtTitle.setText(contact.getEmails().get(0).getAddress());

					}

				} else {

					String displayName = contact.getDisplayName();

					// Only the first word is bolded. A space at index 0 or 1 makes the whole name
					// bold, since index must exceed 1 to split.
					int index = displayName.indexOf(" ");

					if (index > 1) {

						String firstName = displayName.substring(0, index);

						String secondName = displayName.substring(index, displayName.length());

						holder.txtTitle.setText(Html.fromHtml("<b>" + firstName + "</b>" + " " + secondName));

					} else {

						holder.txtTitle.setText(Html.fromHtml("<b>" + displayName + "</b>"));

					}

				}

				if (isMultipleContacts) {

					holder.txtHeader.setVisibility(View.GONE);

				} else {

					holder.txtHeader.setVisibility(View.VISIBLE);

					// Show the initial letter only on the first contact of each letter group
					if (position > 0) {

						// Letters are compared upper-cased, so "adam" and "Ben" fall into
						// different groups but "anna" and "Adam" share one. Rows that continue a
						// group keep the header visible with empty text.
						if (!("" + listContacts.get(position - 1).getDisplayName().toUpperCase().charAt(0)).equalsIgnoreCase("" + contact.getDisplayName().toUpperCase().charAt(0))) {

							holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());

							holder.txtHeader.setVisibility(View.VISIBLE);

						} else {

							holder.txtHeader.setText("");

							holder.txtHeader.setVisibility(View.VISIBLE);
						}

					} else {

						holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());

						holder.txtHeader.setVisibility(View.VISIBLE);

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

			return view;

		}

		/**
		 * The registered mobile takes priority over the email. With international privilege, a
		 * well-formed number is selected at once and anything else opens the international-format
		 * dialog. Without it, a number that only fails because it is international just shows a
		 * toast and is not selected.
		 */
		public void validateNumber_Contacts1(Context context, ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, CheckBox checkbox) {

			if (modelContacts.getRegisteredMobile().length() > 0) {

				if (Config.hasInternationalPrivilege(context)) {

					if (Config.checkNumberFormatWithExtension(modelContacts.getRegisteredMobile())) {
						
						checkbox.setChecked(true);


						modelContacts.setSelected(true);

						listSelectedMobileContacts.add(modelContacts);

						notifyChanges();
						
						updateTotalParticipants();
					} else {

						validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);

					}
				} else {

					if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, modelContacts.getRegisteredMobile())) {

						checkbox.setChecked(true);

						modelContacts.setSelected(true);

						listSelectedMobileContacts.add(modelContacts);
						notifyChanges();

					} else if (Config.checkInternationalNumberFormatForError(context, modelContacts.getRegisteredMobile())) {
						SafeToast.makeText(context, context.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();

					} else {

						validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);

					}

				}

			} else if (modelContacts.getRegisteredEmailId().length() > 0 && Config.isValidEmailAddress(modelContacts.getRegisteredEmailId())) {

				checkbox.setChecked(true);

				modelContacts.setSelected(true);

				listSelectedMobileContacts.add(modelContacts);

				notifyChanges();

			} else {

				SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();

			}

		}

		/**
		 * Full-screen prompt for re-entering a number as "+", country code and number. The contact
		 * is only selected from the Done handler, not when this returns.
		 */
		public void validInputNumberDialog_Contact(final Context context, final ArrayList<Contact> listSelectedMobileContacts,
				final Contact modelContacts, final CheckBox checkbox) {

			final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			Window window = dialog.getWindow();

			WindowManager.LayoutParams wlp = window.getAttributes();

			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			wlp.gravity = Gravity.CENTER_VERTICAL;

			// Clears the dim flag so the screen behind the dialog is not darkened.
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

			window.setAttributes(wlp);

			View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_inputnumber_new, null);

			dialog.setContentView(view);

			view.findViewById(R.id.txtName).setVisibility(View.GONE);

			final EditText nameInput = (EditText) view.findViewById(R.id.input_name);
			final EditText numberInput = (EditText) view.findViewById(R.id.input_number);
			TextView textView = (TextView) view.findViewById(R.id.short_text);

			TextView textView2 = (TextView) view.findViewById(R.id.txtHeader);

			textView2.setText("International Format");

			textView.setText("Enter the selected number " + "\"" + modelContacts.getRegisteredMobile() + "\"" + " in international format\n[+][Country Code][Phone Number]");

			final EditText countryCode = (EditText) view.findViewById(R.id.inputCountryCode);

			view.findViewById(R.id.input_email_id).setVisibility(View.GONE);

			view.findViewById(R.id.txtEmail).setVisibility(View.GONE);

			nameInput.setVisibility(View.GONE);

			Button buttonDone = (Button) view.findViewById(R.id.done);

			Button buttonCancel = (Button) view.findViewById(R.id.cancel);

			String num = modelContacts.getRegisteredMobile();

			if (num.startsWith("+")) {

				num = num.substring(1);

				num = num.replaceAll(" ", "");

			} else if (num.startsWith("0")) {

				if (num.startsWith("00")) {
					num = num.substring(2);
					num = num.replaceAll(" ", "");
				} else {
					num = num.substring(1);
					num = num.replaceAll(" ", "");
				}

			}

			buttonCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					hideKeyboard();

					dialog.dismiss();

				}
			});

			view.findViewById(R.id.imgBack).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();
				}
			});

			view.findViewById(R.id.btnDone).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String numberWithCountryCode = "";

					if (countryCode.getText().toString().trim().equals("")) {

						countryCode.setError("Enter country code");

						return;

					} else if (numberInput.getText().toString().trim().equals("")) {

						numberInput.setError("Enter phone number");

						return;

					} else {

						// The parts are joined without separators: country code "91" and number
						// "9876543210" give "+919876543210".
						numberWithCountryCode = "+" + countryCode.getText().toString() + numberInput.getText().toString();

						boolean isValid = false;

						if (Config.hasInternationalPrivilege(context)) {

							if (Config.checkNumberFormatWithExtension(numberWithCountryCode)) {

								isValid = true;

							} else {

								if (numberWithCountryCode.length() > 0)
									isValid = false;
							}

						} else {
							// Without international privilege the entered number is never
							// accepted, so Done always ends in the invalid-information toast.
							isValid = false;
						}

						if (isValid) {

							// The self check runs again because the rebuilt number may now match
							// the user even though the original did not.
							if (Config.checkSelfUser(numberWithCountryCode)) {

								SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();

								return;
							}

							// The typed number replaces the registered mobile before the contact
							// joins the selection, so that number is the one used from here on.
							modelContacts.setRegisteredMobile(numberWithCountryCode);

							listSelectedMobileContacts.add(modelContacts);

							modelContacts.setSelected(true);

							checkbox.setChecked(true);

							hideKeyboard();

							dialog.dismiss();

							notifyChanges();

							updateTotalParticipants();

						} else {

							SafeToast.makeText(context, context.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();

						}

					}

				}
			});

			dialog.show();

		}

	}

}
