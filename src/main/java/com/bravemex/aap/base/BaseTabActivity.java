/*
 * Adds only the abstract closeActivity to the deprecated TabActivity, whose warnings the
 * annotation silences.
 */
package com.bravemex.aap.base;

import android.app.TabActivity;

/**
 * A tab screen that can be told to close, like BaseActivity.
 */
@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends TabActivity {

	public abstract void closeActivity();
}
