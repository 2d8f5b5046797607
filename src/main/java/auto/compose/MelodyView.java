/*
 * Draws a melody on a five-line staff, with arrow images at both sides that step a red cursor
 * through it. The constructor derives all geometry and bitmaps from the given width and height,
 * and set_melody copies a Melody's notes and key into parallel arrays. onDraw renders ten note
 * slots from scrollIndex, with ledger lines, dots and accidentals. scrollTo, arrow touches and
 * set_melody each end in refresh, which invalidates the view on the UI thread.
 */
package auto.compose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class MelodyView extends View{

	private int lineSpacing;
	private int staffTop;
	private Activity activity;
	private int viewWidth, viewHeight;
	private Bitmap[] leftArrow, rightArrow;
	private Paint linePaint, backgroundPaint, notePaint, borderPaint;
	private Bitmap[][] noteImages;
	private int[] notePositions, noteVariants;
	private int key = 0;

	private Paint cursorPaint, labelPaint;
	/**
	 * scrollIndex is the first note drawn and scrollRemainder is the cursor's slot within the
	 * window, so the selected note is their sum.
	 */
	private int scrollIndex, scrollRemainder;

	private Paint whitePaint;
	private int staffLeft;
	int[][] intervalTables;
	private int noteSpacing;
	private long lastTouchTime;
	private int imageOffset;
	private Bitmap flatBitmap, sharpBitmap;
	/**
	 * Horizontal offset of the note head within each image set, used to place accidentals; the
	 * constructor's pixel scan sets both.
	 */
	private int uprightNoteOffset, flippedNoteOffset;
	private float ledgerShift;

	public MelodyView(Context context, int width, int height){
		super(context);
		// per key signature: value % 3 == 1 marks a sharp, == 2 a flat
		intervalTables = new int[][]{
				{0,3,6,9,12,15,18,21,24,27,30,33,36,39,42,45,48,51,54,57,60,63},//C
				{0,3,6,10,12,15,18,21,24,27,31,33,36,39,42,45,48,52,54,57,60,63},//G
				{1,3,6,10,12,15,18,22,24,27,31,33,36,39,43,45,48,52,54,57,60,64},//D
				{1,3,6,10,13,15,18,22,24,27,31,34,36,39,43,45,48,52,55,57,60,64},//A
				{1,4,6,10,13,15,18,22,25,27,31,34,36,39,43,46,48,52,55,57,60,64},//E
				{1,4,6,10,13,16,18,22,25,27,31,34,37,39,43,46,48,52,55,58,60,64},//B
				{1,4,7,10,13,16,18,22,25,28,31,34,37,39,43,46,49,52,55,58,60,64},//F#
				{1,4,7,10,13,16,19,22,25,28,31,34,37,40,43,46,49,52,55,58,61,64},//C#
				{0,3,6,9,12,15,20,21,24,27,30,33,36,41,42,45,48,51,54,57,62,63},//F
				{0,3,8,9,12,15,20,21,24,29,30,33,36,41,42,45,50,51,54,57,62,63},//Bb
				{0,3,8,9,12,17,20,21,24,29,30,33,38,41,42,45,50,51,54,59,62,63},//Eb
				{0,5,8,9,12,17,20,21,26,29,30,33,38,41,42,47,50,51,54,59,62,63},//Ab
				{0,5,8,9,14,17,20,21,26,29,30,35,38,41,42,47,50,51,56,59,62,63},//Db
				{2,5,8,9,14,17,20,23,26,29,30,35,38,41,44,47,50,51,56,59,62,65},//Gb
				{2,5,8,11,14,17,20,23,26,29,32,35,38,41,44,47,50,53,56,59,62,65}//Cb
		};
		// Positions index intervalTables[key], so they must lie in 0..21 and key in 0..14.
		this.notePositions = new int[0];
		this.noteVariants = new int[0];
		activity = (Activity) context;
		this.setWillNotDraw(false);
		rightArrow = new Bitmap[2];
		leftArrow = new Bitmap[2];
		rightArrow[0] = BitmapFactory.decodeResource(getResources(), R.drawable.input1);
		leftArrow[0] = BitmapFactory.decodeResource(getResources(), R.drawable.input3);
		rightArrow[0] = Bitmap.createScaledBitmap(rightArrow[0], width/10, height/3, true);
		leftArrow[0] = Bitmap.createScaledBitmap(leftArrow[0], width/10, height/3, true);
		// The middle of the five lines lands at half the height; e.g. height 300 gives lineSpacing
		// 20 and lines at 110, 130, 150, 170 and 190.
		staffTop = height/2;
		lineSpacing = height/15;
		staffTop += -lineSpacing*2;
		viewWidth = width;
		viewHeight = height;
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		noteSpacing = width/13;
		staffLeft = height/15+2+leftArrow[0].getWidth();
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setColor(Color.CYAN);
		this.borderPaint = new Paint();
		borderPaint.setColor(0xFFEFEFEF);
		lastTouchTime = System.currentTimeMillis();
		noteImages = new Bitmap[2][];
		noteImages[0] = new Bitmap[4];
		noteImages[1] = new Bitmap[4];
		for (int i = 0; i < 4; i ++){
			// Assumes the four upright drawables have consecutive resource ids starting at c4.
			noteImages[0][i] = BitmapFactory.decodeResource(getResources(), (R.drawable.c4)+i);
			noteImages[0][i] = Bitmap.createScaledBitmap(noteImages[0][i], width/30, (height)/4, true);
			if (i < 2){
				noteImages[1][i] = Bitmap.createScaledBitmap(noteImages[0][i], -width/30, (-height)/4, true);
			}
		}
		noteImages[1][2] = BitmapFactory.decodeResource(getResources(), R.drawable.c5);
		noteImages[1][3] = BitmapFactory.decodeResource(getResources(), R.drawable.c6);
		noteImages[1][2] = Bitmap.createScaledBitmap(noteImages[1][2], -width/30, (-height)/4, true);
		noteImages[1][3] = Bitmap.createScaledBitmap(noteImages[1][3], -width/30, (-height)/4, true);
		imageOffset = (height)/4;
		uprightNoteOffset = noteImages[0][1].getWidth();
		flippedNoteOffset = noteImages[1][1].getWidth();
		// scan the note image rows to locate the note head for vertical alignment
		int referenceWidth = 0;
		int headTop = 0, headBottom = 0;
		// uprightNoteOffset ends at the leftmost opaque column in noteImages[0][0],
		// flippedNoteOffset at the column of the last opaque pixel in noteImages[1][0].
		for (int row = 0; row < noteImages[0][1].getHeight(); row ++){
			int opaqueCount = 0;
			for (int column = 0; column < noteImages[0][1].getWidth(); column ++){
				for (int i = 0; i < 1; i ++){
					if (noteImages[0][i].getPixel(column, row) != 0 && i == 0){
						opaqueCount ++;
						if (column < uprightNoteOffset){
							uprightNoteOffset = column;
						}
					}
					if (noteImages[1][i].getPixel(column, row) != 0 && i == 0){
						flippedNoteOffset = column;
					}
				}
			}
			if (row == noteImages[0][1].getHeight()/4){
				referenceWidth = opaqueCount;
			}
			// The opaque count at a quarter height is the reference width; headTop is the first
			// row wider by more than 2, headBottom the last row from headTop on with over one
			// opaque pixel.
			if (opaqueCount > referenceWidth+2 && referenceWidth != 0 && headTop == 0){
				headTop = row;
			}
			if (headTop != 0 & opaqueCount > 1){
				headBottom = row;
			}
		}
		// A third of the headTop..headBottom span; if no such row is found both stay 0 and the
		// shift is 0.
		ledgerShift = (headBottom-headTop)/3f;
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		notePaint = new Paint();
		notePaint.setColor(Color.BLACK);
		flatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flat);
		sharpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharp);
		// Both accidentals are lineSpacing tall; the flat is narrower, hence the width guard in
		// the loop below.
		flatBitmap = Bitmap.createScaledBitmap(flatBitmap, lineSpacing/2, lineSpacing, true);
		sharpBitmap = Bitmap.createScaledBitmap(sharpBitmap, lineSpacing*4/5, lineSpacing, true);
		// Repaints every non-transparent pixel opaque black.
		for (int row = 0; row < flatBitmap.getHeight(); row ++){
			for (int column = 0; column < sharpBitmap.getWidth(); column ++){
				if (column < flatBitmap.getWidth() && flatBitmap.getPixel(column, row) != 0){
					flatBitmap.setPixel(column, row, Color.BLACK);
				}
				if (sharpBitmap.getPixel(column, row) != 0){
					sharpBitmap.setPixel(column, row, Color.BLACK);
				}
			}
		}

		scrollRemainder = 0;
		cursorPaint = new Paint();
		cursorPaint.setColor(Color.RED);
		labelPaint = MelodyView.createTextPaint(width/4, height, Color.RED, "Note: ABCD");
	}

	/**
	 * Grows the size from 1 until the sample text's bounds exceed four fifths of either limit,
	 * then backs off one step. E.g. if 23 is the first size too large, 22 is returned; if size 1
	 * already overflows, the size ends at 0.
	 */
	public static Paint createTextPaint(int width, int height, int color, String teststring){
		Paint finalPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		finalPaint.setColor(color);
		int size = 1;
		while (true){
			finalPaint.setTextSize(size);
			Rect bounds = new Rect();
			finalPaint.getTextBounds(teststring, 0, teststring.length(), bounds);
			if (bounds.height() > 4*height/5 || bounds.width() > 4*width/5){
				break;
			}
			size++;
		}
		size -= 1;
		finalPaint.setTextSize(size);
		return finalPaint;
	}

	/**
	 * Routes invalidate through the activity's UI thread, so callers on other threads can request
	 * a redraw.
	 */
	private void refresh(){
		activity.runOnUiThread(new RedrawTask(this));
	}
	/**
	 * Selects note target, scrolling no further than the last full window of ten. E.g. 30 notes
	 * and target 25 give scrollIndex 20 and remainder 5, while target 12 gives 12 and 0. With 4
	 * notes and target 2, scrollIndex becomes -6 and remainder 8, so note 2 still sits at slot 8
	 * under the cursor.
	 */
	public void scrollTo(int target){
		if (target < notePositions.length-(10)){
			scrollIndex = target;
			scrollRemainder = 0;
		}
		else{
			scrollIndex = notePositions.length-(10);
			scrollRemainder = target - scrollIndex;
		}
		refresh();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
		canvas.drawRect(3, 3, viewWidth-3, viewHeight-3, borderPaint);
		// Each line is drawn twice, one pixel apart, for a two-pixel thickness between the arrows.
		for (int i = 0; i < 5; i ++){
			canvas.drawLine(leftArrow[0].getWidth(), staffTop+lineSpacing*i, viewWidth-leftArrow[0].getWidth(), staffTop+lineSpacing*i, linePaint);
			canvas.drawLine(leftArrow[0].getWidth(), staffTop+lineSpacing*i-1, viewWidth-leftArrow[0].getWidth(), staffTop+lineSpacing*i-1, linePaint);// draw staff lines
		}
		// Arrows sit at a y equal to their own height, the middle third, matching the band that
		// onTouchEvent tests.
		canvas.drawBitmap(leftArrow[0], 0f, leftArrow[0].getHeight(), null);
		canvas.drawBitmap(rightArrow[0], viewWidth-rightArrow[0].getWidth(), rightArrow[0].getHeight(), null);
		for (int i = 0; i < notePositions.length; i ++) { // draw notes
			if (i-scrollIndex >= 0){
				if (i-scrollIndex < 10){
					// For ledger lines, j*2 walks the even positions 0..20, each position being
					// half a lineSpacing, with 16 on the top line and 8 on the bottom. Positions
					// inside the staff get none. Below it, lines run from position-1 up to 6;
					// above it, from 18 up to position-1. E.g. position 5 gets lines at 4 and 6,
					// and position 19 gets one at 18.
					for (int j = 0; j < 11; j ++) {
						if ((j*2 > 7 && j*2 < 17) || ((!(notePositions[i]-1 <= j*2 && notePositions[i] <= 7 && j*2 < 8)) && (!(notePositions[i]-1 >= j*2 && notePositions[i] >= 17 && j*2 > 16)))) {
							continue;
						}
						canvas.drawLine(staffLeft+ (i - scrollIndex) * noteSpacing - noteImages[0][1].getWidth() / 4, staffTop - (j * 2 - 16) * lineSpacing / 2, staffLeft + (i - scrollIndex) * noteSpacing + noteImages[0][1].getWidth() * 5 / 4, staffTop - (j * 2 - 16) * lineSpacing / 2, linePaint);
					}
					int noteOffset;
					// Positions 13 and up draw the second image set downward from the position's
					// y. Lower ones draw the upright set lifted by its height, so its bottom sits
					// one lineSpacing below that y. ledgerShift is subtracted in one case and
					// added in the other.
					if (notePositions[i] >= 13){
						noteOffset = flippedNoteOffset;
						// noteVariants[i]/2 picks one of four images, so variants run 0..7; odd
						// ones add a dot.
						canvas.drawBitmap(noteImages[1][noteVariants[i]/2], staffLeft + (i - scrollIndex) * noteSpacing+2, staffTop - (notePositions[i] - 16) * lineSpacing / 2 - ledgerShift, null);
						if (noteVariants[i]%2 == 1) {
							// Even positions lie on lines, so the dot moves half a spacing down
							// into the space; odd positions keep their own height.
							if(notePositions[i] % 2 == 0){
								canvas.drawCircle(staffLeft + (i - scrollIndex) * noteSpacing + noteImages[1][noteVariants[i] / 2].getWidth() + 3, staffTop - (notePositions[i] - 17) * lineSpacing / 2, 2, notePaint);
							}
							else{
								canvas.drawCircle(staffLeft + (i - scrollIndex) * noteSpacing + noteImages[1][noteVariants[i] / 2].getWidth() + 3, staffTop - (notePositions[i] - 16) * lineSpacing / 2, 2, notePaint);
							}
						}
					}
					else{
						noteOffset = uprightNoteOffset;
						canvas.drawBitmap(noteImages[0][noteVariants[i]/2], staffLeft + (i - scrollIndex) * noteSpacing, staffTop - (notePositions[i] - 18) * lineSpacing / 2 - imageOffset + ledgerShift, null);
						if (noteVariants[i]%2 == 1) {
							if(notePositions[i] % 2 == 0){
								canvas.drawCircle(staffLeft + (i - scrollIndex) * noteSpacing + noteImages[1][noteVariants[i] / 2].getWidth() + 3, staffTop - (notePositions[i] - 17) * lineSpacing / 2, 2, notePaint);
							}
							else{
								canvas.drawCircle(staffLeft + (i - scrollIndex) * noteSpacing + noteImages[1][noteVariants[i] / 2].getWidth() + 3, staffTop - (notePositions[i] - 16) * lineSpacing / 2, 2, notePaint);
							}
						}
					}
					// The key table entry mod 3 picks a sharp (1) or a flat (2), otherwise none.
					// The symbol's right edge sits 2 pixels left of the slot x plus noteOffset,
					// and it is centred half a spacing below the position's y.
					if (intervalTables[key][notePositions[i]]%3 == 1){
						canvas.drawBitmap(sharpBitmap, noteOffset+(staffLeft + (i - scrollIndex) * noteSpacing -sharpBitmap.getWidth())-2, staffTop - (notePositions[i] - 17) * lineSpacing / 2 - sharpBitmap.getHeight()/2, null);
					}
					else if (intervalTables[key][notePositions[i]]%3 == 2){
						canvas.drawBitmap(flatBitmap, noteOffset+(staffLeft + (i - scrollIndex) * noteSpacing -flatBitmap.getWidth())-2, staffTop - (notePositions[i] - 17) * lineSpacing / 2 - flatBitmap.getHeight()/2, null);	
					}
					continue;
				}
				// Reached only at slot 10 or beyond, so no later note can be visible.
				break;
			}
		}
		canvas.drawLine(staffLeft+scrollRemainder*noteSpacing+2f, viewHeight/10, staffLeft+scrollRemainder*noteSpacing+2, viewHeight*9/10, cursorPaint);
		// Shows the selected note 1-based over the total, e.g. scrollIndex 20 and remainder 5 of
		// 30 notes read 26/30; a non-positive sum shows 0.
		if (scrollIndex+scrollRemainder+1 > 0)
			canvas.drawText("Note: "+(scrollIndex+scrollRemainder+1)+"/"+notePositions.length, 0, viewHeight, labelPaint);
		else
			canvas.drawText("Note: 0/"+notePositions.length, 0, viewHeight, labelPaint);
	}
	/**
	 * Acts only on ACTION_DOWN within the arrows' vertical band. Left first moves the cursor back
	 * within the window, then scrolls, and does not lower scrollIndex past 0. Right scrolls while
	 * more than ten notes remain from scrollIndex, then moves the cursor up to slot 9. E.g. with
	 * 12 notes, right taps raise scrollIndex to 2, then the remainder to 9.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchTime  = System.currentTimeMillis();
			if (e.getX() > 0f && e.getX() < (rightArrow[0].getWidth()) && e.getY() > (rightArrow[0].getHeight()) && e.getY() < rightArrow[0].getHeight()*2){
				if (scrollRemainder > 0)
					scrollRemainder--;
				else
					if (scrollIndex > 0)
						scrollIndex--;
			}
			if (e.getX() > viewWidth-(rightArrow[0].getWidth()) && e.getX() < viewWidth && e.getY() > (rightArrow[0].getHeight()) && e.getY() < rightArrow[0].getHeight()*2){
				if (scrollIndex < notePositions.length-10)
					scrollIndex++;
				else
					if (scrollRemainder < 9)
						scrollRemainder++;
			}
			refresh();
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Takes the melody's key; scroll position is left unchanged.
	 */
	public void set_melody(Melody melody) {
		// Copies into fresh arrays, so later changes to the melody's lists show only after another
		// set_melody call; every element must be an Integer for the casts.
		noteVariants = new int[melody.getCount()];
		notePositions = new int[melody.getCount()];
		this.key = melody.getKey();
		for (int x = 0; x < melody.getCount(); x++) {
			noteVariants[x] = (Integer) melody.getVariants().get(x);
			notePositions[x] = (Integer) melody.getPositions().get(x);
		}
		refresh();
	}
}
