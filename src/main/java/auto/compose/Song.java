/*
 * Carries one stored song between SongStore and its callers. The note and interval lists are kept
 * as comma-joined strings, which the list setters build and the list getters parse back into
 * Integers. Fields start at -1 or empty, and toContentValues maps them to the music table's
 * columns.
 */
package auto.compose;

import android.content.ContentValues;

import java.util.ArrayList;

public class Song {
	private int songId;
	private long date;
	private String notes;
	private String intervals;
	private int key;
	private int speed;
	public Song(){
		songId = -1;
		date = -1;
		notes = "";
		intervals = "";
		key = -1;
		speed = -1;
	}
	public int getSongId() {
		return songId;
	}
	public void setSongId(int songId) {
		this.songId = songId;
	}
	public void setDate(long date){
		this.date = date;
	}
	public void setNotes(String notes){
		this.notes = notes;
	}
	/**
	 * Joins elements with commas and no spaces, e.g. [3, 5, 7] becomes "3,5,7"; an empty list
	 * gives an empty string.
	 */
	public void setNotes(ArrayList notes){
		this.notes = "";
		for (int i = 0; i < notes.size(); i ++){
			if (i!=0) this.notes+=",";
			this.notes += notes.get(i);
		}
	}
	/**
	 * Splits on commas and parses each token, so every token must be a decimal int.
	 */
	public ArrayList getNotes(){
		String[] noteStrings = notes.split(",");
		ArrayList notes = new ArrayList();
		for (int i = 0; i < noteStrings.length; i ++){
			notes.add(Integer.parseInt(noteStrings[i]));
		}
		return notes;
	}
	public void setSpeed(int speed){
		this.speed = speed;
	}
	public void setIntervals(String intervals){
		this.intervals = intervals;
	}
	public void setIntervals(ArrayList intervals){
		this.intervals = "";
		for (int i = 0; i < intervals.size(); i ++){
			if (i!=0) this.intervals+=",";
			this.intervals += intervals.get(i);
		}
	}
	public ArrayList getIntervals(){
		String[] intervalStrings = intervals.split(",");
		ArrayList intervals = new ArrayList();
		for (int i = 0; i < intervalStrings.length; i ++){
			intervals.add(Integer.parseInt(intervalStrings[i]));
		}
		return intervals;
	}
	public void setKey(int key){
		this.key = key;
	}
	public int getKey(){
		return key;
	}
	public int getSpeed(){
		return speed;
	}
	public ContentValues toContentValues(){
		ContentValues cv= new ContentValues();
		// Omits id while it is -1, letting SQLite assign the integer primary key on insert.
		if (songId != -1){
			cv.put("id", songId);
		}
		cv.put("date", date);
		cv.put("notes", notes);
		cv.put("intervals", intervals);
		cv.put("key", key);
		cv.put("speed", speed);
		return cv;
	}
}
