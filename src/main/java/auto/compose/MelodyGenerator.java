package auto.compose;

import java.util.ArrayList;

/**
 * get the settings to generate a melody.
 */
public class MelodyGenerator {
	

	/**
	 * Shared static state. generate uses whatever the last configure stored, and before any
	 * configure these lists are null.
	 */
	private static ArrayList candidatePositions;
	private static ArrayList candidateVariants;
	private static int key;
	private static int count;
	
	private static int speed;
	
	public static Melody generate(){
		
		Melody melody = new Melody();
		// Position and note value are drawn independently for each of count notes, so repeats are
		// possible. A count of 0 gives an empty melody.
		for(int i=0;i<count;i++)
		{
			int size = candidatePositions.size();
			int x = (int)(Math.random()*size);
			int position = (Integer) candidatePositions.get(x);
			
			size = candidateVariants.size();
			x = (int)(Math.random()*size);
			melody.addNote(position, (Integer) candidateVariants.get(x));
		}
		melody.setKey(key);
		melody.setSpeed(speed);
		return melody;
	}

	//retrieve settings
	public static boolean configure(MelodySettings settings){
		int endIndex = settings.getEndIndex();
		int startIndex = settings.getStartIndex();
		
		candidatePositions = new ArrayList(); 
		// Positions 0..21 inclusive. Position i is gated by pitch flag i%7, so pitch 0 covers 0, 7,
		// 14 and 21. A start above the end leaves none.
		for(int i = 0; i<22; i++)
			if(settings.getPitchFlags()[i%7] && i <= endIndex && i >= startIndex)
				candidatePositions.add(i);
		candidateVariants = new ArrayList();
		for(int i=0;i<8;i++)
			if(settings.getLengthFlags()[i])
				candidateVariants.add(i);		
		key = settings.getKey();
		count = settings.getCount();
		speed = settings.getSpeed();
		
		// Callers must not call generate after a false result.
		return candidatePositions.size() != 0 && candidateVariants.size() != 0;
	}
}
