package com.meldarex.security.antitheft;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.w_2;
import android.support.v4.view.ViewPager;
import android.support.v4.view.aa_2;
import android.support.v4.view.bt;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lantavia.antitheft.sdk.AntiTheftManager;

import java.util.ArrayList;

/**
 * Pager adapter and tab listener for one screen. Tab index and pager position are kept in step,
 * and the position of an entry in tabs is its page position.
 */
public final class AntitheftTabAdapter extends w_2 implements bt, TabHost.OnTabChangeListener {
    
	private final ArrayList tabs = new ArrayList();
	private ViewPager viewPager;
	private TabHost tabHost;
	private Context context;
	private AntiTheftManager sdk;
	 
	/**
	 * Registers itself on both the TabHost and the ViewPager, so a change made on either one moves
	 * the other.
	 */
	public AntitheftTabAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, AntiTheftManager sdk) {
		super(activity.d());
		this.sdk = sdk;
		context = activity;
		this.tabHost = tabHost;
		viewPager = pager;
		this.tabHost.setOnTabChangedListener(this);
		viewPager.a((aa_2) this);
		viewPager.a((bt) this);
	}

	/**
	 * Tabs must be added in page order, since position N in the pager is the Nth entry added here.
	 */
	public final void addTab(TabHost.TabSpec tabSpec, Class cls) {
		tabSpec.setContent(new PagerTabContentFactory(context));
		String s = tabSpec.getTag();
		TabInfo tabinfo = new TabInfo(s, cls);
		tabs.add(tabinfo);
		tabHost.addTab(tabSpec);
		c();
	}

    @Override
    public final int b() {
    	 return tabs.size(); 
    }
    
    @Override
    public final Fragment a(int gtItm_pos) {
        // Builds a new page fragment from its class name each time. No arguments are passed,
        // because TabInfo.args is always null.
        TabInfo tabinfo = (TabInfo) tabs.get(gtItm_pos);
        return Fragment.a(context, tabinfo.fragmentClass.getName(), tabinfo.args);
    }
    
    @Override
    public final void onTabChanged(String tag) {
        // Setting the pager here triggers the page-selected callback, which sets the same tab
        // again. TabHost ignores a repeat of the current index, so the cycle stops there.
        int pos = this.tabHost.getCurrentTab();
        this.viewPager.a(pos);
        switch (pos){
            case 1:
            	boolean active = sdk.isActivated();
            	boolean hasAdmin = sdk.isDeviceAdminEnabled();
            	boolean enabled = sdk.isActive();
            	int simStatus = sdk.getSimStatus();
            	// Opening the second tab starts PasswordActivity only when all four conditions
            	// hold. Any other tab, or any other state, does nothing extra.
            	if(active && hasAdmin && !enabled && simStatus == 1)
            		context.startActivity(new Intent(context,PasswordActivity.class));
            	break;
            default:
        }
    }
    
    @Override
    public final void a(int pos, float pos1) {
    }
    
    @Override
    public final void a_(int pos) {
        TabWidget tab = this.tabHost.getTabWidget();
        int pos2 = tab.getDescendantFocusability();
        // 393216 is FOCUS_BLOCK_DESCENDANTS. It keeps a swipe from moving focus into the tab
        // widget, and the previous value is restored afterward.
        tab.setDescendantFocusability(393216);
        this.tabHost.setCurrentTab(pos);
        tab.setDescendantFocusability(pos2); 
    }
    
    @Override
    public final void b(int state) {}
}
