/*
 * Runs a timed, hands-free word drill over the word store named by the launching intent. Two
 * runnables posted on one Handler drive it. longRunnable scores or advances the current word,
 * fetches the next one, may play its sound, then schedules shourtrunnable after the book's judge
 * time and itself again after judge plus recite time. shourtrunnable redraws the same word with
 * its translation. TheWord, AlreadyStop and bShowWord are shared by both runnables and the click
 * handlers, and stopFullWord is a reference-compared marker for the idle screen; scoring or
 * skipping a word by hand removes both pending runnables before reposting longRunnable.
 */
package valdalix.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

@SuppressLint("HandlerLeak")
public class StudyWordTimer extends Activity implements android.view.View.OnClickListener
{ 
    public final static int Addition=4;  
    private Button knowthis;
    private Button switchtrans;
    private Button nextone;   
    private AudioManager audio;
    public  static final String SOUND_FILE_NAME="linsena.wav"; 
    public  static final String TEMP_FILE_NAME="linsena.zip"; 
    /**
     * Full path of the word store from the intent's DBName extra; onCreate saves the part after
     * the user directory in settings.
     */
    private String  DB_File;
    private StoreFile data;
    /**
     * Word on screen: null means none (finished, or between steps after scoring), stopFullWord
     * means the idle start screen.
     */
    private FullWord  TheWord=null;
   
    private TextView  info; 
    private TextView spelling;
    private TextView Symbol;
    private TextView LeftBrace;
    private TextView RightBrace;
    private TextView Ability;
    private ImageButton ReciteType;//操作类型
    private LinearLayout  layout; 
    private LinearLayout  operateLayout;
    private RelativeLayout  layout2; 
    /**
     * Colour for hidden text; 0 is the fully transparent ARGB value, so a hidden word keeps its
     * space but can't be seen.
     */
    private int     BackGroundColor=0;
    boolean isLongClickModule=false;
    boolean isLongClicking=false;
    private Handler handler = new Handler();  
    /**
     * Whether spelling and phonetics are drawn in black. DecideShowType may set it per word, and
     * UpdateView(false) turns it on.
     */
    private boolean bShowWord;
 
  	/**
  	 * True while no timed chain runs. The start button only begins a fresh chain when this is
  	 * true, and onStart only resumes when it is false.
  	 */
  	private boolean AlreadyStop=true;//学习结束 
    /**
     * Marker compared by reference, not content: while TheWord is this object, UpdateView shows
     * the book name and longRunnable skips scoring it.
     */
    private FullWord  stopFullWord=new FullWord(null);
	
	
    private MediaPlayer mMediaPlayer;
    public  final  String SOUND_PATH="Mp3";
	private String activeDBName="Word_DBName";
   
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);    
    	
    	setContentView(R.layout.studyword);
    	
    	audio=(AudioManager)getSystemService(Service.AUDIO_SERVICE);
        Intent intent=getIntent();
        Bundle bundle =intent.getExtras();
        // The launching intent must carry extras with a DBName string, or this line throws.
        DB_File=bundle.getString("DBName");
        // Cuts off the user-directory prefix by its length only, so DB_File is expected to start
        // with getUserDir(); a shorter path makes substring throw.
        LinsenaUtil.WriteIniString(this, this.activeDBName,DB_File.substring(LinsenaUtil.getUserDir().length()));	

        data=new StoreFile(DB_File);
        // Must come before initWidgets, which styles every view through data.
        data.Initial();

        initWidgets(); 
        setVolumeControlStream(AudioManager.STREAM_MUSIC);  
        // Starting on the marker makes UpdateView show the book name and the start button instead
        // of a word.
        TheWord=stopFullWord;
        UpdateView(true); 
    }
 
    private void initWidgets(){
   	 	// One player serves every word through RealSpeak and is released in onDestroy.
   	 	mMediaPlayer = new MediaPlayer(); 
        layout=(LinearLayout)findViewById(R.id.ReciteWord);
        layout.setOnClickListener( this);   
     
        knowthis=(Button)findViewById(R.id.btnKnowed);
        switchtrans=(Button)findViewById(R.id.btnTrans);
        nextone=(Button)findViewById (R.id.btnNextone);
        
        data.InitialButton(switchtrans, "结束背记",16,LinsenaUtil.GetWhiteColor(this),R.drawable.night_button,this);
        data.InitialButton(knowthis, "开始启动",16,LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,this);
        data.InitialButton(nextone, "我记住了",16,LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,this);
        // At first only knowthis is visible; UpdateView shows nextone for words in their early
        // rounds.
        switchtrans.setVisibility(View.GONE);
        nextone.setVisibility(View.GONE); 
         
    	ReciteType=(ImageButton)findViewById(R.id.right_btn);   
    	
    	spelling =(TextView)findViewById(R.id.spelling);
    	LeftBrace =(TextView)findViewById(R.id.LeftBrace);
    	RightBrace =(TextView)findViewById(R.id.RightBrace);
    	info =(TextView)findViewById(R.id.info);
    	Symbol=(TextView)findViewById(R.id.WordSymbol);
    	Ability=(TextView)findViewById(R.id.AbilityPrompt);
    	operateLayout=(LinearLayout)findViewById (R.id.Operate1);
    	ReciteType.setOnClickListener( this);  
    	
    	data.InitialTextView(spelling,LinsenaUtil.GetTextSize(this)+4, Color.BLACK,this);
    	data.InitialTextView(LeftBrace,LinsenaUtil.GetTextSize(this)+4, Color.BLACK,this);
    	data.InitialTextView(RightBrace,LinsenaUtil.GetTextSize(this)+4, Color.BLACK,this);
    	data.InitialTextView(info,LinsenaUtil.GetTextSize(this), Color.BLACK,this);
    	data.InitialTextView(Symbol,LinsenaUtil.GetTextSize(this), Color.BLACK,this);
    	
    	Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/phonetic.ttf");
    	Symbol.setTypeface(typeFace); 
     
        layout2=(RelativeLayout)findViewById(R.id.All1);
        // An index saved in settings picks the background resource from Constant.BackgroundImage.
        layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
        Ability.setTextColor(LinsenaUtil.GetWhiteColor(this));
        
        View.OnTouchListener listener =data.GetOneListener(this);
        info.setOnTouchListener(listener);
          
     } 
    
    
    /**
     * Builds the text shown under the word. The book's translation type picks the base: type 1, or
     * an empty book translation, gives the dictionary meaning alone; type 2 gives the book text
     * and then the dictionary; any other type gives the book text. Recite type 2 stops there.
     * Otherwise non-empty aids follow, then the sentence when both it and its translation exist,
     * with the translation only while the word's show flag is on.
     */
    @SuppressLint("DefaultLocale")
	private String FetchContent()
    {
    	String content="";   
    	if(TheWord==null) return "";
        
    	content=TheWord.getBookTrans(); 
    	 if(TheWord.getBookTrans()==null||TheWord.getBookTrans().isEmpty() ||data.GetActiveBook().getTransType()==1)
    	 {
    		 content="【字典】"+TheWord.getWordTrans(); 
    	 }
    	 else if(data.GetActiveBook().getTransType()==2)
    	 {
    		 content=TheWord.getBookTrans();
        	 content+="\n【字典】"+TheWord.getWordTrans();
      	 }
    	 if(data.GetActiveBook().getReciteType()==2)  return content; 
    	 if(TheWord.getAids()!=null&&TheWord.getAids().length()>0) 
         	content+="\n【助记】"+TheWord.getAids();
       if(TheWord.getSentence()!=null&&TheWord.getTranslation() !=null)
       {
        	content+="\n【例句】"+TheWord.getSentence().trim();
        	if(TheWord.isShowTranslation())	 
        		content+="\n"+TheWord.getTranslation().trim();
       }
    	return content; 
     }
    
	/**
	 * Called by longRunnable once per new word, before the word is first drawn. Types other than 5
	 * and 6 keep the previous value, and after a translation has been shown that value is true, so
	 * it carries into later words.
	 */
	private void DecideShowType() {
		
		// Types 5 and 6 force the word shown or hidden; other types leave bShowWord as it was.
		switch(data.GetActiveBook().getReciteType()) {
		case 1:break;
		case 3:
		case 4:break;
		case 5: bShowWord=true; break;
		case 6: bShowWord=false; break;
		}
	}
    	
    
    /**
     * Marks the current word as known through data, then restarts the chain. With TheWord null,
     * longRunnable runs 100 ms later, skips the round update and goes straight to the next word.
     * Does nothing when no word is shown.
     */
    void AcquaintedWord()
    {
		if(TheWord!=null) 
		{
			data.AcquaintedOneWord(TheWord); 
			TheWord=null; 
			// The pending steps belong to the word just scored; removing them keeps its
			// translation step and its advance from firing on the next word.
			handler.removeCallbacks(shourtrunnable);
			handler.removeCallbacks(longRunnable);  
			handler.postDelayed(longRunnable,100); 
		}   
    	
    }
     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    { 
        // Request 19 goes back to data along with data's own current word name, not TheWord.
        if(requestCode == 19)
     	    this.data.ExecuteActivityResult(requestCode, resultCode, this.data.GetWordName(),this);
        // Codes 11 and 10 are the ones registered with AddMenu in onClick: 11 stops the drill and
        // returns to the idle screen, and 10 marks the word known.
        if(requestCode == 11)
        {
        	AlreadyStop=true; 
 			handler.removeCallbacks(shourtrunnable);
 			handler.removeCallbacks(longRunnable); 
 			TheWord=stopFullWord;
 			UpdateView(true);
    	}
        if(requestCode == 10) AcquaintedWord(); 
     }
    
	/**
	 * Plays the current word only when the book's pronounce type is 0. The old sound file is
	 * deleted first, so the exists check below reflects only what ExportWordSoundFile wrote for
	 * this word; without the delete, a leftover file from the previous word would play.
	 */
	private void RealSpeak()
    { 
        if(TheWord==null||data.GetActiveBook().getPronounceType()!=0) return;

        String fileDir=LinsenaUtil.getUserDir();
        
        String PathFileName=fileDir+SOUND_FILE_NAME;
        File   JudgeOffline=new File(PathFileName);
        JudgeOffline.delete(); 
                
        data.ExportWordSoundFile(TheWord);
                
        PathFileName=fileDir+SOUND_FILE_NAME;
        JudgeOffline=new File(PathFileName);
        if(JudgeOffline.exists()) 
            try {
            	// stop and reset bring the shared player back to idle, whatever state the last
            	// word left it in, so that setDataSource is allowed.
            	mMediaPlayer.stop();//停止当前播放
            	mMediaPlayer.reset();
            	mMediaPlayer.setDataSource(PathFileName);
            	// Preparation runs in the background and playback starts from the prepared
            	// callback, so this method returns without waiting; a failure is only logged.
            	mMediaPlayer.prepareAsync();
            	mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
					
					@Override 
					public void onPrepared(MediaPlayer mp) {
						// 装载完毕 开始播放
						mMediaPlayer.start();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}    
   
    }

    
	/**
	 * One step of the chain. A real word that has reached round 6 is scored as recited and
	 * dropped; below that, its ReciteRound is written back. Then the next word is fetched, and
	 * null ends the chain. Example: with judge time 3000 and recite time 2000, a word appears bare
	 * at t, its translation at t+3000 ms and the next word at t+5000 ms.
	 */
	Runnable longRunnable = new Runnable(){
		@Override
		public void run() { 
			 if(TheWord!=null&&TheWord!=stopFullWord)
			 {  
				 if(TheWord.getReciteRound()>=6)
				 { 
					 data.ReciteOneWord(TheWord);
					 TheWord=null;
				 } 
				 else
				 {				  
					 data.UpdateWordField("ReciteRound", TheWord.getReciteRound(),TheWord);
				 }    
			 }
	    	 TheWord=data.nextWord();   
	    	 AlreadyStop=(TheWord==null);   
	    	 if(!AlreadyStop)
	    	 {
		    	 data.FecthWordOtherInfo(TheWord);
	    		 // Words whose name starts with kkkk are not spoken here; shourtrunnable speaks
	    		 // them when the translation appears.
	    		 if(!TheWord.getWordName().startsWith("kkkk"))
	    	     RealSpeak();//实际发音    
		    	 DecideShowType(); 
	 			 handler.postDelayed(shourtrunnable,data.GetActiveBook().getJudgeTimeValue());  
	 			 handler.postDelayed(this,data.GetActiveBook().getJudgeTimeValue()+data.GetActiveBook().getReciteTimeValue()); 
	    	 }	  
 			 // Also runs when the chain ends, so the completion text and hidden controls replace
 			 // the last word.
 			 UpdateView(true);
		}
	};     	

 	
	/**
	 * Second half of a word's time: UpdateView(false) fills in the translation and forces the word
	 * visible.
	 */
	Runnable shourtrunnable = new Runnable(){
		@Override
		public void run() {  
	    	 if(TheWord!=null&&TheWord.getWordName().startsWith("kkkk")) 
	    		 RealSpeak();  	     
	 		 UpdateView(false);
		}
	};     	

    @Override
    public void onClick(View view)
    {
    	// Tapping the spelling, the phonetics or either bracket plays the sound again.
    	if(view==spelling||view==Symbol||view==LeftBrace||view==RightBrace) RealSpeak();
        if(view==ReciteType)
        { 
        	if(TheWord!=null){
        		data.AddMenu(true, "停止播放",11);
        		data.AddMenu(false, "设置分值为："+TheWord.getAbility()+"+"+data.GetActiveBook().getAcquaintedValue(),10);
            	data.ShowPopupMenu(this, view); 
        	}
         }   
        else if (view==knowthis)
        { 
        	// When stopped, clearing TheWord makes the first longRunnable step score nothing and
        	// just fetch the first word.
        	if(AlreadyStop)
        	{
                TheWord=null;
                handler.postDelayed(longRunnable,100);  
        	}
        	else
        	{	
        		// While running, the button marks the word as recited and jumps to the next word
        		// without waiting for the timers.
        		AlreadyStop=false;
        		if(TheWord!=null)
        		{ 
        			data.ReciteOneWord(TheWord); 
        			TheWord=null; 
        			handler.removeCallbacks(shourtrunnable);
        			handler.removeCallbacks(longRunnable); 
        			handler.postDelayed(longRunnable,100);  
        		}
        	} 
        }  
        
        else if (view==nextone)
        {
        	AcquaintedWord();
        }         
        
        else if (view==layout) {
        	// Toggles the sentence-translation flag; the change shows at the next
        	// UpdateView(false), not at once.
        	if(TheWord!=null)TheWord.setShowTranslation(!TheWord.isShowTranslation());
         }
        else if (view==info) {
        	if(TheWord!=null)TheWord.setShowTranslation(!TheWord.isShowTranslation());
         }
    }
          
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {  
    	// Back finishes the activity but still reaches super.onKeyDown through the default branch.
    	if (keyCode == KeyEvent.KEYCODE_BACK)  finish(); //Exit the activity
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP :
                    // Volume keys act on the music stream the player uses and are consumed here.
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
                    return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN :
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
                    return true;
            default:
                    return super.onKeyDown(keyCode, event);
         }
    } 
    /**
     * Redraws for TheWord. ShowSymbol true draws the word phase with an empty info area; false
     * also fills info from FetchContent and forces bShowWord on. Null and the marker both clear
     * the word controls: null shows the completion text, and the marker shows the book name.
     */
    private void UpdateView(boolean ShowSymbol)
    { 
    	if(TheWord==null||TheWord==stopFullWord)
    	{
    		
    		spelling.setText("背记完成!");
    		if(TheWord==stopFullWord) spelling.setText ( data.GetActiveBook().getBookName());
    		spelling.setTextColor(Color.RED);
     	}
    	else
    	{  
    		nextone.setVisibility(View.GONE); 
    		// The quick-score button shows only for rounds up to 1 and is labelled with the
    		// current ability plus the book's acquainted value, for example 3+2.
    		if(TheWord.getReciteRound()<=1) 
    		{ 
    			nextone.setVisibility(View.VISIBLE); 
    			nextone.setText("分值为："+TheWord.getAbility()+"+"+data.GetActiveBook().getAcquaintedValue());
    		}
        	knowthis.setText("我记住了"); 
            ReciteType.setVisibility(View.VISIBLE);
    		LeftBrace.setText("[");
    		RightBrace.setText("]");
    		// ShowSymbol false sets this to true; ShowSymbol true leaves it unchanged.
    		bShowWord=bShowWord|!ShowSymbol;
    		// kkkk words get a fixed taller layout and large text; other words go back to the
    		// user's text size, which undoes the change for the next word.
    		if(TheWord.getWordName().startsWith("kkkk"))
    		{
    			layout.setMinimumHeight (300);
    			
            	LinearLayout.LayoutParams  params=(LinearLayout.LayoutParams)spelling.getLayoutParams();
            	params.height=260; 
            	spelling.setLayoutParams(params);
            	spelling.setTextSize(76 );   
            	info.setTextSize(38);
    		}
    		else
    		{
    			layout.setMinimumHeight(0);
    			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)spelling.getLayoutParams();
    			params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    			spelling.setLayoutParams(params);
    			spelling.setTextSize(LinsenaUtil.GetTextSize(this)+4);
    			info.setTextSize(LinsenaUtil.GetTextSize(this));
    		}
     		// The kkkk marker is stripped before display.
     		spelling.setText(TheWord.getWordName().replace("kkkk", ""));
     		if(bShowWord )
     		{
     			spelling.setTextColor(Color.BLACK);
     			LeftBrace.setTextColor(Color.BLACK);
           		RightBrace.setTextColor(Color.BLACK);
           		Symbol.setTextColor(Color.BLACK);
     		}
     		else
     		{
     			spelling.setTextColor(BackGroundColor);
     			LeftBrace.setTextColor(BackGroundColor);
           		RightBrace.setTextColor(BackGroundColor);
           		Symbol.setTextColor(BackGroundColor); 
     		}
     		Symbol.setText(TheWord.getWordSymbol());
     		// With no phonetics, the brackets are emptied too.
     		if(TheWord.getWordSymbol().isEmpty())
     		{
     			LeftBrace.setText("");
     			RightBrace.setText("");
     		}
     		String content=FetchContent();
     		
     		// Shows the stored ability next to the value data computes for the word.
     		Ability.setText(TheWord.getAbility()+"—>"+data.CaculateWordAbility(TheWord));
     		info.setText("");
     		if(!ShowSymbol)
     		{
     			info.setTextColor(Color.BLACK);
     			info.setText(content); 
     		}

    	}
    	// Only null hides the operate row; the idle marker leaves it as it is.
    	if(TheWord==null)
    	{
    		operateLayout.setVisibility(View.GONE);
    	} 
    	if( TheWord==null||TheWord==stopFullWord)
    	{ 
            ReciteType.setVisibility(View.GONE); 
    		nextone.setVisibility(View.GONE); 
    		knowthis.setText("开始播放");
	    	LeftBrace.setText("");
    		Symbol.setText("");
    		RightBrace.setText("");
    		info.setText("");  
    		Ability.setText("");
    	}   
    	
    } 
    
    @Override
    protected void onResume()
    {
    	super.onResume();
     }

    /**
     * Pending steps wait while the screen is away, so no word is scored without the user.
     */
    @Override
    protected void onStop()
    {
		handler.removeCallbacks(shourtrunnable);
		handler.removeCallbacks(longRunnable);
    	super.onStop();
    }

    /**
     * A chain that was running goes on with its next word when the screen comes back.
     */
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// On first start AlreadyStop is still true, so nothing is posted until the user presses
    	// start.
    	if(!AlreadyStop) handler.postDelayed(longRunnable,100);
    }
 
    @Override
    protected void onDestroy()
    {
		// Stops pending steps so they don't run on a destroyed activity, and frees the player.
		handler.removeCallbacks(shourtrunnable);
		handler.removeCallbacks(longRunnable);  
		mMediaPlayer.release();
    	super.onDestroy();
    }
}
