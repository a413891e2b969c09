/*
 * Reads, overwrites and deletes one file in the app's private internal storage, using the name and
 * Context fixed at construction. write replaces the whole file. read returns the contents, or an
 * empty string on any failure. delete reports whether the file was removed.
 */
package com.dornemex.glwiztv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileHandler {
	private Context mContext = null;
	private  String strFileName="";
	FileHandler(String fName,Context ctx){
		strFileName=fName;
		mContext=ctx;
	}
	public boolean write(String data){
		boolean bRetVal=false;
		try {
			FileOutputStream outputStream = mContext.openFileOutput(strFileName, Context.MODE_PRIVATE);
			try {
				outputStream.write(data.getBytes());
			} finally {
				// The finally block closes the stream even when the write throws, and the outer
				// catch then reports false.
				outputStream.close();
			}
			
			bRetVal=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRetVal;
	}
	public String read(){
		String txt="";
		
		    try {
		        FileInputStream fin = mContext.openFileInput(strFileName);
		        int c;
		        
		        try {
		        	// Reads one byte at a time and widens each byte to a single char.
		        	while( (c = fin.read()) != -1){
		        		txt= txt + Character.toString((char)c);
		        	}
		        } finally {
		        	fin.close();
		        }
		    } catch (Exception ex) {
		    	// A missing file and a read error both give "", which cannot be told apart from an
		    	// empty file.
		    	txt="";
		    }
		return txt;
	}
	public boolean delete(){
		boolean bRetVal=false;
		try {
			File dir = mContext.getFilesDir();
			File file = new File(dir, strFileName);
			// The file is resolved in the same getFilesDir directory that openFileOutput writes
			// to.
			bRetVal=file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRetVal;
	}
	
}
