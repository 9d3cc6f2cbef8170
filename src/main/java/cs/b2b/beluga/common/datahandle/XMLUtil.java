package cs.b2b.beluga.common.datahandle;

import cs.b2b.beluga.common.filereader.XmlElement;

public class XMLUtil
{
	/**
	 * True when the value holds a placeholder such as %TXN_COUNT%.
	 */
	public static boolean isBOConfigSettingField(XmlElement xe)
	{
		return xe.val != null && xe.val.matches("(?s).*%[A-Z_]+%.*");
	}
}
