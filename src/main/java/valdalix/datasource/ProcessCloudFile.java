/*
 * Transfers objects between the app and an OSS bucket: sliced parallel downloads, a blocking
 * single-stream download, upload, existence and size checks, listing, copy and delete. A sliced
 * download splits the object into 300 KB byte ranges, runs one DownloadThread per range on a
 * six-thread pool into numbered temp files, and mergeFiles1 joins them in order. The asynchronous
 * download paths poll a one-second Timer until the shared ThreadCount reaches zero, then merge and
 * report through DownloadInfo's handler and progress bar. One lazily built OSS client, the slice
 * counters, BucketName and the result fields are instance state shared by callers, workers and SDK
 * callbacks.
 */
package valdalix.datasource;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipException;

import valdalix.activitys.Main;
import valdalix.model.FullWord;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.ZipUtil;

/**
 * One instance keeps the OSS client built by its first call and reuses it for all later calls.
 * Every sliced download writes the same temp slice names under Main.Download_Temp_PATH, so the
 * download entry points refuse to start while a previous run is still marked active.
 */
public class ProcessCloudFile{



	public  static final int DownloadThreadCount = 6;				// 文件下载多线程的个数
	/**
	 * 300 * 1024 = 307,200 bytes. The slice count is the object size divided by this, rounded
	 * down, and the last slice takes whatever remains.
	 */
	public  static final int DownloadSliceSize = 300 * 1024;		// 每个分片的大小

	public  static final String LocalFileName = "LocalFile.db";
	public  static final String LocalTempFile = "LocalFile.tmp";
	/**
	 * Slice i is stored as Main.Download_Temp_PATH plus a three-digit index and this extension, so
	 * slice 7 becomes 007.tmp. DownloadThread writes these names and mergeFiles1 reads them back.
	 */
	public  static final String TempfileExtension = ".tmp";
	public  static final String EndPointKey = "OSSEndPoint";			// oss 服务地址的设置
	public  static final String DefaultEndPoint = "http://oss-cn-hangzhou.aliyuncs.com";

	/**
	 * Checked and set only by DownloadAliFile, the blocking sliced download. The asynchronous
	 * paths use task as their in-progress mark instead.
	 */
	private boolean   Downloading = false;		// 指示文件是否正在下载
	private Timer timer = null;
	/**
	 * A non-null task marks an asynchronous sliced download in progress. The task cancels and
	 * clears itself and the timer once all slices have counted down, which lets the next download
	 * start.
	 */
	private TimerTask task = null;

	/**
	 * Supplies the progress bar, the handler that UI updates and progress messages go through, and
	 * the activity used for toasts and the install intent.
	 */
	private DownloadInfo Info;

	/**
	 * Set to the slice count when a download starts and lowered once per finished DownloadThread,
	 * whether its slice arrived or not, through the synchronized SubtractThreadCount. The timer
	 * task treats a value of zero or less as all slices done.
	 */
	private int ThreadCount = 0;				// 当前线程的总个数
	/**
	 * Also read by every DownloadThread to spot the last slice and by mergeFiles1 to know how many
	 * temp files to join, so it must not change while a download is running.
	 */
	private int TotalSliceCount = 0;			// 要下载的分片总个数
	/**
	 * Set by each entry point before any slice starts, because DownloadThread reads the bucket
	 * from this field rather than taking it as an argument.
	 */
	private String BucketName;					// oss 文件夹名 
	
	/**
	 * The same list object is cleared and refilled by both listing methods and handed back to the
	 * caller, so a list returned earlier changes on the next listing call.
	 */
	private ArrayList<LinsenaDataInfo> lstResult = new ArrayList<LinsenaDataInfo>();
	
	/**
	 * Created on first use by CreateOss and then shared by all requests. It stays null if creation
	 * threw, and the methods that check it return their failure value in that case.
	 */
	private OSS oss = null;

	/**
	 * Written by the delete and copy callbacks. Those methods reset it to false before sending the
	 * request and read it after waitUntilFinished, so a success left over from an earlier call is
	 * not reported.
	 */
	boolean bResult = false;

	/**
	 * Filled by the head-request callback in GetAliFileSize; -1 means no size was obtained.
	 */
	long OssFileSize = -1;

	/**
	 * Only stores Info; the OSS client is built lazily on the first request.
	 */
	public ProcessCloudFile(DownloadInfo Info){
		this.Info = Info;
	}
	
	/**
	 * Called by each DownloadThread as it ends. It is synchronized so that decrements from
	 * concurrent pool threads are not lost.
	 */
	synchronized public void SubtractThreadCount() {
		  ThreadCount--;
	}

	/**
	 * Does nothing if a client already exists, so the endpoint and keys passed on later calls are
	 * ignored. Any exception while building leaves oss null, which callers test for. The 15-second
	 * connection timeout applies to every request made through this client.
	 */
	private void CreateOss(String EndPoint, 
			               String AccessKeyId, 
			               String AccessKeySecret) {
		if (oss == null){
            try{
            	OSSPlainTextAKSKCredentialProvider credentialProvider = 
				    new OSSPlainTextAKSKCredentialProvider(AccessKeyId, AccessKeySecret);
		        ClientConfiguration conf = new ClientConfiguration();
		        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		        oss = new OSSClient(MyApplication.getAppContext(), EndPoint, credentialProvider, conf);
            }catch(Exception ex){
            	oss = null;
            }    
		}
	}

	/**
	 * Concatenates temp slices 001 through TotalSliceCount, in index order, into destinFile. It
	 * must run after all slices of the current download are written and before TotalSliceCount
	 * changes. Returns true when every slice was copied. Any exception, such as from opening a
	 * slice that was never written, returns false.
	 */
	public boolean  mergeFiles1(String destinFile) { 
	    // 合并后的目标文件
        OutputStream outStream = null;  
        try{  
            /* 创建合并的目标文件 */ 
            File destinationFile = new File(destinFile);  
            // FileOutputStream truncates an existing destinFile, so a leftover from an earlier run
            // is replaced rather than appended to.
            outStream = new FileOutputStream(destinationFile);  
            // 刷新一下缓冲区，准备写数据  
            outStream.flush();  
              
            for (int i=1; i<=TotalSliceCount; i++) {    
                // Uses the same naming as DownloadThread, so slice 12 is read from 012.tmp under
                // the temp path.
                File sourceFile = new File(Main.Download_Temp_PATH + String.format("%03d", i) + TempfileExtension);  
                InputStream inStream = new FileInputStream(sourceFile);  
                  
                // 定义临时的字节数组  
                byte[] temp = new byte[inStream.available()];  
                // Each slice is read with a buffer sized from inStream.available(). The loop keeps
                // reading while read returns more than zero and writes only the bytes actually
                // read.
                int size = 0;  
                // 从输入流向字节数组写数据，写入读到的字节数
                while ((size = inStream.read(temp)) > 0) {  
                    // 从字节数组向输出流写数据  
                    outStream.write(temp, 0, size);    
                }
                // 写结束后，刷新缓冲区  
                outStream.flush();    
                // Each slice stream is closed before the next one is opened.
                inStream.close();
            } 
            outStream.close();
        }
		catch(Exception ex){
			ex.printStackTrace();
			// 缺少分片或写入失败时合并失败，不留下不完整的文件
			new File(destinFile).delete();
			return false;
		}     
		return true;
    } 
	
	/**
	 * Starts an asynchronous sliced download into localdir and returns at once; completion is
	 * reported later through the handler.
	 */
	public void DownloadMp3File1(String CloudFile, 
	                      long CloudFileSize, 
			              String localdir, 
			              String DestFile, 
			              boolean showPrompt, 
			              boolean pureMp3){
		// The endpoint comes from the setting stored under EndPointKey, falling back to
		// DefaultEndPoint. Every public wrapper below builds its connection values the same way.
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = "linsenadata1";
		    
        // The merged file always uses this fixed name inside localdir, whatever DestFile is. With
        // pureMp3 it is unpacked and then deleted; otherwise it is renamed to DestFile.
        String LocalFile = localdir + "DestFile###.mp3";

	    DownloadAliMp3(EndPoint, 
	    		       AccessKeyId, 
	    		       AccessKeySecret, 
	    		       BucketName, 
	    		       CloudFile,
	    		       CloudFileSize,
	    		       localdir,
	    		       LocalFile, 
	    		       DestFile,
	    		       showPrompt,
	    		       pureMp3);
	    
	    
	}
	
	/**
	 * Scans only the direct files of directory f. A name starting with the five-character marker
	 * is rebuilt: the marker and the last four characters are stripped, the middle is passed to
	 * FullWord.DecryptString with a fixed key, and the extension from the last dot is appended.
	 * For example, marker + X + ".mp3" becomes DecryptString(X) + ".mp3". Any exception ends the
	 * scan of the remaining files.
	 */
	public void ChangeLocalFile1(String f){
		try {   
		    File fdir=new File(f);    
		    File[] files = fdir.listFiles();   
		      
		    // listFiles returns null when f is not a readable directory, and then nothing happens.
		    if(files!=null)   
		    {   
		        for(File file: files)   
		        {   
		            if(file.isFile())    
		            {   
		                String filename = file.getName();
		                if(filename.startsWith("$$&$$")) {    
		                    int pos = filename.lastIndexOf(".");   
		                    String FileExt = filename.substring(pos); 
		                    // Removes the five marker characters at the front and exactly four
		                    // characters at the end. The four match the extension only when it is
		                    // a dot plus three letters, as with .mp3.
		                    filename = filename.substring(5,filename.length() - 4);
		                    filename = FullWord.DecryptString(filename, "OneDream");
		                    File dirPath = new File(f);  
		                    File oldFile = new File(dirPath, file.getName());  
		                    File newFile = new File(dirPath, filename + FileExt);  
		                    // The result of renameTo is not checked. A rename that fails leaves
		                    // the file as it was, and the loop moves on.
		                    oldFile.renameTo(newFile);
		                }   
		            }   
		        }   
		    }   
		} catch (Exception e) {   
		    e.printStackTrace();   
		} 	
	}
	
    /**
     * Starts an asynchronous sliced download and returns at once. The steps run in order: reject
     * if a previous timer task is still alive, make sure the temp directory exists, show and reset
     * the progress bar, set BucketName and get the client, compute the slice count, queue one
     * DownloadThread per slice, and finally start a one-second timer that waits for ThreadCount to
     * reach zero and finishes the job.
     */
    private void  DownloadAliMp3(String EndPoint, 
    		                     String AccessKeyId, 
    		                     String AccessKeySecret, 
    		                     String BucketName,
    		                     String CloudFile,
    		                     long CloudFileSize,
    		                     String localdir,
    		                     String LocalFile,
    		                     String DestFile,
    		                     boolean ShowPrompt,
    		                     boolean pureMp3) {
    	// 上一个下载完成之前不开始新的下载，分片的临时文件是共用的
    	if (task != null) {
    		LinsenaUtil.DisplayToastLong(Info.getDownloadActivity(), "数据下载中！");
    		return;
    	}
        
    	// 如果没有特定的文件夹，首先建立文件夹
		File dir = new File(Main.Download_Temp_PATH);

		if (!dir.exists()) {
			// mkdir creates only the last level, so the parent of Main.Download_Temp_PATH has to
			// exist already.
			dir.mkdir();
		}
		
	    Info.getProgressBar().setVisibility(View.VISIBLE);
	    Info.getProgressBar().setProgress(0);

	    this.BucketName = BucketName;
        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return;
        
        // Example: a 1,000,000-byte object gives 1,000,000 / 307,200 = 3 slices by integer
        // division, and the last one covers bytes 614,400 to the end, 385,600 bytes. A size below
        // 307,200, including 0, gives 0 here and is raised to 1 below, so the whole object becomes
        // one open-ended range.
        TotalSliceCount = (int)(CloudFileSize / DownloadSliceSize);
        
        if (TotalSliceCount < 1) TotalSliceCount = 1;
                
        // The countdown starts at the slice count, and each DownloadThread lowers it by one when
        // it ends.
        ThreadCount = TotalSliceCount;
        Info.getProgressBar().setMax(TotalSliceCount);
        Info.getProgressBar().setProgress(0);
        // At most six slices download at once; the rest wait in the pool's queue.
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(DownloadThreadCount);
        
        for (int i = 1; i <= TotalSliceCount; i++) {
        	// Each DownloadThread is only handed to the pool as a Runnable and runs on a pool
        	// thread. Its constructor, run here on the calling thread, deletes any stale file for
        	// that slice index before the fetch is queued.
        	fixedThreadPool.execute(new DownloadThread(this, CloudFile, i));
        }
        // shutdown lets queued slices finish but accepts no new work, so the pool threads end
        // after the last slice. This method does not wait for them.
        fixedThreadPool.shutdown();   
              
        if (task == null) {
            // Runs on the Timer's own thread once a second and does nothing until every slice has
            // counted down.
            task = new TimerTask() {
        	    @Override
        		public void run() {
        	    	// 所有分片下载完成后合并文件
        	    	if(ThreadCount <= 0) {
        		    	// Cancelling and nulling timer and task stops further polls and clears the
        		    	// in-progress mark that the entry points check.
        		    	timer.cancel();
        		    	timer = null;
        		    	task.cancel();
        		    	task = null;
        		    	
                        // The merge runs on the timer thread, not on the handler's thread.
                        boolean Merged = mergeFiles1(LocalFile);
                        
                        // With pureMp3 the merged file is treated as a zip archive. It is unpacked
                        // into localdir, marked names there are restored by ChangeLocalFile1, and
                        // the archive is deleted. An exception is only printed, and the archive is
                        // then kept.
                        if (Merged && pureMp3) {
                           try {
							ZipUtil.unZipFile(LocalFile, localdir);
							ChangeLocalFile1(localdir);
							new File(LocalFile).delete();
                           } catch (ZipException e) {
							    e.printStackTrace();
                           } catch (IOException e) {
							    e.printStackTrace();
                           } 	
                           catch (Exception e) {
							    e.printStackTrace();
                           } 
                        }
                        else if (Merged) {
							  (new File(LocalFile)).renameTo(new File(DestFile));                        	
                        }

                        // UI work is posted to the handler because this code runs on the timer
                        // thread. The message with what = 1 carries the object size cast to int in
                        // arg1; slice workers send what = 0 instead.
                        Info.getThreadHandler().post(new Runnable(){
                        	@Override
          		            public void run() {
                        		Message message = new Message();
                        		message.what = 1;
                        		message.arg1 = (int)CloudFileSize;
                                Info.getThreadHandler().sendMessage(message);
                                Info.getProgressBar().setVisibility(View.GONE);
                                // The toast appears only when the caller asked for a prompt. The
                                // message and hiding the progress bar happen either way.
                                if (ShowPrompt) {
                                	LinsenaUtil.DisplayToastLong(Info.getDownloadActivity(), Merged ? "下载成功！" : "下载失败！");
                                }
                        	}
                        });
        	    	}
        		}
        	};
        }
        
        if (timer == null) {
    	    timer = new Timer(); 
    	    timer.schedule(task, 0, 1000);
        }        
	}

	/**
	 * Same wrapper pattern as DownloadMp3File1, with the merged file written straight to LocalFile
	 * for installation.
	 */
	public void InstallFile1(String CloudFile, long CloudFileSize,  String LocalFile){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = "linsenadata1";
		    		    
	    InstallAliFile1(EndPoint, 
    		       AccessKeyId, 
    		       AccessKeySecret, 
    		       BucketName, 
    		       CloudFile,
    		       CloudFileSize,
    		       LocalFile);
	}
	
	/**
	 * Setup is identical to DownloadAliMp3. The difference is what the timer task does after the
	 * merge: it hides the progress bar, and on success opens LocalFile with ACTION_VIEW as an
	 * Android package archive.
	 */
	private void  InstallAliFile1(String EndPoint, 
                                  String AccessKeyId, 
                                  String AccessKeySecret, 
                                  String BucketName,
                                  String cloudfile,
                                  long CloudFileSize,
                                  String LocalFile) {
    	// 上一个下载完成之前不开始新的下载，分片的临时文件是共用的
    	if (task != null) {
    		LinsenaUtil.DisplayToastLong(Info.getDownloadActivity(), "数据下载中！");
    		return;
    	}
                
    	// 如果没有特定的文件夹，首先建立文件夹
		File dir = new File(Main.Download_Temp_PATH);

		if (!dir.exists()) {
			dir.mkdir();
		}
		
	    Info.getProgressBar().setVisibility(View.VISIBLE);
	    Info.getProgressBar().setProgress(0);

	    this.BucketName = BucketName;
        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return;
        
        TotalSliceCount = (int)(CloudFileSize / DownloadSliceSize);
        
        if (TotalSliceCount < 1) TotalSliceCount = 1;
                
        ThreadCount = TotalSliceCount;
        Info.getProgressBar().setMax(TotalSliceCount);
        Info.getProgressBar().setProgress(0);
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(DownloadThreadCount);
        
        for (int i = 1; i <= TotalSliceCount; i++) {
        	fixedThreadPool.execute(new DownloadThread(this, cloudfile, i));
        }
        fixedThreadPool.shutdown();   
              
        if (task == null) {
            task = new TimerTask() {
        	    @Override
        		public void run() {
        	    	// 所有分片下载完成后合并文件并启动安装
        	    	if(ThreadCount <= 0) {
        		    	timer.cancel();
        		    	timer = null;
        		    	task.cancel();
        		    	task = null;
        		    	
                        boolean Merged = mergeFiles1(LocalFile);
                        
						// The progress bar and the failure toast go through the handler. The
						// install intent below is started directly from the timer thread.
						Info.getThreadHandler().post(new Runnable(){
                        	@Override
          		            public void run() {
                                Info.getProgressBar().setVisibility(View.GONE);
                                if (!Merged) LinsenaUtil.DisplayToastLong(Info.getDownloadActivity(), "下载失败！");
                        	}
                        });	
						// 合并失败时没有可安装的文件
						if (!Merged) return;
		
				        // ACTION_VIEW with the package-archive MIME type asks the system to open
				        // the file with a handler for that type, normally the package installer.
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setDataAndType(Uri.fromFile(new File(LocalFile)),
				                "application/vnd.android.package-archive");
				        Info.getDownloadActivity().startActivity(intent);
        	    	}
        		}
        	};
        }
        
        if (timer == null) {
    	    timer = new Timer(); 
    	    timer.schedule(task, 0, 1000);
        }        
	}
		
	/**
	 * Wrapper for an asynchronous sliced download into LocalFile. Unlike the other download
	 * wrappers, the bucket comes from the caller.
	 */
	public void DownloadCloudFile1(String bucketname, String CloudFile, long CloudFileSize, String LocalFile){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = bucketname;
		        
	    DownloadAliFile1(EndPoint, 
    		       AccessKeyId, 
    		       AccessKeySecret, 
    		       BucketName, 
    		       CloudFile,
    		       CloudFileSize,
    		       LocalFile);
	            
	}
	
    /**
     * Same asynchronous sliced download as DownloadAliMp3, without post-processing. The merged
     * file stays at LocalFile, and the result toast is always shown.
     */
    private void  DownloadAliFile1(String EndPoint, 
                                   String AccessKeyId, 
                                   String AccessKeySecret, 
                                   String BucketName,
                                   String CloudFile,
                                   long CloudFileSize,
                                   String LocalFile) {
    	// 上一个下载完成之前不开始新的下载，分片的临时文件是共用的
    	if (task != null) {
    		LinsenaUtil.DisplayToastLong(Info.getDownloadActivity(), "数据下载中！");
    		return;
    	}
                
    	// 如果没有特定的文件夹，首先建立文件夹
		File dir = new File(Main.Download_Temp_PATH);

		if (!dir.exists()) {
			dir.mkdir();
		}
		
	    Info.getProgressBar().setVisibility(View.VISIBLE);
	    Info.getProgressBar().setProgress(0);

	    this.BucketName = BucketName;
        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return;
        
        TotalSliceCount = (int)(CloudFileSize / DownloadSliceSize);
        
        if (TotalSliceCount < 1) TotalSliceCount = 1;
                
        ThreadCount = TotalSliceCount;
        Info.getProgressBar().setMax(TotalSliceCount);
        Info.getProgressBar().setProgress(0);
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(DownloadThreadCount);
        
        for (int i = 1; i <= TotalSliceCount; i++) {
        	fixedThreadPool.execute(new DownloadThread(this, CloudFile, i));
        }
        fixedThreadPool.shutdown();   
              
        if (task == null) {
            task = new TimerTask() {
        	    @Override
        		public void run() {
        	    	// 所有分片下载完成后合并文件
        	    	if(ThreadCount <= 0) {
        		    	timer.cancel();
        		    	timer = null;
        		    	task.cancel();
        		    	task = null;
        		    	
                        boolean Merged = mergeFiles1(LocalFile);

                        Info.getThreadHandler().post(new Runnable(){
                        	@Override
          		            public void run() {
                        		// what = 1 with the size in arg1 is sent whether or not the merge
                        		// succeeded.
                        		Message message = new Message();
                        		message.what = 1;
                        		message.arg1 = (int)CloudFileSize;
                                Info.getThreadHandler().sendMessage(message);
                                Info.getProgressBar().setVisibility(View.GONE);
                            	LinsenaUtil.DisplayToastLong(Info.getDownloadActivity(), Merged ? "下载成功！" : "下载失败！");
                        	}
                        });	

        	    	}
        		}
        	};
        }
        
        if (timer == null) {
    	    timer = new Timer(); 
    	    timer.schedule(task, 0, 1000);
        }     
	}
	
	/**
	 * Returns 1 if the object exists in the fixed bucket, 0 if it does not, and -1 when the client
	 * could not be built or the check threw.
	 */
	public int CloudFileExist(String CloudFile){
		int nResult = -1;
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = "linsenadata1";
		    
        int Exist = AliFileExist(EndPoint, 
    		    			     AccessKeyId, 
    		    			     AccessKeySecret, 
    		    			     BucketName, 
    		    			     CloudFile);
	    
	    nResult = Exist;
		return nResult;
	}

	private int  AliFileExist(String EndPoint, 
                                String AccessKeyId, 
                                String AccessKeySecret, 
                                String BucketName,
                                String ObjectKey) {
        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return -1;
        
        int Exist = -1;
        // Check whether object exists.
        try {
            // doesObjectExist blocks until the service answers. A ClientException or
            // ServiceException leaves Exist at -1.
            boolean exist = oss.doesObjectExist(BucketName, ObjectKey);
            if (exist) {
                Log.d("doesObjectExist", "object exist.");
                Exist = 1;
            } else {
                Log.d("doesObjectExist", "object does not exist.");
                Exist = 0;
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("RequestId", e.getRequestId());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }
        
        return Exist;
	}
	
	/**
	 * Blocking single-request download of the whole object into LocalFile, from a bucket chosen by
	 * the caller. Returns true only after all bytes were written and the file closed.
	 */
	public boolean DownloadCloudFileSyn(String bucketname, String CloudFile, String LocalFile){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = bucketname;
		    
	    boolean bResult = DownloadAliFileSyn(EndPoint, 
    		                                 AccessKeyId, 
    		                                 AccessKeySecret, 
    		                                 BucketName, 
    		                                 CloudFile,
    		                                 LocalFile);
	    
	    return bResult;
	}
	
	private boolean  DownloadAliFileSyn(String EndPoint, 
                                        String AccessKeyId, 
                                        String AccessKeySecret, 
                                        String BucketName,
                                        String CloudFile,
                                        String LocalFile) {
		
		boolean bResult = false;
		Log.i("sound22", "19");
        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        Log.i("sound22", "20");
        if(oss == null) return bResult;
        
        Log.i("sound22", "21");
     // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(BucketName, CloudFile);

        Log.i("sound22", "22");
        try {
            // getObject blocks the calling thread for the whole transfer, unlike the sliced
            // downloads.
            GetObjectResult getResult = oss.getObject(get);
            Log.i("sound22", "23");
            Log.d("Content-Length", "" + getResult.getContentLength());

            // 处理下载的数据
            InputStream inputStream = getResult.getObjectContent();
            
	        File file = new File(LocalFile);
	 
	        byte[] bs = new byte[2048];//用于缓存的字节数组。每一次从输入流中读取到的数据都是放在这个字节数组中。 
	        FileOutputStream fos = null;//文件输出流。这里为了把数据输出到文件而使用 
	 
	        try {
	            fos = new FileOutputStream(file);//使用文件输出流 
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            return bResult;
	        }              
	        int len = 0; //在while循环中，用于表示每次从输入流中读取到的字节数 
	             
			while ((len = inputStream.read(bs)) != -1) { // 读取输入流中的数据。读取到文件末就返回-1 
			    fos.write(bs, 0, len);//向输出流中写数据（写读取到的长度） 
			} 

	        fos.close();  
	        // Reached only when the copy loop hit end of stream and close returned. An IOException
	        // while reading skips this, and the method returns false.
	        bResult = true;
	        Log.i("sound22", "28");
        } catch (ClientException e) {
        	Log.i("sound22", "24");
            e.printStackTrace();
        } catch (ServiceException e) {
        	Log.i("sound22", "25");
            Log.e("RequestId", e.getRequestId());
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        } catch (IOException e) {
        	Log.i("sound22", "26");
            e.printStackTrace();
        }
        
        return bResult;
	}

	/**
	 * Blocking sliced download from the fixed bucket; returns the merge result.
	 */
	public boolean DownloadCloudFile(String CloudFile, long CloudFileSize, String LocalFile){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = "linsenadata1";
		    
	    boolean bResult = DownloadAliFile(EndPoint, AccessKeyId, AccessKeySecret, BucketName, CloudFile,
	                               CloudFileSize, LocalFile);
	    
	    return bResult;
	}

    /**
     * Blocking variant of the sliced download. It uses the same slices and merge as the
     * asynchronous paths but waits for the pool to finish instead of polling a timer. Downloading
     * refuses a second concurrent call and is cleared on every return after it was set.
     */
    private boolean  DownloadAliFile(String EndPoint, 
                                     String AccessKeyId, 
                                     String AccessKeySecret, 
                                     String BucketName,
                                     String CloudFile,
                                     long CloudFileSize,
                                     String LocalFile) {
    	if (Downloading) {
    		LinsenaUtil.DisplayToastLong(Info.getDownloadActivity(), "数据下载中！");
    		return false;
    	}
    	this.Downloading = true;
		
    	// 如果没有特定的文件夹，首先建立文件夹
		File dir = new File(Main.Download_Temp_PATH);

		if (!dir.exists()) {
			dir.mkdir();
		}
		
	    Info.getProgressBar().setVisibility(View.VISIBLE);
	    Info.getProgressBar().setProgress(0);

	    this.BucketName = BucketName;
        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) {
        	// Clearing the flag here is needed; otherwise every later call would be refused as
        	// still downloading.
        	this.Downloading = false;
        	return false;
        }
        
        TotalSliceCount = (int)(CloudFileSize / DownloadSliceSize);
        
        if (TotalSliceCount < 1) TotalSliceCount = 1;
                
        ThreadCount = TotalSliceCount;
        Info.getProgressBar().setMax(TotalSliceCount);
        Info.getProgressBar().setProgress(0);
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(DownloadThreadCount);
        
        for (int i = 1; i <= TotalSliceCount; i++) {
        	fixedThreadPool.execute(new DownloadThread(this, CloudFile, i));
        }
        fixedThreadPool.shutdown();
              
        try {  
            // Long.MAX_VALUE days means no practical timeout. The caller blocks until every queued
            // slice worker has ended, whether or not its slice arrived.
            fixedThreadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);  
        } catch (InterruptedException ex) {
        	this.Downloading = false;
            ex.printStackTrace();  
            return false;
        }  

        // A slice that failed all its tries leaves no temp file, so the merge then returns false.
        boolean Merged = mergeFiles1(LocalFile);
		this.Downloading = false;
	    
		return Merged;
	}

	/**
	 * Uploads the local file at LocalFileName to CloudFileName in the fixed bucket and returns
	 * whether the put succeeded.
	 */
	public boolean UploadFileToCloud(String LocalFileName, String CloudFileName){

		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = "linsenadata1";
        
        boolean bResult = UploadFileToAli(EndPoint, AccessKeyId, AccessKeySecret, BucketName, LocalFileName, CloudFileName);
        
		return bResult;
	}
	
    private boolean  UploadFileToAli(String EndPoint, 
                               String AccessKeyId, 
                               String AccessKeySecret, 
                               String BucketName,
                               String LocalFileName,
                               String CloudFileName) {
        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return false;
        
        boolean bResult = false;
        
        PutObjectRequest put = new PutObjectRequest(BucketName, CloudFileName, LocalFileName);
        
        try {
		    // putObject blocks until the upload completes or fails; bResult is set only after it
		    // returns normally.
		    PutObjectResult putResult = oss.putObject(put);
		    bResult = true;
		    Log.d("PutObject", "UploadSuccess");
		    Log.d("ETag", putResult.getETag());
		    Log.d("RequestId", putResult.getRequestId());
		} catch (ClientException e) {
		    e.printStackTrace();
		} catch (ServiceException e) {
		    Log.e("RequestId", e.getRequestId());
		    Log.e("ErrorCode", e.getErrorCode());
		    Log.e("HostId", e.getHostId());
		    Log.e("RawMessage", e.getRawMessage());
		}
        
        return bResult;
	}
    
	/**
	 * Deletes one object from the fixed bucket and returns true only if the service reported
	 * success.
	 */
	public boolean DeleteCloudFile(String CloudFileName){
	    String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = "linsenadata1";
        
        boolean bResult = DeleteAliFile(EndPoint, 
        		                          AccessKeyId, 
        		                          AccessKeySecret, 
        		                          BucketName, 
        		                          CloudFileName);
        
        return bResult;
	}
	
    private boolean  DeleteAliFile(String EndPoint, 
            String AccessKeyId, 
            String AccessKeySecret, 
            String BucketName,
            String CloudFileName) {
        
        bResult = false;

        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return false;

        DeleteObjectRequest delete = new DeleteObjectRequest(BucketName, CloudFileName);
        // The asynchronous delete is turned into a blocking one by waiting on the task below. The
        // callback writes the bResult field because Java does not let an anonymous class assign a
        // local variable.
        OSSAsyncTask task = oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
	    	@Override
	    	public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
	    		bResult = true;
	    		Log.d("asyncCopyAndDelObject", "success!");
            }
	    	@Override
	    	public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
	    		// 请求异常
	    		if (clientException != null) {
	    			// 本地异常如网络异常等
	    			clientException.printStackTrace();
	    		}
	    	    if (serviceException != null) {
	    			// 服务异常
	    	    	Log.e("ErrorCode", serviceException.getErrorCode());
	    			Log.e("RequestId", serviceException.getRequestId());
	    			Log.e("HostId", serviceException.getHostId());
	    			Log.e("RawMessage", serviceException.getRawMessage());
	    		}
	    	}
        });
        // Must come before bResult is read; without the wait the method would return before the
        // callback ran.
        task.waitUntilFinished();
        
    	return bResult;
	}
	
    /**
     * Lists one level of Directory in the given bucket, filtered by type, and returns the shared
     * lstResult that the private method fills.
     */
    public ArrayList<LinsenaDataInfo> GetCloudFileList(String BucketName, String Directory, byte type){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        GetAliFileList(EndPoint, AccessKeyId, AccessKeySecret, BucketName, Directory, type);

        return lstResult;
	}
	
    /**
     * Type codes handled below: 0 keeps keys ending .db, 1 keys ending .mdb, 2 every key, 4 every
     * key with its last-modified time, and 5 and 6 every key with a true flag. Other values add no
     * files. Sub-folders are appended for every type as type 3 entries, and a key equal to
     * Directory itself is skipped.
     */
    private ArrayList<LinsenaDataInfo> GetAliFileList(String EndPoint, String AccessKeyId, String AccessKeySecret, 
                                     String BucketName, String Directory, byte type) {
    	
    	lstResult.clear();

    	this.BucketName = BucketName;

        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        ListObjectsRequest listObjects = new ListObjectsRequest(BucketName);

        // 按照"/"对文件名进行分组
        listObjects.setDelimiter("/");

        // With delimiter "/" and this prefix, keys directly under Directory come back as object
        // summaries and deeper keys are folded into common prefixes. For example, Directory music/
        // with keys music/a.db and music/pop/b.db gives the summary music/a.db and the prefix
        // music/pop/.
        listObjects.setPrefix(Directory);

        OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
	    	@Override
	    	public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
	    		Log.d("AyncListObjects", "Success!");

                // Short names are made by cutting this many characters off the front of each key,
                // so music/a.db minus music/ gives a.db.
                int ParaDirecotryLength = Directory.length();

                if (type == 0) {
                	for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                		String FullName = result.getObjectSummaries().get(i).getKey();
                		String FileName = FullName.substring(ParaDirecotryLength);
                		if (!(FullName.equals(Directory)) && FullName.endsWith(".db"))
                		   lstResult.add(new LinsenaDataInfo(FullName, 
		                                         	         result.getObjectSummaries().get(i).getSize(), 
                                                             FileName,
                                                             type));
                	}
                }
                if (type == 2) {
                	for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                		String FullName = result.getObjectSummaries().get(i).getKey();
                		String FileName = FullName.substring(ParaDirecotryLength);
                		if (!(FullName.equals(Directory)))
                		   lstResult.add(new LinsenaDataInfo(FullName, 
		                                         	         result.getObjectSummaries().get(i).getSize(), 
                                                             FileName,
                                                             type));
                	}
                }
                // Type 4 uses the constructor that takes the last-modified time in milliseconds
                // instead of the short name.
                if (type == 4) {
                	for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                		String FullName = result.getObjectSummaries().get(i).getKey();
                		if (!(FullName.equals(Directory)))
                		   lstResult.add(new LinsenaDataInfo(FullName, 
		                                         	         result.getObjectSummaries().get(i).getSize(), 
                                                             result.getObjectSummaries().get(i).getLastModified().getTime(),
                                                             type));
                	}
                }       
                // Types 5 and 6 keep the full key with a true flag. The failure callback adds an
                // entry with a false flag for the same types.
                if ((type == 5) || (type == 6)) {
                	for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                		String FullName = result.getObjectSummaries().get(i).getKey();
                		if (!(FullName.equals(Directory)))
                		   lstResult.add(new LinsenaDataInfo(FullName, 
                                                             true,
                                                             type));
                	}                		
                }
                if (type == 1) {
                	for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                		String FullName = result.getObjectSummaries().get(i).getKey();
                		String FileName = FullName.substring(ParaDirecotryLength);
                		if (!(FullName.equals(Directory)) && FullName.endsWith(".mdb"))
                		   lstResult.add(new LinsenaDataInfo(FullName, 
		                                         	         result.getObjectSummaries().get(i).getSize(), 
                                                             FileName,
                                                             type));
                	}                		
                }
                // Example: prefix music/pop/ with Directory music/ gives pop, because the
                // directory part is cut off first and then the trailing slash.
                for (int i = 0; i < result.getCommonPrefixes().size(); i++) {
                	String Prefix = result.getCommonPrefixes().get(i);
                	String FileName = Prefix.substring(ParaDirecotryLength);
                	FileName = FileName.substring(0, FileName.length() - 1);
                	lstResult.add(new LinsenaDataInfo(Prefix, 
                                                      (long)0, 
                                                      FileName,
                                                      (byte) 3));
                }
            }
	    	@Override
	    	public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
	    		// Only types 5 and 6 leave an entry after a failed listing, a message with a false
	    		// flag. For other types the caller gets an empty list.
	    		if ((type == 5) || (type == 6)){
	    			lstResult.add(new LinsenaDataInfo("网络不畅。请重试！",
	    					                          false,
                                                      type));
	    		}	    		
	    		// 请求异常
	    		if (clientException != null) {
	    			// 本地异常如网络异常等
	    			clientException.printStackTrace();
	    		}
	    	    if (serviceException != null) {
	    			// 服务异常
	    	    	Log.e("ErrorCode", serviceException.getErrorCode());
	    			Log.e("RequestId", serviceException.getRequestId());
	    			Log.e("HostId", serviceException.getHostId());
	    			Log.e("RawMessage", serviceException.getRawMessage());
	    		}
	    	}
        });
        // Blocks until a callback has run, so the returned list is complete when this method
        // returns.
        task.waitUntilFinished();    

		return lstResult;
	}
	
	/**
	 * Lists one level of Directory in the fixed bucket.
	 */
	public ArrayList<LinsenaDataInfo> GetCloudMp3List(String Directory){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String BucketName = "linsenadata1";
		return GetAliMp3List(EndPoint, AccessKeyId, AccessKeySecret, BucketName,Directory);
	}
	
    /**
     * Folders come first as type 3 entries. If there is at least one folder, the files at this
     * level are left out; otherwise every key except Directory itself is added as type 2.
     */
    private ArrayList<LinsenaDataInfo> GetAliMp3List(String EndPoint, String AccessKeyId, String AccessKeySecret, 
                                     String BucketName, String Directory) {
    	
    	lstResult.clear();

    	this.BucketName = BucketName;

        if (oss == null) {
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        ListObjectsRequest listObjects = new ListObjectsRequest(BucketName);

        // 按照"/"对文件名进行分组
        listObjects.setDelimiter("/");

        listObjects.setPrefix(Directory);

        OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
	    	@Override
	    	public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
	    		Log.d("AyncListObjects", "Success!");

                int ParaDirecotryLength = Directory.length();
                
                // 不管什么情况，子文件夹是显示出来
                for (int i = 0; i < result.getCommonPrefixes().size(); i++) {
                	String Prefix = result.getCommonPrefixes().get(i);
                	String FileName = Prefix.substring(ParaDirecotryLength);
                	FileName = FileName.substring(0, FileName.length() - 1);
                	lstResult.add(new LinsenaDataInfo(Prefix, 
                                                      (long)0, 
                                                      FileName,
                                                      (byte) 3));
                }
                
                // 有子文件夹时不再列出文件
                if(lstResult.size() > 0) return;

                	// Runs only when no sub-folder was added, since lstResult was cleared at the
                	// start and the size test counts only the entries added in this callback.
                	for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                		String FullName = result.getObjectSummaries().get(i).getKey();
                		String FileName = FullName.substring(ParaDirecotryLength);
                		if (!(FullName.equals(Directory)))
                		   lstResult.add(new LinsenaDataInfo(FullName, 
		                                         	         result.getObjectSummaries().get(i).getSize(), 
                                                             FileName,
                                                             (byte) 2));
                	}
            }
	    	@Override
	    	public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
	    		
	    		// 请求异常
	    		if (clientException != null) {
	    			// 本地异常如网络异常等
	    			clientException.printStackTrace();
	    		}
	    	    if (serviceException != null) {
	    			// 服务异常
	    	    	Log.e("ErrorCode", serviceException.getErrorCode());
	    			Log.e("RequestId", serviceException.getRequestId());
	    			Log.e("HostId", serviceException.getHostId());
	    			Log.e("RawMessage", serviceException.getRawMessage());
	    		}
	    	}
        });
        task.waitUntilFinished();    

		return lstResult;
	}
	
	/**
	 * Copies FromBucket/FromObject to ToBucket/ToObject and returns whether the service reported
	 * success.
	 */
	public boolean CopyFile(String FromBucket, String FromObject, String ToBucket, String ToObject){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";
                
	    boolean bResult = CopyAliFile(EndPoint, 
        		                      AccessKeyId, 
        		                      AccessKeySecret, 
	                                  FromBucket,
	                                  FromObject,
	                                  ToBucket,
	                                  ToObject);
	    
	    return bResult;
	}
	
	private boolean CopyAliFile(String EndPoint, 
                                String AccessKeyId, 
                                String AccessKeySecret,
                                String FromBucket, 
                                String FromObject, 
                                String ToBucket, 
                                String ToObject) {
		
		bResult = false;	

        if (oss == null){
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return bResult;

        //copy an object from sourceBucketname/sourceObejctname to destinationBucketname/destinationObjectname    
        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(FromBucket, FromObject, ToBucket, ToObject);

        // Same async-then-wait pattern as DeleteAliFile. The callback sets the shared bResult, and
        // waitUntilFinished below makes the method return only after it has run.
        OSSAsyncTask task = oss.asyncCopyObject(copyObjectRequest, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult> ()
        {
			@Override
			public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
				bResult = true;
				Log.d("copyObject", "copy success!");						
			}

			@Override
			public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {	
				// 请求异常
	    		if (clientException != null) {
	    			// 本地异常如网络异常等
	    			clientException.printStackTrace();
	    		}
	    	    if (serviceException != null) {
	    			// 服务异常
	    	    	Log.e("ErrorCode", serviceException.getErrorCode());
	    			Log.e("RequestId", serviceException.getRequestId());
	    			Log.e("HostId", serviceException.getHostId());
	    			Log.e("RawMessage", serviceException.getRawMessage());
	    		}				
			}});
        task.waitUntilFinished();    
        
        return bResult;
	}
		
	/**
	 * Returns the object's size in bytes from a head request, or -1 when the client could not be
	 * built or the request failed.
	 */
	public long GetFileSize(String BucketName, String CloudFile){
		String EndPoint = LinsenaUtil.ReadIniString(EndPointKey, DefaultEndPoint);

        String AccessKeyId = "YOUR_ACCESS_KEY_ID";

        String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";
        
	    long FileSize = GetAliFileSize(EndPoint, 
        		                       AccessKeyId, 
        		                       AccessKeySecret, 
        		                       BucketName, 
        		                       CloudFile);
	    
	    return FileSize;
	}

	private long GetAliFileSize(String EndPoint, 
                                String AccessKeyId, 
                                String AccessKeySecret, 
                                String BucketName, 
                                String ObjectKey) {

		// Reset before each request so a size from an earlier call is not returned if this one
		// fails.
		OssFileSize = -1;	

        if (oss == null) {
        	CreateOss(EndPoint, AccessKeyId, AccessKeySecret);
        }
        
        if(oss == null) return OssFileSize;

        HeadObjectRequest head = new HeadObjectRequest(BucketName, ObjectKey );

        OSSAsyncTask task = oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> (){

		@Override
		public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
					// The content length comes from the object's metadata; the object body is not
					// downloaded.
					OssFileSize = result.getMetadata().getContentLength();
	                Log.d("headObject", "object Size: " + result.getMetadata().getContentLength());
	                Log.d("headObject", "object Content Type: " + result.getMetadata().getContentType());
                
			}

			@Override
			public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {				
				// 请求异常
	    		if (clientException != null) {
	    			// 本地异常如网络异常等
	    			clientException.printStackTrace();
	    		}
	    	    if (serviceException != null) {
	    			// 服务异常
	    	    	Log.e("ErrorCode", serviceException.getErrorCode());
	    			Log.e("RequestId", serviceException.getRequestId());
	    			Log.e("HostId", serviceException.getHostId());
	    			Log.e("RawMessage", serviceException.getRawMessage());
	    		}				
			}});
        task.waitUntilFinished();       
        
        return OssFileSize;
	}
    
	/**
	 * Fetches one slice of CloudFile into its own temp file. It reads the enclosing instance's
	 * oss, BucketName, TotalSliceCount and Info, so those must be set before it runs. Here it is
	 * submitted to an executor and never started as a thread by itself.
	 */
	class DownloadThread extends Thread{
		private String CloudFile = "";
		private String LocalFile = "";
		private ProcessCloudFile Owner = null;
		private File file = null;
		private int FileIndex;
		public DownloadThread(ProcessCloudFile owner, String cloudfile, int i) {
			super();
			CloudFile = cloudfile;
			// Index 5 becomes 005.tmp, the same name mergeFiles1 opens for that slice.
			LocalFile = Main.Download_Temp_PATH + String.format("%03d", i) + TempfileExtension;
			FileIndex = i;
			Owner = owner;

			file = new File(LocalFile);
			// Deleting first matters because run() treats an existing file as a finished slice; a
			// leftover from an earlier download would otherwise be skipped and merged.
			// deleteOnExit also requests removal when the VM exits.
			file.delete();
			file.deleteOnExit();
		}

		@Override
		public void run() {

			// 分片文件写成之前反复请求，最多三次，失败后等一秒再请求
			int Tries = 0;
			// Trace: the first test raises Tries from 0 to 1. After two failed attempts, the third
			// test sees 2 < 3 and raises it to 3. If that request also fails, the sleep is skipped
			// because 3 < 3 is false, and the next test ends the loop. That gives at most three
			// requests and two one-second pauses.
			while (!file.exists() && Tries++ < 3) {
				GetObjectRequest get = new GetObjectRequest(BucketName, CloudFile);

			    if (FileIndex == TotalSliceCount){
			    	// The last slice uses an open end (-1), so it also picks up the remainder: for
			    	// a 1,000,000-byte object, slice 3 requests 614,400 to the end. Other slices
			    	// request exactly 307,200 bytes; slice 2, for example, is 307,200 to 614,399.
			    	get.setRange(new Range((FileIndex - 1) * DownloadSliceSize, -1));
			    }
			    else get.setRange(new Range((FileIndex - 1) * DownloadSliceSize, FileIndex * DownloadSliceSize - 1));
			    
			    // The asynchronous get is waited on below, so each attempt completes inside this
			    // loop iteration. The success callback writes the file, which is what the loop
			    // condition checks.
			    OSSAsyncTask task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
	                    @Override
	                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
		                    Log.d("asyncGetObjectIndex", "" + FileIndex);	

	                        InputStream inputStream = result.getObjectContent(); 

	          	            // The body is copied to the slice file in reads of up to 204,800
	          	            // bytes.
	          	            byte[] buffer = new byte[204800];
	          	            FileOutputStream fout = null;
	          	                              
	          	            try {
	          	                fout = new FileOutputStream(file);
	          	            } catch (FileNotFoundException e) {
	          	                e.printStackTrace();
	          	                // If the file cannot be opened, nothing is written, and the outer
	          	                // loop tries again.
	          	                return;
	          	            }       	
                            try {
	                          int len = 0; 
							  while ((len = inputStream.read(buffer)) != -1) { 
							      fout.write(buffer, 0, len);
							  }
	                          fout.flush();
	                          fout.close();    
		                    } catch (IOException e) {
								e.printStackTrace();
								// 没有读完的分片删掉，重新请求
								file.delete();
							}
		                    // 关闭连接
		                    try {
		                    	inputStream.close(); 
                            } catch (IOException e) {
								e.printStackTrace();
							}
	                    }
	                    @Override
	                    public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
	            		    // 请求异常
	            		    if (clientException != null) {
	            			    // 本地异常如网络异常等
	            			    clientException.printStackTrace();
	            		    }
	            	        if (serviceException != null) {
	            			    // 服务异常
	            	        	Log.e("ErrorCode", serviceException.getErrorCode());
	            			    Log.e("RequestId", serviceException.getRequestId());
	            			    Log.e("HostId", serviceException.getHostId());
	            			    Log.e("RawMessage", serviceException.getRawMessage());
	            		    }
	                    }
				});
			    task.waitUntilFinished();
			    if (!file.exists() && Tries < 3) SystemClock.sleep(1000);
			}

			// Counted down whether or not the slice arrived, so a failed slice still lets the
			// countdown reach zero. A missing slice shows up later as a failed merge.
			Owner.SubtractThreadCount();
			
			// what = 0 is sent to the DownloadInfo handler once per slice worker, success or not.
			Message message = new Message();
    		message.what = 0;
            Info.getThreadHandler().sendMessage(message);
		}
	}
}
