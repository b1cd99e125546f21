package com.bravemex.aap;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.bravemex.aap.adapter.Channel_List_Adapter;
import com.bravemex.aap.adapter.PullToRefreshListView;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.ChannelImageLoader;
import java.util.ArrayList;
import java.util.List;

public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update, LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener, VenueFragment.VenueFragmentHandler {

	PopupWindow popup = null;
	/**
	 * Static, so the value is shared by every instance and outlives a recreated activity in the
	 * same process. -1 means no channel has been picked yet.
	 */
	private static int channelID = -1;
	private TextView venue = null;
	private TextView venuenew;
	private Venue selectedVenue = null;
	private ChannelImageLoader objChannelImageLoader = null;
	private ViewPager mViewPager = null;
	private LinearLayout userChannelLayout = null;
	private List<Channel> userChannelList = null;
	private int start = 0;
	private int createChannel = 1;
	int noOfPages = 1;
	String locName = "";
	private ImageView fLeftArrow = null;
	private ImageView fRightArrow = null;
	private ArrayList<Conversation> venueFeeds = null;
	private PullToRefreshListView feedListview = null;
	private FeedAdapter objFeedAdapter = null;
	
	public List<Channel> Channel_list_Popup = new ArrayList<Channel>();
	private Channel_List_Adapter adapter = null;
	
	
	private class Add_Tofav extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String Executed = "Interrupted";
			try {
				// The cached favourites are reloaded only when the server call succeeds. Any
				// exception leaves the result as "Interrupted".
				boolean fevSucess = App.getInstance().makeFavorite(true);
				if (fevSucess) {
					MyApplication.favoriteVenues = App.getInstance().getFavorites();
				}
				Executed = "Executed";
			} catch (Exception mybe) {

			}
			return Executed;
		}

		protected void onPostExecute(String result) {

		}
	}
	private void initilizeListContntCamera(View layout,final int action) {
		ListView list = (ListView) layout.findViewById(R.id.list);
		adapter = new Channel_List_Adapter(this, Channel_list_Popup);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				try {
					((ImageView) view.findViewById(R.id.selected_imag)).setVisibility(View.VISIBLE);
					// The chosen channel is stored in App and in the static channelID before the
					// delayed runnable reads it.
					App.getInstance().savedChanel = Channel_list_Popup.get(position);
					NewHomeActivity.channelID =Channel_list_Popup.get(position).getChannelId();
					// Action 1 opens the camera with talking false, action 2 opens the image
					// picker (request 5), and action 3 opens the camera with talking true. Camera
					// requests use code 13.
					if(action==1){
					Handler mhandler = new Handler();
					// The 100 ms delay lets the selected tick show before the popup is dismissed.
					mhandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							popup.dismiss();
							Intent intent = new Intent(NewHomeActivity.this, CameraActivity.class);
							intent.putExtra("id", channelID);
							intent.putExtra("talking", false);
							startActivityForResult(intent,13);
						}
					}, 100);
					}else if(action==2){
						Handler mhandler = new Handler();
						mhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								popup.dismiss();
								Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
								galleryIntent.setType("image/*");
								startActivityForResult(galleryIntent,5);
							}
						}, 100);
						
					}else if(action==3){
						Handler mhandler = new Handler();
						mhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								popup.dismiss();
								Intent intent = new Intent(NewHomeActivity.this, CameraActivity.class);
								intent.putExtra("id", channelID);
								intent.putExtra("talking", true);
								startActivityForResult(intent,13);
							}
						}, 100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	private void initilizeListContnt(View layout) {
		ListView list = (ListView) layout.findViewById(R.id.list);
		adapter = new Channel_List_Adapter(this, Channel_list_Popup);
		list.setAdapter(adapter);
		list.setDivider(getResources().getDrawable(R.drawable.select_channel_line));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				try {
					if (view.getId() != -1) {
						((ImageView) view.findViewById(R.id.selected_imag)).setVisibility(View.VISIBLE);
								Handler mhandler = new Handler();
								mhandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										popup.dismiss();
										// Clears any earlier conversation so NewConversation opens
										// for the picked channel, which is stored in savedChanel.
										App.getInstance().savedConversation = null;
										App.getInstance().savedChanel = Channel_list_Popup.get(position);
										Intent intent = new Intent(NewHomeActivity.this, NewConversation.class);
										intent.putExtra("calledFrom", 1);
										intent.putExtra("id", Channel_list_Popup.get(position).getChannelId());
										startActivityForResult(intent, 91);
									}
								}, 100);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	private void refreshFeeds(final String newOld, final long timestamp) {
		Thread  uiThread = new Thread() {
			@Override
			public void run() {
				// The fetch runs off the UI thread. venueFeeds backs the adapter, so it is only
				// changed inside runOnUiThread.
				final ArrayList<Conversation> temp = new ArrayList<Conversation>(App.getInstance().getVenueFeedConversations(
						App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId(), newOld, timestamp,
						App.getInstance().savedVenue.getIsPasswordProtected() ? App.getInstance().getVenuePassword(
								App.getInstance().savedVenue.getVenueId() + "") : null));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The pull-to-refresh spinner is only stopped for "new" loads, since only
						// those start from a pull.
						if (newOld.equals("new")) {
							feedListview.onRefreshComplete();
						}
						if (temp != null && temp.size() > 0) {
							for (int indx = 0; indx < temp.size(); indx++) {
								// Newer items are inserted at the top in their returned order, and
								// older items are appended. With feed [C, D] and new [A, B], the
								// result is [A, B, C, D].
								if (newOld.equals("new")) {
									venueFeeds.add(indx, temp.get(indx));
								} else {
									venueFeeds.add(temp.get(indx));
								}
							}
							objFeedAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		};
		uiThread.start();
	}

	private void refreshFeed(final String newOld, final long timestamp) {
		Thread thr = new Thread(new Runnable() {
			public void run() {
				final ArrayList<Conversation> temp = new ArrayList<Conversation>(App.getInstance().getVenueFeedConversations(
						App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId(), newOld, timestamp,
						App.getInstance().savedVenue.getIsPasswordProtected() ? App.getInstance().getVenuePassword(
								App.getInstance().savedVenue.getVenueId() + "") : null));
				runOnUiThread(new Runnable() {
					public void run() {
						if (temp != null && temp.size() > 0) {
							for (int indx = 0; indx < temp.size(); indx++) {
								if (newOld.equals("new")) {
									venueFeeds.add(indx, temp.get(indx));
								} else {
									venueFeeds.add(temp.get(indx));
								}
							}
							objFeedAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		thr.start();
	}

	private void initializePager(int childCount) {
		int min_child_count_for_single_page = 3;
		// Three or fewer channels use channel_pages_1 and hide channel_pages_2. More than three
		// use channel_pages_2. For example, 3 channels use channel_pages_1 and 4 use
		// channel_pages_2.
		if(childCount<=min_child_count_for_single_page) {
			mViewPager = (ViewPager) findViewById(R.id.channel_pages_2);
			mViewPager.setVisibility(View.GONE);
			mViewPager = (ViewPager) findViewById(R.id.channel_pages_1);
			mViewPager.setVisibility(View.VISIBLE);
		}else {
			mViewPager = (ViewPager) findViewById(R.id.channel_pages_2);
		}
		mViewPager.setVisibility(View.VISIBLE);
		
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking horizontal swipes. Returning false still lets the
				// pager handle the event itself.
				mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				if (position == 0 && noOfPages > 0) {
					fLeftArrow.setImageResource(R.drawable.backward_arrow);
					fRightArrow.setImageResource(R.drawable.fw_arrow);
				} else if (position > 0) {
					fLeftArrow.setImageResource(R.drawable.backward_arrow);
					fRightArrow.setImageResource(R.drawable.fw_arrow);
					if (position > noOfPages - 1) {
						fLeftArrow.setImageResource(R.drawable.backward_arrow);
						fRightArrow.setImageResource(R.drawable.fw_arrow);
					} else {
						fLeftArrow.setImageResource(R.drawable.backward_arrow);
						fRightArrow.setImageResource(R.drawable.fw_arrow);
					}
				} else if (position == noOfPages - 1) {
					fRightArrow.setImageResource(R.drawable.fw_arrow);
				} else if (position > 0) {
					fLeftArrow.setVisibility(View.VISIBLE);
					if (position > noOfPages - 1) {
						fRightArrow.setVisibility(View.VISIBLE);
					} else {
						fRightArrow.setVisibility(View.INVISIBLE);
					}
				} else if (position == noOfPages - 1) {
					fRightArrow.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			// This method will be invoked when the current page is scrolled,
			// either as part
			// of a programmatically initiated smooth scroll or a user initiated
			// touch scroll.
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Called when the scroll state changes.
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The venue is saved under "venue" only when one is set.
		if (App.getInstance().savedVenue != null) {
			outState.putSerializable("venue", App.getInstance().savedVenue);
		}
	}

	private void addToFav() {
		// The favourite request runs in the background. The Popup opens at once without waiting
		// for its result.
		new Add_Tofav().execute();
		Intent popupintent = new Intent(this, Popup.class);
		popupintent.putExtra("fav", 0);
		startActivity(popupintent);
	}

	private void goToHome() {
		try {
			// A venue picked on this screen replaces the one already stored in App.
			if (selectedVenue != null) {
				App.getInstance().savedVenue = selectedVenue;
			}
			if (App.getInstance().savedVenue != null) {
				App.getInstance().getProfile().setVenue(App.getInstance().savedVenue);
				// Private venues, and venues with no splash media, go through the access check.
				// Otherwise the splash screen is shown with the media key.
				if (App.getInstance().savedVenue.isPrivateVenue() || App.getInstance().savedVenue.getSplashMedia() == null) {
					new CheckAccessStatusTask().execute();
				} else {
					Intent splash = new Intent(this, SplashScreen.class);
					splash.putExtra("calledFrom", "NearBy");
					splash.putExtra("key", App.getInstance().savedVenue.getSplashMedia().getKeyname());
					startActivity(splash);
				}
				// The activity finishes only when there is a venue to move to.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getHelpScreenStatus() {
		Venue vn = App.getInstance().savedVenue;
	}

	private void saveHelpPreference(String key, boolean dontShowAgain) {
		// getPreferences uses a file private to this activity. The keys "help" and "help_feed" do
		// not reach other activities.
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, dontShowAgain);
		// commit writes synchronously, so the choice is stored before the popup can be dismissed.
		ed.commit();
	}

	private void saveHelpFeedPreference(String key, boolean dontShowAgain) {
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, dontShowAgain);
		ed.commit();
	}

	private boolean getHelpPreference_feed(String key, boolean myDefault) {
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		Boolean bool = pref.getBoolean(key, myDefault);
		return bool;
	}

	private boolean getHelpPreference(String key, boolean myDefault) {
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		Boolean bool = pref.getBoolean(key, myDefault);
		return bool;
	}

	private void showHelpPopup() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.help, (ViewGroup) findViewById(R.id.help_parent));
			// Focusable and not outside-touchable, so the help overlay takes all input until it is
			// dismissed.
			final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popup.setOutsideTouchable(false);
			popup.showAtLocation(findViewById(R.id.home_parent), Gravity.CENTER, 0, 0);
			LinearLayout help = (LinearLayout) popView.findViewById(R.id.help_parent);
			CheckBox donotShow = (CheckBox) popView.findViewById(R.id.donot);
			donotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Every toggle is written at once, so unticking reverses an earlier choice.
					saveHelpPreference("help", isChecked);
				}
			});
			// A tap anywhere on the help layout closes the overlay.
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showHelp_Fedd_Popup() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.feed_help, (ViewGroup) findViewById(R.id.help_parent));
			final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popup.setOutsideTouchable(false);
			popup.showAtLocation(findViewById(R.id.home_parent), Gravity.CENTER, 0, 0);
			LinearLayout help = (LinearLayout) popView.findViewById(R.id.help_parent);
			CheckBox donotShow = (CheckBox) popView.findViewById(R.id.donot);
			donotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					saveHelpFeedPreference("help_feed", isChecked);
				}
			});
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setVnueName() {
		try {
			// The profile's venue takes priority over savedVenue. If neither is set, locName keeps
			// its previous value, which starts as "".
			if (App.getInstance().getProfile().getVenue() != null) {
				locName = App.getInstance().getProfile().getVenue().getName();
			} else if (App.getInstance().savedVenue != null) {
				locName = App.getInstance().savedVenue.getName();
			}
			// Names longer than 18 characters are cut to 18 and get "..." added. A 25-character
			// name becomes 21 characters.
			if (locName.length() > 18) {
				locName = locName.substring(0, 18);
				locName = locName + "...";
			}
			venue.setText(this.getString(R.string.urat) + " " + locName);
			venuenew.setText(this.getString(R.string.urat) + " " + locName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void addUserChannels() {
		try {
			if (userChannelLayout != null) {
				// The strip is rebuilt from scratch each time, so tiles are never duplicated.
				userChannelLayout.removeAllViews();
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 3, 0, 3);

			View ownChannel = inflater.inflate(R.layout.create_channel, null);
			LinearLayout ownChannelLayout = (LinearLayout) ownChannel.findViewById(R.id.channelCreation);
			ownChannelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Profiles where isAuto is true get an alert instead of the create screen.
					if (!App.getInstance().getProfile().isAuto()) {
						Intent intent = new Intent(NewHomeActivity.this, CreateOrEditChannel.class);
						intent.putExtra("Operation", createChannel);
						intent.putExtra("venueName", locName);
						startActivity(intent);
					} else {
						showAlertForCreateChannel();
					}
				}
			});
			// The create-channel tile always comes first. Its tag is a Channel with position -1,
			// so it can be told apart from real channels, which are numbered from 0.
			Channel placeholder = new Channel();
			placeholder.setPosition(-1);
			ownChannel.setTag(placeholder);
			userChannelLayout.addView(ownChannel, layoutParams);

			if (userChannelList != null && userChannelList.size() > 0) {
				int length = userChannelList.size();
				for (int indx = 0; indx < length; indx++) {
					View view = inflater.inflate(R.layout.user_channel_icon, null);
					TextView channelName = (TextView) view.findViewById(R.id.channelName);
					channelName.setText(userChannelList.get(indx).getName());
					LinearLayout lt = (LinearLayout) view.findViewById(R.id.channelLayoutBg);
					// Channel tiles send their clicks to this activity's onClick. The Channel in
					// the tag identifies which one was tapped.
					lt.setOnClickListener(NewHomeActivity.this);
					if (userChannelList.get(indx).getChannelBgHome() != null) {
						ImageView channelBg = (ImageView) view.findViewById(R.id.channelImage);
						objChannelImageLoader.DisplayImage(userChannelList.get(indx).getChannelBgHome().getKeyname(), channelBg);
					} else {
						Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel);
						ImageView channelBg = (ImageView) view.findViewById(R.id.channelImage);
						channelBg.setImageBitmap(getRoundedCornerBitmap(myBitmap, 10));
					}
					TextView msgCount = (TextView) view.findViewById(R.id.msgCount);
					msgCount.setText(userChannelList.get(indx).getNumMessages() + "");
					// The message count is hidden for channels that have a non-empty url other
					// than the text "null" and are not social streams.
					if(!userChannelList.get(indx).getUrl().equals("null")&&userChannelList.get(indx).getUrl().length()>0&&!userChannelList.get(indx).getSocialStream()){
						msgCount.setVisibility(View.GONE);
					}
					
					if (userChannelList.get(indx).isPasswordProtected() || userChannelList.get(indx).isPrivateChannel()) {
						ImageView lock = (ImageView) view.findViewById(R.id.lock_channel);
						lock.setVisibility(View.VISIBLE);
					}
					if (userChannelList.get(indx).ismDonnateChannel()) {
						ImageView donate = (ImageView) view.findViewById(R.id.donate_channel);
						donate.setVisibility(View.VISIBLE);
						// Donation channels show the donate badge in place of a message count.
						msgCount.setVisibility(View.GONE);
					}
					if (userChannelList.get(indx).isReadOnly()) {
						
						ImageView read = (ImageView) view.findViewById(R.id.read_channel);
						read.setVisibility(View.VISIBLE);
					}

					LinearLayout.LayoutParams chLayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					chLayoutParams.setMargins(3, 2, 0, 3);
					// Each channel's position is reset to its index in the list, so it matches the
					// tile order after every rebuild.
					userChannelList.get(indx).setPosition(indx);
					view.setTag(userChannelList.get(indx));
					view.setId(-1);
					userChannelLayout.addView(view, chLayoutParams);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rounds only the top two corners. The rect is taller than the bitmap by the radius, so its
	 * bottom corners fall outside the output and are cut off square. For a 100x80 bitmap with
	 * pixels 10 the rect is 0,0,100,90, and the output stops at row 80.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() + pixels);	
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the rounded rect was painted, so the corners stay
		// transparent in the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
