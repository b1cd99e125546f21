/*
 * Adapts a channel list for the channel picker. getView tells header rows from channel rows by an
 * id of 0 and restyles each reused row both ways.
 */
package com.bravemex.aap.adapter;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravemex.aap.R;
import com.bravemex.aap.object.Channel;

/**
 * Rows of the channel picker popup. The list mixes channels with section headers ("  Featured",
 * "  User Created"), which are channels made with a name only, so their id is 0. A header row
 * has no view id (View.NO_ID), which is how the popup's click handler leaves it alone; a channel
 * row has the id channel_list_row and a tick (selected_imag) that stays hidden until the row is
 * tapped.
 */
public class Channel_List_Adapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Channel> list;

	public Channel_List_Adapter(Context context, List<Channel> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The channel id is also the item id, so every header reports 0.
		return list.get(position).getChannelId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused across headers and channels, so each property below is set on both
		// branches; leaving one out would carry a header's look onto a channel row.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.channel_list_row, parent, false);
		Channel channel = list.get(position);
		boolean header = channel.getChannelId() == 0;
		row.setId(header ? View.NO_ID : R.id.channel_list_row);
		// Headers get a light grey band, and channel rows a transparent one.
		row.setBackgroundColor(header ? 0xffdddddd : Color.TRANSPARENT);
		TextView name = (TextView) row.findViewById(R.id.channel_row_name);
		name.setText(channel.getName());
		name.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		// GONE removes the tick from header layout; INVISIBLE keeps its space on channel rows, so
		// names line up and the tick can appear in place.
		row.findViewById(R.id.selected_imag).setVisibility(header ? View.GONE : View.INVISIBLE);
		return row;
	}
}
