/*
 * Drives a study screen for sentences stored in a StoreFile database, in one of two modes chosen
 * by the active book's study-sentence type. Type 0 is a recite queue: the store hands out the next
 * sentence, and each button either rates the current one or moves on. Type 1 is a browsable list:
 * Read moves through it by index, and the two bottom buttons act as previous and next. Both modes
 * end in UpdateView, which draws TheWord according to bShowTrans. Popup-menu choices and the list
 * picker arrive in onActivityResult as request codes.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class studySentence extends Activity implements View.OnClickListener {
	
	private TextView info;
	private Button knowthis, nextone;
	private Button PriorBtn,NextBtn;
	private Button switchtrans;
	private ImageButton HardnessBtn;
	private ImageButton ReciteType;
	private TextView Ability;
	/**
	 * The sentence on screen; null means nothing is left to show, and UpdateView then shows the
	 * finished message.
	 */
	private FullWord TheWord = null;
	private StoreFile store;
	private RelativeLayout layout;
	/**
	 * Whether the second block (s2 in UpdateView) is shown; DecideShowType resets it for each
	 * sentence and taps toggle it.
	 */
	private boolean bShowTrans;
	
	/**
	 * Must be set before initWidgets, because InitialButton reads it as the button background.
	 */
	private int ResourceID=0;
	
	private int currentIndex;// 当前要学习的文章的在list中位置
	private String DB_File;
	private LinearLayout operateLayout;
	private ArrayList<Word> list = null; // 文章列表
	
	/**
	 * Ini key under which the open database path is saved, relative to the user directory.
	 */
	private String activeDBName="Sentence_DBName";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.studysentence);
		
        Bundle bundle=this.getIntent().getExtras();
        DB_File=bundle.getString("DBName");
        
		store = new StoreFile(DB_File);
		// Strips the user-directory prefix, so DB_File must start with that directory or substring
		// fails or cuts wrongly.
		LinsenaUtil.WriteIniString(this,activeDBName, DB_File.substring(LinsenaUtil.getUserDir().length()));

		//确定皮肤的颜色，在复习界面中，主要是按钮.
		ResourceID=R.drawable.night_button;
		
		initWidgets();
		
		//对于一个单词的操作：加入记记本，熟了
		View.OnTouchListener touchlistener = store.GetOneListener(studySentence.this);
		info.setOnTouchListener(touchlistener);

		if(store.GetActiveBook().getStudySentenceType()==0){
			store.Initial();
			TheWord = store.nextWord();
			DecideShowType();
			UpdateView();
		}else{
			list = store.InitialMaterial(1);
			// Opens on the item with the largest ReciteTime, and ties keep the earlier one; e.g.
			// times 0, 5, 5 open index 1. An empty list gives Read(0), which falls to the empty
			// branch.
			double MaxValue=0.0;
			int MaxIndex=0;
			for(int i=0;i<list.size();i++){
				if(MaxValue < list.get(i).getReciteTime()){
					MaxValue= list.get(i).getReciteTime();
					MaxIndex=i;
				}
			}
			Read(MaxIndex);
		}
    }
	
	// 显示一篇文章，要求的是在list中索引
	private void Read(int index) {
		// Any index outside the list, including -1 or an empty list, clears the screen and
		// disables both navigation buttons.
		if (index >= 0 && index < list.size()) {
			currentIndex = index;
			operateLayout.setVisibility(View.VISIBLE);
			TheWord = store.FetchWord(list.get(currentIndex));
			// Records the current time, converted by javaTimeToDelphiTime, against the sentence
			// just fetched.
			store.UpdateSentence(TheWord, 0, TheWord.getKeyIndex(), 0, StoreFile.javaTimeToDelphiTime(new Date()));
			DecideShowType();
			UpdateView();
			// Shows a 1-based position, e.g. index 2 of 5 gives "3/5", followed by the hardness
			// text.
			Ability.setText(String.valueOf(currentIndex + 1) + "/"
    				+ String.valueOf(list.size())+store.GetHardness(TheWord));
			PriorBtn.setEnabled(currentIndex!=0);
			NextBtn.setEnabled(currentIndex!=(list.size()-1));
		} else {
			PriorBtn.setEnabled(false);
			NextBtn.setEnabled(false);
			info.setText("");
			Ability.setText("");
			TheWord=null;
			operateLayout.setVisibility(View.GONE);
		}
	}
	
	private void initWidgets(){
			
		switchtrans=(Button)findViewById(R.id.btnTransSentence);
		knowthis=(Button)findViewById(R.id.btnKnowedSentence);
		nextone=(Button)findViewById(R.id.btnNextoneSentence);
		store.InitialButton(switchtrans, "显隐解释", 16, LinsenaUtil.GetWhiteColor(this), ResourceID, this);
		store.InitialButton(nextone, "多学一次", 16, LinsenaUtil.GetWhiteColor(this), ResourceID, this);
		store.InitialButton(knowthis, "我记住了", 16, LinsenaUtil.GetWhiteColor(this), ResourceID, this);				
		
		// Prior and Next are only aliases of the recite-mode buttons, so one pair of views serves
		// both modes and onClick tells them apart by the mode.
		PriorBtn=nextone;
		NextBtn=knowthis;
		
		ReciteType=(ImageButton)findViewById(R.id.right_btn2);
		ReciteType.setOnClickListener(this);
		
		info = (TextView) findViewById(R.id.infoSentence);
		info.setOnClickListener(this);
		
		info.setTextColor(Color.BLACK);
		info.setTextSize(LinsenaUtil.GetTextSize(this));
		layout = (RelativeLayout) findViewById(R.id.SentenceBackGround);
		layout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		layout.setOnClickListener(this);
		Ability = (TextView) findViewById(R.id.SentencePrompt);
		// Same view as ReciteType; onClick treats it as HardnessBtn in mode 1 and as ReciteType in
		// mode 0.
		HardnessBtn=(ImageButton)findViewById(R.id.right_btn2);
		
		operateLayout=(LinearLayout)findViewById(R.id.Operate2);
		
		if(store.GetActiveBook().getStudySentenceType()==1){
			NextBtn.setText("下面一句");
			PriorBtn.setText("前面一句");
		}
		
	}
	
	void StoreSentence(){
		// Skipped when the open database is itself the notebook, or when name or translation is
		// empty.
		if ((!store.IsNoteBook)&&(TheWord!=null) && (!TheWord.getWordName().isEmpty()) && (!TheWord.getWordTrans().isEmpty()) ){
			StoreFile noteBook=new StoreFile(LinsenaUtil.getUserDir()+"笔记本.db");
			noteBook.AppendSentenceToReadingWordDB(23, TheWord.GetWordSentence(), TheWord.getWordTrans(),TheWord.getSentence());
			LinsenaUtil.DisplayToastLong(this, "收藏句子成功！");
		}
	}

	void AcquaintedSentence(){
		if (TheWord != null) {
			store.AcquaintedOneWord(TheWord);
			TheWord = store.nextWord();
			DecideShowType();
			UpdateView();
		}
	}
	
	void SetHardness(int value){
		if (TheWord != null) {
			// Changes only the in-memory sentence, then redraws the position and hardness line.
			TheWord.setMaterialHardness((byte)value);
			Ability.setText(String.valueOf(currentIndex + 1) + "/"
    				+ String.valueOf(list.size())+store.GetHardness(TheWord));
		}
	}
	
	void ShowContent(int ID){
		store.LoadStoreConfig(store.GetActiveBook());// 因为可以是切换到其他的数据库，所以，先要切换，然后才能对list进行成员设置
		list = store.InitialMaterial(1);
		// Falls back to the first item when no ID matches, and to -1 (cleared screen) when the
		// list is empty.
		int MatchIndex = 0;
		if (list.size() > 0) {
			MatchIndex = 0;
		}else{
			MatchIndex=-1;
		}
		for(int i=0;i<list.size();i++){
			if(ID==list.get(i).getID()){
				MatchIndex=i;
				break;
			}
		}
		Read(MatchIndex);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Codes 81 and 82 step forward and back in list mode; the bounds checks stop a step past
		// either end.
		if(requestCode==81 && store.GetActiveBook().getStudySentenceType()==1){
			if(currentIndex<list.size()-1){
				Read(currentIndex+1);
				DecideShowType();
				UpdateView();
			}
		}
		if(requestCode==82&& store.GetActiveBook().getStudySentenceType()==1){
			if(currentIndex>0){
				Read(currentIndex-1);
				DecideShowType();
				UpdateView();
			}
		}

		// 根据返回值修改教材中TheWord的Hardness的值
		if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
			SetHardness(requestCode);
		}
		
		// Code 11 answers the MaterialList started below, and any result code other than -1 is
		// taken as the chosen article ID.
		if (requestCode == 11 && resultCode!=-1) {
			ShowContent(resultCode);
		}

		if(requestCode==83){
			double MaxValue=0.0;
			int MaxIndex=0;
			// Reloads the list and reopens the latest-recited item, as onCreate does, but gives -1
			// when the list is empty.
			list = store.InitialMaterial(1);
			
			if (list.size() > 0) {
				MaxIndex = 0;
			}else{
				MaxIndex=-1;
			}
			for(int i=0;i<list.size();i++){
				if(MaxValue<(list.get(i).getReciteTime())){
					MaxValue= list.get(i).getReciteTime();
					MaxIndex=i;
				}
			}
			Read(MaxIndex);
		}
		
		if(requestCode==7){
			StoreSentence();
		}
		
		if(requestCode==10){
			AcquaintedSentence();
		}

		if(requestCode==6){
			Intent intent=new Intent();
			intent.setClass(this,MaterialList.class);
			intent.putExtra("DBName", DB_File);
			// Passes the current sentence ID so the list can mark it, or -1 when none is shown.
			if(TheWord!=null)
				intent.putExtra("ArticleID", TheWord.getID());
			else
				intent.putExtra("ArticleID",-1);
			intent.putExtra("MaterialType",1);
			intent.putExtra("Title", "句子列表");
			startActivityForResult(intent,11);
		}
		
		if(requestCode==19){
			store.ExecuteActivityResult(requestCode,resultCode,store.GetWordName(), this);
		}


	}
	
	private void DecideShowType(){
		// Reset on each new sentence: type 0 starts with the second block shown, types 1 and 2
		// start with it hidden, and any other value keeps the previous state.
		switch(store.GetActiveBook().getReciteType()){
		case 0:
			bShowTrans=true;
			break;
		case 1:
			bShowTrans=false;
			break;
		case 2:
			bShowTrans=false;
			break;
		}		
	}

	public void onClick(View v) {
		// The two mode blocks are separate if statements, each reading the type again, so a click
		// is handled by at most the one that matches.
		if(store.GetActiveBook().getStudySentenceType()==1){
			if(v==PriorBtn){
				Read(currentIndex-1);
				DecideShowType();
				UpdateView();
			}
			if(v==NextBtn){
				Read(currentIndex+1);
				DecideShowType();
				UpdateView();
			}
			// In list mode a tap on the background also toggles the second block; in recite mode
			// only the button and the text do.
			if(v==switchtrans||v==layout||v==info){
				switch(store.GetActiveBook().getReciteType()){
				case 0:
					bShowTrans=!bShowTrans;
					break;
				case 1:
					bShowTrans=!bShowTrans;
					break;
				case 2:
					bShowTrans=!bShowTrans;
					break;
				}
				UpdateView();
			}
			if (v == HardnessBtn) {
				// With no sentence on screen, the hardness range is set up instead of showing the
				// per-sentence menu.
				if(TheWord!=null){
					store.AddMenu(true, "设置句子难度为容易", 1);
					store.AddMenu(false, "设置句子难度为中等", 2);
					store.AddMenu(false, "设置句子难度为困难", 3);
					store.AddMenu(false, "显示所有句子列表", 6);
					store.ShowPopupMenu(this, v);
				}else{
					store.ConfigHardnessRange(this);
				}
			}

		}
		
		if(store.GetActiveBook().getStudySentenceType()==0){
			if(v==ReciteType){
				if (!store.IsNoteBook) {
					store.AddMenu(true, "设置分值为：" + TheWord.getAbility() + "+" + store.GetActiveBook().getAcquaintedValue(), 10);
				}else{
					store.AddMenu(true, "设置分值为：" + TheWord.getAbility() + "+" + store.GetActiveBook().getAcquaintedValue(), 10);
				}
				store.ShowPopupMenu(this, v);
			}else if (v == nextone) {
				// Saves the current ReciteRound before skipping, so the sentence is fetched again
				// later without being rated.
				if (TheWord != null)
					store.UpdateWordField("ReciteRound", TheWord.getReciteRound(),TheWord);
				TheWord = store.nextWord();
				DecideShowType();
				UpdateView();
			} else if (v == knowthis) {
				if(TheWord!=null) {
					store.ReciteOneWord(TheWord);
					TheWord = store.nextWord();
					DecideShowType();
				    UpdateView();
				}
			} else if (v == switchtrans||v==info) {
				switch(store.GetActiveBook().getReciteType()){
				case 0:
					bShowTrans=!bShowTrans;
					break;
				case 1:
					bShowTrans=!bShowTrans;
					break;
				case 2:
					bShowTrans=!bShowTrans;
					break;
				}
				UpdateView();
			}			
		}
	}

	private void UpdateView() {
		if (TheWord == null) {
			info.setText("背记完成！");
			Ability.setText("");
			operateLayout.setVisibility(View.GONE);
			ReciteType.setVisibility(View.GONE);
		} else {
			String s = "";
			String s2="";

			// Only recite mode shows the score change, as "old—>new" from CaculateWordAbility;
			// list mode keeps the position line set by Read.
			if (store.GetActiveBook().getStudySentenceType() == 0) {
				Ability.setText(TheWord.getAbility() + "—>"
						+ store.CaculateWordAbility(TheWord));
			}

			switch(store.GetActiveBook().getReciteType()){
			case 0:
				if(TheWord.getWordName()!=null) s=TheWord.getWordName().trim()+" ";
				if(TheWord.getExerciseTrans()!=null) s2=TheWord.getExerciseTrans().trim()+" ";
				if(TheWord.getExerciseSentence()!=null&&TheWord.getExerciseSentence().trim().length()>0) s2=s2+"\n【分析】"+TheWord.getExerciseSentence().trim()+" ";
				break;
			case 1:
				if(TheWord.getWordName()!=null) s=TheWord.getWordName().trim()+" ";
				if(TheWord.getExerciseTrans()!=null) s2=TheWord.getExerciseTrans().trim()+" ";
				if(TheWord.getExerciseSentence()!=null&&TheWord.getExerciseSentence().trim().length()>0) s2=s2+"\n【分析】"+TheWord.getExerciseSentence().trim()+" ";
				break;
			// Type 2, or any other value, swaps the order: the translation shows first and the
			// sentence is hidden until toggled. E.g. type 2 with bShowTrans false shows only the
			// translation.
			default:
				//空也是属于默认情况呀
				if(TheWord.getExerciseTrans()!=null) s=TheWord.getExerciseTrans().trim()+" ";
				if(TheWord.getWordName()!=null) s2=TheWord.getWordName().trim()+" ";
				if(TheWord.getExerciseSentence()!=null&&TheWord.getExerciseSentence().trim().length()>0) s2=s2+"\n【分析】"+TheWord.getExerciseSentence().trim()+" ";
				break;
			 } 
			
			if(bShowTrans ){
				info.setText(s+"\n"+s2);
			}else{
				info.setText(s);
			}
		}
	}	
	
}
