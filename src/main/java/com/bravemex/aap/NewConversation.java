/*
 * onCreate reads the picture and clip from the extras that CameraActivity returns and shows what
 * was captured. onClick checks there is something to post, disables the button and posts off the
 * UI thread. imagePath and audioPath, fixed in onCreate, are what the task sends. The button comes
 * back only when posting fails, so one post at a time is in flight.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravemex.aap.util.App;

/**
 * Posts a new conversation in channel "id": its text, with the picture at "imagePath" and, when
 * "talking", the voice clip "audioname". RESULT_OK once the server took it.
 */
public class NewConversation extends Activity implements View.OnClickListener {
	private String imagePath;
	private String audioPath;
	private EditText text;
	private View post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setAppContext(this);
		setContentView(R.layout.talk_new_conversation);
		imagePath = getIntent().getStringExtra("imagePath");
		String audioname = getIntent().getStringExtra("audioname");
		// The clip counts only when talking is set and its name is not empty, since CameraActivity
		// sends "" without a clip; otherwise audioPath stays null.
		if (getIntent().getBooleanExtra("talking", false) && audioname != null && audioname.length() > 0) {
			audioPath = audioname;
			findViewById(R.id.talk_voice).setVisibility(View.VISIBLE);
		}
		if (imagePath != null) {
			ImageView image = (ImageView) findViewById(R.id.talk_image);
			// decodeFile reads the whole picture at its own size for the preview.
			image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			image.setVisibility(View.VISIBLE);
		}
		if (App.getInstance().savedChanel != null) {
			((TextView) findViewById(R.id.talk_title)).setText(getString(R.string.talk_post_in,
					App.getInstance().savedChanel.getName()));
		}
		text = (EditText) findViewById(R.id.talk_text);
		post = findViewById(R.id.talk_post);
		post.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A picture alone may be posted without text; only the case with neither is refused.
		if (text.getText().toString().trim().length() == 0 && imagePath == null) {
			Toast.makeText(this, R.string.talk_write_something, Toast.LENGTH_SHORT).show();
			return;
		}
		post.setEnabled(false);
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				// A missing "id" extra posts to channel 0; any non-null reply counts as posted.
				return App.getInstance().postConversation(getIntent().getIntExtra("id", 0), params[0], imagePath,
						audioPath) != null;
			}

			@Override
			protected void onPostExecute(Boolean posted) {
				if (posted) {
					setResult(RESULT_OK);
					finish();
				} else {
					post.setEnabled(true);
					Toast.makeText(NewConversation.this, R.string.talk_not_sent, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(text.getText().toString().trim());
	}
}
