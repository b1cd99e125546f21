package com.bravemex.aap;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update, LeftSliderMenu.LeftMenuClickHandler,
            View.OnClickListener,  AdapterView.OnItemClickListener, VenueFragment.VenueFragmentHandler 
{
    private ArrayList<Channel> channels = null;
    public static Map<Integer, List<Channel>> featuredChannelMap = null;
    private Venue selectedVenue=null; 
    private ViewPager mViewPager=null;
    private LinearLayout userChannelLayout=null;
    private LinearLayout usercreatedLayout=null;
    private List<Channel> userChannelList=null;  
    private List<Channel> trendingChannelList=null; 
    private List<Channel> globalTrendingChannelList=null;
    private List<Channel> featuredChannelList=null; 
    private LinearLayout trendingLayout=null;
    private LinearLayout globalTrendingLayout=null;
    private ScrollViewCustom trendingScroll=null;
    private ScrollViewCustom globalTrendingScroll=null;
    ScrollViewCustom userchannelscroll=null;
    private ImageView fLeftArrow=null;
    private ImageView fRightArrow=null;
    private ImageView uRightArr=null;
    private ImageView tRightArr=null;
    private ImageView gtArrow=null;
    private ChannelGridAdapter ChannelgridAdapter=null;
    private ExpandableHeightGridView channelgrid=null;
    private VenueFragment mVenueFragment=null;
    public static ArrayList<UserInfo> membersOfVenue=null;
    
   private class HomeTask_reset extends AsyncTask<Integer, Integer, Integer> 
   {
       @Override
       protected void onPreExecute() 
       {
           super.onPreExecute();
       }

       @Override
       protected Integer doInBackground(Integer... args) 
       {
           try
           {
        	   List<Channel> objTempList=new ArrayList<Channel>(App.getInstance().getChannels(args[0], "featured"));
        	   
				// The shared list is replaced only when the fetch returns something, so an empty
				// result keeps the channels from the previous run.
				if(objTempList!=null && objTempList.size()!=0)
				{
					featuredChannelList.clear();
					featuredChannelList.addAll(objTempList);
				}
				List<Channel> channelMapList=new ArrayList<Channel>();
				// The static map is rebuilt on every run, and other code reading it sees the new
				// instance.
				featuredChannelMap = new HashMap<Integer, List<Channel>>();
				if(featuredChannelList != null && featuredChannelList.size() > 0)
				{
					// split the featured channels into pages of six
					int count=0;
					int pageCount=0;
					Channel objChannel;
					// Pages hold six channels each, keyed from 0. For example, 14 featured
					// channels give pages 0 and 1 with six each and page 2 with two.
					for(int indx=0,length=featuredChannelList.size();indx<length;indx++)
					{
						objChannel=featuredChannelList.get(indx);
						objChannel.setFeaturedChannel(true);
						channelMapList.add(objChannel);
						count++;
						if(count==6)
						{
							count=0;
							// A copy is stored because channelMapList is cleared and reused for
							// the next page right after.
							featuredChannelMap.put(pageCount, new ArrayList<Channel>(channelMapList));
							channelMapList.clear();
							pageCount++;
						}
					}
					// Stores the last, partly filled page. When the count is an exact multiple of
					// six, nothing is left over and no empty page is added.
					if(channelMapList.size()>0)
					featuredChannelMap.put(pageCount, new ArrayList<Channel>(channelMapList));
				}
				// Stage 1 is published only when at least one page exists. Paging starts at 0, so
				// the stage 1 handler can rely on page 0 being present.
				if(featuredChannelMap != null && featuredChannelMap.size() > 0)
					publishProgress(1);
			
				objTempList = new ArrayList<Channel>(App.getInstance().getChannels(args[0], "user"));
				if(objTempList != null && objTempList.size() > 0)
				{
					userChannelList.clear();
					userChannelList.addAll(objTempList);
				}
				// Stage 2 is published even when no user channels came back, so the user-channel
				// section is still shown or hidden per the venue.
				publishProgress(2);
				   //clear array
				   channelMapList.clear();
				   if(channels!=null)
			       {
						channels.clear();
						channels=null;
			       }
				
				objTempList = new ArrayList<Channel>(App.getInstance().getNearbyTrendingChannels(App.getInstance().savedVenue.getLatitude(), App.getInstance().savedVenue.getLongitude(), args[0], "nearby"));
				if(objTempList!=null && objTempList.size()!=0)
				{
					trendingChannelList.clear();
					trendingChannelList.addAll(objTempList);
				}
				publishProgress(3);
				objTempList = new ArrayList<Channel>(App.getInstance().getNearbyTrendingChannels(App.getInstance().savedVenue.getLatitude(), App.getInstance().savedVenue.getLongitude(), args[0], "popular"));
				if(objTempList!=null && objTempList.size()!=0 )
				{
					globalTrendingChannelList.clear();
					globalTrendingChannelList.addAll(objTempList);
				}
				publishProgress(4);
			} 
           catch (Exception e) 
           {
				e.printStackTrace();
		   }
          // The result is always 1. An exception is printed, and any stages after the failing call
          // are not published.
          return 1;
      }

      @Override
      protected void onProgressUpdate(Integer... values) 
      {
     	 super.onProgressUpdate(values);
     	 
     	 if(values[0] == 1)
     	 {
     		selectedVenue=App.getInstance().savedVenue;
     		// When the venue hides user channels, featured channels appear in a grid instead of
     		// the pager, and the arrows and pager are hidden.
     		if(selectedVenue != null && selectedVenue.isHideUserChannels())
     		{
     			fRightArrow.setVisibility(View.GONE);
     			fLeftArrow.setVisibility(View.GONE);
     			mViewPager=(ViewPager) findViewById(R.id.channel_pages_2);
     			mViewPager.setVisibility(View.GONE);
     			ChannelgridAdapter=new ChannelGridAdapter(getApplicationContext(),R.layout.grid_item, featuredChannelList);
   			
     			if(featuredChannelList!=null)
     			{
     				channelgrid.setAdapter(ChannelgridAdapter);
     				channelgrid.setOnItemClickListener(NewHomeActivity.this);
     			}
     		}
     		else
     		{
     			initializePager(featuredChannelMap.get(0).size());
     			mViewPager.setAdapter(new ChannelPagerAdapter());
     			
     			// The right arrow appears only when there is a second page to scroll to.
     			if(featuredChannelMap.size() > 1)
     				fRightArrow.setVisibility(View.VISIBLE);
     		}
     		 closeAlertProgress();
     	 }
     	 else if(values[0] == 2)
     	 {
     		selectedVenue=App.getInstance().savedVenue;
     		// for user channel
     		if(selectedVenue.isHideUserChannels())
     		{
     			userChannelLayout.setVisibility(View.GONE);
         		usercreatedLayout.setVisibility(View.GONE);
         		userchannelscroll.setVisibility(View.GONE); 
     		}
     		else
     		{
     			userChannelLayout.setVisibility(View.VISIBLE);
         		usercreatedLayout.setVisibility(View.VISIBLE);
         		userchannelscroll.setVisibility(View.VISIBLE); 
         		addUserChannels();
         		// The arrow appears only with more than two user channels. The trending rows below
         		// need more than three.
         		if(userChannelList!=null && userChannelList.size()>2)
					uRightArr.setVisibility(View.VISIBLE);
     		}
     	 }
     	 else if(values[0] == 3)
     	 {
     		if(trendingChannelList!=null && trendingChannelList.size() > 0)
			{
				selectedVenue=App.getInstance().savedVenue;
				// The nearby row is hidden only when the text form of this value equals "true".
				if(new StringBuilder().append(selectedVenue.getIsHideNearBy()).toString().equals("true"))
				{
					trendingLayout.setVisibility(View.GONE);
					trendingScroll.setVisibility(View.GONE); 
				}
				else
				{
					trendingLayout.setVisibility(View.VISIBLE);
					trendingScroll.setVisibility(View.VISIBLE);
					addNearByTrendingChannels();
					if(trendingChannelList.size()>3)
						tRightArr.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				trendingLayout.setVisibility(View.GONE);
				trendingScroll.setVisibility(View.GONE); 
			}
     	 }
     	 else if(values[0] == 4)
     	 {
     		if(globalTrendingChannelList != null && globalTrendingChannelList.size() > 0 )
			{			
				selectedVenue=App.getInstance().savedVenue;
				if(selectedVenue.isHideGlobalChannels())
				{		
					globalTrendingLayout.setVisibility(View.GONE);
					globalTrendingScroll.setVisibility(View.GONE);
				}
				else
				{
					globalTrendingLayout.setVisibility(View.VISIBLE);
					globalTrendingScroll.setVisibility(View.VISIBLE); 
					addGlobalTrendingChannels();
					if(globalTrendingChannelList.size()>3)
						gtArrow.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				globalTrendingLayout.setVisibility(View.GONE);
				globalTrendingScroll.setVisibility(View.GONE); 
			}
     	 }
      }
      
      @Override
      protected void onPostExecute(Integer result) 
      {
          super.onPostExecute(result);
          selectedVenue=App.getInstance().savedVenue;
      }
   }
       
    
    private class ImplicitVenueAccessTask extends AsyncTask<Void, Void, Boolean> 
    {

    	@Override
    	protected void onPreExecute() 
    	{
    		super.onPreExecute();
    		
    		showAlertProgress();	    		
    	}
    	/**
    	 * Gets called on a background thread
    	 */
    	@Override
    	protected Boolean doInBackground(Void... params) 
    	{
    		Boolean result = false;
    		
    		boolean isVenueAccess = App.getInstance().requestVenueAccess(App.getInstance().getProfile().getUserId(), 
					App.getInstance().savedVenue.getVenueId());
    		result = isVenueAccess; 
            
    		// The message is sent only after access is granted. Otherwise the task reports false.
    		if(result)
    		{
    			result = App.getInstance().sendMessage(App.getInstance().sendMessage);
            }
    		
    		return result;
    	}
    	 
    	@Override
    	protected void onPostExecute(Boolean result) 
    	{
    		super.onPostExecute(result);
    		
    		closeAlertProgress();
    		
    		// The status check starts whatever the result was.
    		new CheckAccessStatusTask().execute();
    	}

    }

    private class Remove_Tofav extends AsyncTask<String, Void, String> 
    {
    	@Override
    	protected String doInBackground(String... arg0) 
    	{
            String message = "Interrupted";
            try 
            {
            	// Passing false removes the venue from favorites. The cached favorites are
            	// refetched only when that call returns true.
            	if(App.getInstance().makeFavorite(false, App.getInstance().savedVenue.getVenueId()))
            	{
            		MyApplication.favoriteVenues = App.getInstance().getFavorites(); 
            	}
                // "Executed" is returned even when the removal call returns false. "Interrupted"
                // remains only if an exception is thrown.
                message = "Executed";
            } 
            catch (Exception e) 
            {            	
            }
            
            return message;			
        }
        @Override
        protected void onPostExecute(String message) 
        {
        	
        }
    }
	
    private class PrivateVenueMemberTask extends AsyncTask<Void, Integer, Boolean> 
    {
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) 
        {
            Boolean foo = false;
            
            // The shared member list is replaced even with an empty or null result. The fragment
            // is refreshed only when it holds at least one member.
            membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
            
            if (membersOfVenue != null && membersOfVenue.size() > 0) 
            {
                foo = true;
            }
            
            return foo;
        }

        @Override
        protected void onPostExecute(Boolean result) 
        {
            super.onPostExecute(result);
            if (result) {
            	mVenueFragment.updateMembers();
            }
        }
    }
    
    private class NotificationTask extends TimerTask
    {
		@Override
		public void run() 
		{ 
			try 
			{ 
			   // This runs on the timer's thread. A fresh UserInfo is assigned before the lookup,
			   // so a thrown lookup leaves an empty object rather than the previous one.
			   MyApplication.objUserInfo = new UserInfo();
		   	   // The user info is fetched only when isProfileNull() returns a non-null value.
		   	   if(App.getInstance().isProfileNull() != null)
		   		   MyApplication.objUserInfo = App.getInstance().getUserInfo(App.getInstance().getProfile().getUserId());
			} 
			catch(Exception ex)
			{  
				ex.printStackTrace(); 
			}
		}
    }   	
}
