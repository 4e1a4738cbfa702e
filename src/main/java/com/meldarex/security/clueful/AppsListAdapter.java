/*
 * List adapter over the fragment's apps that can insert one header row at fragment.headerPosition.
 * A negative headerPosition means no header: the count equals the app count, one view type is
 * reported, and rows map straight to app indexes. With a header, rows after it shift down by one
 * before bindAppRow fills them.
 */
package com.meldarex.security.clueful;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldarex.security.BDApplication;
import com.meldarex.security.R;

final class AppsListAdapter extends BaseAdapter
{
	final AppsFragment fragment;

	AppsListAdapter(AppsFragment instance)
	{
		fragment = instance;
	}

	public final int getCount()
	{
		int i = 0;
		
		// A null apps list gives zero rows, even when a header position is set.
		if(fragment.apps != null)
		{
			i = fragment.apps.size();
			if(fragment.headerPosition >= 0)
			{
				i++;
			}
		}

		return i;
	}

	public final int getViewTypeCount()
	{
		return (fragment.headerPosition >= 0) ? 2 : 1;
	}

	public final int getItemViewType(int i)
	{
		// The header uses view type 1 and app rows use type 0, so a recycled view handed to
		// getView matches the kind of row.
		return (i == fragment.headerPosition) ? 1 : 0;
	}

	public final Object getItem(int i)
	{
		return null;
	}

	public final long getItemId(int i)
	{
		return i;
	}

	public final View getView(int n, View view, ViewGroup viewgroup)
	{
		LayoutInflater inflater = LayoutInflater.from(BDApplication.instance);

		if(n == fragment.headerPosition)
		{
			if(view == null)
			{
				view = inflater.inflate(R.layout.trusted_header, viewgroup, false);
			}
		}
		else
		{
			if (view == null)
			{
				view = inflater.inflate(R.layout.appslistrow, viewgroup, false);
			}

			int position = n;

			// Example: with headerPosition 2, rows 0 and 1 show apps 0 and 1, and row 5 shows app
			// index 4.
			if(fragment.headerPosition != -1 && n > fragment.headerPosition)
			{
				position = n - 1;
			}

			AppsFragment.bindAppRow(fragment, view, position);
		}

		return view;
	}
}
