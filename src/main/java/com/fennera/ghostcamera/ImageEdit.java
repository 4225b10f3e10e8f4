/*
 * Activity that shows one photo and lets the user stack ghost overlays on it, then save, share or
 * discard the result. The photo comes from an image Uri extra, a bitmap extra or the launching
 * intent's data. It is decoded, scaled to the display and placed as child 0 of the container jay.
 * Each tapped thumbnail adds a SandboxView above it and appends it to draggableviews, so overlay i
 * sits at child i+1. Undo moves the top child to unDoneViews and redo puts it back. Save, share
 * and back flatten jay through its drawing cache, and these actions, startup and thumbnail taps
 * each load an interstitial ad.
 */
package com.fennera.ghostcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ImageEdit extends Activity
{
	/**
	 * Path of the last file written by saveImageToSDCard; being static, it is shared by every
	 * instance of this activity.
	 */
	private static File imageFile;
	private Bitmap main;
	/**
	 * Container holding the base image at child 0 with the overlays above it; its drawing cache is
	 * what save, share and back write out.
	 */
	private RelativeLayout jay;
	public final int CATEGORY_ID = 0;
	private Bitmap text;
	private ColorPicker colorPickerDialog;
	private int viewCount;
	private Context mContext;
	private int selectedCategory=0;
	private boolean isInitialized = false;
	private Bitmap funItem;
	/**
	 * Set from the category of the view most recently undone or redone.
	 */
	private int selectionId;
	private RelativeLayout rootedit;
	/**
	 * Set when the image came from the intent's data rather than an extra; convertBitmap reads it
	 * to choose how to open the Uri, then clears it.
	 */
	public boolean isOutSide=false;
	private boolean fromCamera=false;
	/**
	 * Overlays in the order they were added; the delete dialog's grid is built from this list.
	 */
	private ArrayList<View> draggableviews = new ArrayList<View>();
	/**
	 * Views removed by undo, used as a stack: redo takes the last one.
	 */
	private ArrayList<View> unDoneViews = new ArrayList<View>();
	private int selectedColor =Color.BLACK;

	@Override
protected void onCreate(Bundle savedInstanceState)
{
		setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	super.onCreate(savedInstanceState);
	setContentView(R.layout.image_edit);
	// getPreferences uses a preferences file tied to this activity, so the flag is kept apart from
	// other activities' preferences.
	SharedPreferences pref = ImageEdit.this.getPreferences(MODE_PRIVATE);
	SharedPreferences.Editor ed = pref.edit();
	ed.putBoolean("shortcut", true);
	ed.commit();
	mContext = this;
	InterstitialAd interstitialAd = new InterstitialAd(this);
	loadInterstitial(interstitialAd, new OpenAdListener(this, interstitialAd));
	LinearLayout hLay = findViewById(R.id.hlay);
	// Each child of hlay is a thumbnail, and its position picks the overlay image from
	// UtilMy.moustachelarge, so the child order must match that array.
	for(int i = 0;i<hLay.getChildCount();i++){
	// Final copy of the loop index so the click listener can capture it.
	final int index = i;
	ImageView ghost = (ImageView)hLay.getChildAt(i);
	ghost.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			InterstitialAd interstitialAd = new InterstitialAd(ImageEdit.this);
			loadInterstitial(interstitialAd, new GhostAdListener(this, interstitialAd));
			Bitmap bic = BitmapFactory.decodeResource(getResources(), UtilMy.moustachelarge[index]);
			SandboxView sandboxView = new SandboxView(ImageEdit.this, bic,index);
			// Clicks only arrive after onCreate returns, and by then jay has been assigned below.
			jay.addView(sandboxView);
			draggableviews.add(sandboxView);
			viewCount++;
			funItem = bic;
		}
		
	});
	}
	jay = findViewById(R.id.jay);
	Uri u = getIntent().getParcelableExtra("image");
	Bitmap b1 = getIntent().getParcelableExtra("bitmap");
	fromCamera = getIntent().getBooleanExtra("camera", false);
	// With neither extra present, the image Uri is taken from the intent data instead.
	if (u == null && b1 == null) {
		u = getIntent().getData();
		isOutSide=true;
	}
	// Any failure here is caught below: a toast is shown and the controls are left without
	// listeners. Examples are an unreadable Uri, or a bitmap that fails to decode and reaches
	// getResizedBitmap as null.
	try {
		if (b1 == null) {
			main = convertBitmap(u);
		} else {
			main = b1;
		}
		new SandboxView(this,main,100);
		ImageView mainView = new ImageView(this);
		mainView.setImageBitmap(main);
		jay.addView(mainView);
		// Sizing jay to the image and centring it makes the drawing cache used by save and share
		// cover exactly the photo area.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(main.getWidth(),main.getHeight());
		lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		jay.setLayoutParams(lp);
		drawcontrols();
		drawCategories();
	} catch (Exception e) {
		Toast.makeText(ImageEdit.this,
				"Problem with the selected image please select another image.", Toast.LENGTH_SHORT)
				.show();

	}

}

public void comingsoonDailog(){
	new AlertDialog.Builder(this)
    .setTitle("Face Changer Pro")
    .setMessage("Available in next update for free. Stay tuned.. :)")
    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) { 
          dialog.dismiss();
        } 
     })
    .setIcon(R.drawable.ic_launcher)
     .show();
}
/**
 * Renders text onto a transparent ARGB bitmap just large enough for it. Ascent is negative, so the
 * baseline sits at -ascent and the height adds the descent. With ascent -20.3 and descent 5.2,
 * baseline is (int)20.8 = 20 and height is (int)25.7 = 25. An empty string gives width 0, which
 * Bitmap.createBitmap rejects.
 */
@SuppressLint("NewApi")
public Bitmap textAsBitmap(String text, float textSize, int textColor) {
    Paint paint = new Paint();
    paint.setTextSize(textSize);
    paint.setColor(textColor);
    paint.setTextAlign(Paint.Align.LEFT);
    float baseline = (int) (-paint.ascent() + 0.5f);
    int width = (int) (paint.measureText(text) + 0.5f);
    int height = (int) (baseline + paint.descent() + 0.5f);
    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(image);
    canvas.drawText(text, 0, baseline, paint);
    return image;
}



@SuppressLint("NewApi")
public void drawCategories() {
	
}

/**
 * Resolves a content Uri to a file path through the DATA column of the first row of the query.
 * When the resolver returns no cursor, the Uri's own path is used instead.
 */
private String getRealPathFromURI(Uri contentURI) {

	String result;
	Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	if (cursor == null) { 
		result = contentURI.getPath();
	} else { 
		cursor.moveToFirst(); 
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
		result = cursor.getString(idx);
		cursor.close();
	}
	return result;
}


/**
 * Loads the interstitial with the app's ad unit; the listener shows it once it has loaded.
 */
private void loadInterstitial(InterstitialAd interstitialAd, AdListener listener) {
	interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
	interstitialAd.setAdListener(listener);
	interstitialAd.loadAd(new AdRequest.Builder().build());
}

/**
 * Converts radians to degrees; for example, π/2 gives 90.
 */
private static float getDegreesFromRadians(final float radians) {
    return (float) (radians * (180.0 / Math.PI));
}


/**
 * Wires the share, save, undo, redo and delete buttons; onCreate calls it once, after the base
 * image is in jay.
 */
private void drawcontrols()
{
	ImageView share = findViewById(R.id.share);
	ImageView save = findViewById(R.id.save);
	ImageView undo = findViewById(R.id.undo);
	ImageView redo = findViewById(R.id.redo);

	ImageView delete = findViewById(R.id.delete);
	undo.setOnClickListener(new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0) {
			// Child 0 is the base image, so undo only acts when at least one overlay sits above
			// it.
			if(jay.getChildCount()>1){
				View drawableView = jay.getChildAt(jay.getChildCount()-1);
				if(drawableView instanceof SignatureView){
					SignatureView sb = (SignatureView)drawableView;
					selectionId = sb.getSelectedCategory();
				}
				if(drawableView instanceof SandboxView){
					SandboxView sb = (SandboxView)drawableView;
					selectionId = sb.getSelectedCategory();
				}
				// Keeping the view object itself lets redo re-add the same view.
				unDoneViews.add(drawableView);
				jay.removeViewAt(jay.getChildCount() - 1);
				draggableviews.remove(jay.getChildCount() - 1);
				jay.invalidate();
				viewCount--;
			}
		}
	});
	
	redo.setOnClickListener(new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0) {
			// Redo puts the most recently undone view back on top of jay and pops it from the
			// stack; with nothing undone it does nothing.
			if(unDoneViews.size()>0){
				View drawableView = unDoneViews.get(unDoneViews.size()-1);
				if(drawableView instanceof SignatureView){
					SignatureView sb = (SignatureView)drawableView;
					selectionId = sb.getSelectedCategory();
				} 
				if(drawableView instanceof SandboxView){
				SandboxView sb = (SandboxView)drawableView;
				selectionId = sb.getSelectedCategory();
			}
				jay.addView(drawableView);
				draggableviews.add(drawableView);
				unDoneViews.remove(unDoneViews.size()-1);
				viewCount++;
				jay.invalidate();
			}
		}
	});

	delete.setOnClickListener(new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0) {
			
			// With more than one overlay the user picks which one to remove from a grid. With
			// exactly one, it is removed directly from both jay and draggableviews.
			if(jay.getChildCount()>2){
				final Dialog d = createDeleteThumsDialog();
				d.show();
			}else{
				if(jay.getChildCount()>1){
					draggableviews.remove(0);
					jay.removeViewAt(jay.getChildCount() - 1);
					jay.invalidate();
				}
			}
		}
	});
	save.setOnClickListener(new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0) {
			InterstitialAd interstitialAd = new InterstitialAd(ImageEdit.this);
			loadInterstitial(interstitialAd, new SaveAdListener(this, interstitialAd));
			// Enabling the cache makes getDrawingCache return jay rendered with all its overlays.
			// Disabling it afterwards discards that bitmap, so the next capture reflects later
			// edits.
			jay.setDrawingCacheEnabled(true);
			Bitmap save = jay.getDrawingCache();
			boolean success = saveImageToSDCard(save);
			if (success) {
				Toast.makeText(ImageEdit.this, "Saved successfully", Toast.LENGTH_SHORT).show();

			}
			jay.setDrawingCacheEnabled(false);

		}
	});

	share.setOnClickListener(new View.OnClickListener()
	{
		// Shadows the activity's static imageFile, so sharing never changes the path recorded by
		// save.
		private File imageFile;

		public void onClick(View arg0)
		{
			InterstitialAd interstitialAd = new InterstitialAd(ImageEdit.this);
			loadInterstitial(interstitialAd, new ShareAdListener(this, interstitialAd));
			jay.setDrawingCacheEnabled(true);
			Bitmap save = jay.getDrawingCache();
			// When external storage can't be written, nothing is shared and no message is shown.
			File sdCardFile = Environment.getExternalStorageDirectory();
			if (sdCardFile.canWrite()) {
				File viewerFile = new File(sdCardFile, "Face Changer Pro");
				viewerFile.mkdirs();
				// A single fixed file is reused: any earlier copy is deleted and rewritten on
				// every share.
				imageFile = new File(viewerFile, "FaceChangerPro.png");
				if (imageFile.exists()) {
					imageFile.delete();
				}
				try {
					imageFile.createNewFile();
					FileOutputStream fileStream = new FileOutputStream(imageFile);
					// PNG is lossless, so the quality value 100 has no effect.
					save.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
					fileStream.close();
					// The file Uri goes as EXTRA_STREAM to whichever app handles ACTION_SEND for
					// images.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/*");
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
					startActivity(i);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(ImageEdit.this, "Problem sharing the image.", Toast.LENGTH_SHORT).show();
				}
			}
			jay.setDrawingCacheEnabled(false);
		}
	});
}

/**
 * Writes the bitmap as a new numbered file. A null bitmap or storage that can't be written returns
 * false.
 */
public boolean saveImageToSDCard(Bitmap b) {
	try {
		if (b != null) {
			File sdCardFile = Environment.getExternalStorageDirectory();
			if (sdCardFile.canWrite()) {

				int i = 0;
				File viewerFile = new File(sdCardFile, "Face Changer Pro");
				viewerFile.mkdirs();
				// find the first unused file name and register it with the media store
				while (i < Integer.MAX_VALUE) {
					// Names are tried from 0 upward. If FunnyPhotoEffects0.jpg and
					// FunnyPhotoEffects1.jpg already exist, the image goes to
					// FunnyPhotoEffects2.jpg.
					imageFile = new File(viewerFile, "FunnyPhotoEffects" + i + ".jpg");
					if (imageFile.exists()) {
						i++;
					} else {
						imageFile.createNewFile();
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
						values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
						getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						break;
					}
				}

				FileOutputStream fileStream = new FileOutputStream(imageFile);
				// JPEG at quality 70, matching the image/jpeg MIME type registered above.
				b.compress(Bitmap.CompressFormat.JPEG, 70, fileStream);
				fileStream.close();
			} else {
				Log.e("", "IOUtility - Cannot write to SD Card");
				return false;
			}
			return true;
		}
	} catch (Exception e) {
		// On any exception the bitmap is still handed to MediaStore.insertImage, yet the method
		// returns false.
		Log.e("", "IOUtility - Error - " + e);
		e.printStackTrace();
		MediaStore.Images.Media.insertImage(getContentResolver(), b,
				"Funny Photo Effects", "edited by Funny Photo Effects");
	}
	return false;
}

/**
 * Decodes the image behind uri and scales it to the display. If reading or decoding fails, the
 * bitmap stays null, getResizedBitmap throws, and the caller must handle it.
 */
public Bitmap convertBitmap(Uri uri) throws URISyntaxException {
	
	
	Bitmap bitmap = null;
	BitmapFactory.Options bfOptions = new BitmapFactory.Options();
	bfOptions.inDither = false; // Disable Dithering mode
	bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
									// memory, the Bitmap can be cleared
	bfOptions.inInputShareable = true; // Which kind of reference will be used
										// to recover the Bitmap data after
										// being clear, when it will be used in
										// the future
	File file;
	// An outside file URI is read directly, any other through the content resolver. Both flags are
	// reset, so later calls go through the content resolver.
	if(isOutSide){
	// new URI(uri.toString()) is where the declared URISyntaxException can come from.
	file = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? new File(new URI(uri.toString())) : new File(getRealPathFromURI(uri));
	isOutSide = false;
	fromCamera = false;
	}else{
	 file = new File(getRealPathFromURI(uri));
	}
	FileInputStream fs = null;
	try {
		// A missing file is only logged: fs stays null, decoding is skipped and bitmap stays null.
		fs = new FileInputStream(file);
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	}
	try {
		if (fs != null)
			bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		if (fs != null) {
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Display height and width are passed in this order to match getResizedBitmap's newHeight,
	// newWidth parameters.
	return getResizedBitmap(bitmap,getWindowManager().getDefaultDisplay().getHeight(),getWindowManager().getDefaultDisplay().getWidth());
}

/**
 * Builds, without showing, a dialog whose grid holds one 100x100 thumbnail per entry in
 * draggableviews; tapping a thumbnail removes that overlay.
 */
@SuppressLint("NewApi")
public Dialog createDeleteThumsDialog(){
	LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
	View layout = inflater.inflate(R.layout.deletecat, findViewById(R.id.layout_root));
	final Dialog builder = new Dialog(this, R.style.TransparentProgressDialog);
	builder.setContentView(layout);
	GridView gridview = layout.findViewById(R.id.gridview);
	gridview.setAdapter(new BaseAdapter() {

		@Override
		public int getCount() {
			return draggableviews.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView;
			// Recycled cells keep their size and padding and only get a new bitmap; for a view
			// that is not a SandboxView, the cell's previous image stays.
			if (convertView == null) { // not recycled, create a new thumbnail view
				imageView = new ImageView(ImageEdit.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
				imageView.setPadding(5, 5, 5, 5);
			} else {
				imageView = (ImageView) convertView;
			}
			View v = draggableviews.get(position);
			if(v instanceof SandboxView){
				SandboxView sand = (SandboxView)v;
				imageView.setImageBitmap(sand.getBitmap());
			}
			return imageView;
		}
	});
	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Grid position p is overlay p in draggableviews and child p+1 of jay, because child 0
			// is the base image. The mapping holds only while both keep the same order.
			builder.dismiss();
		    draggableviews.remove(position);
			jay.removeViewAt(position+1);
			jay.invalidate();
		}
	});
	ImageView close = layout.findViewById(R.id.close);
	close.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			builder.dismiss();
		}
	});
	return builder;
}

/**
 * Scales bm with its aspect ratio kept so that the larger target is matched exactly, with ties
 * going to height. Integer division truncates the other side, which can exceed its target. For
 * example, a 1000x500 bitmap with height 1280 and width 720 becomes 2560x1280.
 */
@SuppressLint("NewApi")
public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

	int width = bm.getWidth();
	int height = bm.getHeight();
	int scaleWidth = 0, scaleHeight = 0;
	Bitmap resizedBitmap = null;
	if (newWidth > newHeight) {
		scaleWidth = newWidth;
		scaleHeight = (height * scaleWidth) / width;
		resizedBitmap = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);
	} else {
		scaleHeight = newHeight;
		scaleWidth = (width * scaleHeight) / height;
		resizedBitmap = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);

	}

	return resizedBitmap;
}
/**
 * Returns inBitmap rotated about its centre, or inBitmap itself for 0 degrees or null. When a new
 * bitmap is made the input is recycled, so callers must use only the returned one afterwards.
 */
public Bitmap rotate(Bitmap inBitmap, int inDegrees) {
    if ((inDegrees != 0) && (inBitmap != null)) {
        Matrix spinMatrix = new Matrix();

        spinMatrix.setRotate(inDegrees, ((float) inBitmap.getWidth())/2, ((float) inBitmap.getHeight())/2);

        try {
            Bitmap bm2 = Bitmap.createBitmap(inBitmap, 0, 0, inBitmap.getWidth(), inBitmap.getHeight(), spinMatrix, true);

            if (inBitmap != bm2) {
                inBitmap.recycle();

                inBitmap = bm2;
            }
        } catch (OutOfMemoryError ex) {
            throw ex;
        }
    }

    return inBitmap;
}

@Override
public void onBackPressed() {
	InterstitialAd interstitialAd = new InterstitialAd(this);
	loadInterstitial(interstitialAd, new BackAdListener(this, interstitialAd));
	// The dialog only appears when overlays sit above the base image; otherwise back exits at
	// once.
	if(jay.getChildCount()>1){
	// The dialog is not cancelable, so the user must choose Yes or No.
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	// set title
	alertDialogBuilder.setTitle("FotoFun");
	// set dialog message
	alertDialogBuilder
		.setMessage("Save changes?")
		.setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Yes saves jay the same way as the save button, then leaves whether or not the
				// save succeeded.
				jay.setDrawingCacheEnabled(true);
				Bitmap save = jay.getDrawingCache();
				boolean success = saveImageToSDCard(save);
				if (success) {
					Toast.makeText(ImageEdit.this, "Saved successfully", Toast.LENGTH_SHORT).show();
				}
				jay.setDrawingCacheEnabled(false);
				ImageEdit.super.onBackPressed();
				finish();
				}
		  })
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				ImageEdit.super.onBackPressed();
				finish();
			}
		});
		
			// create alert dialog
 
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}else{
		super.onBackPressed();
		this.finish();
	}
}



}
