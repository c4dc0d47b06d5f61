/*
 * Runs a multiple-choice listening exercise screen. Each page is one passage from the material
 * list, and its sub-questions are loaded into list and shown one at a time by Read with up to five
 * options. onCreate reads the database name, browse flag and start page from the intent, builds
 * the views and download helpers, then calls ShowOnePageExercises; every page change goes through
 * that method, which ends in Start(0) for a valid page. The submit button grades the page and
 * records each question through ShowResult, then sets finished so Read reveals keys and
 * explanations. Playing the passage either plays the cached mp3 or asks the cloud for it in
 * PrePayIdAsyncTask, downloads it into DownloadDir, and polls with longRunnable until it can play.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import valdalix.database.StoreFile;
import valdalix.datasource.DownloadInfo;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.ChoiceWord;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;
import valdalix.model.Util;
import valdalix.model.Word;

public class ExerciseM extends Activity implements View.OnClickListener
{
	/**
	 * Delay in milliseconds between checks for the downloaded passage mp3, also used as the first
	 * delay after Play is pressed.
	 */
	private static final int conTimeInterval = 500;
	/**
	 * Text color Read gives the option whose position equals the key index once answers are
	 * revealed.
	 */
	private static final int CorrectColor = android.graphics.Color.RED;
	private static final int ShowQuestionContent = 1;
	public static final int READING_WORD_DB_ID = 6;
	private TextView tvTitle;
	private Button RelationWordBtn;
	private Button PriorBtn;   // 上一个
	private Button NextBtn;   // 下一个
	private Button PlayBtn;       // 播放短文
	private TextView mLyricView; // 显示问题内容
	private StoreFile bookFile1; // 数据库操作类
	private ImageButton HardnessBtn;
	private TextView ExerciseExplain;
	private TextView StudySentenceTitle;
	private TextView tvPrompt; // 显示第几题和总题数，难度等级
	private SeekBar seekbar;
	RadioGroup meaning;
	RadioButton meaning1;
	RadioButton meaning2;
	RadioButton meaning3;
	RadioButton meaning4;
	RadioButton meaning5;
	/**
	 * Tags for the five radio buttons, each carrying its 1-based option position; Read points all
	 * five at the current question so a tap can record that position as the selection.
	 */
	ChoiceWord choice1=new ChoiceWord(1);
	ChoiceWord choice2=new ChoiceWord(2);
	ChoiceWord choice3=new ChoiceWord(3);
	ChoiceWord choice4=new ChoiceWord(4);
	ChoiceWord choice5=new ChoiceWord(5);
	private String DB_File; // 数据库名
	private int QuestionIndex;  // 第一大题序号
	private FullWord MaterialWord; // 当前材料
	private ArrayList<Word> Mlist=null; // 全部材料列表
	private ArrayList<Word> Totallist=null; // 一个大题的习题列表
	private ArrayList<FullWord> list = new ArrayList<>(); // 习题列表
	private int ResourceID=0;
	private boolean BrowseQuestion=false; // 是否浏览题目
	/**
	 * Position of the first unanswered question found by the last grading pass; cancelling the
	 * "not finished" dialog jumps back to it.
	 */
	public int ExerciseIndex=-1;
	/**
	 * Correct answers counted by the last grading pass, passed to ShowResult and used for its
	 * percentage.
	 */
	private int CorrectCount=0;
	private int TotalPage; // 大题总数
	private int PageIndex=0; // 第几页
	private RelativeLayout layout;
	private ImageView ivImageView;
	private View.OnTouchListener otl;
	private int WordCount;    // 习题总数
	private int Mp3Index;       // 当前习题号
	private Handler mbUiThreadHandler = null;
	private String Content;
	/**
	 * Passage mp3 name chosen by the Play button; longRunnable checks and plays this same name, so
	 * it must be set before the runnable is posted.
	 */
	private String Mp3File;
	/**
	 * True once the current page's answers are revealed: set from BrowseQuestion for each new page
	 * and by ShowResult. Read copies it to the question and uses it for the explanation and key
	 * color, and RelationWordBtn uses it to choose between grading and moving on.
	 */
	private boolean finished;
	private ProcessCloudFile pc = null;
	private long LinsenaFluentValue = -1;
	/**
	 * Passage audio folder under the user dir, created in onCreate; both the download and the
	 * playback use it.
	 */
	private String DownloadDir="";
	private FullWord readingWord; // 当前习题
	/**
	 * Loads page PageIndex: fetches its material record, then its sub-questions by material ID,
	 * and refills list with the full record of each. An out-of-range index leaves everything as it
	 * was. Browse mode starts with answers shown and the button showing the page counter, e.g.
	 * "3/12" for PageIndex 2 of 12; practice mode hides them and labels it "对答案".
	 */
	private void ShowOnePageExercises() {
		  if (PageIndex<0 || PageIndex>=TotalPage) return;
		  MaterialWord= bookFile1.FetchWord(Mlist.get(PageIndex));
		  Totallist=bookFile1.fetchSubQuestion(MaterialWord.getID());
		  list.clear();
	      for (int i=0;i<Totallist.size();i++) {
			  list.add(bookFile1.FetchWord(Totallist.get(i)));
	      }
	      finished=BrowseQuestion;
	      if (BrowseQuestion) {
	    	  RelationWordBtn.setText((PageIndex+1)+"/"+TotalPage);
	    	  Start(0);
	      } else {
	    	  RelationWordBtn.setText("对答案");
	    	  Start(0);
	      }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise);
		DownloadDir=LinsenaUtil.getUserDir()+"listening1"+File.separator;
		LinsenaUtil.CreateDir(DownloadDir);
		// Background resource for the four text buttons; it is set before init, which passes it to
		// InitialButton.
		ResourceID=R.drawable.night_button;
		Bundle bundle = getIntent().getExtras(); 
		DB_File=bundle.getString("DBName");
		BrowseQuestion=bundle.getBoolean("BrowseQuestion");
		QuestionIndex= bundle.getInt("QuestionIndex");
	    // bookFile1 and otl must exist before init, which styles buttons through bookFile1 and
	    // attaches otl to the option radio buttons.
	    bookFile1 = new StoreFile(DB_File,true);
	    otl=bookFile1.GetOneListener(this);
	    init();
		HardnessBtn.setOnClickListener(this);
		mLyricView.setOnTouchListener(otl);
		ExerciseExplain.setOnTouchListener(otl);
		meaning.setOnTouchListener(otl);
		layout.setOnTouchListener(otl);
		// Passage list; its size is the page count, and QuestionIndex, taken as a 0-based page,
		// picks the first page shown.
		Mlist=bookFile1.InitialMaterial(2);
		PageIndex=QuestionIndex;
		TotalPage=Mlist.size();
        // Polls every conTimeInterval (500 ms) until the passage mp3 shows up in DownloadDir, then
        // plays it. It re-posts itself on each miss, so it keeps waiting for as long as the
        // download takes, until the screen is closed.
        longRunnable= new Runnable() {
            @Override
            public void run() {
            	if (!LinsenaUtil.FileExist(DownloadDir+Mp3File)) {
            		mbUiThreadHandler.postDelayed(this,conTimeInterval);
            		return;
            	}
                MyApplication.RealSpeak(DownloadDir,Mp3File);
            }
        };
		// Created in onCreate on the main thread, so its messages are handled on the UI thread; it
		// is handed to DownloadInfo below, and each message with what 0 moves the progress bar up
		// one step.
		mbUiThreadHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        if (msg.what==0) {
		        	seekbar.setProgress(seekbar.getProgress()+1);
		        }
		    }
		};
		DownloadInfo downloadInfo = new DownloadInfo(this,mbUiThreadHandler,seekbar);
		pc = new ProcessCloudFile(downloadInfo);
		// Runs last because it needs the views, Mlist, TotalPage and PageIndex set above.
		ShowOnePageExercises();
	}
	
	// 等待短文音频下载完成后播放
    private Runnable longRunnable;
	
	/**
	 * Dispatches by request code. Code 12 is the page picker, whose result code is a 1-based page
	 * number: result 3 shows PageIndex 2, and values outside 1..TotalPage are ignored. Codes 1 to
	 * 3, 8, 71 and 72 match the identifiers of the popup menu built in onClick, and 81 and 82
	 * replay the Next and Prior buttons.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 12) { // 选择大题
    	  if (resultCode>0 && resultCode<=TotalPage) {
    		  	PageIndex=resultCode-1;
    		  	ShowOnePageExercises();
    	  }
      }
      if (requestCode == 81) { // 下一个
  		  onClick(NextBtn);
      }
      if (requestCode == 82) { // 上一个
    	  onClick(PriorBtn);
      }
      // Opens the page picker with the current page as a 1-based value and the page count: page
      // index 0 of 12 gives "大题序号,1,12,1,1@12@1". Its answer comes back with request code 12.
      if (requestCode == 72) {
		   	   Intent it = new Intent();
			   it.setClass(this, ChooseValue.class);
		   	   // 第一列名称，第二列起始值，第三列终止值，第四列增量值，第五列显示方式（1=Index;2=Value）,第六列当前值，第七列最大值，第八列，是否显示数据
		   	   it.putExtra("Param",String.format("大题序号,1,12,%d,1@%d@1", PageIndex+1,TotalPage));
			   startActivityForResult(it, 12);
      }
      
      // The request code itself is the hardness level (1 easy, 2 medium, 3 hard), matching the
      // menu labels; the prompt is rebuilt as "position/count" plus the hardness text.
      if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
    	  if (readingWord!=null) {
          	readingWord.setMaterialHardness((byte) requestCode);
        	tvPrompt.setText(String.valueOf(Mp3Index + 1) + "/" + String.valueOf(list.size()) + bookFile1.GetHardness(readingWord));
          }
      }
      // Toggles the question text: an empty view gets the ID, a dot and the name, so ID 17 gives
      // text starting with "17."; a filled view is cleared.
      if (requestCode == 8 && readingWord!=null) {
      	if (mLyricView.getText().toString().isEmpty()) {
				Content=String.valueOf(readingWord.getID())+"."+readingWord.getWordName();
      		mLyricView.setText(Content);
      	} else {
      		mLyricView.setText("");
      	}
      }
      if (requestCode == 19) {
			bookFile1.ExecuteActivityResult(requestCode, resultCode,bookFile1.GetWordName(),this);
      }
      // Plays the downloaded passage mp3 and opens the detail screen; this menu item is only
      // offered when that file exists in DownloadDir.
      if (requestCode == 71) {
    	  	MyApplication.RealSpeak(DownloadDir,MaterialWord.getHashCode()+".mp3");
	    	Intent intent = new Intent(this, DetailActivity.class);
	    	startActivity(intent);
      }
    }

	/**
	 * Resets the question area and disables navigation before Read, which re-enables Prior and
	 * Next according to the new position.
	 */
	private void Start(int index)  {
		 PriorBtn.setEnabled(false);
		 NextBtn.setEnabled(false);
		 mLyricView.setText("");
		 tvPrompt.setText("");
		 readingWord=null;
		 Read(index);
	}
	
	// 计算分数
	private void ShowResult(int corrects){
			// Records every question of the page against its material, answered or not, before
			// showing the score.
			for (int i=0;i<list.size();i++) {
				bookFile1.DoOneExercise(list.get(i),MaterialWord);
			}
			if (list.size()>0) {
 			   // The percentage uses integer division with a divisor of at least 1, so 3 of 5
 			   // gives 300/5 = 60% and 2 of 3 gives 66%.
 			   String msg="总题数："+list.size()+"次，做对"+corrects+"题，"+
 			              " 正确率"+(CorrectCount*100/Math.max(list.size(),1))+"%";
			   new AlertDialog.Builder(this)
					   .setTitle("做题结果")
					   .setMessage(msg)
					   .setPositiveButton("返回",new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int whichButton) {
						   }
					   })
					   .create().show();
			}
			// Marks the page as answered, so Start(0) redisplays it from question one with keys
			// and explanations, and the button now offers the next page.
			finished=true;
			RelationWordBtn.setText("下一大题");
	    	Start(0);
	}

	// 设置当前材料的难度等级
	void SetHardness(byte hard) {
		// Same update as request codes 1 to 3 in onActivityResult, but the count in the prompt is
		// WordCount: Mp3Index 2 of 5 gives "3/5" followed by the hardness text.
		if (readingWord!=null) {
			readingWord.setMaterialHardness(hard);
			tvPrompt.setText(String.valueOf(Mp3Index + 1) + "/" + String.valueOf(WordCount) + bookFile1.GetHardness(readingWord));
		}
	}
	
	@Override
	public void onClick(View v) {
	  // The tag's index is the option's 1-based position, so tapping C sets the current question's
	  // selection to 3; nothing is recorded when no question is shown.
	  if (v==meaning1 || v==meaning2 || v==meaning3 || v==meaning4 || v==meaning5) {
		  ChoiceWord tag=(ChoiceWord)v.getTag();
		  if (tag.getWord()!=null) {
		     tag.getWord().setSelectIndex(tag.getIndex());
		  }
	  }
	  if (v==ivImageView) {
		  	// Plays the question audio that UpdateWordContent exported for the current question.
		  	MyApplication.RealSpeak(LinsenaUtil.getUserDir(),"Linsena.mp3");
	  }
	  if (v==PriorBtn) {
			if (Mp3Index > 0) {
					 Read(Mp3Index - 1);
			}
 	  }
	  // The passage mp3 is named after the material's hash code. When the file is missing, the
	  // wait is posted before the request so playback starts once the download lands. The cloud
	  // path is UTF-8 encoded and Base64 NO_WRAP so it travels as one ASCII line; if encoding
	  // fails the task gets an empty path, and onPostExecute then skips the download.
	  if (v==PlayBtn) {
		  	Mp3File=MaterialWord.getHashCode()+".mp3";
			if (!LinsenaUtil.FileExist(DownloadDir+Mp3File)) {
        		mbUiThreadHandler.postDelayed(longRunnable,conTimeInterval);
				String path="Listening/600习题短文/"+MaterialWord.getSentence()+"/"+Mp3File;
				String encodedPath="";
				try {
					byte[] data = path.getBytes("utf-8");
					encodedPath = new String(Base64.encode(data,Base64.NO_WRAP));
				} catch (Exception e1) {}
          		PrePayIdAsyncTask task = new PrePayIdAsyncTask();
          		// The material's word ID goes to the task as TotalSize, which onPostExecute passes
          		// on to DownloadMp3File1.
          		task.setTotalSize(MaterialWord.getWordID());
          		task.execute(encodedPath);
			} else {
			 	MyApplication.RealSpeak(DownloadDir,Mp3File);
			}
	  }
	  if (v==NextBtn) {
			// Bounded by the question count: with 4 questions, Next at position 3 does nothing.
			if (Mp3Index < WordCount - 1) {
						 Read(Mp3Index + 1);
					}
 	  }
	   
	  // Builds the popup with the three hardness levels, the question-text toggle, the page picker
	  // only outside browse mode, and the transcript item only once the passage mp3 is in
	  // DownloadDir. Each identifier is handled as a request code in onActivityResult.
	  if (v==HardnessBtn && readingWord!=null) {
		   	// 第一列：是否显示为分割线，第二列：显示名称，第三列：标识符。
     		bookFile1.AddMenu(true,"设置习题难度为容易",1);
     		bookFile1.AddMenu(false,"设置习题难度为中等",2);
     		bookFile1.AddMenu(false,"设置习题难度为困难",3);
         	if (readingWord!=null) {
          		bookFile1.AddMenu(false,"显示或隐藏问题内容",8);
          	}
			if (!BrowseQuestion) {
				bookFile1.AddMenu(false, (PageIndex+1)+"/"+TotalPage, 72);
			}
			if (LinsenaUtil.FileExist(DownloadDir+MaterialWord.getHashCode()+".mp3")) {
	     		bookFile1.AddMenu(false,"显示听力原文",71);
			}
            bookFile1.ShowPopupMenu(this, v);
	  }
	  // Three modes: browse mode opens the page picker; an answered page offers the next page, or
	  // does nothing on the last page; otherwise the page is graded.
	  if (v==RelationWordBtn) {
			if (BrowseQuestion) {
		    	  Intent it = new Intent();
				   it.setClass(this, ChooseValue.class);
			   	   // 第一列名称，第二列起始值，第三列终止值，第四列增量值，第五列显示方式（1=Index;2=Value）,第六列当前值，第七列最大值，第八列，是否显示数据
			   	   it.putExtra("Param",String.format("大题序号,1,12,%d,1@%d@1", PageIndex+1,TotalPage));
				   startActivityForResult(it, 12);
			} else if (finished) {
				if (PageIndex<TotalPage-1) {
		    	new AlertDialog.Builder(this)
				   .setIcon(R.drawable.dialog_icon)
				   .setTitle("提示")
				   .setMessage("确定显示下一大题？")
				   .setPositiveButton("确定",
					 new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PageIndex++;
							ShowOnePageExercises();
					 	}
					 })
				   .setNegativeButton("取消",
					 new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					 	}
					 })
				    .create().show();
				}
			} else {
				    int correctcount=0;
			    	boolean havenotdone=false;
					// Walks backwards so ExerciseIndex ends at the lowest unanswered position. A
					// selection of 0 or less counts as unanswered, and a question is correct when
					// its selection equals its key index.
					for (int i = list.size() - 1; i >= 0; i--) {
							if (list.get(i).getSelectIndex() <= 0) {
								havenotdone=true;
								ExerciseIndex = i;
							}
							if (list.get(i).getSelectIndex()==list.get(i).getKeyIndex()) {
								correctcount++;
							}
					}
					CorrectCount=correctcount;
					if (havenotdone) {
				    	new AlertDialog.Builder(this)
						   .setIcon(R.drawable.dialog_icon)
						   .setTitle("提示")
						   .setMessage("习题还没有做完，确定提交吗？")
						   .setPositiveButton("确定",
							 new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								      ShowResult(CorrectCount);
							 	}
							 })
						   .setNegativeButton("取消",
							 new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Cancelling goes back to the first unanswered question
									// instead of grading.
									Start(ExerciseIndex);
							 	}
							 })
						    .create().show();				
					} else {
						  ShowResult(CorrectCount);
					}
			}
	  }
	}
	
	// 更新单词
	private void UpdateWordContent() {
	  	// Exports the current question's stored audio and lyric to fixed files in the user dir,
	  	// overwriting the previous question's; the audio icon plays that mp3.
	  	if (readingWord!=null)      	bookFile1.ExportBlobField(readingWord,LinsenaUtil.getUserDir()+"Linsena.mp3",LinsenaUtil.getUserDir()+"Linsena.Lrc","");
	}
	
    /**
     * Looks up the passage file in the cloud off the UI thread. Then, on the UI thread, it stores
     * the returned fluent count and expiry date and, when a file name comes back, starts the
     * download into DownloadDir.
     */
    private class PrePayIdAsyncTask extends

            AsyncTask<String, Void, Map<String, String>> {
    	private long TotalSize;
    	private String fileName;
    	public long getTotalSize() {
			return TotalSize;
		}

		public void setTotalSize(long totalSize) {
			TotalSize = totalSize;
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
        	// The encoded path is kept so onPostExecute can tell whether a real path was
        	// requested.
        	fileName=params[0];
            return Util.GetCloudInfo(fileName);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
			// The fluent count is applied and saved only when it parses as an integer; a missing
			// or empty value leaves the stored one unchanged.
			if (result.containsKey("TotalFluent")) {
				String fluentValue=result.get("TotalFluent");
				if (fluentValue!=null && !fluentValue.isEmpty() && LinsenaUtil.isInteger(fluentValue)) {
					long fValue=Long.valueOf(fluentValue);
					Util.ChangeFluentCount(fValue);
					LinsenaUtil.WriteIniLong("LinsenaFluentValue",fValue);
				}
			}
			String ExpiredDate=result.get("ExpiredDate");
			if (ExpiredDate!=null && !ExpiredDate.isEmpty()) {
				LinsenaUtil.WriteIniString("LinsenaExpiredDate",ExpiredDate);
			}
			if (!fileName.isEmpty()) {
				if (result.containsKey("FileName")) {
					String UTF8Value = result.get("FileName");
					if (UTF8Value != null && !UTF8Value.isEmpty()) {
						try {
							// The returned file name is Base64 of UTF-8, the same encoding used
							// for the request path, and is decoded before going to the downloader.
							byte[] data = Base64.decode(UTF8Value,Base64.NO_WRAP);
							String filename= new String(data,"utf-8");
							pc.DownloadMp3File1(filename, TotalSize, DownloadDir,"",false,true);
						} catch (Exception e1) {}
					}
				}
			}
        }
	}
    
	/**
	 * First hides, enables and blackens all five options, so nothing from the previous question
	 * shows until the new options are filled in.
	 */
	private void Read(int index) {
		 meaning1.setVisibility(View.GONE);
		 meaning2.setVisibility(View.GONE);
		 meaning3.setVisibility(View.GONE);
		 meaning4.setVisibility(View.GONE);
		 meaning5.setVisibility(View.GONE);
		 meaning1.setEnabled(true);
		 meaning2.setEnabled(true);
		 meaning3.setEnabled(true);
		 meaning4.setEnabled(true);
		 meaning5.setEnabled(true);
		 meaning1.setTextColor(android.graphics.Color.BLACK);
		 meaning2.setTextColor(android.graphics.Color.BLACK);
		 meaning3.setTextColor(android.graphics.Color.BLACK);
		 meaning4.setTextColor(android.graphics.Color.BLACK);
		 meaning5.setTextColor(android.graphics.Color.BLACK);
		 readingWord = null;
		 // Browse mode reads the sub-question straight from Totallist; a passage with no
		 // sub-questions leaves readingWord null. The other mode leaves readingWord null and
		 // Mp3Index unchanged when the index is out of range.
		 if (BrowseQuestion) {
	         Mp3Index = index;
		     WordCount=list.size();
	     	 if (Mp3Index < Totallist.size()) readingWord = bookFile1.FetchWord(Totallist.get(Mp3Index));
		 } else {
			 WordCount=list.size();
		 	if (index >= 0 && index < list.size()) {
	         	Mp3Index = index;
		     	readingWord = bookFile1.FetchWord(list.get(Mp3Index));
	     	}
		 }
		 // All five tags follow the shown question, or become null with it so that taps record
		 // nothing.
		 choice1.setWord(readingWord);
		 choice2.setWord(readingWord);
		 choice3.setWord(readingWord);
		 choice4.setWord(readingWord);
		 choice5.setWord(readingWord);
		 if (readingWord!=null) {
	         readingWord.setFinished(finished);
	         UpdateWordContent();
	         mLyricView.setText("");
	         Content=String.valueOf(readingWord.getID())+"."+readingWord.getWordName();
	  	   	 // The question text shows once the page is answered or when the question's type is 1;
	  	   	 // otherwise it stays hidden until the menu toggle.
	  	   	 if (finished || readingWord.getShowQuestionType()==1) mLyricView.setText(Content);
	         tvPrompt.setText(String.valueOf(Mp3Index + 1) + "/" + String.valueOf(WordCount) + bookFile1.GetHardness(readingWord));
		     Log.i("Sound",String.valueOf(readingWord.getSelectIndex()));
			 // 读取选项
		     ArrayList<String> list=readingWord.getChoiceList();
		     if (list==null) {
		         list=bookFile1.RetrieveChoice(readingWord.getID());
		         readingWord.setChoiceList(list);
		     }
		     ExerciseExplain.setVisibility(View.GONE);
		     if (finished) {
		    	ExerciseExplain.setVisibility(View.VISIBLE);
		     	ExerciseExplain.setText("【解析】"+readingWord.getExerciseSentence());
		     }
             // Cleared first so the previous question's check does not carry over. Each option is
             // then checked when its 1-based position equals the selection, and the key option
             // turns CorrectColor once answered.
             meaning.clearCheck();
		     if (list.size()>=1) {
	    	     meaning1.setVisibility(View.VISIBLE);
	    	     meaning1.setText("A."+list.get(0));
	    	     meaning1.setChecked(readingWord.getSelectIndex()==1);
                 if (finished && readingWord.getKeyIndex()==1)  meaning1.setTextColor(CorrectColor);
		     }
		     if (list.size()>=2) {
	    	     meaning2.setVisibility(View.VISIBLE);
	    	     meaning2.setText("B."+list.get(1));
	    	     meaning2.setChecked(readingWord.getSelectIndex()==2);
                 if (finished && readingWord.getKeyIndex()==2)  meaning2.setTextColor(CorrectColor);
		     }
		     if (list.size()>=3) {
	    	     meaning3.setVisibility(View.VISIBLE);
	    	     meaning3.setText("C."+list.get(2));
	    	     meaning3.setChecked(readingWord.getSelectIndex()==3);
                 if (finished && readingWord.getKeyIndex()==3)  meaning3.setTextColor(CorrectColor);
		     }
		     if (list.size()>=4) {
	    	     meaning4.setVisibility(View.VISIBLE);
	    	     meaning4.setText("D."+list.get(3));
	    	     meaning4.setChecked(readingWord.getSelectIndex()==4);
                 if (finished && readingWord.getKeyIndex()==4)  meaning4.setTextColor(CorrectColor);
		     }
		     if (list.size()>=5) {
	    	     meaning5.setVisibility(View.VISIBLE);
	    	     meaning5.setText("E."+list.get(4));
	    	     meaning5.setChecked(readingWord.getSelectIndex()==5);
                 if (finished && readingWord.getKeyIndex()==5)  meaning5.setTextColor(CorrectColor);
		     }
	     }
		 // With 4 questions, position 0 disables Prior and position 3 disables Next.
		 PriorBtn.setEnabled(Mp3Index>0);
		 NextBtn.setEnabled(Mp3Index<WordCount-1);
	}

	// 界面控件初始化
	private void init() {
		// Binds and styles the views; the five radio buttons get their ChoiceWord tags here, which
		// onClick reads back.
		RelationWordBtn = (Button) findViewById(R.id.ExerciseSubmit);
 	    PriorBtn = (Button) findViewById(R.id.ExercisePrior);
		NextBtn = (Button) findViewById(R.id.ExerciseNext);
		PlayBtn = (Button) findViewById(R.id.ExercisePlay);
		tvTitle=(TextView) findViewById(R.id.ExerciseTitle);
		tvTitle.setText("做习题");
		PlayBtn.setVisibility(View.VISIBLE);
		seekbar=(SeekBar) findViewById(R.id.Progress);
	    bookFile1.InitialButton(RelationWordBtn,"对答案",16, LinsenaUtil.GetWhiteColor(this),ResourceID,this);
	    bookFile1.InitialButton(PlayBtn,"播短文",16, LinsenaUtil.GetWhiteColor(this),ResourceID,this);
	    bookFile1.InitialButton(PriorBtn,"上一题",16, LinsenaUtil.GetWhiteColor(this),ResourceID,this);
	    bookFile1.InitialButton(NextBtn,"下一题",16, LinsenaUtil.GetWhiteColor(this),ResourceID,this);
		HardnessBtn=(ImageButton) findViewById(R.id.right_btn12);
	    StudySentenceTitle = (TextView) findViewById(R.id.ExerciseTitle);
        tvPrompt = (TextView) findViewById(R.id.ExercisePrompt);
		layout=(RelativeLayout) findViewById(R.id.All12);
		// The background image is picked by the stored index into Constant.BackgroundImage.
		layout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
        StudySentenceTitle.setText("做习题");
		ivImageView=(ImageView) findViewById(R.id.ExercisePhoto);
		ivImageView.setImageResource(R.drawable.audio);
		ivImageView.setOnClickListener(this);
		ivImageView.setVisibility(View.VISIBLE);
		mLyricView=(TextView) findViewById(R.id.ExerciseInfo);
		ExerciseExplain=(TextView) findViewById(R.id.ExerciseExplain);
		meaning=(RadioGroup) findViewById(R.id.ExerciseGroup);
		meaning1=(RadioButton) findViewById(R.id.ExerciseRadio1);
		meaning2=(RadioButton) findViewById(R.id.ExerciseRadio2);
		meaning3=(RadioButton) findViewById(R.id.ExerciseRadio3);
		meaning4=(RadioButton) findViewById(R.id.ExerciseRadio4);
		meaning5=(RadioButton) findViewById(R.id.ExerciseRadio5);
		meaning1.setTag(choice1);
		meaning2.setTag(choice2);
		meaning3.setTag(choice3);
		meaning4.setTag(choice4);
		meaning5.setTag(choice5);
		meaning1.setOnTouchListener(otl);
		meaning2.setOnTouchListener(otl);
		meaning3.setOnTouchListener(otl);
		meaning4.setOnTouchListener(otl);
		meaning5.setOnTouchListener(otl);
		meaning1.setTextColor(android.graphics.Color.BLACK);
		meaning2.setTextColor(android.graphics.Color.BLACK);
		meaning3.setTextColor(android.graphics.Color.BLACK);
		meaning4.setTextColor(android.graphics.Color.BLACK);
		meaning5.setTextColor(android.graphics.Color.BLACK);
		meaning1.setVisibility(View.GONE);
		meaning2.setVisibility(View.GONE);
		meaning3.setVisibility(View.GONE);
		meaning4.setVisibility(View.GONE);
		meaning5.setVisibility(View.GONE);
        meaning1.setTextSize(LinsenaUtil.GetTextSize(this));
        meaning2.setTextSize(LinsenaUtil.GetTextSize(this));
        meaning3.setTextSize(LinsenaUtil.GetTextSize(this));
        meaning4.setTextSize(LinsenaUtil.GetTextSize(this));
        meaning5.setTextSize(LinsenaUtil.GetTextSize(this));
		meaning1.setOnClickListener(this);
		meaning2.setOnClickListener(this);
		meaning3.setOnClickListener(this);
		meaning4.setOnClickListener(this);
		meaning5.setOnClickListener(this);
        mLyricView.setTextColor(android.graphics.Color.BLACK);
        mLyricView.setTextSize(LinsenaUtil.GetTextSize(this));
        ExerciseExplain.setTextColor(android.graphics.Color.BLACK);
        ExerciseExplain.setTextSize(LinsenaUtil.GetTextSize(this));
    }

	@Override
	public void onDestroy() {
		  // Stops any playing audio and the wait for the passage audio before the activity goes away.
		  if (MyApplication.PlayingMusic) PlayService.stop();
		  mbUiThreadHandler.removeCallbacks(longRunnable);
		  super.onDestroy();
	}
}
