/*
 * Touch tests of the ghost overlays: MotionEvents are dispatched to the jay layout, which hands
 * each to the topmost ghost whose bitmap lies under the touch, then the whole layout is drawn into
 * a bitmap and single pixels show where each ghost ended up.
 */
package com.fennera.ghostcamera;

import static com.fennera.ghostcamera.ImageEditTest.addGhost;
import static com.fennera.ghostcamera.ImageEditTest.jay;
import static com.fennera.ghostcamera.ImageEditTest.openBlack;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ghosts 0 (a white ellipse) and 1 (a blue rounded square) are 96x96 bitmaps centred on (48, 48)
 * until moved; the photo under them is black.
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxViewTest {
	/**
	 * Colours read back from the drawn layout: the photo, and the inside of ghosts 0 and 1.
	 */
	private static final int BLACK = Color.BLACK, WHITE = 0xfff5f5f5, BLUE = 0xff7fd6ff;

	private static boolean touch(View jay, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer ids equal their indexes; the result tells whether any child took the event.
		return jay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void drag(View jay, float fromX, float fromY, float toX, float toY) {
		touch(jay, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(jay, MotionEvent.ACTION_MOVE, toX, toY);
		touch(jay, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Puts a second finger down and moves both from the first positions to the second. */
	private static void pinch(View jay, float[] from, float[] to) {
		touch(jay, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// The shifted 1 marks pointer index 1 as the finger going down; on POINTER_UP that index
		// lifts, so the view keeps finger 0 for its drag.
		touch(jay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
		touch(jay, MotionEvent.ACTION_MOVE, to);
		touch(jay, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
		touch(jay, MotionEvent.ACTION_UP, to[0], to[1]);
	}

	private static int pixel(View jay, int x, int y) {
		Bitmap shot = Bitmap.createBitmap(jay.getWidth(), jay.getHeight(), Bitmap.Config.ARGB_8888);
		jay.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}

	private static View twoGhosts() {
		ImageEdit edit = openBlack(300, 300);
		addGhost(edit, 0);
		addGhost(edit, 1);
		return jay(edit);
	}

	@Test
	public void eachStackedGhostMovesByTouch() {
		View jay = twoGhosts();
		// A drag of (100, 50) moves only the top, blue ghost, from centre (48, 48) to (148, 98).
		drag(jay, 48, 48, 148, 98);
		assertEquals(BLUE, pixel(jay, 148, 98));
		assertEquals(WHITE, pixel(jay, 48, 48));
		// The top ghost is no longer at (48, 48), so the touch goes to the one below it.
		drag(jay, 48, 48, 48, 198);
		assertEquals(WHITE, pixel(jay, 48, 198));
		assertEquals(BLACK, pixel(jay, 48, 48));
		assertEquals(BLUE, pixel(jay, 148, 98));
		// (250, 250) is off both ghosts, and nothing else in jay accepts the down.
		assertFalse("a touch off every ghost is not taken", touch(jay, MotionEvent.ACTION_DOWN, 250, 250));
	}

	@Test
	public void twoFingersScaleByTheirSpreadAndTurnByTheirAngle() {
		View jay = twoGhosts();
		assertEquals(BLACK, pixel(jay, 148, 48));
		// Spread goes from 20 to 60 about the midpoint (48, 48), a scale of 3, so the blue
		// square's right edge moves from 96 to 48 + 3 * 48 = 192, past 148.
		pinch(jay, new float[] { 38, 48, 58, 48 }, new float[] { 18, 48, 78, 48 });
		assertEquals("three times as wide", BLUE, pixel(jay, 148, 48));

		jay = twoGhosts();
		assertEquals(BLACK, pixel(jay, 52, 108));
		// A quarter turn about (20, 80) takes the middle (48, 48) to (52, 108).
		pinch(jay, new float[] { 10, 80, 30, 80 }, new float[] { 20, 70, 20, 90 });
		assertEquals(BLUE, pixel(jay, 52, 108));
		// The untouched white ghost shows where the blue one has turned away.
		assertEquals(WHITE, pixel(jay, 48, 20));
	}
}
