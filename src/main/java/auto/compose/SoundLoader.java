/*
 * Creates the shared SoundPool and loads 66 samples for each of the two instruments into the
 * static id table, posting progress after each pair.
 */
package auto.compose;

import android.media.AudioManager;
import android.media.SoundPool;

class SoundLoader implements Runnable {

    final MusicBoxController controller;

    SoundLoader(MusicBoxController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        MusicBoxController.soundIds = new int[2][66];
        // 15 is the most streams this pool plays at once.
        MusicBoxController.soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 5);
        for (int i=0;i<66;i++) {
            MusicBoxController.soundIds[0][i] = MusicBoxController.soundPool.load(controller.context, controller.soundResIds[0][i] + 1, 1);
            MusicBoxController.soundIds[1][i] = MusicBoxController.soundPool.load(controller.context, controller.soundResIds[1][i] + 1, 1);
            // Integer percentage: i = 0 gives 1 and i = 65 gives 100, which switches the label to
            // the plain play text.
            controller.postProgress((i + 1) * 100 / 66);
        }
    }
}
