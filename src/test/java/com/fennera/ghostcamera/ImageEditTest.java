/*
 * Robolectric tests that drive ImageEdit only through its views and intents: each opens the editor
 * from an intent, clicks thumbnails or buttons by id, runs the main looper, then checks jay's
 * children, toasts, dialogs, written files and started intents. In jay, the photo's ImageView sits
 * at index 0 and each added ghost is a SandboxView stacked above it in the order added.
 * MainActivityTest and SandboxViewTest reuse the package-level helpers.
 */
package com.fennera.ghostcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {

	static ImageEdit open(Intent intent) {
		// setup() takes the activity through create, start and resume, and visible() attaches its
		// window so its views get laid out and can be drawn.
		ImageEdit edit = Robolectric.buildActivity(ImageEdit.class, intent).setup().visible().get();
		// Runs what startup posted, such as the onAdLoaded callback that InterstitialAd.loadAd
		// posts, so that ad's show() log exists before the test goes on.
		idle();
		return edit;
	}

	/** The editor on a plain black photo, handed in as the "bitmap" extra. */
	static ImageEdit openBlack(int width, int height) {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLACK);
		return open(new Intent().putExtra("bitmap", photo));
	}

	static File photoFile(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static void idle() {
		// Runs every task already queued on the main looper; click and addGhost call it after each
		// click so posted ad callbacks have run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RelativeLayout jay(ImageEdit edit) {
		return edit.findViewById(R.id.jay);
	}

	static void addGhost(ImageEdit edit, int index) {
		((LinearLayout) edit.findViewById(R.id.hlay)).getChildAt(index).performClick();
		idle();
	}

	static void click(ImageEdit edit, int id) {
		edit.findViewById(id).performClick();
		idle();
	}

	static Bitmap photoShown(ImageEdit edit) {
		// Relies on the photo being jay's first child and set as a BitmapDrawable; otherwise the
		// cast fails.
		return ((BitmapDrawable) ((ImageView) jay(edit).getChildAt(0)).getDrawable()).getBitmap();
	}

	private static File saved(int number) {
		// Save writes its n-th picture under this numbered name, counting from 0.
		return new File(Environment.getExternalStorageDirectory(), "Face Changer Pro/FunnyPhotoEffects" + number + ".jpg");
	}

	@Test
	public void opensThePhotoFromEachSource() throws Exception {
		Bitmap given = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		// assertSame shows a bitmap passed in the extra is displayed as that very object, not
		// copied or scaled.
		assertSame(given, photoShown(open(new Intent().putExtra("bitmap", given))));
		// Read from the file and scaled by getResizedBitmap to the height of the 320x470 display.
		final File photo = photoFile(100, 200);
		Uri uri = Uri.fromFile(photo);
		Bitmap fromExtra = photoShown(open(new Intent().putExtra("image", uri).putExtra("camera", false)));
		// The 100x200 file keeps its aspect ratio when scaled to height 470: 100 * 470 / 200 =
		// 235.
		assertEquals(235, fromExtra.getWidth());
		assertEquals(470, fromExtra.getHeight());
		Bitmap fromData = photoShown(open(new Intent(Intent.ACTION_VIEW, uri)));
		assertTrue(fromData.sameAs(fromExtra));
		// Another app shares a content URI whose DATA column names the file.
		Uri shared = Uri.parse("content://photos/1");
		// The fake cursor answers every column lookup with index 0 and every string read with the
		// file path, which lets the editor turn the content URI into that file.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(shared, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndex(String column) { return 0; }
			@Override public String getString(int index) { return photo.getPath(); }
			@Override public void close() {}
		});
		assertTrue(photoShown(open(new Intent(Intent.ACTION_VIEW, shared))).sameAs(fromExtra));
	}

	@Test
	public void anUnreadableImageGivesItsToast() {
		ImageEdit edit = open(new Intent().putExtra("image", Uri.fromFile(new File("/no/such/photo.png"))));
		assertEquals("Problem with the selected image please select another image.", ShadowToast.getTextOfLatestToast());
		// No photo view is added when decoding fails.
		assertEquals(0, jay(edit).getChildCount());
	}

	@Test
	public void aThumbnailStacksItsGhost() {
		ImageEdit edit = openBlack(200, 200);
		addGhost(edit, 1);
		// Index 1 because the photo holds index 0; the ghost takes the clicked thumbnail's index
		// as its category.
		SandboxView ghost = (SandboxView) jay(edit).getChildAt(1);
		assertEquals(1, ghost.getSelectedCategory());
		assertTrue(ghost.getBitmap().sameAs(BitmapFactory.decodeResource(edit.getResources(), UtilMy.moustachelarge[1])));
	}

	@Test
	public void undoAndRedoFollowTheStack() {
		ImageEdit edit = openBlack(200, 200);
		RelativeLayout jay = jay(edit);
		addGhost(edit, 0);
		addGhost(edit, 1);
		addGhost(edit, 2);
		click(edit, R.id.undo);
		click(edit, R.id.undo);
		assertEquals(2, jay.getChildCount());
		assertEquals(0, ((SandboxView) jay.getChildAt(1)).getSelectedCategory());
		// Redo brings back the most recently undone ghost first.
		click(edit, R.id.redo);
		assertEquals(1, ((SandboxView) jay.getChildAt(2)).getSelectedCategory());
		click(edit, R.id.redo);
		click(edit, R.id.redo);
		// Only two ghosts were undone, so the third redo adds nothing.
		assertEquals(4, jay.getChildCount());
		assertEquals(2, ((SandboxView) jay.getChildAt(3)).getSelectedCategory());
		// Five undos against three ghosts show undo never removes the photo.
		for (int i = 0; i < 5; i++)
			click(edit, R.id.undo);
		assertEquals("the photo stays", 1, jay.getChildCount());
	}

	@Test
	public void deleteRemovesTheOnlyGhostAtOnceAndOtherwiseThePickedOne() {
		ImageEdit edit = openBlack(200, 200);
		RelativeLayout jay = jay(edit);
		addGhost(edit, 0);
		// With one ghost, delete removes it at once and opens no dialog.
		click(edit, R.id.delete);
		assertEquals(1, jay.getChildCount());
		assertNull(ShadowDialog.getLatestDialog());

		addGhost(edit, 0);
		addGhost(edit, 1);
		addGhost(edit, 2);
		click(edit, R.id.delete);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = dialog.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Picking position 1 removes the second ghost added and dismisses the dialog, leaving
		// categories 0 and 2 in order.
		grid.performItemClick(null, 1, 0);
		assertFalse(dialog.isShowing());
		assertEquals(3, jay.getChildCount());
		assertEquals(0, ((SandboxView) jay.getChildAt(1)).getSelectedCategory());
		assertEquals(2, ((SandboxView) jay.getChildAt(2)).getSelectedCategory());

		click(edit, R.id.delete);
		dialog = ShadowDialog.getLatestDialog();
		// Close dismisses the picker without removing a ghost.
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, jay.getChildCount());
	}

	@Test
	public void saveWritesTheNextNumberedJpegAndRegistersIt() throws Exception {
		ImageEdit edit = openBlack(200, 100);
		addGhost(edit, 0);
		// The first save writes picture 0 and toasts success; the second writes picture 1.
		click(edit, R.id.save);
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		click(edit, R.id.save);
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved(1)), null, options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(200, picture.getWidth());
		// Ghost 0 is light at its centre (48, 48) and the photo is black, so a high red channel
		// there proves the ghost was drawn into the saved picture.
		assertTrue("the ghost is in it", Color.red(picture.getPixel(48, 48)) > 200);
		assertTrue(saved(0).exists());
		// Each save inserts one media-store row, and the second row's DATA holds file 1's absolute
		// path.
		assertEquals(2, shadowOf(edit.getContentResolver()).getInsertStatements().size());
		assertEquals(saved(1).getAbsolutePath(), shadowOf(edit.getContentResolver()).getInsertStatements().get(1)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		// With storage pointed at a missing path the third save writes nothing, and the toast
		// count stays at the two success toasts.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no/such/storage"));
		click(edit, R.id.save);
		assertEquals("no success shown when nothing is written", 2, ShadowToast.shownToastCount());
	}

	@Test
	public void shareSendsTheShareFile() throws Exception {
		ImageEdit edit = openBlack(200, 100);
		click(edit, R.id.share);
		// Share writes the picture under this fixed PNG name and sends its file URI.
		File shared = new File(Environment.getExternalStorageDirectory(), "Face Changer Pro/FaceChangerPro.png");
		assertEquals(200, BitmapFactory.decodeStream(new FileInputStream(shared)).getWidth());
		Intent sent = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals(Uri.fromFile(shared), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backAsksToSaveOnlyWhenThereAreGhosts() {
		ImageEdit edit = openBlack(200, 100);
		// With no ghosts, back finishes at once without a prompt.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		edit = openBlack(200, 100);
		addGhost(edit, 0);
		edit.onBackPressed();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Save changes?", shadowOf(prompt).getMessage());
		// Declining finishes without writing; the check relies on picture 0 not existing when this
		// test starts.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertFalse(saved(0).exists());

		edit = openBlack(200, 100);
		addGhost(edit, 0);
		edit.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertTrue(saved(0).exists());
	}

	@Test
	public void eachAdLoadsAndIsShown() {
		ImageEdit edit = openBlack(200, 100);
		// show() logs once under this tag, so counting those logs counts ads shown; opening
		// accounts for the first.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		addGhost(edit, 0);
		click(edit, R.id.save);
		click(edit, R.id.share);
		edit.onBackPressed();
		idle();
		// Five ads shown in all, while save, share and the back prompt each still do their own
		// work.
		assertEquals(5, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertTrue(saved(0).exists());
		assertNotNull(shadowOf(edit).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void comingSoonTextAndRotateHelpers() {
		ImageEdit edit = openBlack(200, 100);
		edit.comingsoonDailog();
		assertEquals("Available in next update for free. Stay tuned.. :)",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		Bitmap text = edit.textAsBitmap("Boo", 40, Color.RED);
		// Three letters at size 40 need more than 40 pixels of width, and the bitmap is at least
		// one text size tall.
		assertTrue(text.getWidth() > 40 && text.getHeight() >= 40);
		assertFalse("the text is drawn", text.sameAs(Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888)));

		Bitmap half = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		half.eraseColor(Color.BLUE);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				half.setPixel(x, y, Color.RED);
		// Red on the left half of a 40x20 bitmap; a clockwise quarter turn gives 20x40 with source
		// (x, y) at (19 - y, x), so red fills rows 0 to 19 and blue rows 20 to 39.
		Bitmap turned = edit.rotate(half, 90);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertEquals(Color.RED, turned.getPixel(10, 5));
		assertEquals(Color.BLUE, turned.getPixel(10, 35));
		// rotate recycles the bitmap it is given, and at 0 degrees returns its input itself.
		assertTrue(half.isRecycled());
		assertSame(turned, edit.rotate(turned, 0));
	}
}
