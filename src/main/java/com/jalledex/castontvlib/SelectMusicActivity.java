/*
 * Lists the audio files in the device's external media store and, when one is tapped, sends a JSON
 * cast request that points at the file through the shared TransferProject's chromecastObject.
 * onCreate queries the store once into musiccursor, and both the list adapter and the click
 * listener read that cursor by row position until onDestroy closes it. On a tap, the code first
 * sends a remove_music message. If no device is selected, it shows a dialog and keeps the new
 * request on the project; otherwise it notifies castPhotoHandler and sends the request.
 * music_column_index is shared scratch state that is reassigned before every cursor read.
 */
package com.jalledex.castontvlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMusicActivity extends WTActivity {

	ListView musiclist;
	Cursor musiccursor;
	/**
	 * Scratch column index shared by the click listener and the adapter. Each reader sets it with
	 * getColumnIndexOrThrow right before reading, so no code depends on its earlier value.
	 */
	int music_column_index;
	/**
	 * Row count taken once, right after the query. The adapter's getCount returns it, so the list
	 * does not grow if the store changes while the screen is open.
	 */
	int count;
	MediaPlayer mMediaPlayer;

	private AdapterView.OnItemClickListener musicgridlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			System.gc();
			TransferProject prj = TransferProject.MainProject();
			// A list position maps straight to a cursor row, because getView draws row N from
			// cursor position N.
			music_column_index = musiccursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			musiccursor.moveToPosition(position);
			String filename = musiccursor.getString(music_column_index);

			music_column_index = musiccursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			musiccursor.moveToPosition(position);
			String strID = musiccursor.getString(music_column_index);
			String strMediaPlayPath = "";

			try {
				Log.d("CastMusic", filename);
				Log.d("strID", strID);


				String strExt = TransferProject.getExtensionName(filename);
				Log.d("music file extension", strExt.toLowerCase());

				// Get Wi-Fi Direct address
				String strHttpAddr = WTApplication.getWifiApIpAddress();

				// Example: if _ID is "42" and getExtensionName returns "mp3", the path is the
				// Wi-Fi address followed by "/idevicemusic_42.mp3".
				strMediaPlayPath = strHttpAddr + "/idevicemusic_" + strID + "." + strExt;

				// first stop the background music
				stopBackgroundMusic();


				JSONObject jItemJsonObject = new JSONObject();
				jItemJsonObject.put("media_url", strMediaPlayPath);
				jItemJsonObject.put("media_control", "music_file");

				String strToSend = jItemJsonObject.toString();

				// With no selected device, nothing is sent. The request JSON is kept in
				// backgroundMusicJsonString on the shared project instead.
				if (prj.chromecastObject.mSelectedDevice == null)
				{
					new AlertDialog.Builder(SelectMusicActivity.this)
							.setTitle(SelectMusicActivity.this.getResources().getString(R.string.info_not_connected) )
							.setMessage(SelectMusicActivity.this.getResources().getString(R.string.info_please_connect))
							.setPositiveButton(SelectMusicActivity.this.getResources().getString(R.string.ok), null)
							.show();

					prj.backgroundMusicJsonString = strToSend;

				}
				else
				{
					// Send progress dialog control message to update UI
					if (prj.castPhotoHandler != null)
					{
						// Message code 3 is posted only when a castPhotoHandler is registered on
						// the project.
						Message msg = new Message();
						msg.what = 3;
						prj.castPhotoHandler.sendMessage(msg);
					}

					prj.chromecastObject.sendMessage(strToSend);

					Toast.makeText(getApplicationContext(), "Casting music " + filename + " to chromecast now.", Toast.LENGTH_SHORT).show();

				}


			} catch (JSONException e) {
				// A failed put is only logged, and no cast request is sent or stored.
				e.printStackTrace();
			}

		}
	};

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_select);
		// Runs after setContentView, because it looks up PhoneMusicList in that layout.
		init_phone_music_grid();
		
		Toast.makeText(getApplicationContext(), "Please select a background music for your slideshow.", Toast.LENGTH_SHORT).show();
	}
	
	

		
	private void init_phone_music_grid() {
		System.gc();
		// The click path reads _ID and DATA, and the adapter reads DISPLAY_NAME and SIZE, so all
		// four columns must stay in this projection.
		String[] proj = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE
				};
		
	
		
		// With no selection, arguments or sort order, this returns every row under the external
		// audio URI in the provider's default order.
		musiccursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				proj, null, null, null);
		count = musiccursor.getCount();
		
		
		musiclist = (ListView) findViewById(R.id.PhoneMusicList);
		musiclist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The adapter has no data of its own; it reads the outer activity's musiccursor and count.
		musiclist.setAdapter(new MusicAdapter(getApplicationContext()));
		musiclist.setOnItemClickListener(musicgridlistener);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the cursor opened in init_phone_music_grid; the adapter and listener must not
		// read it after this point.
		musiccursor.close();
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.music_menu, menu);
	    
		// Locate MenuItem with the media route provider
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.item_chromecast);

		// Get its MediaRouteActionProvider
		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat
				.getActionProvider(mediaRouteMenuItem);

		TransferProject prj = TransferProject.MainProject();
					
		// The cast button uses the route selector from the shared chromecastObject, so it offers
		// the same devices as the rest of the project.
		mediaRouteActionProvider.setRouteSelector(prj.chromecastObject.mMediaRouteSelector);
	    
	    
	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retValue = true;
        // Handle item selection    	

        final int item_id = item.getItemId();
    	// Stop Music sends the remove_music message, and every other item goes to the superclass,
    	// whose result is passed back.
    	if (item_id == R.id.item_stop_music) {

            stopBackgroundMusic();
    	} else {
            retValue = super.onOptionsItemSelected(item);
    	}

        return retValue;
    }

    /**
     * Wraps a single key, media_control "remove_music", into JSON and sends it through
     * chromecastObject. Unlike the click path, it does not check mSelectedDevice first.
     */
    public void stopBackgroundMusic()
    {
        TransferProject prj = TransferProject.MainProject();

		try {
			JSONObject jItemJsonObject_stop	= new JSONObject();
            jItemJsonObject_stop.put("media_control", "remove_music");

			String strStopMusicMsg = jItemJsonObject_stop.toString();

			prj.chromecastObject.sendMessage(strStopMusicMsg);

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public class MusicAdapter extends BaseAdapter {
    	private Context mContext;

    	public MusicAdapter(Context c) {
    		mContext = c;
    	}

    	public int getCount() {
    		return count;
    	}

    	/**
    	 * Returns the position itself, not row data; callers that need row data read musiccursor
    	 * at that position.
    	 */
    	public Object getItem(int position) {
    		return position;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	/**
    	 * Builds a plain TextView labelled with the display name followed by the SIZE value as it
    	 * is stored.
    	 */
    	public View getView_old(int position, View convertView, ViewGroup parent) {
    		System.gc();
    		TextView tv = new TextView(mContext.getApplicationContext());

    		String id = null;
    		if (convertView == null) {
    			music_column_index = musiccursor
    			.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
    			musiccursor.moveToPosition(position);
    			id = musiccursor.getString(music_column_index);
    			music_column_index = musiccursor
    			.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
    			musiccursor.moveToPosition(position);
    			id += " Size(KB):" + musiccursor.getString(music_column_index);
    			tv.setText(id);

    		} else {
    			tv = (TextView) convertView;
    		}

    		return tv;
    	}

    	
    	/**
    	 * Inflates musiclistitem when there is no view to recycle, and otherwise reuses
    	 * convertView. On both paths it finds the same three child views, then fills in the title,
    	 * the size and a fixed music icon.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		System.gc();
    	    View listItemRow = null;
    	    TextView txtTitle;
    	    TextView txtSize;
    	    ImageView thumbImage;


    		if (convertView == null) {
    		    LayoutInflater inflater = LayoutInflater.from(mContext);
    		    listItemRow = inflater.inflate(R.layout.musiclistitem, parent, false);

    		    txtTitle = (TextView) listItemRow.findViewById(R.id.txtTitle);    
        	    txtSize = (TextView) listItemRow.findViewById(R.id.txtSize);    	    
        	    thumbImage = (ImageView) listItemRow.findViewById(R.id.imgIcon); 
    		} else {
    		    txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);    
        	    txtSize = (TextView) convertView.findViewById(R.id.txtSize);    	
        	    thumbImage = (ImageView) convertView.findViewById(R.id.imgIcon); 
    		}

    		// Init music title field
    		String strTitle = "";
    		music_column_index = musiccursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
			// The cursor position is shared with the click listener, so each read moves to this
			// row again first.
			musiccursor.moveToPosition(position);
			strTitle = musiccursor.getString(music_column_index);
			txtTitle.setText(strTitle);

			String strSize = "";
    		// Init music size
			music_column_index = musiccursor
			.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
			musiccursor.moveToPosition(position);
			strSize = " Size(KB):" + musiccursor.getString(music_column_index);
			txtSize.setText(strSize);

			// Init music thumbnail
		    Resources res = mContext.getResources();
		    
		    // The same music drawable is decoded for every row.
		    Bitmap mainBmp = BitmapFactory.decodeResource(res, R.drawable.music);
		    thumbImage.setImageBitmap(mainBmp);
    	    
        	// On the recycled path listItemRow is still null, so convertView is what gets
        	// returned.
        	if (convertView != null)
        	{
        	    listItemRow = convertView;
        	}
    	    return listItemRow;
    	}

    }


}
