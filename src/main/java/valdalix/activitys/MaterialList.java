/*
 * Shows a list of items loaded from a StoreFile database and handles taps according to the
 * MaterialType extra. Type 1 is a picker: it returns the tapped item's ID as the result code and
 * finishes. Type 2 lists exercise questions and opens Exercise or ExerciseM on the tapped one.
 * onCreate reads the extras and builds the buttons, and ShowMaterial reloads the list (from
 * onCreate for type 1, from every onResume for type 2). onClick opens the sort, filter and
 * group-size choosers, whose answers come back through onActivityResult, which updates the active
 * book and reloads.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Word;

public class MaterialList extends Activity implements View.OnClickListener{
	ListView lvPerson;
	Button FilterBtn;
	Button LeftHolderBtn;
	Button RightHolderBtn;
    private TextView ItemCount;
    TextView TitleView;
	ImageButton rightTopBtn;
	private StoreFile	data;
	/**
	 * 1 means picker list and 2 means exercise question list; any other value hides the exercise
	 * buttons and never loads the list.
	 */
	private int MaterialType = 1;
	private String DB_File;
	private String title;
	private int  ArticleID;
	private ArrayList<Word> list = null;
	/**
	 * Ini key under which the type 2 branch of onCreate records the open database path relative to
	 * the user directory.
	 */
	private String activeDBName="Exercise_DBName";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	       super.onCreate(savedInstanceState);   
	       setContentView(R.layout.localdb);
	       // getExtras() is dereferenced directly, so the launching Intent has to carry the
	       // DBName, Title, ArticleID and MaterialType extras.
	       Bundle extras = getIntent().getExtras();
	       DB_File=extras.getString("DBName");
	       title=extras.getString("Title");
	       ArticleID=extras.getInt("ArticleID");
	       MaterialType=extras.getInt("MaterialType");
	       data=new StoreFile(DB_File);
	       FilterBtn = (Button)this.findViewById(R.id.DownloadNewDB);
	       LeftHolderBtn=(Button)this.findViewById(R.id.ConfigDBHelp);
	       RightHolderBtn=(Button)this.findViewById(R.id.DownloadHolder);
	       rightTopBtn = (ImageButton) this.findViewById(R.id.right_btn7);
	       rightTopBtn.setOnClickListener(this);
	       this.ItemCount=(TextView)this.findViewById(R.id.ItemCount);
	       ItemCount.setVisibility(View.VISIBLE);
	       data.InitialButton(FilterBtn, "设置范围", 17, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,  this);
	       data.InitialButton(LeftHolderBtn, "开始做题", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,  this);
	       data.InitialButton(RightHolderBtn, "每组题数", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button,  this);
	   	   // All three buttons are set up first, then the two exercise-only ones are hidden for
	   	   // non-exercise lists; for BOOKTYPE_EXERCISE2 books the group-size button is hidden as
	   	   // well.
	   	   if(MaterialType!=2){
		       LeftHolderBtn.setVisibility(View.GONE);
		       RightHolderBtn.setVisibility(View.GONE);    	  
	       }
	   	   if(MaterialType==2){
	   	       if(data.GetActiveBook().getBookType()==StoreFile.BOOKTYPE_EXERCISE2)
	   	       {RightHolderBtn.setVisibility(View.GONE);   }
	   	    // Stores DB_File with the user-directory prefix cut off: a user dir of /u/ and a
	   	    // DB_File of /u/q.db store q.db; substring assumes DB_File lies under that directory.
	   	    LinsenaUtil.WriteIniString(this, activeDBName,DB_File.substring(LinsenaUtil.getUserDir().length()) ); 
	   	   }
	   	TitleView=(TextView)this.findViewById(R.id.dbMaintainTitle);
		TitleView.setText(title);
		lvPerson = (ListView) findViewById(R.id.lvPerson); 
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this))); 
		lvPerson.setDividerHeight(1);
		lvPerson.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
	    lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				  if(MaterialType==1)
				    {
					  Intent intent=new Intent();
					  // The item's ID becomes the result code, which Mp3Player's onActivityResult
					  // for request 11 passes to ShowContent.
					  setResult(list.get(position).getID(), intent);
					  finish();	    		  
				    }
				  
				  if(MaterialType==2)
				    {
					  Intent intent = null;
					  // Only the two exercise book types have a target activity; for any other
					  // type intent stays null and the tap does nothing. BrowseQuestion true with
					  // QuestionIndex set to the tapped position opens that single question for
					  // browsing.
					  if(data.GetActiveBook().getBookType()==StoreFile.BOOKTYPE_EXERCISE2)
					    { intent = new Intent(MaterialList.this, ExerciseM.class);}
					  
					  if(data.GetActiveBook().getBookType()==StoreFile.BOOKTYPE_EXERCISE)
					    { intent = new Intent(MaterialList.this, Exercise.class);}
					  
	    			  if(intent!=null)
	    			    {
	    				  intent.putExtra("DBName", DB_File);
	    				  intent.putExtra("BrowseQuestion", true);
	    				  intent.putExtra("QuestionIndex", position);
	    				  startActivity(intent);       	    				  
	    			    }		    		    
				    }		  
			}
		});
        if(MaterialType==1) ShowMaterial();

	}
	/**
	 * Reloads the active book's stored config, refetches the list for MaterialType and binds a new
	 * adapter, so a changed sort order or range takes effect. It also sets ArticleID as the
	 * default result, so leaving with Back returns the ID the caller passed in (Mp3Player passes
	 * -1 when nothing is playing and ignores -1). The sort button is hidden when the list is
	 * empty.
	 */
	private void ShowMaterial()
	  {
		data.LoadStoreConfig(data.GetActiveBook());
        list=data.InitialMaterial(MaterialType);
        WordListAdapter adapter =new  WordListAdapter   (MaterialList.this,R.layout.exercise_list_item,  list); 
        adapter.setForeColor(Color.BLACK);
        adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
        adapter.setID(this.ArticleID);
        adapter.setMaterialType(this.MaterialType);
        lvPerson.setAdapter(adapter);
        this.setResult(this.ArticleID);
        this.ItemCount.setText(String.valueOf(list.size()));
        rightTopBtn.setVisibility(View.VISIBLE);
        if(list.size()<=0) {  rightTopBtn.setVisibility(View.GONE);}
	  }
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	  if(requestCode==83)
	    {
		  ShowMaterial();
	    }
	  
	  // Codes 0 to 4 are the menu ids added in onClick, so the chosen code becomes the book's
	  // material order index before the reload.
	  if(requestCode>=0&&requestCode<=4)  
	    {
		  this.data.GetActiveBook().setMaterialOrderIndex(requestCode);
		  ShowMaterial();
	    }	  
	  if(requestCode==25)
	    {
		  // For request 25, ChooseValue's chosen group size arrives as resultCode; the list is not
		  // reloaded.
		  this.data.GetActiveBook().setGroupWordCount(resultCode);
	    }	  
	    
}
	
	public void onClick(View v) {
		
		 if(v==rightTopBtn)
		    {
			   // Builds the sort menu; the true flag goes only to the first entry, and ids 0 to 4
			   // come back through onActivityResult. Play-count and accuracy sorts (ids 2 and 3)
			   // are offered only for exercise lists.
			   data.AddMenu(true, "项目按编号排序"+data.GetOrderTypeString(0), 0);
			   data.AddMenu(false, "项目按难度排序"+data.GetOrderTypeString(1), 1);
			   if(MaterialType==2)
			     {
				 data.AddMenu(false, "项目按做题次数排序"+data.GetOrderTypeString(2), 2);
				 data.AddMenu(false, "项目按正确率排序"+data.GetOrderTypeString(3), 3);
			     }
			   data.AddMenu(false, "项目按时间排序"+data.GetOrderTypeString(4), 4);
			   data.ShowPopupMenu(this,v);
		    }
		 if(v==FilterBtn)
			{
				 if(MaterialType==1)
				    {data.ConfigHardnessRange(this);}
				  
				  if(MaterialType==2)
				    {
					  Intent intent = new Intent(MaterialList.this, ExerciseFilter.class);
					  intent.putExtra("DBName", this.DB_File);
					  startActivity(intent);
				    }		 
			}
		    if(v==LeftHolderBtn)
	        {
		      // Starts a practice run from question 0 with BrowseQuestion false, and only when the
		      // list has items; for type 2, the only type where this button is visible, onResume
		      // fills list.
		      if(list.size()>0)
		        { 
			      Intent intent = null;
				  if(data.GetActiveBook().getBookType()==StoreFile.BOOKTYPE_EXERCISE2)
				    { intent = new Intent(MaterialList.this, ExerciseM.class);}
				  
				  if(data.GetActiveBook().getBookType()==StoreFile.BOOKTYPE_EXERCISE)
				    { intent = new Intent(MaterialList.this, Exercise.class);}
				  
				  if(intent!=null)
				    {
					  intent.putExtra("DBName", DB_File);
					  intent.putExtra("BrowseQuestion", false);
					  intent.putExtra("QuestionIndex", 0);
					  startActivity(intent);       	    				  
				    }
		        }
	        }
		 if(v==RightHolderBtn)
		    {
			    Intent intent=new Intent();
	    	    intent.setClass(this, ChooseValue.class);
                // The current group size goes into the fourth comma-separated field of
                // ChooseValue's parameter string; the answer comes back as request 25.
                intent.putExtra("Param",String.format("题目数量,1,25,%d,5@50@5", data.GetActiveBook().getGroupWordCount()));		    	  
			    startActivityForResult(intent, 25); 			    
		    }		    
	}
	/**
	 * Type 2 lists are reloaded on every resume, so changes made in ExerciseFilter or an exercise
	 * screen show when the user returns.
	 */
	protected void onResume() {
	       if(MaterialType==2)
	      {
		    ShowMaterial();
	      }
	       super.onResume();
	    }
}
