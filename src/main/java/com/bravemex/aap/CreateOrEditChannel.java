/*
 * The create button checks the name on the UI thread, then CreateTask sends the fields to the
 * server with the venue kept in App.savedVenue. When a channel comes back, it updates shared state
 * before leaving: the home screen's reload flag, the list of own channels and App.savedChanel. It
 * then hands the same fields to InviteFriendScreen and finishes, so Back from the invite screen
 * does not return here.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravemex.aap.object.Channel;
import com.bravemex.aap.util.App;

/**
 * Creates a channel in the current venue (name, description, optional password), then opens
 * InviteFriendScreen for it. A refused creation says so and stays.
 */
public class CreateOrEditChannel extends Activity {

	private EditText name;
	private EditText description;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_or_edit_channel);
		((TextView) findViewById(R.id.coe_venue)).setText(getIntent().getStringExtra("venueName"));
		name = (EditText) findViewById(R.id.coe_name);
		description = (EditText) findViewById(R.id.coe_description);
		password = (EditText) findViewById(R.id.coe_password);
		findViewById(R.id.coe_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank name is refused before any request; the description and password may be
				// empty.
				if (name.getText().toString().trim().length() == 0) {
					Toast.makeText(CreateOrEditChannel.this, R.string.coe_name_needed, Toast.LENGTH_SHORT).show();
				} else {
					// The password is not trimmed, so spaces in it count.
					new CreateTask().execute(name.getText().toString().trim(), description.getText().toString().trim(),
							password.getText().toString());
				}
			}
		});
	}

	private class CreateTask extends AsyncTask<String, Void, Channel> {
		@Override
		protected Channel doInBackground(String... args) {
			return App.getInstance().createChannel(App.getInstance().savedVenue.getVenueId(), args[0], args[1],
					args[2].length() == 0 ? null : args[2]);
		}

		@Override
		protected void onPostExecute(Channel channel) {
			if (channel == null) {
				Toast.makeText(CreateOrEditChannel.this, R.string.coe_refused, Toast.LENGTH_SHORT).show();
				return;
			}
			// The home screen rebuilds its channel rows and the drawer's own channels on return.
			NewHomeActivity.reload = 1;
			MyApplication.myOwnChannels.add(channel);
			App.getInstance().savedChanel = channel;
			Intent intent = new Intent(CreateOrEditChannel.this, InviteFriendScreen.class);
			intent.putExtra("venuName", App.getInstance().savedVenue.getName());
			intent.putExtra("ChannelName", channel.getName());
			intent.putExtra("channelDis", description.getText().toString().trim());
			intent.putExtra("channelMedia", "NA");
			intent.putExtra("password", password.getText().toString());
			// The incoming "Operation" extra is passed on as "operation", 1 when absent.
			intent.putExtra("operation", getIntent().getIntExtra("Operation", 1));
			startActivity(intent);
			finish();
		}
	}
}
