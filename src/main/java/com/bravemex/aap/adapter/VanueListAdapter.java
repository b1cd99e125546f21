/*
 * Binds a Vector of venues to rows. The vector can be replaced through setNewList and may be null,
 * which shows an empty list.
 */
package com.bravemex.aap.adapter;

import java.util.Vector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravemex.aap.R;
import com.bravemex.aap.object.Venue;

/**
 * One row per venue of the vector, in its order, so a clicked position indexes the caller's
 * vector. A row shows the venue's name; under it the distance (nearby lists) or the venue's
 * location (search results, showLocation true); and a lock for password-protected or private
 * venues.
 */
public class VanueListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Not final: setNewList swaps it, and getCount treats null as empty.
	 */
	private Vector<Venue> list;
	private final boolean showLocation;

	public VanueListAdapter(Context context, Vector<Venue> list, boolean showLocation) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.showLocation = showLocation;
	}

	/** The caller calls notifyDataSetChanged afterwards. */
	public void setNewList(Vector<Venue> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return list.elementAt(position).getVenueId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.vanue_list_row, parent, false);
		Venue venue = list.elementAt(position);
		((TextView) row.findViewById(R.id.vanue_row_name)).setText(venue.getName());
		// Distance divided by 1609.344, the metres in a mile, is shown with one decimal; 2414
		// gives "1.5 mi". String.format uses the default locale, so the decimal mark may be a
		// comma.
		String detail = showLocation ? venue.getLongname() : String.format("%.1f mi", venue.getDistance() / 1609.344);
		TextView detailView = (TextView) row.findViewById(R.id.vanue_row_detail);
		detailView.setText(detail);
		// A venue with no long name hides the detail line; the formatted distance is never empty,
		// so nearby rows always show it.
		detailView.setVisibility(detail == null || detail.length() == 0 ? View.GONE : View.VISIBLE);
		row.findViewById(R.id.vanue_row_lock).setVisibility(
				venue.getIsPasswordProtected() || venue.isPrivateVenue() ? View.VISIBLE : View.GONE);
		return row;
	}
}
