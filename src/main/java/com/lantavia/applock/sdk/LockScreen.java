/*
 * Draws the app-lock PIN screen as a system-alert overlay and runs what follows a correct PIN. One
 * shared instance, created on first use by the launch runnables on the main looper, holds the
 * views, the typed PIN and the pending action; isShowing and lastUnlockTime are static. Showing
 * adds a non-focusable full-screen view at once and a focusable dummy copy 500 ms later; 300 ms
 * after that, the first view is detached. Hiding removes both and clears action to 0. License
 * results, foreground task changes and configuration changes make it hide, re-show or redirect the
 * lock.
 */
package com.lantavia.applock.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.bd.android.shared.AnalyticsTracker;
import com.bd.android.shared.AppUtils;
import com.bd.android.shared.LicenseActivator;
import com.bd.android.shared.ResultCallback;

public final class LockScreen implements ResultCallback, ForegroundListener {
    /**
     * Shared lock, assigned by ComponentLockRunnable and LockByActionRunnable on first use.
     */
    static LockScreen instance;
    /**
     * Time of the last correct PIN. A new lock within unlockDelay ms of it is skipped;
     * resetLastUnlock sets it to 0 so the next check cannot fall inside the grace period.
     */
    static long lastUnlockTime;
    private View appIconView;
    private View bottomView;
    ComponentName lockedComponent;
    private View lockView;
    private PinKeypadListener pinPad;
    /**
     * Grace period in ms, rewritten by shouldShowLock from the long-delay setting: 30000 or 500.
     */
    static long unlockDelay = 500;
    /**
     * Static so runnables and receivers can test it through the class; set in showScreen and
     * cleared in hideScreen.
     */
    static boolean isShowing = false;
    static final boolean debugEnabled = AppUtils.isLogEnabled();
    Context context = null;
    WindowManager windowManager = null;
    AppLockSettings settings = null;
    EditText pinField = null;
    /**
     * Digits typed so far. LockKeyListener edits it, and showScreen clears it unless asked to keep
     * it.
     */
    String enteredPin = "";
    View dummyView = null;
    Handler handler = null;
    /**
     * Current lock action; hideScreen sets it to 0.
     */
    int action = 0;
    private WindowManager.LayoutParams lockLayoutParams = null;
    WindowManager.LayoutParams dummyLayoutParams = null;
    /**
     * Replaced in the constructor by the activator's answer and later in onResult.
     */
    boolean licensed = true;
    View.OnKeyListener keyListener = new LockKeyListener(this);
    private Runnable showRunnable = new ShowLockViewRunnable(this);
    private Runnable hideRunnable = new HideScreenRunnable(this);
    Runnable detachRunnable = new DetachViewRunnable(this);
    ForegroundListener activityListener = new LockActivityListener(this);
    public BroadcastReceiver configReceiver = new ConfigChangeReceiver(this);

    LockScreen(Context context, int action) {
        this.action = action;
        // The application context is kept so the overlay, handler and receiver are not tied to the
        // caller's lifetime.
        this.context = context.getApplicationContext();
        this.handler = new Handler(this.context.getMainLooper());
        this.settings = AppLockSettings.getInstance(this.context);
        stats.StatsDbHelper.initialize(this.context);
        LicenseActivator licenseActivator = LicenseActivator.getInstance(this.context);
        // Read once at construction; shouldShowLock refuses every lock while this is false.
        this.licensed = licenseActivator.canUse(144, 262144);
        LicenseActivator.getInstance(this.context).addListener(this);
        // Joins the poll monitor only if PollingService has already created it; otherwise
        // onTaskChanged is never called for this instance.
        if (PollingService.monitor != null) {
            PollingService.monitor.addListener(this);
        }
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // The visible lock window cannot take focus; the dummy window's params set no flags, so it
        // can take focus and receive keys.
        this.lockLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        this.lockLayoutParams.gravity = Gravity.CENTER;
        this.dummyLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0, PixelFormat.RGBA_8888);
        // Registered once per instance and not unregistered in this class.
        this.context.registerReceiver(this.configReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
    }

    /**
     * Posts to the main looper, so window and view work runs on the UI thread whichever thread
     * calls this.
     */
    public static void launchLock(Context context, int action) {
        new Handler(context.getMainLooper()).post(new LockByActionRunnable(context, action));
    }

    static void launchLockForComponent(Context context, ComponentName componentName) {
        new Handler(context.getMainLooper()).post(new ComponentLockRunnable(context, componentName));
    }

    static void resetLastUnlock() {
        lastUnlockTime = 0L;
    }

    // Stores the requested action and decides whether the lock screen has to be shown for it
    final boolean shouldShowLock(int action) {
        // The action is stored even when false is returned.
        this.action = action;
        if (!this.licensed) {
            return false;
        }
        // Action 105 never shows the lock.
        if (this.action == 105) {
            return false;
        }
        // Every action except 104 needs a stored password and must fall outside the grace period.
        // Example: long delay on and last unlock 10 s ago gives 10000 < 30000, so no lock; with
        // long delay off the limit is 500 ms and the lock shows.
        if (this.action != 104) {
            if (!this.settings.hasPassword()) {
                return false;
            }
            unlockDelay = this.settings.isLongDelayEnabled() ? 30000L : 500L;
            if (System.currentTimeMillis() - lastUnlockTime < unlockDelay) {
                return false;
            }
            return true;
        }
        // Action 104 opens the system uninstall screen for this package and never shows the lock.
        Intent intent = new Intent("android.intent.action.DELETE", Uri.fromParts("package", this.context.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        return false;
    }

    final void showScreen(boolean keepPin) {
        if (debugEnabled) {
            Log.d("lock", "showScreen, keep=" + keepPin);
        }
        // Cancels pending hides and detaches, so a lock requested again right after hiding stays
        // up.
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.removeCallbacks(this.detachRunnable);
        // When the lock is already showing, only the PIN text and keypad state are refreshed; no
        // new view is added.
        if (!isShowing) {
            isShowing = true;
            // Removes a leftover view from an earlier show before inflating a new one.
            if (this.lockView != null) {
                detachLockView();
            }
            this.lockView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.layoutId, null);
            setupView(this.lockView, keepPin);
            this.windowManager.addView(this.lockView, this.lockLayoutParams);
            if (this.showRunnable != null) {
                this.handler.removeCallbacks(this.showRunnable);
            }
            // The focusable dummy window follows half a second later, added by
            // ShowLockViewRunnable.
            this.handler.postDelayed(this.showRunnable, 500L);
        }
        // Configuration changes pass keepPin true, so typed digits survive the rebuild.
        if (!keepPin) {
            this.enteredPin = "";
        }
        try {
            if (this.pinPad != null) {
                this.pinPad.setKeysEnabled(true);
            }
            if (this.pinField != null) {
                this.pinField.setText(this.enteredPin);
            }
            // The bottom view stays hidden until showSettingsScreen makes it visible.
            if (this.bottomView != null) {
                this.bottomView.setVisibility(View.GONE);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Runs after a correct PIN. lastUnlockTime is set first, so another lock request within
     * unlockDelay is skipped. Action 101 opens the uninstall screen for this package and then
     * hides; 102, 103 and 106 only hide; any other action, including 0, goes through
     * showSettingsScreen.
     */
    protected final void handleAction(int action) {
        lastUnlockTime = System.currentTimeMillis();
        switch (action) {
            case 101: {
                Intent intent = new Intent("android.intent.action.DELETE", Uri.fromParts("package", this.context.getPackageName(), null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                hideScreen();
                break;
            }
            case 102:
                hideScreen();
                break;
            case 103:
                hideScreen();
                break;
            case 106:
                hideScreen();
                break;
            default:
                showSettingsScreen();
                break;
        }
    }

    /**
     * Failures from removeView are caught and only logged, so calling this when nothing is
     * attached has no effect beyond a log line.
     */
    final void detachLockView() {
        try {
            if (debugEnabled) {
                Log.d("lock", "hideScreen - detaching");
            }
            this.windowManager.removeView(this.lockView);
        } catch (IllegalArgumentException e) {
            if (debugEnabled) {
                Log.e("lock", "IllegalArgumentException while remoing view: " + e.getMessage());
            }
        } catch (IllegalStateException e2) {
            if (debugEnabled) {
                Log.e("lock", "IllegalStateException while remoing view: " + e2.getMessage());
            }
        } catch (Exception e3) {
            if (debugEnabled) {
                Log.e("lock", "Exception while remoing view: " + e3.getMessage());
            }
        }
    }

    final void hideScreen() {
        if (debugEnabled) {
            Log.d("lock", "hideScreen called");
        }
        // Cleared first, so receivers and runnables see the lock as gone even if view removal
        // fails.
        isShowing = false;
        if (this.showRunnable != null) {
            this.handler.removeCallbacks(this.showRunnable);
        }
        try {
            if (debugEnabled) {
                Log.d("lock", "detaching dummy");
            }
            // The dummy is not yet added if the hide comes within 500 ms of the show; the
            // exception is logged and ignored.
            this.windowManager.removeView(this.dummyView);
        } catch (Exception e) {
            if (debugEnabled) {
                Log.e("lock", "Exception while remoing dummy: " + e.getMessage());
            }
        }
        detachLockView();
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.removeCallbacks(this.showRunnable);
        // With action reset to 0, listeners that test for action 103 stop acting after a hide.
        this.action = 0;
    }

    /**
     * Called on Back or for an unhandled action. It sends failed-attempt stats, disables the
     * keypad and shows the bottom view. For every action except 103 it goes to the home screen and
     * hides 3 s later. For 103 it opens system settings in a new task (also clearing the task on
     * Honeycomb and later), hides after 10 s and watches tasks through activityListener; without a
     * monitor, an extra hide is posted after 3 s.
     */
    final void showSettingsScreen() {
        reportFailedAttempts();
        try {
            if (this.pinPad != null) {
                this.pinPad.setKeysEnabled(false);
            }
            if (this.bottomView != null) {
                this.bottomView.setVisibility(View.VISIBLE);
            }
        } catch (Exception unused) {
        }
        if (this.showRunnable != null) {
            this.handler.removeCallbacks(this.showRunnable);
        }
        if (this.action != 103) {
            AppUtils.goHome(this.context);
            this.handler.postDelayed(this.hideRunnable, 3000L);
            return;
        }
        Intent intent = new Intent("android.settings.SETTINGS");
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.context.startActivity(intent);
        this.handler.postDelayed(this.hideRunnable, 10000L);
        if (PollingService.monitor != null) {
            PollingService.monitor.addListener(this.activityListener);
        } else {
            this.handler.postDelayed(this.hideRunnable, 3000L);
        }
    }

    void setupView(View view, boolean keepPin) {
        // setupView runs for both the visible view and the dummy copy, so these fields point at
        // whichever view was set up last.
        this.pinField = (EditText) view.findViewById(ViewIds.pinField);
        this.pinPad = new PinKeypadListener(view.findViewById(ViewIds.keypad), this.keyListener);
        this.appIconView = view.findViewById(ViewIds.appIcon);
        this.pinField.setTransformationMethod(new PasswordTransformationMethod());
        // The same key listener is set on the field and on the root view, so keys reach it
        // whichever one has focus.
        this.pinField.setOnKeyListener(this.keyListener);
        view.setOnKeyListener(this.keyListener);
        if (keepPin) {
            this.pinField.setText(this.enteredPin);
        }
        Drawable drawable = null;
        PackageManager packageManager = this.context.getPackageManager();
        // For action 106 the locked activity's icon is tried first, then its application icon; if
        // neither is found, the default system icon is used.
        if (this.action == 106) {
            try {
                drawable = packageManager.getActivityInfo(this.lockedComponent, 0).loadIcon(this.context.getPackageManager());
            } catch (PackageManager.NameNotFoundException unused) {
            }
            if (drawable == null) {
                try {
                    drawable = packageManager.getApplicationIcon(this.lockedComponent.getPackageName());
                } catch (PackageManager.NameNotFoundException unused2) {
                }
            }
        } else {
            try {
                drawable = packageManager.getApplicationIcon(this.context.getPackageName());
            } catch (PackageManager.NameNotFoundException unused3) {
            }
        }
        if (drawable != null) {
            this.appIconView.setBackgroundDrawable(drawable);
        } else {
            this.appIconView.setBackgroundResource(android.R.drawable.sym_def_app_icon);
        }
    }

    @Override // com.lantavia.applock.sdk.ForegroundListener
    public final void onTaskChanged(ComponentName componentName) {
        // Hands the change to the main-thread handler, where PackageChangeRunnable decides whether
        // to hide or redirect the lock.
        this.handler.post(new PackageChangeRunnable(this, componentName));
    }

    @Override // com.lantavia.applock.sdk.ForegroundListener
    public final void onTaskNameChanged(String name) {
    }

    @Override // com.lantavia.applock.sdk.ForegroundListener
    public final void onBaseTaskChanged(String name) {
    }

    @Override // com.bd.android.shared.ResultCallback
    public final void onResult(int i) {
        // Only these result codes re-read the license; all others leave licensed unchanged. This
        // check uses different canUse arguments from the constructor.
        if (i == 200 || i == 201 || i == -204) {
            this.licensed = LicenseActivator.getInstance(this.context).canUse(102, 260032);
        }
    }

    /**
     * Sends the failed-attempt count as one analytics event if a tracker exists, then resets the
     * count even when no tracker is available. Example: three wrong tries followed by a correct
     * PIN send the value 3 and store 0.
     */
    final void reportFailedAttempts() {
        if (this.settings.getFailedAttempts() > 0) {
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            if (analytics != null) {
                analytics.sendEvent("wrong_pin", "check", "applock_unlock", this.settings.getFailedAttempts());
            }
            this.settings.resetFailedAttempts();
        }
    }
}
