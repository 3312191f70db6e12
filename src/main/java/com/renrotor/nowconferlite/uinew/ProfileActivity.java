/*
 * Edits the user's first name, business email and personal email, lets the user replace the
 * profile photo, and sends the changes to the server. onCreate prefills the fields from
 * SecuredSharedPreferences. The camera icon goes through a permission check to selectImage, and
 * the camera or gallery result arrives in onActivityResult, where it is kept in the bitmap field
 * and shown in ivImage. The Done button runs ReqUpdateProfile, which validates the input and posts
 * updateProfile. callbackUpdateProfile writes the returned user fields back to preferences, then
 * either uploads bitmap (answered by callbackImageUpload) or opens the home screen.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.ui.MainActivityPermissionDispatcher;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.ScalingUtilities;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on XmppActivity; it overrides that base class's hooks onBackendConnected,
 * showContacts, showMULTI and onMULTIDenied, and only showMULTI does anything here.
 */
public class ProfileActivity extends XmppActivity {
    /**
     * Tag passed to every VolleyRequest call made from this screen.
     */
    private final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Last image picked by camera or gallery, kept at its decoded size until compressImage scales
     * it for upload. Null means no new photo, and callbackUpdateProfile uses that to choose
     * between uploading the image and going straight home.
     */
    Bitmap bitmap = null;
    /**
     * Option chosen in the picker dialog, stored as its label text. The code-123 branch of
     * onRequestPermissionsResult switches on this string, so the labels in selectImage and the
     * cases there must match exactly.
     */
    String userChoosenTask = "";
    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera result (1) from
     * the gallery result (2) by these values, so they must stay distinct.
     */
    int REQUEST_CAMERA = 1, SELECT_FILE = 2;
    /**
     * Preview of the current or newly picked photo. It is assigned in onCreate before any result
     * callback can write to it.
     */
    ImageView ivImage = null;

    /**
     * Builds the form: styles the window, prefills the fields from stored preferences, loads the
     * remote photo, and wires touch, editor-action and click listeners that move a highlight
     * between the three labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setStatusBarGradiant(this);
        // getSupportActionBar can return null under a theme without an action bar; the catch logs
        // the resulting exception so onCreate continues.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.e("","",e);
        }

        ivImage=findViewById(R.id.HomeFragmentProfileImageView);

         // Captured by the touch listeners below. They consume the touch themselves, so they must
         // open the soft keyboard by hand.
         InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The label of the field being edited gets robotoLight (loaded from roboto_medium.ttf) and
        // label_color. The other two labels get robotoNormal and label_color_disable.
        Typeface robotoNormal = Typeface.createFromAsset(getAssets(),  "roboto_regular.ttf");
        Typeface robotoLight = Typeface.createFromAsset(getAssets(),  "roboto_medium.ttf");

        final TextView name_tv = findViewById(R.id.name_tv);
        final TextView business_tv = findViewById(R.id.business_tv);
        final TextView personal_tv = findViewById(R.id.personal_tv);
        final EditText name_et = findViewById(R.id.name_et);
        final EditText business_et = findViewById(R.id.business_et);
        final EditText personal_et = findViewById(R.id.personal_et);

        LinearLayout name_ll = findViewById(R.id.name_ll);
        LinearLayout business_ll = findViewById(R.id.business_ll);
        LinearLayout personal_ll = findViewById(R.id.personal_ll);
        ImageView camera_iv = findViewById(R.id.camera_iv);
        ImageView back_header = findViewById(R.id.back_header);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        // Adds a ripple to the Done button, drawn over its content at 20% alpha, with hover
        // ripples off.
        MaterialRippleLayout.on(btnDone).rippleColor(getResources().getColor(R.color.ripplecolor)).rippleAlpha(0.2f).rippleOverlay(true).rippleHover(false).create();
        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
        // A missing key falls back to "". Each value below is shown only when it is non-blank and
        // not the text "null" in any letter case, so a stored "null" leaves its field empty.
        String name = securedSharedPreferences.getString("first_name", "");
        String personalEmailId = securedSharedPreferences.getString("email_id","");
        String businessEmailId = securedSharedPreferences.getString("official_email_id","");
        String imageUrl = securedSharedPreferences.getString("profile_image", "");
        // Picasso loads the stored URL asynchronously into the preview. A blank URL leaves ivImage
        // as the layout set it.
        if(imageUrl!=null && !imageUrl.trim().equalsIgnoreCase("")){
            Picasso.with(getApplicationContext()).load(imageUrl).into(ivImage);
        }
        if(name!=null && !name.trim().equalsIgnoreCase("") && !name.equalsIgnoreCase("null")){
            name_et.setText(name);
        }
        if(personalEmailId!=null && !personalEmailId.trim().equalsIgnoreCase("") && !personalEmailId.equalsIgnoreCase("null")){
            personal_et.setText(personalEmailId);
        }
        if(businessEmailId!=null && !businessEmailId.trim().equalsIgnoreCase("") && !businessEmailId.equalsIgnoreCase("null")){
            business_et.setText(businessEmailId);
        }
        // Tapping the camera icon hands the permission request to the dispatcher. When it is
        // granted, the REQUEST_MULTI_PERMISSION_PROFILE branch of onRequestPermissionsResult calls
        // showMULTI, which opens the picker.
        camera_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivityPermissionDispatcher.showMultiPermissionsWithCheckProfile(ProfileActivity.this);
            }
        });


        // Returning true consumes every touch event, so the EditText's own touch handling does not
        // run; this is why focus and the keyboard are requested here. It fires for the down, move
        // and up events alike and reapplies the same styles each time.
        EditText.OnTouchListener onBusinessTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                business_tv.setTypeface(robotoLight);
                name_tv.setTypeface(robotoNormal);
                personal_tv.setTypeface(robotoNormal);
                business_tv.setTextColor(getResources().getColor(R.color.label_color));
                name_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                personal_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                business_et.requestFocus();
                imm.showSoftInput(business_et, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
        };

        // Same pattern as onBusinessTouch, highlighting the personal email label and focusing its
        // field.
        EditText.OnTouchListener onPersonalTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                personal_tv.setTypeface(robotoLight);
                business_tv.setTypeface(robotoNormal);
                name_tv.setTypeface(robotoNormal);
                personal_tv.setTextColor(getResources().getColor(R.color.label_color));
                business_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                name_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                personal_et.requestFocus();
                imm.showSoftInput(personal_et, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
        };

        // Calls onBackPressed on each touch event it receives, starting with the press rather than
        // the release. It returns false, so the event is not marked consumed.
        back_header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });

        // The field values are trimmed before ReqUpdateProfile checks them, so a field holding
        // only spaces counts as empty.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReqUpdateProfile(name_et.getText().toString().trim(), business_et.getText().toString().trim(), personal_et.getText().toString().trim());
            }
        });
        // Same pattern for the name label; it is attached below together with the other two
        // listeners.
        EditText.OnTouchListener onNameTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                name_tv.setTypeface(robotoLight);
                business_tv.setTypeface(robotoNormal);
                personal_tv.setTypeface(robotoNormal);
                name_tv.setTextColor(getResources().getColor(R.color.label_color));
                business_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                personal_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                name_et.requestFocus();
                imm.showSoftInput(name_et, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
        };


        name_et.setOnTouchListener(onNameTouch);
        business_et.setOnTouchListener(onBusinessTouch);
        personal_et.setOnTouchListener(onPersonalTouch);


        // On the keyboard's Next action from the name field, this moves the highlight and focus to
        // the business field. Returning true stops the default Next handling, so focus goes only
        // where it is set here. Any other action returns false and keeps default handling. The
        // keyboard is already open when this fires, so showSoftInput is not needed.
        name_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    business_tv.setTypeface(robotoLight);
                    name_tv.setTypeface(robotoNormal);
                    personal_tv.setTypeface(robotoNormal);
                    business_tv.setTextColor(getResources().getColor(R.color.label_color));
                    name_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                    personal_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                    business_et.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Same for the business field, moving the highlight and focus to the personal field. The
        // personal field has no editor listener, so its actions keep their default behavior.
        business_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    personal_tv.setTypeface(robotoLight);
                    business_tv.setTypeface(robotoNormal);
                    name_tv.setTypeface(robotoNormal);
                    personal_tv.setTextColor(getResources().getColor(R.color.label_color));
                    business_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                    name_tv.setTextColor(getResources().getColor(R.color.label_color_disable));
                    personal_et.requestFocus();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Requests the profile with an empty user_id and routes the reply through
     * callbackUpdateProfile. Clearing bitmap first means a success reply stores the data and goes
     * home without an image upload. Exceptions while building or sending the request are printed
     * and swallowed.
     */
    private void getProfileDetails() {

        try {

            JSONObject otpRequest = new JSONObject();
            otpRequest.put("user_id", "");
            bitmap = null;

            new VolleyRequest().makeJsonObjectRequestOTP(this, otpRequest, "getProfile", "user/", TAG, callbackUpdateProfile);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Colors the status bar with colorPrimary, the navigation bar black, and the window background
     * colorPrimary. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take
     * effect. Below API 21 nothing changes. The method is static and takes any Activity.
     */
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Shows a three-item dialog. The choice is stored in userChoosenTask before the camera or
     * gallery launches, so the code-123 permission path can repeat it. Cancel only dismisses the
     * dialog and leaves any earlier choice stored.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo",
                "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * ACTION_IMAGE_CAPTURE is sent without EXTRA_OUTPUT, so the camera app returns only a small
     * thumbnail Bitmap in the "data" extra, which onCaptureImageResult reads. Any launch failure,
     * such as having no camera app, is printed and ignored.
     */
    private void cameraIntent() {

        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick any image type through a chooser. The selected content Uri comes back to
     * onActivityResult under SELECT_FILE.
     */
    private void galleryIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // REQUEST_MULTI_PERMISSION_PROFILE opens the picker. Code 123 resumes the option stored in
        // userChoosenTask.
        // An empty grantResults (an interrupted request) counts as denied. Only the first
        // permission's result is checked.
        switch (requestCode) {
            case MainActivityPermissionDispatcher.REQUEST_MULTI_PERMISSION_PROFILE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMULTI();
                }
                break;
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (userChoosenTask) {
                        case "Take Photo":
                            cameraIntent();
                            break;
                        case "Choose from Library":
                            galleryIntent();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Left empty: this screen takes no action when the backend connects.
     */
    @Override
    public void onBackendConnected() {

    }

    @Override
    public void showContacts() {

    }

    /**
     * Called after the profile permissions are granted; it opens the photo source dialog.
     */
    @Override
    public void showMULTI() {
        selectImage();
    }

    /**
     * Denial does nothing. Tapping the camera icon again calls the dispatcher again.
     */
    @Override
    public void onMULTIDenied() {

    }

    /**
     * Only RESULT_OK results are handled. A cancelled camera or gallery pick leaves bitmap and the
     * preview unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }


    /**
     * Decodes the picked image at full size through the content resolver and closes the stream in
     * finally, even when decoding fails. An exception, or a null decode for non-image data, leaves
     * bm null, so the preview and bitmap keep their earlier values.
     */
    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;
        if (data != null) {
            try {
                Uri selectedImage = data.getData();
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                try {
                    bm = BitmapFactory.decodeStream(imageStream);
                } finally {
                    if (imageStream != null) {
                        imageStream.close();
                    }
                }
                String path = getPathRenew(ProfileActivity.this, selectedImage);
                if(path!=null && !path.trim().equalsIgnoreCase("")){

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bm != null) {
            ivImage.setImageBitmap(bm);
            bitmap = bm;
        }
    }

    /**
     * Resolves a file path for the given Uri, choosing the lookup by API level.
     *
     * @param context
     * @param contentUri
     * @return the path, or null when it cannot be resolved
     */
    @SuppressLint("NewApi")
    public String getPathRenew(final Context context, final Uri contentUri) {
        try {
            // Chooses the lookup by API level: 19 and above use the document-aware getPath, 11 to
            // 18 use a CursorLoader query, and older devices use a direct query. An exception from
            // any of them, such as a cursor without a _data column, becomes null.
            if (Build.VERSION.SDK_INT >= 19) {//Build.VERSION_CODES.KITKAT
                return getPath(context, contentUri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 19) {
                return getRealPathFromURI_API11to18(context, contentUri);
            } else {
                return getRealPathFromURI_BelowAPI11(context, contentUri);
            }
        } catch (Exception e) {
            return null;
        }
    }




    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.<br><br>
     * Callers should check whether the path is local before assuming it
     * represents a local file.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    @SuppressLint("NewApi")
    public String getPath(final Context context, Uri uri) {
        // These are set only for media documents, where the query must filter the media table down
        // to one row by _id. Every other Uri is queried without a filter.
        String selection = null;
        String[] selectionArgs = null;
        try {
            // Uri is different in versions after KITKAT (Android 4.4), we need to
            // deal with different Uris.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
                // Example: the document id "primary:DCIM/a.jpg" splits into "primary" and
                // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg". The
                // volume prefix is not consulted. An id without a colon throws at split[1], and
                // the outer catch turns that into null.
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else if (isDownloadsDocument(uri)) {

                    // The downloads document id is parsed as a long and appended to the public
                    // downloads content Uri. A non-numeric id throws NumberFormatException, which
                    // the outer catch turns into null.
                    final String id = DocumentsContract.getDocumentId(uri);
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } else if (isMediaDocument(uri)) {
                    // Example: "image:42" gives the type "image", so the images table is queried
                    // with _id=? and the argument "42". A type other than image, video or audio
                    // keeps the document Uri but still applies the _id filter.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("image".equals(type)) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    selection = "_id=?";
                    selectionArgs = new String[]{
                            split[1]
                    };
                }
            }

            // A content Uri, original or rewritten above, is queried for the _data column and its
            // first row is returned. An empty result or a failed query falls through to null, and
            // the finally block closes the cursor in every case.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver()
                            .query(uri, projection, selection, selectionArgs, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file Uri already carries the path. Any other scheme returns null.
                return uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * True only when the authority is exactly this provider string. A null authority gives false,
     * because equals is called on the constant; the two checks below work the same way.
     */
    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * The thumbnail is JPEG-encoded at quality 90 and written to a file named from
     * System.currentTimeMillis() with ".jpg" appended.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = null;
        // Any non-null storage state string selects the external storage directory. The data
        // directory is used only when no state is returned.
        if (Environment.getExternalStorageState() != null) {
            destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        } else {
            destination = new File(Environment.getDataDirectory(), System.currentTimeMillis() + ".jpg");
        }
        FileOutputStream fo;
        // Write failures are printed and skipped. The preview and bitmap below are still updated
        // from the in-memory thumbnail.
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (destination.exists()) {
            String path = destination.getAbsolutePath();
            if (path != null && !path.trim().equalsIgnoreCase("")) {

            }
        }
        // The thumbnail, not the saved file, becomes the image that callbackUpdateProfile later
        // uploads.
        if (thumbnail != null) {
            ivImage.setImageBitmap(thumbnail);
            bitmap = thumbnail;
        }
    }

    /**
     * Static, image-only lookup. The id after the colon in a document id such as "image:42"
     * selects a row of the external images table by _ID. It returns "" rather than null when no
     * row matches.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri contentUri) {
        String wholeID = DocumentsContract.getDocumentId(contentUri);
        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];
        String[] column = { MediaStore.Images.Media.DATA };
        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);
        String filePath = "";
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * loadInBackground runs the query synchronously on the calling thread. A null cursor yields
     * null. An empty cursor makes getString throw, and getPathRenew turns that into null.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri){
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

    /**
     * Queries the Uri directly for the _data column and returns the first row. A missing column or
     * an empty cursor throws, and getPathRenew turns that into null.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri){
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Validates the three trimmed fields and, if all checks pass, posts updateProfile with
     * callbackUpdateProfile. Each failing check shows its own long toast, so an invalid business
     * email and an invalid personal email produce two toasts, and nothing is sent.
     */
    public void ReqUpdateProfile(String firstNameString, String businessEmail, String personalEmail) {

        JSONObject otpRequest = new JSONObject();
        boolean canSend = false;
        boolean personalVerifed = false;
        boolean businessVerifed = false;
        // The name must be non-null, non-blank and not exactly "null". This comparison is
        // case-sensitive here, so a name typed as "NULL" passes.
        if (!(firstNameString != null && !firstNameString.trim().equals("") && !firstNameString.equals("null"))) {
            SafeToast.makeText(ProfileActivity.this, getResources().getString(R.string.fill_details), Toast.LENGTH_LONG).show();
            return;
        } else {
            canSend = true;
        }
        // An email of "NA", in any letter case, is rejected with the invalid-email toast. A blank
        // business email is allowed and skips validation. Any other value must pass
        // Config.isValidEmailAddress. businessVerifed records that a business value was checked.
        if (businessEmail != null && !businessEmail.trim().equals("") && businessEmail.trim().equalsIgnoreCase("NA")) {
            SafeToast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_business_email), Toast.LENGTH_LONG).show();
            canSend = false;
            businessVerifed = true;
        } else if (businessEmail == null || businessEmail.trim().equals("") || businessEmail.trim().equalsIgnoreCase("NA")) {

        } else {
            if (!Config.isValidEmailAddress(businessEmail)) {
                SafeToast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_business_email), Toast.LENGTH_LONG).show();
                canSend = false;
            }
            businessVerifed = true;
        }

        // The personal email follows the same rules, except that "NA" leaves personalVerifed
        // false.
        if (personalEmail != null && !personalEmail.trim().equals("") && (personalEmail.trim().equalsIgnoreCase("NA"))) {
            SafeToast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_personal_email), Toast.LENGTH_LONG).show();
            canSend = false;
            personalVerifed = false;
        } else if (personalEmail != null && !personalEmail.trim().equals("") && !(personalEmail.trim().equalsIgnoreCase("NA"))) {
            if (!Config.isValidEmailAddress(personalEmail)) {
                SafeToast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_personal_email), Toast.LENGTH_LONG).show();
                canSend = false;
            }
            personalVerifed = true;
        } else {

        }

        // Reached only when every check passed. Blank emails are sent as "", the old_* fields are
        // sent empty or false, and currency is fixed to "USD".
        if (canSend) {
            try {
                if (personalEmail.trim().equalsIgnoreCase("NA")) {
                    personalEmail = "";
                }
                if (businessEmail.trim().equalsIgnoreCase("NA")) {
                    businessEmail = "";
                }

                otpRequest.put("first_name", firstNameString);
                if (personalEmail != null && !personalEmail.trim().equalsIgnoreCase("")) {
                    otpRequest.put("email_id", personalEmail);
                } else {
                    otpRequest.put("email_id", "");
                }
                if (businessEmail != null && !businessEmail.trim().equalsIgnoreCase("")) {
                    otpRequest.put("official_email_id", businessEmail);
                } else {
                    otpRequest.put("official_email_id", "");
                }

                otpRequest.put("old_email_id", "");
                otpRequest.put("old_official_email_id", "");
                otpRequest.put("old_email_id_verified", false);
                otpRequest.put("old_official_email_id_verified", false);
                otpRequest.put("currency", "USD");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        // Example: business and personal emails that differ only in letter case both pass
        // validation, then match here ignoring case, so the same-email toast shows and nothing is
        // sent. A blank email in either field skips this check.
        if (canSend) {
            if ((businessVerifed && personalVerifed) && (businessEmail != null && !businessEmail.trim().equals("") && !businessEmail.trim().equalsIgnoreCase("NA") &&
                    personalEmail != null && !personalEmail.trim().equals("") && !personalEmail.trim().equalsIgnoreCase("NA") && businessEmail.trim().equalsIgnoreCase(personalEmail.trim()))) {
                SafeToast.makeText(this, getResources().getString(R.string.same_email_ids), Toast.LENGTH_LONG).show();
                canSend = false;
            }
            if (canSend) {

                // The reply to this updateProfile call under "user/" arrives in
                // callbackUpdateProfile.
                new VolleyRequest().makeJsonObjectRequestOTP(this, otpRequest, "updateProfile", "user/", TAG, callbackUpdateProfile);
            }
        }
    }

    /**
     * Handles replies to updateProfile and to getProfileDetails. A 410 is ignored, 303 and 400
     * show a generic error, and any other code is parsed as JSON. On status "success" with a
     * non-blank user_id in data.user_data, the callback stores the profile and moves on. "error"
     * or "failure" shows status_text, any other status does nothing, and parse errors show the
     * generic failure warning.
     */
    ApiResultCallback callbackUpdateProfile = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String jsonResponse, int responseCode) {
            if(responseCode != 410 ) {
                if (responseCode == 303 || responseCode == 400) {
                    Config.showWarningText(ProfileActivity.this, "", getString(R.string.error_occured));
                } else  {
                try {
                    JSONObject otpObject = new JSONObject(jsonResponse);
                    String message = "";
                    if (otpObject.has("status")) {
                        message = otpObject.getString("status");
                    }

                    if (message != null && !message.trim().equalsIgnoreCase("") && message.equalsIgnoreCase("success")) {
                        // These defaults are used for any key absent from user_data. A success
                        // reply without data.user_data or without a user_id changes nothing and
                        // leaves the screen open.
                        String userId = "", firstName = "", lastName = "", address1 = "", address2 = "", city = "", state = "", zip = "", emailId = "", officialEmailId = "", profileImage = "";
                        boolean emailVerified = false, officialEmailVerified = false;

                        JSONObject dataObject = null, userObject = null;
                        if (otpObject.has("data")) {
                            dataObject = otpObject.getJSONObject("data");
                        }

                        if (dataObject != null && dataObject.length() > 0) {
                            if (dataObject.has("user_data")) {
                                userObject = dataObject.getJSONObject("user_data");
                            }
                            if (userObject != null && userObject.length() > 0) {
                                if (userObject.has("user_id")) {
                                    userId = userObject.getString("user_id");
                                }
                                if (userObject.has("first_name")) {
                                    firstName = userObject.getString("first_name");
                                }
                                if (userObject.has("last_name")) {
                                    lastName = userObject.getString("last_name");
                                }
                                if (userObject.has("address_1")) {
                                    address1 = userObject.getString("address_1");
                                }
                                if (userObject.has("address_2")) {
                                    address2 = userObject.getString("address_2");
                                }
                                if (userObject.has("city")) {
                                    city = userObject.getString("city");
                                }
                                if (userObject.has("state")) {
                                    state = userObject.getString("state");
                                }
                                if (userObject.has("zip")) {
                                    zip = userObject.getString("zip");
                                }
                                if (userObject.has("email_id")) {
                                    emailId = userObject.getString("email_id");
                                }
                                if (userObject.has("email_verified")) {
                                    emailVerified = userObject.getBoolean("email_verified");
                                }
                                if (userObject.has("official_email_id")) {
                                    officialEmailId = userObject.getString("official_email_id");
                                }
                                if (userObject.has("official_email_verified")) {
                                    officialEmailVerified = userObject.getBoolean("official_email_verified");
                                }
                                if (userObject.has("profile_image")) {
                                    profileImage = userObject.getString("profile_image");
                                }
                                String memberSince = "";
                                if (userObject.has("member_since")) {
                                    memberSince = userObject.getString("member_since");
                                }
                                if (userId != null && !userId.trim().equalsIgnoreCase("")) {
                                    try {
                                        // A returned email of the text "null" is stored as ""
                                        // under email_id and official_email_id, which onCreate
                                        // reads back. EMAIL_ID and BUSINESS_EMAIL_ID keep the raw
                                        // values.
                                        String savedEmailId = emailId;
                                        if (savedEmailId == null || savedEmailId.trim().equalsIgnoreCase("null")) {
                                            savedEmailId = "";
                                        }
                                        String savedOfficialEmailId = officialEmailId;
                                        if (savedOfficialEmailId == null || savedOfficialEmailId.trim().equalsIgnoreCase("null")) {
                                            savedOfficialEmailId = "";
                                        }

                                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                                        securedSharedPreferences.putString("user_id", userId);
                                        securedSharedPreferences.putString("first_name", firstName);
                                        securedSharedPreferences.putString("last_name", lastName);
                                        securedSharedPreferences.putString("address_1", address1);
                                        securedSharedPreferences.putString("address_2", address2);
                                        securedSharedPreferences.putString("city", city);
                                        securedSharedPreferences.putString("state", state);
                                        securedSharedPreferences.putString("zip", zip);
                                        securedSharedPreferences.putString("email_id", savedEmailId);
                                        securedSharedPreferences.putBoolean("email_verified", emailVerified);
                                        securedSharedPreferences.putString("official_email_id", savedOfficialEmailId);
                                        securedSharedPreferences.putBoolean("official_email_verified", officialEmailVerified);
                                        securedSharedPreferences.putString("profile_image", profileImage);
                                        securedSharedPreferences.putString("member_since", memberSince);

                                        securedSharedPreferences.putString("currency", "USD");

                                        // session_id is written back with its current value, and
                                        // mobile_number is copied to emp_mobile.
                                        String mobile = securedSharedPreferences.getString("mobile_number", "");
                                        String sessionId = securedSharedPreferences.getString("session_id", "");
                                        securedSharedPreferences.putString("employee_name", firstName);
                                        securedSharedPreferences.putString("session_id", sessionId);
                                        securedSharedPreferences.putString("employee_id", userId);
                                        // num_verified is set to true on every successful save.
                                        securedSharedPreferences.putBoolean("num_verified", true);
                                        securedSharedPreferences.putString("EMAIL_ID", emailId);
                                        securedSharedPreferences.putString("BUSINESS_EMAIL_ID", officialEmailId);
                                        securedSharedPreferences.putString("emp_mobile", mobile);
                                        // commit follows all the puts and runs before either the
                                        // upload or the navigation starts.
                                        securedSharedPreferences.commit();

                                        // A newly picked photo is uploaded before returning home
                                        if (bitmap != null) {
                                            // compressImage returns null when the image already
                                            // fits within 400x400 or scaling fails; in that case
                                            // the original bitmap is uploaded. The upload reply
                                            // goes to callbackImageUpload, which handles
                                            // navigation.
                                            Bitmap bitmapUpload = compressImage(400, 400);

                                            if (bitmapUpload == null) {
                                                bitmapUpload = bitmap;
                                            }
                                            VolleyRequest volleyRequest = new VolleyRequest();
                                            volleyRequest.uploadBitmap(bitmapUpload, "https://api.example:8084/v1/user/updateProfileImage", callbackImageUpload);
                                        } else {
                                            // With no new photo, the home screen starts as a fresh
                                            // task (CLEAR_TASK removes the existing activities),
                                            // and this screen finishes.
                                            Intent intent = new Intent(ProfileActivity.this, NowConferHome.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        Config.showWarningText(ProfileActivity.this, "Failure", getString(R.string.error_occured));
                                    }
                                }
                            }
                        }
                    } else if (message != null && !message.trim().equalsIgnoreCase("") && (message.equalsIgnoreCase("error") || message.equalsIgnoreCase("failure"))) {
                        // Used for both "error" and "failure"; it stays empty when the reply has
                        // no status_text.
                        String statusText = "";
                        if (otpObject.has("status_text")) {
                            statusText = otpObject.getString("status_text");
                        }
                        Config.showWarningText(ProfileActivity.this, "Error", statusText);
                    }
                } catch (Exception e) {
                    Config.showWarningText(ProfileActivity.this, "Failure", getString(R.string.error_occured));
                }
            }
            }
        }
    };

    /**
     * Handles the image upload reply with the same status-code rules as callbackUpdateProfile. On
     * success it stores the returned user fields again, without the "null" normalization and
     * without member_since or currency, shows a success toast, and opens home. Any non-success
     * status shows status_text, falling back to the image-upload error string.
     */
    ApiResultCallback callbackImageUpload = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String jsonResponse, int responseCode) {
            if(responseCode != 410 ) {
            if (responseCode == 303 || responseCode == 400) {
                Config.showWarningText(ProfileActivity.this, "", getString(R.string.error_occured));
            } else {
                try {
                    JSONObject otpObject = new JSONObject(jsonResponse);
                    String message = "";
                    if (otpObject.has("status")) {
                        message = otpObject.getString("status");
                    }
                    if (message != null && !message.trim().equalsIgnoreCase("") && message.equalsIgnoreCase("success")) {
                        String userId = "", firstName = "", lastName = "", address1 = "", address2 = "", city = "", state = "", zip = "", emailId = "", officialEmailId = "", profileImage = "";
                        boolean emailVerified = false, officialEmailVerified = false;
                        JSONObject dataObject = null, userObject = null;
                        if (otpObject.has("data")) {
                            dataObject = otpObject.getJSONObject("data");
                        }

                        if (dataObject != null && dataObject.length() > 0) {
                            if (dataObject.has("user_data")) {
                                userObject = dataObject.getJSONObject("user_data");
                            }
                            if (userObject != null && userObject.length() > 0) {
                                if (userObject.has("user_id")) {
                                    userId = userObject.getString("user_id");
                                }
                                if (userObject.has("first_name")) {
                                    firstName = userObject.getString("first_name");
                                }
                                if (userObject.has("last_name")) {
                                    lastName = userObject.getString("last_name");
                                }
                                if (userObject.has("address_1")) {
                                    address1 = userObject.getString("address_1");
                                }
                                if (userObject.has("address_2")) {
                                    address2 = userObject.getString("address_2");
                                }
                                if (userObject.has("city")) {
                                    city = userObject.getString("city");
                                }
                                if (userObject.has("state")) {
                                    state = userObject.getString("state");
                                }
                                if (userObject.has("zip")) {
                                    zip = userObject.getString("zip");
                                }
                                if (userObject.has("email_id")) {
                                    emailId = userObject.getString("email_id");
                                }
                                if (userObject.has("email_verified")) {
                                    emailVerified = userObject.getBoolean("email_verified");
                                }
                                if (userObject.has("official_email_id")) {
                                    officialEmailId = userObject.getString("official_email_id");
                                }
                                if (userObject.has("official_email_verified")) {
                                    officialEmailVerified = userObject.getBoolean("official_email_verified");
                                }
                                if (userObject.has("profile_image")) {
                                    profileImage = userObject.getString("profile_image");
                                }

                                // Without a non-blank user_id nothing is stored and the user stays
                                // on this screen.
                                if (userId != null && !userId.trim().equalsIgnoreCase("")) {
                                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                                    securedSharedPreferences.putString("user_id", userId);
                                    securedSharedPreferences.putString("first_name", firstName);
                                    securedSharedPreferences.putString("last_name", lastName);
                                    securedSharedPreferences.putString("address_1", address1);
                                    securedSharedPreferences.putString("address_2", address2);
                                    securedSharedPreferences.putString("city", city);
                                    securedSharedPreferences.putString("state", state);
                                    securedSharedPreferences.putString("zip", zip);
                                    securedSharedPreferences.putString("email_id", emailId);
                                    securedSharedPreferences.putBoolean("email_verified", emailVerified);
                                    securedSharedPreferences.putString("official_email_id", officialEmailId);
                                    securedSharedPreferences.putBoolean("official_email_verified", officialEmailVerified);
                                    securedSharedPreferences.putString("profile_image", profileImage);

                                    String mobile = securedSharedPreferences.getString("mobile_number", "");
                                    String sessionId = securedSharedPreferences.getString("session_id", "");
                                    securedSharedPreferences.putString("employee_name", firstName);
                                    securedSharedPreferences.putString("session_id", sessionId);
                                    securedSharedPreferences.putString("employee_id", userId);
                                    securedSharedPreferences.putBoolean("num_verified", true);
                                    securedSharedPreferences.putString("EMAIL_ID", emailId);
                                    securedSharedPreferences.putString("BUSINESS_EMAIL_ID", officialEmailId);
                                    securedSharedPreferences.putString("emp_mobile", mobile);

                                    securedSharedPreferences.commit();

                                    // A failure to show the toast is caught, so navigation below
                                    // still runs.
                                    try {
                                        SafeToast.makeText(getApplicationContext(), getResources().getString(R.string.image_uploaded_successfully), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(ProfileActivity.this, NowConferHome.class);
                                    // Unlike the no-photo path in callbackUpdateProfile,
                                    // CLEAR_TASK is not set, so only the activities above an
                                    // existing home instance are cleared.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } else {
                        String statusText = "";
                        if (otpObject.has("status_text")) {
                            statusText = otpObject.getString("status_text");
                        } else {
                            statusText = getString(R.string.error_occured_image_uploading);
                        }
                        Config.showWarningText(ProfileActivity.this, "Error", statusText);
                    }
                } catch (Exception e) {
                    Config.showWarningText(ProfileActivity.this, "Failure", getString(R.string.error_occured));
                }
            }
            }
        }
    };

    /**
     * Scales bitmap into the given bounds only when it is wider or taller than them. Example: a
     * 1200x900 image exceeds 400x400 and is scaled with ScalingUtilities FIT logic, while a
     * 300x200 image is not scaled and null is returned. Any failure also returns null, so callers
     * must fall back to the original.
     */
    private Bitmap compressImage(int width, int height) {
        Bitmap scaledBitmap = null;
        try{
            Bitmap bm = bitmap;
            if(bm!=null){
                if (bm.getWidth() > width || bm.getHeight() > height) {
                    scaledBitmap = ScalingUtilities.createScaledBitmap(bm, width, height, ScalingUtilities.ScalingLogic.FIT);
                }
                try{
                    sizeOf(bitmap);
                    sizeOf(scaledBitmap);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Returns the byte size of a bitmap's pixel data: rowBytes times height before API 12,
     * getByteCount from API 12 on. Example: a 400x400 ARGB_8888 bitmap has 1600 row bytes, giving
     * 640,000 bytes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }

}
