package com.bravemex.aap;

import android.app.Activity;

/**
 * TEMP shell until the screen is written.
 */
public class PhotoSlider extends Activity {}
