/*
 * It fills the parent's hooks: the inbox for the current user from App, the page size kept in
 * NewHomeActivity.MY_INBOX_COUNT, and the list state in the static field.
 */
package com.bravemex.aap;

import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;

/**
 * "My inbox": the private messages sent to the user, newest first; a tap answers the sender.
 */
public class PrivateConversationActivity extends ConversationListActivity<Message> {
	/**
	 * Static, so the scroll position outlives this screen and is restored on the next visit.
	 */
	public static Parcelable state;

	public PrivateConversationActivity() {
		super(R.layout.talk_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.talk_title)).setText(R.string.talk_my_inbox);
	}

	@Override
	protected List<Message> load(int count) {
		return App.getInstance().getInbox(App.getInstance().getProfile().getUserId(), count);
	}

	@Override
	protected int count(int more) {
		// The sum is written back to the shared count, so a "Show more" stays in force on later
		// visits; count(0) only reads it.
		return NewHomeActivity.MY_INBOX_COUNT += more;
	}

	@Override
	protected Parcelable state(Parcelable keep) {
		// null reads the kept state; any other value replaces it and is returned.
		return keep == null ? state : (state = keep);
	}

	@Override
	protected CharSequence title(Message row) {
		return row.getNickname();
	}

	@Override
	protected CharSequence detail(Message row) {
		return getString(R.string.talk_message_detail, row.getDescription(),
				ago(System.currentTimeMillis() - row.getAgeInSeconds() * 1000L));
	}

	@Override
	protected void open(Message row, int position) {
		Message answer = new Message();
		answer.setUserId(row.getUserId());
		// The answer is handed over through App.sendMessage rather than the intent, with the
		// conversation's id as its message id.
		answer.setMessageId(row.getConversationid());
		App.getInstance().sendMessage = answer;
		startActivity(new Intent(this, SendMessage.class));
	}
}
