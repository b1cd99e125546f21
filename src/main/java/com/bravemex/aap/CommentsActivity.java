/*
 * intent builds the extras that onCreate reads. onCreate shows the picture and the play button
 * only when those extras carry keys, then runs ThreadTask with no argument to load the thread. The
 * send button runs ThreadTask again with the comment text, so sending and reloading are one round
 * trip; the like box runs LikeTask. Both tasks end in result, which rewrites the screen's result
 * from the adapter's count and the box's state, so the latest call wins when the screen is left.
 * player is shared by play and onDestroy, which both release it.
 */
package com.bravemex.aap;

import java.util.Vector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.MediaListBean;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.FullImageLoader;
import com.bravemex.aap.util.Logger;

/**
 * One conversation's thread: its picture and voice clip, its comments oldest first, a comment box
 * and a like toggle. It finishes with RESULT_OK and "position", "size" (the comments) and
 * "selectedConversation" (liked) once the thread is loaded.
 */
public class CommentsActivity extends Activity implements View.OnClickListener {
	private Conversation conversation;
	private ArrayAdapter<Message> adapter;
	private CheckBox like;
	private EditText comment;
	/**
	 * At most one player exists at a time; play releases the old one before making another.
	 */
	private MediaPlayer player;

	/** The extras the screen reads: the conversation, its media key ("NA" when none) and voice clip. */
	public static Intent intent(Context context, Conversation conversation) {
		Intent intent = new Intent(context, CommentsActivity.class);
		intent.putExtra("conversation", conversation);
		MediaListBean media = conversation.getObjMediaListBean();
		// A conversation without media gets "NA", which onCreate checks alongside null.
		intent.putExtra("mediakey", media == null ? "NA" : media.getKeyname());
		if (media != null) {
			intent.putExtra("audiokey", media.getAudiokey());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setAppContext(this);
		setContentView(R.layout.talk_comments);
		conversation = (Conversation) getIntent().getSerializableExtra("conversation");
		((TextView) findViewById(R.id.talk_title)).setText(getString(R.string.talk_comment_title,
				conversation.getUsername(), conversation.getDescription()));
		String mediakey = getIntent().getStringExtra("mediakey");
		if (mediakey != null && !"NA".equals(mediakey)) {
			findViewById(R.id.talk_image).setVisibility(View.VISIBLE);
			new FullImageLoader(this, false, 1).DisplayImage(mediakey, (ImageView) findViewById(R.id.talk_image),
					MyApplication.FULL_IMAGE);
		}
		if (getIntent().getStringExtra("audiokey") != null) {
			findViewById(R.id.talk_play).setVisibility(View.VISIBLE);
			findViewById(R.id.talk_play).setOnClickListener(this);
		}
		like = (CheckBox) findViewById(R.id.talk_like);
		like.setChecked(conversation.isLike());
		like.setOnClickListener(this);
		comment = (EditText) findViewById(R.id.talk_comment);
		findViewById(R.id.talk_send).setOnClickListener(this);
		// The base adapter first fills text1 with the item's toString; getView then overwrites
		// both lines with the nickname and the comment.
		adapter = new ArrayAdapter<Message>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getNickname());
				((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getDescription());
				return row;
			}
		};
		((ListView) findViewById(R.id.talk_list)).setAdapter(adapter);
		new ThreadTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v == like) {
			new LikeTask().execute();
		} else if (v.getId() == R.id.talk_send) {
			// A blank or whitespace-only comment is not sent, and nothing reloads.
			if (comment.getText().toString().trim().length() > 0) {
				new ThreadTask().execute(comment.getText().toString());
			}
		} else {
			// Any other click is the play button, the only other view given this listener.
			play();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	private void play() {
		try {
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			// The clip's key is appended to Client.FULL_API to form the stream's address.
			player.setDataSource(Client.FULL_API + getIntent().getStringExtra("audiokey"));
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Any failure is only logged, and player keeps the unprepared instance until the next
			// play or onDestroy releases it.
			Logger.printLog(Log.WARN, "Cannot play the clip: " + e);
		}
	}

	private void result() {
		Intent data = new Intent();
		// position is passed back from the starting intent, 0 when absent.
		data.putExtra("position", getIntent().getIntExtra("position", 0));
		// size counts only the comments, without the start message.
		data.putExtra("size", adapter.getCount());
		data.putExtra("selectedConversation", like.isChecked());
		setResult(RESULT_OK, data);
	}

	/** Sends the comment given, if any, then loads the thread. */
	private class ThreadTask extends AsyncTask<String, Void, Vector<Message>> {
		private Boolean sent; // null when there is no comment to send

		@Override
		protected Vector<Message> doInBackground(String... text) {
			// execute() with no arguments gives an empty array, which means reload only.
			if (text.length > 0) {
				Message message = new Message();
				message.setType(MyApplication.MY_CHANNEL);
				message.setConversationid(conversation.getConversationId());
				message.setChannelId(conversation.getChannelId());
				message.setVenueId(conversation.getVenueId());
				message.setDescription(text[0]);
				sent = App.getInstance().sendMessage(message);
			}
			// The thread is fetched after the send, so a comment that was sent already appears in
			// this reload.
			return App.getInstance().getMessages(conversation.getConversationId(), 0L, null, null,
					App.getInstance().getProfile().getUserId());
		}

		@Override
		protected void onPostExecute(Vector<Message> messages) {
			// FALSE keeps the text for another try, TRUE clears the box, and null (a plain reload)
			// touches neither.
			if (Boolean.FALSE.equals(sent)) {
				Toast.makeText(CommentsActivity.this, R.string.talk_not_sent, Toast.LENGTH_SHORT).show();
			} else if (sent != null) {
				comment.setText("");
			}
			// An empty reply leaves the list and the result as they were.
			if (messages.size() > 0) {
				// The first is the start message, shown above the list.
				adapter.clear();
				// e.g. four messages give three rows, indices 1 to 3.
				adapter.addAll(messages.subList(1, messages.size()));
				result();
			}
		}
	}

	private class LikeTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return App.getInstance().flagMessageAsLike(conversation.getStartMessageId());
		}

		@Override
		protected void onPostExecute(Boolean liked) {
			// The box takes the server's answer, not the tap, so the shown state matches what the
			// server holds.
			like.setChecked(liked);
			result();
		}
	}
}
