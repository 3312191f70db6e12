/*
 * Scans QR codes with the camera and sends each non-blank result over the shared socket.io
 * connection as a "qrCodeScan" event with session, user and phone fields, and stores the code
 * under "qr_code". A broadcast with action "scan_result_br" reports the outcome. "200" first sends
 * a log-out notice to the web socket id saved from an earlier session and then closes the screen,
 * while any other non-blank value shows an invalid-scan toast. The socket reference and stored ids
 * are refreshed in onResume and whenever the network listener reports connectivity again. The
 * camera runs between onResume and pause or back, and both receivers are released on back or
 * destroy.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.NetworkStateReceiverRenew;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.google.zxing.Result;

import io.socket.client.Socket;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * Serves as the scanner's result handler, so decoded codes arrive in handleResult, and as the
 * network listener, so connectivity changes arrive in onNetworkAvailable and onNetworkUnavailable.
 */
public class ScannerActivity extends XmppActivity implements ZXingScannerView.ResultHandler, NetworkStateReceiverRenew.NetworkStateReceiverListener {

	ZXingScannerView  mScannerView=null;
	/**
	 * Shared socket from NowConferService, fetched again in onCreate, onResume, handleResult and
	 * onNetworkAvailable; every use here checks it for null and for a live connection first.
	 */
	Socket mSocket=null;
	/**
	 * Text of the last non-blank code passed on to sendQrCodeData.
	 */
	String  qrCodeData="";
	BroadcastReceiver scanResult=null;
	NetworkStateReceiverRenew networkStateReceiver=null;

	/**
	 * Both are loaded from the "qr_code" and "server_socket_id" preferences on resume and when the
	 * network returns; previousSocketId addresses the log-out notice.
	 */
	String previousQRcode="";
	String previousSocketId="";

	/**
	 * Wraps a non-empty payload with the user's identity fields and emits it as
	 * "webNotifications", addressed to the socket id stored from the previous web session. It does
	 * nothing if the payload is null or empty, previousSocketId is blank, or the socket is not
	 * connected. previousSocketId is loaded in onResume and onNetworkAvailable. The mobile number
	 * is the country code followed by the number, so "91" and "5550100" give "915550100".
	 */
	public void sendDataToWeb(JSONObject jobWebData,
							  SecuredSharedPreferences storeSP) {
		try {
			if (jobWebData != null && jobWebData.length() > 0)
			{
				String serverSocketId = previousSocketId;
				String sessionId = Config.getSessionId();
				String userId = storeSP.getString("user_id", "");
				String mobileNumber = storeSP.getString("mobile_number", "");
				String countryCode = storeSP.getString("country_code", "");
				String mobileNo = countryCode + mobileNumber;

				if (serverSocketId != null && !serverSocketId.trim().equals(""))
				{
					// Fetches the socket again into a local variable that hides the field, so this
					// send does not depend on how recently the field was refreshed.
					Socket mSocket = NowConferService.getSocketInstance();
					if(mSocket != null && mSocket.connected()) {
						JSONObject job = new JSONObject();
						job.put("data", jobWebData);
						job.put("socketId", serverSocketId);
						job.put("user_id", userId);
						job.put("session_id", sessionId);
						job.put("user_agent", "0");
						job.put("user_agent_os", "android");
						job.put("mobile_number", mobileNo);
						mSocket.emit("webNotifications", job);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
		setStatusBarGradiant(this);
		ImageView imgBack=(ImageView)findViewById(R.id.imgBack);
		mScannerView = (ZXingScannerView)findViewById(R.id.view);
		mSocket = NowConferService.getSocketInstance();

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// Receives the server's verdict on a scan and reacts to it on the UI thread.
		scanResult = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String message = intent.getStringExtra("scan_result");
					if (message != null && !message.trim().equalsIgnoreCase("")) {
						// "200" means success; any other non-blank message counts as an invalid
						// scan, and null or blank messages are ignored.
						if (message.equals("200")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// The log-out notice goes out only when an earlier web
										// session id is stored and the socket is connected; the
										// screen closes below in either case.
										if (previousSocketId != null && !previousSocketId.trim().equalsIgnoreCase("") && mSocket != null && mSocket.connected()) {
											try {
												// type is fixed at "5", so the check that follows
												// always passes.
												String type = "5";
												if (!type.trim().equalsIgnoreCase("")) {
													SecuredSharedPreferences storeSP = NowConferApplication.getSecuredSharedPreferences();
													JSONObject job = new JSONObject();
													job.put("title", "Log out");
													job.put("body", "You have logged into different web portal");
													job.put("instance_id","");
													job.put("user_id", storeSP.getString("user_id", ""));
													job.put("type", type);
													// sendDataToWeb wraps this payload with socketId set
													// to previousSocketId, so the notice reaches the
													// earlier web session rather than the new one.
													sendDataToWeb(job, storeSP);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// onBackPressed also stops the camera and unregisters this
									// receiver; the toast is shown after that, using the activity
									// context.
									onBackPressed();
									SafeToast.makeText(ScannerActivity.this, getResources().getString(R.string.scanned_successfully), Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										SafeToast.makeText(ScannerActivity.this, getResources().getString(R.string.scanned_invalid), Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Log.e("", "", e);
									}
								}
							});
						}
					}
				} catch (Exception e) {
					Log.e("", "", e);
				}
			}
		};
		// Only broadcasts with action "scan_result_br" reach scanResult.
		IntentFilter filter = new IntentFilter("scan_result_br");
		Config.registerReceiverNotExported(this, scanResult, filter);
		// Tells this screen when the network comes back or is lost (onNetworkAvailable /
		// onNetworkUnavailable).
		networkStateReceiver = new NetworkStateReceiverRenew();
		networkStateReceiver.addListener(this);
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the camera whenever the screen leaves the foreground; onResume starts it again.
		mScannerView.stopCamera();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the result handler is cleared so a late decode cannot
		// reach handleResult, the receivers are released, and the socket's "userInfo" and
		// "qrCodeScan" handlers are removed.
		super.onBackPressed();
		mScannerView.stopCamera();
		mScannerView.setResultHandler(null);
		unregisterReceivers();
		if (mSocket != null) {
			mSocket.off("userInfo");
			mSocket.off("qrCodeScan");
		}
	}

	@Override
	protected void onDestroy() {
		// Covers exits that skip onBackPressed; receivers already released there are skipped.
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Unregisters the scan-result and network receivers once; back and destroy both call it.
	 */
	private void unregisterReceivers() {
		if (scanResult != null) {
			unregisterReceiver(scanResult);
			// Setting the field to null makes a second call skip this receiver; unregistering it
			// twice would throw IllegalArgumentException.
			scanResult = null;
		}
		if (networkStateReceiver != null) {
			unregisterReceiver(networkStateReceiver);
			networkStateReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Reattaches this activity as the result handler, which onBackPressed clears, and then
			// starts the camera and preview.
			mScannerView.setResultHandler(this);
			mScannerView.startCamera();
			mScannerView.resumeCameraPreview(this);

			// On API 21 and older, the camera chosen by findFrontFacingCamera is opened and
			// released at once; any failure is only printed.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					Camera camera = Camera.open(findFrontFacingCamera());
					if (camera != null) {
						camera.release();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mSocket = NowConferService.getSocketInstance();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Kept in its own try block so a camera failure above does not stop the stored ids from
		// loading.
		try {
			SecuredSharedPreferences storeSP = NowConferApplication.getSecuredSharedPreferences();
			previousQRcode = storeSP.getString("qr_code", "");
			previousSocketId = storeSP.getString("server_socket_id", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With camera 0 facing front and camera 1 facing back it returns 1; with no back camera, or
	 * with no cameras at all, it returns 0.
	 */
	private int findFrontFacingCamera() {
		int cameraId = 0;
		// Pick the first back facing camera, camera 0 if there is none
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}


	@TargetApi(21)
	public static void setStatusBarGradiant(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			Drawable d = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
		}
	}

	@Override
	public void handleResult(Result result) {
		try {
			String qrCode=result.getText();
			mSocket = NowConferService.getSocketInstance();
			if(qrCode != null && !qrCode.trim().equalsIgnoreCase("")) {
				qrCodeData = qrCode;
				sendQrCodeData(qrCode);
				mScannerView.resumeCameraPreview(ScannerActivity.this);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends only when the code is non-blank and the socket exists and is connected. The code is
	 * saved under "qr_code" before the session check, so it is stored even when a blank session id
	 * means nothing is emitted. With country code "91" and number "5550100", mobile_number is sent
	 * as "915550100".
	 */
	private void sendQrCodeData(String qrCode) {
		SecuredSharedPreferences storeSP;
		boolean isEmpty;
		try {
			storeSP = NowConferApplication.getSecuredSharedPreferences();
			if(qrCode == null){
				return;
			}
			isEmpty = qrCode.trim().equalsIgnoreCase("");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			if (isEmpty || mSocket == null || !mSocket.connected()) {
				return;
			}
			try {
				String sessionId = Config.getSessionId();
				String userId = storeSP.getString("user_id", "");
				String mobileNumber = storeSP.getString("mobile_number", "");
				String countryCode = storeSP.getString("country_code", "");
				String mobileNo = countryCode + mobileNumber;
				storeSP.putString("qr_code", qrCode);
				storeSP.commit();
				if (sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
					JSONObject data = new JSONObject();
					data.put("session_id", sessionId);
					data.put("mobile_number", mobileNo);
					data.put("user_id", userId);
					data.put("qr_code", qrCode);
					data.put("user_agent", "0");
					data.put("user_agent_os", "android");
					mSocket.emit("qrCodeScan", data);
					com.renrotor.nowconferlite.entities.Log.v("ConfInfo","QR Code Scan");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception e){}
	}

	/**
	 * Does nothing on this screen, as do the three overrides that follow.
	 */
	@Override
	public void showContacts() {

	}

	@Override
	public void showMULTI() {

	}

	@Override
	public void onMULTIDenied() {

	}

	@Override
	public void onBackendConnected() {

	}

	@Override
	public void onNetworkAvailable() {
		// Re-reads the socket and stored ids once the network returns.
		mSocket = NowConferService.getSocketInstance();
		try {
			SecuredSharedPreferences storeSP = NowConferApplication.getSecuredSharedPreferences();
			previousQRcode = storeSP.getString("qr_code", "");
			previousSocketId = storeSP.getString("server_socket_id", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetworkUnavailable() {
		try {
			// Only informs the user; the camera and the socket reference are left as they are.
			SafeToast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
