package auto.compose;

/**
 * Options read by MelodyGenerator.configure.
 */
public class MelodySettings {
	
	private boolean[] lengthFlags;
	
	private boolean[] pitchFlags;
	
	//store settings for choosing of key
	private int key;
	
	private int count;
	
	private int startIndex;
	
	private int endIndex;
	
	private int speed;
	
	private int instrument;

	public MelodySettings(){
		// Fixed sizes: eight length flags and seven pitch flags, all set. Toggling an index outside
		// these throws ArrayIndexOutOfBoundsException.
		lengthFlags = new boolean[]{true,true,true,true,true,true,true,true};
		pitchFlags = new boolean[]{true,true,true,true,true,true,true};
		key = 0;
		count = 5;
		
		startIndex = 0;
		endIndex = 21;
		speed = 100;
		
		instrument = 1;
	}
	//toggle current setting for given length.
	public void toggleLength(int lengthIndex){
		lengthFlags[lengthIndex]= !lengthFlags[lengthIndex];
	}
	
	/**
	 * Returns the live array, so callers see later toggles.
	 */
	public boolean[] getLengthFlags(){
		return lengthFlags;
	}

	//toggle current setting for given pitch;
	public void togglePitch(int pitchIndex){
		pitchFlags[pitchIndex] = !pitchFlags[pitchIndex];
	}
	
	public boolean[] getPitchFlags(){
		return pitchFlags;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getInstrument() {
		return instrument;
	}

	public void setInstrument(int instrument) {
		this.instrument = instrument;
	}
	
	
}
