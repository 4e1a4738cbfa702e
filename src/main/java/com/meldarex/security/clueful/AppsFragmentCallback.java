package com.meldarex.security.clueful;

import java.util.List;

import com.lantavia.clueful.sdk.AppRecord;

/**
 * The apps fragment uses this callback to hand over one app or a list and to open the filter dialog.
 */
public abstract interface AppsFragmentCallback
{
	public abstract void setApp(AppRecord apprecord);

	public abstract void setApps(List list);

	public abstract int getFilter();
	
	public abstract void showFilterDialog();
}
