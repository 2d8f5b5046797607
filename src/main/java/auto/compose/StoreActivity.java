/*
 * Lists saved songs ten per page inside a scroll view. Each row holds a melody view plus play and
 * delete icons, with page controls above and below the rows. Every page change runs showPage, then
 * loadSettingsForPage, then createPlayersForPage, because players attach to the views and settings
 * built in the first two steps. Play icons get id 80+2*row and delete icons 81+2*row, which
 * onClick decodes; the page arrows use ids 1 and 2.
 */
package auto.compose;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class StoreActivity extends Activity implements OnClickListener{
	
	/**
	 * The players, views and settings arrays hold one slot per row on the current page, indexed 0
	 * to 9.
	 */
	private MusicBoxController[] players; 
	private MelodyView[] views;
	private MelodySettings[] settingsArray;
	
	private Song[] records;
	private int pageCount;
	private int currentPage;
	
	/**
	 * Copied from the main screen's settings in onCreate when present, and applied to every row's
	 * player.
	 */
	private int instrument = 1;
	
	private LinearLayout listLayout;

	/* 
	 * 加载所有数据
	 */
	private void loadRecords(){
		//从数据库加载songs
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		// Also called after a delete, so the record list and the page count reflect the shorter
		// list.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SongStore songStore = new SongStore(db);
		records = songStore.querySongs("date");
		dbHelper.close();
		pageCount = 0;
		// Rounds up records/10. For example, 23 records give 1 + 2 = 3 pages, 20 give 0 + 2 = 2,
		// and 0 give 0.
		if(records.length % 10 != 0)pageCount = 1;
		pageCount += records.length / 10;
	}		
		
	/**
	 * pn is 1-based, so page 2 shows records 10 through 19.
	 */
	private void showPage(int pn){
		
		listLayout.removeAllViews();
		
		addPageControls(true);

		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();


		// Row height for a width of 1080: 1080/48 = 22, 22*20 = 440, 440*8/10 = 352.
		LayoutParams lp = new LayoutParams(width,width/48*20*8/10);		
		int idx = 0;
		for(int i = (pn-1)*10;i<pn*10 && i<records.length; i++)
		{	
			LinearLayout ryb = new LinearLayout(this);
			// The melody view takes 80% of the width and the control column the other 20%. For
			// example, a width of 1080 gives 864 and 216.
			views[idx] = new MelodyView(this,width-width*2/10, width/48*20*8/10);
			LayoutParams lpp = new LayoutParams(width-width*2/10, width/48*20*8/10);			
			ryb.addView(views[idx], lpp);

			// Play gets the even id and delete the odd one. For example, row 3 gets 86 and 87.
			addRowControls(ryb, idx*2 + 80 + 0, idx*2 + 80 + 1);
				
			listLayout.addView(ryb, lp);
			
			Melody melody = new Melody();
			melody.setKey(records[i].getKey());
			melody.setSpeed(records[i].getSpeed());
			ArrayList<Integer> notes = records[i].getNotes();
			ArrayList<Integer> inters = records[i].getIntervals();
			// The notes and intervals lists are read in parallel by notes' size, so intervals must
			// be at least as long.
			for(int j=0;j<notes.size();j++)
			{
				melody.addNote(notes.get(j), inters.get(j));//interval
			}
			views[idx].set_melody(melody);
			idx++;
		}
		
		addPageControls(false);
	}
	
	/**
	 * Builds the right-hand column as two stacked cells, play on top and delete below, both routed
	 * to onClick.
	 */
	private void addRowControls(LinearLayout ryb, int id1, int id2){

		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();

		LayoutParams iplc = new LayoutParams(width*2/10, width/48*20*8/10);
		// Each cell is half the row height minus 6 px, which the 3 px margins on each side fill
		// back. For example, a width of 1080 gives 440*8/20 = 176, so the cell is 170.
		LayoutParams iplp = new LayoutParams(width*2/10-6, width/48*20*8/20-6);

		iplp.setMargins(3, 3, 3, 3);

		LayoutParams ipl = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LinearLayout ll = new LinearLayout(this);

		ll.setBackgroundColor(0xff7b68ee);

		RelativeLayout rel1 = new RelativeLayout(this);
		rel1.setBackgroundColor(0xffadbdd6);

		RelativeLayout rel2 = new RelativeLayout(this);
		rel2.setBackgroundColor(0xffadbdd6);

		ll.setOrientation(LinearLayout.VERTICAL);

		ImageView ivp = new ImageView(this);
		ivp.setImageResource(android.R.drawable.ic_media_play);		
		ivp.setId(id1);
		ivp.setOnClickListener(this);
		ImageView ivd = new ImageView(this);
		ivd.setImageResource(android.R.drawable.ic_menu_delete);
		ivd.setId(id2);
		ivd.setOnClickListener(this);
		rel1.addView(ivp, ipl);
		rel2.addView(ivd, ipl);
		ll.addView(rel1, iplp);
		ll.addView(rel2, iplp);
		ryb.addView(ll, iplc);
	}

	/**
	 * 添加页码等控制项
	 * @param clear 页首的控制项为true，无数据时显示sorry提示
	 */
	private void addPageControls(boolean clear){
		
		// Lays out seven slots, six weighted equally and the page label wrapped and centered
		// between the arrows. A missing arrow is replaced by an empty view so the label keeps its
		// position.
		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		
		LinearLayout handleLayout= new LinearLayout(this);
		LayoutParams lphl1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1);
		LayoutParams lphl2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lphl2.gravity = Gravity.CENTER;

		ImageView ivLeft = new ImageView(this);
		ivLeft.setImageResource(R.drawable.input3);
		ivLeft.setId(1);
		ivLeft.setOnClickListener(this);		
		ImageView ivRight = new ImageView(this);
		ivRight.setImageResource(R.drawable.input1);
		ivRight.setId(2);
		ivRight.setOnClickListener(this);
		TextView tv = new TextView(this);
		if(pageCount == 0)
		{
			if(clear)tv.setText(R.string.sorry);
			else tv.setText(R.string.no_any_data);
		}
		else tv.setText(this.getResources().getString(R.string._page_)+currentPage+"/"+pageCount+" ");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) width / 20 / getResources().getDisplayMetrics().density);
		TextView emptyView = new TextView(this);
		TextView emptyView2 = new TextView(this);
		
		TextView emptyView3 = new TextView(this);
		TextView emptyView4 = new TextView(this);
		TextView emptyView5 = new TextView(this);
		TextView emptyView6 = new TextView(this);
		
		handleLayout.addView(emptyView5, lphl1);
		handleLayout.addView(emptyView6, lphl1);
		
		// The left arrow appears only after page 1, and the right arrow only while pages remain
		// past the current one.
		if(currentPage > 1)handleLayout.addView(ivLeft, lphl1);
		else{
			handleLayout.addView(emptyView3, lphl1);
		}
		
		handleLayout.addView(tv, lphl2);
		if(pageCount > currentPage)handleLayout.addView(ivRight, lphl1);
		else handleLayout.addView(emptyView4, lphl1);
		
		handleLayout.addView(emptyView, lphl1);
		handleLayout.addView(emptyView2, lphl1);

		LayoutParams lphl = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lphl.setMargins(0, 10, 0, 10);
		listLayout.addView(handleLayout, lphl);		
	}
	
	/**
	 * Gives each row on the page fresh default settings, changing only the record's speed.
	 */
	private void loadSettingsForPage(int pn){
		int idx = 0;
		for(int i=(pn-1)*10;i<pn*10 && i<records.length;)
		{			
			settingsArray[idx] = new MelodySettings();
			settingsArray[idx].setSpeed(records[i].getSpeed());
			idx++;
			i++;
		}	
	}
	
	/**
	 * i%10 equals the row within the page because pages start at multiples of 10; for example,
	 * record 23 maps to row 3. It relies on views and settingsArray already being filled for that
	 * row.
	 */
	private void createPlayersForPage(int pn){
		
		for(int i=(pn-1)*10;i<pn*10 && i<records.length; i++)
		{
			// Every row plays with the instrument taken from the main screen, not one stored with
			// the song.
			settingsArray[i%10].setInstrument(instrument);
			players[i%10] = new MusicBoxController(this,views[i%10],settingsArray[i%10]);
			Melody melody = new Melody();
			melody.setKey(records[i].getKey());
			melody.setSpeed(records[i].getSpeed());
			ArrayList<Integer> notes = records[i].getNotes();
			ArrayList<Integer> inters = records[i].getIntervals();
			for(int j=0;j<notes.size();j++)
			{
				melody.addNote(notes.get(j), inters.get(j));//interval
			}
			players[i%10].setMusicSequence(melody);
		}
	}
	
	@Override
	public void onBackPressed() {	
		// Back closes the screen on page 1; on any other page it steps back one page with the same
		// three-step rebuild.
		if(currentPage == 1)finish();
		else{
			currentPage --;
			showPage(currentPage);
			loadSettingsForPage(currentPage);
			createPlayersForPage(currentPage);
		}
	}

	@Override
	public void onClick(View v) {
		// The arrows only move currentPage; the page is rebuilt at the end of the method.
		if(v.getId() == 1)currentPage --;
		if(v.getId() == 2)currentPage ++;
		
		if(v.getId() >= 80)
		{
			// Decodes the row and action from the id. For example, id 87 gives row (87-80)/2 = 3
			// and mode 1, which is delete.
			int idx = (v.getId()-80)/2;
			int mode = v.getId() % 2;
			if(mode == 0)
			{
				if(players[idx].isStopped())
				{
					players[idx].play();
				}
				// The return skips the page rebuild, so the existing view and player stay in place
				// while the melody plays.
				return;
			}
			else if(mode == 1)
			{
				//从数据库中删除
				DatabaseHelper dbHelper = new DatabaseHelper(this);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				SongStore songStore = new SongStore(db);
				// Converts the row back to a record index. For example, row 3 on page 2 deletes
				// record 13. The reload that follows recounts the pages before the rebuild below.
				songStore.deleteSong(records[idx+(currentPage-1)*10].getSongId());
				dbHelper.close();
				loadRecords();
				Toast.makeText(this, R.string.deleted, Toast.LENGTH_LONG).show();
			}
		}
		showPage(currentPage);
		loadSettingsForPage(currentPage);
		createPlayersForPage(currentPage);
	}

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		ScrollView sv = new ScrollView(this);
		//初始化父布局
        listLayout= new LinearLayout(this);        
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(0xfff0f8ff); 
        sv.addView(listLayout);

        if(MainActivity.settings != null)instrument = MainActivity.settings.getInstrument();
        
        setContentView(sv);

        // The ten-slot arrays must exist before the first page is built, since showPage and the
        // later steps write into them.
        currentPage = 1;
		players = new MusicBoxController[10];
		views = new MelodyView[10];
		settingsArray = new MelodySettings[10];
        loadRecords();
        showPage(currentPage);
        loadSettingsForPage(currentPage);
        createPlayersForPage(currentPage);
	}	
	
	@Override
	protected void onStart() {

		// Makes the volume keys adjust the music stream while the list is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onStart();
	}
}
