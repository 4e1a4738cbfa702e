/*
 * Backs the dashboard grid with six fixed cells held in three parallel arrays, all indexed by list
 * position: ITEMS gives the code that getItem returns, FEATURES gives the licence feature that
 * decides dimming, and TITLES gives the label. getView reuses any TextView it is offered and
 * queries LicenseActivator on every bind, so calling notifyDataSetChanged re-reads the licence.
 */
package com.meldarex.security;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bd.android.shared.LicenseActivator;

/**
 * The dashboard's feature cells. Each item is the feature code BDMain.onItemClick opens; a cell
 * whose licence feature is not allowed is dimmed.
 */
final class DashboardGridAdapter extends BaseAdapter {
	/**
	 * The three arrays must keep the same length and order. Codes are not positions: position 4
	 * yields code 5.
	 */
	private static final int[] ITEMS = { 0, 1, 2, 3, 5, 6 };
	private static final int[] FEATURES = { 14, 32, 16, 260032, 262144, 0 };
	private static final int[] TITLES = { R.string.dashboard_malware, R.string.privacy_advisor_title,
			R.string.web_security_title, R.string.dashboard_antitheft, R.string.dashboard_applock,
			R.string.dashboard_events };

	final BDMain activity;

	DashboardGridAdapter(BDMain activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return ITEMS.length;
	}

	@Override
	public final Object getItem(int position) {
		return Integer.valueOf(ITEMS[position]);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		cell.setText(TITLES[position]);
		cell.setPadding(8, 24, 8, 24);
		// A feature value of 0 skips the licence query, so the last cell is always drawn at full
		// alpha.
		boolean allowed = FEATURES[position] == 0
				|| LicenseActivator.getInstance(activity).isFeatureAllowed(FEATURES[position]);
		cell.setAlpha(allowed ? 1f : 0.5f);
		return cell;
	}
}
