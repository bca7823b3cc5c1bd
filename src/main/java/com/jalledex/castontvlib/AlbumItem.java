/*
 * Holds one album's photo list and a separate user selection, and turns them into JSON: the whole
 * album with paging fields, the selection with file names, or a cast command for the first
 * selected photo. Photos enter through AddPhoto. No method here adds to the selection Vector;
 * callers fill it through getSelectedPhotoArrayList.
 */
package com.jalledex.castontvlib;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumItem {
	public String albumName;
	public List<AlbumPhotoInfo> photoArray;
    protected Vector<AlbumPhotoInfo> mSelectedPhotoArrayList;//用户做了选择的photoArry;
	
	AlbumItem(String strName){
		photoArray = new ArrayList<AlbumPhotoInfo>();
		albumName = strName;
        mSelectedPhotoArrayList = new Vector<AlbumPhotoInfo>();
	}
	
	void AddPhoto(AlbumPhotoInfo photoInfo)
	{
		photoArray.add(photoInfo);
	}
	
	int getAssetCount(){
		return photoArray.size();
	}

    /**
     * Each photo becomes {ID, EXT, size}, and an entry whose put fails is skipped, so the array
     * can be shorter than photoArray. The wrapper always starts at index 0 with refIndex 0, and
     * the whole result is null if building the wrapper fails.
     */
    public JSONObject getAlbumJson(){
        JSONArray jsonArray = new JSONArray();
        for(int index = 0; index < photoArray.size(); ++index){
            JSONObject jItemJsonObject = new JSONObject();
            AlbumPhotoInfo photoItem = photoArray.get(index);
            try {
                jItemJsonObject.put("ID", photoItem.ID);
                jItemJsonObject.put("EXT", photoItem.fileExtensionString);
                jItemJsonObject.put("size", photoItem.fileSize);
                jsonArray.put(jItemJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONObject objectRet = new JSONObject();
        try {
            objectRet.put("photoArray", jsonArray);
            objectRet.put("startIndex", 0);
            objectRet.put("requestCount", 999999);
            objectRet.put("refIndex",0);
            objectRet.put("albumName",albumName);
        } catch (JSONException e) {
            e.printStackTrace();
            objectRet = null;
        }

        return objectRet;
    }

    /***
     * 获取当前所有被用户标记上了的照片
     * @return
     */
    public Vector<AlbumPhotoInfo> getSelectedPhotoArrayList(){
        // Returns the field itself, not a copy, so changes made by callers alter this album's
        // selection and the counts below.
        return mSelectedPhotoArrayList;
    }

    public int getSelectedPhotoCount(){
        return mSelectedPhotoArrayList.size();
    }

    public int getSelectedVideoCount(){
        // Always 0, since no video count is kept.
        return 0;
    }

    /***
     * 获取当前所被用户标记上的，并生成一个包含所有标记上的照片信息的JSONArray
     * @return
     */
    public JSONArray getAlbumSelectedPhotosArrayJson(){
        // Unlike getAlbumJson, each entry adds FileName and there is no wrapper object.
        JSONArray jsonArray = new JSONArray();
        for(int index = 0; index < mSelectedPhotoArrayList.size(); ++index){
            JSONObject jItemJsonObject = new JSONObject();
            AlbumPhotoInfo photoItem = mSelectedPhotoArrayList.get(index);
            try {
                jItemJsonObject.put("ID", photoItem.ID);
                jItemJsonObject.put("EXT", photoItem.fileExtensionString);
                jItemJsonObject.put("size", photoItem.fileSize);
                jItemJsonObject.put("FileName",photoItem.fileName);
                jsonArray.put(jItemJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jsonArray;
    }

    /***
     * 从当前的mSelectedPhotoArrayList里面获取第一张我们可以用的Media item，
     * 然后用来作为ChromeCast sender cmd value的一部分发送出去
     * @return
     */
    public String getChromeCastJson(){
        // Returns on the first selected photo whose JSON builds; for example, ID 42 yields a
        // media_url of the server address plus /ideviceimgfull_42. Returns null when nothing is
        // selected.
        for(int index = 0; index < mSelectedPhotoArrayList.size(); ++index){
            String strHttpAddr = WTApplication.getWifiApIpAddress();
            JSONObject jItemJsonObject = new JSONObject();
            AlbumPhotoInfo photoItem = mSelectedPhotoArrayList.get(index);
            try {
                String strURL = strHttpAddr + "/ideviceimgfull_" + photoItem.ID;
                jItemJsonObject.put("media_url", strURL);
                jItemJsonObject.put("media_control","manual_advance");
                return jItemJsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
