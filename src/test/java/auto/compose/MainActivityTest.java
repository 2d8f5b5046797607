package auto.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final int[] SPINNERS = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4,
			R.id.spinner5, R.id.spinner6};

	/** Static state that outlives a test in Robolectric's sandbox. */
	static void resetStatics() {
		MusicBoxController.soundPool = null;
		MusicBoxController.soundIds = null;
		MainActivity.settings = null;
	}

	/** Starts the manifest's launcher activity and waits until its sounds are loaded. */
	static MainActivity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("auto.compose");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Button play = activity.findViewById(R.id.imageButton2);
		long end = System.currentTimeMillis() + 10000;
		while (!"Play".contentEquals(play.getText()) && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** The texts that the staff draws, its "Note: n/total" label among them. */
	static List<String> drawnTexts(MelodyView view) {
		final List<String> texts = new ArrayList<>();
		view.onDraw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Before
	public void setUp() {
		resetStatics();
	}

	@Test
	public void launcherOpensTheComposingScreen() throws Exception {
		MainActivity activity = launch();

		assertEquals("Play", ((Button) activity.findViewById(R.id.imageButton2)).getText().toString());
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
}
