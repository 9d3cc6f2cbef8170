/*
 * Joins a result's invalid-data messages into one string, separated by "; ".
 */
package cs.b2b.beluga.api;

public class BelugaApiUtil
{
	public String getInvalidInfoToSingleString(EDIProcessResult result)
	{
		return String.join("; ", result.invalidInfo);
	}
}
