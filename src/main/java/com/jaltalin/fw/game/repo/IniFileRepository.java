/*
 * Loads a named raw resource from the app's own package and parses it with MiniIni. getResource
 * first checks the key-to-parser map. Otherwise it resolves the resource identifier from the
 * package name and key, opens the stream and reads it. Any exception is printed and the call
 * returns null.
 */
package com.jaltalin.fw.game.repo;

import android.content.Context;
import android.content.res.Resources;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.util.file.MiniIni;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class IniFileRepository {

	ConcurrentHashMap<String, MiniIni> cache = new ConcurrentHashMap<String, MiniIni>();
	
	public MiniIni getResource(String resourceKey){
		MiniIni ret = null;
		if(cache.containsKey(resourceKey)){
			ret = cache.get(resourceKey);
		}else{
			try{
		        Context ctx = Shared.getContext();
		            
		        Resources res = ctx.getResources();
		        String pkg = ctx.getPackageName();
		        int id = res.getIdentifier(pkg + ":raw/" + resourceKey, null, null);
		        InputStream is = res.openRawResource(id);
		        
		        MiniIni ini = new MiniIni();
		        ini.read(is);
		        ret = ini;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return ret;
	}
}
