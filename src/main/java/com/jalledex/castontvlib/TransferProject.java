/*
 * Holds shared application state in one instance obtained from MainProject: the media library,
 * discovered cast devices, the current album, device and photo choices, and handlers that other
 * screens set. The constructor reads the mount table for external SD cards. initMediaLib builds
 * the MediaLib and scans it on a new thread, then posts a toast through a handler made when the
 * instance was created. getAlbumStorageDir uses the first SD mount and a stored preference to
 * choose where an album goes. The static helpers rotate bitmaps and decode downsampled,
 * EXIF-rotated images.
 */
package com.jalledex.castontvlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.nsd.NsdServiceInfo;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferProject {
	/**
	 * Created on the first MainProject call and returned by every later one.
	 */
	public static TransferProject g_mainProject = null;

	public MediaLib myMediaLib = null;

	public List<NsdServiceInfo> deviceObjects = new ArrayList<NsdServiceInfo>();
	/**
	 * Index into deviceObjects, read by getSelectedDeviceAddress_old.
	 */
	public int nCurrentSelectedDevice;
	public int nCurrentPosition;
	public String saveToAlbumNameString;
	public String selectedAlbumKey;

	// ChromeCast
	public MyChromeCastObject chromecastObject;

	/**
	 * Appended to the SD root, e.g. "/mnt/extSdCard" + "/dcim/" + "Trip" gives
	 * "/mnt/extSdCard/dcim/Trip".
	 */
	private final static String CAMERA_DIR = "/dcim/";

	private Activity aActivity;

	public boolean bSlideshowPlaying = false;  // Current playing in slideshow

	public String backgroundMusicJsonString;
	public int nPhotoDuration = 10;

	/**
	 * Mount points from getExternalMounts; only the first is used as the SD card root.
	 */
	public List<String> externalSDCard;

	public CastPhotoFragment.MyHandler photoFragmentHandler;

	public CastPhotoFragment.MyHandler castPhotoHandler;

    public BrowsePhotoActivity.BrowsePhotoHandler browseHandler;

	public int currentTabPage;

	public String currentAlbumID;
	public String currentAlbumNameString;
	public String strUploadAlbumName;
	public String strDefaultUploadAlbumID;

	public JSONObject currentAlbumJson;

	/**
	 * Requires chromecastObject to be set; true once it holds a selected device.
	 */
	public boolean IsChromecastConnected() {
		return chromecastObject.mSelectedDevice != null;
	}

	/**
	 * Bound to the thread that first builds the instance; the scan-finished toast is posted there.
	 */
	private Handler uiHandler = new Handler();
	private Runnable doUpdateGUI = new Runnable() {

		@Override
		public void run() {
			updateGUI();
		}

	};

	public void scanExternalSDCard() {
		externalSDCard = TransferProject.getExternalMounts();
	}

	//
	// Returns the album directory either on the external SD card
	// or in the device Pictures directory, depending on the
	// storage preference and whether an SD card is present.
	//
	public File getAlbumStorageDir(Context ctx, String albumName) {
		// The preference defaults to "memorycard" when an SD mount was found and "device"
		// otherwise. The public Pictures directory is used when the value is "device", in any
		// case, or when there is no SD card, so "memorycard" without a card still falls back. Only
		// a File is built; no directory is created.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		String defaultValue = "device";
		String strExternal =  getExternalSDCardPath();
		if (strExternal != null)
			defaultValue = "memorycard";
		Log.i("TransferProject: defaultValue=", "default: " + defaultValue);
		if (strExternal != null)
			Log.i("TransferProject: strExternal=", "" + strExternal);

		String storageDest = sharedPref.getString("myListPreference",
	                                             defaultValue);
		Log.i("TransferProject: storageDest=", "storageDest: " + storageDest);

    	File file;

    	if (storageDest.equalsIgnoreCase("device") || strExternal == null) {
    		// System Pictures directory
    		Log.d("TransferProject", "System storage");
    		file = new File(Environment.getExternalStoragePublicDirectory(
    	            Environment.DIRECTORY_PICTURES), albumName);
    	} else {
    		// External SD Card
    		String strPath = strExternal + CAMERA_DIR + albumName;
    		Log.d("SDCard", strPath);

    		file = new File(strPath);
    	}

        return file;
    }

    public String getExternalSDCardPath() {
    	// externalSDCard is filled in the constructor; an empty list means no SD card, and null is
    	// returned.
    	if (externalSDCard.size() <= 0)
    		return null;

    	return externalSDCard.get(0);
    }


    public static List<String> getExternalMounts() {
	    final List<String> out = new ArrayList<String>();
	    // Case-insensitive; a line must contain "vold", then a listed filesystem name, then "rw",
	    // in that order.
	    String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
	    String s = "";
	    try {
	        final Process process = new ProcessBuilder().command("mount")
	                .redirectErrorStream(true).start();
	        process.waitFor();
	        final InputStream is = process.getInputStream();
	        final byte[] buffer = new byte[1024];
	        int read;
	        while ((read = is.read(buffer)) != -1) {
	            s = s + new String(buffer, 0, read);
	        }
	        is.close();
	    } catch (final Exception e) {
	        // On any failure s stays as read so far, so the result may be empty.
	        e.printStackTrace();
	    }

	    // parse output
	    Log.i("storage:",s);
	    final String[] lines = s.split("\n");
	    for (String line : lines) {
	        // Lines mentioning asec are skipped even when they match the pattern.
	        if (!line.toLowerCase(Locale.US).contains("asec")) {
	            if (line.matches(reg)) {
	                // From a line like "/dev/block/vold/179:97 /mnt/extSdCard vfat rw",
	                // "/dev/block/vold/179:97" is dropped for containing vold and "/mnt/extSdCard"
	                // is kept.
	                String[] parts = line.split(" ");
	                for (String part : parts) {
	                    if (part.startsWith("/"))
	                        if (!part.toLowerCase(Locale.US).contains("vold"))
	                            out.add(part);
	                }
	            }
	        }
	    }
	    return out;
	}

	public static TransferProject MainProject() {
		Log.d("TransferProject", "MainProject()");
		if (g_mainProject == null)
			g_mainProject = new TransferProject();

		return g_mainProject;
	}

	public TransferProject() {
		scanExternalSDCard();

		Log.d("TransferProject", "TransferProject created");
	}

	/**
	 * Each call replaces myMediaLib and starts another scan thread; the activity is kept for the
	 * finish toast.
	 */
	public void initMediaLib(Activity a) {
		myMediaLib = new MediaLib(a);
		aActivity  = a;

		Thread t = new Thread(null, backgroundScanProcessing, "BackgroundScanning");
		t.start();
	}

	private Runnable backgroundScanProcessing = new Runnable() {
		@Override
		public void run() {
			// An UnsupportedEncodingException ends the scan with no toast and no log.
			try {
				myMediaLib.scanLibrary();
				Log.d("Scan lib", "Done!");
				uiHandler.post(doUpdateGUI);
			} catch (UnsupportedEncodingException e) {
			}
		}
	};

	private void updateGUI() {
		Toast.makeText(aActivity.getApplicationContext(), aActivity.getResources().getString(R.string.scanlibdone), Toast.LENGTH_SHORT).show();
	}

	public List<NsdServiceInfo> getDeviceListData() {
		return deviceObjects;
	}

	public void setSelectedDevice(int pos) {
		nCurrentSelectedDevice = pos;
	}

	public void setSelectedAlbumJson(JSONObject item) {
		currentAlbumJson = item;
		try {
			// If "ID" is missing, both ID and name keep their old values; if only "name" is
			// missing, the ID is updated and the name is not.
			currentAlbumID = item.getString("ID");
			currentAlbumNameString = item.getString("name");
		} catch (JSONException e) {}
	}

	public String getSelectedDeviceAddress_old() {

		NsdServiceInfo serviceInfo = deviceObjects.get(nCurrentSelectedDevice);
		int port = serviceInfo.getPort();
		InetAddress host = serviceInfo.getHost();
		return new StringBuilder()
			.append(host.getHostAddress())
			.append(":")
			.append(port)
			.toString();
	}

	/**
	 * Searches only the selected-photo lists, first the current album's and then every other album
	 * in pathArray order; returns null if no selected photo has the ID.
	 */
	public AlbumPhotoInfo getSelectedPhotoInfoFromID(String strPhotoID) {

		AlbumPhotoInfo apiResult = null;
		AlbumItem itemSelected = myMediaLib.libMap.get( selectedAlbumKey);

		if( itemSelected != null){
			for( AlbumPhotoInfo apInfo : itemSelected.mSelectedPhotoArrayList){
				if( strPhotoID.equals(apInfo.ID)){
					apiResult = apInfo;
					break;
				}
			}
		}
		if( apiResult == null){

			for( String strAlbumPath : myMediaLib.pathArray){

				AlbumItem aItem = myMediaLib.libMap.get( strAlbumPath);

				if( aItem != null && aItem != itemSelected){
					for( AlbumPhotoInfo apInfo : aItem.mSelectedPhotoArrayList){
						if( strPhotoID.equals(apInfo.ID)){
							apiResult = apInfo;
							// This break leaves only the inner loop, so when several other albums
							// hold the ID, the last one in pathArray order wins.
							break;
						}
					}
				}
			}
		}
		return apiResult;
	}

	public void clearCurrentAlbumSelectedPhotos() {
		AlbumItem item = getCurrentAlbumItem();

		if( item !=null){
			try{
				item.getSelectedPhotoArrayList().clear();
			}catch( Exception ex){
				// do nothing
			}
		}
	}

	/**
	 * Returns null when no album key is set, the library is not built yet or the key is not in
	 * libMap.
	 */
	public AlbumItem getCurrentAlbumItem(){

		AlbumItem itemResult = null;

		try{

			if( selectedAlbumKey != null && selectedAlbumKey.length() != 0 && myMediaLib != null && myMediaLib.libMap!= null ){
				itemResult	= myMediaLib.libMap.get(this.selectedAlbumKey);
			}
		}catch( Exception ex){

		}

		return itemResult;
	}

    public static Bitmap RotateBitmap(Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The filter flag smooths the result; a 90 or 270 degree turn swaps width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static String getExtensionName(String filename) {
        // "photo.jpg" gives "jpg", while "photo", "photo." and null come back unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    public static Bitmap resizeImageFile(String strPath,int destWidth,int destHeight){
        Bitmap mainBmp;

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exifInterface = new ExifInterface(strPath);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Opened before decoding, so a missing file throws FileNotFoundException and the
            // method returns null.
            FileInputStream is = new FileInputStream(strPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            //check the scaling.
            BitmapFactory.decodeFile(strPath, options);
            int imageWidth=options.outWidth;
            int imageHeight=options.outHeight;
            Log.d("图片宽 :", "width:"+imageWidth);
            Log.d("图片高 :", "Height:"+imageHeight);

            int scaleX=imageWidth/destWidth;
            int scaleY=imageHeight/destHeight;

            // The smaller whole ratio is used when both are at least 1. For 4000x3000 into
            // 1280x720, scaleX is 3 and scaleY is 4, giving 3. A source smaller than the target in
            // either side gives 1.
            int scale = 1;
            if(scaleX>=scaleY&&scaleY>=1){
                scale = scaleY;
                Log.d("http server", "按高比例缩放"+",scaleY:"+scaleY);
            }
            else  if(scaleY>=scaleX&&scaleX>=1){
                scale = scaleX;
                Log.d("http server", "按宽比例缩放"+", scaleX:"+scaleX);
            }
            Log.d("http server", "缩放比例："+""+scale);
            options.inJustDecodeBounds = false;

            // BitmapFactory rounds inSampleSize down to a power of two, so 3 decodes at half size.
            options.inSampleSize = scale;
            // The stream is still at its start, because the bounds pass read the file by path.
            mainBmp = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.d("orientation:","ORIENTATION_ROTATE_90");
                    mainBmp = RotateBitmap(mainBmp,90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.d("orientation:","ORIENTATION_ROTATE_180");
                    mainBmp = RotateBitmap(mainBmp,180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    Log.d("orientation:","ORIENTATION_ROTATE_270");
                    mainBmp =RotateBitmap(mainBmp,270);

                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mainBmp=null;
        }
        return mainBmp;
    }


}
