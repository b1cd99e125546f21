/*
 * Shows App.savedChanel's conversations through ConversationListActivity, with Post and
 * join-request buttons routed through onClick. load pages the server by timestamp until it has
 * enough rows, and it posts the private-notice visibility through runOnUiThread so that it works
 * whichever thread calls it. Results from the comments screen and from a new post are checked, and
 * the broadcast goes out only when something changed.
 */
package com.bravemex.aap;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;

/**
 * A channel's conversations (App.savedChanel's, id in "channelId"), newest first: a tap opens the
 * thread, "Post" starts a new conversation. When a conversation changes from here, it sends
 * FOLLOW_UP_ACTION for the venue feed. Started with "home", it finishes with the result 1. A private
 * channel shows others its private message and a request to join to its creator.
 */
public class ReadConversationsActivity extends ConversationListActivity<Conversation> {
	public static final String FOLLOW_UP_ACTION = "com.bravemex.aap.follow_up_action";
	public static Parcelable state;
	private static final int COMMENTS = 103;
	private static final int POST = 91;
	private View post, request;

	public ReadConversationsActivity() {
		super(R.layout.talk_channel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App.savedChanel must be set by the starting screen; the title, the Post button and the
		// private message all come from it.
		Channel channel = App.getInstance().savedChanel;
		String venue = getIntent().getStringExtra("venue");
		((TextView) findViewById(R.id.talk_title)).setText(venue == null ? channel.getName()
				: getString(R.string.talk_channel_title, channel.getName(), venue));
		post = findViewById(R.id.talk_post);
		post.setOnClickListener(this);
		// A read-only channel hides Post, so no conversation can be started from here.
		post.setVisibility(channel.isReadOnly() ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.talk_private_message)).setText(channel.getPrivateMessage());
		request = findViewById(R.id.talk_request);
		request.setOnClickListener(this);
		if (getIntent().getBooleanExtra("home", false)) {
			// Set up front, so any finish, Back included, returns 1 unless a later setResult
			// replaces it.
			setResult(1);
		}
	}

	@Override
	protected List<Conversation> load(int count) {
		Channel channel = App.getInstance().savedChanel;
		int me = App.getInstance().getProfile().getUserId();
		// Counts as a member for a public channel, for its creator, or when the channel is in the
		// user's accessible channels for its venue; only non-members see the talk_private notice.
		final boolean member = !channel.isPrivateChannel() || channel.getCreatedUserId() == me
				|| App.getInstance().getChannels_Acess(channel.getChannelVenueId(), me).contains(channel);
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.talk_private).setVisibility(member ? View.GONE : View.VISIBLE);
			}
		});
		Vector<Conversation> rows = new Vector<Conversation>();
		// Paging starts at timestamp 0, and each next page is requested from the last row's
		// timestamp; the loop stops at count rows or on an empty page. For example, count 25 with
		// pages of 10 fetches three pages (30 rows), trimmed to 25 below.
		for (long timestamp = 0; rows.size() < count;) {
			Vector<Conversation> page = App.getInstance().getChannelConversations(
					getIntent().getIntExtra("channelId", 0), timestamp);
			if (page.isEmpty()) {
				break;
			}
			rows.addAll(page);
			timestamp = page.lastElement().getTimestamp();
		}
		// Trims the last page's overshoot; copying into an ArrayList keeps the result from being a
		// view of the Vector.
		return new ArrayList<Conversation>(rows.subList(0, Math.min(count, rows.size())));
	}

	@Override
	protected int count(int more) {
		// Grows the shared NewHomeActivity.MY_START_CONV_COUNT by more and returns the total, as
		// in the other list screens.
		return NewHomeActivity.MY_START_CONV_COUNT += more;
	}

	@Override
	protected Parcelable state(Parcelable keep) {
		return keep == null ? state : (state = keep);
	}

	@Override
	protected CharSequence title(Conversation row) {
		return row.getDescription();
	}

	@Override
	protected CharSequence detail(Conversation row) {
		return getString(R.string.talk_conversation_detail, row.getUsername(), row.getNumMessages(),
				row.getNumLikes(), ago(row.getTimestamp()));
	}

	@Override
	protected void open(Conversation row, int position) {
		// onActivityResult reads this position back from the result data to find the row that was
		// opened.
		startActivityForResult(CommentsActivity.intent(this, row).putExtra("position", position), COMMENTS);
	}

	@Override
	public void onClick(View v) {
		if (v == post) {
			// calledFrom 1 and the channel id under "id" are what NewConversation receives from
			// this screen.
			Intent intent = new Intent(this, NewConversation.class);
			intent.putExtra("calledFrom", 1);
			intent.putExtra("id", getIntent().getIntExtra("channelId", 0));
			startActivityForResult(intent, POST);
		} else if (v == request) {
			// As the venue home asks to join a private venue: written in PrivateMessage, to the creator.
			Channel channel = App.getInstance().savedChanel;
			Message ask = new Message();
			// Addressed to the channel's creator, with type MyApplication.MYINBOX_CH_REQ.
			ask.setUserId(channel.getCreatedUserId());
			ask.setChannelId(channel.getChannelId());
			ask.setType(MyApplication.MYINBOX_CH_REQ);
			ask.setDescription(getString(R.string.talk_request_message, channel.getName()));
			// Handed over through App.sendMessage rather than the intent; PrivateMessage is
			// started with no extras.
			App.getInstance().sendMessage = ask;
			startActivity(new Intent(this, PrivateMessage.class));
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result changes nothing and sends no broadcast.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A successful new post always counts as a change. A comments result counts only if its
		// message count or like state differs from the row shown; without data it stays false.
		boolean changed = requestCode == POST;
		if (requestCode == COMMENTS && data != null) {
			Conversation row = adapter.getItem(data.getIntExtra("position", 0));
			// For example, a row showing 4 messages that comes back with size 5 sends
			// FOLLOW_UP_ACTION, while the same count and like state send nothing.
			changed = row.getNumMessages() != data.getIntExtra("size", 0)
					|| row.isLike() != data.getBooleanExtra("selectedConversation", false);
		}
		if (changed) {
			sendBroadcast(new Intent(FOLLOW_UP_ACTION));
		}
	}
}
