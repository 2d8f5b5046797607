/*
 * Opens the SQLite database "Parameters.db" at schema version 1 and hands table creation to
 * SongStore. A version upgrade reruns that same creation step.
 */
package auto.compose;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	public DatabaseHelper(Context context) {
		super(context, "Parameters.db", null, 1);
	}
	public void close(){
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SongStore.createTable(db);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
