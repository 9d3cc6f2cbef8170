package cs.b2b.beluga.common.datahandle;

public class DataUtil
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}

	/**
	 * "0x" then hex digit pairs gives those characters (0x0D0A is CR LF); anything else comes back as it is.
	 */
	public static String decodeHex(String s)
	{
		if(s == null || !s.matches("0x([0-9A-Fa-f]{2})+"))
			return s;
		StringBuilder sb = new StringBuilder();
		for(int i=2; i < s.length(); i+=2)
		{
			sb.append((char)Integer.parseInt(s.substring(i, i+2), 16));
		}
		return sb.toString();
	}

	/**
	 * XML attributes cannot hold line breaks, so a delimiter is written as hex or as \r \n \t.
	 */
	public static String decodeDelimiter(String s)
	{
		if(s == null || s.startsWith("0x"))
			return decodeHex(s);
		return s.replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t");
	}
}
