/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet, with '='
 * padding on output. encode walks the input three bytes at a time, turning each group into four
 * alphabet indices, and pads a one- or two-byte tail. decode cuts the input at the first '=' and
 * turns each four characters back into three bytes. The string wrappers add charset handling and
 * return null rather than throwing on null input or an unknown charset.
 */
package com.qihoo.mifi.utils;

import java.io.UnsupportedEncodingException;

public class Base64 {
    private static final String TAG = "Base64";
	private static final String base64codes = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	public static String encode_to_string(String decodestring) {
		if (null != decodestring) {
			// getBytes() with no argument uses the platform default charset, so non-ASCII text is
			// encoded according to the device setting.
			byte[] bytes = decodestring.getBytes();
			return encode(bytes, 0, bytes.length);
		}
		return null;
	}
	
	public static String decode_to_string(String encodestring) {
		// Decoded bytes are read as UTF-8 by default.
		return decode_to_string(encodestring, Constants.UTF8);
	}
	
	public static String decode_to_string(String encodestring, String encodingCharsetName) {
		String retString = null;
		if (null != encodestring) {
			byte [] res = decode(encodestring);
			if(null != res) {
				try {
					retString = new String(res, encodingCharsetName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return retString;
	}
	
	public static String encode(byte[] array, int offset, int length) { 
		String stringacod = ""; 
		byte[] bin=new byte[3]; 
		int[] aux=new int[4];
		int iter=length/3;
		int nzero=length%3; 
		
		int i;
		for(i=0;i<(iter);i++) 
		{ 
			bin[0]=array[(3*i)+offset]; 
			bin[1]=array[(3*i)+offset+1]; 
			bin[2]=array[(3*i)+offset+2];
			// Bytes are sign-extended when shifted, so the masks keep only the intended bits; for
			// "Man" (77, 97, 110) this yields indices 19, 22, 5 and 46, giving "TWFu".
			aux[0]=(bin[0] >>> 2)&63; 
			aux[1]=(bin[0]&3)*(int)Math.pow(2,4)+((bin[1] >>> 4)&15);
			aux[2]=(bin[1]&15)*(int)Math.pow(2,2)+((bin[2] >>> 6)&3);
			aux[3]=bin[2]&63; 
			stringacod = stringacod + base64codes.charAt(aux[0]) + base64codes.charAt(aux[1])
					+ base64codes.charAt(aux[2]) + base64codes.charAt(aux[3]);
		} 
		// A leftover of one byte emits two characters plus "==", and a leftover of two bytes emits
		// three characters plus "=".
		if((i==iter)&&(nzero!=0)) 
		{
			if(nzero==1) 
			{ 
				aux[0]=(array[iter*3+offset] >>> 2)&63; 
				aux[1]=(array[iter*3+offset]&3)*(int)Math.pow(2,4);
		
				stringacod = stringacod + base64codes.charAt(aux[0]) + base64codes.charAt(aux[1]) + "==";
			} else 
			{ 
				if(nzero==2) 
				{ 
					aux[0]=(array[iter*3+offset] >>> 2)&63; 
					aux[1]=(array[iter*3+offset]&3)*(int)Math.pow(2,4)+((array[iter*3+offset+1] >>> 4) & 15); 
					aux[2]=(array[iter*3+offset+1]&15)*(int)Math.pow(2,2);
					stringacod = stringacod + base64codes.charAt(aux[0]) + base64codes.charAt(aux[1])
							+ base64codes.charAt(aux[2]) + "=";
				} 
			} 
		} 
		return stringacod; 

	}
	
	public static String encode(byte[] array) {
		return encode(array, 0, array.length);
	 }

	public static byte[] decode(String array)
	{
		return decode(array.getBytes(), 0, array.length());
	}
	
	public static byte[] decode(byte[] array, int offset, int length)
	{
		int i;
		// Everything from the first '=' onward is ignored, so padding never reaches the index
		// lookups.
		for(i=0;i<(length);i++) { if(array[offset+i] == 0x3d) { length = i; break; }}
			
		int[] bin=new int[3]; 
		int[] aux=new int[4];
		int iter=length/4;
		int resto=length%4;
		int nzero=0;
		if(resto!=0) nzero=1;
		
		// A tail of r characters adds r-1 bytes; for example "TWE" has iter 0 and resto 3, giving
		// a two-byte output.
		byte[] output=new byte[iter*3+((resto-1)*nzero)];

		for(i=0;i<iter;i++) 
		{ 
			aux[0]=base64codes.indexOf(array[i*4+offset]);
			aux[1]=base64codes.indexOf(array[i*4+offset+1]); 
			aux[2]=base64codes.indexOf(array[i*4+offset+2]);
			aux[3]=base64codes.indexOf(array[i*4+offset+3]);
			bin[0]=aux[0]*(int)Math.pow(2,2)+(aux[1] >>> 4)&255;
			bin[1]=aux[1]%16*(int)Math.pow(2,4)+(aux[2] >>> 2)&255;
			bin[2]=(aux[2]%4*(int)Math.pow(2,6)+aux[3])&255;
			output[i*3]=(byte)bin[0];
			output[i*3+1]=(byte)bin[1];
			output[i*3+2]=(byte)bin[2];
		}
		if(i==iter) 
		{
			if(resto==2) 
			{ 
				aux[0]=base64codes.indexOf(array[i*4+offset]);
				aux[1]=base64codes.indexOf(array[i*4+offset+1]);	
				bin[0]=aux[0]*(int)Math.pow(2,2)+(aux[1] >>> 4);
				output[i*3]=(byte)((bin[0])&255);
			} else 
			{ 
				if(resto==3)
				{ 
					aux[0]=base64codes.indexOf(array[i*4+offset]);
					aux[1]=base64codes.indexOf(array[i*4+offset+1]); 
					aux[2]=base64codes.indexOf(array[i*4+offset+2]);
					bin[0]=aux[0]*(int)Math.pow(2,2)+(aux[1] >>> 4)&255;
					bin[1]=aux[1]%16*(int)Math.pow(2,4)+(aux[2] >>> 2)&255;
					output[i*3]=(byte)bin[0];
					output[i*3+1]=(byte)bin[1];
				}
			} 
		} 
		return output; 
	} 
}
