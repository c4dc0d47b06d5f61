/*
 * Shows the playback screen for the current entry of MyApplication's play list, reading player
 * state from PlayService's static fields. A runnable that re-posts itself every 50 ms refreshes
 * the study prompt, title, seek bar, times and play icon. It also shows either the lyric line for
 * the current position or, when lyrics are off and a text file exists, the file's text split into
 * pages. Paging goes through mbUiThreadHandler: a delayed message calls SplitPage, which asks
 * StoreFile for page breaks and shows the page at PageIndex. Difficulty, view toggling, refresh
 * and page turns arrive in onActivityResult as numeric request codes.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FormatHelper;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.LyricContent;
import valdalix.model.MyApplication;
import valdalix.model.R;

public class DetailActivity extends Activity implements OnClickListener 
{
	private TextView tvTitle,tvLrc,tvText, tvPageInfo;	
	private LinearLayout linearLayout = null;
	 private LinearLayout LinearDetail ;
	private ImageButton btnMode, btnPrior, btnPlay, btnNext, btnRightTop;
	/**
	 * The refresh loop is removed in onDestroy and while the seek bar is dragged, and posted again
	 * when a drag ends.
	 */
	public static Runnable runnable;
	static Handler handler;
	private TextView tvPrompt, tvTimeElapsed, tvDuration;
	private SeekBar pbDuration;
	/**
	 * Set only while a drag began during playback, so onStopTrackingTouch seeks only if
	 * onStartTrackingTouch paused the loop.
	 */
	static boolean isChangeSeekbarP;
	private int currentPosition;
	/**
	 * Indexed by MyApplication.PlayMode, which onClick cycles modulo 3, matching the three icons.
	 */
	private int[] modes = new int[] {R.drawable.listcycle,R.drawable.singlecycle, R.drawable.random_play };
	private int PageIndex;	
	private final String splitFlag = "#";
	private Handler mbUiThreadHandler = null;
	private ArrayList<String> mListViews; 
	/**
	 * True when the last split produced at most one page; that adds the refresh entry (code 13) to
	 * the popup menu.
	 */
	private	boolean SplitPageFailure = false;
	private String sPageInfo,sText="";
	private LinsenaDataInfo dataInfo = null;
	private StoreFile data1; 
	/**
	 * Loads the .txt file named after the current audio file from Mp3Dir, puts the file name and a
	 * blank line before it, and shows it whole on tvLrc. It then posts a task that sleeps 300 ms
	 * and sends message 0, whose handler runs SplitPage on the text now set on tvLrc. Clearing
	 * Mp3HaveChanged stops the refresh loop from reloading until the flag is set again.
	 */
	void ShowText()
	{
		tvPageInfo.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.GONE);
		PlayService.Mp3HaveChanged = false;
		String txtFullName  = PlayService.Mp3Dir+LinsenaUtil.getFileNameNoEx(PlayService.FileName)+".txt";
		sText = PlayService.FileName+"\n\n"+StoreFile.readString3(txtFullName);
		tvLrc.setText(sText);
		mbUiThreadHandler.post(new Runnable()
		{
			public void run()
			{	
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
			}
			Message message = new Message();
			message.what = 0;
			mbUiThreadHandler.sendMessage(message);
		}
		});		
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_layout);
		// Must be created before initComponents, which registers data1.GetOneListener on two views
		// and would fail on a null data1.
		data1 = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db"); 
		initComponents();	

		pbDuration.setOnSeekBarChangeListener(new onSeekBarListener());
		// Set so the first refresh tick loads the text when a text file exists and lyrics are not
		// shown.
		PlayService.Mp3HaveChanged  = true;
		mListViews =  new ArrayList<String>();
		// Any message runs SplitPage; message 0 comes from ShowText and from request code 13.
		mbUiThreadHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SplitPage();
			}};
		
		handler = new Handler();
		runnable = new Runnable() 
		{
			public void run() 
			{				 
				tvPrompt.setText("");
				// The current entry is read again each tick. The prompt shows its study count, and
				// when hardness is non-zero the hardness string follows in parentheses.
				dataInfo = GetDataInfo();					 
				if(dataInfo != null)
				{
					tvPrompt.setText(dataInfo.getStudyCount()+"");
					if(dataInfo.getHardness()!= 0)
					{						 
						tvPrompt.setText(dataInfo.getStudyCount()+"("+dataInfo.getHardnessString()+")"); 
					} 
				}
				if(MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) 
				{					 
					tvTitle.setText(PlayService.FileName);					 	 
					pbDuration.setMax(PlayService.player.getDuration());					
					tvTimeElapsed.setText(FormatHelper.formatDuration(PlayService.player
							.getCurrentPosition()));
					tvDuration.setText(FormatHelper.formatDuration(PlayService.player
							.getDuration()));					
				 	pbDuration.setProgress(PlayService.player.getCurrentPosition());
				 	int CurrentTime = PlayService.player.getCurrentPosition();
				 	if(PlayService.LrcExist  &&  PlayService.ShowLrc)
				 	{
				 		SplitPageFailure = false;
				 		LinearDetail.setVisibility(View.GONE);
				 		tvLrc.setVisibility(View.VISIBLE);
				 		tvPageInfo.setVisibility(View.GONE);
				 		tvTitle.setVisibility(View.VISIBLE); 
				 		tvLrc.setText("");
					 	 for(int i=0;i<PlayService.LyricList.size();i++)
					     {
					    	 LyricContent lyric = PlayService.LyricList.get(i); 
					    	 // Both bounds are strict, so a line with start 1000 and end 3000
					    	 // shows at position 2000 but not at 1000 or 3000, and tvLrc stays
					    	 // empty in gaps between lines.
					    	 if(lyric.getStartTime() < CurrentTime && CurrentTime < lyric.getEndTime())
					    	 {
					    		 tvLrc.setText(lyric.getLyric()+"   ");
					    		 break;
					    	 }					    	 
					     }  					 	
					}
				 	else
					{ 
						// The text is reloaded only after a track change; ShowText clears the
						// flag, so this runs once per change.
						if(PlayService.txtExist && PlayService.Mp3HaveChanged){ShowText();}	
					} 
				}
				// The loop is re-posted on every tick, whether or not playback is stopped, until
				// removeCallbacks removes it.
				handler.postDelayed(this, 50);
				if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING) {
					btnPlay.setImageDrawable(getResources().getDrawable(
							R.drawable.linsena_pause));
				} else {
					btnPlay.setImageDrawable(getResources().getDrawable(
							R.drawable.linsena_play));
				}	  
				// Shows a one-based page number, so PageIndex 0 with four pages reads "1/4".
				tvPageInfo.setText((PageIndex+1)+"/"+mListViews.size());
			}
		}; 
		// 50毫秒后执行Runnable中的run方法        
		handler.postDelayed(runnable, 50);
	}
	 
	 private void SplitPage()
    {  
         sPageInfo = data1.getPage(tvLrc, splitFlag);           
         // Pages are built from sText, not from the text currently on tvLrc, using the page info
         // minus its first character.
         ShowPage(sText,sPageInfo.substring(1));
	}
	 
	private void ShowPage(String text,String PageInfo)
	{		
		data1.CreatePageContent(mListViews,text,PageInfo,splitFlag);	
		if(mListViews.size() > 0)
		{
			// An out-of-range index, for example an old index after a new text with fewer pages,
			// falls back to page 0. When no pages are produced, the whole trimmed text is shown.
			if(PageIndex >= 0 && PageIndex < mListViews.size() )
			{
				String curentText = LinsenaUtil.Trim(mListViews.get(PageIndex));
				tvLrc.setText(curentText);
			}
			else
			{
				PageIndex = 0;
				String curentText = LinsenaUtil.Trim(mListViews.get(PageIndex));
				tvLrc.setText(curentText);
			}
		}
		else {
			PageIndex = 0;
			tvLrc.setText(LinsenaUtil.Trim(text));
		}	
		if (mListViews.size() <= 1) { SplitPageFailure = true;} 
		else { SplitPageFailure = false; }
	} 
	
	private LinsenaDataInfo GetDataInfo()
	{
		// Returns null for an out-of-range musicPosition, which includes any position when the
		// list is empty.
		if (MyApplication.musicPosition >= 0
				&& MyApplication.musicPosition < MyApplication.getPlayMusicList().size()) 
		{
			return MyApplication.getPlayMusicList()
					.get(MyApplication.musicPosition);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == 81)
	    {
	    	if(PlayService.txtExist)
	    	{
	    		// Page turns are bounded, so with three pages and PageIndex 2, code 81 leaves the
	    		// page unchanged; code 82 stops at page 0.
	    		if (PageIndex < mListViews.size() - 1) {
	    			PageIndex += 1 ; 
					tvLrc.setText(mListViews.get(PageIndex));
				}	    		
	    	}
	    	else
	    	{
	    		// Without a text file, request 81 calls playPrior6s instead of paging.
	    		PlayService.playPrior6s();
	    	}
	    }
	    else if(requestCode == 82)
	    {	
	    	if(PlayService.txtExist) 
			{
	    		if (PageIndex > 0) 
	    		{	  			 
					PageIndex -=1;
					if(mListViews.size() > 0)
					{
						tvLrc.setText(mListViews.get(PageIndex));
					} 
				} 
			}
	    }
		
		// Codes 1 to 3 come from the difficulty menu entries; the code becomes the entry's
		// hardness byte before the entry is appended to the active notebook.
		if (requestCode == 1 || requestCode == 2 || requestCode == 3) 
		{
			dataInfo = GetDataInfo();
			if(dataInfo != null)
			{
				dataInfo.setHardness((byte) requestCode);				
				data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(),dataInfo);	
			}			
		}
		if (requestCode == 12) 
		{
			// Switching to text calls ShowText, which reloads the file and splits it again;
			// switching back to lyrics is picked up by the refresh loop.
			PlayService.ShowLrc  = !PlayService.ShowLrc;
			if(!PlayService.ShowLrc)
			{				
				ShowText(); 
			}
		}
		
		// Code 13 repeats the delayed split without reloading the file.
		if (requestCode == 13) 
		{
			mbUiThreadHandler.post(new Runnable()
			{
				public void run() {					 
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
				}
				Message message = new Message();
				message.what = 0;
				mbUiThreadHandler.sendMessage(message);
			}
			});	
		}
		if(requestCode == 19)
		{
			data1.ExecuteActivityResult(requestCode, resultCode, data1.GetWordName(),this);			
		}
	}
	
	/**
	 * Button enabled states are computed once here: prior, play and next need a non-empty play
	 * list, and the menu button needs a current entry. The refresh loop does not update them
	 * later.
	 */
	private void initComponents() 
	{
		// 使用TextView 显示名词
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextColor(Color.BLUE);
		tvTitle.setTextSize(LinsenaUtil.GetTextSize(this)); 
		tvTitle.setText("");		
		
		tvLrc = (TextView) findViewById(R.id.tvLyric);
		tvLrc.setTextColor(Color.BLACK); 
		tvLrc.setTextSize(LinsenaUtil.GetTextSize(this));
		tvLrc.setOnTouchListener(data1.GetOneListener(this));
		// 使用TextView 显示页信息
		tvPageInfo = (TextView) findViewById(R.id.tvPageInfo);
		tvPageInfo.setTextColor(Color.GREEN);
		tvPageInfo.setOnClickListener(this);
		// 使用TextView 显示内容
		tvText = (TextView) findViewById(R.id.tvText);
		tvText.setTextColor(Color.BLACK); 
		tvText.setTextSize(LinsenaUtil.GetTextSize(this));
		tvText.setOnTouchListener(data1.GetOneListener(this));
		// 使用LinearDetail 包容
		LinearDetail = (LinearLayout) findViewById(R.id.LinearDetail); 
		LinearDetail.setVisibility(View.GONE); 
		tvLrc.setVisibility(View.VISIBLE);
		// 设置背景图
		tvDuration = (TextView) findViewById(R.id.tvDuration);
		linearLayout = (LinearLayout) findViewById(R.id.backgroundListeningDetail);
		linearLayout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
	       
		pbDuration = (SeekBar) findViewById(R.id.pbDuration);
		tvTimeElapsed = (TextView) findViewById(R.id.tvTimeElapsed);
		tvTimeElapsed.setText(FormatHelper.formatDuration(currentPosition));
		tvDuration.setTextColor(Color.BLACK);
		tvTimeElapsed.setTextColor(Color.BLACK);
		 
		// 得到控件按钮的引用
		tvPrompt = (TextView) findViewById(R.id.listeningPrompt);
		btnMode = (ImageButton) findViewById(R.id.btnMode);
		btnPrior = (ImageButton) findViewById(R.id.btnPrevious);
		btnPlay = (ImageButton) findViewById(R.id.btnStartStop);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnRightTop = (ImageButton) findViewById(R.id.right_btn_listening);

		btnPrior.setEnabled(MyApplication.getPlayMusicList().size() > 0);
		btnPlay.setEnabled(MyApplication.getPlayMusicList().size() > 0);
		btnNext.setEnabled(MyApplication.getPlayMusicList().size() > 0);
		dataInfo = GetDataInfo();
		btnRightTop.setEnabled(dataInfo != null);
		btnMode.setImageDrawable(getResources().getDrawable(
				modes[MyApplication.PlayMode]));
		btnMode.setOnClickListener(this);
		btnPrior.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnRightTop.setOnClickListener(this);
		tvDuration.setOnClickListener(this);
	}

	// 点击事件
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btnMode:
			// Cycles 0, 1, 2, 0, and the icon follows.
			MyApplication.PlayMode = (MyApplication.PlayMode + 1) % 3;
			btnMode.setImageDrawable(getResources().getDrawable(
					modes[MyApplication.PlayMode]));
			break;
		// 下一集
		case R.id.btnNext:
			PlayService.playNext(1);
			break;
		// 上一集
		case R.id.btnPrevious:
			PlayService.playNext(-1);
			break;
		// 播放
		case R.id.btnStartStop:
			// Pauses when playing, resumes when paused, and otherwise starts the entry at
			// musicPosition.
			if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING)
				PlayService.pause();// 暂停
			else if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PAUSE)
				PlayService.goon();// 继续播放
			else {
				PlayService.playMusic(MyApplication.musicPosition);// 重新播放
			}
			break;

		case R.id.right_btn_listening:
			// The menu is rebuilt on each click. The toggle entry (12) appears only when both
			// lyrics and a text file exist, and its label names the view it switches to.
			data1.AddMenu(true,"设置难度为容易", 1);
			data1.AddMenu(false,"设置难度为中等", 2);
			data1.AddMenu(false, "设置难度为困难", 3);	
			
			if(PlayService.LrcExist  &&  PlayService.txtExist) // 歌词存在、TXT文件存在
			{
				if(PlayService.ShowLrc) { data1.AddMenu(false, "显示音频文本", 12); }
				else {  data1.AddMenu(false,"显示音频字幕", 12); }				
			}
			if (SplitPageFailure) data1.AddMenu(false,"刷新",13);
			data1.ShowPopupMenu(this,v);
			break;
		case R.id.tvDuration:
			PlayService.playPrior6s();
			break;
		default:
			break;
		}
	}
	// 销毁时删除
	@Override
	protected void onDestroy()
	{
		// Stops the 50 ms loop so it no longer touches this screen's views after destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}	
	
	// 处理拖动进度条
	private class onSeekBarListener implements OnSeekBarChangeListener 
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		// 开始拖动
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) 
			{
				// Pausing the loop keeps it from overwriting the dragged progress.
				handler.removeCallbacks(runnable);
				isChangeSeekbarP = true;
			}
		}

		// 停止拖动
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			if (isChangeSeekbarP) 
			{  
				// The progress is in the player's position units, because the loop sets the seek
				// bar max to getDuration. After seeking, the loop restarts at once.
				PlayService.player.seekTo(seekBar.getProgress());
				handler.post(runnable);
				isChangeSeekbarP = false;
			}
		}
	}
}
