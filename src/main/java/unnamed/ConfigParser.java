/*
 * Reads a text resource bundled with the application and extracts settings from it. Settings are
 * key=value lines separated by CRLF, and list values are comma separated. Numbers may be decimal
 * or 0x hex, and the about text is the span between two markers. loadConfig drives the lookups and
 * keeps aboutUs and price in static fields. Most helpers return null or 0 on missing or malformed
 * input rather than throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 游戏配置文件解析器
 */
public final class ConfigParser {
	
	public static String aboutUs;

	public static int price=1;
	
	public static final void loadConfig(String fileName) {
		String configInfo = ConfigParser.readTextFile(fileName);
		
	   	getConfigValue(configInfo, "addMenu");
	   	getConfigValue(configInfo, "addMenuLink");
	   	
	   	getConfigList(configInfo, "logo");
	   	getConfigShorts(configInfo, "logoTime");
	   	
	   	// Unlike the key=value lookups, this block can span several lines; it is null when either
	   	// marker is missing.
	   	aboutUs = substringBetween(configInfo, "aboutus:", "aboutusEnd");
	   	
	   	getConfigByte(configInfo, "mode");
	   	
	   	getConfigList(configInfo, "smsCommand");
	   	
	   	getConfigValue(configInfo, "smsPrefix");
	   	getConfigValue(configInfo, "smsPhoneNum");
	   	getConfigValue(configInfo, "smsMsg");
	   	
	   	getConfigValue(configInfo, "gameId");
		getConfigValue(configInfo, "channelId");
		
		// Integer.parseInt is called directly here, so a missing or non-numeric price entry throws
		// out of loadConfig, price keeps its old value and the later lookups do not run.
		price = Integer.parseInt(getConfigValue(configInfo, "price"));
		
		parseIntArray(getConfigValue(configInfo, "logoBgColor"), ",");//背景颜色
		parseIntArray(getConfigValue(configInfo, "logoTime"), ",");//logo显示时间
		
		Integer.parseInt(getConfigValue(configInfo, "sendTimes"));
		
		
		Integer.parseInt(getConfigValue(configInfo, "cpid"));
	}
	
	/**
	 * 有UTF-8 BOM时按UTF-8解码，否则按ISO8859-1解码
	 */
	public static final String readTextFile(String fileName) {
		if(fileName==null||fileName.equals("")) return null;
		
		String text=null;
		byte[] bs = ConfigParser.readResourceBytes(fileName);
		if(bs==null) {
			System.out.println(fileName+"文件不存在");
			return null;
		}
		// Only the three-byte UTF-8 byte order mark selects UTF-8. Any other content, including a
		// file of just those three bytes, is decoded byte for byte as ISO8859-1.
		if(bs.length>3&&bs[0]==(byte)0xEF&&bs[1]==(byte)0xBB&&bs[2]==(byte)0xBF) {
			try {
				text=new String(bs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			try {
				text=new String(bs,"ISO8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		
		
		return text;
    }
	public static final byte[] readResourceBytes(String resource){
		if(resource==null||resource.equals("")) return null;
		
		byte[] ret=null;
		InputStream stream = null;
		try {
			// Class.getResourceAsStream resolves a name without a leading slash relative to this
			// class's package.
			stream = (new ConfigParser()).getClass().getResourceAsStream(resource);
			if(stream==null) return null;
			int available = stream.available();
			// available()不可靠时分块读取
			if(available<=0){
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n = 0;
				while (-1 != (n = stream.read(buffer))) {
				    output.write(buffer, 0, n);
				}
				ret = output.toByteArray();
			}else {
				ret = new byte[available];
				stream.read(ret);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(stream!=null)
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return ret;
	}
	
	public static final String getConfigValue(String config, String item){
		if(config==null||item==null||config.equals("")||item.equals("")) return null;
		
		String ret=null;
		
		// Lines are split only on CRLF, so a file with bare LF endings forms one line and only its
		// first key can match.
		String[] lines =splitString(config, "\r\n");
		for (int i = 0; lines!=null&&i < lines.length; i++) {
			if(lines[i]!=null&&!lines[i].equals("")){
				// The = is part of the match, so looking up logo does not hit a logoTime line. The
				// first matching line wins and its value is returned untrimmed; for example
				// price=5 gives 5.
				if(lines[i].startsWith(item+"=")){
					ret=lines[i].substring((item+"=").length());
					break;
				}
			}
			
		}
		
		return ret;
	}
	public static final String[] getConfigList(String config, String item){
		return splitString(getConfigValue(config, item), ",");
	}
	public static final short[] getConfigShorts(String config, String item){
		return parseShortArray(getConfigValue(config, item), ",");
	}
	/**
	 * Empty pieces are dropped and the result grows by one slot per piece. For example a,,b,
	 * splits to [a, b], and text with no non-empty piece gives null rather than an empty array.
	 */
	public static final String[] splitString(String text, String spliter){
		if(text==null||spliter==null)return null;
		String[] ret=null;
		for(int i=0;i<text.length();){
			int n=text.indexOf(spliter, i);
			if(n!=-1){
				if(!text.substring(i,n).equals("")){
					if(ret==null) ret = new String[1];
					else{
						String[] temp = new String[ret.length+1];
						System.arraycopy(ret, 0, temp, 0, ret.length);
						ret=temp;
					}
					ret[ret.length-1]=text.substring(i,n);
				}
				i=n+spliter.length();
			}else{
				if(!text.substring(i).equals("")){
					if(ret==null) ret = new String[1];
					else{
						String[] temp = new String[ret.length+1];
						System.arraycopy(ret, 0, temp, 0, ret.length);
						ret=temp;
					}
					ret[ret.length-1]=text.substring(i);
				}
				break;
			}
			
		}
		
		return ret;
	}
	
	public static final short[] parseShortArray(String text, String spliter){
		short[] ret=null;
		int[] temp = parseIntArray(text, spliter);
		if(temp!=null){
			ret = new short[temp.length];
			for (int i = 0; i < temp.length; i++) {
				// The narrowing cast keeps the low 16 bits, so 70000 becomes 4464.
				ret[i]=(short)temp[i];
			}
		}
		return ret;
	}
	public static final int[] parseIntArray(String text, String spliter){
		if(text==null||text.equals("")) return null;
		
		int[] ret=null;
		String[] texts = splitString(text, spliter);
		if(texts!=null){
			ret = new int[texts.length];
			for (int i = 0; i < texts.length; i++) {
				ret[i]=parseInt(texts[i]);
			}
		}
		
		return ret;
	}
	public static final int parseInt(String text){
		if(text==null||text.equals("")) return 0;
		
		int ret=0;
		try {
			// Hex needs 0x or 0X at the very start; for example 0x1F gives 31. Unparsable text
			// prints the error and yields 0.
			if(text.startsWith("0x")||text.startsWith("0X")){
				ret=Integer.parseInt(text.substring(2), 16);
			}else
			ret=Integer.parseInt(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static final byte parseByte(String text){
		if(text==null||text.equals("")) return 0;
		
		byte ret=0;
		try {
			if(text.startsWith("0x")||text.startsWith("0X")){
				// Byte.parseByte rejects values above 127, so 0xFF fails and the empty catch
				// silently returns 0.
				ret=Byte.parseByte(text.substring(2), 16);
			}else
			ret=Byte.parseByte(text);
		} catch (Exception e) {
		}
		return ret;
	}
	public static final String substringBetween(String text, String start,
			String end) {
		if(text==null||text.equals("")) return null;
		
		String ret=null;
		int smark=0;
		// A null start means matching from index 0. The end marker is searched from the start
		// marker's position, not after it, and null comes back if either marker is absent.
		if(start!=null) smark=text.indexOf(start);
		if(smark>-1){
			if(end==null){
				return (start!=null)?text.substring(smark+start.length()):text;
			}
			int emark=text.indexOf(end, smark);
			if(emark>-1)
				return (start!=null)?text.substring(smark+start.length(),emark):text.substring(0,emark);
		}
		return ret;
	}
	public static final byte getConfigByte(String text, String item) {
		return parseByte(getConfigValue(text, item));
	}
}
