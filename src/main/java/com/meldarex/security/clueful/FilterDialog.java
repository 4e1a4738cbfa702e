/*
 * Activity shown as a dialog that lists one row per risk level with its app count, followed by a
 * show-all row. Each row's tag holds the level id, or Integer.MAX_VALUE for show-all. All rows
 * share one click listener, which is attached only to levels that have apps and to the show-all
 * row.
 */
package com.meldarex.security.clueful;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bd.android.shared.AppUtils;
import com.lantavia.clueful.sdk.Category;
import com.meldarex.security.BaseHelpActivity;
import com.meldarex.security.R;

import java.util.List;

public class FilterDialog extends BaseHelpActivity {
    private View.OnClickListener itemClickListener = new FilterClickListener(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        CluefulScanManager scanManager = CluefulScanManager.getInstance();
        
        List<Category> levels = scanManager.getRiskLevels();
        
        String appsStr = getString(R.string.apps_no);
        
        setContentView(R.layout.filter_dialog);

        // setFinishOnTouchOutside exists from API 11, so older systems skip it.
        if(AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(true);
        }
        
        LayoutInflater inflater = getLayoutInflater();
        
        View view;
        TextView tv;
        
        LinearLayout dialogList = (LinearLayout) findViewById(R.id.filter_dialog_list);

        // With no levels, only the show-all row is added.
        if(levels != null) {
            int levSize = levels.size();
            
            for(int i = 0; i < levSize; i++) {
                Category category = levels.get(i);
                view = inflater.inflate(R.layout.filter_dialog_item, dialogList, false);
                tv = (TextView) view.findViewById(R.id.filter_dialog_item_text);
                
                // Counts come from resultsByLevel keyed by level id; a missing entry counts as 0.
                List resList = (List) scanManager.resultsByLevel.get(category.id);
    
                int size;
                
                if(resList != null) {
                    size = resList.size();
                } else {
                    size = 0; 
                }
                
                // One app reads as 1 plus the singular string; other counts, including 0, go
                // through the apps_no format.
                if(size != 1)
                    tv.setText(category.sm + " (" + String.format(appsStr, size) + ")");
                else
                    tv.setText(category.sm + " (1 " + getString(R.string.app) + ")");
                    
                view.setTag(levels.get(i).id);
                
                // Empty levels are shown but cannot be tapped.
                if(size > 0) {
                    view.setOnClickListener(itemClickListener);
                }
                
                dialogList.addView(view);
            }               
        }
        
        view = inflater.inflate(R.layout.filter_dialog_item, dialogList, false);
        tv = (TextView) view.findViewById(R.id.filter_dialog_item_text);
        view.findViewById(R.id.filter_dialog_item_separator).setVisibility(View.INVISIBLE);
        tv.setText(R.string.show_all_apps);
        view.setTag(Integer.MAX_VALUE);
        
        view.setOnClickListener(itemClickListener);
        dialogList.addView(view);
        
        // Defaults to RESULT_CANCELED, so leaving by back or by an outside touch reports a cancel,
        // and AppsActivity then clears its pendingScoreNotify.
        setResult(Activity.RESULT_CANCELED);
    }
}
