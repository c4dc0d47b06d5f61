/*
 * Shows one reading article at a time from the material database whose path arrives in the intent,
 * split into screen-sized pages the user can step through, with buttons to move between articles.
 * onCreate loads the article list and picks the article with the largest recite time. The first
 * onResume calls Read, which loads the article text and either reuses a page split stored with the
 * article or schedules SplitPage through the handler. ShowPage fills mListViews, restores the
 * saved page and updates the buttons and prompt. onActivityResult acts on returned request codes,
 * several matching the menu codes registered in onClick, and shares currentIndex, PageIndex, list
 * and theWord with the other methods.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Word;

public class Reading extends Activity implements View.OnClickListener {
	/**
	 * Starts true and is cleared after the first onResume, so returning from a child activity does
	 * not reload the article.
	 */
	private boolean CreateResume = true;
	private Button PriorBtn;
	private Button NextBtn;
	private ImageButton HardnessBtn;
	private Button PageInfoBtn;
	private TextView tvPrompt;
	private TextView ViewContent;
	private TextView StudySentenceTitle;
	private LinearLayout DisplayPage;
	private LinearLayout operateLayout;
	private RelativeLayout layout;
	private ArrayList<String> mListViews;
	private FullWord theWord;
	/**
	 * Zero-based index into mListViews of the visible page; every page change also writes it back
	 * into theWord so the position is kept per article.
	 */
	private int PageIndex;
	/**
	 * True when the last split produced at most one page; only then does the menu offer the
	 * refresh entry, code 13.
	 */
	private boolean SplitPageFailure=false;
	private ArrayList<Word> list=null;
	private int currentIndex;//当前显示的单词
	private String sText="";
	private Handler mbUiThreadHandler=null;
	private String DB_File;
	private StoreFile data;
	private String sCryptText;
	private String activeDBName="Reading_DBName";
	/**
	 * Separator between the page boundaries inside the page-info string stored with an article.
	 */
	private final String splitFlag="#";
	public Reading(){
		currentIndex=-1;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pageview);
		DB_File = getIntent().getExtras().getString("DBName");
		// Stores the database path relative to the user directory, which assumes DB_File begins
		// with that directory.
		LinsenaUtil.WriteIniString(this,activeDBName,DB_File.substring(LinsenaUtil.getUserDir().length()));
		data=new StoreFile(DB_File);
		PageInfoBtn = (Button) findViewById(R.id.btnNextoneSentence);
		PriorBtn = (Button) findViewById(R.id.btnTransSentence);
		NextBtn = (Button) findViewById(R.id.btnKnowedSentence);
		data.InitialButton(PriorBtn, "上一篇", 16,LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);	
		data.InitialButton(PageInfoBtn, "10/10", 16,LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);	
		data.InitialButton(NextBtn, "下一篇", 16,LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);			
		HardnessBtn = (ImageButton) findViewById(R.id.right_btn2);	

		StudySentenceTitle=(TextView)findViewById(R.id.StudySentenceTitle);
		StudySentenceTitle.setText("读文章");
		tvPrompt=(TextView)findViewById(R.id.SentencePrompt);
		layout=(RelativeLayout) findViewById(R.id.All2);
		ViewContent=(TextView)findViewById(R.id.infoPage);
		data.InitialTextView(ViewContent, LinsenaUtil.GetTextSize(this), Color.BLACK, this);

		DisplayPage=(LinearLayout)findViewById(R.id.DisplayPage);
		operateLayout=(LinearLayout)findViewById(R.id.Operate2);

		mListViews =new ArrayList<String>();
		layout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		HardnessBtn.setOnClickListener(this);

		View.OnTouchListener listener=data.GetOneListener(this);
		ViewContent.setOnTouchListener(listener);
		DisplayPage.setOnTouchListener(listener);
				
		list = data.InitialMaterial(1);
		// After the delayed split request in Read, this runs SplitPage and then Read again, which
		// now finds page info saved at the current text size and goes straight to ShowPage.
		mbUiThreadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SplitPage();
				Read(currentIndex);
			}
		};

		// With <= the last of several equal maxima wins, e.g. recite times 0, 5, 5 give index 2,
		// and all-zero times also give the last index. An empty list leaves -1, so Read clears the
		// view.
		currentIndex=-1;//读取请求时，显示的记录
		double maxTime=0;
		for(int i=0;i<list.size();i++){	
			if(maxTime<=list.get(i).getReciteTime()){
				currentIndex=i;
				maxTime=list.get(i).getReciteTime();
			}
		}
	}
	/**
	 * Reloads the list and shows the entry whose ID matches; with no match it falls back to index
	 * 0, or to -1 when the list is empty.
	 */
	void ShowContent(int ID){
		data.LoadStoreConfig(data.GetActiveBook());
		list = data.InitialMaterial(1);//重新取新单词到list中
		int current=-1;
		if (list.size()>0) current=0;
		
		for(int i=0;i<list.size();i++){	
			if(ID == list.get(i).getID()){
				current = i;
				break;
			}
		}
		Read(current);
	}
	
	void SetHardness(byte index){
		if(theWord!=null){
			theWord.setMaterialHardness(index);
			tvPrompt.setText(String.valueOf(currentIndex+1)+"/"+String.valueOf(list.size())+data.GetHardness(theWord));	
		}
	}
	/**
	 * The parameter named data hides the StoreFile field, which is why the field is reached as
	 * this.data in this method.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==81){//下一页
			// Moves forward only while a later page exists, so the last page stays in place.
			if (PageIndex < mListViews.size() - 1){
				PageIndex++;
				ViewContent.setText(mListViews.get(PageIndex));
				PageInfoBtn.setText(String.valueOf(PageIndex + 1)+ "/" + String.valueOf(mListViews.size()));
				theWord.setPageIndex(PageIndex);
			}
		}
		if (requestCode==82){//上一页
			if (PageIndex > 0){
				PageIndex--;
				if (mListViews.size()>0){
					ViewContent.setText(mListViews.get(PageIndex));
				}
				PageInfoBtn.setText(String.valueOf(PageIndex + 1)+ "/" + String.valueOf(mListViews.size()));
				theWord.setPageIndex(PageIndex);
			}
		}
		// Codes 1 to 3 are stored directly as the hardness value, matching the menu codes for
		// easy, medium and hard.
		if ((requestCode == 1)||(requestCode == 2)||(requestCode == 3)){
			if(theWord!=null){
				theWord.setMaterialHardness((byte) requestCode);
				tvPrompt.setText(String.valueOf(currentIndex+1)+"/"+String.valueOf(list.size())+this.data.GetHardness(theWord));			
			}
		}
		if (requestCode==13){
			// Saving a size one below the current text size makes Read's size check fail, forcing
			// a fresh split.
			theWord.setFontSize(LinsenaUtil.GetTextSize(this)-1);
			Read(currentIndex);
		}
		if (requestCode==6){
			Intent intent = new Intent();
			intent.setClass(Reading.this, MaterialList.class);		
			intent.putExtra("DBName",DB_File);
			if (theWord!=null){
				intent.putExtra("ArticleID",theWord.getID());
			}else{
				intent.putExtra("ArticleID",-1);
			}
			intent.putExtra("MaterialType", 1);
			intent.putExtra("Title", "文章列表");
			startActivityForResult(intent,11);
		}
		if (requestCode==11){
			// resultCode carries the article ID chosen in the list; -1 means nothing was chosen.
			if (resultCode != -1){
				ShowContent(resultCode);
			}
		}
		if (requestCode==83){//选取复习时间最大的文章
			// Here strict < lets the first maximum win, and index 0 is kept when all recite times
			// are zero.
			double maxTime = 0;
			int currentIndex=-1;
			list = this.data.InitialMaterial(1);
			if (list.size()>0) currentIndex=0;
			for (int i = 0; i < list.size(); i++) {
				if (maxTime < list.get(i).getReciteTime()) {
					maxTime = list.get(i).getReciteTime();
					currentIndex = i;
				}
			}
			Read(currentIndex);
		}
		if (requestCode == 19) {
			this.data.ExecuteActivityResult(requestCode,resultCode,this.data.GetWordName(),this);
		}
		if (requestCode==12){
			// resultCode is a one-based page number, e.g. page 3 of 5 sets PageIndex to 2.
			if ((theWord!=null) && (resultCode>0)&& (resultCode<=mListViews.size())){
				PageIndex=resultCode-1;
				ViewContent.setText(mListViews.get(PageIndex));
				PageInfoBtn.setText(String.valueOf(PageIndex + 1)+ "/" + String.valueOf(mListViews.size()));
				theWord.setPageIndex(PageIndex);
			}
		}
	}

	public void onClick(View v) {
		if (v==PriorBtn){
			Read(currentIndex-1);	
		}
		if (v==PageInfoBtn){
			Intent intent=new Intent();				
			intent.setClass(this, ChooseValue.class);
			// Passes the current page as a one-based number and the total page count to the
			// chooser.
			intent.putExtra("Param",
					String.format("选择分页,1,21,%d,1@%d@1", PageIndex+1,mListViews.size()));
			startActivityForResult(intent, 12);
		}
		if (v==NextBtn){			
			Read(currentIndex+1);
		}
		// Without an article shown, the button opens the hardness range setting instead of the
		// menu.
		if (v==HardnessBtn){
			if(theWord!=null){
				data.AddMenu(true,"设置文章难度为容易",1);
				data.AddMenu(false,"设置文章难度为中等",2);
				data.AddMenu(false,"设置文章难度为困难",3);
				data.AddMenu(false,"显示所有文章列表",6);
				if (this.SplitPageFailure){
					data.AddMenu(false,"刷新",13);
				}
				data.ShowPopupMenu(this,v);
			}else{
				data.ConfigHardnessRange(this);
			}
		}
	}
	/**
	 * ID is a position in list, not an article ID; any out-of-range value clears the text and
	 * hides the operation bar.
	 */
	private void Read(int ID){
		if(ID>=0 && ID<list.size()){
			operateLayout.setVisibility(View.VISIBLE);
			currentIndex=ID;
			// The article body is exported to a file under the user directory and read back as
			// text.
			data.ExportBlobField(list.get(currentIndex), LinsenaUtil.getUserDir()+"Linsena.mp3","","");
			theWord = data.FetchWord(list.get(currentIndex));
			PageIndex=theWord.getPageIndex();
			sCryptText = StoreFile.readString3(LinsenaUtil.getUserDir()+"Linsena.mp3");
			sText=sCryptText;
			// Only the first 240 characters are decrypted and the rest is appended unchanged.
			if (theWord.getQuestionType()==1){//要解密部分文章
				sText=FullWord.DecryptString(sCryptText.substring(0,240), "OneDream");
				sText=sText+sCryptText.substring(240);
			}
			int fontSize=theWord.getFontSize();
			String PageInfo=theWord.getArticlePageInfo();

			if ((sText==null) || (sText.isEmpty())){
				ViewContent.setText("");
				tvPrompt.setText("");
				theWord=null;
				operateLayout.setVisibility(View.GONE);
			}else{
				ViewContent.setText(sText);
				ViewContent.invalidate();
				// A stored split is reused only when it was made at the current text size, since
				// pages depend on layout.
				if ((fontSize == LinsenaUtil.GetTextSize(this)) && (PageInfo!=null)
						&& (!PageInfo.isEmpty())){
					ShowPage(sText,PageInfo);
				}else{
					// The posted runnable disables navigation, waits 300 ms so the full text is
					// laid out in ViewContent, then sends the message that splits it; ShowPage
					// enables the buttons again.
					mbUiThreadHandler.post(new Runnable(){				
						public void run() {
							//分页一直在进行，所以让按钮等待一段时间再显示。	
							PageInfoBtn.setEnabled(false);
							PriorBtn.setEnabled(false);
							NextBtn.setEnabled(false);
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 0;
							mbUiThreadHandler.sendMessage(msg);
						}
					});
				}
			}

		}else{
			ViewContent.setText("");
			tvPrompt.setText("");	
			theWord=null;
			operateLayout.setVisibility(View.GONE);	
		}
	}	

	protected void onResume(){
		super.onResume();
		if(CreateResume) {
			Read(currentIndex);
			CreateResume=false;
		}
	}
	private void SplitPage(){
		// getPage measures the laid-out text; the leading separator is removed before saving, and
		// the font size is recorded so later reads can reuse the split.
		String sPage= data.getPage(ViewContent,splitFlag);	
		theWord.setArticlePageInfo(sPage.substring(1));//去掉首的splitFlag
		theWord.setFontSize(LinsenaUtil.GetTextSize(this));
		ShowPage(sText, sPage.substring(1));
	}
	private void ShowPage(String sText,String sPage){
		data.CreatePageContent(mListViews, sText, sPage,splitFlag);
		
		// A saved PageIndex outside the new page range resets to the first page; with no pages the
		// whole trimmed text is shown as 1/1.
		if (mListViews.size() > 0) {
			if ((PageIndex >= 0) && (PageIndex < mListViews.size())) {// 选择word中保存的分页序号
				String sView = LinsenaUtil.Trim(mListViews.get(PageIndex));
				ViewContent.setText(sView);
			} else {
				PageIndex = 0;
				String sView = LinsenaUtil.Trim(mListViews.get(PageIndex));
				ViewContent.setText(sView);
			}
			PageInfoBtn.setText(String.valueOf(PageIndex + 1) + "/"
					+ String.valueOf(mListViews.size()));
		} else {
			PageIndex = 0;
			ViewContent.setText(LinsenaUtil.Trim(sText));
			PageInfoBtn.setText(String.valueOf(PageIndex + 1) + "/"
					+ "1");
		}
		SplitPageFailure=mListViews.size()<=1;

		// Records the study time as a Delphi-style date value.
		theWord.setStudyMaterialTime(StoreFile.javaTimeToDelphiTime(new Date()));
		tvPrompt.setText(String.valueOf(currentIndex+1)+"/"+String.valueOf(list.size())+data.GetHardness(theWord));
		PageInfoBtn.setEnabled(true);
		// Prior is disabled on the first article and Next on the last, so Read never receives an
		// out-of-range index from them.
		PriorBtn.setEnabled(currentIndex != 0);
		NextBtn.setEnabled(currentIndex != list.size() - 1);
	}
}
