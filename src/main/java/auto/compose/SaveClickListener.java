/*
 * Saves the melody currently in the main screen's player as a new song row. It opens a writable
 * database, copies the key, the current time, the speed, the positions and the variants into a
 * Song, and inserts its values. It then closes the helper and confirms with a toast.
 */
package auto.compose;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

class SaveClickListener implements OnClickListener {		
	
	final MainActivity activity;
	
	SaveClickListener(MainActivity activity){
		this.activity =activity;
	}
	
	@Override
	public void onClick(View v) {		
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SongStore songStore = new SongStore(db);
		
		Song song = new Song();
		Melody m = activity.player.getMusicSequence();
		
		song.setKey(m.getKey());
		song.setDate(System.currentTimeMillis());
		// StoreActivity feeds getSpeed back into setSpeed and getIntervals in as addNote's second
		// argument, so these pairs must stay matched.
		song.setSpeed(m.getSpeed());
		song.setNotes(m.getPositions());
		song.setIntervals(m.getVariants());
	
		songStore.insertSong(song.toContentValues());

		// Each click opens and closes its own helper, so no database connection stays open between
		// saves.
		dbHelper.close();
		
		Toast.makeText(activity, R.string.saved, Toast.LENGTH_LONG).show();
	}

}
