/*
 * Lists the user's own posts through ConversationListActivity. load fetches them for the signed-in
 * user's id, title and detail render each row, and open starts the comments screen for the row's
 * conversation.
 */
package com.bravemex.aap;

import java.util.List;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.bravemex.aap.object.PublicConversation;
import com.bravemex.aap.util.App;

/**
 * "My posts": the conversations the user started, most recently updated first; a tap opens the
 * thread.
 */
public class PublicConversationActivity extends ConversationListActivity<PublicConversation> {
	/**
	 * Static, so the saved list state outlives this screen and is handed back by state(null) when
	 * it opens again.
	 */
	public static Parcelable state;

	public PublicConversationActivity() {
		super(R.layout.talk_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.talk_title)).setText(R.string.talk_my_posts);
	}

	@Override
	protected List<PublicConversation> load(int count) {
		return App.getInstance().getMyPosts(App.getInstance().getProfile().getUserId(), count);
	}

	@Override
	protected int count(int more) {
		// Adds more to the shared NewHomeActivity.MY_POST_COUNT and returns the new total, so the
		// size asked for carries over between visits; with 20 stored, count(10) gives 30 and
		// count(0) just reads it.
		return NewHomeActivity.MY_POST_COUNT += more;
	}

	@Override
	protected Parcelable state(Parcelable keep) {
		// A null keep reads the saved state; a non-null one replaces it and is returned.
		return keep == null ? state : (state = keep);
	}

	@Override
	protected CharSequence title(PublicConversation row) {
		return row.getConversation().getDescription();
	}

	@Override
	protected CharSequence detail(PublicConversation row) {
		return getString(R.string.talk_post_detail, row.getChannelName(), row.getVenueName(),
				ago(row.getUpdateTimestamp()));
	}

	@Override
	protected void open(PublicConversation row, int position) {
		startActivity(CommentsActivity.intent(this, row.getConversation()));
	}
}
