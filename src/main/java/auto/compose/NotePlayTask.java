/*
 * Plays the controller's melody on a background thread, one note at a time, holding each note for
 * a length derived from its tempo factor and the current speed.
 */
package auto.compose;

import android.os.AsyncTask;

class NotePlayTask extends AsyncTask {

    final MusicBoxController controller;

    NotePlayTask(MusicBoxController controller) {
        this.controller = controller;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Plays each note of the melody in turn, waiting for its duration at the current speed.
     */
    protected String playSequence(String... params) {
        publishProgress(new String[]{"Sleeping..."});
        // Count and per-note data are read again on each step, so key, speed and instrument
        // changes apply from the next note.
        for (int i = 0; i < controller.musicSequence.getCount(); i++) {
            try {
                long timeMillis = System.currentTimeMillis();
                controller.progressListener.scrollTo(i);
                int key = controller.musicSequence.getKey();
                // Positions and variants come back untyped, hence the Integer casts. pos selects a
                // column of stepTable; for example, key 0 with pos 3 gives sound index 9.
                int pos = (Integer) controller.musicSequence.getPositions().get(i);
                int variant = (Integer) controller.musicSequence.getVariants().get(i);
                int spd = controller.settings.getSpeed();
                int instr = controller.settings.getInstrument();

                MusicBoxController.soundPool.play(MusicBoxController.soundIds[instr][controller.stepTable[key][pos]], 1, 1, 0, 0, 1);

                // Time spent scrolling and triggering the sound is subtracted to keep notes on
                // tempo. An elapsed value outside 0 to 10000 ms, or one already past the note
                // length, skips the sleep.
                timeMillis = System.currentTimeMillis() - timeMillis;
                if (timeMillis >= 0 && timeMillis <= 10000 && ((long) (60 * controller.tempoFactors[variant]) * 1000) / spd > timeMillis) {
                    Thread.sleep(((long) (60 * controller.tempoFactors[variant]) * 1000) / spd - timeMillis);
                }
            } catch (Exception e) {
            }
        }
        // Reached after the loop even when notes threw, since each exception ends only that note's
        // step.
        controller.playing = false;
        return "ok";
    }

    protected void onUpdateProgress(String... msgs) {

    }

    protected void onResult(String msg) {

    }

    @Override
    protected Object doInBackground(Object... params) {
        // execute received a String[] as its whole argument array, so params is that array and the
        // cast holds; onProgressUpdate relies on the same thing for publishProgress.
        return playSequence((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onResult((String) result);
    }

    @Override
    protected void onProgressUpdate(Object... messages) {
        this.onUpdateProgress((String[]) messages);
    }
}
