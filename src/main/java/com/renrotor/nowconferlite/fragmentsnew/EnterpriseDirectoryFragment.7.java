package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public class EnterpriseDirectoryFragment extends Fragment {
	// declaring variables
	// this is maximum participant count.
	public static int maxParticipant = 1000;
	// this is list of contacts currently added to list
	public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
	// this is list of contacts available to select.
	public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
	// participants that were already added to the conference group
	public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
	/**
	 * Static, so every instance sees the same in-call flag.
	 */
	public static boolean typeInCall = true;
	String conf_type = "audio";
	public static boolean isPSTNEnabled;
	ArrayList<String> listAlreadyAddedInCall = new ArrayList<String>();
	SecuredSharedPreferences sp = NowConferApplication
			.getSecuredSharedPreferences();
	boolean disableRemoveParticipant = false;

	/**
	 * Adapter class for all listing which creates rows for listview
	 */
	public class AdapterParticipants extends BaseAdapter implements
			SectionIndexer {
		/**
		 * MEMBER VARIABLES
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Context context;
		ArrayList<Contact> listContacts;
		boolean isMultipleContacts;
		/**
		 * -1 means no row has its inner list open.
		 */
		int positionOpened = -1;

		/**
		 * CONSTRUCTOR
		 * 
		 * @param context
		 *            : activity context.
		 * @param listContactModel
		 *            : list of contact to display
		 * @param isMultipleContacts2
		 *            : to handle multiple contacts in a single row or one
		 *            contact per row
		 */
		public AdapterParticipants(Context context,
				ArrayList<Contact> listContactModel,
				boolean isMultipleContacts2) {
			// The list is held by reference, so changes to it show on the next
			// notifyDataSetChanged.
			this.listContacts = listContactModel;
			this.context = context;
			this.isMultipleContacts = isMultipleContacts2;
		}

		@Override
		public int getCount() {
			return listContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return listContacts.get(position);
		}

		class ViewHolder {
			public TextView txtHeader;
			public TextView txtTitle;
			public TextView txtSummary;
			public TextView  txtMobileResource;
			public TextView  txtWebResource;
			
			public CheckBox checkbox;
			public ListView innerListView;
			public ImageView imgMobileResource;
			public ImageView imgWebResource;
			public LinearLayout layout_presence;
			public ImageView imgPlus;
			public LinearLayout linear_layout;
			public View clickableLayout;
			View presenceLayout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				
				  if(isMultipleContacts) { convertView =
				  (LayoutInflater.from(context)).inflate(
				  R.layout.layout_multiple_contacts_new, null); } else {
				  convertView =(LayoutInflater.from(context)).inflate(
				  R.layout.layout_directory_latest, null); }
				 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any exception while binding is only logged, and the row is returned with whatever
			// was set before it.
			try {
				final Contact contact = listContacts.get(position);
				// Views are looked up on every bind, not only on inflation; the holder stored in
				// the tag is the same object that is filled here.
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.presenceLayout=(View) convertView.findViewById(R.id.presenceLayout);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.name);
				holder.txtHeader = (TextView) convertView.findViewById(R.id.header);
				holder.txtSummary = (TextView) convertView.findViewById(R.id.summary_text);
				
				holder.innerListView = (ListView) convertView.findViewById(R.id.innerListView);
				holder.layout_presence = (LinearLayout) convertView.findViewById(R.id.presenceLayout);
				holder.txtMobileResource = (TextView) convertView.findViewById(R.id.resource_text_mobile);
				
				holder.txtWebResource = (TextView) convertView.findViewById(R.id.resource_text_web);
				holder.imgMobileResource=(ImageView)convertView.findViewById(R.id.resourceMobile);
				holder.imgWebResource = (ImageView) convertView.findViewById(R.id.resourceWeb);
				
				
				holder.imgPlus= (ImageView) convertView.findViewById(R.id.imgPlus);
				holder.linear_layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
				holder.clickableLayout=(View) convertView.findViewById(R.id.clickableLayout);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.innerListView.setVisibility(View.GONE);

				// Only one row's inner list is open at a time; positionOpened is -1 when none is,
				// and getView reapplies this on every bind because rows are recycled.
				if(position == positionOpened) {
					holder.innerListView.setVisibility(View.VISIBLE);
				} else {
					holder.innerListView.setVisibility(View.GONE);
				}
				boolean xx = false;
				// a grouped contact counts as selected when any of its inner contacts is
				if(contact.innerContacts.size() > 1) {
					for(Contact con : contact.innerContacts) {
						if(con.isSelected) {
							xx = true;
							break;
						}
					}
					contact.isSelected = xx;
					holder.checkbox.setChecked(xx);

				} else {
					holder.checkbox.setChecked(contact.isSelected);
				}
				
				 if (contact.innerContacts.size() > 1) {
					 updateSummaryText(holder.txtSummary, contact.innerContacts);
					
				} else {
					String number = "";
				if (contact.getPhoneNumbers().size() > 0
						&& !((PhoneNumber) contact.getPhoneNumbers().get(0))
						.getNumber().equals("")) {
					number = ((PhoneNumber) contact.getPhoneNumbers().get(0))
							.getNumber();
					
				} else if (contact.getEmails().size() > 0
						&& !((Email) contact.getEmails().get(0))
						.getAddress().equals("")) {
					number = ((Email) contact.getEmails().get(0))
							.getAddress();
					
				}
				
				if(contact.isSelected){
					 SpannableString spannableString = new SpannableString(number);
					 holder.txtSummary.setText(spannableString);
				}else{
					holder.txtSummary.setText(number);
				}
				 
					}

				// Taps go only through clickableLayout, so the limit, self and duplicate checks
				// always run before the checkbox changes.
				holder.checkbox.setClickable(false);
				
				// In single-contact rows the checkbox is only visible when checked, and a selected
				// row and its header get the highlight color.
				if (!isMultipleContacts) {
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


				final ViewHolder finalholder = holder;
				  holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
					  
					  @Override public void onClick(View v) {
					  if (conf_type.equals("audio")) {

						  // For audio calls, an unverified own number or disabled PSTN limits
						  // toggling to contacts with at least one email. The check runs before
						  // the checkbox state is read, so it blocks deselecting as well as
						  // selecting.
						  if (!sp.getBoolean("num_verified", false)) {

							  if (contact.getEmails().size() > 0) {

							  } else {
								  SafeToast
								  .makeText(
										  getActivity(),
										  getString(R.string.error_premissions_add_number_to_conference),
										  Toast.LENGTH_SHORT).show();
								  return;
							  }
						  }

						  if (!isPSTNEnabled) {
							  if (contact.getEmails().size() > 0) {

							  } else {
								  SafeToast
								  .makeText(
										  getActivity(),
										  getString(R.string.error_low_balance_credits),
										  Toast.LENGTH_SHORT).show();
								  return;
							  }
						  }
					  }

					  // The participant limit only applies when selecting; deselecting is never
					  // limited.
					  if (!finalholder.checkbox.isChecked()) {
						  if (listSelectedContacts.size() >= maxParticipant) {
							  SafeToast.makeText(
									  context,
									  "You cannot add more than "
											  + maxParticipant
											  + " participants in a "
											  + conf_type + " call",
											  Toast.LENGTH_SHORT).show();
							  return;
						  } else if (disableRemoveParticipant
								  && listPreviouslySelectedContacts != null
								  && listPreviouslySelectedContacts.size() > 0) {
							  // When participants already in the group cannot be removed, they
							  // count against the limit too. With 990 previous and 10 selected,
							  // the total of 1000 refuses further additions.
							  if (listPreviouslySelectedContacts
									  .size()+ listSelectedContacts
									  .size() >= maxParticipant) {
								  SafeToast.makeText(
										  getActivity(),
										  "You cannot add more than "
												  + maxParticipant
												  + " participants in a "
												  + conf_type
												  + " call",
												  Toast.LENGTH_SHORT).show();
								  
								  return;
							  }
						  }
					  }

					  // Video calls only accept contacts flagged as NowConfer users, and again
					  // only when selecting.
					  if (conf_type.equals("video")
							  && !finalholder.checkbox.isChecked()) {
						  if (contact.isNowConferContact) {

						  } else {

							  SafeToast
							  .makeText(
									  context,
									  getString(R.string.error_user_not_in_nowconfer),
									  Toast.LENGTH_SHORT)
									  .show();
							  return;
						  }
					  }

					  if (finalholder.checkbox.isChecked()) {
						  // A grouped contact is never toggled directly; both selecting and
						  // deselecting are handed to showInnerListView.
						  if(contact.innerContacts.size()>1){
							  showInnerListView(contact,finalholder.checkbox,finalholder.innerListView,position);
							  return;
						  }
						  // The break right after remove() is needed: continuing a for-each over
						  // listSelectedContacts after removing from it would throw
						  // ConcurrentModificationException.
						  for (Contact model : listSelectedContacts) {
							  if (model.getId() == contact.getId() && contact.isSelected) {
								  listSelectedContacts.remove(model);
								  contact.setSelected(false);
								  break;
							  }
						  }
				          
				          // Collapsing the open row on deselect only happens in single-contact
				          // mode.
				          if(!isMultipleContacts){
				          positionOpened = -1;
				          }
				          finalholder.checkbox.setChecked(false);
				          updateTotalParticipants();
				          updateSummaryText(finalholder.txtSummary, contact.innerContacts);
				          
				         } else {

				      	   if(contact.innerContacts.size()>1){
							   showInnerListView(contact,finalholder.checkbox,finalholder.innerListView,position);
							   return;
				      	   }

				        // Only the first phone number and the first email are compared against the
				        // own user.
				        if (contact.getPhoneNumbers().size() > 0
				         && ((PhoneNumber) contact.getPhoneNumbers().get(0))
				          .getNumber() != null
				         && Config.checkSelfUser(((PhoneNumber) contact
				          .getPhoneNumbers().get(0))
				          .getNumber())) {
				         SafeToast.makeText(context, getString(R.string.cannot_add_self),
				           Toast.LENGTH_SHORT).show();
				         return;
				        }

				        if (contact.getEmails().size() > 0
				         && ((Email) contact.getEmails().get(0))
				          .getAddress() != null
				         && Config
				          .checkSelfUser(((Email) contact
				           .getEmails().get(0))
				           .getAddress())) {
				         SafeToast.makeText(context, getString(R.string.cannot_add_self),
				           Toast.LENGTH_SHORT).show();
				         return;
				        }
				        // skip participants that are already in the ongoing call
				         if (typeInCall) {
				          if (contact.getEmails().size() > 0
				            && listAlreadyAddedInCall.contains(((Email) contact
				              .getEmails().get(0)).getAddress())) {
				           SafeToast.makeText(
				             context,
				             getString(R.string.user_already_added),
				             Toast.LENGTH_SHORT)
				             .show();
				           return;
				          }
				          if (contact.getPhoneNumbers().size() > 0
				            && Config.checkIfAlreadyAdded(
				              listAlreadyAddedInCall,
				              (PhoneNumber) contact.getPhoneNumbers()
				                .get(0))) {
				           SafeToast.makeText(
				             context,
				             getString(R.string.user_already_added),
				             Toast.LENGTH_SHORT)
				             .show();
				           return;
				          }
				          
				          if(listAlreadyAddedInCall.contains(contact.getEmpId())){
				        	  
						   SafeToast.makeText(context,
					                getString(R.string.user_already_added),
					                Toast.LENGTH_SHORT).show();
						   return;
					   }
				          }
				         
				         // only one number of a multiple-contacts row may stay selected
				         if(isMultipleContacts){
							   
							   // This clears every selected entry whose id matches any contact in
							   // this adapter's list, so at most one of them stays selected.
							   // iterator.remove() is used because removing through the list while
							   // iterating it would throw ConcurrentModificationException.
							   for (Contact modelContactFilter1 : listContacts) {
								   Iterator<Contact> iterartor = listSelectedContacts.iterator();
								   while (iterartor.hasNext()) {
									   Contact modelContactFilter2 = iterartor.next();
									   if(modelContactFilter2.getId() == modelContactFilter1.getId() && modelContactFilter2.isSelected){
										   modelContactFilter2.isSelected = false;
										   iterartor.remove();
									   }
								   }
							   }
						   
							   notifyDataSetChanged();
								updateTotalParticipants();
								updateSummaryText(finalholder.txtSummary,
										contact.innerContacts);
							   
						   }
				         
				         // Both registered fields fall back to "" so validateNumber_Contacts1
				         // never sees null.
				         if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0
				        		 && ((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber() != null) {
				        	 contact.setRegisteredMobile(((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber());
				          }else{
				        	  contact.setRegisteredMobile("");
				          }
				         
				         if (contact.getEmails() != null && contact.getEmails().size() > 0
				        		 && ((Email) contact.getEmails().get(0)).getAddress() != null) {
				        	 contact.setRegisteredEmailId (((Email) contact.getEmails().get(0)).getAddress());
				          }else{
				        	  contact.setRegisteredEmailId ("");
				          }
				         
				         // A contact with neither a phone number nor an email is never passed to
				         // validation, so nothing is selected for it.
				         if (contact.getPhoneNumbers().size() > 0) {
				        	 
				        	 validateNumber_Contacts1(getActivity(),listSelectedContacts,contact ,finalholder.checkbox);
							
				         }else  if (contact.getEmails().size() > 0) {
				        	 
				        	 validateNumber_Contacts1(getActivity(),listSelectedContacts,contact ,finalholder.checkbox);
				         }
				
				         updateTotalParticipants();
				        }
				        // This runs on every path that gets past the early returns, including
				        // deselection.
				        notifyChanges();
				        }
				        });
				        
				
				if (isMultipleContacts) {
					if (contact.getPhoneNumbers().size() > 0
							&& !((PhoneNumber) contact.getPhoneNumbers().get(0))
							.getNumber().equals("")) {
						holder.txtTitle.setText(((PhoneNumber) contact.getPhoneNumbers()
								.get(0)).getNumber());
					} else if (contact.getEmails().size() > 0
							&& !((Email) contact.getEmails().get(0))
							.getAddress().equals("")) {
						holder.txtTitle.setText(((Email) contact.getEmails()
								.get(0)).getAddress());
					}
				} else {
					String userName=contact.getDisplayName();
					
					// first word of the name is shown in bold
					int index=userName.indexOf(" ");
					// A first space at index 0 or 1 bolds the whole name. For "Jo Smith", index 2
					// bolds "Jo", and lastName keeps its leading space (" Smith").
					if(index > 1){
						
						String firstName =userName.substring(0, index);
						String lastName =userName.substring(index, userName.length());
						holder.txtTitle.setText(Html.fromHtml("<b>"+firstName+"</b>"+" "+lastName));
					} else {
						holder.txtTitle.setText(Html.fromHtml("<b>"+userName+"</b>"));
					}
					
				}
				if (isMultipleContacts) {
					holder.txtHeader.setVisibility(View.GONE);
				} else {
					holder.txtHeader.setVisibility(View.VISIBLE);
					// A section header is shown only where the uppercased first letter differs
					// from the previous row's. An empty display name throws here, and the catch
					// returns the row partly bound.
					if (position > 0) {
						String str_1 = "" + listContacts.get(position - 1)
								.getDisplayName().toUpperCase().charAt(0);
						String str_2 = "" + contact.getDisplayName().toUpperCase().charAt(0);
						if (str_1.equalsIgnoreCase(str_2)) {
							holder.txtHeader.setVisibility(View.GONE);
						} else {
							String header = ("" + contact.getDisplayName()
									.charAt(0)).toUpperCase();
							holder.txtHeader.setText(header);
							holder.txtHeader.setVisibility(View.VISIBLE);
						}
					} else {
						String header = ("" + contact.getDisplayName()
								.charAt(0)).toUpperCase();
						holder.txtHeader.setText(header);
						holder.txtHeader.setVisibility(View.VISIBLE);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			return convertView;
		}

		public void validateNumber_Contacts1(Context contex,
				ArrayList<Contact> listSelectedMobileContacts,
				Contact modelContacts, CheckBox box) {
			// The registered mobile takes precedence, and the email is only considered when the
			// mobile is empty. Both are set to "" rather than null before this is called, so
			// length() is safe here.
			if (modelContacts.getRegisteredMobile().length() > 0) {
				// With international privilege, any format failure opens the input dialog. Without
				// it, a number that looks international only gets a toast, and other failures open
				// the dialog.
				if (Config.hasInternationalPrivilege(contex)) {
					if (Config.checkNumberFormatWithExtension(modelContacts
							.getRegisteredMobile())) {
						box.setChecked(true);
						modelContacts.setSelected(true);
						listSelectedMobileContacts.add(modelContacts);
						notifyChanges();
						updateTotalParticipants();
					} else {

						validInputNumberDialog_Contact(contex,
								listSelectedMobileContacts, modelContacts, box);
					}
				} else {
					if (Config
							.checkNumberFormatWithExtensionWithoutInternationalPrivilege(
									contex,
									modelContacts.getRegisteredMobile())) {
						box.setChecked(true);
						modelContacts.setSelected(true);
						listSelectedMobileContacts.add(modelContacts);
						notifyChanges();
					} else {
						if (Config
								.checkInternationalNumberFormatForError(
										contex,
										modelContacts.getRegisteredMobile())) {
							SafeToast
							.makeText(
									contex,
									contex.getResources()
									.getString(
											R.string.internationa_call_permission),
											Toast.LENGTH_SHORT).show();
						} else {
							validInputNumberDialog_Contact(contex,
									listSelectedMobileContacts, modelContacts,
									box);
						}
					}
				}
			} else if (modelContacts.getRegisteredEmailId().length() > 0
					&& Config.isValidEmailAddress(modelContacts
							.getRegisteredEmailId())) {
				box.setChecked(true);
				modelContacts.setSelected(true);
				listSelectedMobileContacts.add(modelContacts);
				notifyChanges();

			} else {
				SafeToast
				.makeText(
						contex,
						contex.getResources().getString(
								R.string.email_id_is_invalid),
								Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * INPUT PHONE COUNTRY CODE, PHONE NUMBER DIALOG.
		 * 
		 * @param context
		 *            : activity context.
		 * @param listSelectedMobileContacts
		 *            : list to add the contact if valid phone number is input.
		 * @param modelContacts
		 *            : current contact to work on
		 * @param checkbox
		 *            : the checkbox of current contact
		 */
		public void validInputNumberDialog_Contact(final Context context,
				final ArrayList<Contact> listSelectedMobileContacts,
				final Contact modelContacts, final CheckBox checkbox) {
			// custom dialog
			final Dialog dialog = new Dialog(context,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// The dialog is fullscreen with no title, a transparent background, vertically centred
			// content, and no dimming behind it.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			wlp.gravity = Gravity.CENTER_VERTICAL;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);
			View layout = (LayoutInflater.from(context)).inflate(
					R.layout.layout_dialog_inputnumber_new, null);
			dialog.setContentView(layout);
			layout.findViewById(R.id.txtName).setVisibility(View.GONE);
			final EditText inputName = (EditText) layout
					.findViewById(R.id.input_name);
			final EditText inputNumber = (EditText) layout
					.findViewById(R.id.input_number);
			final TextView short_text = (TextView) layout
					.findViewById(R.id.short_text);
			TextView txtHeader = (TextView) layout.findViewById(R.id.txtHeader);
			txtHeader.setText("International Format");
			short_text.setText("Enter the selected number " + "\""
					+ modelContacts.getRegisteredMobile() + "\""
					+ " in international format" + "\n"
					+ "[+]" + "[Country Code]" + "[Phone Number]");
			final EditText countryCode = (EditText) layout
					.findViewById(R.id.inputCountryCode);
			layout.findViewById(R.id.input_email_id)
			.setVisibility(View.GONE);
			layout.findViewById(R.id.txtEmail).setVisibility(View.GONE);
			inputName.setVisibility(View.GONE);
			
			String temp = modelContacts.getRegisteredMobile();
			if (temp.startsWith("+")) {
				temp = temp.substring(1).replaceAll(" ", "");
			} else if (temp.startsWith("0")) {
				if (temp.startsWith("00")) {
					temp = temp.substring(2).replaceAll(" ", "");

				} else {
					temp = temp.substring(1).replaceAll(" ", "");
				}
			}
			
			// dialog cancel button
			Button done = (Button) layout.findViewById(R.id.done);
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard();
					dialog.dismiss();
				}
			});
			
			layout.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			layout.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
		     	   // Both fields are required; blanks are flagged on the field and the dialog
		     	   // stays open.
		     	   if (countryCode.getText().toString().trim().equals(""))	{
						countryCode.setError("Enter country code");
					} else if (inputNumber.getText().toString().trim().equals("")) {

						inputNumber.setError("Enter phone number");
					} else {
						// The country code and number are joined behind a "+". For example, "44"
						// and "2071234567" give "+442071234567".
						String rresult_number = "+"+countryCode.getText().toString() + inputNumber.getText().toString();
						boolean isValidNumber = false;
						
						// Without international privilege, isValidNumber stays false, so every
						// entered number is rejected with a toast and the dialog stays open.
						if (Config.hasInternationalPrivilege(context)) {
							if (Config
									.checkNumberFormatWithExtension(rresult_number)) {

								String phoneNumber = rresult_number;
								// The self check is repeated because the entered number can differ
								// from the one checked when the row was clicked.
								if (Config.checkSelfUser(phoneNumber)) {
									SafeToast
									.makeText(
											context,
											getString(R.string.cannot_add_self),
											Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									isValidNumber = true;
								}
							} else {
								isValidNumber = false;
							}

						} else {
							isValidNumber = false;
						}
						if (isValidNumber) {
							modelContacts.setRegisteredMobile(rresult_number);
							listSelectedMobileContacts.add(modelContacts);
							modelContacts.setSelected(true);
							checkbox.setChecked(true);
							hideKeyboard();
							dialog.dismiss();
							notifyChanges();
							updateTotalParticipants();
						} else {
							SafeToast
							.makeText(
									context,
									context.getResources()
									.getString(
											R.string.valid_contact_information),
											Toast.LENGTH_SHORT)
											.show();
						}
					}
				}
			});
			
			// show dialog
			dialog.show();
		}
	}
}
