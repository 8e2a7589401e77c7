/*
 * Parses one OBJ face line into zero-based vertex, texture and normal index arrays, reading
 * faceLength index groups after the leading keyword. The first group decides which arrays exist:
 * a/b/c fills all three, a/b fills vertex and texture, and a//c fills vertex and normal.
 */
package com.jaltalin.fw.graphic;

import java.util.StringTokenizer;

class Face
{
	public String materialKey;
	public int faceLength;
	public boolean hasuv;
	public boolean hasn;
	public int[] v;
	public int[] uv;
	public int[] n;
	
	Face(String line, String materialKey, int faceLength) 
	{
		this.materialKey = materialKey;
		this.faceLength = faceLength;
		
		// A "//" means the texture index is absent. Collapsing it to "/" lets 1//1 split into two
		// tokens, which are then read as vertex and normal.
		boolean emptyVt = line.indexOf("//") > -1;
		
		String s;
		
		if (emptyVt) 
		{
			s = line.replace("//", "/");	
		}
		else
		{
			s = line;
		}
		
		StringTokenizer parts = new StringTokenizer(s);

		parts.nextToken();
		
		// possible index formats:
		// 1.) f 1/1/1 2/2/2 3/3/3
		// 2.) f 1/1 2/2 3/3
		// 3.) f 1//1 2//2 3//3
		StringTokenizer subParts = new StringTokenizer(parts.nextToken(), "/");
		int partLength = subParts.countTokens();
		
		hasuv = (partLength >= 2 && !emptyVt);
		hasn = (partLength == 3 || (partLength == 2 && emptyVt)); 

		v = new int[faceLength];
		
		if (hasuv) 
		{
			uv = new int[faceLength];
		}
		
		if (hasn) 
		{	
			n = new int[faceLength];
		}
		
		for (int i = 1; i < faceLength + 1; i++) 
		{
			if (i > 1) 
			{
				subParts = new StringTokenizer(parts.nextToken(), "/");
			}
			
			int index = i - 1;
			
			// OBJ indices start at 1, so 1 becomes 0. A line with fewer than faceLength groups
			// makes nextToken throw NoSuchElementException.
			v[index] = Integer.parseInt(subParts.nextToken()) - 1;
			
			if (hasuv) 
			{
				uv[index] = Integer.parseInt(subParts.nextToken()) - 1;	
			}
			
			if (hasn) 
			{
				n[index] = Integer.parseInt(subParts.nextToken()) - 1;		
			}
		}
	}
	
}
