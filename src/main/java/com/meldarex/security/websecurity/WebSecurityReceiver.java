package com.meldarex.security.websecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lantavia.websecurity.UrlScanResult;
import com.meldarex.security.AppSettings;
import com.meldarex.security.AppUtils;
import com.meldarex.security.R;

import java.util.ArrayList;

public class WebSecurityReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      if(com.bd.android.shared.AppUtils.isLogEnabled()) {
         Log.d("BDAPP", "main.websecurity.WebSecurityReceiver onReceive");
      }

      String action = intent.getAction();
      if(action != null && context != null && action.equals("com.lantavia.websecurity.URL_SCAN_RESULT")) {
         if(context != null) {
            AppSettings settings = AppSettings.getInstance(context);
            long now = System.currentTimeMillis();
            // show the toast at most once every two days
            if(Math.abs(now - settings.getLastWebToastTime()) > 172800000L) {
               AppUtils.showToast(context, context.getString(R.string.websec_toast), true, true);
               settings.setLastWebToastTime(now);
            }
         }

         UrlScanResult scanResult = (UrlScanResult)intent.getSerializableExtra("URL_RESULT");
         if(scanResult != null) {
            switch (scanResult.status) {
            case 200:
               ArrayList statusList = scanResult.threatTypes;
               String url = scanResult.url;
               String browser = scanResult.domain;
               if(statusList.size() > 0 && ((Integer)statusList.get(0)).intValue() != 1) {
                  Intent blankIntent = new Intent("android.intent.action.VIEW", Uri.parse("about:blank"));
                  blankIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  if(browser != null) {
                     blankIntent.setPackage(browser);
                     blankIntent.putExtra("com.android.browser.application_id", browser);
                  }

                  context.startActivity(blankIntent);
                  Intent alertIntent = new Intent(context, WebSecurityAlert.class);
                  alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  alertIntent.putExtra("URL", url);
                  alertIntent.putExtra("statusURL", statusList);
                  alertIntent.putExtra("browser", browser);
                  context.startActivity(alertIntent);
               }
               break;
            default:
               break;
            }
         }

      }
   }
}
