/*
 * Extends the platform MediaPlayer to notify a single registered listener just before release.
 */
package com.bravemex.aap;

public class MediaPlayer extends android.media.MediaPlayer
{

	public interface onReleaseLinstner
	{
		void onRelease(MediaPlayer player);
	}

	private onReleaseLinstner listner;

	void setOnReleaseLintner(onReleaseLinstner listner)
	{
		this.listner = listner;
	}

	@Override
	public void release()
	{
		if (listner != null)
		{
			// The listener runs before super.release(), while the player is still valid.
			listner.onRelease(this);
		}
		super.release();
	}
}
