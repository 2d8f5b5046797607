/*
 * Runnable that invalidates a MelodyView; MelodyView.refresh posts it to the UI thread.
 */
package auto.compose;

class RedrawTask implements Runnable {
	
	final MelodyView view;

	RedrawTask(MelodyView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.invalidate();
	}
}
