/*
 * Renders one app's privacy clues and header for a host activity that must implement
 * AppDetailsHost, which onAttach checks. populateClues rebuilds the clue rows from the host's app
 * record, giving each row a dot by its score and deriving privacyLevel from the first clue, then
 * fills the header with either the uninstall layout or the not-analyzed layout. Between
 * onCreateView and onDestroyView the fragment is registered as a scan listener whose callbacks
 * post messages to a handler. Clicking a clue row expands or collapses its description.
 */
package com.meldarex.security.clueful;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bd.android.shared.ConfigException;
import com.lantavia.clueful.sdk.AppDetail;
import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.clueful.sdk.CluefulSdk;
import com.meldarex.security.BDApplication;
import com.meldarex.security.R;

public class AppDetailsFragment extends Fragment implements View.OnClickListener, StatusListener {

	View rootView;
	AppDetailsHost host;

	/** Packages that will be considered trusted */
	private static final String[] trustedPackages = {
		"com.is3.security",
		"com.mobilefactory.security",
		"com.securitycoverage.security",
		"com.securitycoverage.androidsecurity",
		"com.sourcenext.androidsecurity",
		"com.stopzilla.security",
		"com.stopzilla.securitytrial",
		"com.sunbridge.security",
		"com.techzilla.security",
		"com.uav.security",
		"com.norman.security",
		"com.emsisoft.security",
		"com.baywalk.security",
		"com.meldarex.security",
		"com.mediatrack.security"
	};

	private LinearLayout cluesList;

	private Button uninstallButton;
	/**
	 * Values used below: -1 when nothing set it, 0 low, 1 medium, 2 medium-low, 3 high; the host
	 * reads it for uninstall analytics.
	 */
	private int privacyLevel;

	Handler handler = new AppDetailsFragmentHandler(this);

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// An activity that does not implement AppDetailsHost fails the cast here, and the
			// rethrown exception names that activity.
			host = (AppDetailsHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AppDetailsFragmentListener");
		}
		isHidden();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered when the view is built and removed in onDestroyView, so callbacks only arrive
		// while the view exists.
		CluefulScanManager.instance.addListener(this);
		rootView = inflater.inflate(R.layout.appdetails_fragment, container, false);
		cluesList = (LinearLayout) rootView.findViewById(R.id.clues_list);
		uninstallButton = (Button) rootView.findViewById(R.id.appdetails_unistall);
		uninstallButton.setOnClickListener(new PrimaryActionListener(this));
		rootView.findViewById(R.id.appdetails_cover).setOnClickListener(new NoOpFragmentListener(this));
		Button shareButton = (Button) rootView.findViewById(R.id.appdetails_share);
		shareButton.setOnClickListener(new SecondaryActionListener(this));
		Button analyzeButton = (Button) rootView.findViewById(R.id.appdetails_not_analyzed_layout).findViewById(R.id.appdetails_analyze_button);
		analyzeButton.setOnClickListener(new AnalyzeToastListener(this));
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Population waits for this step, when the host from onAttach and the views from
		// onCreateView are both set.
		populateClues();
	}

	// hides the cover once no scan is running
	@Override
	public final void onResume() {
		if(!CluefulScanManager.scanInProgress)
		{
			View cover = rootView.findViewById(R.id.appdetails_cover);
			cover.setVisibility(View.GONE);
		}
		super.onResume();
	}


	@Override
	public final void onDestroyView() {
		CluefulScanManager.instance.removeListener(this);
		super.onDestroyView();
		System.gc();
	}


	@Override
	public final void onDetach() {
		// With host cleared, populateClues returns at once after detach.
		host = null;
		super.onDetach();
	}

	public final int getPrivacyLevel() {
		return privacyLevel;
	}


	protected final void populateClues() {
		if (host == null) {
			return;
		}
		AppRecord app = host.getApp();
		if(app == null)
		{
			// With no app the whole view is hidden and privacyLevel is -1; the final line makes it
			// visible again on a later call that has an app.
			rootView.setVisibility(View.INVISIBLE);
			privacyLevel = -1;
			return;
		}

		// status 2 and 3 start privacyLevel at 0, and every other status starts it at -1.
		if(app.status == 2 || app.status == 3)
		{
			privacyLevel = 0;

		}
		else
		{
			privacyLevel = -1;

		}



		// Existing rows are removed first, so each call rebuilds the list rather than adding to
		// it.
		cluesList.removeAllViews();
		boolean addedNetworkHeader = false;
		// firstLevel keeps the dot drawable of the first non-null clue, or -1 when there is none;
		// it picks the header text and dot.
		int firstLevel = -1;
		if (app.details != null) {
			LayoutInflater inflaterTemp = LayoutInflater.from(BDApplication.instance);

			for (int i = 0; i < app.details.length; ++i) {
				AppDetail detail = app.details[i];
				if (detail == null) {
					continue;
				}
				View ruler = null;
				View clueView = inflaterTemp.inflate(R.layout.clueslistrow, cluesList, false);

				// status 4 always gives the grey dot. Otherwise a score above 7000 is high,
				// 3800–7000 medium, 2001–3799 medium-low, and the rest low. Only index 0 sets
				// privacyLevel to 3, 1 or 2; for example, a first clue scoring 5000 gives 1. A
				// low-band clue only lifts -1 to 0.
				int dotLevel = R.drawable.app_low;
				// Status 4 skips every branch that sets privacyLevel, so it stays -1 and the like
				// button later reads like.
				if(app.status == 4) {
					dotLevel = R.drawable.dot_grey;
				}
				else if (detail.priority > 7000)
				{
					dotLevel = R.drawable.app_high;
					if(i==0) privacyLevel = 3;
				}
				else if (detail.priority > 3799)
				{
					dotLevel = R.drawable.app_medium;
					if(i==0) privacyLevel = 1;
				}
				else if (detail.priority > 2000)
				{
					dotLevel = R.drawable.app_mediumlow;
					if(i==0) privacyLevel = 2;
				}
				else
				{
					// A priority of exactly 0 begins the network group; addedNetworkHeader limits
					// the header to one per list.
					if(detail.priority == 0 && !addedNetworkHeader)
					{
						ruler = inflaterTemp.inflate(R.layout.nb_header, cluesList, false);
						addedNetworkHeader = true;
					}
					if(privacyLevel==-1)
						privacyLevel = 0;
				}
				Drawable lineIcon = detail.icon;

				ImageView iv = (ImageView) clueView.findViewById(R.id.clueIcon);
				// A clue's own icon takes precedence; the score dot shows only when the clue has
				// none.
				if (lineIcon != null) {
					iv.setImageDrawable(lineIcon);
				} else {
					iv.setImageResource(dotLevel);
				}

				TextView tv = (TextView) clueView.findViewById(R.id.clueText);
				tv.setText(detail.title);

				TextView desc = (TextView) clueView.findViewById(R.id.clue_description);
				desc.setText(detail.description);
				if (firstLevel < 0) {
					firstLevel = dotLevel;
				}


				// Each row uses this fragment as its click listener, and onClick toggles that
				// row's description.
				clueView.setOnClickListener(this);
				// the network header goes above the first clue it introduces
				if (ruler != null) cluesList.addView(ruler);
				cluesList.addView(clueView);
			}
		}



		View headerLayout = rootView.findViewById(R.id.appdetails_app_header_layout);

		View uninstallLayout = headerLayout.findViewById(R.id.app_details_uninstall_layout);
		View notAnalyzedLayout = headerLayout.findViewById(R.id.appdetails_not_analyzed_layout);
		ImageView dotIcon = (ImageView) headerLayout.findViewById(R.id.app_details_dot);
		TextView appHeaderDescription = (TextView) headerLayout.findViewById(R.id.app_details_app_description);

		// status 2, 3 and 4 show the uninstall layout. Every other status shows the
		// not-analyzed layout with the version name.
		if(app.status == 2 || app.status == 3 || app.status == 4)
		{
			appHeaderDescription.setVisibility(View.VISIBLE);
			uninstallLayout.setVisibility(View.VISIBLE);
			notAnalyzedLayout.setVisibility(View.GONE);


			boolean trusted = false;
			// status 4, or a package listed in trustedPackages, takes the first branch. Status
			// 4 gets fixed text, and a listed package gets text formatted with the app name.
			if(app.status == 4) trusted = true;
			else {
				for (String pack : trustedPackages) {
					if (app.appName.equals(pack)) {
						trusted = true;
						break;
					}
				}
			}
			if (trusted) {
				if(app.status == 4) {
					appHeaderDescription.setText(R.string.trusted_by_manufacturer_app_desc);

				}
				else {
					appHeaderDescription.setText(String.format(getString(R.string.trusted_app_desc), app.packageName));
				}
			}
			else if (app.status == 3) {
				// An untrusted status 3 app gets the permissions-only text formatted with
				// versionName.
				appHeaderDescription.setText(String.format(getString(R.string.showing_permissions_only), app.versionName));
			} else {
				// Otherwise the first clue's dot picks the text: app_medium and app_mediumlow
				// share the medium text, and no clues (-1) falls to the low text.
				switch (firstLevel) {
				case R.drawable.app_high:
					appHeaderDescription.setText(R.string.high_privacy_app);
					break;
				case R.drawable.app_medium:
				case R.drawable.app_mediumlow:
					appHeaderDescription.setText(R.string.medium_privacy_app);
					break;
				case R.drawable.app_low:
				default:
					appHeaderDescription.setText(R.string.low_privacy_app);
					break;
				}
			}

			Button likeBtn = (Button)uninstallLayout.findViewById(R.id.appdetails_share);
			// Dislike shows for levels 3 and 1, that is a first clue above 3799; medium-low 2, low
			// 0 and unset -1 show like.
			if(privacyLevel == 3 || privacyLevel == 1)
			{
				likeBtn.setText(R.string.dislike);
			}
			else
			{
				likeBtn.setText(R.string.like);
			}

		}
		else
		{
			// Hiding the dot here also makes the dot update near the end skip.
			dotIcon.setVisibility(View.GONE);
			uninstallLayout.setVisibility(View.GONE);
			notAnalyzedLayout.setVisibility(View.VISIBLE);
			appHeaderDescription.setVisibility(View.GONE);

			TextView notAnalyzedText = (TextView)notAnalyzedLayout.findViewById(R.id.appdetails_not_analyzed_text);
			notAnalyzedText.setText(String.format(getString(R.string.app_not_analyzed), app.versionName));
		}

		TextView appName = (TextView)headerLayout.findViewById(R.id.app_details_name);
		appName.setText(app.packageName);
		CluefulSdk cservice = CluefulSdk.getInstance();
		Drawable icon =null;
		try {
			// A ConfigException from the SDK leaves the header icon unchanged.
			icon = cservice.getIcon(app);
		} catch (ConfigException e) {}
		if (icon != null) {
			ImageView appIcon = ((ImageView)headerLayout.findViewById(R.id.app_details_icon));
			appIcon.setImageDrawable(icon);
		}

		if(dotIcon.getVisibility() == View.VISIBLE)
		{
			// With no clues firstLevel is -1 and the low dot is used; for status 4 with clues it
			// is dot_grey.
			int dotIconId = firstLevel == -1 ? R.drawable.app_low : firstLevel;
			dotIcon.setVisibility(View.VISIBLE);
			dotIcon.setImageResource(dotIconId);
		}

		headerLayout.requestLayout();

		rootView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onScanStarted() {
		// Scan start posts message 2 and scan finish posts message 1 to this fragment's handler.
		handler.sendEmptyMessage(2);
	}

	@Override
	public final void onScanFinished() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		ImageView expandedIcon = (ImageView) v.findViewById(R.id.clue_expand_icon);
		ImageView shrinkIcon = (ImageView) v.findViewById(R.id.clue_close_icon);
		View clueDescription = v.findViewById(R.id.clue_description);
		// The description's visibility is the row's only state: GONE means collapsed, so a click
		// expands it, swaps the icons and highlights the row; any other state collapses it.
		if(clueDescription.getVisibility() == View.GONE)
		{
			expandedIcon.setVisibility(View.INVISIBLE);
			shrinkIcon.setVisibility(View.VISIBLE);
			clueDescription.setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.color.title_bar_color);
		}
		else
		{
			expandedIcon.setVisibility(View.VISIBLE);
			shrinkIcon.setVisibility(View.INVISIBLE);
			clueDescription.setVisibility(View.GONE);
			v.setBackgroundResource(R.color.background_color);
		}
	}
}
