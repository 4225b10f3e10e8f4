/*
 * Robolectric tests of the launcher: they take the pick intent MainActivity starts for a result,
 * feed it a result, and check what it starts next and that it finishes either way.
 */
package com.fennera.ghostcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void thePickedPhotoOpensInTheEditor() throws Exception {
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri photo = Uri.fromFile(ImageEditTest.photoFile(100, 200));
		// A RESULT_OK result with a file URI starts the editor with that URI in the "image" extra;
		// the 470 height shows the editor decodes and scales it.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(start.isFinishing());
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(photo, edit.getParcelableExtra("image"));
		assertEquals(470, ImageEditTest.photoShown(ImageEditTest.open(edit)).getHeight());
	}

	@Test
	public void aCancelledPickJustFinishes() {
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A cancelled pick with null data still finishes, and no editor intent follows the pick.
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
		assertEquals("the pick is the last start", Intent.ACTION_PICK, shadowOf(start).getNextStartedActivity().getAction());
	}
}
