/*
 * Lists the videos in the device's external MediaStore and casts a tapped one to the connected
 * Chromecast. A single cursor is queried when the view is built and closed when the view is
 * destroyed. It backs both the row adapter and the click listener, and each read first moves the
 * cursor to the needed position. On a tap, the file path supplies the extension and rotation
 * metadata. A JSON message with a URL on the device's Wi-Fi address, the "video_file" control and
 * an orientation name then goes to the project's chromecast object.
 */
package com.jalledex.castontvlib;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CastVideoFragment extends Fragment {

	ListView videolist;
	private Cursor videocursor;
	private Cursor videoCursor;
	private int video_column_index;
	/**
	 * Row count taken once at query time; the adapter reports it, so the list follows later
	 * library changes only after the view is rebuilt.
	 */
	int count;
	String[] thumbColumns = {

	MediaStore.Video.Media.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
	String thumbPath;
	private int videoColumnIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.castvideolist, container,
				false);

		videolist = (ListView) rootView.findViewById(R.id.PhoneVideoList);
		init_phone_video_grid();

		return rootView;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// each view rebuild queries a new cursor
		videocursor.close();
	}

	private void init_phone_video_grid() {


		System.gc();

		String[] proj = {

		MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE };

		// No selection and no sort order, so rows come back in the provider's default order.
		videocursor = getActivity().getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);
		count = videocursor.getCount();
		videolist.setAdapter(new VideoAdapter(getActivity()
				.getApplicationContext()));
		videolist.setOnItemClickListener(videogridlistener);
	}
	
	public class VideoAdapter extends BaseAdapter {

		private Context vContext;

		public VideoAdapter(Context c) {

			this.vContext = c;
		}

		@Override
		public int getCount() {

			return count;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int id) {

			return id;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			System.gc();

			View listItemRow = null;
			TextView txtTitle;
			TextView txtSize;
			ImageView thumbImage;

			if (convertView == null) {

				listItemRow = LayoutInflater.from(vContext).inflate(
						R.layout.videlistitem, parent, false);

				txtTitle = (TextView) listItemRow.findViewById(R.id.txtTitle);
				txtSize = (TextView) listItemRow.findViewById(R.id.txtSize);
				thumbImage = (ImageView) listItemRow.findViewById(R.id.imgIcon);
			} else {

				txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				txtSize = (TextView) convertView.findViewById(R.id.txtSize);
				thumbImage = (ImageView) convertView.findViewById(R.id.imgIcon);// 获得图标
			}

			// for title
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
			videocursor.moveToPosition(pos);
			String value = videocursor.getString(video_column_index);
			txtTitle.setText(value);

			// for size
			video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			videocursor.moveToPosition(pos);
			value = " Size(KB):" + videocursor.getString(video_column_index);
			txtSize.setText(value);
			
			// for thumb
			video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			videocursor.moveToPosition(pos);
			value = videocursor.getString(video_column_index);
			
			// The thumbnail is fetched by the MediaStore video ID as a mini kind. A null result
			// clears the image view, so a recycled row does not keep another video's thumbnail.
			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					getActivity().getContentResolver(), Long.valueOf(value), 
					MediaStore.Video.Thumbnails.MINI_KIND, null);
			
			thumbImage.setImageBitmap(bitmap);

			if (convertView != null) {
				listItemRow = convertView;
			}

			return listItemRow;
		}
	}

	private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			System.gc();

			TransferProject prj = TransferProject.MainProject();

			// With no device selected, the tap shows the same not-connected dialog as the photo
			// list and casts nothing.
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
				
				video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				videocursor.moveToPosition(position);
				String filename = videocursor.getString(video_column_index);
				
				video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				videocursor.moveToPosition(position);
				String strID = videocursor.getString(video_column_index);
				
				Log.d("CastVideo", filename);
				Log.d("strID", strID);

				// The extension goes into the URL unchanged; lowercasing is applied only to the
				// log line. For example, ID 7 with "mp4" gives /idevicevideo_7.mp4.
				String strExt = TransferProject.getExtensionName(filename);
				Log.d("music file extension", strExt.toLowerCase());
				String outOrientation = "Landscape";
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				String strOrientation = null;
				try {
					// setDataSource reads the file path from the DATA column and throws at runtime
					// if the file is unreadable; the default orientation stands then.
					mediaMetadataRetriever.setDataSource(filename);
					strOrientation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				} catch (RuntimeException e) {
					Log.d("CastVideo", "no metadata: " + e.getMessage());
				} finally {
					try {
						mediaMetadataRetriever.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (strOrientation != null) {
					
					Log.d("strOrientation", strOrientation);
					int nOrientation = Integer.parseInt(strOrientation);
					
					// Maps rotation degrees to names: 90 becomes Portrait, 180 LandscapeRight, and
					// 270 PortraitUpsideDown. 0 and any other value give Landscape, which is also
					// the result when no rotation metadata was read.
					switch(nOrientation) {
						case 90:
							outOrientation = "Portrait";
							break;
							
						case 180:
							outOrientation = "LandscapeRight";
							break;
							
						case 270:
							outOrientation = "PortraitUpsideDown";
							break;
							
						case 0:
							outOrientation = "Landscape";
							break;
							
						default:
							outOrientation = "Landscape";
							break;
					}
				}

				String strHttpAddr = WTApplication.getWifiApIpAddress();
				JSONObject jItemJsonObject = new JSONObject();
				try {
				
					String strURL = strHttpAddr + "/idevicevideo_" + strID + "." + strExt;
					jItemJsonObject.put("media_url", strURL);
					// "video_file" tells this message apart from the photo messages, which carry
					// "autoplay" or "manual_advance".
					jItemJsonObject.put("media_control", "video_file");
					jItemJsonObject.put("Orientation", outOrientation);
					String strToSend = jItemJsonObject.toString();

					// Cast to chromecast
					prj.chromecastObject.sendMessage(strToSend);
					Toast.makeText(getActivity().getApplicationContext(), "Casting video to chromecast now.", Toast.LENGTH_SHORT).show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
