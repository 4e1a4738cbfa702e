/*
 * Shows the privacy score as digit images and a list of scanned apps, built from
 * CluefulScanManager results for the risk filter that the host activity returns from getFilter.
 * refreshScore does the rebuild: it fills the apps list, hands that same list to the host through
 * setApps, and notifies the adapter, whose rows are drawn by bindAppRow. Row taps are mapped
 * through headerPosition to an app and passed to the host's setApp, and the host marks its choice
 * back through setSelectedApp. The host must implement AppsFragmentCallback; scan start and finish
 * events are forwarded to a Handler as messages 2 and 1.
 */
package com.meldarex.security.clueful;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bd.android.shared.ConfigException;
import com.lantavia.clueful.sdk.AppDetail;
import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.clueful.sdk.Category;
import com.lantavia.clueful.sdk.CluefulSdk;
import com.meldarex.security.BDApplication;
import com.meldarex.security.R;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends Fragment implements AdapterView.OnItemClickListener,
        StatusListener {
    View rootView;
    private TextView privacyDescription;
    private ViewGroup scoreLayout;
    private ListView appsList;
    private AppsListAdapter adapter;
    /**
     * The host activity, set in onAttach and cleared in onDetach; refreshScore does nothing while
     * it is null.
     */
    AppsFragmentCallback listener = null;
    /**
     * Shared list: getApps and setApps pass this same instance, and bindAppRow indexes into it;
     * onDestroy sets it to null.
     */
    List apps = new ArrayList();
    int headerPosition = -1;
    /**
     * Copy of the host's filter, taken in refreshScore; bindAppRow uses it to choose the clue
     * text.
     */
    int filterType;

    /**
     * When non-null, bindAppRow marks this app's row and resets the others; rows are matched by
     * reference.
     */
    AppRecord selectedApp = null;
    /**
     * Format for the extra-clue suffix, loaded in onAttach and filled with the number of remaining
     * clues.
     */
    String appsCountFormat;

    private View.OnClickListener coverClickListener = new AppsHostSecondaryListener(
            this);
    private View.OnClickListener headerClickListener = new AppsHostPrimaryListener(
            this);

    Handler handler = new AppsFragmentHandler(this);

    // Fills a list row with the app's name, top clue, risk dot and icon.
    static void bindAppRow(AppsFragment fragment, View row, int position) {
        // position indexes apps directly.
        AppRecord app = (AppRecord) fragment.apps.get(position);
        TextView nameText = (TextView) row.findViewById(R.id.app_row_name);
        TextView clueText = (TextView) row.findViewById(R.id.app_row_clue_desc);
        nameText.setText(app.packageName);
        clueText.setVisibility(View.VISIBLE);
        Resources res = BDApplication.instance.getResources();
        ImageView dot = (ImageView) row.findViewById(R.id.app_row_dot);
        AppDetail topClue = null;
        // status 1 is still being queried. 2 to 4 are analysed, and anything else is shown as
        // not analysed.
        if (app.status == 1) {
            clueText.setText(R.string.querying);
            dot.setVisibility(View.GONE);
        } else if (app.status != 2 && app.status != 3
                && app.status != 4) {
            clueText.setText(R.string.notanalyzed);
            dot.setVisibility(View.GONE);
        } else {
            int dotDrawable;
            if (app.details != null && app.details.length != 0) {
                int clueCount = 0;
                String description = null;
                // topClue ends up as the first non-null clue, because a null entry leaves it null
                // for the next one. description is taken from the first non-null clue whose
                // categoryMask shares a bit with filterType, and only when filterType is below
                // 2147483632, so Integer.MAX_VALUE never matches here.
                for (int i = 0; i < app.details.length; i++) {
                    AppDetail clue = app.details[i];
                    if (topClue == null) {
                        topClue = clue;
                    }
                    if (clue != null) {
                        clueCount++;
                        if (description == null
                                && fragment.filterType < 2147483632
                                && (clue.categoryMask & fragment.filterType) != 0) {
                            description = clue.description;
                        }
                    }
                }
                // The dot follows topClue.priority: above 7000 is high, 3800 to 7000 is medium,
                // 2001 to 3799 is medium-low, and anything lower is low. For example, 3800 is
                // medium and 3799 is medium-low.
                if (topClue != null) {
                    int riskScore = topClue.priority;
                    if (riskScore > 7000) {
                        dotDrawable = R.drawable.app_high;
                    } else if (riskScore > 3799) {
                        dotDrawable = R.drawable.app_medium;
                    } else if (riskScore > 2000) {
                        dotDrawable = R.drawable.app_mediumlow;
                    } else {
                        dotDrawable = R.drawable.app_low;
                    }
                    if (description == null) {
                        description = topClue.description;
                    }
                } else {
                    dotDrawable = R.drawable.app_low;
                }
                // The count covers all non-null clues, so 3 clues show the chosen text plus the
                // x_more format filled with 2.
                if (description != null) {
                    if (clueCount > 1) {
                        description = description + " "
                                + String.format(fragment.appsCountFormat, clueCount - 1);
                    }
                    clueText.setText(description);
                } else {
                    clueText.setVisibility(View.GONE);
                }
            } else {
                clueText.setVisibility(View.GONE);
                dotDrawable = R.drawable.app_low;
            }
            // status 4 always shows the grey dot, whatever the score.
            int shownDrawable = app.status == 4 ? R.drawable.dot_grey
                    : dotDrawable;
            dot.setVisibility(View.VISIBLE);
            dot.setImageResource(shownDrawable);
        }

        // A ConfigException or a null icon leaves the icon view unchanged.
        CluefulSdk sdk = CluefulScanManager.instance.scanner;
        Drawable icon = null;
        try {
            icon = sdk.getIcon(app);
        } catch (ConfigException e) {
        }
        if (icon != null) {
            ((ImageView) row.findViewById(R.id.app_row_icon))
                    .setImageDrawable(icon);
        }

        // With no selection, the row's arrow and background are left as they were.
        if (fragment.selectedApp != null) {
            ImageView arrow = (ImageView) row.findViewById(R.id.app_row_arrow);
            if (app == fragment.selectedApp) {
                arrow.setVisibility(View.INVISIBLE);
                row.setBackgroundColor(res.getColor(android.R.color.black));
            } else {
                arrow.setVisibility(View.VISIBLE);
                row.setBackgroundColor(res.getColor(R.color.background_color));
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails early with a clearer message when the host does not implement the callback.
        try {
            listener = (AppsFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AppsFragmentListener");
        }

        appsCountFormat = activity.getString(R.string.x_more);

        // Paired with removeListener in onDestroy.
        CluefulScanManager.instance.addListener(this);
    }

    @Override
    public final void onDestroy() {
        CluefulScanManager.instance.removeListener(this);
        // The list is emptied and dropped; getApps returns null after this.
        apps.clear();
        apps = null;
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        // Nulling the host makes refreshScore a no-op until the next attach.
        listener = null;
        super.onDetach();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.apps_fragment, container, false);

        rootView.findViewById(R.id.appsfragment_cover).setOnClickListener(
                new NoOpAppsListener(this));

        View scoreGroup = rootView
                .findViewById(R.id.apps_fragment_privacy_layout);

        scoreLayout = (ViewGroup) scoreGroup
                .findViewById(R.id.apps_fragment_score_layout);
        privacyDescription = (TextView) scoreGroup
                .findViewById(R.id.privacy_description);
        appsList = (ListView) rootView.findViewById(R.id.apps_list);

        // The adapter outlives the view, so a recreated view reuses it with the same list.
        if (adapter == null) {
            adapter = new AppsListAdapter(this);
        }
        appsList.setAdapter(adapter);
        appsList.setOnItemClickListener(this);

        View headerView = rootView
                .findViewById(R.id.apps_fragment_header);
        headerView.setOnClickListener(new FilterHeaderListener(this));

        ((Button) headerView.findViewById(R.id.header_filter))
                .setOnClickListener(new FilterButtonListener(this));

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the host's onCreate, so getFilter already returns the intent's filter.
        refreshScore();
    }

    @Override
    public final void onResume() {
        // The cover stays up while a scan runs; otherwise it is hidden on resume.
        if (!CluefulScanManager.scanInProgress) {
            rootView.findViewById(R.id.appsfragment_cover).setVisibility(
                    View.GONE);
        }

        super.onResume();
    }

    /**
     * Redraws the score, its text and layout weights, and, when no scan is running, rebuilds the
     * app list and the filter header.
     */
    public final void refreshScore() {
        if (listener != null) {
            int score = CluefulScanManager.getInstance().score;
            Resources res = getResources();
            // Score bands: below 30 gives the red low text, 30 to 69 the orange medium text, and
            // 70 or above the green high text.
            if (score < 30) {
                privacyDescription.setText(R.string.low_score_description);
                privacyDescription.setTextColor(res
                        .getColor(R.color.red_dot));
            } else {
                if (score < 70) {
                    privacyDescription.setText(R.string.medium_score_description);
                    privacyDescription.setTextColor(res
                            .getColor(R.color.orange_dot));
                } else {
                    privacyDescription.setText(R.string.high_score_description);
                    privacyDescription.setTextColor(res
                            .getColor(R.color.green_dot));
                }
            }

            View srl = rootView
                    .findViewById(R.id.apps_fragment_score_relative_layout);

            View sdl = rootView
                    .findViewById(R.id.apps_fragment_score_desc_layout);

            // A score of exactly 100 gives the score layout weight 0.55 and the description 0.45;
            // any other score uses 0.65 and 0.35.
            if (score == 100) {
                srl.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, .55f));
                sdl.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, .45f));
            } else {
                srl.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, .65f));
                sdl.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, .35f));
            }

            // Old digit views are removed first, because addScoreDigit only appends.
            scoreLayout.removeAllViewsInLayout();
            addScoreDigit(score);

            View filterHeader = rootView.findViewById(R.id.filter_header);
            TextView title = (TextView) rootView.findViewById(
                    R.id.apps_fragment_header).findViewById(R.id.header_text);
            filterType = listener.getFilter();
            CluefulScanManager scanManager = CluefulScanManager.getInstance();
            // During a scan the list is kept unchanged, and only the header and title are reset.
            if (!CluefulScanManager.scanInProgress) {
                apps.clear();
                Category risk = scanManager.getRiskLevel(filterType);
                // A known level other than Integer.MAX_VALUE filters the list; otherwise every
                // result is shown.
                if (risk != null
                        && (filterType != Integer.MAX_VALUE)) {
                    filterHeader.setVisibility(View.VISIBLE);

                    TextView filterHeaderNo = (TextView) filterHeader
                            .findViewById(R.id.filter_header_no);

                    TextView filterHeaderText = (TextView) filterHeader
                            .findViewById(R.id.filter_item_text);
                    TextView appsHeaderText = (TextView) filterHeader
                            .findViewById(R.id.filter_header_apps);

                    // A level with no stored results gives an empty list and a count of 0.
                    List filterApps = scanManager.getResultsForLevel(risk.id);
                    if (filterApps != null) {
                        apps.addAll(filterApps);
                    }
                    int size = apps.size();
                    filterHeaderNo.setText(String.valueOf(size));

                    // Exactly one app uses the singular strings risk.ls and app; 0 and larger
                    // counts use risk.lm and apps.
                    if (size != 1) {
                        filterHeaderText.setText(risk.lm);
                        appsHeaderText
                                .setText(R.string.apps);
                    } else {
                        filterHeaderText.setText(risk.ls);
                        appsHeaderText
                                .setText(R.string.app);
                    }

                    int color = R.color.primary_text_light;

                    // Three level ids get red, orange and green counts; any other id keeps the
                    // primary text colour.
                    switch (risk.id) {
                    case 2147483646:
                        color = R.color.red_dot;
                        break;

                    case 2147483645:
                        color = R.color.orange_dot;
                        break;

                    case 2147483644:
                        color = R.color.green_dot;
                        break;
                    }

                    filterHeaderNo.setTextColor(BDApplication.instance
                            .getResources().getColor(color));

                    title.setText(risk.sm);
                } else {
                    apps.addAll(CluefulScanManager.instance.results);
                    filterHeader.setVisibility(View.GONE);
                    title.setText(R.string.installed_apps);
                }

                // headerPosition is the index of the first status 4 app. It is searched only
                // when installedAppNames is set, and -1 means none. onItemClick depends on it.
                headerPosition = -1;
                if (CluefulScanManager.getInstance().installedAppNames != null) {
                    for (int i = 0; i < apps.size(); i++) {
                        if (((AppRecord) apps.get(i)).status == 4) {
                            headerPosition = i;
                            break;
                        }
                    }
                }

                // The host gets this same list object, not a copy.
                listener.setApps(apps);

                // When a status 4 app exists, the adapter is set on the list again before it is
                // notified.
                if (headerPosition != -1) {
                    appsList.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();
            } else {
                filterHeader.setVisibility(View.GONE);
                title.setText(R.string.installed_apps);
            }

        }
    }

    /**
     * indexOf gives -1 for an app not in the list. Any exception from setSelection is ignored, and
     * the adapter is still notified so the highlight redraws.
     */
    public final void setSelectedApp(AppRecord app) {
        selectedApp = app;
        try {
            appsList.setSelection(apps.indexOf(app));
        } catch (Exception e) {
        }
        adapter.notifyDataSetChanged();
    }

    public final List getApps() {
        return apps;
    }

    @Override
    public void onItemClick(AdapterView parent, final View view, int position,
            long id) {
        // Positions after headerPosition shift down by one. With headerPosition 3, position 5
        // selects apps[4], while positions 0 to 3 map straight.
        if (headerPosition != -1 && position > headerPosition) {
            position--;
        }
        listener.setApp((AppRecord) apps.get(position));
    }

    @Override
    public final void onScanStarted() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public final void onScanFinished() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Appends one image per decimal digit, most significant first, through recursion: 57 adds n5
     * then n7, and 0 adds a single n0.
     */
    private void addScoreDigit(int score) {
        if (score / 10 > 0) {
            addScoreDigit(score / 10);
        }

        int drawable = R.drawable.n0;

        // A negative remainder matches no case and keeps n0.
        switch (score % 10) {
        case 0:
            drawable = R.drawable.n0;
            break;

        case 1:
            drawable = R.drawable.n1;
            break;

        case 2:
            drawable = R.drawable.n2;
            break;

        case 3:
            drawable = R.drawable.n3;
            break;

        case 4:
            drawable = R.drawable.n4;
            break;

        case 5:
            drawable = R.drawable.n5;
            break;

        case 6:
            drawable = R.drawable.n6;
            break;

        case 7:
            drawable = R.drawable.n7;
            break;

        case 8:
            drawable = R.drawable.n8;
            break;

        case 9:
            drawable = R.drawable.n9;
            break;
        }

        // Digit views are created with the application context.
        ImageView iv = new ImageView(BDApplication.instance);
        iv.setImageResource(drawable);
        scoreLayout.addView(iv);
    }
}
