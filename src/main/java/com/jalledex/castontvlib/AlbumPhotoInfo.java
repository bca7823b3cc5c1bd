/*
 * Plain record for one media item's ID, extension, size, date, path, name and photo flag.
 */
package com.jalledex.castontvlib;

public class AlbumPhotoInfo {
    //AlbumPhotoInfo的主要内容，就是JSONArray里面的object里面的内容
	public String 	ID;
	public String 	fileExtensionString;
	public long    	fileSize;
	public long		fileDate;
	public String 	path;
	public String	fileName;
	
	public boolean 	isPhoto = true;
}
