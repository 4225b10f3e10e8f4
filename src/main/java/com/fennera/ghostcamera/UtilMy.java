package com.fennera.ghostcamera;

/**
 * Shared tables. moustachelarge holds the ghost drawables in the order of image_edit's hlay
 * thumbnails.
 */
public class UtilMy
{
	public static int[] moustachelarge = { R.drawable.ghost1, R.drawable.ghost2, R.drawable.ghost3 };
}
