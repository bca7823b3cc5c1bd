/*
 * Shows the photos currently selected in the shared project's media library as rows of a list.
 * getCount and getView both fetch the selection as a JSON array from TransferProject.MainProject()
 * on every call, so each row reflects the library at the moment it is drawn. Each row shows the
 * file name and date, plus a MediaStore mini thumbnail turned upright by the photo's EXIF
 * orientation tag, with a bundled drawable used when no bitmap comes back.
 */
package com.jalledex.castontvlib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastPhotoAdapter extends BaseAdapter {

	/**
	 * Context used to inflate rows, query thumbnails and load the fallback drawable; the fragment
	 * passes the application context.
	 */
	private Context vContext;

	public CastPhotoAdapter(Context c) {

		this.vContext = c;
	}

	@Override
	public int getCount() {

		// The count is the length of the selected-photos array, and getView indexes the same array
		// by position, so both read from the same library.
		TransferProject prj = TransferProject.MainProject();
		MediaLib lib = prj.myMediaLib;
		JSONArray arr = lib.getAlbumSelectedPhotosArrayJson();
		
		Log.d("CastPhotoAdapter", "selected photo: " + arr.length());		

		return arr.length();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the JSON entry; photo data is always read from
		// the array by position.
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

		TransferProject prj = TransferProject.MainProject();

		// A recycled row is reused with its child views found again by id; a new row is inflated
		// only when convertView is null.
		if (convertView == null) {

			listItemRow = LayoutInflater.from(vContext).inflate(
					R.layout.photolistitem, parent, false);

			txtTitle = (TextView) listItemRow.findViewById(R.id.txtTitle);
			txtSize = (TextView) listItemRow.findViewById(R.id.txtSize);
			thumbImage = (ImageView) listItemRow.findViewById(R.id.imgIcon);
		} else {

			txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			txtSize = (TextView) convertView.findViewById(R.id.txtSize);
			thumbImage = (ImageView) convertView.findViewById(R.id.imgIcon);// 获得图标
		}

		MediaLib lib = prj.myMediaLib;
		JSONArray arr = lib.getAlbumSelectedPhotosArrayJson();
		try {
			// A position past the end of the array throws JSONException, which is caught below and
			// leaves the row's views as they were.
			JSONObject itemObj = arr.getJSONObject(pos);
			txtTitle.setText(itemObj.getString("FileName"));

			String strPath = itemObj.getString("FilePath");
			Log.d("path:", strPath);
			
			// Starts at normal so a file the EXIF reader cannot open is shown unrotated.
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			ExifInterface ei;
			
			try {
				ei = new ExifInterface(strPath);
				orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			txtSize.setText(itemObj.getString("FileDate"));

			String strID = itemObj.getString("ID");
			// The ID string from the JSON entry is parsed as a long and used as the MediaStore
			// image ID.
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					vContext.getContentResolver(), Long.valueOf(strID),
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			
			Bitmap bitmapNew = bitmap;
			
			// Only the 90, 180 and 270 degree EXIF values rotate the thumbnail; every other value,
			// mirrored ones included, falls to default and shows it as stored. For example, a
			// photo tagged ROTATE_90 has its thumbnail turned 90 degrees.
			switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					Log.d("orientation:", "ORIENTATION_ROTATE_90");
					bitmapNew = TransferProject.RotateBitmap(bitmap, 90.0f);
					break;
					
				case ExifInterface.ORIENTATION_ROTATE_180:
					Log.d("orientation:", "ORIENTATION_ROTATE_180");
					bitmapNew = TransferProject.RotateBitmap(bitmap, 180.0f);
					break;
					
				case ExifInterface.ORIENTATION_ROTATE_270:
					Log.d("orientation:", "ORIENTATION_ROTATE_270");
					bitmapNew = TransferProject.RotateBitmap(bitmap, 270.0f);
					break;
					
				default:
					break;
			}
			
			// When no bitmap comes back, the bundled avatar_border drawable takes its place, so a
			// recycled row does not keep another photo's image.
			if (bitmapNew != null) {
				thumbImage.setImageBitmap(bitmapNew);
			} else {
				Resources res = vContext.getResources();
				Bitmap mainBmpAvatar = BitmapFactory.decodeResource(res,
						R.drawable.avatar_border);
				thumbImage.setImageBitmap(mainBmpAvatar);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// For a recycled row, the view returned is convertView, whose children were filled above.
		if (convertView != null) {
			listItemRow = convertView;
		}

		return listItemRow;
	}
}
