/*
 * Adds only the abstract closeActivity to Activity; no state or behaviour is shared.
 */
package com.bravemex.aap.base;

import android.app.Activity;

/**
 * A screen that can be told to close; each screen sets its own result when it does.
 */
public abstract class BaseActivity extends Activity {

	public abstract void closeActivity();
}
