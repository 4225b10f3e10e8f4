package com.fennera.ghostcamera;

/**
 * The colour picker of a drawing tool; ImageEdit only declares a field of this type.
 */
public class ColorPicker
{
}
