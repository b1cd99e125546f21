package com.bravemex.aap;

import android.app.Activity;
import android.os.Parcelable;

/**
 * TEMP shell until the screen is written.
 */
public class PrivateConversationActivity extends Activity {
	public static Parcelable state;
}
