package com.fennera.ghostcamera;

import android.content.Context;
import android.view.View;

/**
 * A drawing overlay. Undo and redo read the category it was made for.
 */
public class SignatureView extends View
{
	private final int selectedCategory;

	public SignatureView(Context context, int selectedCategory) {
		super(context);
		this.selectedCategory = selectedCategory;
	}

	public int getSelectedCategory() {
		return selectedCategory;
	}
}
