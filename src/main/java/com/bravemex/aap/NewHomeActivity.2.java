package com.bravemex.aap;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.DrawerItem;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.Logger;
import com.bravemex.aap.util.PhotoUtil;
import com.bravemex.aap.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Home screen for the saved venue. It also routes the results of image, conversation, venue and
 * channel screens started from here.
 */
public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update,
        LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener,
        VenueFragment.VenueFragmentHandler {

    /**
     * Static, so it is shared by every instance. A value of 1 makes the next onRestart rebuild the
     * channel drawer.
     */
    public static int reload = 0;
    /**
     * Sent as the "id" extra with every new-conversation intent started here.
     */
    private static int channelID = -1;
    public static boolean isFav = false;

    private TextView userNamenew;
    /**
     * Static list of venue ids as strings, replaced in onStart from loadArray.
     */
    static List<String> sKey = new ArrayList<>();

    PopupWindow popup = null;

    public TextView titletxt;
    private ArrayList<Channel> channels = null;
    private TextView userName = null;
    private Venue selectedVenue = null;
    private Channel selectedChannel = null;
    private boolean isFirstTime = true;
    private Timer settingTimer = null;
    private NotificationTask objNotificationTask = null;
    private ToggleButton feedChannelTgl = null;
    private ArrayList<Conversation> venueFeeds = null;
    private FollowUPAction objFollowUPAction = null;
    private boolean isInFront = false;
    public boolean isFirstTime_Venue = false;

    protected void onStart() {

        super.onStart();
        try {
            FlurryAgent.onStartSession(this,
                    "YOUR_FLURRY_API_KEY");
            // for loggin module
            FlurryAgent.logEvent("Home");

            feedChannelTgl.setVisibility(View.GONE);
            titletxt.setVisibility(View.VISIBLE);
            String title = App.getInstance().savedVenue.getName();
            // Long venue names are cut to 18 characters plus "...". A 25-character name shows as
            // 21 characters.
            if (title.length() > 18) {
                title = App.getInstance().savedVenue.getName().substring(0, 18)
                        + "...";
            }
            titletxt.setText("" + title);


            // Runs once per instance, and not when a reload is pending. isFirstTime_Venue is set
            // first so later onStart calls skip this block.
            if (reload != 1 && isFirstTime_Venue!=true) {
                isFirstTime_Venue=true;
                sKey = loadArray(getApplicationContext());

                if (App.getInstance().savedVenue != null
                        && App.getInstance().savedVenue.isIschannelView()) {
                    // channel view: keep the first-time flag
                } else if (sKey.contains(App.getInstance().savedVenue.getVenueId()
                        + "")) {
                    // venue already stored: keep the first-time flag
                } else {
                    // isFirstTime is cleared only when the venue is not in channel view and its id
                    // is not in sKey. The id is compared as a string because sKey holds strings.
                    isFirstTime = false;

                }

            }

            // True only between a completed onStart and onStop.
            isInFront = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onStop() {
        super.onStop();
        try {
            FlurryAgent.onEndSession(this); // for loggin module
            SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            int venueId = 0;

            // The profile's venue takes precedence over savedVenue. 0 is stored when neither
            // exists.
            if (App.getInstance().getProfile().getVenue() != null)
                venueId = App.getInstance().getProfile().getVenue().getVenueId();
            else if (App.getInstance().savedVenue != null)
                venueId = App.getInstance().savedVenue.getVenueId();

            edit.putInt("venueId", venueId);

            // commit writes synchronously. getPreferences is private to this activity.
            edit.commit();
            // Kept in MyApplication.appVenue so that onRestart can put it back into savedVenue.
            if (App.getInstance().savedVenue != null)
                MyApplication.appVenue = App.getInstance().savedVenue;

            isInFront = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRestart() {
        super.onRestart();
        // A pending reload rebuilds drawer items 4 and 5 from copies of the channel lists. reload
        // is then reset, so only one restart does this.
        if (reload == 1) {
            callHomeTask_Rset();

            ((DrawerItem) DrawerBaseActivity.items.get(4)).setChildItem(
                    new ArrayList<>(MyApplication.myOwnChannels));
            ((DrawerItem) DrawerBaseActivity.items.get(5)).setChildItem(
                    new ArrayList<>(MyApplication.subscribedChannels));
            objLeftSliderMenu.mAdapter.notifyDataSetChanged();

            reload = 0;
        } else {

            try {
                // Relies on Venue equality. A failure here leaves isFav as it was.
                isFav = MyApplication.favoriteVenues.contains(App.getInstance().savedVenue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (MyApplication.appVenue != null) {
                App.getInstance().savedVenue = MyApplication.appVenue;

            }
            if (userName != null && userNamenew != null) {
                String name = App.getInstance().getProfile().getUserName().trim();

                // Falls back to the nickname when the trimmed user name is empty, and to "Guest"
                // when there is no nickname.
                if (name == null || name.length() == 0 || name.equals(" ")) {
                    name = App.getInstance().getProfile().getNickname();
                }



                if (name != null) {
                    userName.setText(getString(R.string.hi) + " " + name);
                    userNamenew.setText(getString(R.string.hi) + " " + name);
                } else {
                    userName.setText(getString(R.string.hi) + " Guest");
                    userNamenew.setText(getString(R.string.hi) +" " + "Guest");
                }
            }

        }
    }

    public void onBackPressed() {
        // Dismisses the popup before the activity goes away, so its window is not left attached.
        if (popup != null) {
            popup.dismiss();
        }
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {

            // Back from a super venue returns to its parent venue, restarts, and consumes the
            // event. Otherwise the activity finishes and false is returned.
            if (App.getInstance().savedVenue != null
                    && App.getInstance().savedVenue.isSuperVenue()
                    && App.getInstance().superVenueParent != null) {

                App.getInstance().savedVenue = App.getInstance().superVenueParent;
                App.getInstance().superVenueParent = null;
                App.getInstance().restart(NewHomeActivity.this, 0);
                retVal = true;

            }else
            {
                finish();
            }



        }
        // Keys other than back return false and are left to default handling.
        return retVal;
    }


    protected void onDestroy() {
        super.onDestroy();
        if (objNotificationTask != null) {
            objNotificationTask.cancel();
            objNotificationTask = null;
        }

        if (settingTimer != null) {
            settingTimer.cancel();
            settingTimer = null;
        }



        // Unregisters only while the field is set, and clears it so a second unregister cannot
        // happen.
        if (objFollowUPAction != null) {
            unregisterReceiver(objFollowUPAction);
            objFollowUPAction = null;

        }


    }

    private Uri imageUri = null;
    private Uri image = null;
    private String currentFileName = null;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 13:
                if (resultCode == RESULT_OK) {
                    Logger.printLog(5,
                            "CAMERA_ACTION_REQUEST_CODE");
                    // Forwards the returned extras to NewConversation. A missing imageUri becomes
                    // the string "null" through String.valueOf.
                    Bundle extra = data.getExtras();
                    Intent imagedata = new Intent(NewHomeActivity.this,
                            NewConversation.class);
                    imagedata.putExtra("imagePath",
                            extra.getString("imagePath"));
                    imagedata.putExtra("currentFileName",
                            extra.getString("currentFileName"));
                    imagedata.putExtra("imageUri",
                            String.valueOf(extra.get("imageUri")));
                    imagedata.putExtra("calledFrom", 1);
                    imagedata.putExtra("audioname",
                            extra.getString("audioname"));
                    imagedata.putExtra("talking", extra.getBoolean("talking"));
                    imagedata.putExtra("id", channelID);
                    startActivityForResult(imagedata,
                            91);
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    try {

                        // The picked image is copied into the app folder first. Orientation checks
                        // and shrinking then work on that local file.
                        image = data.getData();

                        if (image != null) {

                            InputStream inStream = getContentResolver()
                                    .openInputStream(image);
                            String currentFileName = com.bravemex.aap.util.ImageFileManipulation
                                    .getFileName() + ".jpeg";
                            imageName = "/sdcard/.BraveMex/" + currentFileName;
                            OutputStream outStream = new FileOutputStream(
                                    new File(imageName));
                            // Copy the picked image into the app folder.
                            Utils.CopyStream(inStream, outStream);
                            outStream.close();
                            if (inStream != null)
                                inStream.close();


                            try {
                                InputStream fileInputStream;
                                // A file Uri for the copy, so orientation and decoding read the
                                // local file rather than the content Uri.
                                Uri imgUri = Uri.fromFile(new File(imageName));

                                String orrientation = PhotoUtil.getImageOrientation(imgUri);
                                fileInputStream = getContentResolver().openInputStream(imgUri);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inTempStorage = new byte[16 * 1024];

                                // Bounds-only pass: fills outHeight/outWidth without allocating
                                // pixels. It reads a separate FileInputStream so fileInputStream
                                // is still unread for the real decode below.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeStream(new FileInputStream(imgUri.getPath()), null,
                                        options);

                                int MAX_IMAGE_SIZE = 640;
                                int scale = 1;
                                if (options.outHeight > MAX_IMAGE_SIZE
                                        || options.outWidth > MAX_IMAGE_SIZE) {
                                    // Picks a power-of-two sample size nearest on a log scale to
                                    // the ratio that brings the longer side to 640. For a longest
                                    // side of 2560: 640/2560 = 0.25, and log(0.25)/log(0.5) = 2,
                                    // so the scale is 4. For 1800: the ratio 0.356 gives 1.49,
                                    // which rounds to 1, so the scale is 2 and the decoded side is
                                    // 900, still above 640.
                                    scale = (int) Math.pow(
                                            2,
                                            (int) Math.round(Math.log(MAX_IMAGE_SIZE
                                                    / (double) Math.max(options.outHeight,
                                                    options.outWidth))
                                                    / Math.log(0.5)));
                                }

                                BitmapFactory.Options o2 = new BitmapFactory.Options();
                                o2.inSampleSize = scale;
                                o2.inPurgeable = true;

                                o2.outHeight = 480;
                                o2.outWidth = 640;
                                Bitmap ret = BitmapFactory.decodeStream(
                                        fileInputStream, null, o2);

                                // The decoded bitmap exists only to check orientation. It is
                                // recycled straight away, and any rotation is applied to the file
                                // at imgUri.
                                boolean rotate = PhotoUtil.checkOrrintation(orrientation, ret);
                                ret.recycle();
                                if (rotate) {
                                    PhotoUtil.rotate(imgUri, 90, NewHomeActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            shrinkBitmap(
                                    imageName,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_WIDTH_TO_UPLOAD,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_HEIGHT_TO_UPLOAD);
                        }

                        Intent intent = new Intent(NewHomeActivity.this, NewConversation.class);
                        intent.putExtra("imagePath", imageName);
                        intent.putExtra("currentFileName", currentFileName);
                        intent.putExtra("imageUri",
                                Uri.fromFile(new File(imageName)).toString());
                        intent.putExtra("calledFrom", 1);
                        intent.putExtra("audioname", "");
                        intent.putExtra("talking", false);
                        intent.putExtra("id", channelID);
                        startActivityForResult(intent,
                                91);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 91:
                if (resultCode == RESULT_OK) {
                    // With feed items present, only newer items after the first item's timestamp
                    // are fetched. Otherwise the whole feed for the saved venue is loaded.
                    if (venueFeeds != null && venueFeeds.size() > 0) {
                        refreshFeed("new", venueFeeds.get(0).getTimestamp());

                    } else {
                        new FeedTask()
                                .execute(new Integer[]{App.getInstance().savedVenue
                                        .getVenueId()});
                    }
                }
                break;
            // OK goes to home, cancel closes the screen, and any other result does nothing.
            case 4:
                if (resultCode == RESULT_OK) {
                    goToHome();
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case 115:
                if (resultCode == RESULT_OK) {
                    selectedVenue = App.getInstance().savedVenue;

                    // A password-protected venue with no stored password closes the screen instead
                    // of checking access.
                    if (selectedVenue != null
                            && selectedVenue.getIsPasswordProtected()) {
                        String password = App
                                .getInstance()
                                .getVenuePassword(selectedVenue.getVenueId() + "");
                        if (password == null) {
                            finish();
                        } else {
                            new VenueAccessStatus(false).execute();
                        }
                    } else {
                        new VenueAccessStatus(false).execute();
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    try {
                        if (data != null && data.getData() != null) {

                            image = data.getData();

                        } else {
                            image = imageUri;
                        }
                        // Uses the returned data Uri when there is one, and otherwise the stored
                        // imageUri. Nothing happens when both are null.
                        if (image != null) {

                            try {
                                InputStream fileInputStream;

                                String orrientation = PhotoUtil.getImageOrientation(image);
                                fileInputStream = NewHomeActivity.this.getContentResolver()
                                        .openInputStream(image);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inTempStorage = new byte[16 * 1024];

                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeStream(new FileInputStream(image.getPath()), null,
                                        options);

                                int MAX_IMAGE_SIZE = 640;
                                int scale = 1;
                                if (options.outHeight > MAX_IMAGE_SIZE
                                        || options.outWidth > MAX_IMAGE_SIZE) {
                                    scale = (int) Math.pow(
                                            2,
                                            (int) Math.round(Math.log(MAX_IMAGE_SIZE
                                                    / (double) Math.max(options.outHeight,
                                                    options.outWidth))
                                                    / Math.log(0.5)));
                                }

                                BitmapFactory.Options o2 = new BitmapFactory.Options();
                                o2.inSampleSize = scale;
                                o2.inPurgeable = true;

                                o2.outHeight = 480;
                                o2.outWidth = 640;
                                Bitmap ret = BitmapFactory.decodeStream(
                                        fileInputStream, null, o2);

                                boolean rotate = PhotoUtil.checkOrrintation(orrientation, ret);
                                ret.recycle();
                                if (rotate) {
                                    PhotoUtil.rotate(image, 90, NewHomeActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            shrinkBitmap(imageName,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_WIDTH_TO_UPLOAD,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_HEIGHT_TO_UPLOAD);
                            openPostConversation();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    try {
                        if (data != null) {
                            int clickedPosition = data.getExtras().getInt(
                                    "position");
                            int noOfInterections = data.getExtras().getInt(
                                    "size");
                            // Updates the item at the returned position with its message count and
                            // like state. A null list or a bad position is caught and leaves the
                            // feed unchanged.
                            venueFeeds.get(data.getExtras().getInt("position"))
                                    .setNumMessages(
                                            data.getExtras()
                                                    .getInt("size"));
                            venueFeeds
                                    .get(data.getExtras().getInt("position"))
                                    .setLike(
                                            data.getExtras().getBoolean(
                                                    "selectedConversation"));

                        }
                    } catch (Exception e) {
                        // the feed item is left unchanged
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled conversation screen reloads the whole feed.
                    new FeedTask()
                            .execute(new Integer[]{App.getInstance().savedVenue
                                    .getVenueId()});
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // savedChanel must be set before initChannelList and before its channel id is
                    // read below.
                    App.getInstance().savedChanel = selectedChannel;
                    initChannelList();
                    // The conversation list opens only when a channel list exists. CLEAR_TOP
                    // reuses an existing instance instead of stacking another.
                    if (channels != null) {
                        Intent intent1 = new Intent(NewHomeActivity.this,
                                ReadConversationsActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
                        intent1.putExtra("home", true);
                        intent1.putExtra("Channels", channels);
                        startActivityForResult(intent1,
                                105);

                    }
                }
                break;
            case 105:
                // Result code 1 switches the feed/channel toggle on if it is off.
                if (resultCode == 1) {
                    if (!feedChannelTgl.isChecked()) {
                        feedChannelTgl.setChecked(true);

                    }
                }
                break;

            case 111:
                if (resultCode == RESULT_OK) {
                    new CheckAccessStatusTask().execute();
                }
                break;

            case 11:
                if (resultCode == RESULT_OK) {
                    goToHome();
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }

                break;

        }
    }

    private String imageName;

    /**
     * Overwrites the file in place with a downscaled JPEG whose quality is 100 times
     * IAMGE_COMPRESSION_RATIO. It decodes twice: first only the bounds, to pick inSampleSize, then
     * the pixels.
     */
    public void shrinkBitmap(String file, int width, int height)
            throws FileNotFoundException {

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

        // The ratios round up, so the result never exceeds the target. For 3000x2000 against
        // 800x600, ceil(2000/600) = 4 and ceil(3000/800) = 4, so the image is sampled by 4.
        // BitmapFactory may round a non-power-of-two sample size down.
        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
                / (float) height);
        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
                / (float) width);

        // When both ratios are 1 or less, inSampleSize keeps its default and the image is decoded
        // at full size.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }

        // This must be reset, or the second decode would again return only bounds and no bitmap.
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

        bmp.compress(
                Bitmap.CompressFormat.JPEG,
                (int) (100.0 * com.bravemex.aap.util.ImageFileManipulation.IAMGE_COMPRESSION_RATIO),
                new FileOutputStream(file));

    }

    /**
     * image must be non-null here; it is called only after that check. Unlike the other image
     * paths, no audio extras are sent.
     */
    private void openPostConversation() {
        Intent intent = new Intent(NewHomeActivity.this, NewConversation.class);
        intent.putExtra("imagePath", imageName);
        intent.putExtra("currentFileName", currentFileName);
        intent.putExtra("imageUri", image.toString());
        intent.putExtra("calledFrom", 1);
        intent.putExtra("id", channelID);
        startActivityForResult(intent,
                91);
    }


}
