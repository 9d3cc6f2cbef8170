/*
 * Parses settings JSON into BelugaDefinitionJsonSettings with Gson; null or empty text gives null
 * instead of an object.
 */
package cs.b2b.beluga.common.datahandle;

import com.google.gson.Gson;

import cs.b2b.beluga.common.edi.BelugaDefinitionJsonSettings;

public class JsonUtil
{
	public static BelugaDefinitionJsonSettings loadDefinitionConfigs(String jsonText)
	{
		if(DataUtil.isEmpty(jsonText))
			return null;
		return new Gson().fromJson(jsonText, BelugaDefinitionJsonSettings.class);
	}
}
