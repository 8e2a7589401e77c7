/*
 * Loads a named raw resource from the app's own package as one string, reading it line by line.
 * Each successful result is stored in a map keyed by resource name, so later calls return it
 * without reading again.
 */
package com.jaltalin.fw.game.repo;

import android.content.Context;
import android.content.res.Resources;

import com.jaltalin.fw.game.Shared;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

public class TextFileRepository {

	ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();
	
	public String getResource(String resourceKey){
		String ret = "";
		if(cache.containsKey(resourceKey)){
			ret = cache.get(resourceKey);
		}else{
			try{
		        Context ctx = Shared.getContext();
		            
		        Resources res = ctx.getResources();
		        String pkg = ctx.getPackageName();
		        int id = res.getIdentifier(pkg + ":raw/" + resourceKey, null, null);
		        InputStream in = res.openRawResource(id);
		        
		        if (in != null) {
					  BufferedReader inBuff = new BufferedReader(new InputStreamReader(in));
					  String strLine = null;
					  
					  // Every line, blank or not, gets exactly one \n appended. A resource holding
					  // a, an empty line and b yields "a\n\nb\n", with a trailing newline even if
					  // the file ended without one.
					  ret = "";
					  
					  /* Read the file line by line.
					   * readLine() returns a line without
					   * the newline, an empty string for a
					   * blank line and null at the end of
					   * the file. */
					  while ((strLine = inBuff.readLine()) != null) {
					   
					   if (strLine.length() > 0) {
					    ret += strLine+"\n";
					   }else{
						ret += "\n";  
					   }
					  }
					  inBuff.close();
					  // Only reached after a full read, so a failed load is never stored and is
					  // tried again on the next call; a failure returns an empty string.
					  cache.put(resourceKey, ret);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				ret = "";
			}
		}
		return ret;
	}
}
