/*
 * Casts the selected photos to a Chromecast, either one at a time or as a timed slideshow. The
 * shared TransferProject holds the cursor nCurrentPosition, the flag bSlideshowPlaying, and the
 * handlers linking this fragment with the browse view. Commands arrive as messages on MyHandler,
 * which is published as the project's castPhotoHandler. A background MyThread posts message 1
 * every nPhotoDuration seconds, and each tick casts the photo at the cursor and then advances it.
 * Every cast builds a JSON message holding a URL on the device's Wi-Fi address and hands it to the
 * project's chromecast object.
 */
package com.jalledex.castontvlib;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastPhotoFragment extends Fragment {

	private ArrayAdapter<String> adapter;
	private ListView listView;
	private CastPhotoAdapter photoAdapter;
	/**
	 * Null until the first slideshow start; later starts reuse this thread and only flip its flag
	 * through myThread.
	 */
	public Thread castThread;
	public MyThread myThread;
	public MyHandler handler;
	/** Set by a slideshow tick, which leaves the cursor one past the photo on screen. */
	boolean bCursorAhead;

	/**
	 * A tap needs a connected device; without one it shows a notice. Otherwise it moves the shared
	 * cursor to the tapped photo and publishes this fragment's handler as photoFragmentHandler
	 * before opening BrowsePhotoActivity at that position.
	 */
	private AdapterView.OnItemClickListener photogridlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			System.gc();

			TransferProject prj = TransferProject.MainProject();

			if (prj.chromecastObject.mSelectedDevice == null) {
				new AlertDialog.Builder(getActivity())
						.setTitle(
								getResources().getString(
										R.string.info_not_connected))
						.setMessage(
								getResources().getString(
										R.string.info_please_connect))
						.setPositiveButton(
								getResources().getString(R.string.ok), null)
						.show();
			} else {
				prj.nCurrentPosition = position;
				prj.photoFragmentHandler = CastPhotoFragment.this.handler;

				Intent intentBrowsePhoto = new Intent(getActivity(),
						BrowsePhotoActivity.class);
				intentBrowsePhoto.putExtra("ShowPosition", position);
				startActivity(intentBrowsePhoto);
			}
		}
	};

	@Override
	public void onPause() {

		super.onPause();
		
		Log.d("CastPhoto", "onPause");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// ends the slideshow worker, which would otherwise post ticks to this fragment forever
		if (castThread != null)
			castThread.interrupt();
	}

	@Override
	public void onResume() {

		super.onResume();
		
		Log.d("CastPhoto", "onResume datachanged 2");

		TransferProject prj = TransferProject.MainProject();
		MediaLib lib = prj.myMediaLib;
		JSONArray arr = lib.getAlbumSelectedPhotosArrayJson();
		
		Log.d("CastPhotoAdapter", "selected photo: " + arr.length());	

		// The adapter reads the selection fresh on each call, so notifying redraws the rows
		// against whatever the library holds now.
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_section_launchpad,
				container, false);

		// init photo listview
		listView = (ListView) rootView.findViewById(R.id.photolistview);
		// A Handler built with no arguments binds to the current thread's looper. Because
		// onCreateView runs on the main thread, every message, including ticks posted by the
		// worker thread, is handled on the main thread.
		handler = new MyHandler();

		TransferProject prj = TransferProject.MainProject();
		// Other components reach this fragment through the project's castPhotoHandler, so it must
		// be set before any message is posted.
		prj.castPhotoHandler = handler;

		photoAdapter = new CastPhotoAdapter(getActivity()
				.getApplicationContext());

		listView.setAdapter(photoAdapter);
		listView.setOnItemClickListener(photogridlistener);

		// Both buttons start activities by an intent action made of the package name plus a fixed
		// suffix.
		View button = rootView.findViewById(R.id.buttonSelectPhoto);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String packageName = WTApplication.getContext()
						.getPackageName();
				Intent sendIntent = new Intent(packageName
						+ ".SendActivity");
				startActivity(sendIntent);
			}
		});

		View button2 = rootView.findViewById(R.id.buttonSelectMusic);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String packageName = WTApplication.getContext()
						.getPackageName();
				Intent sendIntent = new Intent(packageName
						+ ".BackgroundMusicAcitity");
				startActivity(sendIntent);
			}
		});

		return rootView;
	}

	/**
	 * Casts the photo at the cursor without moving the cursor; bManual sends "manual_advance"
	 * instead of "autoplay". An empty selection sends nothing. A cursor past the end, such as 5
	 * when only 3 photos remain selected, casts entry 0 for this call while nCurrentPosition stays
	 * 5.
	 */
	public void CastOnePhoto(boolean bManual) {

		TransferProject prj = TransferProject.MainProject();

		System.gc();

		int position = prj.nCurrentPosition;

		MediaLib lib = prj.myMediaLib;
		JSONArray arr = lib.getAlbumSelectedPhotosArrayJson();
		if (arr.length() == 0)
			return;

		int length = arr.length();

		try {
			if (position >= length)
				position = 0;

			JSONObject itemObj = arr.getJSONObject(position);
			String filename = itemObj.getString("FileName");
			String strID = itemObj.getString("ID");

			Log.d("CastPhoto", filename);
			Log.d("strID", strID);
			
			// tell the browse view which photo is being cast
			if (prj.browseHandler != null) {
				Message message = new Message();
				message.what = 1;
				message.obj = strID;
				prj.browseHandler.sendMessage(message);
			}

			String strHttpAddr = WTApplication.getWifiApIpAddress();

			JSONObject jItemJsonObject = new JSONObject();
			// For example, ID 42 gives the Wi-Fi address followed by /ideviceimgfull_42.
			String strURL = strHttpAddr + "/ideviceimgfull_" + strID;
			jItemJsonObject.put("media_url", strURL);
			if (bManual)
				jItemJsonObject.put("media_control", "manual_advance");
			else
				jItemJsonObject.put("media_control", "autoplay");
			String strToSend = jItemJsonObject.toString();

			// Cast to chromecast
			prj.chromecastObject.sendMessage(strToSend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as startPlayingSlideshow except that the music array is not sent again; message 300
	 * uses this path.
	 */
	public void startPlayingSlideshowWithSendMusic() {

		if (castThread == null) {
			myThread = new MyThread();
			castThread = new Thread(myThread);
			castThread.start();
		} else {
			Log.d("CastPhoto", "start thread again.");
			myThread.resumeSlideshowThread();
		}

		TransferProject prj = TransferProject.MainProject();
		prj.bSlideshowPlaying = true;
	}

	/**
	 * The first call creates and starts the worker, which posts a tick at once. Later calls only
	 * set its flag, and the paused loop notices the change within one 500 ms sleep.
	 */
	public void startPlayingSlideshow() {

		if (castThread == null) {
			myThread = new MyThread();
			castThread = new Thread(myThread);
			castThread.start();
		} else {
			Log.d("CastPhoto", "start thread again.");
			myThread.resumeSlideshowThread();
		}

		TransferProject prj = TransferProject.MainProject();
		// send music array to chromecast again
		WTApplication mainApp = (WTApplication) getActivity().getApplication();
		// getActivity() is used here, so this must run while the fragment is attached.
		mainApp.sendMusicArrayToChromecast();

		prj.bSlideshowPlaying = true;
	}

	/**
	 * Pauses rather than ends the worker, which keeps looping and sleeping so it can resume. The
	 * cursor goes back to the photo on screen.
	 */
	public void stopPlayingSlideshow() {

		if (myThread != null) {
			Log.d("CastPhoto", "handleMessage stop thread");
			myThread.pauseSlideshowThread();
		}
		// Only a tick moves the cursor ahead, so only then is it stepped back here, leaving it on
		// the photo on screen. A second stop with no tick in between leaves the cursor alone.
		if (bCursorAhead) {
			bCursorAhead = false;
			MoveCurrentPhotoCursorPrevious();
		}

		TransferProject prj = TransferProject.MainProject();
		prj.bSlideshowPlaying = false;
	}

	/**
	 * Steps back with wrap-around: with 4 photos, cursor 0 becomes 3. An empty selection leaves
	 * the cursor unchanged.
	 */
	public void MoveCurrentPhotoCursorPrevious() {

		TransferProject prj = TransferProject.MainProject();

		int position = prj.nCurrentPosition;
		
		MediaLib lib = prj.myMediaLib;
		JSONArray arr = lib.getAlbumSelectedPhotosArrayJson();
		if (arr.length() == 0)
			return;
		
		position--;
		if (position < 0)
			position = (arr.length()-1);

		prj.nCurrentPosition = position;
	}
	
	/**
	 * Steps forward with wrap-around: with 4 photos, cursor 3 becomes 0. An empty selection leaves
	 * the cursor unchanged.
	 */
	public void MoveCurrentPhotoCursorNext() {

		TransferProject prj = TransferProject.MainProject();

		int position = prj.nCurrentPosition;
		
		position++;

		MediaLib lib = prj.myMediaLib;
		JSONArray arr = lib.getAlbumSelectedPhotosArrayJson();
		if (arr.length() == 0)
			return;
		
		if (position >= arr.length())
			position = 0;

		prj.nCurrentPosition = position;
	}

	/**
	 * Dispatches on msg.what. 1 is a slideshow tick, 2 stops, 3 starts, 600 and 300 toggle
	 * playback (only 600 recasts on stop), 400 shows a toast, and 200 and 100 step back or
	 * forward.
	 */
	public class MyHandler extends Handler {
		// 子类必须重写此函数，接收消息
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The cast comes before the advance, so after a tick the cursor sits one past the
			// photo on screen.
			if (msg.what == 1) {
				CastOnePhoto(false);
				MoveCurrentPhotoCursorNext();
				bCursorAhead = true;
			}
			if (msg.what == 2)
				stopPlayingSlideshow();
			if (msg.what == 3)
				startPlayingSlideshow();
			if (msg.what == 600) {

				TransferProject prj = TransferProject.MainProject();

				// After stopping, the photo at the stepped-back cursor is cast again with
				// manual_advance.
				if (prj.bSlideshowPlaying) {
					stopPlayingSlideshow();
					CastOnePhoto(true);
				} else {
					startPlayingSlideshow();
				}

				// notify the browse view of the slideshow state change
				if (prj.browseHandler != null) {
					Message message = new Message();
					message.what = 2;
					prj.browseHandler.sendMessage(message);
				}
			}
			// Chromecast connected successfully.
			if (msg.what == 400) {
				Toast.makeText(getActivity().getApplicationContext(), "Chromecast connected successfully.", Toast.LENGTH_LONG).show();
			}
			if (msg.what == 300) {

				TransferProject prj = TransferProject.MainProject();

				if (prj.bSlideshowPlaying)
					stopPlayingSlideshow();
				else
					startPlayingSlideshowWithSendMusic();

				// notify the browse view of the slideshow state change
				if (prj.browseHandler != null) {
					Message message = new Message();
					message.what = 2;
					prj.browseHandler.sendMessage(message);
				}
			}
			// previous photo
			if (msg.what == 200) {
				// Stopping first undoes a tick's advance before the step. For example, a tick
				// showed photo 2 and left the cursor at 3; stopping restores 2, previous gives 1,
				// and photo 1 is cast.
				stopPlayingSlideshow();
				MoveCurrentPhotoCursorPrevious();
				CastOnePhoto(true);
			}
			// next photo
			if (msg.what == 100) {
				// In the same state, stopping restores 2, next gives 3, and photo 3 is cast.
				stopPlayingSlideshow();
				MoveCurrentPhotoCursorNext();
				CastOnePhoto(true);
			}
		}
	}

	public class MyThread implements Runnable {
		/**
		 * volatile so that pause and resume calls made on the main thread are seen by the worker
		 * loop without locking.
		 */
		public volatile boolean bPlayingSlideshow = true;

		@Override
		public void run() {

			TransferProject prj = TransferProject.MainProject();

			// Runs until interrupted when the fragment is destroyed; while paused it just polls
			// every 500 ms.
			while (true) {
				try {
					if (bPlayingSlideshow) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);

						// The wait is split into 500 ms sleeps so a pause takes effect within half
						// a second; nPhotoDuration 5 gives 10 sleeps. A duration of 0 skips the
						// wait entirely.
						int nCount = prj.nPhotoDuration * 2;

						for (int i = 0; i < nCount; i++) {
							if (!bPlayingSlideshow)
								break;

							Thread.sleep(500);
						}
					} else {
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public void pauseSlideshowThread() {

			bPlayingSlideshow = false;
		}

		public void resumeSlideshowThread() {

			bPlayingSlideshow = true;
		}
	}
}
