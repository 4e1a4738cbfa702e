/*
 * Adapts AppLockManager's app entries to list rows. Count and items come straight from the manager
 * by position. Rows are inflated once and reused through a view holder kept in the view's tag, and
 * every bind rewrites the label, package name, lock state and icon. All toggles share one click
 * listener and carry the password verifier for protection. Each toggle is tagged with the package
 * name its row currently shows.
 */
package com.meldarex.security.applock;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.lantavia.applock.sdk.AppEntry;
import com.lantavia.applock.sdk.AppLockManager;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.PasswordVerifier;
import com.meldarex.security.ui.BDToggleButton;

public final class ApplockListAdapter extends BaseAdapter {

	Context context;
	AppLockManager appLockManager;
	LayoutInflater inflater;
	PasswordVerifier passwordVerifier = null;
	PackageManager packageManager;

	/**
	 * One listener instance, built with this adapter, is shared by every row's toggle.
	 */
	private View.OnClickListener toggleClickListener = new AppLockToggleListener(this);

	public ApplockListAdapter(Context context, AppLockManager appLockManager, PasswordVerifier passwordVerifier) {
		this.appLockManager = appLockManager;
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.passwordVerifier = passwordVerifier;
		this.packageManager = this.context.getPackageManager();
	}

	@Override
	public final int getCount() {
		return appLockManager.getAppCount();
	}

	@Override
	public final Object getItem(int pos) {
		return appLockManager.getApp(pos);
	}

	@Override
	public final long getItemId(int pos) {
		// The position doubles as the id, so ids follow list order rather than particular apps.
		return pos;
	}

    @SuppressLint("NewApi")
	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		/* use a view holder to avoid excessive findViewById() calls */
		ApplockListAdapter.AppLockViewHolder holder;

		final AppEntry item = (AppEntry) getItem(pos);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.applock_list_item, parent, false);

			holder = this.new AppLockViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.name);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.package_name);
			holder.toggleButton = (BDToggleButton) convertView.findViewById(R.id.locked);
			// Protection and the listener are attached only when a row is inflated, because
			// recycled rows keep both.
			holder.toggleButton.setProtectionCallback(passwordVerifier, 262144);
			holder.toggleButton.setOnClickListener(toggleClickListener);

			convertView.setTag(holder);
		} else {
			holder = (AppLockViewHolder) convertView.getTag();
		}

		/* if logging is not enabled, hide package name by centering the name */
		if (! AppUtils.isLogEnabled()) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
			// The title is centred vertically because the package-name line is hidden.
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.titleText.setLayoutParams(lp);
			holder.descriptionText.setVisibility(View.GONE);
		}

		holder.titleText.setText(item.label);
		holder.descriptionText.setText(item.packageName);

		// The tag is set again on each bind because a recycled toggle may have belonged to another
		// package.
		holder.toggleButton.setTag(item.packageName);
		holder.toggleButton.setChecked(item.locked);

		Drawable icon = null;
		/* try the activity icon first */
		try {
			// item.component is parsed from its "package/class" string form; an activity that is
			// not found leaves icon null for the fallback below.
			icon = packageManager.getActivityInfo(ComponentName.unflattenFromString(item.component), 0).loadIcon(packageManager);
		} catch (PackageManager.NameNotFoundException e) {}

		/* fall back to the application icon, then to the default icon */
		try {
			if(icon == null)
				icon = packageManager.getApplicationIcon(item.packageName);
			// When both lookups fail, the built-in default app icon is used; an icon found by the
			// activity lookup is kept as is.
			holder.icon.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException e) {
			holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		return convertView;
	}

	private class AppLockViewHolder {
		ImageView icon;
		TextView titleText;
		TextView descriptionText;
		BDToggleButton toggleButton;
	}
}
