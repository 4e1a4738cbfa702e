/*
 * Entry screen that starts a scan and leads to AppsActivity. With cached SDK data, it starts the
 * scan, opens AppsActivity at once and finishes. Otherwise it registers as a scan listener, starts
 * the scan and stays, with scan start and finish forwarded to a Handler as messages 2 and 1.
 */
package com.meldarex.security.clueful;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.lantavia.clueful.sdk.CluefulSdk;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;

public class CluefulIntroActivity extends BaseHelpActivity implements
        StatusListener {
    Handler handler = new IntroHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clueful_main);
        View layout = findViewById(R.id.header);
        ((ImageView) layout.findViewById(R.id.header_icon))
                .setImageResource(R.drawable.icon_privacyadvisor_titlebar);
        ((TextView) layout.findViewById(R.id.header_text))
                .setText(getString(R.string.privacy_advisor_title));
        // The help button is hidden on this screen.
        layout.findViewById(R.id.header_help_button).setVisibility(View.INVISIBLE);
        // The error panel starts hidden; its retry button is wired to IntroStartClickListener.
        layout = findViewById(R.id.main_error_layout);
        layout.setVisibility(View.GONE);
        ((Button) layout.findViewById(R.id.main_retry_button))
                .setOnClickListener(new IntroStartClickListener(this));

        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        CluefulScanManager scanManager = CluefulScanManager.getInstance();
        Intent appsIntent = null;

        if (CluefulSdk.isDataCached(this)) {
            scanManager.startScan();

            appsIntent = new Intent(getApplicationContext(), AppsActivity.class);
            startActivity(appsIntent);
            finish();
        } else {
            // Registered before startScan, so the events of this scan reach the activity.
            scanManager.addListener(this);
            scanManager.startScan();
        }
    }

    @Override
    public void onResume() {
        View layout = findViewById(R.id.main_loading);
        // The loading animation is restarted only while its view is visible.
        if (layout.getVisibility() == View.VISIBLE) {
            AnimationDrawable progressAnimation = (AnimationDrawable) layout
                    .getBackground();
            progressAnimation.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs on the cached path, where the activity was never added as a listener.
        CluefulScanManager.getInstance().removeListener(this);
        System.gc();
    }

    @Override
    public final void onScanStarted() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public final void onScanFinished() {
        handler.sendEmptyMessage(1);
    }
}
