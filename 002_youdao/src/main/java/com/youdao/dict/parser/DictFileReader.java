/*
 * Decodes the fields of a binary dictionary file: tab-terminated byte runs, UTF-8 strings with
 * one-byte or four-byte length prefixes, big-endian numbers read from byte arrays and
 * little-endian numbers read from a DataInput stream. BasicInfo, Index1 and Index2 are plain
 * holders for a header record, a first-level entry locating a second-level block and a data block,
 * and a second-level entry locating data.
 */
package com.youdao.dict.parser;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DictFileReader {
	private static final byte SEPERATOR_BYTE = 0x9;
	public static class BasicInfo {
		public long type;
		public long id;
		public long content; // 存储内容
		public long num; // 记录条数
		public int size; // 原文件内容的字节数
		String title;
		String more;
	}
	
	public static class Index1 {
		public String word;
		public int idxOffset; // 对应级索引的偏移在级索引头
		public int idxNum; // 数据块对应的级索引数目
		public int idxLength; // 级索引块的数据长度
		public int dataOffset; // 数据块的偏移量
		public int dataLength; // 数据块的数据长度
	}
	
	public static class Index2 {
		public String word;
		public int offset; // 对应数据的偏移量
	}

	/**
	 * Reads bytes up to the next tab (0x9), consuming the tab but not returning it; an immediate
	 * tab yields an empty array, and a stream ending first throws EOFException.
	 */
	public static byte[] readByteArrayBySeperator(DataInput in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte b = in.readByte();
    	while(b!=SEPERATOR_BYTE) {
    		baos.write(b);
    		b = in.readByte();
    	}
   		return baos.toByteArray();
	}
	
	/**
	 * len counts the bytes before the tab, and pos ends one past the tab, so pos-1-len is the
	 * original start again; with no tab the index runs off the array and throws.
	 */
	public static byte[] readByteArrayBySeperator(byte[] in, int pos) throws Exception {
		int len = 0;
		byte b = in[pos++];
    	while(b!=SEPERATOR_BYTE) {
    		len++;
    		b = in[pos++];
    	}
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	baos.write(in, pos-1-len, len);
   		return baos.toByteArray();
	}
	
	private static String ENCODING = "utf-8"; 
	public static String readString(byte[] in, int pos, int len) throws UnsupportedEncodingException {
		String result = new String(in, pos, len,ENCODING);
		return result;
	}
	
	public static long readUnsignedInt(byte[] in, int pos) {
		byte b1 = in[pos++];
		byte b2 = in[pos++];
		byte b3 = in[pos++];
		byte b4 = in[pos++];
		long ret = ((long)(b1 & 0xFF) << 24)
		|((b2 & 0xFF) << 16)
		|((b3 & 0xFF) << 8)
		|((b4 & 0xFF));
		
		return ret;
	}

	/**
	 * Big-endian value of len bytes whose first byte keeps only its low 6 bits; shift starts at
	 * (len-1)*8, so len=2 with bytes 0xC1 0x02 gives 0x01<<8 | 0x02 = 258, and len above 4 returns
	 * -1.
	 */
	public static long readUnsignedNum(byte[] in, int pos,int len) {
		if (len>4) return -1;
		int shift = 32 - (4 - len) * 8 - 8;
		long ret = 0;
		int byteValue = 0;
		for (int i=0;i<len;i++){
			byteValue = in[pos++];
			// 首字节只取低6位
			if (i==0){
				byteValue = byteValue & 0x3f;
			}
			ret |= (byteValue & 0xff)<<shift;
			shift -= 8;		
		}
		
		return ret;
	}
	
	/**
	 * The length is one unsigned byte, so strings run 0 to 255 bytes and buffer must hold that
	 * many.
	 */
	public static String readString(DataInput in,byte[] buffer) throws IOException {
		int len = in.readUnsignedByte();
		return readAscii(in, len, buffer);
	}
	
	public static void writeFile(String filename, String content){
		try {
			FileWriter writer = new FileWriter(new File(filename));
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (IOException e) {

		}
	}
	public static String readAscii(DataInput in, int size, byte[] buffer) throws IOException {
		in.readFully(buffer, 0, size);
		String s = new String(buffer, 0, size,ENCODING);
		return s;
	}
	
	/**
	 * Masking after widening undoes sign extension, e.g. -1 becomes 4294967295.
	 */
	public static long getUnsignedInt(int i) {
		return i & 0x0FFFFFFFFL;
	}

	// 文件中为小端序，DataInput默认按大端读取，故手动拼接
	public static long getUnsignedInt(DataInput in) throws IOException {
		byte[] buf = new byte[4];
		in.readFully(buf, 0, 4);
		byte b3 = buf[3];
		byte b2 = buf[2];
		byte b1 = buf[1];
		byte b0 = buf[0];
		long ret = ((long)(b3 & 0xFF) << 24)
		|((b2 & 0xFF) << 16)
		|((b1 & 0xFF) << 8)
		|((b0 & 0xFF) << 0);
		
		return ret;
	}

	/**
	 * Little-endian like the four-byte reader, but a set top bit in buf[7] gives a negative long.
	 */
	public static long getUnsignedLong(DataInput in) throws IOException {
		byte[] buf = new byte[8];
		in.readFully(buf, 0, 8);		
		byte b7 = buf[7];
		byte b6 = buf[6];
		byte b5 = buf[5];
		byte b4 = buf[4];
		byte b3 = buf[3];
		byte b2 = buf[2];
		byte b1 = buf[1];
		byte b0 = buf[0];
		long ret = ((long)(b7 & 0xFF) << 56)
					|((long)(b6 & 0xFF) << 48) 
					|((long)(b5 & 0xFF) << 40) 
					|((long)(b4 & 0xFF) << 32) 
					|((long)(b3 & 0xFF) << 24)
					|((long)(b2 & 0xFF) << 16)
					|((long)(b1 & 0xFF) << 8)
					|((long)(b0 & 0xFF) << 0);
		
		return ret;
	}
	
	/**
	 * The four-byte little-endian length is cast to int, so lengths of 2^31 or more turn negative
	 * and the allocation throws.
	 */
	public static String readLongString(DataInput in) throws Exception {
		try {
			int len = (int) getUnsignedInt(in);
			byte[] buf = new byte[len];
			return readAscii(in, len, buf);
		} catch (Exception e) {
			throw e;
		}
	}
}
