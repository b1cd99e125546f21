/*
 * Starts each talk screen with the intents its callers use and checks the lists it fills, the
 * screens it starts, the results and broadcasts it returns and what reaches the server.
 * waitForRows, list and tap all work on the R.id.talk_list ListView these screens share. Server
 * answers arrive after the action that asks for them, so each step waits on a row count or on
 * server state before asserting. Static fields such as NewHomeActivity.MY_POST_COUNT and
 * PublicConversationActivity.state carry values between screens and stay set after a test changes
 * them.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;

/** My posts, my inbox, a channel's conversations, a thread and a new post, as their callers start them. */
public class TalkScreensTest extends AppTestBase {
	/**
	 * Returns only once the list holds exactly rows entries; a list that has grown past the count
	 * keeps the wait going.
	 */
	private static void waitForRows(final Activity activity, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(activity).getCount() == rows;
			}
		});
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.talk_list);
	}

	/**
	 * performItemClick with a null view and id 0 calls the list's item listener for that position,
	 * as a tap would.
	 */
	private static void tap(Activity activity, int row) {
		list(activity).performItemClick(null, row, 0);
	}

	@Test
	public void myPostsArePagedNewestFirstAndOpenTheThread() throws Exception {
		signIn("alice");
		// A page size of 2 makes the first load show only 2 of Alice's posts, so the more button
		// has something to load.
		NewHomeActivity.MY_POST_COUNT = 2;
		ActivityController<PublicConversationActivity> controller = Robolectric
				.buildActivity(PublicConversationActivity.class, new Intent()).setup();
		PublicConversationActivity posts = controller.get();
		waitForRows(posts, 2);
		// Loading more brings the rows to 4 and MY_POST_COUNT from 2 to 22, and with nothing left
		// the button is hidden.
		posts.findViewById(R.id.talk_more).performClick();
		waitForRows(posts, 4);
		assertEquals(22, NewHomeActivity.MY_POST_COUNT);
		assertEquals(View.GONE, posts.findViewById(R.id.talk_more).getVisibility());
		tap(posts, 0);
		// Row 0 is the newest post, 307, and its intent carries the mediakey "NA".
		Intent thread = shadowOf(posts).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(307, ((Conversation) thread.getSerializableExtra("conversation")).getConversationId());
		assertEquals("NA", thread.getStringExtra("mediakey"));
		// Pausing must leave the screen's list state in the static field.
		controller.pause();
		assertNotNull(PublicConversationActivity.state);
	}

	@Test
	public void aTapInTheInboxAnswersTheSender() throws Exception {
		signIn("alice");
		PrivateConversationActivity inbox = start(PrivateConversationActivity.class, new Intent());
		waitForRows(inbox, 2);
		tap(inbox, 0);
		// Tapping an inbox row opens SendMessage, which here answers bob.
		Intent answer = shadowOf(inbox).getNextStartedActivity();
		assertEquals(SendMessage.class.getName(), answer.getComponent().getClassName());
		SendMessage send = start(SendMessage.class, answer);
		((EditText) send.findViewById(R.id.edit)).setText("On my way");
		send.findViewById(R.id.done).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Bob's newest inbox entry must be the reply text and come from Alice.
				List<Message> bobs = App.getInstance().getInbox(BOB, 1);
				return "On my way".equals(bobs.get(0).getDescription()) && bobs.get(0).getUserId() == ALICE;
			}
		});
	}

	@Test
	public void aChannelListsItsTalkPostsAndTellsTheFeed() throws Exception {
		signIn("carol");
		// The channel is started with its id, the venue name, the home flag and a one-channel
		// list.
		App.getInstance().savedChanel = App.getInstance().getChannelInfo(202);
		ArrayList<Channel> channels = new ArrayList<Channel>();
		channels.add(App.getInstance().savedChanel);
		Intent intent = new Intent().putExtra("channelId", 202).putExtra("venue", "Riverside Cafe")
				.putExtra("home", true).putExtra("Channels", channels);
		ReadConversationsActivity channel = start(ReadConversationsActivity.class, intent);
		waitForRows(channel, 2);
		Conversation newest = (Conversation) list(channel).getItemAtPosition(0);
		assertEquals(303, newest.getConversationId());

		tap(channel, 0);
		// The thread is started for a result with the tapped position, 0.
		IntentForResult thread = shadowOf(channel).getNextStartedActivityForResult();
		assertEquals(0, thread.intent.getIntExtra("position", -1));
		// Coming back with selectedConversation false sends no broadcast; with true, one
		// FOLLOW_UP_ACTION broadcast goes out.
		shadowOf(channel).receiveResult(thread.intent, Activity.RESULT_OK, new Intent().putExtra("position", 0)
				.putExtra("size", newest.getNumMessages()).putExtra("selectedConversation", false));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		shadowOf(channel).receiveResult(thread.intent, Activity.RESULT_OK, new Intent().putExtra("position", 0)
				.putExtra("size", newest.getNumMessages()).putExtra("selectedConversation", true));
		assertEquals(ReadConversationsActivity.FOLLOW_UP_ACTION,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// The post button starts NewConversation for channel 202 with the id extra; its RESULT_OK
		// return adds a second broadcast.
		channel.findViewById(R.id.talk_post).performClick();
		IntentForResult post = shadowOf(channel).getNextStartedActivityForResult();
		assertEquals(NewConversation.class.getName(), post.intent.getComponent().getClassName());
		assertEquals(202, post.intent.getIntExtra("id", 0));
		shadowOf(channel).receiveResult(post.intent, Activity.RESULT_OK, null);
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

		// Back ends the channel screen with result code 1.
		channel.onBackPressed();
		assertEquals(1, shadowOf(channel).getResultCode());
	}

	@Test
	public void aCommentAndALikeReachTheServerAndTheFeed() throws Exception {
		signIn("carol");
		Conversation conversation = App.getInstance().getConversationInfo(302);
		final CommentsActivity thread = start(CommentsActivity.class,
				CommentsActivity.intent(RuntimeEnvironment.getApplication(), conversation).putExtra("position", 3));
		waitForRows(thread, 2);
		((EditText) thread.findViewById(R.id.talk_comment)).setText("Me too");
		thread.findViewById(R.id.talk_send).performClick();
		// The list grows from 2 to 3 rows, and index 3 of the server's messages for 302 holds the
		// new comment.
		waitForRows(thread, 3);
		assertEquals("Me too", App.getInstance().getMessages(302, 0L, null, null, CAROL).get(3).getDescription());
		thread.findViewById(R.id.talk_like).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().getConversationInfo(302).isLike();
			}
		});
		// The like must also set selectedConversation in the result intent, which the channel
		// screen reads.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(thread).getResultIntent().getBooleanExtra("selectedConversation", false);
			}
		});
		assertTrue(((CheckBox) thread.findViewById(R.id.talk_like)).isChecked());
		thread.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(thread).getResultCode());
		assertEquals(3, shadowOf(thread).getResultIntent().getIntExtra("position", 0));
		// size is 3, the row count after the comment.
		assertEquals(3, shadowOf(thread).getResultIntent().getIntExtra("size", 0));
	}

	@Test
	public void aPostWithPictureAndVoiceGoesToTheChannel() throws Exception {
		signIn("bob");
		App.getInstance().savedChanel = App.getInstance().getChannelInfo(202);
		// The picture and voice files are handed over as paths and a file uri; calledFrom 1 and
		// talking are passed as the caller sets them.
		Intent intent = new Intent().putExtra("imagePath", "stubs/server/media/blue.png")
				.putExtra("currentFileName", "blue.png").putExtra("imageUri", "file:stubs/server/media/blue.png")
				.putExtra("calledFrom", 1).putExtra("audioname", "stubs/server/media/clip.wav")
				.putExtra("talking", true).putExtra("id", 202);
		final NewConversation post = start(NewConversation.class, intent);
		((EditText) post.findViewById(R.id.talk_text)).setText("Latte art");
		post.findViewById(R.id.talk_post).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return post.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		// The channel's newest conversation must carry the text and both a picture key and an
		// audio key.
		Conversation posted = App.getInstance().getChannelConversations(202, 0).get(0);
		assertEquals("Latte art", posted.getDescription());
		assertNotNull(posted.getObjMediaListBean().getKeyname());
		assertNotNull(posted.getObjMediaListBean().getAudiokey());

		// Posting in channel 208 is refused: the button comes back enabled and the screen stays
		// open.
		App.getInstance().savedChanel = App.getInstance().getChannelInfo(208);
		final NewConversation refused = start(NewConversation.class, new Intent().putExtra("id", 208));
		((EditText) refused.findViewById(R.id.talk_text)).setText("Not mine");
		refused.findViewById(R.id.talk_post).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return refused.findViewById(R.id.talk_post).isEnabled();
			}
		});
		assertFalse(refused.isFinishing());
	}
}
