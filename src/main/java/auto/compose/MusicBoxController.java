/*
 * Plays a melody as a sequence of sampled notes through a SoundPool that every controller shares.
 * While no pool exists, a new controller finds the play button, labels it as loading and starts a
 * SoundLoader thread, which fills the static pool and sound id table and reports progress back
 * through postProgress. Once a melody and settings are set, play starts a NotePlayTask that maps
 * each note through stepTable and tempoFactors to a sound id and a wait, and the task clears the
 * playing flag when it finishes.
 */
package auto.compose;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.widget.Button;

public class MusicBoxController {
    /**
     * Static and shared by every controller; while it is null, a newly constructed controller
     * starts loading.
     */
    static SoundPool soundPool;
    /**
     * Indexed [instrument][sound index]: two rows of 66 ids, filled by SoundLoader in the same
     * layout as soundResIds.
     */
    static int[][] soundIds;

    Context context;
    Button playButton;
    /**
     * Scrolled to each note's index as that note plays.
     */
    MelodyView progressListener;
    MelodySettings settings; // tempo and instrument
    public static boolean enabled = false;
    Melody musicSequence;

    // sound index for each step of the scale, one row per key
    final int[][] stepTable = new int[][]{
            {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45, 48, 51, 54, 57, 60, 63}, // 0
            {0, 3, 6, 10, 12, 15, 18, 21, 24, 27, 31, 33, 36, 39, 42, 45, 48, 52, 54, 57, 60, 63}, // 1
            {1, 3, 6, 10, 12, 15, 18, 22, 24, 27, 31, 33, 36, 39, 43, 45, 48, 52, 54, 57, 60, 64}, // 2
            {1, 3, 6, 10, 13, 15, 18, 22, 24, 27, 31, 34, 36, 39, 43, 45, 48, 52, 55, 57, 60, 64}, // 3
            {1, 4, 6, 10, 13, 15, 18, 22, 25, 27, 31, 34, 36, 39, 43, 46, 48, 52, 55, 57, 60, 64}, // 4
            {1, 4, 6, 10, 13, 16, 18, 22, 25, 27, 31, 34, 37, 39, 43, 46, 48, 52, 55, 58, 60, 64}, // 5
            {1, 4, 7, 10, 13, 16, 18, 22, 25, 28, 31, 34, 37, 39, 43, 46, 49, 52, 55, 58, 60, 64}, // 6
            {1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31, 34, 37, 40, 43, 46, 49, 52, 55, 58, 61, 64}, // 7
            {0, 3, 6, 9, 12, 15, 20, 21, 24, 27, 30, 33, 36, 41, 42, 45, 48, 51, 54, 57, 62, 63}, // 8
            {0, 3, 8, 9, 12, 15, 20, 21, 24, 29, 30, 33, 36, 41, 42, 45, 50, 51, 54, 57, 62, 63}, // 9
            {0, 3, 8, 9, 12, 17, 20, 21, 24, 29, 30, 33, 38, 41, 42, 45, 50, 51, 54, 59, 62, 63}, // 10
            {0, 5, 8, 9, 12, 17, 20, 21, 26, 29, 30, 33, 38, 41, 42, 47, 50, 51, 54, 59, 62, 63}, // 11
            {0, 5, 8, 9, 14, 17, 20, 21, 26, 29, 30, 35, 38, 41, 42, 47, 50, 51, 56, 59, 62, 63}, // 12
            {2, 5, 8, 9, 14, 17, 20, 23, 26, 29, 30, 35, 38, 41, 44, 47, 50, 51, 56, 59, 62, 65}, // 13
            {2, 5, 8, 11, 14, 17, 20, 23, 26, 29, 32, 35, 38, 41, 44, 47, 50, 53, 56, 59, 62, 65} // 14
    };

    /**
     * Indexed by a note's variant. A note lasts (long)(60 * factor) * 1000 / speed ms, and the
     * cast truncates before the multiply. At speed 120, factor 1 gives 500 ms, 1.5 gives 750 ms,
     * and 0.375 gives 22000 / 120 = 183 ms.
     */
    final float[] tempoFactors = new float[]{2, 3, 1, 1.5f, 0.5f, 0.75f, 0.25f, 0.375f};

    /**
     * One row of 66 raw resources per instrument, matching the 66 slots SoundLoader loads. The row
     * order decides which instrument index plays which samples.
     */
    final int[][] soundResIds = {{
            R.raw.musicbox65, R.raw.z00, R.raw.z01, R.raw.z02, R.raw.z03,
            R.raw.z04, R.raw.z05, R.raw.z06, R.raw.z07, R.raw.z08, R.raw.z09,
            R.raw.z10, R.raw.z11, R.raw.z12, R.raw.z13, R.raw.z14, R.raw.z15,
            R.raw.z16, R.raw.z17, R.raw.z18, R.raw.z19, R.raw.z20, R.raw.z21,
            R.raw.z22, R.raw.z23, R.raw.z24, R.raw.z25, R.raw.z26, R.raw.z27,
            R.raw.z28, R.raw.z29, R.raw.z30, R.raw.z31, R.raw.z32, R.raw.z33,
            R.raw.z34, R.raw.z35, R.raw.z36, R.raw.z37, R.raw.z38, R.raw.z39,
            R.raw.z40, R.raw.z41, R.raw.z42, R.raw.z43, R.raw.z44, R.raw.z45,
            R.raw.z46, R.raw.z47, R.raw.z48, R.raw.z49, R.raw.z50, R.raw.z51,
            R.raw.z52, R.raw.z53, R.raw.z54, R.raw.z55, R.raw.z56, R.raw.z57,
            R.raw.z58, R.raw.z59, R.raw.z60, R.raw.z61, R.raw.z62, R.raw.z63,
            R.raw.z64
    },{
            R.raw.gtm_analytics, R.raw.musicbox00, R.raw.musicbox01, R.raw.musicbox02,
            R.raw.musicbox03, R.raw.musicbox04, R.raw.musicbox05, R.raw.musicbox06,
            R.raw.musicbox07, R.raw.musicbox08, R.raw.musicbox09, R.raw.musicbox10,
            R.raw.musicbox11, R.raw.musicbox12, R.raw.musicbox13, R.raw.musicbox14,
            R.raw.musicbox15, R.raw.musicbox16, R.raw.musicbox17, R.raw.musicbox18,
            R.raw.musicbox19, R.raw.musicbox20, R.raw.musicbox21, R.raw.musicbox22,
            R.raw.musicbox23, R.raw.musicbox24, R.raw.musicbox25, R.raw.musicbox26,
            R.raw.musicbox27, R.raw.musicbox28, R.raw.musicbox29, R.raw.musicbox30,
            R.raw.musicbox31, R.raw.musicbox32, R.raw.musicbox33, R.raw.musicbox34,
            R.raw.musicbox35, R.raw.musicbox36, R.raw.musicbox37, R.raw.musicbox38,
            R.raw.musicbox39, R.raw.musicbox40, R.raw.musicbox41, R.raw.musicbox42,
            R.raw.musicbox43, R.raw.musicbox44, R.raw.musicbox45, R.raw.musicbox46,
            R.raw.musicbox47, R.raw.musicbox48, R.raw.musicbox49, R.raw.musicbox50,
            R.raw.musicbox51, R.raw.musicbox52, R.raw.musicbox53, R.raw.musicbox54,
            R.raw.musicbox55, R.raw.musicbox56, R.raw.musicbox57, R.raw.musicbox58,
            R.raw.musicbox59, R.raw.musicbox60, R.raw.musicbox61, R.raw.musicbox62,
            R.raw.musicbox63, R.raw.musicbox64
    }};

    /**
     * Set by play and cleared by NotePlayTask after its last note; isStopped reports its inverse.
     */
    boolean playing = false;

    /**
     * The context must be an Activity, because it is cast for findViewById, finish and
     * runOnUiThread. Only a controller built while the pool is null holds the button and receives
     * progress text. If the button is absent, the activity is finished instead of loading.
     */
    public MusicBoxController(Context context, MelodyView sheet, MelodySettings settings) {
        this.progressListener = sheet;
        this.context = context;
        this.settings = settings;
        if (soundPool == null) {
            playButton = ((Activity) this.context).findViewById(R.id.imageButton2);
            if (playButton == null) {
                ((Activity) this.context).finish();
            } else {
                // Starts at 0% so the label shows loading before the first progress report
                // arrives.
                playButton.setText(this.context.getText(R.string.play)+"\n"+this.context.getText(R.string.load)+" (0%)");
                new Thread(new SoundLoader(this)).start();
            }
        }
    }

    /**
     * Called from the loader thread, so the text change is handed to the UI thread, where views
     * may be touched.
     */
    void postProgress(int progress) {
        ((Activity)context).runOnUiThread(new ProgressTextUpdater(this, progress));
    }

    public Melody getMusicSequence() {
        return musicSequence;
    }

    public void setSettings(MelodySettings settings) {
        this.settings = settings;
    }

    public void setMusicSequence(Melody musicSequence) {
        this.musicSequence = musicSequence;
    }

    /**
     * The task reads musicSequence and settings while it runs, so both must be set before this
     * call. Changes made during playback take effect from the next note.
     */
    public void play() {
        playing = true;
        new NotePlayTask(this).execute(new String[]{"1"});
    }

    public boolean isStopped() {
        return !playing;
    }
}
