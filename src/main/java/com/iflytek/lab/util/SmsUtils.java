package com.iflytek.lab.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import com.iflytek.lab.R;
import com.iflytek.lab.dialog.AlertDialog;

/**
 * utility class around sms
 */
public class SmsUtils {

  public static String SMS_SEND_ACTION = "com.iflytek.ggread.SMS_SEND_ACTION";
  public static String SMS_DELIVERED_ACTION = "com.iflytek.ggread.SMS_DELIVERED_ACTION";

  /**
   * send message
   */
  public static boolean sendSms(Context context, String phoneNumber, String message) {
    if (SimUtils.isSimReady(context)) {

      // The actions are suffixed with the phone number, so each recipient gets its own intents.
      IntentFilter sendFilter = new IntentFilter(SMS_SEND_ACTION + phoneNumber);

      Intent intentSend = new Intent(SMS_SEND_ACTION + phoneNumber);
      Intent intentDelivered = new Intent(SMS_DELIVERED_ACTION + phoneNumber);

      // With request code 0 and only FLAG_IMMUTABLE (which Android 12 on requires), a repeat send to
      // the same number reuses the existing PendingIntent.
      PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, intentSend, PendingIntent.FLAG_IMMUTABLE);
      PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, intentDelivered, PendingIntent.FLAG_IMMUTABLE);

      // trigger send message request: a message longer than one SMS goes in its parts, each with
      // the sent and delivered intents.
      SmsManager smsManager = SmsManager.getDefault();
      ArrayList<String> parts = smsManager.divideMessage(message);
      smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
          new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI)),
          new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), deliveredPI)));
      // true only means the send was requested; the outcome arrives through the sent and delivered
      // broadcasts.
      return true;
    } else {
      // When the SIM is not ready, the user is told and nothing is sent.
      final AlertDialog dialog = new AlertDialog(context);
      dialog.setTitle(R.string.sim_not_ready_title);
      dialog.setMessage(R.string.sim_not_ready_message);
      dialog.setNeutralButton(R.string.alert_ok, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
    return false;
  }

}
