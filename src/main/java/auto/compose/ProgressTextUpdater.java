/*
 * Sets the play button label on the UI thread. Below 100 it appends the loading percentage; at 100
 * or above it shows the plain play text.
 */
package auto.compose;

class ProgressTextUpdater implements Runnable {
    private final int progress;
    final MusicBoxController controller;

    ProgressTextUpdater(MusicBoxController controller, int progress) {
        this.controller = controller;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (progress < 100)
            controller.playButton.setText(controller.context.getText(R.string.play) + "\n"+controller.context.getText(R.string.load)+" ("+progress+"%)");
        else
            controller.playButton.setText(controller.context.getText(R.string.play));
    }
}
