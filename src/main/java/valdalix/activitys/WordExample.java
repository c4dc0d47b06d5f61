/*
 * Shows the stored example sentences for one word as a list and lets the user switch the
 * translations of all sentences on or off at once. The word comes from the WordID, BookTrans and
 * WordName extras of the launching Intent. onCreate reads the extras, styles the views and ends
 * with ShowExample, which loads the sentences into a SentenceAdapter. The options button fills a
 * StoreFile popup menu whose entry id 22 is the code onActivityResult answers with
 * SwithShowTranslation. Code 8 opens WordInfo for the same word.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaSentence;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

public class WordExample extends Activity  implements View.OnClickListener{
//*****************常量*******************   
	 public static final int  Addition = 4;//补充操作的索引号	 
	 public static final int ExampleFileLength  = 16; //例句文件字词占用的记录的尺寸
//*****************成员变量***************
//需要显示的控件即其对应的内部变量
	 private TextView Caption; 
	 private ImageButton btnOption;//选项按钮
//背景部分的变量	
	 private RelativeLayout Background; 
//笔记本数据库变量
	 private StoreFile data1=null;//数据管理库
//从前一个激活中传递过来的参数	
	 private String BookTrans;//在权威字典中的中文意思
	 private String WordName; 
	  /**
	   * Created only when the word has at least one example, so a null adapter means an empty
	   * list, and onClick and SwithShowTranslation then do nothing.
	   */
	  private SentenceAdapter adapter; //句子列表的适配器
//主要功能数据变量 
	  private List<LinsenaSentence> items=null;//一个单词的例句列表
//其他内部变量 
	  private int WordID=0;
	  boolean  isLongClickModule=false;     
	  boolean  isLongClicking=false;
//控件的初始化
	 ListView lvPerson;
	     /**
	      * Opens the notebook database in the user directory and loads the word's examples. A null
	      * or empty result leaves the list with no adapter at all. The data1 built here is also
	      * what onClick and onActivityResult use for the menu and results.
	      */
	     private void ShowExample()
	     {
	      data1 = new StoreFile( LinsenaUtil.getUserDir()+"笔记本.db");	    
	      items = Util.RetrieveWordExample(WordID);
	      if(items!=null&&items.size()>0)  
	        {	        	
	        	adapter = new SentenceAdapter(this, R.layout.example_item, items);
	        	// The saved show-translation setting goes to the adapter and, in the loop below,
	        	// to every sentence. Both therefore start equal, which SwithShowTranslation relies
	        	// on when it flips them together.
	        	boolean bShowTrans=LinsenaUtil.IsShowTranslationMode(this);
	        	adapter.setSwitchShow(bShowTrans);
	        	View.OnTouchListener otl=data1.GetOneListener(this);
	        	for (int i=0;i<items.size();i++)
	            {                             
	            items.get(i).setShowTrans(adapter.isSwitchShow());
	            }
	        	adapter.setForeColor(Color.BLACK);
	        	adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
	        	adapter.setOtl(otl);
	            adapter.setFontSize(LinsenaUtil.GetTextSize(this));
	           lvPerson.setAdapter(adapter);
	        }
	     else
	        {
	    	  lvPerson.setAdapter(null);
	        }
	     btnOption.setVisibility(View.VISIBLE);	   
	     if(data1==null)
	     {
	  		btnOption.setVisibility(View.GONE);
	     }
	     }	
	    
	     @Override
	     protected void onCreate(Bundle savedInstanceState) {
	    		super.onCreate(savedInstanceState);	    		
	    		setContentView(R.layout.wordexample);	      			
	    		Caption=(TextView)findViewById(R.id.Caption);
	    		btnOption =(ImageButton)findViewById(R.id.right_btn);    		
	    		btnOption.setOnClickListener(this);
	    		Caption.setTextSize(LinsenaUtil.GetTextSize(this));
	    			        
	    	     Bundle bunde = this.getIntent().getExtras();	        
	    	     // getExtras must not be null here; WordInfo.ShowAllExample supplies all three
	    	     // keys read below.
	    	     WordID = bunde.getInt("WordID");    
	    	     BookTrans = bunde.getString("BookTrans");
	    	     WordName = bunde.getString("WordName");
	    	     Caption.setText(WordName); 
	    	     lvPerson=(ListView)findViewById(R.id.lvPerson);
	    	     lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
	    	     lvPerson.setDividerHeight(1);
	    	    Background = (RelativeLayout)findViewById(R.id.backgroundExample);
	    	    Background.setBackgroundColor(LinsenaUtil.GetWhiteColor(this));	    	   
	    	    lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
	    	    lvPerson.setDividerHeight(1);  
	    	    // The stored preference index picks an entry of Constant.BackgroundImage and must
	    	    // lie inside that array.
	    	    Background.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
	    	    // Runs last because ShowExample needs lvPerson and btnOption already looked up.
	    	    ShowExample();
	    	}	     
	
	@Override
	public void onClick(View v) {
	     if(v==btnOption)
	     {
	    	 if(adapter!=null)
	      {
	    	 if(adapter.isSwitchShow())
	         {
	    		 // The menu text follows the current state: hide while translations show, show
	    		 // otherwise.
	    		 data1.AddMenu(true, "隐藏所有例句的翻译",22);
	         }
	    	else
	         {
	    		data1.AddMenu(true, "显示所有例句的翻译",22);
	         }
	    	 data1.ShowPopupMenu(this,v);	
	      }
	     }
	 }
	
	 /**
	  * Inverts the adapter's flag, writes the new value into every sentence and re-attaches the
	  * adapter so the list redraws. items is non-empty whenever adapter is set, since ShowExample
	  * assigns both together.
	  */
	 void SwithShowTranslation()
	  {
		 if(adapter!=null)
		 {
		 if(adapter.isSwitchShow())
		    {
		    	adapter.setSwitchShow(false);
		    }
		 else
		    {
		    	adapter.setSwitchShow(true);
		    }
		 for (int i=0;i<items.size();i++)
	        {                             
            items.get(i).setShowTrans(adapter.isSwitchShow());
	        }
		   lvPerson.setAdapter(adapter);
		 }
	  }	
	     void ShowWordInfo()
	     {
	    	 Intent intent=new Intent(this,WordInfo.class);
	    	 intent.putExtra("BookTrans", BookTrans);  
	    	 intent.putExtra("WordName", WordName);
	    	 intent.putExtra("WordID", WordID);   	 
	    	 startActivity(intent);    	
	     }
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {
    	 // Code 19 is passed to data1 with the word name it holds; codes 22 and 8 are handled
    	 // whether or not data1 exists.
    	 if(data1!=null)
    	 {
    		 if(requestCode==19)
    		 {
    		  data1.ExecuteActivityResult(requestCode,resultCode,data1.GetWordName(),this);	
    		 }
    	 }
    	if(requestCode==22)
    	 {
    		 SwithShowTranslation();
    	 }
      if(requestCode==8)
    	{
    	  ShowWordInfo();
    	}
     }
 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	     {	    	
		    // Back finishes the activity, but the event still goes on to the superclass.
		    if(keyCode == KeyEvent.KEYCODE_BACK) 
		    { 		
			this.finish(); 
		    } 
		
		    return super.onKeyDown(keyCode, event); 	
	     }
}
