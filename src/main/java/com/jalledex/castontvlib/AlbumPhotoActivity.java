/*
 * Lists one remote album's photos in a multi-select grid and downloads the checked ones into a
 * local album folder. loadAlbumPhotos fetches the album JSON over HTTP, and showAlbumPhotos fills
 * photoJsonList and the adapter, so list index equals grid position. A download runs in order:
 * OnDownloadButtonClicked checks space and asks for an album name, doDownload builds the progress
 * dialog, and DownloadFile fetches each checked photo on a background thread, reporting counts
 * through mHandler and bytes through publishProgress. Closing the dialog sets bCancelled and
 * cancels the task, and both download loops poll that flag.
 */
package com.jalledex.castontvlib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPhotoActivity extends WTActivity  implements HttpServerConstTable{
	private static final int DIALOG_TEXT_ENTRY = 7;
	 private static final String TAG = "AlbumPhotoActivity";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	String strAddress;
	AlbumPhotoAdapter adapter;
	GridView gridview;
	List<JSONObject> photoJsonList;
	public String saveToAlbumNameString;
	
	private View mLoadingView;
	private int mShortAnimationDuration;
	private View downloadButton;
	private ProgressDialog progressDialog = null;
	private BroadcastReceiver mHttpServerBR = null;
	ProgressDialog mProgressDialog;
	SparseBooleanArray checkArray;
	boolean  bCancelled;
    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_photo_activity);
        // Registered here and unregistered in onDestroy. The receiver's only effect is dismissing
        // the progress dialog, which cancels the running download through its dismiss listener.
        registerHttpServerBroadcastReceiver();
        
        TransferProject.MainProject();
        
        bCancelled = false;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
        
        gridview = (GridView)this.findViewById(R.id.gridview);
        photoJsonList = new ArrayList<JSONObject>();
        
        mLoadingView = findViewById(R.id.loading_spinner);
        downloadButton = findViewById(R.id.button3);
        // Grid and download button stay hidden behind the spinner until showAlbumPhotos receives
        // the album JSON.
        gridview.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);

        // Initially hide the content view.
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        
        // The request is asynchronous, so the grid is still empty when the listeners below are
        // attached.
        loadAlbumPhotos();
        gridview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showSelectionTips();
            }
        });
    }
    
    public void registerHttpServerBroadcastReceiver()
    {
    	mHttpServerBR = new BroadcastReceiver(){
    		 
  		   @Override
  		   public void onReceive(Context context, Intent intent) {
  			   Log.d(TAG,"BroadcastReceiver : onReceive");
  			   
  			   if(intent.getAction().equals(HTTPSERVER_SERVER_CANCEL_DOWNLOAD_ACTION_STRING))
  			   {
  				   // mProgressDialog is null until the first doDownload, so the catch absorbs that
  				   // case.
  				   try {
					   mProgressDialog.dismiss();
				   } catch (Exception e) {
					  
				   }
  			   }
  		   }
  		};
  		
  		IntentFilter filter=new IntentFilter();
  		filter.addAction(HTTPSERVER_SERVER_CANCEL_DOWNLOAD_ACTION_STRING);
  		registerReceiver(mHttpServerBR, filter);

    }
   
    
    
    @Override
    protected void onDestroy() {
    	// Dismissing a dialog that is still showing cancels its download through the dismiss
    	// listener; the catch covers the case where no download ever created the dialog.
    	try {
    		mProgressDialog.dismiss();
	    } catch (Exception e) {
		   
	    }
    	
    	if(mHttpServerBR!=null)
    	{
			unregisterReceiver(mHttpServerBR);
			mHttpServerBR = null;
		}
    	// The adapter exists only after the album JSON arrived; shutting its executor down means
    	// it accepts no new tasks after the screen is gone.
    	if (adapter != null) adapter.executorService.shutdown();
    	
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         MenuInflater inflater = getMenuInflater();
         inflater.inflate(R.menu.album_photo_menu, menu);
         return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
		boolean retValue;
		
        if(itemId == R.id.item_select_all){
        	OnSelectAllClicked(null);
        	retValue = true;
        } else {
        	retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    
    void showSettingDialog() {
    	Intent settingsIntent = new Intent("com.socusoft.wirelesstransferapp.MySettingsActivity");
    	startActivity(settingsIntent);    	
    }
    
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 	}
 	
 	void showSelectionTips()
 	{
 		// Called after every selection change to show, for example, the photoselected text
 		// followed by 3 in the title.
 		int totalSelected = gridview.getCheckedItemCount();
 		
 		String strTips = this.getResources().getString(R.string.photoselected)+totalSelected;
         setTitle(strTips);
 	}
 	
 	public void loadAlbumPhotos()
 	{
 		TransferProject prj = TransferProject.MainProject();
 		
 		strAddress = WTApplication.getWifiApIpAddress();
 		// The query carries the current album's ID from TransferProject; strAddress is kept for
 		// the adapter and for full-image URLs later.
 		String strURL = strAddress+IDEVICE_STR_ALBUM_HTML_JSON+"?id="+prj.currentAlbumID;
 		AsyncHttpClient client = new AsyncHttpClient();
		client.get(strURL, new AsyncHttpResponseHandler(){
			 @Override
             public void onSuccess(String response) {
				Log.d(TAG,response);
				showAlbumPhotos(response);
			 }
		});
 	}
 	 
 
 	public void  showAlbumPhotos(String strJson)
 	{
 		try {
			// A parse error stops the loop and keeps the entries read so far; the grid is still
			// shown, possibly empty.
			JSONObject jsonObj = new JSONObject(strJson);
			JSONArray jsonArray = jsonObj.getJSONArray("photoArray");
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject item = jsonArray.getJSONObject(i);
				photoJsonList.add(item);
			}
			
		} catch (JSONException e) {
		}
 		
        mLoadingView.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        
        Log.d(TAG,"photoJsonList size:"+photoJsonList.size());		
 		// Grid position i maps to photoJsonList index i, which checkDownloadSpace and DownloadFile
 		// rely on when reading checkArray.
 		adapter = new AlbumPhotoAdapter(this,photoJsonList,strAddress);
 		adapter.thumbsize = (int)getResources().getDimension(R.dimen.photo_thumb_size);
        gridview.setAdapter(adapter);
 	}
 	
 	
 	public void OnSelectAllClicked(View v)
 	{
 		Log.d(TAG,"Select all button clicked");
        for(int i=0; i < gridview.getCount(); i++){
        	gridview.setItemChecked(i, true);
        }
        showSelectionTips();

 	}
 	
 	public void OnClearButtonClicked(View v)
 	{
 		for(int i=0;i< gridview.getCount();i++)
 		{
 			gridview.setItemChecked(i, false);
 		}
 		 showSelectionTips();
 	}
 	
 	public void OnInvertSelectionButtonClicked(View v)
 	{
 		for(int i=0;i< gridview.getCount();i++)
 		{
 			// Flips each position, so 2 checked out of 5 becomes 3 checked.
 			boolean bChecked = gridview.isItemChecked(i);
 			gridview.setItemChecked(i, !bChecked);
 		}
 		 showSelectionTips();
 	}
 	

 	
 	public void showDownloadSuccessDialog()
 	{
 		// The selection is cleared first so a following download starts with nothing checked.
 		OnClearButtonClicked(null);
 		
 		new AlertDialog.Builder(this)			
        .setTitle(this.getResources().getString(R.string.success))
        .setMessage(this.getResources().getString(R.string.downlodsuccess))
        .setPositiveButton(this.getResources().getString(R.string.ok), null)
        .setIcon(R.drawable.ic_launcher)
        .show();
 	}
 	

 	public boolean checkDownloadSpace()
 	{	
 		// Sums the size field of every checked photo; an entry without that field adds nothing.
 		long selectPhotoSize = 0;
 		checkArray = gridview.getCheckedItemPositions();
 		for(int i=0;i<photoJsonList.size();i++)
 		{
 			if(checkArray.get(i))
 			{
 				if (bCancelled) break;

	 			JSONObject object = photoJsonList.get(i);
	 			try {
	 				long fileSize = object.getLong("size");
	 				selectPhotoSize += fileSize;
	 			} catch (JSONException e) {
	 				e.printStackTrace();
	 			}
 			}
 		}
 		
 	    // The folder is the one for getAlbumName(), which stays the default resource name until a
 	    // name is confirmed in the download dialog.
 	    TransferProject prj = TransferProject.MainProject();
 		File fDirFile = prj.getAlbumStorageDir(this,getAlbumName());
 		if(!fDirFile.exists())fDirFile.mkdir();
 		// The limit is 50 MB (52428800 bytes) plus the selection. With 100 MB free and 60 MB
 		// selected, 52428800+62914560 = 115343360 exceeds 104857600, so the warning shows and
 		// false is returned.
 		long freespace = fDirFile.getFreeSpace();
 		Log.i("Free space", ""+freespace);
 		Log.i("Download size", ""+selectPhotoSize);
 		
 		//如果相册目录剩余空间少于下载大小加50MB时，不允许下载
 		if(freespace<1024*1024*50+selectPhotoSize)
 		{
 			new AlertDialog.Builder(this)				
            .setTitle(this.getResources().getString(R.string.nofreespace_title))
            .setMessage(this.getResources().getString(R.string.nofreespace_msg))
            .setPositiveButton(this.getResources().getString(R.string.ok), null)
            .setIcon(R.drawable.ic_launcher)
            .show();
 			return false;
 		}
 		
 		return true;
 	}
 	
 	public void OnDownloadButtonClicked(View v)
 	{
 		TransferProject prj = TransferProject.MainProject();
 		// The space check runs before the empty-selection check, and only then comes the name
 		// prompt, whose OK button starts doDownload.
 		prj.scanExternalSDCard();
 		
 		if(!checkDownloadSpace()) return;
 		
 		int totalSelected = gridview.getCheckedItemCount();
 		if(totalSelected<=0)
 		{
 			new AlertDialog.Builder(this)			
            .setTitle(this.getResources().getString(R.string.nophoto))
            .setMessage(this.getResources().getString(R.string.pleaseselectphoto))
            .setPositiveButton(this.getResources().getString(R.string.ok), null)
            .setIcon(R.drawable.ic_launcher)
            .show();

 			return;
 		}
 		
 		EditText input = new EditText(this);
 		// Pre-filled with the source album's name; whatever is typed becomes
 		// saveToAlbumNameString, which decides the target folder in getAlbumDir.
 		input.setText(prj.currentAlbumNameString);
 		input.selectAll();
 		new AlertDialog.Builder(this)
 	    .setTitle(this.getResources().getString(R.string.savealbumname))
 	   .setIcon(android.R.drawable.ic_dialog_info)
 	    .setView(input)
 	    .setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// The keyboard opened for the name field is hidden before the download starts.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				
			    String str = input.getText().toString();
			    Log.i("Input String",str);
			    saveToAlbumNameString = str;
			    doDownload();
			}
 	    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    // Do nothing.
			  }
 	    }).show();
 		

 	}
 	
 	public void doDownload()
 	{
 		// Snapshot of the checked positions, read by DownloadFile on its worker thread.
 		checkArray = gridview.getCheckedItemPositions();
 		// The last download's dismissed dialog left the flag set.
 		bCancelled = false;
 		//加载图片
 		 final DownloadFile downloadFile = new DownloadFile();
 		 mProgressDialog = new ProgressDialog(this);
 		 
         // Progress Dialog Settings
         mProgressDialog.setMessage(this.getResources().getString(R.string.downloading));
         mProgressDialog.setIndeterminate(false);
         // A maximum of 100 matches the percentages from publishProgress, which restart at 0 for
         // each photo.
         mProgressDialog.setMax(100);
         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
         mProgressDialog.setCanceledOnTouchOutside(false);
         // Back and outside touches cannot close it, so it closes only through the close button,
         // the cancel broadcast or completion.
         mProgressDialog.setCancelable(false);
         
         mProgressDialog.setButton(this.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                 Log.d(TAG,"mProgressDialog.onClick");
                 mProgressDialog.dismiss();
            }
         });
         
         
         mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             
             @Override
             public void onDismiss(DialogInterface dialog) {
            	 Log.d(TAG,"mProgressDialog.onDismiss");
                 // cancel(true) makes AsyncTask skip onPostExecute, so a user-closed download
                 // shows no success dialog. bCancelled stops the loops at the next photo or
                 // 1024-byte chunk.
                 downloadFile.cancel(true);
                 bCancelled = true;
             }
         });
         
         // execute this when the downloader must be fired
         downloadFile.execute("url");
 	}
 	
 	
 	
 	
 	/**
 	 * Runs loadAlbumPhotos off the main thread, with toasts before and after. The HTTP call itself
 	 * is asynchronous, so the second toast can appear before the photos arrive.
 	 */
 	private class LoadAlbumPhotoTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
				loadAlbumPhotos();
			return null;
		}
		
		@Override
	    protected void onPreExecute() {
	        Toast.makeText(getApplicationContext(),AlbumPhotoActivity.this.getResources().getString(R.string.loadingphotowait), Toast.LENGTH_SHORT).show();
	    }
	    
		@Override
	    protected void onPostExecute(String result) {
			 Toast.makeText(getApplicationContext(),AlbumPhotoActivity.this.getResources().getString(R.string.scanlibdone), Toast.LENGTH_SHORT).show();
	    }
 	}
 	
 	/***
 	 * 获取要保存的相册的名字。
 	 * 如果为空，则用资源名字。
 	 * @return
 	 */
 	private String getAlbumName() {
 		return (saveToAlbumNameString!=null)?saveToAlbumNameString :getString(R.string.album_name);
 	}

 	private File getAlbumDir() {
 		File storageDir = null;

 		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
 				TransferProject prj = TransferProject.MainProject();
 				storageDir = prj.getAlbumStorageDir(this,getAlbumName());

 			if (storageDir != null) {
 				// mkdirs returns false when the folder already exists, so exists() separates that
 				// case from a real failure. null is returned when storage is not mounted or
 				// creation fails.
 				if (! storageDir.mkdirs()) {
 					if (! storageDir.exists()){
 						Log.d("CameraSample", "failed to create directory");
 						return null;
 					}
 				}
 			}
 			
 		} else {
 			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
 		}
 		
 		return storageDir;
 	}

 	// 传文件名，文件建在相册目录下
 	private File createImageFile(String fileName) throws IOException {
 		// Create an image file name
 		File albumF = getAlbumDir();		
 		// Keeps only the last path part, then splits at the last dot: photo.jpg gives prefix photo
 		// and suffix .jpg. createTempFile inserts digits between them, so repeated names don't
 		// overwrite each other.
 		fileName = new File(fileName).getName();
 		int dotPos = fileName.lastIndexOf(".");
 		String pathName = fileName.substring(0,dotPos);
 		String pathExt = fileName.substring(dotPos);
 		
 		// createTempFile needs a prefix of three characters or more.
 		if (pathName.length() < 3) pathName = JPEG_FILE_PREFIX + pathName;
 		Log.d(TAG,"pathName="+pathName+"pathExt="+pathExt);
 		// If albumF is null, createTempFile falls back to the system temp directory.
 		File imageF = File.createTempFile(pathName, pathExt, albumF);
 		
 		return imageF;
 	}

 	private File setUpPhotoFile(String fileName) throws IOException {
 		
 		Log.d(TAG,"setUpPhotoFile");
 		
 		File f = createImageFile(fileName);
 		
 		// Recorded for galleryAddPic, which must run after this call to handle the same file.
 		mCurrentPhotoPath = f.getAbsolutePath();
 		Log.d(TAG,"mCurrentPhotoPath = "+mCurrentPhotoPath);

 		return f;
 	}

 	private String mCurrentPhotoPath;
 	
 	private void galleryAddPic() {
 		   // Asks the media scanner to index the saved file so it appears in the gallery.
 		   Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
 		    File f = new File(mCurrentPhotoPath);
 		    Uri contentUri = Uri.fromFile(f);
 		    mediaScanIntent.setData(contentUri);
 		    this.sendBroadcast(mediaScanIntent);
 		}
 	
 	private class DownloadFile extends AsyncTask<String, Integer, String> {
 		@Override
 		protected String doInBackground(String... sUrl) {
 			try{
 				int current = 0;
 				// total is the checked count and current counts photos started; for example, the
 				// third of five sends arg1 3 and arg2 5, which mHandler shows as (3/5).
 				int total = gridview.getCheckedItemCount();
 	 	        
 				for(int i=0;i<photoJsonList.size();i++)
 	 	        {
 					if(checkArray.get(i))
 					{
 						// Checked before each photo, so a cancel also takes effect at the next
 						// photo when the current file finished.
 						if (bCancelled) return null;
 						current++;
 						
 						// The dialog text is changed through mHandler because this code runs off
 						// the main thread.
 						Message msgMessage = new Message();
 						msgMessage.what = 10;
 						msgMessage.arg1 = current;
 						msgMessage.arg2 = total;
 						mHandler.sendMessage(msgMessage);
 						
 						
 						JSONObject object = photoJsonList.get(i);
 						String photoID = object.getString("ID");
 						// A missing ID throws JSONException, which ends the whole loop, not just
 						// this photo.
 						String fullImageURL = strAddress + IDEVICE_STR_ASSET_FULL_IMG + "_"+photoID;
 						
 						downloadURL(fullImageURL);
 					}	
	 	        }

 				
 			}catch(JSONException e){
 	        	
 	        }
 			
 			return null;
 		}
 		
 		
 		void downloadURL(String strUri)
 	    {
 			try {
				URL url = new URL(strUri);
		        // This first connection supplies only the length and file name; the body is read
		        // by a second request through url.openStream below.
		        URLConnection connection = url.openConnection();
		        connection.connect();
		        
		        // this will be useful to display download percentage
		        // might be -1: server did not report the length, and no progress is shown then
	            int fileLength = connection.getContentLength();

	            String fileName = "downlod.jpg";
	            String raw = connection.getHeaderField("Content-Disposition");
				if (raw != null && raw.indexOf("=") != -1) {
				   // A header such as attachment; filename="a.jpg" becomes a.jpg; without an =
				   // sign the fallback name is kept.
				   fileName = raw.replaceFirst("attachment; filename=\"","");
				   fileName = fileName.replaceFirst("\"","");
				   Log.d(TAG,"file name: "+fileName);
				}

				try {
					// create the output file
					File f = setUpPhotoFile(fileName);
					Log.d(TAG,"f path: "+f.getAbsolutePath());
				    
					// download the file
		            InputStream input = new BufferedInputStream(url.openStream());
		            OutputStream output = new FileOutputStream(f);

		            byte data[] = new byte[1024];
		            
		            long total = 0;
		            int count;
		            while ((count = input.read(data)) != -1) {
		            	
		            	// A cancel leaves a partly written file, which is closed but not passed to
		            	// the media scanner.
		            	if(bCancelled==true) break;
		            	
		                // Progress is the percentage of the current file: 512 of 2048 bytes gives
		                // 25. With an unknown length of -1 or 0, the bar does not move.
		                total += count;
		                // publishing the progress....
		                // After this onProgressUpdate will be called
		                if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));

		                // writing data to file
		                output.write(data, 0, count);
		            }

		            // flushing output
		            output.flush();

		            // closing streams
		            output.close();
		            input.close();

				} catch(IOException e) {
				    // After an IO failure the method returns before the media-scanner step, and
				    // the remaining photos still download.
				    Log.d(TAG,"IOException: " + e.getMessage());
				    // nothing complete was saved, so nothing is handed to the media scanner
				    return;
				}
				
				if(bCancelled!=true){
						//不取消时，才将下载好的图片插入系统目录
					  galleryAddPic();
				}
				

			} catch(Exception e){
			}
 	    }
 		
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			// Shown before the worker starts, so the dialog is visible before the first byte is
 			// read.
 			mProgressDialog.show();
 		}

 		@Override
 		protected void onPostExecute(String result) {
 			// Reached only when the task was not cancelled. Dismissing here fires the dismiss
 			// listener and sets bCancelled, which doDownload resets next time.
 			if(mProgressDialog.isShowing()){
 				mProgressDialog.dismiss();
 			}
 			
 			AlbumPhotoActivity.this.showDownloadSuccessDialog();
 		}

 		@Override
 		protected void onProgressUpdate(Integer... progress) {
 			super.onProgressUpdate(progress);
 			mProgressDialog.setProgress(progress[0]);
 		}
 		

 	}
 	
 	 Handler mHandler = new Handler(){		
 	    public void handleMessage(Message msg) {	
 	    	super.handleMessage(msg);			
 	    	// Message 10 carries current and total from DownloadFile and rewrites the dialog text
 	    	// on the main thread.
 	    	switch(msg.what) {
 				case 10:
 					int current = msg.arg1;
 					int total = msg.arg2;
 					String strInfoString =  getResources().getString(R.string.downloading)+"("+current+"/"+total+")";
 					mProgressDialog.setMessage(strInfoString);
 				default:
 	    		   break;
 	        }	
 	    }
 	};
 	
 
}
