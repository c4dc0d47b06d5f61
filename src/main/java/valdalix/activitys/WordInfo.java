/*
 * Shows the details of one dictionary word: spelling, phonetic symbol and a text block of its
 * translation, aids, English explanation, example, synonyms, antonyms, analogy and GRE antonyms.
 * onCreate reads WordID, BookTrans and WordName from the Intent and loads the word only when the
 * dictionary file at MainDoor.DICT_PATH exists. initWidgets then styles the views and calls
 * UpdateView, which builds the text with FetchContent. The options menu offers codes 7 and 9,
 * which onActivityResult hands to StoreSentence (save the example to the notebook) and
 * ShowAllExample (open WordExample).
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

//*******************此活动为学习词典文件服务****************************
public class WordInfo extends Activity implements View.OnClickListener{
//*****************常量*******************   
	 public static final int  Addition = 4;//补充操作的索引号	 
	 public static final String SOUND_FILE_NAME = "linsena.wav";
	 public static final String TEMP_FILE_NAME = "linsena.zip";
	 public final String SOUND_PATH = "Mp3";
//*****************成员变量************************************	
	 private Button knowthis; 
     private Button switchtrans;    
     private TextView info;  
     private TextView spelling; 
     private Button nextone;
     private TextView LeftBrace,RightBrace;
     private TextView Ability;
     private TextView Symbol;  
     private ImageButton btnOption;//选项按钮
     private LinearLayout layout;    
     private RelativeLayout layout2;  
  
      //记录数据库
    private StoreFile data1; 
//从前一个激活中传递过来的参数	
	 private String BookTrans;//在权威字典中的中文意思
	 private String WordName;  
//主要功能数据变量	 
     private FullWord TheWord = null;
//其他内部变量 
     private int ForeTextColor;        
     private int BackGroundColor;
     private int ResourceID=0;  
     private int WordID=0;
     private boolean bShowWord;
     private String downWordName;
     private String upWordName;
     boolean  isLongClickModule=false;     
     boolean  isLongClicking=false;                
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
     {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.studyword);  

    	     Bundle bunde = this.getIntent().getExtras();
    	     WordID = bunde.getInt("WordID");    
    	     BookTrans = bunde.getString("BookTrans");
    	     WordName = bunde.getString("WordName"); 
    	     BackGroundColor=LinsenaUtil.GetWhiteColor(this);
    	     ForeTextColor=Color.BLACK;
    	     ResourceID=R.drawable.night_button;	    
    		// Without the dictionary file, data1 and TheWord stay null and UpdateView leaves every
    		// field blank.
    		File file=new File(MainDoor.DICT_PATH);
    	    if(file.exists())
    	    {
    	     data1 = new StoreFile(MainDoor.DICT_PATH,false);
    	     TheWord=data1.RetrieveWordInfo(WordID);   
    	    }
    	 // Called after the colors, ResourceID and TheWord are set, because initWidgets reads them
    	 // and ends with UpdateView.
    	 initWidgets();  
     }
	
	/**
	 * Passes the same three extras that WordExample.onCreate reads; does nothing while no word is
	 * loaded.
	 */
	void ShowAllExample()
    {
   	 if(TheWord!=null)
   	 {
    		 Intent intent=new Intent(this,WordExample.class);
    		 intent.putExtra("BookTrans", BookTrans);  
    		 intent.putExtra("WordName", WordName);
    		 intent.putExtra("WordID", WordID);   	 
    		 startActivity(intent);  
   	 }
    }
     
    void StoreSentence()
   {
   	 // Needs a loaded word with a non-empty sentence and translation. Both pass through
   	 // FullWord.EncryptString before AppendSentenceToReadingWordDB writes them with the fixed 23
   	 // and an empty last argument.
   	 if(TheWord!=null&&!TheWord.getSentence().isEmpty()&&!TheWord.getTranslation().isEmpty())
    	   {
   		    // A separate StoreFile on the notebook database in the user directory, not the
   		    // dictionary held in data1.
   		    StoreFile data = new StoreFile( LinsenaUtil.getUserDir()+"笔记本.db");
   		    data.AppendSentenceToReadingWordDB(23, 
                FullWord.EncryptString(TheWord.getSentence(), "<ENCRYPTION_KEY>"), 
                FullWord.EncryptString(TheWord.getTranslation(), "<ENCRYPTION_KEY>"), "");
              
            LinsenaUtil.DisplayToastLong(this, "收藏句子成功！");
   	   }
     } 
    
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {    		          	 
    	 // Codes 7 and 9 match the ids given to AddMenu in onClick; 19 is passed to data1 together
    	 // with its word name.
    	 if(requestCode==19)
    	 {
    	  data1.ExecuteActivityResult(requestCode,resultCode,data1.GetWordName(),this);	
    	 }   	
   	 if(requestCode==7)
     	{
   		 StoreSentence();
     	}
   	 if(requestCode==9)
    	{
      	  ShowAllExample();
    	}
   } 
   @Override
   public void onClick(View v) 
   {
   	if(v==btnOption)
   	{
   		// The menu only appears for a loaded word, which also guarantees data1 is set.
   		if(TheWord!=null)
   		{
   		data1.AddMenu(true,"添加例句到笔记本中",7);
   		data1.AddMenu(false,"显示单词的所有例句",9);
   		data1.ShowPopupMenu(this,v);
   		}
   	}
   }
   private void initWidgets() 
   {	
	this.knowthis=(Button) this.findViewById(R.id.btnKnowed);
	this.knowthis.setOnClickListener(this);	 
	// The layout field is reused: Operate1 is hidden, then the field points at ReciteWord so that
	// view takes clicks.
	this.layout=(LinearLayout) this.findViewById(R.id.Operate1);
	this.layout.setVisibility(View.GONE);
	this.layout=(LinearLayout) this.findViewById(R.id.ReciteWord);
	this.layout.setOnClickListener(this);
	this.info=(TextView) this.findViewById(R.id.info);
	this.switchtrans=(Button) this.findViewById(R.id.btnTrans);
	this.switchtrans.setOnClickListener(this); 
	this.nextone=(Button) this.findViewById(R.id.btnNextone);
	this.nextone.setOnClickListener(this);
    this.btnOption =(ImageButton)findViewById(R.id.right_btn);    
    btnOption.setOnClickListener(this);
	this.spelling=(TextView) this.findViewById(R.id.spelling);
	this.LeftBrace=(TextView) this.findViewById(R.id.LeftBrace);
	this.RightBrace=(TextView) this.findViewById(R.id.RightBrace);
	// Symbol first names the caption view so its title can be set, then is reassigned to the
	// phonetic-symbol view. Every later use of Symbol, including UpdateView, refers to that second
	// view.
	this.Symbol=(TextView) this.findViewById(R.id.WordCaption);
	this.Symbol.setText("单词情况");
	this.Symbol=(TextView) this.findViewById(R.id.WordSymbol);	
	this.spelling.setOnClickListener(this);
	this.LeftBrace.setOnClickListener(this);
	this.RightBrace.setOnClickListener(this);
	this.Symbol.setOnClickListener(this);
	// The phonetic symbol is drawn with a typeface loaded from the app assets.
	Typeface type = Typeface.createFromAsset(getAssets(), "fonts/phonetic.ttf");
	this.Symbol.setTypeface(type);
	this.Ability=(TextView) this.findViewById(R.id.AbilityPrompt);
	this.info.setTextColor(ForeTextColor);
	this.spelling.setTextColor(ForeTextColor);
	this.LeftBrace.setTextColor(ForeTextColor);
	this.RightBrace.setTextColor(ForeTextColor);
	this.info.setTextSize(LinsenaUtil.GetTextSize(this));
	// Spelling and braces are drawn 4 units larger than the user's chosen text size.
	this.spelling.setTextSize(LinsenaUtil.GetTextSize(this)+4);
	this.LeftBrace.setTextSize(LinsenaUtil.GetTextSize(this)+4);
	this.RightBrace.setTextSize(LinsenaUtil.GetTextSize(this)+4);
	this.Symbol.setTextSize(LinsenaUtil.GetTextSize(this));
	layout2=(RelativeLayout) this.findViewById(R.id.All1);
	layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
	this.knowthis.setBackgroundResource(ResourceID);
	this.switchtrans.setBackgroundResource(ResourceID);
	this.nextone.setBackgroundResource(ResourceID);
	this.knowthis.setTextColor(ForeTextColor); 
	this.switchtrans.setTextColor(ForeTextColor);
	this.nextone.setTextColor(ForeTextColor);
	this.Ability.setTextColor(ForeTextColor);	
	//词典文件不存在时 data1 为空
	if(data1!=null)
	{
	// The touch listener comes from data1, so info gets none when the dictionary is absent.
	View.OnTouchListener otl=data1.GetOneListener(this);
	info.setOnTouchListener(otl);
	}
	UpdateView();
   }
   /**
    * Returns an empty string when no word is loaded. Otherwise it starts with BookTrans when
    * non-empty and appends the dictionary translation on the same line. Each further section goes
    * on a new line under its bracketed label, only when non-empty, and the text ends with a
    * newline. Example: BookTrans "a", translation "b" and only aids "c" give "a【字典】b\n【助记】c\n".
    */
   private String FetchContent()
   {
   	String Str="";    	  
   	 if(TheWord!=null)
   	 {    		 
   		 if(BookTrans!=null&&BookTrans.length()>0)
   		 {
   		 Str=BookTrans;   
   		 }
   	   Str=Str+"【字典】"+TheWord.getWordTrans();  
   	   if(TheWord.getAids()!=null&&TheWord.getAids().length()>0)
    	 {
    	 Str+="\n【助记】"+TheWord.getAids();
    	 } 
   	   if(TheWord.getExplain()!=null&&TheWord.getExplain().length()>0)
    	 {
    	 Str+="\n【英释】"+TheWord.getExplain();
    	 } 
   	  // The example needs a non-empty sentence and a non-null translation; both are trimmed.
   	  if(TheWord.getSentence()!=null&&TheWord.getSentence().length()>0&&TheWord.getTranslation()!=null)
       {
   	  Str+="\n【例句】"+TheWord.getSentence().trim();
   	  Str+="\n"+TheWord.getTranslation().trim();
       }  
   	  if(TheWord.getSynonymy()!=null&&TheWord.getSynonymy().length()>0)
   	 {
   		Str+="\n【近义】"+TheWord.getSynonymy(); 
   	 }
   	 if(TheWord.getAntonym()!=null&&TheWord.getAntonym().length()>0)
   	 {
   		Str+="\n【反义】"+TheWord.getAntonym(); 
   	 }   	
   	 if(TheWord.getAnalopy()!=null&&TheWord.getAnalopy().length()>0)
   	 {
   		// The analogy and GRE antonym sections put their content on a line of its own below the
   		// label.
   		Str+="\n【类比】\n"+TheWord.getAnalopy(); 
   	 }
   	 if(TheWord.getGREAntonym()!=null&&TheWord.getGREAntonym().length()>0)
   	 {
   		Str+="\n【GRE反义】\n"+TheWord.getGREAntonym(); 
    } 
   	 Str+="\n";
   	 } 
   	 return Str;
   }      
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {    	
    if(keyCode == KeyEvent.KEYCODE_BACK) 
    { 		
     this.finish();    
    }     
    return super.onKeyDown(keyCode, event); 
    }
 
    /**
     * Clears every text view when no word is loaded. Otherwise it writes the spelling, phonetic
     * symbol and FetchContent text, all in ForeTextColor.
     */
    private void UpdateView()
    {	
    	this.Ability.setText("");
    	if(TheWord==null)
    	{    	
    	this.spelling.setText("");
    	this.spelling.setTextColor(ForeTextColor);
    	this.LeftBrace.setText(""); 
    	this.Symbol.setText("");
    	this.RightBrace.setText("");
    	this.info.setText("");    
    	}
    	else
    	{
    		String Str="";
    	 bShowWord=true;
    	 this.spelling.setText(TheWord.getWordName());
    	  if(bShowWord)
    	  {
          this.spelling.setTextColor(ForeTextColor);        
          this.LeftBrace.setTextColor(ForeTextColor); 
          this.RightBrace.setTextColor(ForeTextColor);  
          this.Symbol.setTextColor(ForeTextColor);
          }
          else
          {
           this.spelling.setTextColor(BackGroundColor);
           this.LeftBrace.setTextColor(BackGroundColor); 
           this.RightBrace.setTextColor(BackGroundColor);  
           this.Symbol.setTextColor(BackGroundColor);
          }   	    	  
    	    Symbol.setText(TheWord.getWordSymbol());   		
    		Str=FetchContent(); 
    	    this.Ability.setText("");    
    	    this.info.setText(Str); 
    	    info.setTextColor(ForeTextColor);
    	}
    }
    
    @Override
    protected void onResume() {
    	// Hands TheWord to data1.RealFecthWordOtherInfo before redrawing, only when the dictionary
    	// is open. This also runs right after onCreate on first start, so UpdateView runs twice
    	// then.
    	if(data1!=null)
    	{
    	data1.RealFecthWordOtherInfo(TheWord);
    	}
    	UpdateView();    	
      super.onResume();
    }
    
    @Override
    protected void onDestroy() {  
        super.onDestroy();  
    }  
    
}
