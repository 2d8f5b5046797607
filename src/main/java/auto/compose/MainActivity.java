/*
 * Main screen that builds the melody preview view and its player, then wires the spinners, the
 * seven note images, the eight beat images and four buttons to one static MelodySettings.
 * Generation, playback and the store screen all read that object. Note and beat taps flip flags in
 * it and redraw every image, and spinner choices write key, count, range, speed and instrument
 * straight into it. onCreate depends on its order: the view exists before the player, the player
 * before the start melody, the bitmaps before the first image refresh, and the settings before the
 * spinners that write into them.
 */
package auto.compose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements OnClickListener, OnItemSelectedListener{

	MusicBoxController player;
	MelodyView melodyView ;

	/**
	 * Static so the click listeners and StoreActivity can reach it. It is replaced both in
	 * onCreate and by GenerateClickListener on failure, so anything holding the old reference,
	 * such as the player, must be handed the new one.
	 */
	public static MelodySettings settings ;
	
	/**
	 * Indexed [state][view]. Row 0 holds the image shown while the flag is set, and row 1 holds
	 * the image for a cleared flag, whose drawable name ends in "c".
	 */
	private Bitmap[][] noteBitmaps;
	private Bitmap[][] beatBitmaps;
	
	private void bindGenerateButton(){
		Button button = findViewById(R.id.imageButton1);
		button.setOnClickListener(new GenerateClickListener(this));
	}

	private void bindSaveButton(){
		Button button = findViewById(R.id.imageButton3);
		button.setOnClickListener(new SaveClickListener(this));
	}
	
	private void bindStoreButton(){		
		Button button = findViewById(R.id.imageButton4);
		button.setOnClickListener(new StoreClickListener(this));
	}
	
	private void bindPlayButton(){
		Button button = findViewById(R.id.imageButton2);
		button.setOnClickListener(new PlayClickListener(this));
	}
	
	/**
	 * Resets each spinner to its starting entry and attaches the listeners only after the
	 * selections are placed. End-range selection 21 matches MelodySettings' default end index of
	 * 21, and start selection 0 matches its start index of 0. It is also called from
	 * GenerateClickListener to put the controls back after settings are reset.
	 */
	final void initSpinners(){
		Spinner spinner1 = findViewById(R.id.spinner1);	
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                this, R.array.key_choose,android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        spinner1.setSelection(0);
        
        Spinner spinner2 = findViewById(R.id.spinner2);        
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                this, R.array.total_choose, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(3);
        
        Spinner spinner3 = findViewById(R.id.spinner3);        
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
                this, R.array.range_choose, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);
        spinner3.setSelection(0);
        
        Spinner spinner4 = findViewById(R.id.spinner4);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(
                this, R.array.range_choose,android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(adapter4);
        spinner4.setSelection(21);
        
        Spinner spinner5 = findViewById(R.id.spinner5);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(
                this, R.array.speed_choose, android.R.layout.simple_spinner_item);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(adapter5);
        spinner5.setSelection(16);
        
        Spinner spinner6 = findViewById(R.id.spinner6);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(
                this, R.array.instructment_choose, android.R.layout.simple_spinner_item);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(adapter6);
        spinner6.setSelection(0);
                        
        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        spinner3.setOnItemSelectedListener(this);
        spinner4.setOnItemSelectedListener(this);
        spinner5.setOnItemSelectedListener(this);
        spinner6.setOnItemSelectedListener(this);
	}
	
	private void loadBitmaps(){
		noteBitmaps = new Bitmap[2][7];
		
		for(int i=0;i<7;i++)
		{
			// Rotates the letters so views begin at 'c'. For example, i=0 gives (0+2)%7=2, which
			// is 'c'; i=4 gives 6, which is 'g'; i=5 gives 0, which is 'a'. The seven views
			// therefore run c d e f g a b.
			char ch = (char) ((i + 2) % 7 + 'a'); 
			noteBitmaps[0][i]=BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier(ch+"", "drawable", getPackageName()));
			noteBitmaps[1][i]=BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier(ch+"c", "drawable", getPackageName()));
		}				
		beatBitmaps = new Bitmap[2][8];
		for(int i=0;i<8;i++)
		{
			// Beat drawables are named "choosea" through "chooseh", each with a "c"-suffixed
			// variant for the cleared state.
			char ch = (char) ('a'+i);
			beatBitmaps[0][i]=BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier("choose"+ch, "drawable", getPackageName()));
			beatBitmaps[1][i]=BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier("choose"+ch+"c", "drawable", getPackageName()));
		}
	}
	
	private void setNoteClickListeners(){
		for(int i=0;i<7;i++)
		{
			// Depends on R.id.note1 through note7 being consecutive ids. setBeatClickListeners
			// makes the same assumption for beat1 through beat8.
			ImageView iv = findViewById(R.id.note1+i);
			iv.setOnClickListener(this);
		}
	}
	
	private void setBeatClickListeners(){
		for(int i=0;i<8;i++)
		{
			ImageView iv = findViewById(R.id.beat1+i);
			iv.setOnClickListener(this);
		}
	}
	
	/**
	 * Note view i shows pitch flag i, which onClick toggles.
	 */
	final void refreshNoteImages(){
		for(int i=0;i<7;i++)
		{
			//true if active.
			if(settings.getPitchFlags()[i]){
				ImageView iv = findViewById(R.id.note1+i);
				iv.setImageBitmap(noteBitmaps[0][i]);
			}
			else{
				ImageView iv = findViewById(R.id.note1+i);
				iv.setImageBitmap(noteBitmaps[1][i]);
			}
		}
	}
	
	/**
	 * Beat view i shows length flag i; [0] image when set.
	 */
	final void refreshBeatImages(){
		for(int i=0;i<8;i++)
		{
			if(settings.getLengthFlags()[i]){
				ImageView iv = findViewById(R.id.beat1+i);
				iv.setImageBitmap(beatBitmaps[0][i]);
			}
			else{
				ImageView iv = findViewById(R.id.beat1+i);
				iv.setImageBitmap(beatBitmaps[1][i]);
			}
		}
	}
	
	/**
	 * Seeds the player and view with a five-note melody: positions 14 to 18, each with variant 2,
	 * key 0 and the current speed. Play and Save therefore have a sequence before anything is
	 * generated.
	 */
	private void initMelody(){
		Melody melody = new Melody();
		melody.addNote(14, 2);
		melody.addNote(15, 2);
		melody.addNote(16, 2);
		melody.addNote(17, 2);
		melody.addNote(18, 2);
		melody.setKey(0);
		melody.setSpeed(settings.getSpeed());
		player.setMusicSequence(melody);
		melodyView.set_melody(melody);
	}
	
	/**
	 * Labels get 1/20 of the screen width and buttons 1/30, with the pixel values divided by
	 * density. For example, a width of 1080 px at density 3 gives labels of 18 and buttons of 12.
	 */
	public void updateTextSizes(){
		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		
		TextView tv = findViewById(R.id.t1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 20 / getResources().getDisplayMetrics().density);
		tv = findViewById(R.id.t2);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 20 / getResources().getDisplayMetrics().density);
		tv = findViewById(R.id.t3);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 20 / getResources().getDisplayMetrics().density);
		tv = findViewById(R.id.t4);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 20 / getResources().getDisplayMetrics().density);
		tv = findViewById(R.id.t5);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 20 / getResources().getDisplayMetrics().density);
		tv = findViewById(R.id.t6);		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 20 / getResources().getDisplayMetrics().density);
		
		Button b = findViewById(R.id.imageButton1);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 30 / getResources().getDisplayMetrics().density);
		b = findViewById(R.id.imageButton2);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 30 / getResources().getDisplayMetrics().density);
		b = findViewById(R.id.imageButton3);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 30 / getResources().getDisplayMetrics().density);
		b = findViewById(R.id.imageButton4);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 30 / getResources().getDisplayMetrics().density);
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed fall through the switch, and the click then only redraws.
		switch(v.getId())
		{
		case R.id.note1:settings.togglePitch(0);break;
		case R.id.note2:settings.togglePitch(1);break;
		case R.id.note3:settings.togglePitch(2);break;
		case R.id.note4:settings.togglePitch(3);break;
		case R.id.note5:settings.togglePitch(4);break;
		case R.id.note6:settings.togglePitch(5);break;
		case R.id.note7:settings.togglePitch(6);break;
		case R.id.beat1:settings.toggleLength(0);break;
		case R.id.beat2:settings.toggleLength(1);break;
		case R.id.beat3:settings.toggleLength(2);break;
		case R.id.beat4:settings.toggleLength(3);break;
		case R.id.beat5:settings.toggleLength(4);break;
		case R.id.beat6:settings.toggleLength(5);break;
		case R.id.beat7:settings.toggleLength(6);break;
		case R.id.beat8:settings.toggleLength(7);break;
		}
		// Both rows are redrawn after every click, so each image shows the current state of its
		// flag.
		refreshNoteImages();
		refreshBeatImages();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the no-title feature must happen before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (!isTaskRoot()) {//防止多次启动
		    finish();
		    return;
		}

		setContentView(R.layout.activity_main);
		
		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
                
		updateTextSizes();

		// Integer division runs first, so the preview height is width/48 truncated times 20. For
		// example, a width of 1080 gives 22*20 = 440, not 450.
		LayoutParams lp = new LayoutParams(width, width/48*20);
		RelativeLayout rl = findViewById(R.id.ry);
		melodyView = new MelodyView(this,width, width/48*20);				
		rl.addView(melodyView,lp);
		
		MusicBoxController.enabled = false;
		settings = new MelodySettings();
		// The player receives the same settings object, which is why GenerateClickListener calls
		// setSettings whenever it replaces it.
		player = new MusicBoxController(this, melodyView, settings);
		initMelody();
		
		// The bitmaps must be loaded before the refresh calls, which index into both arrays.
		loadBitmaps();
		refreshNoteImages();
		refreshBeatImages();
		setNoteClickListeners();
		setBeatClickListeners();
		
		initSpinners();
		
		bindGenerateButton();
		bindPlayButton();
		bindSaveButton();
		bindStoreButton();
		
		AdView adView = this.findViewById(R.id.ads);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Count and speed parse the chosen entry's text as an int, so those string arrays must hold
	 * numeric text. Key, start, end and instrument store the position itself; for example, the
	 * fourth range entry sets a start index of 3.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {		
		switch(parent.getId())
		{
		case R.id.spinner1:settings.setKey(pos);break;
		case R.id.spinner2:
			settings.setCount(Integer.parseInt(getResources().getStringArray(R.array.total_choose)[pos]));break;
		case R.id.spinner3:settings.setStartIndex(pos);break;
		case R.id.spinner4:settings.setEndIndex(pos);break;
		case R.id.spinner5:
			settings.setSpeed(Integer.parseInt(getResources().getStringArray(R.array.speed_choose)[pos]));break;
		case R.id.spinner6:settings.setInstrument(pos);break;
		}
	}

	public void onNothingSelected(AdapterView parent) {
	  	
	}

	@Override
	protected void onStart() {

		// Makes the volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onStart();
	}
}
