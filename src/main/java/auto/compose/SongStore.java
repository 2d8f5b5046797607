/*
 * Stores and reads Song rows in the SQLite table music. createTable builds the schema, insertSong
 * takes Song.toContentValues output, and querySongs rebuilds Song objects in descending order of a
 * given column.
 */
package auto.compose;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SongStore {
	private SQLiteDatabase database;
	
	public SongStore(SQLiteDatabase db){
		database = db;
	}
	
	public static void createTable(SQLiteDatabase database){
		// Dropping first erases any stored songs each time the schema is built.
		database.execSQL("DROP TABLE IF EXISTS music");
		database.execSQL("CREATE TABLE music("
				+"id integer primary key,"// auto incremented
				+"date long,"
				+"notes text,"// delimited by ','
				+"intervals text,"
				+"key integer,"
				+"speed integer"
				+");");
	}
	public void deleteSong(int id){
		String sql = "DELETE from music where id = "+id;
		database.execSQL(sql);
	}
	public void insertSong(ContentValues cv){
		// insertOrThrow throws SQLException if the insert fails.
		database.insertOrThrow("music", null, cv);
	}
	public Song[] querySongs(String order){// order is a column name such as date, key or speed
		Song[] songs;
		String sql = "SELECT * from music order by "+order+" desc ";
		Cursor c = database.rawQuery(sql, null);
		songs = new Song[c.getCount()];
		c.moveToFirst();
		int i = 0;
		while (!c.isAfterLast()){
			songs[i] = new Song();
			// Columns are read by index, so this order must match the column order in createTable.
			songs[i].setSongId(c.getInt(0));
			songs[i].setDate(c.getLong(1));
			songs[i].setNotes(c.getString(2));
			songs[i].setIntervals(c.getString(3));
			songs[i].setKey(c.getInt(4));
			songs[i].setSpeed(c.getInt(5));
			i++;
			c.moveToNext();
		}
		c.close();
		return songs;
	}
}
