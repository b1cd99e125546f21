package com.bravemex.aap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;
import com.bravemex.aap.adapter.PullToRefreshListView;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen with the sliding menus. It shows the user's venue, horizontally scrolling channel
 * rows with edge arrows, and a pageable venue feed.
 */
public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update, LeftSliderMenu.LeftMenuClickHandler,
		View.OnClickListener, AdapterView.OnItemClickListener, VenueFragment.VenueFragmentHandler{

	PopupWindow popup = null,popup1 = null;

	private TextView userName = null;
	private TextView venue = null;
	private TextView userNamenew ;
	private TextView venuenew ;
	private ImageView venueBgnew = null;
	private ImageView venuelogonew ;
	private ImageView venueBg;
	private ImageView venueLogo = null;
	private LinearLayout userChannelLayout = null;
	
	private LinearLayout usercreatedLayout = null;
	private List<Channel> userChannelList = null;
	private LinearLayout trendingChannelLayout = null;
	private LinearLayout globalTrendingChannels = null;
	// List for the trending channels
	private List<Channel> trendingChannelList = null;
	private List<Channel> globalTrendingChannelList = null;
	private LinearLayout trendingLayout = null;
	private LinearLayout globalTrendingLayout = null;

	private ScrollViewCustom trendingScroll = null;
	private ScrollViewCustom globalTrendingScroll = null;
	ScrollViewCustom userchannelscroll =  null;
	View loading_text = null;
	private ImageView fLeftArrow = null;
	private ImageView fRightArrow = null;
	private ImageView uRightArr = null;
	private ImageView uLeftArr = null;
	private ImageView tRightArr = null;
	private ImageView gtArrow = null;
	private ImageView tleftArr = null;
	private ImageView gtleftArr = null;
	private ToggleButton feedChannelTgl = null;
	private ViewSwitcher feedCHannelViewSwitcher = null;
	private ArrayList<Conversation> venueFeeds = null;
	private PullToRefreshListView feedListview = null;
	private ProgressBar fd_Progress = null;
	private ProgressBar olderProgress = null;
	private TextView startYakking = null;
	public TextView titletxt;
	public TextView bages = null;
	private Button cancel = null;
	private Button camera = null ;
	private Button gallery = null ;
	private Button talking = null ;
	static List<String> sKey = new ArrayList<String>();
	private TextView loadText;
	private ExpandableHeightGridView channelgrid = null;	
	private ImageView ltSlider = null;
	private ImageView rtSlider = null;

	/**
	 * Binds the home views and wires their listeners. Call this once the content view is set,
	 * since every lookup goes through findViewById. It reads App.getInstance().getProfile()
	 * directly after the null-guarded block.
	 */
	private void initalizeViews()
	{
		 bages = (TextView)findViewById(R.id.bages);
        startYakking= (TextView) findViewById(R.id.startYakking1);

		if(App.getInstance().getProfile()!=null) {
			String venueName = null;
			// Names longer than 15 characters are cut to 15 and given five dots. Example: a
			// 20-character name becomes 15 characters plus "....." (20 in total). Null or empty
			// falls back to the nickname.
			if(App.getInstance().getProfile().getUserName() != null && App.getInstance().getProfile().getUserName().length() > 15) {
				venueName=  App.getInstance().getProfile().getUserName().substring(0,15)+".....";
			}
			if(venueName == null) {
				venueName = App.getInstance().getProfile().getUserName();
			}

			if(venueName == null || venueName.length() == 0) {
				venueName = App.getInstance().getProfile().getNickname();
			}
		    startYakking.setText(R.string.startnewconv);

        }

		startYakking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});  
		
	    ImageView captureMedia = (ImageView) findViewById(R.id.captureMedia);
	    captureMedia.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		try{
        			showMenuPopup();
                }
        		catch (Exception e) {
               	 e.printStackTrace();
                }
             }
	    });
		 

		 userName = (TextView)findViewById(R.id.username);
		 userNamenew = (TextView)findViewById(R.id.usernamenew);
		 // Falls back to the nickname when the user name is null or empty. "Guest" is shown only
		 // when both are null.
		 String uName = App.getInstance().getProfile().getUserName();
		 if(uName == null || uName.length() == 0) {
			 uName = App.getInstance().getProfile().getNickname();
		 }
		 
		 if(uName != null)
		 {
			 userName.setText(getString(R.string.hi) + " " + uName);
			 userNamenew.setText(getString(R.string.hi) + " " + uName);

		 }
		 else
		 {
			 userName.setText(getString(R.string.hi) + " " + "Guest");
			 userNamenew.setText(getString(R.string.hi) + " " + "Guest");
		 }

		 venue = (TextView)findViewById(R.id.userVenue);
		 venuenew = (TextView)findViewById(R.id.userVenuenew);
		 setVnueName();

		 venueBg = (ImageView)findViewById(R.id.venueBg);
		 venueBgnew = (ImageView)findViewById(R.id.venueBgnew);
		 venueLogo = (ImageView)findViewById(R.id.venuelogo);
		 venuelogonew = (ImageView)findViewById(R.id.venuelogonew);
		 LinearLayout venueArea = (LinearLayout)findViewById(R.id.venueArea);
		 venueArea.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(getApplicationContext(),venue.getText().toString(), 3);
			    // Toast is pinned to the top right, 100 pixels down, to show the full venue name
			    // that the header may cut off.
			    toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 100);
			    toast.show();
			}});
		 
		 LinearLayout venueAreanew = (LinearLayout)findViewById(R.id.venueAreanew);
		 venueAreanew.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(getApplicationContext(),venuenew.getText().toString(), 3);
			    toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 100);
			    toast.show();
			}});
		 
		 userChannelLayout = (LinearLayout)findViewById(R.id.userChannel);
		 usercreatedLayout = (LinearLayout)findViewById(R.id.usercreatedLayout);
		 trendingChannelLayout = (LinearLayout)findViewById(R.id.trendingChannel);
		 globalTrendingChannels = (LinearLayout)findViewById(R.id.globalTrendingChannel);
		 channelgrid = (ExpandableHeightGridView)findViewById(R.id.featured_channel_grid);
		 channelgrid.setExpanded(true);
		 
		 ltSlider =(ImageView)findViewById(R.id.lt_button);
		 ltSlider.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
                try{
                   showMenu();
                }
           	    catch (Exception e) {
                    e.printStackTrace();
                    }
                 }
             });
		 
		 rtSlider =(ImageView)findViewById(R.id.rt_button);
		 rtSlider.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
             try{
                  showSecondaryMenu();
             }
        	 catch (Exception e) {
                e.printStackTrace();
                 }
               }
          });
		 
		 trendingLayout = (LinearLayout)findViewById(R.id.trendingLayout);
		 trendingScroll = (ScrollViewCustom)findViewById(R.id.trendingScroll);
		 trendingScroll.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							 // Returning false lets the scroll view still handle the touch. On
							 // ACTION_UP the scroller task is started so a fling that continues
							 // after the finger lifts is followed until the scroll stops.
							 if(event.getAction()== MotionEvent.ACTION_UP) {
								 trendingScroll.startScrollerTask();
							 }
							 return false;
						}});
		 
		
		 trendingScroll.setOnScrollStopListner(new ScrollViewCustom.onScrollStopListner() {

								@Override
								public void onScrollStoped() {
									 Rect scrollBounds = new Rect();
						             trendingScroll.getDrawingRect(scrollBounds);
						             Rect childBounds = new Rect();
						             // update the arrows for the fully visible children
						             for(int i =0 ;i<trendingChannelLayout.getChildCount();i++) {
						    	        trendingChannelLayout.getChildAt(i).getHitRect(childBounds);
						    	        if (scrollBounds.contains(childBounds))
							            { 	
						    	        	// Every fully visible child is checked in order, so
						    	        	// the last visible one decides both arrows. The
						    	        	// forward arrow uses fw_arrow once one of the last
						    	        	// three indices (size, size-1, size-2) is in view.
						    	        	// Example: with 10 channels, children 8 and 9 qualify.
						    	        	if(i==trendingChannelList.size() || i== trendingChannelList.size()-1 || i== trendingChannelList.size()-2)
						    	        		tleftArr.setImageResource(R.drawable.fw_arrow);
						    	        	else
						    	        		tleftArr.setImageResource(R.drawable.fw_arrow2);
									        
						    	        	// Only children 1, 2 or 3 switch the back arrow to
						    	        	// backward_arrow. Any other visible index sets
						    	        	// backward_arrow2.
						    	        	if(i==1 || i==2 || i==3)
						    	        		tRightArr.setImageResource(R.drawable.backward_arrow);
						    	        	else
						    	        		tRightArr.setImageResource(R.drawable.backward_arrow2);
							            }}
									
								}});
		 
		 userchannelscroll = (ScrollViewCustom)findViewById(R.id.userchannelscroll);
		 userchannelscroll.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {

										 if(event.getAction()== MotionEvent.ACTION_UP) {
											 userchannelscroll.startScrollerTask();
										 }
										 return false; 
									}});
		   
		 userchannelscroll.setOnScrollStopListner(new ScrollViewCustom.onScrollStopListner() {

								@Override
								public void onScrollStoped() {
									Rect scrollBounds = new Rect();
									userchannelscroll.getDrawingRect(scrollBounds);
						            Rect childBounds = new Rect();
						            for(int i =0 ;i<userChannelLayout.getChildCount();i++) {
						            	userChannelLayout.getChildAt(i).getHitRect(childBounds);
						    	        if (scrollBounds.contains(childBounds))
							            {       
						    	        	// near the end of the user channels: load the next page
						    	        	if (i== userChannelList.size()-2 && loading_text==null ){
						    	        	int venueId = 0;
						    	        	if(App.getInstance().getProfile().getVenue()!=null){
									    	        	   venueId = App.getInstance().getProfile().getVenue().getVenueId();
									    	} else if(App.getInstance().savedVenue!=null) {
									    		           venueId = App.getInstance().savedVenue.getVenueId();
									    	}
									    	else{
									    		      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
									    		      venueId     			  = prefs.getInt("venueId", 0);
									    	}	
									    	
									    	
									    	if(venueId !=0){  
									    	        	  uRightArr.setImageResource(R.drawable.fw_arrow);
									        }
									    	new HomeTask_pagignation().execute(venueId);
						    	        	}
						    	        	// This runs after the paging branch in the same
						    	        	// iteration, so it decides the final forward-arrow
						    	        	// image.
						    	        	if(i==userChannelList.size() || i== userChannelList.size()-1)
						    	        		uRightArr.setImageResource(R.drawable.fw_arrow);
						    	        	else
						    	        		uRightArr.setImageResource(R.drawable.fw_arrow2);
									        
						    	        	// Here only children 1 or 2 select backward_arrow,
						    	        	// unlike the three indices used by the trending rows.
						    	        	if(i==1 || i==2)
						    	        		uLeftArr.setImageResource(R.drawable.backward_arrow);
						    	        	else
						    	        	    uLeftArr.setImageResource(R.drawable.backward_arrow2);
							            }}
									
								}});		
		  
		 globalTrendingLayout = (LinearLayout)findViewById(R.id.globalTrendingLayout);
		 globalTrendingScroll = (ScrollViewCustom)findViewById(R.id.globalTrendingScroll);
		 globalTrendingScroll.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							 if(event.getAction()== MotionEvent.ACTION_UP) {
								 globalTrendingScroll.startScrollerTask();
							 }
							 return false; 
						}});
		 
		
		 globalTrendingScroll.setOnScrollStopListner(new ScrollViewCustom.onScrollStopListner() {

								@Override
								public void onScrollStoped() {
									 Rect scrollBounds = new Rect();
						             globalTrendingScroll.getDrawingRect(scrollBounds);
						             Rect childBounds = new Rect();
						             for(int i =0 ;i<globalTrendingChannels.getChildCount();i++) {
						    	        globalTrendingChannels.getChildAt(i).getHitRect(childBounds);
						    	        if (scrollBounds.contains(childBounds))
							            {      	
						    	        	if(i==globalTrendingChannelList.size() || i== globalTrendingChannelList.size()-1 || i== globalTrendingChannelList.size()-2)
						    	        		gtleftArr.setImageResource(R.drawable.fw_arrow);
						    	        	else
						    	        		gtleftArr.setImageResource(R.drawable.fw_arrow2);
									        
						    	        	if(i==1 || i==2 || i==3)
						    	        		gtArrow.setImageResource(R.drawable.backward_arrow);
						    	        	else
						    	        		gtArrow.setImageResource(R.drawable.backward_arrow2);
							            }}
									
								}});
		 
		 // The arrow views are looked up after the scroll-stop listeners are registered. This
		 // works because those listeners only fire after a scroll, by which time these fields are
		 // set.
		 fLeftArrow = (ImageView)findViewById(R.id.fLeftArr);
		 fRightArrow = (ImageView)findViewById(R.id.fRightArr);
		 uRightArr = (ImageView)findViewById(R.id.uRightArr);
		 uLeftArr = (ImageView)findViewById(R.id.uLeftArr);
		 tRightArr = (ImageView)findViewById(R.id.tRightArr);
		 tleftArr = (ImageView)findViewById(R.id.tleftArr);
		 gtArrow = (ImageView)findViewById(R.id.gtRightArr);
		 gtleftArr = (ImageView)findViewById(R.id.gtleftArr);
		 titletxt = (TextView)findViewById(R.id.titletxt);
		 
		
		 feedChannelTgl = (ToggleButton)findViewById(R.id.feed_channel);
		 feedCHannelViewSwitcher = (ViewSwitcher)findViewById(R.id.feed_channel_sw);
	     feedChannelTgl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	try{
                       // Checked shows the previous view and records the venue id in sKey;
                       // unchecked removes it and shows the next view. sKey is static, so it is
                       // shared by every instance. In the checked branch the view flips before
                       // savedVenue is read. In the unchecked branch it flips last, so a failure
                       // there leaves the view unchanged.
                       if(isChecked){  
                    	   feedCHannelViewSwitcher.showPrevious();
                    	   sKey.add(App.getInstance().savedVenue.getVenueId()+"");
                    	   saveArray();
                       }
     	               else{
     	            	   // List.remove(Object) drops only the first matching id, so duplicate
     	            	   // adds need matching removes.
     	            	   sKey.remove(App.getInstance().savedVenue.getVenueId()+"");
                    	   saveArray();
                    	   getHelpScreenFeddStatus();
                    	   feedCHannelViewSwitcher.showNext();
     	               }
               	}
                catch (Exception e) {
                          e.printStackTrace();
               	}
             }
	     });
	     
	     
         // feeds 
		 fd_Progress = (ProgressBar)findViewById(R.id.fd_progressBar);
	     feedListview = (PullToRefreshListView)findViewById(R.id.feedList);
	     feedListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
             @Override
             public void onRefresh() {
            	 // Pull-to-refresh always reloads the feed for savedVenue, not for the profile
            	 // venue.
            	 new FeedTask().execute(App.getInstance().savedVenue.getVenueId());
             }
	     });
	     
	     
	     feedListview.setOnScrollListener(new AbsListView.OnScrollListener(){
             // Endless-scroll state for the feed list: at most one older-page request runs per
             // growth of the list. "loading" starts true and is cleared only once totalItemCount
             // exceeds previousTotal, so after a request nothing more is asked until new rows
             // arrive.
             private int previousTotal = 0;
             private boolean loading = true;
             private int visibleThreshold = 1;
	                
	         @Override
	         public void onScrollStateChanged(AbsListView view, int scrollState) { }
	                
	         @Override
	         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	             try{
	            if(loading && (totalItemCount > previousTotal)){
	                 loading = false;
	                 previousTotal = totalItemCount;
	            }
	            // Fires when the rows left below the viewport are no more than the first visible
	            // index plus the threshold. Example: 20 rows, 8 visible, first visible 11 gives 12
	            // <= 12, so older feeds load. "loading" is set again even when venueFeeds is
	            // empty, so an empty list asks for nothing further until it grows.
	            if(!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)){
	                 // near the end of the list: load older feeds
	                 if(venueFeeds != null && venueFeeds.size()>0) {	
	                  if(loadText!=null)
	            	      loadText.setVisibility(View.VISIBLE) ;
	                  if(olderProgress != null)
	                      olderProgress.setVisibility(View.VISIBLE);
	                   // The oldest loaded feed's timestamp is the cursor for the "old" page, so
	                   // venueFeeds must stay ordered newest to oldest.
	                   refreshFeeds("old",venueFeeds.get(venueFeeds.size()-1).getTimestamp());
	                    }
	                  loading = true;
	                   	 
	             }
	         } 
	         catch (Exception e) {
	              e.printStackTrace();
	         }     
	         }
	});
	}
	
	private void getHelpScreenFeddStatus() {
		if(App.getInstance().savedVenue!=null && !getHelpPreference_feed("help_feed",false)) {
			// Posts message 5 after one second, only when a venue is saved and the "help_feed"
			// preference is still false.
			update.sendEmptyMessageDelayed(5,1000);
		}
	}

	private void showMenuPopup() {
		try{  
                 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
                 LinearLayout viewGroup  = (LinearLayout) findViewById(R.id.chng_bg_popup_menu);  
                 // With a non-null root, inflate() attaches the layout to that root and returns
                 // the root. Otherwise it returns the inflated view.
                 View layout =  inflater.inflate(R.layout.change_bg_menu, viewGroup);  

                 //creating the popup 
                 popup1 = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);  

                 popup1.setAnimationStyle(R.style.Animation_InOut);
                 popup1.update();
                 popup1.setOutsideTouchable(false);
                 popup1.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

                 cancel = (Button)layout.findViewById(R.id.ch_bg_cancel);	  
        	     cancel.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            	      popup1.dismiss();
            	    };	
        	     });
        
        	     camera = (Button)layout.findViewById(R.id.camera);	  
        	     camera.setText(R.string.takepic);
        	     camera.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            		  // Each choice dismisses the menu first and then opens the channel popup with
            		  // its mode: 1 camera, 2 gallery, 3 talking.
            		  popup1.dismiss();
            	      showPopupCamera(1);
            	    };	
        	     });
        
        	     gallery = (Button)layout.findViewById(R.id.gallery);	
        	     gallery.setText(R.string.chosefrmgal);
        	     gallery.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            	      popup1.dismiss();
            	      showPopupCamera(2);
            	    };	
        	     });
        
        	     talking = (Button)layout.findViewById(R.id.talking);	 
        	     talking.setText(R.string.createtalking);
        	     talking.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            	      popup1.dismiss();
            	      showPopupCamera(3);
            	    };	
        	     });
        }
        catch (Exception e) {
               e.printStackTrace();
        } 
}
	
protected void showPopup() {
    	         
    	    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        	LinearLayout viewGroup  = (LinearLayout) findViewById(R.id.popup);  
            View layout =  inflater.inflate(R.layout.channel_popup, viewGroup);  
    	
        
            //creating the popup 
            popup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
            popup.setContentView(layout); 
        
            popup.setFocusable(true);  
    	    // PopupWindow only dismisses on outside touch or back when it has a background, so an
    	    // empty BitmapDrawable is set.
    	    popup.setBackgroundDrawable(new BitmapDrawable());  
    	    popup.setAnimationStyle(R.style.Animation_InOut);
    	    popup.showAtLocation(layout, Gravity.CENTER, 0, 0);  
    	    TextView serach_icon = (TextView)layout.findViewById(R.id.serach_icon);
    	    serach_icon.setOnClickListener(new View.OnClickListener(){

        		@Override
        		public void onClick(View v) {
        			popup.dismiss();
        			// finish() after starting SwitchVenueActivity removes this screen from the
        			// back stack, so back does not return here.
        			startActivity(new Intent(NewHomeActivity.this,SwitchVenueActivity.class));
        			finish();
        		}});
            initilizeListContnt(layout);
    }
 
/**
 * Same channel popup as showPopup(), but its list content depends on mode, which comes from the
 * media menu (1, 2 or 3).
 */
protected void showPopupCamera(int mode) {
	  
	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
	LinearLayout viewGroup  = (LinearLayout) findViewById(R.id.popup);  
    View layout =  inflater.inflate(R.layout.channel_popup, viewGroup);  


    //creating the popup 
    popup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
    popup.setFocusable(true);  
	popup.setBackgroundDrawable(new BitmapDrawable());
	popup.setAnimationStyle(R.style.Animation_InOut);
	popup.showAtLocation(layout, Gravity.CENTER, 0, 0);  
	
	TextView serach_icon = (TextView)layout.findViewById(R.id.serach_icon);
	
	serach_icon.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			popup.dismiss();
			startActivity(new Intent(NewHomeActivity.this,SwitchVenueActivity.class));
			finish();
		}});
	
	initilizeListContntCamera(layout, mode);
}
  
}
