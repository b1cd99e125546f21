/*
 * Subclasses supply the layout through the constructor, and through the abstract methods the rows,
 * the page count, the kept list state and each row's two texts. onResume and the "more" button
 * both end in reload, which calls load off the UI thread and refills the adapter. count(0) reads
 * the page count without changing it, while count(MAX_COUNT) grows it first. The list's scroll
 * state goes through state on pause and before more, and reload restores it after refilling, so
 * the user keeps their place.
 */
package com.bravemex.aap;

import java.util.List;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravemex.aap.util.App;

/**
 * A list of the user's talk (my posts, my inbox, a channel's conversations), two lines a row. It
 * loads its page count of rows off the UI thread on every resume, a page more on "Show more",
 * and keeps the list's position in the screen's static state between visits.
 */
public abstract class ConversationListActivity<T> extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private final int layout;
	protected ListView list;
	protected ArrayAdapter<T> adapter;
	private View more;

	protected ConversationListActivity(int layout) {
		this.layout = layout;
	}

	/** The rows to show, at most count; runs off the UI thread. */
	protected abstract List<T> load(int count);

	/** The screen's page count after adding more to it. */
	protected abstract int count(int more);

	/** Keeps the list's state when it is given one; returns the kept state. */
	protected abstract Parcelable state(Parcelable keep);

	protected abstract CharSequence title(T row);

	protected abstract CharSequence detail(T row);

	protected abstract void open(T row, int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setAppContext(this);
		setContentView(layout);
		list = (ListView) findViewById(R.id.talk_list);
		more = findViewById(R.id.talk_more);
		more.setOnClickListener(this);
		adapter = new ArrayAdapter<T>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(title(getItem(position)));
				((TextView) row.findViewById(android.R.id.text2)).setText(detail(getItem(position)));
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		state(list.onSaveInstanceState());
	}

	@Override
	public void onClick(View v) {
		if (v == more) {
			// The state is saved before the reload empties the adapter, so the place can be
			// restored once the larger page arrives.
			state(list.onSaveInstanceState());
			// Only the side effect matters here: the page count grows by MAX_COUNT before reload
			// reads it.
			count(MyApplication.MAX_COUNT);
			reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		open(adapter.getItem(position), position);
	}

	protected void reload() {
		new AsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				// count(0) is read here on the worker thread and again after, on the UI thread, so
				// both see the grown count.
				return load(count(0));
			}

			@Override
			protected void onPostExecute(List<T> rows) {
				adapter.clear();
				adapter.addAll(rows);
				// A full page means there may be more rows; e.g. with a count of 20, 20 rows keep
				// the button and 13 hide it.
				more.setVisibility(rows.size() >= count(0) ? View.VISIBLE : View.GONE);
				// state(null) only reads the kept state; before any pause there is none, and
				// nothing is restored.
				if (state(null) != null) {
					list.onRestoreInstanceState(state(null));
				}
			}
		}.execute();
	}

	/** "5 minutes ago" for a time in milliseconds. */
	protected static CharSequence ago(long time) {
		return DateUtils.getRelativeTimeSpanString(time);
	}
}
