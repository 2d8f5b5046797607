/*
 * Opens the saved-song list on click. CLEAR_TOP with SINGLE_TOP brings back an existing list
 * screen in the task, clearing screens above it, rather than starting another.
 */
package auto.compose;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class StoreClickListener implements OnClickListener {		
	final MainActivity activity;
	
	StoreClickListener(MainActivity activity){
		this.activity =activity;
	}
	@Override
	public void onClick(View v) {		
		Intent intent = new Intent(activity,StoreActivity.class);  
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  
	            | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		activity.startActivity(intent);
	}
}
