/*
 * Plays the main screen's current melody on click, ignoring clicks while the player reports it is
 * not stopped.
 */
package auto.compose;

import android.view.View;
import android.view.View.OnClickListener;

class PlayClickListener implements OnClickListener {		
	final MainActivity activity;	
	PlayClickListener(MainActivity activity){
		this.activity =activity;
	}
	@Override
	public void onClick(View v) {		
		if(activity.player.isStopped())
			activity.player.play();
	}

}
