package sk.zalriro.kassandra.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.Normalizer;

/**
 * Spolocnicke pomocne metody okolo Stringov a text.
 */
public final class StringUtils {
	/**
	 * Je retazec null alebo prazdny?
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		return (str == null ? true : str.isEmpty());
	}

	/**
	 * Je retazec null alebo prazdny po trimnuti? Pouzit len vteda
	 * ak sa ocakava, ze sem dojde aj retazec s medzerami - lebo to je pomalsie
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlankWithTrim(String str) {
		return (str == null ? true : str.trim().isEmpty());
	}

	/**
	 * Je retazec cislo?
	 * 
	 * @param s
	 * @return
	 */
	public static final boolean isNumeric(String s) {
		if (s == null)
		    throw new NullPointerException();
		if (s.trim().isEmpty())
			return false;

		for (char chr : s.toCharArray()) {
			if (chr<'0' || chr>'9')
				return false;
		}

		return true;
	}

    /**
     * Odstrani diakritiku z retazca.
     * 
     * @param str
     * @return
     */
    public static final String removeDiacriticalMarks(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD)
        		.replaceAll("\\p{InCombiningDiacriticalMarks}+","");
    }
    
    /**
	 * Na lavu stranu leftPadne 's' zadanym 'chr' chrom, tak aby s bolo 'count' chracterov.
	 * 
	 * @param s
	 * @param count
	 * @param chr
	 * @return
	 */
	public static final String leftPad(String s, int count, Character chr) {
		if (s.length()<count) {
			StringBuilder sb = new StringBuilder(s);
			
			for (int c=0;c<count-s.length();c++)
				sb.insert(0, chr);
			
			s = sb.toString();
		} else
			if (s.length()>count)
				s = s.substring(s.length()-count);
		return s;
	}

	/**
	 * Vrati hodnotu zo String resource-u podla jeho mena.
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static final String getStringResourceByName(Context context, String name) {
        String packageName = context.getPackageName();
        int ressId = context.getResources().getIdentifier(name, "string", packageName);
        return context.getString(ressId);
	}
	
	/**
	 * Z buffra vytvori retazec v zadanom kodovani
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static final String stringFromInputStream(InputStream is, String encoding) throws IOException {
		if (is==null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
            int len;
            byte[] buffer = new byte[65536];
            while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            
            if (encoding!=null)
            	return baos.toString(encoding);
            else
            	return baos.toString();
        } finally {
            baos.close();
        }
	}
	
	public static final String getHexString(byte[] data) {
		if (data==null) 
			return null;

		StringBuilder result = new StringBuilder(data.length*2);
		for (int c=0;c<data.length;c++)
			result.append(HEXES.charAt((data[c] & 0xF0) >> 4)).append(HEXES.charAt(data[c] & 0x0F));

		return result.toString();
	}
	
	private static final String HEXES = "0123456789ABCDEF";
	
	public static byte[] hexStringToByteArray(String s){
		if (s==null)
			return null;
		
	    int len = s.length();

	    if (len%2==0) {
		    byte[] data = new byte[len / 2];
		    for (int i = 0; i < len; i += 2) {
		        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
		                             + Character.digit(s.charAt(i+1), 16));
		    }

		    return data;
	    } else
	    	return null;
	}
	
	public static byte[] hexToStr(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Input string must contain an" +
			" even number of characters");
		}
		final byte result[] = new byte[hex.length()/2];
		final char enc[] = hex.toCharArray();
		for (int i = 0; i < enc.length; i += 2) {
			StringBuilder curr = new StringBuilder(2);
			curr.append(enc[i]).append(enc[i + 1]);
			result[i/2] = (byte) Integer.parseInt(curr.toString(), 16);
		}
		return result;
	}

	public static final BigDecimal getNumeric(String s) {
		if (s==null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		
		char[] chrs = s.toCharArray();
		for (int c=0;c<chrs.length;c++) {
			if ((chrs[c]>='0' && chrs[c]<='9') 
				|| chrs[c]==','
				|| chrs[c]=='.'
				|| chrs[c]=='-')
				sb.append(chrs[c]==','?'.':chrs[c]);
		}
		
		try {
			return (sb.length()>0 ? new BigDecimal(sb.toString()) : null);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	public static final String getTimeMoreThan24Format(long ms) {
		StringBuilder sb = new StringBuilder();
		if (ms<0)
			sb.append("-");
		ms = Math.abs(ms);
		int mins = (int)((ms/60000)%60);
		int hours = (int)(ms/(3600*1000)); 
		
		sb.append(hours);
		sb.append(":");
		sb.append(StringUtils.leftPad(String.valueOf(mins), 2, '0'));
		
		return sb.toString();
	}

}
