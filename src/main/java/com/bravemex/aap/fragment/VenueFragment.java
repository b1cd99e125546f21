/*
 * Shows the details of the venue held in App.getInstance().savedVenue on one page of a
 * ViewSwitcher, and that venue's member list, read from NewHomeActivity.membersOfVenue, on the
 * other. Favoriting, accepting or denying a join request, removing a member and finishing member
 * editing are not done here; each is passed as an operation code and Bundle to the host activity
 * through VenueFragmentHandler. The static flags isVenueOwner and isPrivateVenue, set from
 * outside, combine with isEditMode to decide which fields are editable and which controls show.
 * The host calls updateData to refresh the venue fields and updateMembers to rebuild the list.
 */
package com.bravemex.aap.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.bravemex.aap.InviteFriend;
import com.bravemex.aap.MyApplication;
import com.bravemex.aap.NewHomeActivity;
import com.bravemex.aap.ProfileActivity;
import com.bravemex.aap.R;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.UpdatedProfileImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VenueFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static boolean isSuperUser = false;

    /**
     * Static, so they are shared by every instance and must be set before updateData or
     * updateMembers runs to take effect.
     */
    public static boolean isVenueOwner = false;
    public static boolean isPrivateVenue = false;
    private VenueFragmentHandler mVenueFragmentHandler;
    private TextView venueName;

    private View baseView = null;
    private ViewSwitcher mSwitcher = null;
    private ImageView favorite = null;

    TextView descLabel = null;

    private TextView edit = null;
    private TextView done = null;

    private TextView ownerTxt = null;
    private TextView passwordTxt = null;

    private EditText venue_Name = null;
    private EditText venueDesc = null;
    private EditText owner = null;
    private EditText password = null;
    private ToggleButton visibility = null;

    private LinearLayout member = null;
    private LinearLayout invite = null;
    private LinearLayout delete = null;

    /**
     * Starts false, so the first updateData leaves every venue field disabled; edit_member sets it
     * and done_member clears it, and getView reads it to show delete icons.
     */
    private boolean isEditMode = false;

    private ListView membersList = null;
    private TextView editMember = null;
    private TextView doneMember = null;

    private TextView memberCount = null;
    private TextView pendingMemberCount = null;
    private MembersAdapter objMembersAdapter = null;

    public UpdatedProfileImageLoader objProfileImageLoader = null;

    /**
     * Operation codes for handleVenueFragmentClick; DENY_REQUEST is sent both for rejecting a
     * pending request and for deleting a member.
     */
    public static final int ACCEPT_REQUEST = 105;
    public static final int DENY_REQUEST = 106;
    public static final int MEMBER_EDITING_DONE = 107;
    public static final int FAVORITE_VENUE = 108;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.venue_frg, null);
        mSwitcher = baseView.findViewById(R.id.rt_slider_venue_switcher);
        // baseView must be assigned before these calls, since both look up views in it;
        // initVenueView also finds the member-page views and fills the venue fields through
        // updateData.
        initVenueView(inflater);
        initMemberView(inflater);

        // Created here so it exists before any MembersAdapter row calls DisplayImage on it.
        objProfileImageLoader = new UpdatedProfileImageLoader(getActivity().getApplicationContext(), true, true);

        return baseView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // VenueFragmentHandler, and every operation click depends on this reference.
        mVenueFragmentHandler = (VenueFragmentHandler) activity;
    }

    /**
     * Views from both switcher pages live in baseView, so this one pass finds them all and routes
     * their clicks to onClick by view id.
     */
    private void initVenueView(LayoutInflater inflater) {
        venueName = baseView.findViewById(R.id.channelVenue);

        venue_Name = baseView.findViewById(R.id.edit_venue_name);
        descLabel = baseView.findViewById(R.id.venue_desc_label);
        venueDesc = baseView.findViewById(R.id.edit_venue_description);

        ownerTxt = baseView.findViewById(R.id.ownerTxt);
        owner = baseView.findViewById(R.id.edit_venue_owner);
        visibility = baseView.findViewById(R.id.tglprotected);

        passwordTxt = baseView.findViewById(R.id.pwdTxt);
        password = baseView.findViewById(R.id.edit_venue_password);

        member = baseView.findViewById(R.id.members);
        member.setOnClickListener(this);
        memberCount = baseView.findViewById(R.id.channelMember);
        pendingMemberCount = baseView.findViewById(R.id.pending_member_count);

        invite = baseView.findViewById(R.id.invite);
        invite.setOnClickListener(this);

        delete = baseView.findViewById(R.id.delete);
        delete.setOnClickListener(this);

        edit = baseView.findViewById(R.id.edit);
        edit.setOnClickListener(this);
        done = baseView.findViewById(R.id.done);
        done.setOnClickListener(this);

        membersList = baseView.findViewById(R.id.memberList);
        membersList.setOnItemClickListener(this);
        editMember = baseView.findViewById(R.id.edit_member);
        editMember.setOnClickListener(this);
        doneMember = baseView.findViewById(R.id.done_member);
        doneMember.setOnClickListener(this);

        favorite = baseView.findViewById(R.id.favorite);
        favorite.setOnClickListener(this);
        updateData();
    }

    private void initMemberView(LayoutInflater inflater) {
        ImageView back = baseView.findViewById(R.id.rtBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow on the member page returns to the venue page.
                mSwitcher.showPrevious();
            }
        });
    }

    /**
     * Each editable field is enabled only when the user is the owner and edit mode is on; an owner
     * outside edit mode, for example, gets disabled fields.
     */
    public void updateData() {
        venueName.setText(getString(R.string.venuenew) + ": " + App.getInstance().savedVenue.getName());
        venue_Name.setText(App.getInstance().savedVenue.getName());
        venue_Name.setEnabled(isVenueOwner && isEditMode);
        if (App.getInstance().savedVenue.getPrivateMessage() != null) {
            venueDesc.setText(App.getInstance().savedVenue.getPrivateMessage());
            venueDesc.setEnabled(isVenueOwner && isEditMode);
        } else {
            descLabel.setVisibility(View.GONE);
            venueDesc.setVisibility(View.GONE);
        }

        owner.setText(App.getInstance().savedVenue.getCreateUserNickname());
        owner.setEnabled(isVenueOwner && isEditMode);
        // The text is set first, then the owner label and field are both hidden when the creator
        // nickname is null.
        if (App.getInstance().savedVenue.getCreateUserNickname() == null) {
            owner.setVisibility(View.GONE);
            ownerTxt.setVisibility(View.GONE);
        }
        visibility.setChecked(App.getInstance().savedVenue.isPrivateVenue());
        visibility.setEnabled(isVenueOwner && isEditMode);
        // The listener is attached after setChecked, so the initial value does not trigger it; the
        // password row shows only when the toggle is checked and isPrivateVenue is true, so
        // checking it on a non-private venue keeps the row hidden.
        visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked && isPrivateVenue) {
                        passwordTxt.setVisibility(View.VISIBLE);
                        password.setVisibility(View.VISIBLE);
                    } else {
                        passwordTxt.setVisibility(View.GONE);
                        password.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // contains matches the saved venue against the list by the venue's equals; this only sets
        // the active icon, and favorite(false) restores the inactive one.
        if (MyApplication.favoriteVenues != null && MyApplication.favoriteVenues.contains(App.getInstance().savedVenue)) {
            favorite.setImageResource(R.drawable.fav_active_rt_slider);
        }
        if (isPrivateVenue)
            member.setVisibility(View.VISIBLE);

        // A private-venue owner can open the member page only outside edit mode; non-owners lose
        // the edit label altogether.
        if (isVenueOwner) {
            if (isPrivateVenue) {
                member.setEnabled(!isEditMode); // only enable when not in edit mode
            }
            if (!isEditMode)
                editMember.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }
    }

    /**
     * Counts pending requests and collects pending or denied entries. Non-owners have those
     * entries removed from the shared list; owners keep them and see a pending badge instead. The
     * list is then sorted by status and shown. Example: 5 entries with 2 pending and 1 denied give
     * a non-owner "Members (2)" and an owner "Members (5)" with badge "2".
     */
    public void updateMembers() {
        try {
            int reqPendingCount = 0;
            ArrayList<UserInfo> memberToRemove = new ArrayList<UserInfo>();
            // Entries are gathered into memberToRemove and removed after the loop, because
            // removing inside a for-each over the list would throw
            // ConcurrentModificationException.
            for (UserInfo mUserInfo : NewHomeActivity.membersOfVenue) {
                if (mUserInfo.getStatus() == MyApplication.REQUEST_PENDING || mUserInfo.getStatus() == MyApplication.REQUEST_DENIED) {
                    memberToRemove.add(mUserInfo);
                }
                if (mUserInfo.getStatus() == MyApplication.REQUEST_PENDING)
                    reqPendingCount++;

            }
            if (!isVenueOwner) {
                // This removal changes NewHomeActivity.membersOfVenue itself, so other readers of
                // that list see the reduced set too.
                if (memberToRemove.size() > 0)
                    NewHomeActivity.membersOfVenue.removeAll(memberToRemove);
            } else {
                if (reqPendingCount > 0) {
                    pendingMemberCount.setVisibility(View.VISIBLE);
                    pendingMemberCount.setText(reqPendingCount + "");
                } else {
                    pendingMemberCount.setVisibility(View.GONE);
                }
            }

            // Orders by ascending status value; Collections.sort is stable, so members with equal
            // status keep their previous relative order.
            Collections.sort(NewHomeActivity.membersOfVenue, new Comparator<UserInfo>() {
                @Override
                public int compare(UserInfo a, UserInfo b) {
                    Integer statusA = a.getStatus();
                    Integer statusB = b.getStatus();
                    return statusA.compareTo(statusB);
                }
            });

            memberCount.setText("Members (" + NewHomeActivity.membersOfVenue.size() + ")");
            // A new adapter over the same shared list is built on each call, so getView's index
            // into membersOfVenue matches the adapter's positions.
            objMembersAdapter = new MembersAdapter(getActivity(), R.layout.member_row, NewHomeActivity.membersOfVenue);
            membersList.setAdapter(objMembersAdapter);
        } catch (Exception e) {
            // Any exception is printed and swallowed, leaving the labels and list as far as they
            // had been updated.
            e.printStackTrace();
        }
    }

    /**
     * Called by the host to show the new favorite state after it handles FAVORITE_VENUE.
     */
    public void favorite(boolean isFav) {
        if (isFav)
            favorite.setImageResource(R.drawable.fav_active_rt_slider);
        else
            favorite.setImageResource(R.drawable.fav_rt_slider);
    }


    /**
     * data is null for MEMBER_EDITING_DONE and FAVORITE_VENUE; for ACCEPT_REQUEST and DENY_REQUEST
     * it holds int "requestId" and "userId".
     */
    public interface VenueFragmentHandler {
        public void handleVenueFragmentClick(int operation, Bundle data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.members:
                // Switches to the member page.
                mSwitcher.showNext();
                break;
            case R.id.invite:
                Intent intent = new Intent(getActivity(), InviteFriend.class);
                intent.putExtra("operation", InviteFriend.VENUE_INVITATION);
                intent.putExtra("venue", App.getInstance().savedVenue.getName());
                intent.putExtra("venueUrl", " https://web.chatvenue.example/" + App.getInstance().savedVenue.getVenueId());
                startActivity(intent);
                break;

            case R.id.edit_member:
                isEditMode = true;
                editMember.setVisibility(View.GONE);
                // Leaves the venue fields as they are, since updateData is not called here.
                doneMember.setVisibility(View.VISIBLE);
                // Redraws the rows so each delete icon follows isEditMode; rows not loaded yet
                // follow it when updateMembers makes the adapter.
                if (objMembersAdapter != null)
                    objMembersAdapter.notifyDataSetChanged();
                break;
            case R.id.done_member:
                isEditMode = false;
                editMember.setVisibility(View.VISIBLE);
                doneMember.setVisibility(View.GONE);
                if (objMembersAdapter != null)
                    objMembersAdapter.notifyDataSetChanged();
                // The host is told only after the rows are redrawn without delete icons.
                mVenueFragmentHandler.handleVenueFragmentClick(MEMBER_EDITING_DONE, null);
                break;

            case R.id.favorite:
                mVenueFragmentHandler.handleVenueFragmentClick(FAVORITE_VENUE, null);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getView tags each row with its UserInfo, so the tapped row's tag names the member whose
        // profile opens.
        UserInfo mUserInfo = (UserInfo) view.getTag();
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("userId", mUserInfo.getUserId());
        intent.putExtra("conversationId", 0);
        intent.putExtra("otheruser", true);
        getActivity().startActivity(intent);
    }

    private Bundle getUpdatedVenueData() {
        Bundle bundle = new Bundle();
        bundle.putString("venueName", venue_Name.getText().toString());
        bundle.putString("description", venueDesc.getText().toString());
        if (password.getVisibility() == View.VISIBLE && password.getText() != null) {
            bundle.putString("password", password.getText().toString());
            bundle.putBoolean("changePassword", true);
        } else {
            if (password.getText() != null)
                bundle.putString("password", password.getText().toString());
            bundle.putBoolean("changePassword", false);
        }
        bundle.putBoolean("privateVenue", visibility.isChecked());
        return bundle;
    }

    /**
     * Reads members from NewHomeActivity.membersOfVenue by position rather than through getItem;
     * this matches only while that list is the one passed to the constructor.
     */
    private class MembersAdapter extends ArrayAdapter<UserInfo> {
        LayoutInflater inflater = null;
        View rowview = null;

        public MembersAdapter(Context context, int textViewResourceId, List<UserInfo> objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, so all of its views and listeners
            // below must be reset for the new member.
            if (convertView == null)
                rowview = inflater.inflate(R.layout.member_row, null);
            else
                rowview = convertView;

            final UserInfo objMember = NewHomeActivity.membersOfVenue.get(position);
            ImageView profilePic = (ImageView) rowview.findViewById(R.id.member_pic);
            // The placeholder is set before loading so a recycled row does not keep showing the
            // previous member's picture.
            if (objMember.isUserProfilePicAvail()) {
                profilePic.setImageResource(R.drawable.rt_profile);
                objProfileImageLoader.DisplayImage(objMember.getObjProfileImageMedia().getKeyname() + "", profilePic, 50,
                        R.drawable.rt_profile);
            } else {
                profilePic.setImageResource(R.drawable.rt_profile);
            }

            TextView name = (TextView) rowview.findViewById(R.id.member_name);
            name.setText(objMember.getFirstname());

            TextView accept = (TextView) rowview.findViewById(R.id.accept);

            ImageView reject = (ImageView) rowview.findViewById(R.id.reject);
            // Listeners are rebound on every call because a recycled row may now show another
            // member; each captures the final objMember for this position.
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("requestId", objMember.getRequestedId());
                    data.putInt("userId", objMember.getUserId());
                    mVenueFragmentHandler.handleVenueFragmentClick(ACCEPT_REQUEST, data);
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("requestId", objMember.getRequestedId());
                    data.putInt("userId", objMember.getUserId());
                    mVenueFragmentHandler.handleVenueFragmentClick(DENY_REQUEST, data);

                }
            });
            // Tapping this icon sends DENY_REQUEST, the same operation as rejecting a pending
            // request.
            ImageView deleteMember = (ImageView) rowview.findViewById(R.id.delete);
            deleteMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("requestId", objMember.getRequestedId());
                    data.putInt("userId", objMember.getUserId());
                    mVenueFragmentHandler.handleVenueFragmentClick(DENY_REQUEST, data);
                }
            });

            // row controls show only on other users' rows
            if (objMember.getUserId() != App.getInstance().getProfile().getUserId()) {
                // Accept and reject show only for pending requests, and delete only in edit mode;
                // a pending member in edit mode therefore shows all three.
                if (objMember.getStatus() == MyApplication.REQUEST_PENDING) {
                    accept.setVisibility(View.VISIBLE);
                    reject.setVisibility(View.VISIBLE);
                } else {
                    accept.setVisibility(View.GONE);
                    reject.setVisibility(View.GONE);
                }
                if (isEditMode) {
                    deleteMember.setVisibility(View.VISIBLE);
                } else {
                    deleteMember.setVisibility(View.GONE);
                }
            } else {
                accept.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                deleteMember.setVisibility(View.GONE);
            }

            // Read back by onItemClick to find the member for a tapped row.
            rowview.setTag(objMember);
            return rowview;
        }
    }

}
