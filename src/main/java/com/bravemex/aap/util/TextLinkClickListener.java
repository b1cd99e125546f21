/*
 * One method gets the tapped text, the other only the tapped view.
 */
package com.bravemex.aap.util;

import android.view.View;

/**
 * Told when a link or a clickable span inside a feed text is tapped.
 */
public interface TextLinkClickListener {
	void onTextLinkClick(View textView, String clickedString);

	void onSpanClick(View widget);
}
