/*
 * Shows a channel's venue name, channel name, description and image from intent extras, with skip
 * and invite actions. Skip starts CheckVenueAccessStatus(true), whose result reaches
 * handleAccessVenueResponse and restarts through App.restart. Invite opens InviteFriend with
 * operation 2 and the venue and channel names. Back also restarts, with access 0.
 */
package com.bravemex.aap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravemex.aap.base.NewBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.ImageFileManipulation;

public class InviteFriendScreen extends NewBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invitefriend);

		fillDetail();
	}

	/**
	 * Draws the default channel drawable onto a transparent ARGB_8888 bitmap of the same size. A
	 * gray rounded rect with a 4 px radius is filled first, then SRC_IN keeps source pixels only
	 * where the gray was painted. The rect is 13 px taller than the bitmap, so its bottom corners
	 * fall below the canvas and only the top corners are rounded. Returns null if any step throws.
	 */
	private Bitmap getRoundedCornerBitmap() {
		Bitmap output = null;
		try {
			Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.default_create_channel)).getBitmap();

			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight() + 13);
			final RectF rectF = new RectF(rect);
			final float roundPx = 4.0f;
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;

	}

	private void fillDetail() {
		try {
			// Operation 2 retitles the screen "Edit Channel". The whole method sits in one try, so
			// null extras or any failure here skips the remaining views and both listeners.
			if (getIntent().getExtras().getInt("operation") == 2) {
				TextView title = (TextView) findViewById(R.id.title);
				title.setText("Edit Channel");
			}

			TextView txtTitle = (TextView) findViewById(R.id.channel_name);
			TextView txtName = (TextView) findViewById(R.id.channelName);
			TextView txtDis = (TextView) findViewById(R.id.channelDiscription);
			ImageView imageChannelMedia = (ImageView) findViewById(R.id.channelImage);

			txtTitle.setText(getIntent().getStringExtra("venuName"));
			txtName.setText(getIntent().getStringExtra("ChannelName"));
			txtDis.setText(getIntent().getStringExtra("channelDis"));

			// "NA" marks a channel with no media; any other value is a file path, decoded and
			// given rounded top corners.
			if (getIntent().getStringExtra("channelMedia") != null
					&& !getIntent().getStringExtra("channelMedia")
							.equals("NA")) {
				Bitmap bmp = BitmapFactory.decodeFile(getIntent()
						.getStringExtra("channelMedia"));
				imageChannelMedia.setImageBitmap(new ImageFileManipulation(
						InviteFriendScreen.this).getTopRoundedCornerBitmap(bmp));
			} else {
				imageChannelMedia.setImageBitmap(getRoundedCornerBitmap());
			}

			TextView skip = (TextView) InviteFriendScreen.this
					.findViewById(R.id.cancel);
			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CheckVenueAccessStatus(true).execute();
				}
			});

			TextView invite = (TextView) InviteFriendScreen.this
					.findViewById(R.id.create);
			invite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent inviteIntent = new Intent(InviteFriendScreen.this,
							InviteFriend.class);
					// InviteFriend's operation 2 reads the "venue" and "channel" extras for its
					// channel invitation texts.
					inviteIntent.putExtra("operation", 2);// sending channel detail
					inviteIntent.putExtra("venue",
							getIntent().getStringExtra("venuName"));
					inviteIntent.putExtra("channel",
							getIntent().getStringExtra("ChannelName"));
					inviteIntent.putExtra("password",
							getIntent().getStringExtra("password"));
					InviteFriendScreen.this.startActivity(inviteIntent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, then App.restart runs with access 0.
		super.onBackPressed();
		App.getInstance().restart(InviteFriendScreen.this, 0);
	}

	@Override
	public void handleAccessVenueResponse(int access) {
		App.getInstance().restart(InviteFriendScreen.this, access);
	}

}
