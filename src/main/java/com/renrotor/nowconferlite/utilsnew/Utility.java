/*
 * Provides static and instance helpers for an Android app: runtime permission prompts, picker
 * dialogs for a duration and a start time, success dialogs, string, number and date conversions,
 * process and foreground checks, HTTPS request helpers, key-pair generation, and checks for
 * debuggers, tracers and hooking tools. The two picker dialogs are instance methods that keep
 * their Dialog in a field, so a second call while one is still showing does nothing; their results
 * go back through ApiResultCallback or TimerCallback. selectTime uses getStringToCalendar to turn
 * the stored start date plus the picked time into a Calendar before it checks the lead time. Many
 * helpers catch exceptions and return a default such as 0, an empty string or false instead of
 * throwing.
 */
package com.renrotor.nowconferlite.utilsnew;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.interfaces.TimerCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Utility {

  /**
   * Request codes passed to ActivityCompat.requestPermissions; the host Activity gets the same
   * number back in its permission-result callback and uses it to tell the camera request from the
   * storage request.
   */
  public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123, MY_PERMISSIONS_REQUEST_ENABLE_CAMERA = 1234;
  /**
   * Each dialog is held per Utility instance so selectDuration and selectTime can see whether
   * their own dialog is still on screen; the two dialogs are tracked independently.
   */
  private Dialog durationDialog, intervalDialog;

  /**
   * Returns true only when camera access is already usable; otherwise it starts a request and
   * returns false, and the real outcome arrives later in the Activity's permission callback under
   * MY_PERMISSIONS_REQUEST_ENABLE_CAMERA. The context must be an Activity, because it is cast to
   * one for the rationale and request calls.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static boolean checkPermissionCamera(Context context) {
    // Before API 23 permissions are granted at install time, so there is nothing to ask for at
    // runtime.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        // When the system says a rationale should be shown, the request is made only after the
        // user taps the positive button; dismissing the dialog sends no request at all.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
            Manifest.permission.CAMERA)) {
          AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
          alertBuilder.setCancelable(true);
          alertBuilder.setTitle("Permission necessary");
          alertBuilder.setMessage("Camera permission is necessary");
          alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int which) {
              ActivityCompat.requestPermissions((Activity) context,
                  new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_ENABLE_CAMERA);
            }
          });
          AlertDialog alert = alertBuilder.create();
          alert.show();
        } else {
          // No rationale is needed, so the system prompt is requested straight away.
          ActivityCompat.requestPermissions((Activity) context,
              new String[]{
                  Manifest.permission.CAMERA
              },
              MY_PERMISSIONS_REQUEST_ENABLE_CAMERA);
        }
        // False is returned in both branches because the request is asynchronous; the caller must
        // wait for the callback before using the camera.
        return false;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * Does the same as checkPermissionCamera for READ_EXTERNAL_STORAGE: it returns true only if the
   * permission is already granted or the API is below 23, and otherwise starts a request under
   * MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE and returns false. The context must be an
   * Activity.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static boolean checkPermission(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
            Manifest.permission.READ_EXTERNAL_STORAGE)) {
          AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
          alertBuilder.setCancelable(true);
          alertBuilder.setTitle("Permission necessary");
          alertBuilder.setMessage("External storage permission is necessary");
          alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int which) {
              ActivityCompat.requestPermissions((Activity) context,
                  new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                  , MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
          });
          AlertDialog alert = alertBuilder.create();
          alert.show();
        } else {
          ActivityCompat.requestPermissions((Activity) context,
              new String[]{
                  Manifest.permission.READ_EXTERNAL_STORAGE
              },
              MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
        return false;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * Shows an hours-and-minutes picker and, on Done, sends a "HH:MM hrs" string to resultCallback.
   * min_Selected is in minutes and is turned into a picker index by dividing by
   * Config.Time_Duration_value; maxDuration is a limit in minutes checked on Done. Any exception
   * while building the dialog is printed and the dialog is not shown.
   */
  public void selectDuration(final Activity context, final ApiResultCallback resultCallback,
                             int hour_Selected, int min_Selected, final int maxDuration) {
    try {
      // A new dialog is built only when none exists or the last one is no longer showing, so
      // repeated taps do not stack duplicate dialogs.
      if (durationDialog == null || !durationDialog.isShowing()) {
        durationDialog = new Dialog(context, R.style.AlertDialog);
        durationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        durationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = LayoutInflater.from(context).inflate(R.layout.layout_duration_renew, null);


        view.findViewById(R.id.close).setOnClickListener(new DebouncedOnClickListener(700) {
          @Override
          public void onDebouncedClick(View v) {
            durationDialog.dismiss();
          }
        });

        final NumberPicker numberPicker_Hour, numberPicker_Minute;
        numberPicker_Hour = (NumberPicker) view.findViewById(R.id.numberPickerHour);
        numberPicker_Minute = (NumberPicker) view.findViewById(R.id.numberPickerMinute);
        setDividerColor(numberPicker_Hour, context);
        setDividerColor(numberPicker_Minute, context);
        numberPicker_Hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker_Minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The minute picker stores an index from 0 to 3 and displays index ×
        // Config.Time_Duration_value, so index 2 shows twice the step; every later read must
        // multiply by the same step.
        numberPicker_Minute.setFormatter(new NumberPicker.Formatter() {
          @Override
          public String format(int value) {
            return "" + value * Config.Time_Duration_value;
          }
        });
        // Hours range from 0 to 12; minutes have four positions and do not wrap, so scrolling past
        // the last one does not return to 0.
        numberPicker_Hour.setMinValue(0);
        numberPicker_Hour.setMaxValue(12);
        numberPicker_Minute.setWrapSelectorWheel(false);
        numberPicker_Minute.setMinValue(0);
        numberPicker_Minute.setMaxValue(3);

        // Integer division truncates, so a minute value that is not a multiple of the step falls
        // back to the lower index.
        min_Selected = min_Selected / Config.Time_Duration_value;
        numberPicker_Hour.setValue(hour_Selected);
        numberPicker_Minute.setValue(min_Selected);

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
          }
        };

        // Attaches a focus listener that does nothing to the child at index min_Selected; if that
        // child is not an EditText, the cast fails and the error is only logged.
        try {
          EditText minute_edittext = (EditText) numberPicker_Minute.getChildAt(min_Selected);
          minute_edittext.setOnFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
          Log.e("", "", e);
        }

        // Calls NumberPicker's private changeValueByOne(true) by reflection, which moves the
        // minute picker forward one position from the value set above; if the method is missing
        // the error is only printed.
        try {
          Method method = numberPicker_Minute.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
          method.setAccessible(true);
          method.invoke(numberPicker_Minute, true);
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }

        view.findViewById(R.id.btnDone).setOnClickListener(new DebouncedOnClickListener(700) {
          @Override
          public void onDebouncedClick(View v) {
            // A zero duration is rejected with a toast and the dialog stays open.
            if (numberPicker_Hour.getValue() == 0 && numberPicker_Minute.getValue() == 0) {
              Toast.makeText(context, context.getResources().getString(R.string.select_duration), Toast.LENGTH_SHORT).show();
              return;
            } else if (maxDuration < numberPicker_Hour.getValue() * 60 + numberPicker_Minute.getValue() * Config.Time_Duration_value) {
              Toast.makeText(context, context.getString(R.string.strMaxDuration) + " " + maxDuration + " minutes", Toast.LENGTH_SHORT).show();
              return;
            }
            int hour_selected = numberPicker_Hour.getValue();
            int min_selected = numberPicker_Minute.getValue() * Config.Time_Duration_value;

            // Each part is zero-padded to two digits, so 1 hour and 5 minutes becomes "01:05 hrs"
            // and 10 hours with 30 minutes becomes "10:30 hrs".
            StringBuffer stringBuffer = new StringBuffer();
            if (hour_selected < 10) {
              stringBuffer.append("0" + hour_selected + ":");
            } else {
              stringBuffer.append(hour_selected + ":");
            }
            if (min_selected < 10) {
              stringBuffer.append("0" + min_selected + " hrs");
            } else {
              stringBuffer.append(min_selected + " hrs");
            }
            // The code 200 is passed along with the string; the dialog is dismissed only after the
            // callback returns.
            resultCallback.getResult_Callback(stringBuffer.toString(), 200);
            durationDialog.dismiss();
          }
        });

        // The content view has to be set before show(); cancel-on-touch-outside and back-button
        // cancel are enabled after the dialog appears.
        durationDialog.setContentView(view);
        durationDialog.show();
        durationDialog.setCanceledOnTouchOutside(true);
        durationDialog.setCancelable(true);

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces NumberPicker's private mSelectionDivider drawable, found by reflection, with a solid
   * colorLightGrey drawable. If the field does not exist the loop ends without changing anything,
   * and set errors are only printed.
   */
  private void setDividerColor(NumberPicker picker, Activity context) {

    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
    for (Field pf : pickerFields) {
      if (pf.getName().equals("mSelectionDivider")) {
        pf.setAccessible(true);
        try {
          ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.colorLightGrey));
          pf.set(picker, colorDrawable);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
        // Only the first field with that name is changed.
        break;
      }
    }
  }

  /**
   * Shows a time-zone spinner and a 24-hour time picker filled from conferenceParams. On Done it
   * accepts the time only if the start is far enough in the future, writes it back into
   * conferenceParams and passes that same object to timerCallback. conferenceParams.start_time
   * must hold "hour:minute" and start_date a "yyyy-MM-dd" date for the checks below.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public void selectTime(final Activity context, final int operation,
                         final ModelConferenceParams conferenceParams, final int selectedTime, final TimerCallback timerCallback) {

    // The same duplicate guard as selectDuration, using the separate intervalDialog field.
    if (intervalDialog == null || !intervalDialog.isShowing()) {
      intervalDialog = new Dialog(context);
      intervalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      intervalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      View view = LayoutInflater.from(context).inflate(R.layout.layout_selecttime_renew, null);
      view.findViewById(R.id.close).setOnClickListener(new DebouncedOnClickListener(700) {
        @Override
        public void onDebouncedClick(View v) {
          intervalDialog.dismiss();
        }
      });

      intervalDialog.setContentView(view);
      intervalDialog.show();

      final Spinner spinTimezones = (Spinner) view.findViewById(R.id.spinner_timezone);
      final ArrayList<String> timezones = new ArrayList<String>(Arrays.asList(Config.timeZones));

      ArrayAdapter sTimezones = new ArrayAdapter(context, R.layout.layoutdropdown_diaplay_small, timezones);
      spinTimezones.setAdapter(sTimezones);
      sTimezones.setDropDownViewResource(R.layout.layoutdropdown);
      // The time zone can be changed only when operation is 2; for any other value the spinner
      // shows the stored zone read-only.
      if (operation != 2)
        spinTimezones.setEnabled(false);

      // The spinner selection is set 500 ms later on a Handler created on this thread. An empty
      // time_zone selects "GMT+05:30"; a zone missing from Config.timeZones makes indexOf return
      // -1.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (conferenceParams.time_zone.equals(""))
            spinTimezones.setSelection(timezones.indexOf("GMT+05:30"));
          else {
            try {
              spinTimezones.setSelection(timezones.indexOf(conferenceParams.time_zone));
            } catch (Exception e) {
              spinTimezones.setSelection(timezones.indexOf("GMT+05:30"));
            }
          }
        }
      }, 500);

      final TimePicker timepicker = (TimePicker) view.findViewById(R.id.timepicker);
      timepicker.setIs24HourView(true);
      setDividerColor(timepicker, context);

      // setHour and setMinute exist only from API 23, so older devices use the older
      // setCurrentHour and setCurrentMinute. A start_time without a ':' throws out of this method
      // because this block is not wrapped in a try.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        timepicker.setHour(Integer.parseInt(conferenceParams.start_time.split(":")[0]));
        timepicker.setMinute(Integer.parseInt(conferenceParams.start_time.split(":")[1]));
      } else {
        timepicker.setCurrentHour(Integer.parseInt(conferenceParams.start_time.split(":")[0]));
        timepicker.setCurrentMinute(Integer.parseInt(conferenceParams.start_time.split(":")[1]));
      }

      // selectedTime 1 locks the time picker, so Done can only confirm the stored time or change
      // the zone.
      if (selectedTime == 1) {
        timepicker.setEnabled(false);
      }

      view.findViewById(R.id.btnDone).setOnClickListener(new DebouncedOnClickListener(700) {
        @Override
        public void onDebouncedClick(View v) {
          // Builds a zero-padded "HH:mm" string, for example 9 and 5 become "09:05", which is
          // later stored as start_time.
          StringBuffer stringBuffer = new StringBuffer();
          int hour = timepicker.getCurrentHour();
          int minute = timepicker.getCurrentMinute();
          if (timepicker.getCurrentHour() < 10)
            stringBuffer.append("0" + hour + ":");
          else
            stringBuffer.append(hour + ":");

          if (minute < 10)
            stringBuffer.append("0" + minute);
          else
            stringBuffer.append(minute);


          // The required lead time is 2 minutes, or 3 when selectedTime is 2.
          int minutes = 2;
          if (selectedTime == 2) {
            minutes = 3;
          }
          boolean isDateError = false;

          Calendar calSelectedTime = Calendar.getInstance();
          Calendar calCurrentTime = Calendar.getInstance();
          // Appending ":00" gives the "yyyy-MM-dd HH:mm:ss" shape that getStringToCalendar parses;
          // parts it cannot read keep the current date and time.
          Calendar calStartDateTime = Utility.getStringToCalendar(conferenceParams.start_date + " " + stringBuffer + ":00");
          // The comparison is strict. For example, at 10:00:20 with a 3-minute lead, the limit is
          // 10:03:20, so 10:05 is accepted and 10:03 is not.
          if (calStartDateTime.getTimeInMillis() > (calCurrentTime.getTimeInMillis() + (minutes * 60 * 1000))) {
            Calendar calHour = Calendar.getInstance();
            calHour.set(Calendar.HOUR, hour);
            calHour.set(Calendar.MINUTE, minute);
            // The caller's conferenceParams object is changed in place before it is handed to the
            // callback, so the caller already holds the new time and zone.
            conferenceParams.start_time = stringBuffer.toString();
            conferenceParams.time_zone = spinTimezones.getSelectedItem().toString();
            timerCallback.getTime(conferenceParams);
            intervalDialog.dismiss();
          } else {
            // Year, month and day of the chosen start are compared with today's, in that order, to
            // choose between the past-date message and the lead-time message.
            if (calStartDateTime != null && calCurrentTime != null) {
              int startYear = calStartDateTime.get(Calendar.YEAR);
              int currentYear = calCurrentTime.get(Calendar.YEAR);
              int startMonth = calStartDateTime.get(Calendar.MONTH);
              int currentMonth = calCurrentTime.get(Calendar.MONTH);
              int startDay = calStartDateTime.get(Calendar.DAY_OF_MONTH);
              int currentDay = calCurrentTime.get(Calendar.DAY_OF_MONTH);
              if (startYear < currentYear) {
                isDateError = true;
              } else if (startYear >= currentYear && startMonth < currentMonth) {
                isDateError = true;
              } else if (startYear >= currentYear && startMonth >= currentMonth && startDay < currentDay) {
                isDateError = true;
              }
            }

            if (isDateError) {
              Toast.makeText(context, context.getString(R.string.error_future_time), Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(context, context.getString(R.string.selected_time1) + " 3 " + context.getString(R.string.selected_time2), Toast.LENGTH_SHORT).show();
            }
          }
        }
      });
      intervalDialog.setCanceledOnTouchOutside(true);
      intervalDialog.setCancelable(true);
      // Runs after the picker is built so the minute column already exists when its labels are
      // replaced.
      set_timepicker_text_colour(timepicker);
    }
  }

  /**
   * Finds the framework's "minute" NumberPicker inside the TimePicker by resource id and gives it
   * 60 labels "00" to "59". If the id does not resolve to a NumberPicker, the exception is printed
   * and the picker is left as it was.
   */
  private void set_timepicker_text_colour(TimePicker myTimePicker) {
    try {
      // getIdentifier returns 0 when the name is unknown, and findViewById(0) then yields null,
      // which the catch absorbs.
      int timePickerId = Resources.getSystem().getIdentifier("minute", "id", "android");
      NumberPicker minutePicker = (NumberPicker) myTimePicker.findViewById(timePickerId);
      minutePicker.setMinValue(0);
      minutePicker.setMaxValue(59);
      List<String> displayedValues = new ArrayList<String>();
      for (int i = 0; i < 60; i++) {
        displayedValues.add(String.format("%02d", i));
      }
      minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Works the same way as the NumberPicker overload but uses color2 and looks at TimePicker's
   * declared fields. getDeclaredFields lists only fields declared by TimePicker itself, so fields
   * of its superclasses or inner pickers are never matched.
   */
  private void setDividerColor(TimePicker picker, Activity context) {

    Field[] pickerFields = TimePicker.class.getDeclaredFields();
    for (Field pf : pickerFields) {
      if (pf.getName().equals("mSelectionDivider")) {
        pf.setAccessible(true);
        try {
          ColorDrawable colorDrawable = new ColorDrawable(
              context.getResources().getColor(R.color.color2));
          pf.set(picker, colorDrawable);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
        break;
      }
    }
  }

  /**
   * Shows a dialog that cannot be cancelled, with up to two text lines. Done dismisses it and,
   * when both from and to are given, opens to in a cleared task and finishes from. If those steps
   * throw, it tries to restart the app through its launch intent.
   */
  public void showSuccessDialog(Activity currentInstance, final Activity from, final Class to,
                                String textBoxText1, String textBoxText2) {
    final Dialog dialog = new Dialog(currentInstance, R.style.AlertDialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    View view = LayoutInflater.from(currentInstance).inflate(R.layout.dialog_layout_success, null);
    TextView textView1 = (TextView) view.findViewById(R.id.textview1);
    TextView textView2 = (TextView) view.findViewById(R.id.textview2);
    view.findViewById(R.id.btnDone).setOnClickListener(new DebouncedOnClickListener(700) {
      @Override
      public void onDebouncedClick(View v) {

        try {
          dialog.dismiss();
          if (from != null && to != null) {
            Intent intent = new Intent(from, to);
            // NEW_TASK together with CLEAR_TASK empties the existing task, so the new Activity
            // becomes its only entry and Back does not return to earlier screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            from.startActivity(intent);
            from.finish();
          }
        } catch (Exception e) {
          // The fallback starts the package's launch intent from the application context, with the
          // same extra used by launchApplication; if there is no context or the launch fails, the
          // error is only printed.
          try {
            Context appContext = NowConferApplication.getContext();

            if (appContext != null) {
              Intent intent = appContext.getPackageManager().
                  getLaunchIntentForPackage(appContext.getPackageName());
              intent.putExtra("some_data", "value");
              appContext.startActivity(intent);
            }
          } catch (Exception c) {
            c.printStackTrace();
          }
        }
      }
    });

    // A null, empty or whitespace-only text hides its TextView entirely, so the dialog shrinks
    // instead of showing a blank line.
    if (textBoxText1 == null || textBoxText1.trim().equalsIgnoreCase("")) {
      textView1.setVisibility(View.GONE);
    } else {
      textView1.setVisibility(View.VISIBLE);
      textView1.setText(textBoxText1);
    }

    if (textBoxText2 == null || textBoxText2.trim().equalsIgnoreCase("")) {
      textView2.setVisibility(View.GONE);
    } else {
      textView2.setVisibility(View.VISIBLE);
      textView2.setText(textBoxText2);
    }

    // Back and outside taps cannot close this dialog, so Done is the only way out.
    dialog.setCancelable(false);
    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Works like showSuccessDialog but with a third text line and no fallback: an exception while
   * starting the next Activity is not caught here.
   */
  public void showSuccessDialogRenew(Activity currentInstance, final Activity from, final Class to,
                                     String textBoxText1, String textBoxText2, String textBoxText3) {
    final Dialog dialog = new Dialog(currentInstance, R.style.AlertDialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    View view = LayoutInflater.from(currentInstance).inflate(R.layout.dialog_layout_success, null);
    TextView textView1 = (TextView) view.findViewById(R.id.textview1);
    TextView textView2 = (TextView) view.findViewById(R.id.textview2);
    TextView textView3 = (TextView) view.findViewById(R.id.textview3);
    view.findViewById(R.id.btnDone).setOnClickListener(new DebouncedOnClickListener(700) {
      @Override
      public void onDebouncedClick(View v) {
        dialog.dismiss();
        if (from != null && to != null) {
          Intent intent = new Intent(from, to);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          from.startActivity(intent);
          from.finish();
        }
      }
    });

    if (textBoxText1 == null || textBoxText1.trim().equalsIgnoreCase("")) {
      textView1.setVisibility(View.GONE);
    } else {
      textView1.setVisibility(View.VISIBLE);
      textView1.setText(textBoxText1);
    }

    if (textBoxText2 == null || textBoxText2.trim().equalsIgnoreCase("")) {
      textView2.setVisibility(View.GONE);
    } else {
      textView2.setVisibility(View.VISIBLE);
      textView2.setText(textBoxText2);
    }

    if (textBoxText3 == null || textBoxText3.trim().equalsIgnoreCase("")) {
      textView3.setVisibility(View.GONE);
    } else {
      textView3.setVisibility(View.VISIBLE);
      textView3.setText(textBoxText3);
    }

    dialog.setCancelable(false);
    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Returns the bitmap encoded as PNG bytes. PNG is lossless, so the quality value 80 has no
   * effect. A failing compress is ignored and whatever was written, possibly nothing, is returned.
   */
  public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    try {
      bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
    } catch (Exception e) {
    }
    return stream.toByteArray();
  }

  /**
   * Shows the group dialog and returns it, so the caller can find its views and dismiss it;
   * building it needs a live Activity.
   */
  public Dialog showCreateGroupDialog(Activity activity) {
    Dialog dialog = new Dialog(activity, R.style.AlertDialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    View view = LayoutInflater.from(activity).inflate(R.layout.layout_create_group_dialog, null);
    dialog.setCancelable(true);
    dialog.setContentView(view);
    dialog.show();
    return dialog;
  }

  /**
   * Convert String to Double (if null string convert to 0.0.)
   *
   * @return Double value
   */
  public static double convertStringToDouble(String valueString) {
    // A null or unparsable string gives 0.0; for example "abc" returns 0.0 and "2.5" returns 2.5.
    double value = 0.0;
    if (valueString != null) {
      try {
        value = Double.parseDouble(valueString);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return value;
  }

  /**
   * Convert String To Integer
   *
   * @return Integer value
   */
  public static int convertStringToInteger(String valueString) {
    int value = 0;
    if (valueString != null) {
      try {
        // Leading and trailing spaces are trimmed first; a decimal such as "12.5" still fails
        // parseInt and gives 0.
        value = Integer.parseInt(valueString.trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return value;
  }

  /**
   * Convert String to Calendar (formate: yyyy-mm-dd hh:mm:ss)
   *
   * @return Calendar Object
   */
  public static Calendar getStringToCalendar(String valueString) {
    // Starts from the current time, so any part that is missing or fails to parse keeps today's
    // value, and milliseconds are never reset.
    Calendar calendar = Calendar.getInstance();
    try {
      if (valueString != null && !valueString.trim().equalsIgnoreCase("")) {
        String[] splitArray = valueString.split(" ");
        // The date and the time must be separated by a space; "HH:mm:ss" with no date leaves the
        // calendar at the current moment.
        if (splitArray != null && splitArray.length >= 2) {
          String dateValueString = splitArray[0].trim();
          String timeValueString = splitArray[1].trim();
          if (dateValueString != null && !dateValueString.trim().equalsIgnoreCase("")) {
            String[] dateSplitArray = dateValueString.split("-");
            if (dateSplitArray != null && dateSplitArray.length >= 3) {
              String dayValueString = dateSplitArray[2].trim();
              String monthValueString = dateSplitArray[1].trim();
              String yearValueString = dateSplitArray[0].trim();
              int dayValue = Integer.parseInt(dayValueString.trim());
              int monthValue = Integer.parseInt(monthValueString.trim());
              int yearValue = Integer.parseInt(yearValueString.trim());
              // Calendar months count from 0, so a month field of 03 becomes 2; a month of 0 is
              // left unchanged.
              if (monthValue > 0) {
                monthValue = monthValue - 1;
              }
              calendar.set(Calendar.DAY_OF_MONTH, dayValue);
              calendar.set(Calendar.MONTH, monthValue);
              calendar.set(Calendar.YEAR, yearValue);
            }
          }
          if (timeValueString != null && !timeValueString.trim().equalsIgnoreCase("")) {
            String[] splitArrayTime = timeValueString.split(":");
            if (splitArrayTime != null && splitArrayTime.length >= 3) {
              String hourValueString = splitArrayTime[0].trim();
              String minuteValueString = splitArrayTime[1].trim();
              String secondValueString = splitArrayTime[2].trim();
              int hourValue = Integer.parseInt(hourValueString.trim());
              int minuteValue = Integer.parseInt(minuteValueString.trim());
              int secondValue = Integer.parseInt(secondValueString.trim());
              // HOUR_OF_DAY takes 0–23, so "14:30:00" sets 2:30 PM. A parse error partway through
              // keeps any fields already set.
              calendar.set(Calendar.HOUR_OF_DAY, hourValue);
              calendar.set(Calendar.MINUTE, minuteValue);
              calendar.set(Calendar.SECOND, secondValue);
            }
          }
        }
      }
    } catch (Exception ex) {
    }
    return calendar;
  }

  /**
   * Returns the whole number of days between the two instants in either order; TimeUnit truncates,
   * so a gap of 36 hours gives 1.
   */
  public static long daysBetween(Calendar startDate, Calendar endDate) {
    long end = endDate.getTimeInMillis();
    long start = startDate.getTimeInMillis();
    return TimeUnit.DAYS.convert((Math.abs(end - start)), TimeUnit.MILLISECONDS);
  }

  /**
   * Formats a calendar as "yyyy-MM-dd HH:mm" with zero-padded fields and no seconds; for example
   * March 5 at 9:05 gives "-03-05 09:05" after the year. A null calendar gives "".
   */
  public static String convertCalendarToStringYYYYMMDD_HHMM(Calendar calendar) {
    String valueString = "";
    if (calendar != null) {
      try {
        int dayValue = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added for the printed month.
        int monthValue = calendar.get(Calendar.MONTH) + 1;
        int yearValue = calendar.get(Calendar.YEAR);
        int hourValue = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteValue = calendar.get(Calendar.MINUTE);
        int secondValue = calendar.get(Calendar.SECOND);
        valueString += yearValue + "-";
        if (monthValue > 9) {
          valueString += "" + monthValue + "-";
        } else {
          valueString += "0" + monthValue + "-";
        }
        if (dayValue > 9) {
          valueString += dayValue + "";
        } else {
          valueString += "0" + dayValue;
        }
        valueString += " ";
        if (hourValue > 9) {
          valueString += hourValue;
        } else {
          valueString += "0" + hourValue;
        }
        valueString += ":";
        if (minuteValue > 9) {
          valueString += minuteValue;
        } else {
          valueString += "0" + minuteValue;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return valueString;
  }


  /**
   * Counts whole days from the later of the created date and today until the expiry date, both in
   * "dd/MM/yyyy". For example, if created is in the past and expiry is ten days after today, the
   * result is 10; an expiry already past gives a negative count.
   */
  public static int getCountOfDays(String createdDateString, String expireDateString) {

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    Date createdConvertedDate = null;
    Date expireCovertedDate = null, todayWithZeroTime = null;
    try {
      createdConvertedDate = dateFormat.parse(createdDateString);
      expireCovertedDate = dateFormat.parse(expireDateString);

      Date today = new Date();


      // Formatting today and parsing it back drops the time of day, so today compares as midnight.
      todayWithZeroTime = dateFormat.parse(dateFormat.format(today));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    int cYear = 0;
    int cMonth = 0;
    int cDay = 0;

    // A created date equal to today is not "after", so today is used; the result is the same
    // either way.
    if (createdConvertedDate.after(todayWithZeroTime)) {
      Calendar cCal = Calendar.getInstance();
      cCal.setTime(createdConvertedDate);
      cYear = cCal.get(Calendar.YEAR);
      cMonth = cCal.get(Calendar.MONTH);
      cDay = cCal.get(Calendar.DAY_OF_MONTH);

    } else {
      Calendar cCal = Calendar.getInstance();
      cCal.setTime(todayWithZeroTime);
      cYear = cCal.get(Calendar.YEAR);
      cMonth = cCal.get(Calendar.MONTH);
      cDay = cCal.get(Calendar.DAY_OF_MONTH);
    }


    Calendar eCal = Calendar.getInstance();
    eCal.setTime(expireCovertedDate);

    int eYear = eCal.get(Calendar.YEAR);
    int eMonth = eCal.get(Calendar.MONTH);
    int eDay = eCal.get(Calendar.DAY_OF_MONTH);

    Calendar date1 = Calendar.getInstance();
    Calendar date2 = Calendar.getInstance();

    // clear() resets hours, minutes, seconds and milliseconds, so both calendars sit at midnight
    // and the difference is a whole number of days.
    date1.clear();
    date1.set(cYear, cMonth, cDay);
    date2.clear();
    date2.set(eYear, eMonth, eDay);

    long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

    // The float is cast to int, which truncates toward zero, so 9.96 days becomes 9.
    float dayCount = (float) diff / (24 * 60 * 60 * 1000);

    return ((int) dayCount);
  }

  /**
   * Returns true if any running process has exactly packageName as its process name; a null list
   * or any exception gives false.
   */
  public static boolean isAppRunning(final Context context, final String packageName) {
    try {
      final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
      if (procInfos != null) {
        for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
          if (processInfo.processName.equals(packageName)) {
            return true;
          }
        }
      }
    } catch (Exception ex) {
      Log.v("ConfInform", "isAppRunning - Error");
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Returns true only when a process named like this app's package reports IMPORTANCE_FOREGROUND.
   * A process with a different name, for example a ":suffix" process, is not matched.
   */
  public static boolean isAppOnForeground(Context context) {
    try {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
      if (appProcesses == null) {
        return false;
      }
      final String packageName = context.getPackageName();
      for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
          return true;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.v("ConfInform", "isAppOnForeground - Error");
    }
    return false;
  }

  /**
   * Brings the app's launch Activity forward after delayInMilliSeconds. Thread.sleep blocks the
   * calling thread for that time, so this should not run on the UI thread.
   */
  public static void launchApplication(Context context, long delayInMilliSeconds) {
    try {
      boolean isAppRunning = Utility.isAppRunning(context, context.getPackageName());
      boolean isAppRunningInForeground = Utility.isAppOnForeground(context);
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      boolean isScreenOn = false;
      isScreenOn = powerManager.isScreenOn();

      Log.v("ConfInfo", "isScreenOn - " + isScreenOn);
      Log.v("ConfInfo", "isAppRunning - " + isAppRunning);
      Log.v("ConfInfo", "isAppRunningInForeground - " + isAppRunningInForeground);

      // With the screen off, the launch intent is started after the delay whether or not the app
      // is running or in the foreground.
      if (isScreenOn == false) {
        try {
          Thread.sleep(delayInMilliSeconds);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        if (isAppRunning && isAppRunningInForeground) {
          Intent intent = context.getPackageManager().
              getLaunchIntentForPackage(context.getPackageName());

          intent.putExtra("some_data", "value");
          context.startActivity(intent);
        } else {
          Intent intent = context.getPackageManager().
              getLaunchIntentForPackage(context.getPackageName());

          intent.putExtra("some_data", "value");
          context.startActivity(intent);
        }
      } else {
        // With the screen on, the app is launched only if it is not already in the foreground;
        // otherwise nothing happens.
        if (isAppRunningInForeground == false) {
          try {
            Thread.sleep(delayInMilliSeconds);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          Intent intent = context.getPackageManager().
              getLaunchIntentForPackage(context.getPackageName());

          intent.putExtra("some_data", "value");
          context.startActivity(intent);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.v("ConfInform", "launchApplication - Error");
    }
  }

  /**
   * Keeps only tab, line feed, carriage return and characters in the listed code ranges, then
   * turns every whitespace character into a plain space. Null or "" gives "". If an exception
   * occurs, the original input is returned.
   */
  public static String cleanInvalidCharacters(String inputString) {
    String validInput = inputString;
    try {
      StringBuilder sb = new StringBuilder();
      if (inputString == null || "".equals(inputString)) {
        return "";
      }
      for (int i = 0; i < inputString.length(); i++) {
        char c = inputString.charAt(i);
        // A Java char holds 16 bits, so surrogate halves between 0xD800 and 0xDFFF fall outside
        // every kept range and are removed.
        if ((c == 0x9) || (c == 0xA) || (c == 0xD)
            || ((c >= 0x20) && (c <= 0xD7FF))
            || ((c >= 0xE000) && (c <= 0xFFFD))
            || ((c >= 0x10000) && (c <= 0x10FFFF)))
          sb.append(c);
      }
      // After this step "a\tb\nc" becomes "a b c".
      validInput = sb.toString().replaceAll("\\s", " ");
    } catch (Exception e) {
    }
    return validInput;
  }

  /**
   * Builds "android : <release>" and, for each VERSION_CODES constant equal to the running SDK
   * level, appends " : NAME : sdk=N". It also logs device build details. Returns null if anything
   * throws.
   */
  public static String getAndroidOsName() {
    try {

      StringBuilder versionName = new StringBuilder();
      versionName.append("android : ").append(Build.VERSION.RELEASE);

      Field[] fields = Build.VERSION_CODES.class.getFields();
      for (Field field : fields) {
        String fieldName = field.getName();
        int fieldValue = -1;

        try {
          // The VERSION_CODES constants are static, so the object passed to getInt is ignored.
          // Fields that are not int throw, are printed, and keep -1, which never equals SDK_INT.
          fieldValue = field.getInt(new Object());
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (NullPointerException e) {
          e.printStackTrace();
        }

        // Every constant with the same value is appended, so the string may contain more than one
        // name.
        if (fieldValue == Build.VERSION.SDK_INT) {
          versionName.append(" : ").append(fieldName).append(" : ");
          versionName.append("sdk=").append(fieldValue);
        }
      }

      Log.v("DeviceInfo", "OS: " + versionName.toString());
      Log.i("DeviceInfo", "SERIAL: " + Build.SERIAL);
      Log.i("DeviceInfo", "MODEL: " + Build.MODEL);
      Log.i("DeviceInfo", "ID: " + Build.ID);
      Log.i("DeviceInfo", "Manufacture: " + Build.MANUFACTURER);
      Log.i("DeviceInfo", "brand: " + Build.BRAND);
      Log.i("DeviceInfo", "type: " + Build.TYPE);
      Log.i("DeviceInfo", "user: " + Build.USER);
      Log.i("DeviceInfo", "BASE: " + Build.VERSION_CODES.BASE);
      Log.i("DeviceInfo", "INCREMENTAL " + Build.VERSION.INCREMENTAL);
      Log.i("DeviceInfo", "SDK  " + Build.VERSION.SDK);
      Log.i("DeviceInfo", "BOARD: " + Build.BOARD);
      Log.i("DeviceInfo", "BRAND " + Build.BRAND);
      Log.i("DeviceInfo", "HOST " + Build.HOST);
      Log.i("DeviceInfo", "FINGERPRINT: " + Build.FINGERPRINT);
      Log.i("DeviceInfo", "Version Code: " + Build.VERSION.RELEASE);
      return versionName.toString();
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Sends a GET request to a fixed HTTPS endpoint with the device's ANDROID_ID as a header and
   * logs the response body; all errors are printed, and the connection is always closed in
   * finally.
   */
  public static void testIt(Context context) {
    URL url;
    HttpsURLConnection connection = null;
    try {
      //Create connection
      url = new URL("https://security.service.example:8082/authenticate");

      connection = (HttpsURLConnection) url.openConnection();

      JSONObject jsonData = new JSONObject();

      NowConferApplication entities = new NowConferApplication();

      String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      connection.setRequestProperty("Authorization", "");
      connection.setRequestMethod("GET");
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      connection.setRequestProperty("Accept", "application/json");
      // JSONObject.length() counts keys, so this empty object gives a Content-Length of 0.
      connection.setRequestProperty("Content-Length", "" + jsonData.length());
      connection.setRequestProperty("Content-Language", "en-US");
      connection.setRequestProperty("Android", androidID);
      connection.setUseCaches(false);
      connection.setAllowUserInteraction(true);
      // The TLS socket factory comes from loadCertificatesRenew, called on a newly made
      // NowConferApplication, and must be set before getResponseCode opens the connection.
      connection.setSSLSocketFactory(entities.loadCertificatesRenew(context));

      // Any status from 200 to 299 reads the normal stream; any other status reads getErrorStream.
      int status = connection.getResponseCode();

      BufferedReader reader;
      String inputLine;

      //Get Response
      if (HttpURLConnection.HTTP_OK <= status && status <= 299) {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      } else {
        reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
      }

      StringBuilder response = new StringBuilder();
      // readLine drops line breaks, so a multi-line body is logged as one joined line.
      while ((inputLine = reader.readLine()) != null) {
        response.append(inputLine);
      }

      Log.v("Result", response.toString());
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // The connection is disconnected even after an exception; the reader is not closed
      // separately.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Works like testIt but sends to urlAddress with method POST. The header set, socket factory and
   * response handling are the same.
   */
  public static void testItNew(Context context, String urlAddress, JSONObject jsonParams) {
    URL url;
    HttpsURLConnection connection = null;
    try {
      //Create connection
      url = new URL(urlAddress);
      connection = (HttpsURLConnection) url.openConnection();
      JSONObject jsonData = new JSONObject();
      NowConferApplication entities = new NowConferApplication();
      String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      connection.setRequestProperty("Authorization", "");
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("Content-Length", "" + jsonData.length());
      connection.setRequestProperty("Content-Language", "en-US");
      connection.setRequestProperty("Android", androidID);
      connection.setUseCaches(false);
      connection.setAllowUserInteraction(true);
      connection.setSSLSocketFactory(entities.loadCertificatesRenew(context));

      int status = connection.getResponseCode();

      BufferedReader reader;
      String inputLine;

      //Get Response
      if (HttpURLConnection.HTTP_OK <= status && status <= 299) {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      } else {
        reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
      }

      StringBuilder response = new StringBuilder();
      while ((inputLine = reader.readLine()) != null) {
        response.append(inputLine);
      }

      Log.v("Result", response.toString());
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Opens the asset keystore, takes its first alias and creates an EC key pair under that alias in
   * the AndroidKeyStore provider, for signing and verifying with SHA-256 or SHA-512. Every error,
   * including a missing asset or an empty keystore, is only printed.
   */
  public void generateKeyPair(Context context) {
    try {
      AssetManager assetManager = context.getAssets();
      InputStream keyStoreInputStream = assetManager.open("nowconfer.jks");

      KeyStore trustedKeyStore;
      try {
        // The asset is read as a BKS keystore, and the stream is closed in finally even when load
        // fails.
        trustedKeyStore = KeyStore.getInstance("BKS");
        trustedKeyStore.load(keyStoreInputStream, "KEYSTORE_PASSWORD".toCharArray());
      } finally {
        keyStoreInputStream.close();
      }

      // Only the first alias is used; an empty keystore makes nextElement throw, which the outer
      // catch absorbs before any key is generated.
      Enumeration<String> aliases = trustedKeyStore.aliases();

      if (aliases != null) {
        String aliasString = aliases.nextElement();

        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC,
            "AndroidKeyStore");
        // KeyGenParameterSpec needs API 23; below that the generator is not initialized before
        // generateKeyPair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          kpg.initialize(new KeyGenParameterSpec.Builder(
              aliasString,
              KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
              .setDigests(KeyProperties.DIGEST_SHA256,
                  KeyProperties.DIGEST_SHA512)
              .build());
        }

        kpg.generateKeyPair();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Asks for at most 300 running services and returns true if any service's process name contains
   * a fixed substring; a null list gives false.
   */
  public static boolean checkRunningProcesses(Context context) {
    ActivityManager manager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> runningProcesses = manager
        .getRunningServices(300);

    boolean returnVariable = false;
    if (runningProcesses != null) {
      for (int i = 0; i < runningProcesses.size(); i++) {
        // The loop does not stop at the first match, but the result is the same because the flag
        // is only ever set to true.
        if (runningProcesses.get(i).process.contains("fridaserver")) {
          returnVariable = true;
        }
      }
    }
    return returnVariable;
  }

  /**
   * Returns true when the app is built as debuggable or a debugger is attached right now; an
   * exception during the checks gives false.
   */
  public static boolean isAppDebuggable(Context context) {
    boolean returnValue = false;

    try {
      returnValue = (isDebuggable(context) || detectDebugger());
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return returnValue;
  }

  /**
   * Reads FLAG_DEBUGGABLE from the application's ApplicationInfo, which reflects the manifest and
   * build settings.
   */
  public static boolean isDebuggable(Context context) {
    return ((context.getApplicationContext().getApplicationInfo().flags &
        ApplicationInfo.FLAG_DEBUGGABLE) != 0);
  }

  /**
   * True only while a debugger is attached at the moment of the call.
   */
  public static boolean detectDebugger() {
    return Debug.isDebuggerConnected();
  }

  /**
   * Measures the thread CPU time used by an empty loop of one million iterations and reports true
   * if it took at least 10,000,000 ns, that is 10 ms.
   */
  static boolean detect_threadCpuTimeNanos() {
    long before = Debug.threadCpuTimeNanos();

    // Busy work whose thread CPU time is measured below.
    for (int i = 0; i < 1000000; ++i) {
      continue;
    }

    // debugger detection
    if (Debug.threadCpuTimeNanos() - before >= 10000000) {
      return true;
    }
    return false;
  }

  /**
   * PID_MAX_LENGTH is 10 + 1 = 11, so the prefix compared is the whole "TracerPid:" label and the
   * value is read from index 11 on.
   */
  private final static String TRACER_PID = "TracerPid:";
  private final static int PID_MAX_LENGTH = TRACER_PID.length() + 1;

  /**
   * Reads /proc/self/status and returns true when the TracerPid value is above 0, meaning another
   * process is tracing this one. A missing file, missing line or unreadable value gives false.
   */
  public static boolean hasTracerPid() {
    boolean traced = false;
    BufferedReader br = null;

    try {
      String line;

      // The reader uses a 1000-character buffer, which is enough for the short lines in the status
      // file.
      br = new BufferedReader(
          new InputStreamReader(
              new FileInputStream("/proc/self/status")), 1000);

      // Only the first matching line is evaluated.
      while ((line = br.readLine()) != null) {
        // Only lines longer than the ten-character label are checked, so the substring calls
        // cannot go past the end of the line.
        if (line.length() > PID_MAX_LENGTH - 1) {
          if (line.substring(0, PID_MAX_LENGTH - 1).equalsIgnoreCase(TRACER_PID)) {
            // The value is read from index 11, past the label and the separator after it; trim
            // removes any further spaces, and Integer.decode turns "0" into 0.
            traced = Integer.decode(line.substring(PID_MAX_LENGTH).trim()) > 0;
            break;
          }
        }
      }
    } catch (Exception e) {
      traced = false;
      e.printStackTrace();
    } finally {
      // br.close runs in its own try, so a close failure, or a reader that was never opened, is
      // printed instead of replacing the result.
      try {
        br.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      br = null;
    }
    return traced;
  }

  /**
   * Returns false in every case; the result of getContext is not used.
   */
  public static boolean checkForHookingFrameworks() {
    boolean appHasBeenHooked = false;

    NowConferApplication.getContext();

    return appHasBeenHooked;
  }

  /**
   * Scans every installed application and returns true if either of two fixed package names is
   * present, logging each one it finds.
   */
  public static boolean checkByPackageName(Context context) {

    boolean appHasBeenHooked = false;

    // Iterate all installed applications on the system
    List<ApplicationInfo> packageFromPM = context.getPackageManager()
        .getInstalledApplications(PackageManager.GET_META_DATA);
    // The loop runs to the end, so both names are logged when both are installed.
    for (ApplicationInfo packageInfo : packageFromPM) {

      if (packageInfo.packageName
          .equals("de.robv.android.xposed.installer")) {
        Log.wtf("HookDetection", "Xposed found on the system.");
        appHasBeenHooked = true;
      }

      if (packageInfo.packageName.equals("com.saurik.substrate")) {
        Log.wtf("HookDetection", "Substrate found on the system.");
        appHasBeenHooked = true;
      }
    }
    return appHasBeenHooked;
  }

  /**
   * Captures the current call stack by throwing and catching an exception, then checks each
   * frame's class and method name against fixed names of hooking and virtualization tools. Returns
   * true if any check matches.
   */
  public static boolean checkByStackTrace() {
    try {
      // Throwing here fills the exception with the current stack, which is then read in the catch
      // block.
      throw new Exception("blah");
    } catch (Exception e) {
      boolean appHasBeenHooked = false;
      int zygoteInitCallCount = 0;
      for (StackTraceElement stackTraceElement : e.getStackTrace()) {
        if (stackTraceElement.getClassName().equals(
            "com.android.internal.os.ZygoteInit")) {
          // Only the second ZygoteInit frame sets the flag; a normal stack is expected to contain
          // it once.
          zygoteInitCallCount++;
          if (zygoteInitCallCount == 2) {
            Log.wtf("HookDetection", "Substrate is active on the device.");
            appHasBeenHooked = true;
          }
        }

        if (stackTraceElement.getClassName().equals(
            "com.saurik.substrate.MS$2")
            && stackTraceElement.getMethodName().equals("invoked")) {
          Log.wtf("HookDetection",
              "A method on the stack trace has been hooked using Substrate.");
          appHasBeenHooked = true;
        }

        if (stackTraceElement.getClassName().equals(
            "de.robv.android.xposed.XposedBridge")
            && stackTraceElement.getMethodName().equals("main")) {
          Log.wtf("HookDetection", "Xposed is active on the device.");
          appHasBeenHooked = true;
        }

        if (stackTraceElement.getClassName().equals(
            "de.robv.android.xposed.XposedBridge")
            && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
          Log.wtf("HookDetection",
              "A method on the stack trace has been hooked using Xposed.");
          appHasBeenHooked = true;
        }

        if (stackTraceElement.getClassName().equals(
            "lab.galaxy.yahfa")) {
          Log.wtf("HookDetection",
              "A method on the stack trace has been hooked using YAHFA.");
          appHasBeenHooked = true;
        }

        if (stackTraceElement.getClassName().equals("com.bmax.budhook") ||
            stackTraceElement.getClassName().equals("bmax.budhook")) {
          Log.wtf("HookDetection",
              "A method on the stack trace has been hooked using BudHook.");
          appHasBeenHooked = true;
        }

        if (stackTraceElement.getClassName().equals("io.virtualapp")) {
          Log.wtf("HookDetection",
              "A method on the stack trace has been hooked using VirtualApp.");
          appHasBeenHooked = true;
        }

        if (stackTraceElement.getClassName().equals("com.lody.virtual")) {
          Log.wtf("HookDetection",
              "A method on the stack trace has been hooked using VirtualHook.");
          appHasBeenHooked = true;
        }
      }
      return appHasBeenHooked;
    }
  }

  /**
   * Shows a custom centered toast with showMessage and calls show again on every tick of a
   * 10-second timer with 1-second ticks, which keeps it on screen for about that long before
   * cancel.
   */
  public void showCustomToast(Activity context, String showMessage) {
    try {
      View toastLayout = context.getLayoutInflater().inflate(R.layout.toast_layout, null);
      TextView toastTextView = (TextView) toastLayout.findViewById(R.id.notification_tv);
      toastTextView.setText(showMessage);
      final Toast toast = new Toast(context);
      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(toastLayout);
      // The first tick comes right after start, and onFinish cancels the toast once the 10 seconds
      // end.
      CountDownTimer countDownTimer = new CountDownTimer(10000, 1000)// timer
      {
        @Override
        public void onTick(long millisUntilFinished) {
          toast.show();
        }

        @Override
        public void onFinish() {
          toast.cancel();
        }
      };
      // The toast is shown before the timer starts, so it appears at once even before the first
      // tick.
      toast.show();
      countDownTimer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the airplane-mode flag, treating a missing value as 0, so it returns true only when the
   * stored value is nonzero.
   */
  public static boolean isAirplaneModeOn(Context context) {
    return Settings.System.getInt(context.getContentResolver(),
        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }
}
