package com.renrotor.nowconferlite.ui;
import android.app.Activity;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

	private Contact modelOrganiser;

	HashMap<String, Contact> onCallMap;
	HashMap<String, ArrayList<Contact>> inCallMap;
	public Contact model,modelLoginUser;
	private ModelConferenceParams modelConference;
	private String employeeId;

	class AdapterMembersOnCall extends RecyclerView.Adapter<AdapterMembersOnCall.MyViewHolder> {
		ArrayList<Contact> listConferenceMembers;
		Activity context;



		public class MyViewHolder extends RecyclerView.ViewHolder {
			TextView name, summaryText,txtuserstatus;
			ImageView imgHangUp,imgMuteUnmute,contactImage,imgNowConferIcon;
			CheckBox isChecked;
			LinearLayout parent_layout;

			public MyViewHolder(View view) {
				super(view);
				name = (TextView) view.findViewById(R.id.contactName);
				summaryText = (TextView) view.findViewById(R.id.summaryText);
				txtuserstatus = (TextView) view.findViewById(R.id.txtuserstatus);
				contactImage = (ImageView) view.findViewById(R.id.contactImage);
				imgHangUp = (ImageView) view.findViewById(R.id.hangup);
				imgMuteUnmute = (ImageView) view.findViewById(R.id.imgMuteUnmute);
				imgNowConferIcon = (ImageView) view.findViewById(R.id.imgNowConferIcon);
				parent_layout = (LinearLayout) view.findViewById(R.id.parent_layout);

			}
		}


		public AdapterMembersOnCall(Activity context, ArrayList<Contact> listConferenceMembers) {
			this.context = context;
			this.listConferenceMembers = listConferenceMembers;

			try {
				// The list is rebuilt from onCallMap and sorted, replacing what the caller passed
				// in. The caller's list object is changed in place. If onCallMap is null, the copy
				// throws before clear(), so the list keeps its old contents.
				ArrayList<Contact> l = new ArrayList<Contact>(onCallMap.values());

				listConferenceMembers.clear();
				listConferenceMembers.addAll(l);
				sortArrayList(listConferenceMembers);
			}
			catch (Exception e){

			}




		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context)
					.inflate(R.layout.row_oncall, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}

			boolean isMultiple = false;
			Contact contact = null;
			try {
				contact = listConferenceMembers.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Contact model = contact;
			try {
				// A position with no contact hides the row and binds nothing else.
				if (model == null) {
					try {
						if (model == null) {
							holder.parent_layout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				try {
					if (model.getEmp_type() != null && model.getEmp_type().contains("P")){
						holder.imgNowConferIcon.setVisibility(View.VISIBLE);
					}
					else {
						holder.imgNowConferIcon.setVisibility(View.GONE);
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				try {


					// A row counts as shared when inCallMap holds more than one contact under its
					// isConnectedOn key. A missing key throws here and leaves the contact image as
					// it was.
					if (inCallMap.get(model.isConnectedOn).size() > 1) {
						isMultiple = true;
						holder.contactImage.setImageResource(R.drawable.group_icon_1);
					} else {
						holder.contactImage.setImageResource(R.drawable.addphoto);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isMultiple) {
					// several participants share this number: list them on tap
					holder.name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StringBuilder sb = new StringBuilder();
							for(Contact member : inCallMap.get(model.isConnectedOn)) {
								sb.append("\n" + member.getDisplayName());
							}

							Config.showSuccessAlert(AudioConference.this, "Shared Number", sb.toString(), null, false);
						}
					});
				}

				try {


					try {
						String title = null;

						try {
							// Display names may arrive URL-encoded, for example "Ann%20Lee"
							// becomes "Ann Lee". Note that a literal "+" also decodes to a space.
							// If decoding fails, the raw name is shown.
							title = URLDecoder.decode(model.getDisplayName(), "UTF-8");
						} catch (Exception e) {
							title = model.getDisplayName();
						}
						holder.name.setText(title);
					} catch (Exception e) {
						e.printStackTrace();
						// If the name cannot be set, the rest of the row is left unbound.
						return;
					}

					try {
						// The organizer's own row always reads "Organizer". Only the logged-in
						// organizer sees the other participants' details, in this order: a sip
						// connection shows "Data", then the number, then the mobile, then the
						// email. The text "null" counts as empty. Any failure hides the summary.
						if (modelOrganiser.getUser_id().equalsIgnoreCase(model.getUser_id())) {
							holder.summaryText.setVisibility(View.VISIBLE);
							holder.summaryText.setText("Organizer");
						} else if (modelConference.organizer_id.equals(modelLoginUser.getEmp_id())) {
							holder.summaryText.setVisibility(View.VISIBLE);
							if (model.isConnectedOn != null && model.isConnectedOn.contains("sip")) {
								holder.summaryText.setText("Data");
							} else if (model.isConnectedOn != null && !model.isConnectedOn.trim().equals("") && !model.isConnectedOn.trim().equalsIgnoreCase("null")) {
								String endString = URLDecoder.decode(model.isConnectedOn, "UTF-8");
								if (!endString.contains("@") && !endString.startsWith("+")) {
									// Plain numbers get a leading plus, so "15551234" becomes
									// "+15551234". Values with "@" keep their form.
									endString = "+" + endString;
								}
								holder.summaryText.setText(endString);
							} else if (model.getMobile() != null && !model.getMobile().trim().equals("") && !model.getMobile().trim().equalsIgnoreCase("null")) {
								String endString = URLDecoder.decode(model.getMobile(), "UTF-8");
								// A doubly encoded value such as "%252B1555" decodes once to
								// "%2B1555" and becomes "+1555" here.
								if (endString.startsWith("%2B")) {
									endString = endString.replace("%2B", "+");
								}
								holder.summaryText.setText(endString);
							} else if (model.getEmail_id() != null && !model.getEmail_id().trim().equals("") && !model.getEmail_id().trim().equalsIgnoreCase("null")) {
								String endString = URLDecoder.decode(model.getEmail_id(), "UTF-8");
								holder.summaryText.setText(endString);
							} else {
								holder.summaryText.setText("");
							}
						} else {
							holder.summaryText.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						holder.summaryText.setVisibility(View.GONE);
					}

					// Mute and hang-up controls appear only when the conference organizer_id
					// equals employeeId. Everyone else sees a status text instead.
					if (modelConference.organizer_id.equals(employeeId)) {
						holder.imgMuteUnmute.setVisibility(View.VISIBLE);
						holder.imgHangUp.setVisibility(View.VISIBLE);
						holder.txtuserstatus.setVisibility(View.GONE);
					} else {
						holder.imgMuteUnmute.setVisibility(View.GONE);
						holder.imgHangUp.setVisibility(View.GONE);
						holder.txtuserstatus.setVisibility(View.VISIBLE);
						holder.txtuserstatus.setText("");
					}
					// The mute icon and the "Muted" text are both set, whichever of them is
					// visible.
					if (model.isMuted){
						holder.imgMuteUnmute.setImageResource(R.drawable.microphone_off);
						holder.txtuserstatus.setText("Muted");
					}
					else {
						holder.imgMuteUnmute.setImageResource(R.drawable.unmute);
						holder.txtuserstatus.setText("");
					}

					holder.imgHangUp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							model.setAvatar(model.getEmp_id());
							preparePaticipants(model,3,"","");

						}
					});

					holder.imgMuteUnmute.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The choice follows the contact's current isMuted value. The icon
							// changes only when the row is bound again.
							if(model.isMuted){
								unmuteParticipant(model);
							}
							else {
								muteParticipant(model);
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public long getItemId(int i) {
			return 0;
		}


		@Override
		public int getItemCount() {
			return listConferenceMembers.size();
		}


		/**
		 * The contents are replaced in place. Passing the adapter's own list here clears it first
		 * and leaves it empty.
		 */
		public void setListConferenceMembers(ArrayList<Contact> l) {
			this.listConferenceMembers.clear();
			this.listConferenceMembers.addAll(l);
			notifyDataSetChanged();
		}
	}



}
