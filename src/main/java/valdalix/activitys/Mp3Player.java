/*
 * Plays the audio items of a StoreFile database one at a time. It exports the current item's audio
 * and lyric blobs to fixed files in the user directory and plays them in a loop with MediaPlayer.
 * onCreate starts with the item that has the highest recite time, the prior and next buttons step
 * through the list, and PlayMp3 switches tracks and updates the prompt, buttons and word record. A
 * Handler-driven Runnable polls the player every 20 ms to show the current lyric line and move the
 * seek bar. Popup menus and the MaterialList picker report back through onActivityResult, whose
 * request codes set hardness, open the list, reload or rewind.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.LyricContent;
import valdalix.model.R;
import valdalix.model.Word;

public class Mp3Player extends Activity implements View.OnClickListener {
	private StoreFile data;
	private int ResourceID=0; 
    private String DB_File;
	/**
	 * Fixed file names under the user directory; PlayMp3 rewrites the first two for each track,
	 * and onDestroy deletes them.
	 */
	public static final String ListeningLrc="Linsena.Lrc";
	public static final String ListeningMp3="Linsena.mp3";	
	public static final String ListeningNot="Linsena.not";
	private Button playOrPauseBtn;//播放或者暂停按钮
	private Button PriorBtn;
	private Button NextBtn;
	private ImageButton HardnessBtn;
	private TextView tvMediaPrompt;
	/**
	 * Position of the playing item in list; PlayMp3 changes it only after its range check.
	 */
	private int Mp3Index;
	/**
	 * Full record of the playing item, or null when nothing is playing; the hardness actions
	 * depend on it.
	 */
	private FullWord listeningWord;
	private RelativeLayout backgroundMp3;
	private TextView mLyricView;//歌词显示控件
	private LinearLayout operateLayout;
	private MediaPlayer mMediaPlayer;//mediaplayer实例
	private LRCHandle mLrcRead;
	private boolean showLrc = true;// 是否显示歌词
	private SeekBar seekbar;//播放进度条
	private TextView tvFling;
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();
	private ArrayList<Word> list=null;
    /**
     * Raw X of the last touch down and up on tvFling, compared to detect a leftward swipe.
     */
    private int DownX;
    private int UpX;
	Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
		// Posted in onCreate and reposted every 20 ms until onDestroy removes it. It clears the
		// lyric view and shows the first line whose start and end strictly enclose the playback
		// position, so exactly at a boundary time nothing is shown; while showLrc is false the
		// view stays blank.
		public void run() {
			int position = mMediaPlayer.getCurrentPosition();

			mLyricView.setText("");
			for (int i = 0; i < LyricList.size(); i++) {
				LyricContent lyric = LyricList.get(i);
				if (lyric.getStartTime() < position&& position < lyric.getEndTime()) {
				
					if (showLrc)
					mLyricView.setText(lyric.getLyric());
					break;
				}
			}
	        
            //同步歌曲进度条
			int mduration = mMediaPlayer.getDuration();
			int mcurrent = mMediaPlayer.getCurrentPosition();
			// Scales position to the bar's range; the divisor is at least 100, so a zero or
			// negative duration before preparation cannot divide by zero. Example: max 100,
			// position 30000 ms and duration 60000 ms give 50.
			seekbar.setProgress(mcurrent * seekbar.getMax()/ Math.max(100, mduration));
			mHandler.postDelayed(mRunnable, 20);
		}
	};
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);   
       
       setContentView(R.layout.mediaplayer);
       ResourceID        =R.drawable.night_button;
       Intent intent = getIntent();
       Bundle extras = intent.getExtras();
       DB_File=extras.getString("DBName");
       data=new StoreFile(DB_File);
       mMediaPlayer=new MediaPlayer();
       mLrcRead=new LRCHandle();
       backgroundMp3=(RelativeLayout)this.findViewById(R.id.backgroundMp3);
       playOrPauseBtn=(Button)this.findViewById(R.id.btnPlayOrPause);
       PriorBtn=(Button)this.findViewById(R.id.btnPlayPrior);
       NextBtn=(Button)this.findViewById(R.id.btnPlayNext);
       data.InitialButton(playOrPauseBtn, "播放中", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,  this);
       data.InitialButton(PriorBtn, "上一首", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,  this);
       data.InitialButton(NextBtn, "下一首", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,  this);
	   HardnessBtn=(ImageButton)this.findViewById(R.id.right_btn8);
	   seekbar=(SeekBar)findViewById(R.id.seek);
	   // The seek bar only shows progress; seeking is done by swiping or by request 81.
	   seekbar.setEnabled(false);
	   tvFling =(TextView)this.findViewById(R.id.infoFling);
	   playOrPauseBtn.setBackgroundResource(ResourceID);

       operateLayout=(LinearLayout)this.findViewById(R.id.Operate9);
       tvMediaPrompt=(TextView)this.findViewById(R.id.MediaPrompt);
       mLyricView=(TextView)this.findViewById(R.id.infoLrc);
       backgroundMp3.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
       mLyricView.setTextColor(Color.BLACK);
       mLyricView.setTextSize(LinsenaUtil.GetTextSize(this));
	   mHandler.post(mRunnable);
	     
	   tvFling.setOnTouchListener(new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN)
		      {
				DownX=(int) event.getRawX();
		      }
			
			// 向左滑动时后退6秒
			if(event.getAction()==MotionEvent.ACTION_UP)
		      {
				UpX=(int) event.getRawX();
				// A swipe that ends at least 100 px left of where it began rewinds 6 s, clamped to
				// 0 (from 4000 ms it goes to 0), and resumes playback; returning true consumes
				// every touch event on this view.
				if((DownX-UpX)>=100)
		          {
					mMediaPlayer.seekTo(Math.max(mMediaPlayer.getCurrentPosition() - 6000, 0));
					mMediaPlayer.start();
		          }
		      }
			return true;
		}});   
       mLyricView.setOnClickListener(this);
       HardnessBtn.setOnClickListener(this);
       mLyricView.setOnTouchListener(data.GetOneListener(this));
         
      // Picks the item with the largest reciteTime; ties keep the earlier item, and if no value
      // exceeds 0, index 0 is played. An empty list still passes 0, which PlayMp3 treats as out of
      // range.
      list=data.InitialMaterial(1);
      int MaxReciteIndex=0;
      double MaxRecite=0;
      for(int i=0;i<list.size();i++)
      {
    	  if(MaxRecite<list.get(i).getReciteTime())
    	  {
    		  MaxRecite=list.get(i).getReciteTime();
    		  MaxReciteIndex=i;
    	  }
      }
	  this.PlayMp3(MaxReciteIndex);
	}

	@Override
	public void onClick(View v) {
		    if(v==PriorBtn)
		    {
			    PlayMp3(Mp3Index-1);
   		    }	
		    if(v==NextBtn)
		    {
			    PlayMp3(Mp3Index+1);
		    }	
		    if(v==mLyricView)
		      {
		    	// Toggles showLrc, which the runnable reads on its next pass.
		    	showLrc=!showLrc;
		      }
		    if(v==playOrPauseBtn)
		      {
		    	  if(mMediaPlayer.isPlaying())
		    	    {
		    	      mMediaPlayer.pause();
		    	      playOrPauseBtn.setText("暂停中"); 
		    	    }	    	  
		    	  else
		    	    {		   		    	  
		    	  	 mMediaPlayer.start();
		    	  	 playOrPauseBtn.setText("播放中");
		    	    }
		      }
		    if(v==HardnessBtn)
		      {
		    	  // With a playing item, the menu offers hardness ids 1 to 3 and list id 6;
		    	  // without one, the hardness range chooser opens instead.
		    	  if(this.listeningWord!=null)
		    	    {
		    	      data.AddMenu(true, "设置音频难度为容易", 1);
			          data.AddMenu(false, "设置音频难度为中等", 2);
			          data.AddMenu(false, "设置音频难度为困难", 3);
			          data.AddMenu(false, "显示所有音频列表", 6);
			          data.ShowPopupMenu(this,v);
		    	    }
		    	  else
		    	    {
			          data.ConfigHardnessRange(this);		    		  		    		  
		    	    }
		  
		      }
	}
	
	/**
	 * Does the same update as requests 1 to 3 in onActivityResult: it sets the hardness on the
	 * current word and rebuilds the n/total prompt with data.GetHardness appended.
	 */
	void SetHardness(byte index)
	{
		if(this.listeningWord!=null)
	    {
		this.listeningWord.setMaterialHardness(index);
  	    tvMediaPrompt.setText(String.valueOf(Mp3Index+1)+"/"+String.valueOf(list.size())+data.GetHardness(this.listeningWord));
	    }
	}
	/**
	 * Reloads the book config and list, then plays the item whose ID matches; if no ID matches it
	 * plays the first item, and with an empty list it passes -1, which stops playback.
	 */
	void ShowContent(int ID)
	 {
		this.data.LoadStoreConfig(this.data.GetActiveBook());
	    list=data.InitialMaterial(1);
		int MatchIndex=-1;
		if(list.size()>0)
		{MatchIndex=0;}
		for(int i=0;i<list.size();i++)
		    {
			    if(ID==list.get(i).getID())
				  {
					MatchIndex=i;
					break;
				  }
		    }
		this.PlayMp3(MatchIndex);
	   }	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if(requestCode==1||requestCode==2||requestCode==3)
      {
    	  if(this.listeningWord!=null)
  	    {
    	  this.listeningWord.setMaterialHardness((byte) requestCode);
    	  tvMediaPrompt.setText(String.valueOf(Mp3Index+1)+"/"+String.valueOf(list.size())+this.data.GetHardness(this.listeningWord));      
  	    }
      }
      // Stops playback and opens MaterialList as a type 1 picker, passing the current ID or -1, so
      // closing it without a pick returns that same value.
      if(requestCode==6)
      {
    	this.mMediaPlayer.stop();
      	Intent intent=new Intent();
      	intent.setClass(this, MaterialList.class);
      	intent.putExtra("DBName", DB_File);
      	if(listeningWord!=null)
      	{intent.putExtra("ArticleID", listeningWord.getID());}
      	else intent.putExtra("ArticleID", -1);
        intent.putExtra("MaterialType",1);
        intent.putExtra("Title", "音频列表");
      	startActivityForResult(intent, 11);       	  
      }
      // A resultCode of -1 is skipped; any other value is treated as the picked item's ID.
      if(requestCode==11&&resultCode!=-1)
      {
    	ShowContent(resultCode);      
      }
      if(requestCode==83)
      {
    	// Same max-reciteTime choice as onCreate, but index starts at -1, so an empty list stops
    	// playback instead of passing 0.
    	int index=-1;
 	    double MaxReciteTime=0;
  	    list=this.data.InitialMaterial(1);  
  	    if(list.size()>0) index=0;
  	    for(int i=0;i<list.size();i++)
	    {
	    	if(MaxReciteTime<list.get(i).getReciteTime())
	    	{
	    		MaxReciteTime=list.get(i).getReciteTime();
	    		index=i;
	    	}
	    }    
  	    PlayMp3(index);        	  
      }   
      if(requestCode==81)
      {
    	mMediaPlayer.seekTo(Math.max(mMediaPlayer.getCurrentPosition() - 6000, 0));
    	mMediaPlayer.start();      	  
      }
      if(requestCode==19)
      {
    	  // Request 19 is passed back to StoreFile together with the current word name.
    	  this.data.ExecuteActivityResult(requestCode, resultCode, this.data.GetWordName(), this);
      }
  }
       
	private void PlayMp3(int index) {
		
		mMediaPlayer.stop();
		// Out-of-range indexes, such as -1 or list.size(), stop the player, clear both text views,
		// drop listeningWord and hide the operate row.
		if(index<0 || index >= list.size())
		{
			this.PriorBtn.setEnabled(false);
			this.NextBtn.setEnabled(false);
			mLyricView.setText("");
			tvMediaPrompt.setText("");
			listeningWord=null;
			this.operateLayout.setVisibility(View.GONE);
			mMediaPlayer.stop();
			return;
		}
		Mp3Index=index;
		// Prior is enabled only above index 0 and next only below the last index; with a single
		// item both are disabled.
		this.PriorBtn.setEnabled(Mp3Index>0);
		this.NextBtn.setEnabled(Mp3Index<list.size()-1);
		 
		Log.i("Sound",String.valueOf(Mp3Index));
		Log.i("Sound",String.valueOf(list.get(Mp3Index).getID()));
		
		operateLayout.setVisibility(View.VISIBLE);
		// The old temporary files are removed first, so if the export writes nothing, the previous
		// item's audio and lyrics are not played again.
		new File(LinsenaUtil.getUserDir()+ListeningMp3).delete();
        new File(LinsenaUtil.getUserDir()+ListeningLrc).delete();        
	    listeningWord=data.FetchWord(list.get(Mp3Index));
	    this.tvMediaPrompt.setText(String.valueOf(Mp3Index+1)+"/"+String.valueOf(list.size())+data.GetHardness(this.listeningWord));
		// Records the listen on the word, passing its current ability and the current time
		// converted to the Delphi date format by javaTimeToDelphiTime.
		data.UpdateWord(listeningWord,0, listeningWord.getAbility(),0,StoreFile.javaTimeToDelphiTime(new Date()));

        this.data.ExportBlobField(listeningWord, LinsenaUtil.getUserDir()+ListeningMp3, LinsenaUtil.getUserDir()+ListeningLrc, "");       
	    
		try {
			// A missing or unreadable lyric file is only logged; LyricList then takes whatever
			// GetLyricContent returns.
			mLrcRead.Read(LinsenaUtil.getUserDir()+ListeningLrc);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}// 初始化歌词
		LyricList = mLrcRead.GetLyricContent();
		try {			
			mMediaPlayer.stop();
			// reset returns the player to the idle state, so setDataSource can be called again
			// after the previous track.
			mMediaPlayer.reset();			
			mMediaPlayer.setDataSource(LinsenaUtil.getUserDir()+ListeningMp3);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer)
          {
		    // Looping is turned on each time a track is ready, so an item repeats until the user
		    // moves on.
		    mMediaPlayer.setLooping(true);
		    mMediaPlayer.start();
          }
		   });
			playOrPauseBtn.setText("播放中");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onDestroy() {
		  
		   new File(LinsenaUtil.getUserDir()+ListeningMp3).delete();
           new File(LinsenaUtil.getUserDir()+ListeningLrc).delete();
           // The runnable is removed before the player is released and set to null, because each
           // run calls mMediaPlayer.
           mHandler.removeCallbacks(mRunnable);
		   mMediaPlayer.stop();
		   mMediaPlayer.release();
		   mMediaPlayer = null;
		   super.onDestroy();
		}   	
}
