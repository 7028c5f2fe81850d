/*
 * Keeps every received push message as one JSON array in a file named "dmpush" at the root of
 * external storage. getContent reads the whole file and parses it into PushMessage objects, and
 * writeContent serializes the full list and overwrites the file. Callers change the loaded list in
 * memory and then write all of it back, because no single record can be updated on its own.
 */
package com.elvator.push;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class PushDb {
	private static final String dbFile = "dmpush";
	
	/**
	 * Returns null on any failure, such as a missing file, a read error or unparsable JSON,
	 * because the exception is swallowed; callers treat null as having no messages.
	 */
	public static List<PushMessage> getContent() {
		List<PushMessage> records = null;
		try {
			String encoding = "UTF-8";
			StringBuffer sb = new StringBuffer();  
			InputStream stream = new FileInputStream(getDefaultFilePath());  
		    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding));  
		    try {
			    String line = reader.readLine();    
			    while (line != null) {   
			          // The newline added after each line is just whitespace to the JSON parser.
			          sb.append(line + "\n");  
			          line = reader.readLine();   
			    }   
		    } finally {
			    // Closing happens in finally, so the file is released even if a read fails
			    // partway.
			    reader.close();  
			    stream.close();    
		    }
		    records = JSON.parseArray(sb.toString(), PushMessage.class);
		} catch (Exception e) {
		}
		return records;
	}

	public static String getDefaultFilePath() {
		return new File(Environment.getExternalStorageDirectory(), dbFile).getAbsolutePath();
	}

	public static boolean isSdCardExist() {
		// True only when the storage state is MEDIA_MOUNTED; getContent and writeContent do not
		// check it themselves.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@SuppressLint("DefaultLocale")
	public static boolean writeContent(List<PushMessage> records) {
		boolean ret = false;
		try {
			String content = JSON.toJSONString(records);
			OutputStreamWriter osWriter = new OutputStreamWriter(new FileOutputStream(getDefaultFilePath()), "UTF-8");
			BufferedWriter writer = new BufferedWriter(osWriter);
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
