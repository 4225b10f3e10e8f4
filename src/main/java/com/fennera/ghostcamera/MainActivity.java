package com.fennera.ghostcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The launcher: asks for a photo from the media store and opens ImageEdit on it.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK) {
			Intent edit = new Intent(this, ImageEdit.class);
			edit.putExtra("image", data.getData());
			edit.putExtra("camera", false);
			startActivity(edit);
		}
		finish();
	}
}
