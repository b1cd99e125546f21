package com.bravemex.aap;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.MediaListBean;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.FullImageLoader;
import com.bravemex.aap.util.NewsFeedImageLoader;
import com.bravemex.aap.util.TextLinkClickListener;
import com.bravemex.aap.util.UpdatedProfileImageLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update,
		LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener,
		VenueFragment.VenueFragmentHandler {

	private TextView venue = null;

	private int start = 0;
	private ArrayList<Conversation> venueFeeds = null;

	MediaPlayer mediaPlayer = null;

	static class FeedViewHolder {

		ImageView userImage;
		ImageView picture;
		TextView venue;
		TextView channel;
		TextView linkTextView;
		TextView comment;
		LinearLayout parent_row, mid_row;
		TextView likes;
		TextView fd_timestamp;
		ImageView likeImg;
		ImageView commentImg;
		RelativeLayout newsBox;
		ImageView newsImage;
		TextView newsTitle;
		TextView newsURL;
		ProgressWheel pw;

	}

	/**
	 * Binds rows from venueFeeds by position rather than from getItem, so venueFeeds must hold at
	 * least as many entries as the adapter reports.
	 */
	private class FeedAdapter extends ArrayAdapter<Conversation> implements
			TextLinkClickListener, View.OnClickListener {
		public UpdatedProfileImageLoader objProfileImageLoader = null;
		private FullImageLoader mFullImageLoader = null;
		private NewsFeedImageLoader objNewsFeedImageLoader = null;
		/**
		 * Audio key of the clip last started, compared on the next wheel tap to decide between
		 * pause, resume and restart.
		 */
		String audiourl;
		/**
		 * True after the user pauses; playsong clears it once a new clip starts.
		 */
		boolean paused;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			try {
				FeedViewHolder viewHolder;

				if (rowView == null) {
					rowView = getLayoutInflater().inflate(R.layout.feed_row,
							null);

					// Set up the ViewHolder
					viewHolder = new FeedViewHolder();
					viewHolder.userImage = (ImageView) rowView
							.findViewById(R.id.fd_user_image);
					viewHolder.linkTextView = (TextView) rowView
							.findViewById(R.id.text_name);
					viewHolder.venue = (TextView) rowView
							.findViewById(R.id.fd_venue);
					viewHolder.channel = (TextView) rowView
							.findViewById(R.id.fd_channel);
					viewHolder.picture = (ImageView) rowView
							.findViewById(R.id.fd_posted_image);
					viewHolder.newsBox = (RelativeLayout) rowView
							.findViewById(R.id.news_box);
					viewHolder.pw = (ProgressWheel) rowView
							.findViewById(R.id.progressBar);
					viewHolder.newsImage = (ImageView) rowView
							.findViewById(R.id.fd_news_image);
					viewHolder.newsTitle = (TextView) rowView
							.findViewById(R.id.fd_news);
					viewHolder.newsURL = (TextView) rowView
							.findViewById(R.id.fd_news_url);
					viewHolder.comment = (TextView) rowView
							.findViewById(R.id.fd_comments);
					viewHolder.parent_row = (LinearLayout) rowView
							.findViewById(R.id.parent_row);
					viewHolder.commentImg = (ImageView) rowView
							.findViewById(R.id.fd_comment_image);
					viewHolder.likeImg = (ImageView) rowView
							.findViewById(R.id.fd_like_img);
					viewHolder.likes = (TextView) rowView
							.findViewById(R.id.fd_likes);
					viewHolder.fd_timestamp = (TextView) rowView
							.findViewById(R.id.fd_timestamp);
					viewHolder.mid_row = (LinearLayout) rowView.findViewById(R.id.middlelay);
					rowView.setTag(viewHolder);
				} else {
					// Get the ViewHolder back to get fast access to the
					// TextViews
					viewHolder = (FeedViewHolder) rowView.getTag();
				}
				// The default image is set first so a recycled row never shows the previous user's
				// picture while the new one loads.
				if (venueFeeds.get(position).getObjProfileImageMedia() != null) {// profile
					viewHolder.userImage
							.setImageResource(R.drawable.default_user);
					objProfileImageLoader
							.DisplayImage(
									"" + venueFeeds.get(position)
											.getObjProfileImageMedia()
											.getKeyname(),
									viewHolder.userImage,
									60,
									R.drawable.default_profile_pic);

				} else {
					viewHolder.userImage
							.setImageResource(R.drawable.default_user);
				}
				// handleUserProfileClick reads this array as user id at index 0 and conversation
				// id at index 1.
				viewHolder.userImage
						.setTag(new int[] {
								venueFeeds.get(position).getUserid(),
								venueFeeds.get(position).getConversationId() });
				viewHolder.userImage.setOnClickListener(this);
				
				viewHolder.linkTextView.setTypeface(Typeface.SANS_SERIF);
				
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutparams.setMargins(5, 0, 0, 0);
				viewHolder.linkTextView.setTextSize(15);

				if (venueFeeds.get(position).getDescription() != null) {
					if (venueFeeds.get(position).getDescription()
							.startsWith("http"))
						viewHolder.linkTextView.setText(Html.fromHtml("<b>"
								+ venueFeeds.get(position).getUsername()
								+ ":</b>" + " <a href=\"#\">"
								+ venueFeeds.get(position).getDescription().trim()
								+ "</a> "));
					else
						viewHolder.linkTextView.setText(Html.fromHtml("<b>"
								+ venueFeeds.get(position).getUsername()
								+ ":</b>" + " "
								+ venueFeeds.get(position).getDescription().trim()));

				}
				viewHolder.linkTextView.setTextColor(Color.BLACK);

				viewHolder.venue.setText(venueFeeds.get(position)
						.getVenueName());
				viewHolder.channel.setText(venueFeeds.get(position)
						.getChannelName());
				// Rows are recycled, so both optional blocks are hidden first and shown again only
				// for the content this item carries.
				viewHolder.picture.setVisibility(View.GONE);
				viewHolder.newsBox.setVisibility(View.GONE);

				if (venueFeeds.get(position).getObjMediaListBean() != null) {
					viewHolder.picture.setVisibility(View.VISIBLE);
					viewHolder.picture.setImageBitmap(null);
					mFullImageLoader.DisplayImage(venueFeeds.get(position)
							.getObjMediaListBean().getKeyname(),
							viewHolder.picture, "Full");
					// handlePictureClick reads the Conversation from this tag; it is set only when
					// a media bean exists, so that handler can rely on it.
					viewHolder.picture.setTag(venueFeeds.get(position));
					viewHolder.picture.setOnClickListener(this);

					if (venueFeeds.get(position).getObjMediaListBean()
							.getAudiokey() != null) {
						// The wheel's visibility is set in every branch because a recycled row may
						// still show it from an earlier item.
						viewHolder.pw.setVisibility(View.VISIBLE);
						viewHolder.pw.setText(venueFeeds.get(position)
								.getObjMediaListBean().getLengthSecs());
						viewHolder.pw.setTag(venueFeeds.get(position)
								.getObjMediaListBean());
						viewHolder.pw.setOnClickListener(this);
					} else {
						viewHolder.pw.setVisibility(View.GONE);
					}
				} else if (venueFeeds.get(position).getObjNewsFeed() != null) {
					viewHolder.pw.setVisibility(View.GONE);
					viewHolder.newsBox.setVisibility(View.VISIBLE);
					viewHolder.newsImage.setVisibility(View.GONE);
					if (venueFeeds.get(position).getObjNewsFeed()
							.getImageURL() != null) {
						viewHolder.newsImage.setVisibility(View.VISIBLE);
						objNewsFeedImageLoader.DisplayImage(venueFeeds
								.get(position).getObjNewsFeed().getImageURL(),
								viewHolder.newsImage,
								60);
					} else {
						viewHolder.newsImage.setVisibility(View.GONE);
					}
					if (venueFeeds.get(position).getObjNewsFeed().getTitle() != null)
						viewHolder.newsTitle.setText(venueFeeds.get(position)
								.getObjNewsFeed().getTitle());
					else if (venueFeeds.get(position).getObjNewsFeed()
							.getContentUrl() != null)
						viewHolder.newsTitle.setText(venueFeeds.get(position)
								.getObjNewsFeed().getContentUrl());
					viewHolder.newsURL.setText(venueFeeds.get(position)
							.getObjNewsFeed().getContentUrl());
					viewHolder.newsURL.setTag(venueFeeds.get(position)
							.getObjNewsFeed().getContentUrl());
					viewHolder.newsURL.setOnClickListener(this);

				} else {
					viewHolder.pw.setVisibility(View.GONE);
				}

				if (venueFeeds.get(position).getNumMessages() > 1) {
					viewHolder.comment.setText(" " + venueFeeds.get(position).getNumMessages());
				} else {
					viewHolder.comment.setText(" " + venueFeeds.get(position).getNumMessages());
				}
				// showComments reads both tags: the plain tag must be the Integer position and the
				// keyed tag the Conversation.
				viewHolder.comment.setTag(position);
				viewHolder.comment
						.setTag(R.string.position, venueFeeds.get(position));
				viewHolder.comment.setOnClickListener(this);
				
				viewHolder.commentImg.setTag(position);
				viewHolder.commentImg
						.setTag(R.string.position, venueFeeds.get(position));
				viewHolder.commentImg.setOnClickListener(this);
				
				
				viewHolder.mid_row.setTag(position);
				viewHolder.mid_row
						.setTag(R.string.position, venueFeeds.get(position));
				viewHolder.mid_row.setOnClickListener(this);

				if (venueFeeds.get(position).getNumLikes() > 1) {
					viewHolder.likes.setText(" " + venueFeeds.get(position).getNumLikes());
				} else {
					viewHolder.likes.setText(" " + venueFeeds.get(position).getNumLikes());
				}

				if (venueFeeds.get(position).isLike()) {
					viewHolder.likeImg.setImageResource(R.drawable.like_selected);
					viewHolder.likes.setTextColor(Color.parseColor("#007CCD"));
				}else {
					viewHolder.likeImg.setImageResource(R.drawable.like);
					viewHolder.likes.setTextColor(Color.parseColor("#7A7A7A"));
				}
				
				// For like views the plain tag holds the holder and the keyed tag holds the
				// position, the reverse of the comment views; onClick passes them to
				// LikeDislikeTask in that order.
				viewHolder.likeImg.setTag(viewHolder);
				viewHolder.likeImg.setTag(R.string.position, position);
				viewHolder.likeImg.setOnClickListener(this);
				
				viewHolder.likes.setTag(viewHolder);
				viewHolder.likes.setTag(R.string.position, position);
				viewHolder.likes.setOnClickListener(this);

				viewHolder.fd_timestamp.setText(getTimeStamp(venueFeeds
						.get(position).getAgeInSec()));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return rowView;
		}

		/**
		 * Picks the coarsest non-zero unit from an age in seconds. For example, 5000 gives 83
		 * minutes and 1 hour but 0 days, so "1h"; 90000 gives 1 day, so yesterday's date as "MMM
		 * dd"; 1300000 gives 15 days, so "2" plus the week string and "+".
		 */
		private String getTimeStamp(int ages) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
			String date = null;
			int age10 = 0;
			int age = ages;
			int age1 = 0;

			age10 = ages / 60;
			age1 = ages / 3600;
			// From here on, ages holds whole days and age keeps the original seconds for the final
			// fallback.
			ages = (ages / 86400);

			if (ages != 0) {
				// Exactly 7 days still shows a calendar date; only 8 days and more switch to week
				// counts.
				if (ages > 7) {
					date = "" + (ages / 7) + " " + getString(R.string.week)
							+ "+";
				} else {
					cal.add(Calendar.DATE, -ages);
					Date d = cal.getTime();
					date = sdf.format(d);
				}

			} else if (age1 != 0) {
				date = "" + age1 + "h";
			} else if (age10 != 0) {
				date = "" + age10 + "m";
			} else {
				date = "" + age + "s";
			}

			return date;
		}

		@Override
		public void onTextLinkClick(View textView, String clickedString) {

			Intent intent = new Intent(NewHomeActivity.this,
					WebViewActivity.class);
			intent.putExtra("keyname", clickedString);
			startActivity(intent);
		}

		@Override
		public void onClick(View view) {

			int id = view.getId();
			switch (id) {

			case R.id.fd_user_image:
				
				handleUserProfileClick(view);

				break;


			case R.id.fd_posted_image:
				
				handlePictureClick(view);

				break;

			case R.id.progressBar:
				
				handleProgresWheelClick(view);

				break;
			case R.id.fd_news_url:
				
				handleNewsURLClick(view);

				break;
				
			case R.id.fd_comments:
				showComments(view);

				break;

			case R.id.fd_comment_image:
				showComments(view);
				break;
				
				 
			case R.id.middlelay:
				 showComments(view);
				 break;
				 
			case R.id.fd_like_img:
				new LikeDislikeTask((Integer) view.getTag(R.string.position), view.getTag()).execute();
				break;
				
			case R.id.fd_likes:
				new LikeDislikeTask((Integer) view.getTag(R.string.position), view.getTag()).execute();
				break;
				 
			 case R.id.parent_row:
				 showComments(view);
				 break;
			}

		}

		private void handleUserProfileClick(View view) {
			int[] obj = (int[]) view.getTag();
			
			Intent intent = new Intent(NewHomeActivity.this,
					ProfileActivity.class);
			intent.putExtra("userId", obj[0]);
			intent.putExtra("conversationId", obj[1]);
			intent.putExtra("otheruser", true);
			
			startActivity(intent);
		}
		
		
		private void handlePictureClick(View view) {
			Conversation objConversation = (Conversation) view.getTag();

			Intent intent = new Intent(NewHomeActivity.this, ShowImage.class);
			intent.putExtra("audiokey", objConversation.getObjMediaListBean()
					.getAudiokey());
			intent.putExtra("length", objConversation.getObjMediaListBean()
					.getLengthSecs());
			intent.putExtra("keyname", objConversation.getObjMediaListBean()
					.getKeyname());
			intent.putExtra("full", objConversation.getObjMediaListBean()
					.getFullLocal());
			intent.putExtra("conversation", objConversation);

			startActivity(intent);
		}

		private void handleProgresWheelClick(View view) {
			try {
				MediaListBean objMediaListBean = (MediaListBean) view.getTag();
				String audiokeyName = objMediaListBean.getAudiokey();
				String length = objMediaListBean.getLengthSecs();

				// Tapping the clip that is playing pauses it, and tapping another clip restarts
				// the wheel and plays that clip instead. When nothing is playing, a paused clip is
				// resumed only if it is the one tapped; otherwise the tapped clip is played from
				// the start.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					if (audiourl.equals(audiokeyName)) {
						mediaPlayer.pause();
						paused = true;
					} else {
						((ProgressWheel) view).resetCount();
						playsong(Client.FULL_API + audiokeyName,
								((ProgressWheel) view), length);
						audiourl = audiokeyName;
					}
				} else {
					if (!paused) {
						((ProgressWheel) view).resetCount();
						playsong(Client.FULL_API + audiokeyName,
								((ProgressWheel) view), length);
						audiourl = audiokeyName;
					} else {
						// If paused is set but no player exists, the tap does nothing.
						if (mediaPlayer != null) {
							if (audiourl.equals(audiokeyName)) {
								mediaPlayer.start();
							} else {
								((ProgressWheel) view).resetCount();
								playsong(Client.FULL_API + audiokeyName,
										((ProgressWheel) view), length);
								audiourl = audiokeyName;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void handleNewsURLClick(View view) {
			Intent intent1 = new Intent(NewHomeActivity.this, WebViewActivity.class);
			intent1.putExtra("keyname", (String) view.getTag());
			startActivity(intent1);
		}
		
		/**
		 * The conversation is stored on the App singleton before CommentsActivity starts; the
		 * extras are read from that same object.
		 */
		private void showComments(View view) {
			App.getInstance().savedConversation = (Conversation) view.getTag(R.string.position);
			Intent intent = new Intent(NewHomeActivity.this,
					CommentsActivity.class);
			intent.putExtra("conversation", App.getInstance().savedConversation);
			intent.putExtra("conversationId", App.getInstance().savedConversation
					.getConversationId());
			intent.putExtra("channelId", App.getInstance().savedConversation.getChannelId()
					+ "");
			intent.putExtra("venueId", App.getInstance().savedConversation.getVenueId()
					+ "");
			if (App.getInstance().savedConversation.getObjMediaListBean() != null) {
				intent.putExtra("mediakey", App.getInstance().savedConversation
						.getObjMediaListBean().getKeyname());
				intent.putExtra("full", App.getInstance().savedConversation
						.getObjMediaListBean().getFullLocal());
				intent.putExtra("audiokey", App.getInstance().savedConversation
						.getObjMediaListBean().getAudiokey());
				intent.putExtra("length", App.getInstance().savedConversation
						.getObjMediaListBean().getLengthSecs());
			} else {
				// "NA" stands in when there is no media, and for the profile key when the image is
				// missing or not in the "profile" category.
				intent.putExtra("mediakey", "NA");
			}
			if (App.getInstance().savedConversation
					.getObjProfileImageMedia() != null
					&& App.getInstance().savedConversation
							.getObjProfileImageMedia().getCategory()
							.equalsIgnoreCase("profile")) {
				intent.putExtra("profilekey", App.getInstance().savedConversation
						.getObjProfileImageMedia().getKeyname());
			} else {
				intent.putExtra("profilekey", "NA");
			}

			intent.putExtra("calledfrom", false);
			intent.putExtra("position", (Integer) view.getTag());

			// Request code 103 identifies this launch when the result comes back.
			startActivityForResult(intent, 103);
		}
		
		
		public void playsong(String uri, final ProgressWheel pwaud,
				final String length) {
			
			// Releases the previous player first so only one clip plays at a time.
			if(mediaPlayer != null) {
				release();
			}
			
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(uri);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// On completion the wheel is reset to the clip length before the player is
				// released.
				mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(android.media.MediaPlayer mp) {

						pwaud.resetCount();
						pwaud.setText(length);
						release();
					}
				});
				// The wheel is also reset when the player is released, which covers a clip cut off
				// by a new one as well as one that finished.
				mediaPlayer.setOnReleaseLintner(new MediaPlayer.onReleaseLinstner() {
					@Override
					public void onRelease(MediaPlayer mp) {
						pwaud.resetCount();
						pwaud.setText(length);
					}
				});
				mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(final android.media.MediaPlayer mp) {

						// Advances the wheel while this player stays the current one
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The loop runs only while the field still refers to this
									// player, so it stops once playsong swaps in a new player or
									// the field is otherwise reassigned; a stopped or paused
									// player spins without advancing the wheel.
									while (mp == mediaPlayer) {
										if (mp.isPlaying()
												&& mp.getCurrentPosition() < mp
														.getDuration()) {

											pwaud.incrementProgress();
											int time = 0;

											// A length that is not an integer throws here; the
											// outer catch swallows it and the progress thread ends
											// silently.
											int i = Integer.parseInt(length);
											int currentDuration = mp.getCurrentPosition() / 1000;
											pwaud.setText("" + currentDuration);

											// Shorter clips sleep less per wheel step, so the
											// wheel advances faster for them; lengths outside 1 to
											// 20 fall back to the same 54 ms used for 20.
											if (i == 20) {
												time = 54;
											} else if (i == 19) {
												time = 52;
											} else if (i == 18) {
												time = 49;
											} else if (i == 17) {
												time = 46;
											} else if (i == 16) {
												time = 42;
											} else if (i == 15) {
												time = 39;
											} else if (i == 14) {
												time = 37;
											} else if (i == 13) {
												time = 33;
											} else if (i == 12) {
												time = 30;
											} else if (i == 11) {
												time = 27;
											} else if (i == 10) {
												time = 25;
											} else if (i == 9) {
												time = 23;
											} else if (i == 8) {
												time = 22;
											} else if (i == 7) {
												time = 20;
											} else if (i == 6) {
												time = 17;
											} else if (i == 5) {
												time = 16;
											} else if (i == 4) {
												time = 14;
											} else if (i == 3) {
												time = 10;
											} else if (i == 2) {
												time = 7;
											} else if (i == 1) {
												time = 7;
											} else {
												time = 54;
											}
											try {
												Thread.sleep(time);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e1) {
								}
							}
						}).start();
					}
				});
				mediaPlayer
						.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

							@Override
							public void onBufferingUpdate(android.media.MediaPlayer mp,
									int percent) {

							}
						});
				// Cleared only after the new player has started; if setup throws, paused keeps its
				// previous value.
				paused = false;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
