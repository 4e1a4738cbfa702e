/*
 * Keeps a TabHost and a ViewPager in step. Each tab added through addTab also becomes a pager page
 * backed by a fragment class. A tab change moves the pager, and a page swipe moves the tab.
 * Selecting the tab at index 1 may first send the user to PasswordActivity, depending on the SDK
 * state.
 */
package com.meldarex.security.antitheft;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lantavia.antitheft.sdk.AntiTheftManager;

import java.util.ArrayList;

public final class AntitheftTabAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    
	/**
	 * Holds TabInfo entries in the same order as the tabs in tabHost, so a tab index is also a
	 * page index.
	 */
	private final ArrayList tabs = new ArrayList();
	private ViewPager viewPager;
	private TabHost tabHost;
	private Context context;
	private AntiTheftManager sdk;
	 
	/**
	 * Registers itself as tab listener, pager adapter and page listener, so it is in control as
	 * soon as it is built.
	 */
	public AntitheftTabAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, AntiTheftManager sdk) {
		super(activity.getSupportFragmentManager());
		this.sdk = sdk;
		context = activity;
		this.tabHost = tabHost;
		viewPager = pager;
		this.tabHost.setOnTabChangedListener(this);
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * The tab's real content comes from the pager, so the tab gets a content factory from
	 * PagerTabContentFactory. notifyDataSetChanged lets the pager pick up the new page count.
	 */
	public final void addTab(TabHost.TabSpec tabSpec, Class cls) {
		tabSpec.setContent(new PagerTabContentFactory(context));
		String s = tabSpec.getTag();
		TabInfo tabinfo = new TabInfo(s, cls);
		tabs.add(tabinfo);
		tabHost.addTab(tabSpec);
		notifyDataSetChanged();
	}

    @Override
    public final int getCount() {
    	 return tabs.size(); 
    }
    
    @Override
    public final Fragment getItem(int position) {
        // Each call creates a fresh fragment from the stored class name. The arguments are always
        // null, because TabInfo never sets them.
        TabInfo tabinfo = (TabInfo) tabs.get(position);
        return Fragment.instantiate(context, tabinfo.fragmentClass.getName(), tabinfo.args);
    }
    
    @Override
    public final void onTabChanged(String tag) {
        int pos = this.tabHost.getCurrentTab();
        this.viewPager.setCurrentItem(pos);
        switch (pos){
            case 1:
            	boolean active = sdk.isActivated();
            	boolean hasAdmin = sdk.isDeviceAdminEnabled();
            	boolean enabled = sdk.isActive();
            	int simStatus = sdk.getSimStatus();
            	// PasswordActivity is launched only when all four SDK checks hold at once:
            	// activated, device admin on, isActive false and a SIM status of 1.
            	if(active && hasAdmin && !enabled && simStatus == 1)
            		context.startActivity(new Intent(context,PasswordActivity.class));
            	break;
            default:
        }
    }
    
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    /**
     * Swiping to a page selects the matching tab, which closes the loop with onTabChanged.
     */
    @Override
    public final void onPageSelected(int pos) {
        TabWidget tab = this.tabHost.getTabWidget();
        int focusability = tab.getDescendantFocusability();
        // Blocking descendants keeps a swipe from moving focus into the tab widget, and the
        // previous value is restored afterward.
        tab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.tabHost.setCurrentTab(pos);
        tab.setDescendantFocusability(focusability); 
    }
    
    @Override
    public final void onPageScrollStateChanged(int state) {}
}
