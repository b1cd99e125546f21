/*
 * onCreate makes one image loader shared by every page and starts PhotoTask, which fetches the
 * venue's feed off the UI thread and keeps each conversation's picture key. onPostExecute adds the
 * keys to the list that PhotoAdapter reads, and only then sets the adapter, so the pager never
 * sees the list change. Each page is a new ImageView that the loader fills; it is removed from the
 * pager when it leaves.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.FullImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the current venue's feed, full size, one page each.
 */
public class PhotoSlider extends Activity {

	private final List<String> keys = new ArrayList<String>();
	private FullImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_slider);
		imageLoader = new FullImageLoader(this, true, 1);
		new PhotoTask().execute();
	}

	private class PhotoTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... args) {
			List<String> found = new ArrayList<String>();
			App app = App.getInstance();
			Venue venue = app.savedVenue;
			// The same venue password or token as the home feed sends.
			String password = null;
			// A protected venue sends its stored password, or the profile's token when none is
			// stored; an open venue sends null.
			if (venue.getIsPasswordProtected()) {
				// The id is passed as a string, e.g. venue 42 as "42".
				password = app.getVenuePassword(venue.getVenueId() + "");
				if (password == null) {
					password = app.getProfile().getAuthenToken();
				}
			}
			for (Conversation c : app.getVenueFeedConversations(app.getProfile().getUserId(), venue.getVenueId(),
					"", 0L, password)) {
				// Conversations without a picture or key are skipped, so the pages count only
				// pictures, not the feed's rows.
				if (c.getObjMediaListBean() != null && c.getObjMediaListBean().getKeyname() != null) {
					found.add(c.getObjMediaListBean().getKeyname());
				}
			}
			return found;
		}

		@Override
		protected void onPostExecute(List<String> found) {
			keys.addAll(found);
			// The empty text shows only when the feed had no picture.
			findViewById(R.id.photo_slider_empty).setVisibility(keys.isEmpty() ? View.VISIBLE : View.GONE);
			((ViewPager) findViewById(R.id.photo_slider_pager)).setAdapter(new PhotoAdapter());
		}
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView photo = new ImageView(PhotoSlider.this);
			imageLoader.DisplayImage(keys.get(position), photo, MyApplication.FULL_IMAGE);
			((ViewPager) container).addView(photo);
			return photo;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
