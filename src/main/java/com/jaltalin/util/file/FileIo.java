/*
 * Reads a text file into a list of strings, one per line and without line terminators.
 * readUnchecked passes I/O errors to the caller, while read prints any error and returns an empty
 * list instead.
 */
package com.jaltalin.util.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileIo {
	public static ArrayList<String> readUnchecked(File theFile) throws IOException {
		ArrayList<String> strList = new ArrayList<String>();
		
		BufferedReader in = new BufferedReader(new FileReader(theFile));
		String strLine;
		
		while ((strLine = in.readLine()) != null)   {
			strList.add(strLine);
		}

		// Closing here releases the file handle once every line has been read.
		in.close();
		return strList;		
	}
	
	
	public static ArrayList<String> read(File theFile) {
		ArrayList<String> strList = new ArrayList<String>();

		try {
			strList = readUnchecked(theFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strList;		
	}
	
	
}
