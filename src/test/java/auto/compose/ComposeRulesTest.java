/*
 * Checks the rules that the composing screen rests on, mostly without driving its widgets.
 * MelodyGenerator.configure turns a MelodySettings into a pool of allowed positions and note
 * lengths and returns false when the pool is empty. generate takes no arguments and draws from
 * what the last configure call set up, so the two must run in that order. Song converts between
 * lists and comma-joined ContentValues, MusicBoxController times notes by variant and speed, and
 * MelodyView.scrollTo moves a window of notes and then a cursor.
 */
package auto.compose;

import static auto.compose.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The rules that the composing screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ComposeRulesTest {

	@Before
	public void setUp() {
		// Static state survives between tests in Robolectric's sandbox, so it is cleared before
		// each test.
		MainActivityTest.resetStatics();
	}

	@Test
	public void configureGatesPositionsByRangeAndFlags() {
		MelodySettings settings = new MelodySettings();
		settings.setStartIndex(3);
		settings.setEndIndex(10);
		// Clearing pitch class 0 forbids positions whose value mod 7 is 0, which within 3 to 10 is
		// only 7.
		settings.togglePitch(0);
		// Clearing lengths 0 to 6 leaves variant 7 as the only allowed length, so every note must
		// use it.
		for (int i = 0; i < 7; i++)
			settings.toggleLength(i);
		// Three hundred draws over seven allowed positions make it all but certain that each
		// position appears, which the set comparison below needs.
		settings.setCount(300);
		settings.setKey(4);
		settings.setSpeed(60);
		assertTrue(MelodyGenerator.configure(settings));

		Melody melody = MelodyGenerator.generate();
		assertEquals(new HashSet<>(Arrays.asList(3, 4, 5, 6, 8, 9, 10)), new HashSet<>(melody.getPositions()));
		assertEquals(Collections.singleton(7), new HashSet<>(melody.getVariants()));
		assertEquals(4, melody.getKey());
		assertEquals(60, melody.getSpeed());

		// Only the start moves to 21, and the defaults leave 21 as the single position, so a
		// one-position range still configures.
		settings = new MelodySettings();
		settings.setStartIndex(21);
		assertTrue(MelodyGenerator.configure(settings));
		assertEquals(Collections.singleton(21), new HashSet<>(MelodyGenerator.generate().getPositions()));
	}

	@Test
	public void configureFailsWhenNothingFits() {
		// Each case leaves an empty pool, and configure must report false. Start 8 above end 7
		// gives no positions. Range 7 to 7 with class 0 off leaves only a forbidden position.
		// Clearing all eight lengths leaves no variant.
		MelodySettings startAboveEnd = new MelodySettings();
		startAboveEnd.setStartIndex(8);
		startAboveEnd.setEndIndex(7);
		assertFalse(MelodyGenerator.configure(startAboveEnd));

		MelodySettings onlyForbiddenPitch = new MelodySettings();
		onlyForbiddenPitch.setStartIndex(7);
		onlyForbiddenPitch.setEndIndex(7);
		onlyForbiddenPitch.togglePitch(0);
		assertFalse(MelodyGenerator.configure(onlyForbiddenPitch));

		MelodySettings noLength = new MelodySettings();
		for (int i = 0; i < 8; i++)
			noLength.toggleLength(i);
		assertFalse(MelodyGenerator.configure(noLength));
	}

	@Test
	public void songJoinsAndSplitsItsLists() {
		Song song = new Song();
		song.setNotes(new ArrayList<>(Arrays.asList(3, 10, 7)));
		song.setIntervals(new ArrayList<>(Arrays.asList(0, 7, 2)));
		// A song never given an id writes no "id" key, while the stored song below, given id 9,
		// writes it.
		ContentValues values = song.toContentValues();
		assertEquals("3,10,7", values.getAsString("notes"));
		assertEquals("0,7,2", values.getAsString("intervals"));
		assertFalse(values.containsKey("id"));

		Song stored = new Song();
		stored.setSongId(9);
		// The String setters split comma lists back into Integer lists, the reverse of the joining
		// above.
		stored.setNotes("3,10,7");
		stored.setIntervals("0,7,2");
		assertEquals(Arrays.asList(3, 10, 7), stored.getNotes());
		assertEquals(Arrays.asList(0, 7, 2), stored.getIntervals());
		assertEquals(Integer.valueOf(9), stored.toContentValues().getAsInteger("id"));
	}

	@Test
	public void noteLengthFollowsVariantAndSpeed() throws Exception {
		MainActivity activity = launch();
		final List<Long> starts = new ArrayList<>();
		// The test takes each scrollTo call that the player makes as the start of a note, so the
		// gaps between recorded times are note lengths.
		MelodyView staff = new MelodyView(activity, 320, 120) {
			@Override
			public void scrollTo(int target) {
				starts.add(System.currentTimeMillis());
				super.scrollTo(target);
			}
		};
		MelodySettings settings = new MelodySettings();
		settings.setSpeed(300);
		MusicBoxController player = new MusicBoxController(activity, staff, settings);
		Melody melody = new Melody();
		melody.addNote(7, 1);
		melody.addNote(7, 6);
		melody.addNote(7, 7);
		player.setMusicSequence(melody);
		List<Runnable> tasks = new ArrayList<>();
		// AsyncTask now hands its runnable to this list instead of running it, so runTasks can run
		// it on a real thread and time it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		player.play();
		long elapsed = MainActivityTest.runTasks(tasks);

		// At 300 a dotted half (variant 1) lasts 600 ms, a sixteenth (6) 50 ms and a dotted
		// sixteenth (7) 22000 / 300 = 73 ms.
		long first = starts.get(1) - starts.get(0), second = starts.get(2) - starts.get(1);
		// Each gap must be at least the note's length, with slack for thread scheduling.
		assertTrue(first + " ms", first >= 600 && first < 850);
		assertTrue(second + " ms", second >= 50 && second < 300);
		// 723 is 600 + 50 + 73, the three notes back to back.
		assertTrue(elapsed + " ms", elapsed >= 723);
	}

	@Test
	public void scrollToMovesTheWindowThenTheCursor() throws Exception {
		MelodyView staff = launch().melodyView;
		Melody melody = new Melody();
		for (int i = 0; i < 25; i++)
			melody.addNote(7, 2);
		staff.set_melody(melody);

		// Scrolling to 2 and to 15 leaves the red cursor at one x while the notes slide under it.
		// From 16 on, the cursor moves one spacing per note, so 20 lies 5 spacings past 15.
		staff.scrollTo(2);
		MainActivityTest.StaffCanvas early = new MainActivityTest.StaffCanvas(staff);
		staff.scrollTo(15);
		MainActivityTest.StaffCanvas pinned = new MainActivityTest.StaffCanvas(staff);
		staff.scrollTo(16);
		float spacing = new MainActivityTest.StaffCanvas(staff).cursorX - pinned.cursorX;
		staff.scrollTo(20);
		MainActivityTest.StaffCanvas late = new MainActivityTest.StaffCanvas(staff);
		assertEquals(Arrays.asList("Note: 3/25"), early.texts);
		assertEquals(Arrays.asList("Note: 16/25"), pinned.texts);
		assertEquals(Arrays.asList("Note: 21/25"), late.texts);
		assertTrue(spacing > 0);
		assertEquals(early.cursorX, pinned.cursorX, 0);
		assertEquals(early.cursorX + 5 * spacing, late.cursorX, 0.01);

		// With only four notes, the window doesn't move. Index 2 puts the cursor 8 spacings right
		// of the pinned x.
		Melody shorter = new Melody();
		for (int i = 0; i < 4; i++)
			shorter.addNote(7, 2);
		staff.set_melody(shorter);
		staff.scrollTo(2);
		MainActivityTest.StaffCanvas cursorOnly = new MainActivityTest.StaffCanvas(staff);
		assertEquals(Arrays.asList("Note: 3/4"), cursorOnly.texts);
		assertEquals(early.cursorX + 8 * spacing, cursorOnly.cursorX, 0.01);
	}
}
