/*
 * Parses INI-style lines into a map from section name to a map of keys and values, then answers
 * typed lookups from that map. Each read overload gathers raw lines and passes them to parse.
 * Repeated reads on one instance add to the same map, so a section or key that appears again in a
 * later read throws. All getters except the one-argument get trim the section and key before the
 * lookup.
 */
package com.jaltalin.util.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lwjgl.util.vector.Vector3f;

public class MiniIni {
	String resource = "";
	HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
	
	
	
	public void read(InputStream inputStream) throws Exception {
			if (inputStream != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));		
				read(in);
			}
	}
	
	
	/**
	 * Processes lines in order and remembers the last section header, so each key=value line goes
	 * into that section. A key line before any header throws "No section found" because the
	 * starting name is empty and the map has no such key.
	 */
	public void parse(ArrayList<String> list) throws Exception {
		String currentSectionName = "";
		String line;
		
		for (String l : list) {
			line = l.trim();
			
			// empty line or comment -> next
			if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) {
				continue;
			}

			// detect [a]
			if (line.startsWith("[")) {
				// Removes every bracket, not only the outer pair, so "[ video ]" becomes "video".
				line = line.replaceAll("\\[", "").replaceAll("\\]", "").trim();
				
				if (!map.containsKey(line)) {
					HashMap<String, String> currentSection = new HashMap<String, String>();
					currentSectionName = line;
					map.put(currentSectionName, currentSection);
				} else {
					throw new Exception("Duplicate section found: " + line);
				}
			} else {	// normal line
				// Exactly one '=' is allowed. "a=b=c" splits into three parts, and "a=" splits
				// into one because trailing empty parts are dropped, so both throw below.
				String[] vline = line.split("=");
				if (vline.length == 2) {
					if (map.containsKey(currentSectionName)) {
						if (!map.get(currentSectionName).containsKey(vline[0].trim())) {
							HashMap<String, String> s = map.get(currentSectionName);
							String key = vline[0].trim();
							String value = vline[1].trim();
							
							s.put(key, value);
						} else {
							throw new Exception("Duplicate key found for section" + currentSectionName);
						}
					} else {
						throw new Exception("No section found for " + line);
					}
				} else {
					throw new Exception("key = value line error for " + line);
				}
			}
		}
	}
	
	
	public void read(File file) throws Exception {
		ArrayList<String> list = FileIo.readUnchecked(file);
		parse(list);
	}
	
	
	public void read(BufferedReader in) throws Exception {
		String strLine;
		ArrayList<String> list = new ArrayList<String>();
		
		while ((strLine = in.readLine()) != null)   {
			if (strLine.length() > 0) {	// skip empty lines
				list.add(strLine);
			}
		}
		
		in.close();
		parse(list);			
	}
	
	
	public HashMap<String, String> get(String section) {
		return map.get(section);
	}
	
	
	public String get(String section, String key) {
		HashMap<String, String> s = map.get(section.trim());
		String value = null;
		
		if (s != null) {
			value = s.get(key.trim());
		}
		
		return value;
	}

	
	/**
	 * A missing value, or any value other than "true" in any case, returns false, because
	 * Boolean.parseBoolean treats null as false.
	 */
	public boolean getBoolean(String section, String key) {
		HashMap<String, String> s = map.get(section.trim());
		String value = null;
		
		if (s != null) {
			value = s.get(key.trim());
		}
		
		return Boolean.parseBoolean(value);
	}	
	
	
	/**
	 * A missing value reaches Integer.parseInt as null and throws NumberFormatException.
	 */
	public int getInteger(String section, String key) {
		HashMap<String, String> s = map.get(section.trim());
		String value = null;
		
		if (s != null) {
			value = s.get(key.trim());
		}
		
		return Integer.parseInt(value);
	}
	
	public long getLong(String section, String key) {
		HashMap<String, String> s = map.get(section.trim());
		String value = null;
		
		if (s != null) {
			value = s.get(key.trim());
		}
		
		return Long.parseLong(value);
	}	
	
	
	public float getFloat(String section, String key) {
		HashMap<String, String> s = map.get(section.trim());
		String value = null;
		
		if (s != null) {
			value = s.get(key.trim());
		}
		
		return Float.parseFloat(value);
	}	
	
	
	/**
	 * Expects three comma-separated numbers: "1, 2.5, -3" gives (1.0, 2.5, -3.0). Extra parts are
	 * ignored, and fewer than three throw ArrayIndexOutOfBoundsException.
	 */
	public Vector3f getVector3f(String section, String key) {
		HashMap<String, String> s = map.get(section.trim());
		String value = null;
		
		if (s != null) {
			value = s.get(key.trim());
		}
		
		String[] vs = value.split(",");
		Vector3f vec = new Vector3f();
		vec.x = Float.parseFloat(vs[0].trim());
		vec.y = Float.parseFloat(vs[1].trim());
		vec.z = Float.parseFloat(vs[2].trim());
		
		
		return vec;
	}
	
	
	/**
	 * The array has one element per comma-separated part: "0.5,1,2" gives {0.5f, 1f, 2f}.
	 */
	public float[] getFloatArray(String section, String key) {
		HashMap<String, String> s = map.get(section.trim());
		String value = null;
		
		if (s != null) {
			value = s.get(key.trim());
		}
		
		String[] vs = value.split(",");
		float[] a = new float[vs.length];
		
		for (int i = 0; i < vs.length; i++) {
			a[i] = Float.parseFloat(vs[i].trim());
		}
		
		return a;
	}	
	
	
	
	/**
	 * Parses every key of the section as an x,y,z vector. The order follows HashMap iteration, not
	 * the file.
	 */
	public ArrayList<Vector3f> getVectorArray(String section) {
		ArrayList<Vector3f> vectors = new ArrayList<Vector3f>();
		Iterator it = map.get(section.trim()).entrySet().iterator();
		    
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			vectors.add(getVector3f(section, pairs.getKey().toString()));
		}
		
		return vectors;
	}
	
}
