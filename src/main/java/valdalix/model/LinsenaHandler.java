/*
 * Shows a dialog with the given layout when a message whose what is 1 arrives, and lets the caller
 * close it later through CloseDialog. The dialog reference is the state shared between the two;
 * messages with any other what value are ignored.
 */
package valdalix.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 *  对话框进度显示封装类
 *
 */
public class LinsenaHandler extends Handler{
	private Dialog mDialog = null;
	private Activity theActivity;
	int TheLayout;

    public LinsenaHandler(Activity activity, int layout){
    	theActivity = activity;
    	TheLayout = layout;
    }

    public void showRoundProcessDialog()   
    {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()   
        {  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)   
            {  
                // Consumes the Home and Search keys so the dialog does not act on them; Back and
                // every other key return false and are handled normally.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH)   
                {  
                    return true;  
                }  
                else   
                {  
                    return false; 
                }  
            } 
        };  
        mDialog =  new AlertDialog.Builder(theActivity).create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        // The layout is set after show() because an AlertDialog builds its own content when first
        // shown, which would replace a view set earlier.
        mDialog.setContentView(TheLayout);
    }

    @Override   
    public void handleMessage(Message msg)   
    {
        super.handleMessage(msg);
        switch (msg.what)   
        {  
	        case 1:
	        	showRoundProcessDialog();
	            break;
        }  
    }
    
    /**
     * Does nothing if no dialog has been shown yet; cancel closes the most recently shown dialog.
     */
    public void CloseDialog(){
    	if (mDialog != null)
    		mDialog.cancel();
    }
}
