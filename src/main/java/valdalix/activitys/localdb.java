/*
 * Lists the ".db" files in one function's folder under the user directory and lets the user pick,
 * rename or delete them, marking the chosen one as the active database. The active name is kept in
 * an ini entry whose key is built from the user name and the function folder. onCreate builds the
 * paths and listeners, and onResume and every change rebuild the list through ShowLocalFile1. A
 * long press stores the file in sfileName and shows a popup menu whose codes (56, 57, 110, 52) are
 * the request codes that onActivityResult acts on.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class localdb extends Activity {
	ListView lvPerson;
	TextView tvItemCount;
	ImageButton rightTopBtn;
	/**
	 * Read from the ini entry in ShowLocalFile1 and handed to the adapter so it can mark the
	 * active file.
	 */
	private String theActiveDBName;
	TextView dbMaintainTitleBtn;
	
	/**
	 * Created at the end of onCreate; the listeners only use it when clicked, which is after
	 * onCreate has finished.
	 */
	private StoreFile data1;
	LinearLayout dbOperatePanel;
	
	private static final int SetCurrentDB_ID = Menu.FIRST;
    private static final int DeleteDB_ID = Menu.FIRST+1;
    /**
     * File names in list order, so a list position indexes straight into it; ShowLocalFile1 clears
     * and refills it.
     */
    private List<String> items = new ArrayList<String>(); 
  
    /**
     * Taken from the launching intent; getFunDir of this id picks the folder, the ini key, the
     * default file name and the cloud folder.
     */
    private int iFunctionID = 0;
        
    private String IniActiveDBName;//记录ini文件保存选定数据库的串标示
    
    /**
     * Set by a long press and read later by the rename (56) and delete (57) branches of
     * onActivityResult.
     */
    String sfileName;
    
    private String LinsenaContentCloudDir = "";
    
    private String theDBPath = "";
    /**
     * The function's default database: it gets no rename or delete menu and becomes the active one
     * when the active file is deleted.
     */
    private String UndeleteFileName = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdb);  
        
        Bundle extras = getIntent().getExtras();
        // The caller must put TIME_FUNCTION_ID in the extras.
        iFunctionID = extras.getInt("TIME_FUNCTION_ID");
        
        // Ends with a separator, so deleteLocalFile can append a file name directly to build a
        // path.
        theDBPath=LinsenaUtil.getUserDir()+LinsenaUtil.getFunDir(iFunctionID)+File.separator;
        
        // One key per user and function, so each function remembers its own active database.
        IniActiveDBName = LinsenaUtil.getUserName()+"_"+LinsenaUtil.getFunDir(iFunctionID)+"_DBName";
        UndeleteFileName = LinsenaUtil.getFunDir(iFunctionID)+".db";
        
        LinsenaContentCloudDir = "Content/"+LinsenaUtil.getFunDir(iFunctionID)+"/";
        
        dbOperatePanel = (LinearLayout)findViewById(R.id.Operate7);
        dbOperatePanel.setVisibility(View.GONE);
        rightTopBtn = (ImageButton) findViewById(R.id.right_btn7); 
        
        tvItemCount = (TextView) findViewById(R.id.ItemCount);
        dbMaintainTitleBtn = (TextView) findViewById(R.id.dbMaintainTitle);
        tvItemCount.setVisibility(View.VISIBLE);
        
        lvPerson = (ListView) findViewById(R.id.lvPerson);
        lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
        lvPerson.setDividerHeight(1);
        lvPerson.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
   
        lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {	
				 // A tap only stores the name; redrawing the list lets the new adapter show the
				 // new active file.
				 LinsenaUtil.WriteIniString(localdb.this,IniActiveDBName,items.get(position));
				 ShowLocalFile1(theDBPath);				
			}
        });
        
        lvPerson.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				sfileName = items.get(position);
				// The default file gets no menu, but the press is still consumed because true is
				// returned below.
				if (sfileName.equals(UndeleteFileName)){	
					
				}else{
					data1.AddMenu(true, "更改数据库名称", 56);//改名				
				    data1.AddMenu(false, "删除选定的数据库", 57);//删除
				    data1.ShowPopupMenu(localdb.this, dbMaintainTitleBtn);
				}

				return true;
			}        	
        });
        
        rightTopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {   
                 
				data1.AddMenu(true,"看帮助信息",110);
				
				// The cloud content entry is offered only when a network is available.
				if (LinsenaUtil.isNetworkAvailable(localdb.this))
				   data1.AddMenu(false,"时光内容库",52);
				
				data1.ShowPopupMenu(localdb.this, arg0);
				
			}        	
        });
        
        data1 = new StoreFile();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
        // Rebuilding on every resume picks up files added while another screen, such as the cloud
        // screen writing into theDBPath, was in front.
        ShowLocalFile1(theDBPath);
    }
    
    /**
     * 显示帮助系统
     */
    void ShowHelp()
    {
    	Intent intent = new Intent();
        intent.setClass(localdb.this,Help.class);   
        intent.putExtra("Category","DB");          
        startActivity(intent);
    }

    //菜单
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
       
		if(requestCode==56)
		{
	     AlertDialog.Builder builder = new AlertDialog.Builder(localdb.this); 	     
	     builder.setIcon(R.drawable.ic_launcher);
	     builder.setTitle("请输入新文件名：");
	     //把自定义的布局文件装载到程序中
	     LayoutInflater inflater = LayoutInflater.from(this);
	     final View view = inflater.inflate(R.layout.dialog, null);
	     builder.setView(view);
	     String nameText = "";
	     // Strips the last three characters, the ".db" suffix, for editing: "notes.db" becomes
	     // "notes". A name shorter than four characters leaves the field empty.
	     if (sfileName.length()>=4)
	     {
	    	 // 去掉".db"后缀
	    	 nameText=sfileName.substring(0, sfileName.length()-3);
	     }	     
		   //初始化自定义文件中控件的UI和内容
	     final EditText txtFileName = (EditText) view.findViewById(R.id.NewFilename);
	     txtFileName.setText(nameText);
	     txtFileName.setSelection(nameText.length());
		 
	     //自定义对话框上的“确定”按钮
	     builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				// 具体更改操作
				 String filename=txtFileName.getText().toString().trim();
				 File path=new File(theDBPath);
				 File file=new File(path,sfileName);
				 
				 // The suffix is always added back, so the renamed file still ends with ".db" and
				 // stays in the list.
				 File newfile = new File(path,filename + ".db");

				 // Keeping the same name also lands here, because the target is the file itself
				 // and it exists.
				 if (newfile.exists()) {
					LinsenaUtil.DisplayToastShort(localdb.this,"该文件已经存在！"); 																	
				 }
				 else
				 {
					 file.renameTo(newfile);

					 //更改生效数据库名字参数 
				     String activedb=LinsenaUtil.ReadIniString(localdb.this,IniActiveDBName,"");
				     // Makes the active name follow the rename; otherwise the ini entry would name
				     // a file that is gone.
				     if (file.getName().equals(activedb))
				     {
				    	 LinsenaUtil.WriteIniString(localdb.this,IniActiveDBName,newfile.getName());
				     }
					 
					 ShowLocalFile1(theDBPath); 				 
				 }
			}
	     });
	     
	     //自定义对话框上的“取消”按钮
	     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
	     });
	     builder.show(); 			    
		}
		
		if (requestCode==57){
			deleteLocalFile(sfileName); 
		}
		
		// Code 110 is the help entry added to the top-right menu.
		if (requestCode==110){			
		  ShowHelp();
		}		

		//打开时光云
		if (requestCode==51){
        	Intent intent = new Intent();
            intent.setClass(localdb.this,CloudDir.class);   
            startActivity(intent);
        }
		
		//打开时光内容库在线保存目录
        if (requestCode==52){
        	Intent intent = new Intent();
            intent.setClass(localdb.this,CloudEntrance.class); 
            intent.putExtra("ContentType", 0);
            intent.putExtra("LinsenaDir",LinsenaContentCloudDir);
            intent.putExtra("LinsenaTitle", "时光内容库");
            intent.putExtra("LinsenaLocalDir", theDBPath);
            startActivity(intent);
        }			
		
        return;
    }
	
	/**
	 * 删除本地数据库 
	 */
	private void deleteLocalFile(final String fileName){
		    // Asks for confirmation, then deletes the file and its "-journal" companion. If the
		    // deleted file was active, the default file becomes active, and the list is rebuilt.
		    new AlertDialog.Builder(localdb.this).setIcon(R.drawable.dialog_icon).setTitle("提醒").setMessage("确定删除本地内容库:" + fileName+"?")
			.setPositiveButton("确定",new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int which){			 	  
				 //删除数据库文件
		    	 File delfile=new File(theDBPath+fileName); 
		    	 delfile.delete();
		    	          	    
		    	 // SQLite keeps a rollback journal next to the database, named with "-journal"
		    	 // appended.
		    	 File journalFile=new File(theDBPath+fileName+"-journal"); 
		    	 
		    	 if (journalFile.exists())
		    	     journalFile.delete();
		    	 
				 //更改生效数据库名字参数 
			     String activedb=LinsenaUtil.ReadIniString(localdb.this,IniActiveDBName,"");
			     if (fileName.equals(activedb))
			     {
			    	 LinsenaUtil.WriteIniString(localdb.this,IniActiveDBName,UndeleteFileName);
			     }
		    	 
		    	 LinsenaUtil.DisplayToastShort(localdb.this,"内容库文件已被删除!");
		    	 ShowLocalFile1(theDBPath); 					
		    	 }
		    })
			.setNegativeButton("取消",new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int which){
		        }
		}).create().show();
    }

	//响应上下文菜单
	@Override
	public boolean onContextItemSelected(MenuItem item) {   

	    // Context-menu version of the rename and delete actions, keyed on the list position
	    // instead of sfileName.
	    AdapterView.AdapterContextMenuInfo info;
	    try {
	         info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {	     
	         return false;
	    }

	    switch(item.getItemId()) {
	        case SetCurrentDB_ID:
	        	
	        	 AlertDialog.Builder builder = new AlertDialog.Builder(localdb.this);
	        	 
	        	 builder.setIcon(R.drawable.ic_launcher);
	        	 builder.setTitle("请输入新文件名：");
	        	 //把自定义的布局文件装载到程序中
	        	 LayoutInflater inflater = LayoutInflater.from(this);
	        	 final View view = inflater.inflate(R.layout.dialog, null);
	        	 builder.setView(view);
	        	 // Same suffix stripping as the popup rename: "work.db" becomes "work".
	        	 String nameText = items.get(info.position);
	        	 if (nameText.length()>=4)
	    	     {
	    	    	 nameText=nameText.substring(0, nameText.length()-3);	    	 
	    	     }
	    	   //初始化自定义文件中控件的UI和内容
		         final EditText txtFileName = (EditText) view.findViewById(R.id.NewFilename);
		         txtFileName.setText(nameText);
		         txtFileName.setSelection(nameText.length());
	        	 
	        	 //自定义对话框上的“确定”按钮
	        	 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
	     			public void onClick(DialogInterface dialog, int which) {
	     				// 具体更改操作
	     				 String filename=txtFileName.getText().toString().trim();
	     				 File path=new File(theDBPath);
	     				 // The position is read again when OK is pressed, so this relies on items
	     				 // not being rebuilt while the dialog is open.
	     				 File file=new File(path,items.get(info.position));
	     				 
	     				 File newfile = new File(path,filename + ".db");

	     				 if (newfile.exists()) {
	     					LinsenaUtil.DisplayToastShort(localdb.this,"该文件已经存在！"); 																	
	     				 }
	     				 else
	     				 {
	     					 file.renameTo(newfile);
	     					 //更改生效数据库名字参数 
						     String activedb=LinsenaUtil.ReadIniString(localdb.this,IniActiveDBName,"");
						     if (file.getName().equals(activedb))
						     {
						    	 LinsenaUtil.WriteIniString(localdb.this,IniActiveDBName,newfile.getName());
						     }
	     					 
	     					 ShowLocalFile1(theDBPath); 				 
	     				 }
	     			}
	        	 });
	        	     
	        	 //自定义对话框上的“取消”按钮
	        	 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	     			public void onClick(DialogInterface dialog, int which) {
	     			}
	        	 });
	        	 builder.show(); 
	            break;
	        case DeleteDB_ID:
	        	deleteLocalFile(items.get(info.position));
	        	break;
	    }
	   
	    // Returns false whether or not an item was handled.
	    return false;
	}    
	
	/**
	 * 显示本地数据库文件
	 */
	public void ShowLocalFile1(String folderpath){
  		// Rebuilds items, the count label and a new adapter from the folder contents each time it
  		// is called.
  		try{	
  			items.clear();
  			
   		  File f = new File(folderpath); 
   		  
   		  // listFiles returns null when the folder does not exist, leaving an empty list and a
   		  // count of 0.
   		  File[] fileList = f.listFiles(); 
   		  if (fileList!=null)
   		  {
   		  for (File currentFile : fileList) { 

            // Only regular files ending in ".db" are kept; "a.db-journal" is left out because it
            // does not end with ".db".
            if (currentFile.isFile()&&currentFile.getName().endsWith(".db")) { 
            	items.add(currentFile.getName());
            }
     	  }
   		  }
   		  
   		  tvItemCount.setText(items.size()+"");
		  
		  // When no active name has been saved, the default file is treated as active.
		  theActiveDBName = LinsenaUtil.ReadIniString(IniActiveDBName,UndeleteFileName);
		  
  		  MyArrayAdapter adapter = new MyArrayAdapter(localdb.this, R.layout.localdb_item, items);  
          adapter.setActiveDBName(theActiveDBName);
          adapter.setForeColor(Color.BLACK);
          adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
         
          lvPerson.setAdapter(adapter);            
  		  
  		}
  		catch(Exception e){
  			// The error is only printed, so the list keeps whatever was added before the failure.
  			e.printStackTrace();
  		}			
	}
	
	//菜单设计
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info;
	    try {
	         info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    } catch (ClassCastException e) {
	         return;
	    }
	    
	    // As with the long press, the default file gets no header or items.
	    String fileName = items.get(info.position) ;
	    if (fileName.equals(UndeleteFileName)){	
	    }else{
	    menu.setHeaderTitle(fileName);  
		
		menu.add(0, SetCurrentDB_ID, 0, "更改数据库名称");
		menu.add(0, DeleteDB_ID, 0, "删除选定的数据库");
	    } 
	}

}
