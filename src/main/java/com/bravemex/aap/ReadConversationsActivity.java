package com.bravemex.aap;

import android.app.Activity;
import android.os.Parcelable;

/**
 * TEMP shell until the screen is written.
 */
public class ReadConversationsActivity extends Activity {
	public static Parcelable state;
	public static final String FOLLOW_UP_ACTION = "com.bravemex.aap.follow_up_action";
}
