/*
 * Tests the stored-melody screen. Melodies are saved from a freshly launched MainActivity, and
 * StoreActivity is built from the intent that MainActivity starts. Rows are read back through the
 * view tree, and the database is checked through SongStore. The store shows ten rows a page,
 * newest first, with page labels above and below. It gives views fixed ids: 1 and 2 for the page
 * arrows, and 80 + 2i and 81 + 2i for the play and delete icons of row i.
 */
package auto.compose;

import static auto.compose.MainActivityTest.click;
import static auto.compose.MainActivityTest.drawnTexts;
import static auto.compose.MainActivityTest.id;
import static auto.compose.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		MainActivityTest.resetStatics();
		// Each test gets a fresh MainActivity, after resetStatics, to save melodies from and to
		// open the store.
		main = launch();
	}

	/** Saves n generated melodies, the k-th with k + 2 notes, each a moment after the last. */
	void saveMelodies(int n) throws InterruptedException {
		for (int k = 0; k < n; k++) {
			MainActivityTest.choose(main, 1, k);
			click(main, R.id.imageButton1);
			// The 2 ms pause gives every save a later date, which the newest-first order relies
			// on.
			Thread.sleep(2);
			click(main, R.id.imageButton3);
		}
	}

	StoreActivity openStore() {
		// Robolectric records the started activity without running it, so the recorded intent is
		// built into a StoreActivity by hand.
		click(main, R.id.imageButton4);
		return Robolectric.buildActivity(StoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The texts above and below the rows, and the "Note: 1/count" label of each row's staff. */
	static List<String> shown(StoreActivity store) {
		List<String> shown = new ArrayList<>();
		// Walks from the content root through two first children to the row list, so this depends
		// on that nesting in the store's layout.
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View view = row.getChildAt(j);
				// Each staff contributes its note label, and TextViews count only when they have
				// text, so empty labels and icons drop out.
				if (view instanceof MelodyView)
					shown.addAll(drawnTexts((MelodyView) view));
				else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
					shown.add(((TextView) view).getText().toString());
			}
		}
		return shown;
	}

	static void tap(StoreActivity store, int id) {
		store.findViewById(id).performClick();
		MainActivityTest.idle();
	}

	@Test
	public void storeListsSavedMelodiesNewestFirst() throws Exception {
		saveMelodies(12);
		StoreActivity store = openStore();
		// Twelve saves hold 2 to 13 notes, and page 1 shows the ten newest, from 13 notes down to
		// 4.
		assertEquals(Arrays.asList("page 1/2 ", "Note: 1/13", "Note: 1/12", "Note: 1/11", "Note: 1/10",
				"Note: 1/9", "Note: 1/8", "Note: 1/7", "Note: 1/6", "Note: 1/5", "Note: 1/4", "page 1/2 "),
				shown(store));
		// Row 9, the last on a full page, has both its play icon and its delete icon.
		assertTrue(store.findViewById(80 + 2 * 9) != null && store.findViewById(81 + 2 * 9) != null);
	}

	@Test
	public void emptyStoreSaysSo() {
		StoreActivity store = openStore();
		assertEquals(Arrays.asList("Sorry", "No saved melodies yet"), shown(store));
	}

	@Test
	public void arrowsAndBackChangePage() throws Exception {
		saveMelodies(12);
		StoreActivity store = openStore();
		// Arrow 2 shows the two remaining melodies, and arrow 1 goes back.
		tap(store, 2);
		assertEquals(Arrays.asList("page 2/2 ", "Note: 1/3", "Note: 1/2", "page 2/2 "), shown(store));
		tap(store, 1);
		assertEquals("page 1/2 ", shown(store).get(0));

		tap(store, 2);
		// On page 2, Back returns to page 1 without finishing. A second Back finishes the
		// activity.
		store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("page 1/2 ", shown(store).get(0));
		assertFalse(store.isFinishing());
		store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(store.isFinishing());
	}

	@Test
	public void playIconPlaysTheSavedMelodyAtItsSpeed() throws Exception {
		MainActivityTest.choose(main, 0, 1);
		// Count item 1 gives three notes, saved at speed 240. The speed and instrument are then
		// changed on the screen after saving.
		MainActivityTest.choose(main, 1, 1);
		MainActivityTest.choose(main, 2, 17);
		MainActivityTest.choose(main, 3, 17);
		MainActivityTest.choose(main, 4, 44);
		MainActivityTest.allowOnlyLength(main, 2);
		click(main, R.id.imageButton1);
		click(main, R.id.imageButton3);
		MainActivityTest.choose(main, 4, 0);
		MainActivityTest.choose(main, 5, 1);
		StoreActivity store = openStore();

		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Two taps on row 0's play icon queue one task.
		tap(store, 80);
		tap(store, 80);
		assertEquals(1, tasks.size());
		long elapsed = MainActivityTest.runTasks(tasks);

		// Three quarter notes at the saved 240 take 750 ms; at the screen's 20 they would take 9 s.
		assertTrue(elapsed + " ms", elapsed >= 750 && elapsed < 2000);
		ShadowSoundPool pool = shadowOf(MusicBoxController.soundPool);
		assertEquals(3, pool.getResourcePlaybacks(id("musicbox52", "raw")).size());
		// The musicbox file plays, so the sound set follows the screen's current instrument, while
		// the tempo came from the saved song.
		assertFalse(pool.wasResourcePlayed(id("z52", "raw")));
	}

	@Test
	public void deleteIconRemovesTheMelody() throws Exception {
		saveMelodies(3);
		StoreActivity store = openStore();
		// Deletes row 1 of the three, the 3-note melody, leaving the 4- and 2-note ones.
		tap(store, 81 + 2);

		assertEquals(store.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("page 1/1 ", "Note: 1/4", "Note: 1/2", "page 1/1 "), shown(store));
		assertEquals(2, storedSongs(store).length);
	}

	@Test
	public void pageCountAndSlotRecordsFollowDeletion() throws Exception {
		saveMelodies(12);
		StoreActivity store = openStore();
		tap(store, 2);
		// Deleting row 1 on page 2 removes the 2-note melody. Index 10 of the 11 remaining songs,
		// newest first, is then the 3-note one.
		tap(store, 81 + 2);
		assertEquals(Arrays.asList("page 2/2 ", "Note: 1/3", "page 2/2 "), shown(store));
		assertEquals(3, storedSongs(store)[10].getNotes().size());

		tap(store, 1);
		// Deleting the newest leaves 10 songs, one page, no next arrow, and the 12-note melody on
		// top.
		tap(store, 81);
		assertEquals(10, storedSongs(store).length);
		assertEquals("page 1/1 ", shown(store).get(0));
		assertEquals("Note: 1/12", shown(store).get(1));
		assertNull(store.findViewById(2));
	}

	/**
	 * Opens and closes its own helper. querySongs orders by the named column, descending.
	 */
	static Song[] storedSongs(StoreActivity store) {
		DatabaseHelper helper = new DatabaseHelper(store);
		Song[] songs = new SongStore(helper.getReadableDatabase()).querySongs("date");
		helper.close();
		return songs;
	}

	@Test
	public void songStoreOrdersDescendingAndDeletesById() {
		SQLiteDatabase db = new DatabaseHelper(main).getWritableDatabase();
		SongStore songs = new SongStore(db);
		// Dates 20, 30 and 10 carry keys 3, 1 and 2, so newest first gives keys 1, 3, 2, and speed
		// descending gives 100, 80, 60.
		int[][] dateKeySpeed = {{20, 3, 100}, {30, 1, 60}, {10, 2, 80}};
		for (int[] row : dateKeySpeed) {
			ContentValues values = new ContentValues();
			values.put("date", row[0]);
			values.put("notes", "1");
			values.put("intervals", "2");
			values.put("key", row[1]);
			values.put("speed", row[2]);
			songs.insertSong(values);
		}
		Song[] byDate = songs.querySongs("date");
		assertEquals(Arrays.asList(1, 3, 2), Arrays.asList(byDate[0].getKey(), byDate[1].getKey(), byDate[2].getKey()));
		Song[] bySpeed = songs.querySongs("speed");
		assertEquals(Arrays.asList(100, 80, 60), Arrays.asList(bySpeed[0].getSpeed(), bySpeed[1].getSpeed(), bySpeed[2].getSpeed()));

		// byDate[1] is the key-3 song, so keys 1 and 2 remain.
		songs.deleteSong(byDate[1].getSongId());
		Song[] left = songs.querySongs("date");
		assertEquals(Arrays.asList(1, 2), Arrays.asList(left[0].getKey(), left[1].getKey()));
	}
}
