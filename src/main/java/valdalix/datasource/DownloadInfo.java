/*
 * Bundles an Activity, a Handler and a SeekBar into one object so they can be passed along
 * together. The constructor takes all three, and the getters and setters read or replace each one.
 * No code here acts on them.
 */
package valdalix.datasource;

import android.app.Activity;
import android.os.Handler;
import android.widget.SeekBar;

public class DownloadInfo {
	private Activity DownloadActivity = null;
	private Handler ThreadHandler = null;
	private SeekBar ProgressBar=null;
	
	public DownloadInfo(Activity Activity, Handler Handler, SeekBar pb){
		DownloadActivity = Activity;
		ThreadHandler = Handler;
		ProgressBar=pb;
	}
	
	public SeekBar getProgressBar() {
		return ProgressBar;
	}
	
	public void setProgressBar(SeekBar progressBar) {
		ProgressBar = progressBar;
	}
	
	public Activity getDownloadActivity() {
		return DownloadActivity;
	}
	
	public Handler getThreadHandler() {
		return ThreadHandler;
	}
	
	public void setThreadHandler(Handler ThreadHandler) {
		this.ThreadHandler = ThreadHandler;
	}
	
	public void setDownloadActivity(Activity DownloadActivity) {
		this.DownloadActivity = DownloadActivity;
	}

}
