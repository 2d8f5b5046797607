/*
 * Handles the generate button by passing the shared MainActivity.settings to MelodyGenerator, then
 * either plays and draws a new random melody or recovers when no note can be chosen.
 */
package auto.compose;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

class GenerateClickListener implements OnClickListener {		
	
	final MainActivity activity;
	
	GenerateClickListener(MainActivity activity){
		this.activity =activity;
	}
	
	@Override
	public void onClick(View v) {
		if(!MelodyGenerator.configure(MainActivity.settings))
		{
			// configure returns false when the pitch/range or length selection leaves nothing to
			// choose. Fresh settings turn every flag back on, and the player, spinners and images
			// are reset to match before the warning toast.
			MainActivity.settings = new MelodySettings();
			activity.player.setSettings(MainActivity.settings);			
			activity.initSpinners();
			activity.refreshNoteImages();
			activity.refreshBeatImages();
			Toast.makeText(activity,R.string.sorry_impossible_setting, Toast.LENGTH_LONG).show();
		}
		else{
			Melody m = MelodyGenerator.generate();
			activity.player.setMusicSequence(m);	
			//add draw for melody;
			activity.melodyView.set_melody(m);	
		}
	}
}
