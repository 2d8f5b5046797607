/*
 * Drives MainActivity under Robolectric as a user would, and provides the helpers that the other
 * test classes import. launch starts the app from its launcher intent and waits for its sounds.
 * click, choose and touch act and then idle the main looper so that posted work runs. StaffCanvas
 * captures what a MelodyView draws. runTasks runs the play work that tests divert from AsyncTask
 * into a list. Static state in MusicBoxController and MainActivity outlives a test, so every test
 * class clears it first with resetStatics.
 */
package auto.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Spinner ids in index order for choose. The tests use 0 for key, 1 for count, 2 for start, 3
	 * for end, 4 for speed and 5 for instrument.
	 */
	static final int[] SPINNERS = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4,
			R.id.spinner5, R.id.spinner6};

	/** Static state that outlives a test in Robolectric's sandbox. */
	static void resetStatics() {
		// Nulling these means the next launch starts from a null pool, null ids and null settings,
		// rather than from what an earlier test left behind.
		MusicBoxController.soundPool = null;
		MusicBoxController.soundIds = null;
		MainActivity.settings = null;
	}

	/** Starts the manifest's launcher activity and waits until its sounds are loaded. */
	static MainActivity launch() throws Exception {
		// The intent is resolved from the manifest's launcher entry, and the next line checks that
		// it names MainActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("auto.compose");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Button play = activity.findViewById(R.id.imageButton2);
		// Until loading finishes, the Play button carries extra loading text, so waiting for
		// exactly "Play" waits for 100%. After 10 s the loop gives up and returns anyway, so a
		// slow load fails later assertions rather than this one.
		long end = System.currentTimeMillis() + 10000;
		while (!"Play".contentEquals(play.getText()) && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			// Sleeping lets loading progress, and idling runs the progress updates posted to the
			// main looper.
			idle();
		}
		return activity;
	}

	/** Records what the staff draws: its "Note: n/total" label and the x of its red cursor. */
	static class StaffCanvas extends Canvas {
		final List<String> texts = new ArrayList<>();
		float cursorX = -1;

		StaffCanvas(MelodyView view) {
			super(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
			view.onDraw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			if (paint.getColor() == Color.RED)
				cursorX = startX;
		}
	}

	static List<String> drawnTexts(MelodyView view) {
		return new StaffCanvas(view).texts;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Resolves a resource by name at runtime, for sound and image names built as strings.
	 */
	static int id(String name, String type) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "auto.compose");
	}

	/**
	 * Idling after performClick lets posted work finish before assertions read the screen.
	 */
	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Picks item pos of spinner i (0 to 5) as a user does. */
	static void choose(MainActivity activity, int i, int pos) {
		((Spinner) activity.findViewById(SPINNERS[i])).setSelection(pos);
		// The spinner's selection listener runs only once the looper is idled, so the choice
		// reaches the settings here.
		idle();
	}

	/** Leaves only the given note-length toggle (0 to 7) allowed. */
	static void allowOnlyLength(MainActivity activity, int length) {
		// Relies on the toggle ids beat1 to beat8 being consecutive. Each click flips one flag, so
		// this leaves only the given one allowed when all start allowed, as at launch.
		for (int i = 0; i < 8; i++)
			if (i != length)
				click(activity, R.id.beat1 + i);
	}

	/** Runs each play task that the Play button handed to AsyncTask on a thread of its own. */
	static long runTasks(List<Runnable> tasks) throws InterruptedException {
		// Joining each thread before starting the next keeps the tasks sequential, so elapsed is
		// their total time.
		long start = System.currentTimeMillis();
		for (Runnable task : tasks) {
			Thread thread = new Thread(task);
			thread.start();
			thread.join();
		}
		long elapsed = System.currentTimeMillis() - start;
		// Idling afterwards runs what the tasks posted back to the main thread, such as redraws
		// and the stopped state.
		idle();
		return elapsed;
	}

	/**
	 * Compares pixels with sameAs against a fresh decode of the named drawable, since the drawable
	 * objects themselves differ.
	 */
	static boolean shows(ImageView view, String drawable) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(
				view.getResources(), id(drawable, "drawable")));
	}

	/**
	 * Sends only ACTION_DOWN at (x, y), which is all the staff needs to react to a tap.
	 */
	static void touch(MelodyView view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	@Before
	public void setUp() {
		resetStatics();
	}

	@Test
	public void launcherOpensTheComposingScreen() throws Exception {
		MainActivity activity = launch();

		assertEquals("Play", ((Button) activity.findViewById(R.id.imageButton2)).getText().toString());
		// The startup melody holds the five positions 14 to 18.
		assertEquals(Arrays.asList(14, 15, 16, 17, 18), activity.player.getMusicSequence().getPositions());
		assertEquals(Arrays.asList("Note: 1/5"), drawnTexts(activity.melodyView));
		String[] firstItems = {"C", "5", "C3", "C6", "100", "Tone"};
		for (int i = 0; i < 6; i++)
			assertEquals(firstItems[i], ((Spinner) activity.findViewById(SPINNERS[i])).getSelectedItem().toString());
		assertEquals(100, MainActivity.settings.getSpeed());
		assertEquals(5, MainActivity.settings.getCount());
		assertEquals(21, MainActivity.settings.getEndIndex());
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertTrue(activity.findViewById(R.id.ads) instanceof com.google.android.gms.ads.AdView);
	}

	@Test
	public void soundsLoadForBothInstruments() throws Exception {
		MainActivity activity = launch();
		ShadowSoundPool pool = shadowOf(MusicBoxController.soundPool);
		Set<Integer> ids = new HashSet<>();
		// Plays every loaded id of both rows for all 66 sounds and checks that each numbered raw
		// file of both sets was played. The 132 distinct ids below show that no two loads share an
		// id.
		for (int k = 0; k < 66; k++) {
			for (int row = 0; row < 2; row++) {
				ids.add(MusicBoxController.soundIds[row][k]);
				MusicBoxController.soundPool.play(MusicBoxController.soundIds[row][k], 1, 1, 0, 0, 1);
			}
			assertTrue(pool.wasResourcePlayed(id(String.format("z%02d", k), "raw")));
			assertTrue(pool.wasResourcePlayed(id(String.format("musicbox%02d", k), "raw")));
		}
		assertEquals(132, ids.size());

		Button play = activity.findViewById(R.id.imageButton2);
		// A progress below 100 adds a loading line to the Play label, and 100 restores the plain
		// label.
		activity.player.postProgress(42);
		idle();
		assertEquals("Play\nLoading (42%)", play.getText().toString());
		activity.player.postProgress(100);
		idle();
		assertEquals("Play", play.getText().toString());
	}

	/** Taps a toggle twice: flag i and the image go to cleared (image + "c") and back. */
	static void assertToggles(MainActivity activity, int id, boolean[] flags, int i, String image) {
		// Toggles start allowed, so the first click clears the flag.
		ImageView toggle = activity.findViewById(id);
		click(activity, id);
		assertFalse(flags[i]);
		assertTrue(shows(toggle, image + "c"));
		click(activity, id);
		assertTrue(flags[i]);
		assertTrue(shows(toggle, image));
	}

	@Test
	public void pitchClassToggleFlipsFlagAndImage() throws Exception {
		MainActivity activity = launch();
		// note7 holds pitch flag 6 with image "b", and beat3 holds length flag 2.
		assertToggles(activity, R.id.note7, MainActivity.settings.getPitchFlags(), 6, "b");
	}

	@Test
	public void noteLengthToggleFlipsFlagAndImage() throws Exception {
		MainActivity activity = launch();
		assertToggles(activity, R.id.beat3, MainActivity.settings.getLengthFlags(), 2, "choosec");
	}

	@Test
	public void spinnersStoreTheirChoices() throws Exception {
		MainActivity activity = launch();
		// Count item 10 gives 12 notes, since count item k means k + 2 notes. Start, end and
		// instrument items map to the same numbers, and speed item 44 gives 240.
		int[] picks = {1, 10, 2, 16, 44, 1};
		for (int i = 0; i < 6; i++)
			choose(activity, i, picks[i]);
		MelodySettings settings = MainActivity.settings;
		assertEquals(1, settings.getKey());
		assertEquals(12, settings.getCount());
		assertEquals(2, settings.getStartIndex());
		assertEquals(16, settings.getEndIndex());
		assertEquals(240, settings.getSpeed());
		assertEquals(1, settings.getInstrument());
	}

	@Test
	public void generateFollowsTheChoices() throws Exception {
		MainActivity activity = launch();
		// Count item 8 gives 10 notes in range 2 to 12. note2 clears pitch class 1, and beat1 and
		// beat2 clear variants 0 and 1. Each drawn note must respect all of these.
		choose(activity, 1, 8);
		choose(activity, 2, 2);
		choose(activity, 3, 12);
		click(activity, R.id.note2);
		click(activity, R.id.beat1);
		click(activity, R.id.beat2);
		click(activity, R.id.imageButton1);

		Melody melody = activity.player.getMusicSequence();
		assertEquals(10, melody.getCount());
		for (int i = 0; i < 10; i++) {
			int position = (Integer) melody.getPositions().get(i);
			assertTrue(position >= 2 && position <= 12 && position % 7 != 1);
			assertTrue((Integer) melody.getVariants().get(i) >= 2);
		}
		assertEquals(Arrays.asList("Note: 1/10"), drawnTexts(activity.melodyView));
	}

	@Test
	public void impossibleChoiceResetsEverything() throws Exception {
		MainActivity activity = launch();
		Melody shown = activity.player.getMusicSequence();
		choose(activity, 1, 8);
		// Clearing all seven pitch classes forbids every position, so configure fails.
		for (int i = 0; i < 7; i++)
			click(activity, R.id.note1 + i);
		click(activity, R.id.imageButton1);

		assertEquals(activity.getString(R.string.sorry_impossible_setting), ShadowToast.getTextOfLatestToast());
		// On failure, the shown melody is kept but the settings return to their defaults: count 5,
		// flags on, the count spinner back to "5".
		assertSame(shown, activity.player.getMusicSequence());
		// The player shares the very settings object that MainActivity holds.
		assertSame(MainActivity.settings, activity.player.settings);
		assertEquals(5, MainActivity.settings.getCount());
		assertTrue(MainActivity.settings.getPitchFlags()[0]);
		assertEquals("5", ((Spinner) activity.findViewById(R.id.spinner2)).getSelectedItem().toString());
		// note1's allowed image is named "c", so this checks that the toggle was restored, not
		// cleared.
		assertTrue(shows((ImageView) activity.findViewById(R.id.note1), "c"));
	}

	@Test
	public void playSoundsEachNoteAtTheChosenSpeed() throws Exception {
		MainActivity activity = launch();
		// Key item 1, a range holding only position 17, speed 240, instrument item 1 and quarter
		// notes only.
		choose(activity, 0, 1);
		choose(activity, 2, 17);
		choose(activity, 3, 17);
		choose(activity, 4, 44);
		choose(activity, 5, 1);
		allowOnlyLength(activity, 2);
		click(activity, R.id.imageButton1);

		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		click(activity, R.id.imageButton2);
		// A second tap before the task runs queues no second task, and the elapsed check shows the
		// melody still plays in full.
		click(activity, R.id.imageButton2);
		assertEquals(1, tasks.size());
		long elapsed = runTasks(tasks);

		// Five quarter notes at 240 take 250 ms each; position 17 is F, sharp in G.
		assertTrue(elapsed + " ms", elapsed >= 1250 && elapsed < 2500);
		ShadowSoundPool pool = shadowOf(MusicBoxController.soundPool);
		// Instrument item 1 selects the musicbox sounds, and the sharp moves all five notes from
		// file 51 to file 52.
		assertEquals(5, pool.getResourcePlaybacks(id("musicbox52", "raw")).size());
		assertFalse(pool.wasResourcePlayed(id("musicbox51", "raw")));
		// After playing, the label stays on the last note and the player reports stopped.
		assertEquals(Arrays.asList("Note: 5/5"), drawnTexts(activity.melodyView));
		assertTrue(activity.player.isStopped());
	}

	@Test
	public void arrowsScrollTheStaff() throws Exception {
		MainActivity activity = launch();
		// Count item 23 gives 25 notes. A tap near the right edge steps forward one note, and a
		// tap near the left edge steps back.
		choose(activity, 1, 23);
		click(activity, R.id.imageButton1);
		MelodyView staff = activity.melodyView;
		int width = staff.getWidth(), height = staff.getHeight();

		touch(staff, width - 2, height / 2);
		assertEquals(Arrays.asList("Note: 2/25"), drawnTexts(staff));
		touch(staff, 2, height / 2);
		assertEquals(Arrays.asList("Note: 1/25"), drawnTexts(staff));
	}

	@Test
	public void saveStoresTheShownMelody() throws Exception {
		MainActivity activity = launch();
		// Taking the time before saving bounds the stored date from both sides.
		long before = System.currentTimeMillis();
		click(activity, R.id.imageButton3);

		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		Cursor c = new DatabaseHelper(activity).getReadableDatabase().rawQuery(
				"SELECT date, notes, intervals, key, speed FROM music", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertTrue(c.getLong(0) >= before && c.getLong(0) <= System.currentTimeMillis());
		assertEquals("14,15,16,17,18", c.getString(1));
		// The intervals column holds each note's variant, which is 2 for all five startup notes,
		// while key 0 and speed 100 are the screen's defaults.
		assertEquals("2,2,2,2,2", c.getString(2));
		assertEquals(0, c.getInt(3));
		assertEquals(100, c.getInt(4));
		c.close();
	}
}
