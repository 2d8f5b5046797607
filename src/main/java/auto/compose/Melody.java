/*
 * Holds a melody as two parallel lists, a staff position and a variant per note, plus key and
 * speed; addNote appends to both, so index i in each describes the same note.
 */
package auto.compose;

import java.util.ArrayList;

public class Melody {
	private ArrayList positions;
	private ArrayList variants;
	private int count;
	private int key;
	private int speed;
	public Melody(){
		count = 0;
		positions = new ArrayList();
		variants = new ArrayList();
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public void addNote(int position, int variant){
		positions.add(Integer.valueOf(position));
		variants.add(Integer.valueOf(variant));
		count ++;
	}
	/**
	 * Returns the live list; getCount counts only addNote calls.
	 */
	public ArrayList getPositions(){
		return positions;
	}
	public void setKey(int key){
		this.key = key;
	}
	public ArrayList getVariants(){
		return variants;
	}
	public int getCount(){
		return count;
	}
	public int getKey(){
		return key;
	}
}
