/*
 * Holds the settings JSON as Gson parses it, with field names matching the JSON keys. The X12 and
 * EDIFACT envelope records are nested classes whose fields BelugaDefinitionUtil reads by
 * reflection.
 */
package cs.b2b.beluga.common.edi;

/**
 * The settings JSON. The flags are strings; the number after the last "_" of an envelope field is its position.
 */
public class BelugaDefinitionJsonSettings
{
	public String isX12 = null;
	public String isEdifact = null;
	public String elementType = null;
	public String recordDelimiter = null;
	public String elementDelimiter = null;
	public String subElementDelimiter = null;
	public String escapeChar = null;
	public String x12ReplacementChar = null;
	public String isSuppressEmptyNodes = null;
	public String isFieldValueTrimRightSpace = null;
	public String isFieldValueTrimLeadingSpace = null;
	public String formatStringTxnCount = null;
	public String formatStringTxnCountMaxLength = null;
	public String edifactUna = null;
	public X12Envelop x12Envelop = null;
	public EdifactEnvelop edifactEnvelop = null;

	public String getEdifactUna()
	{
		return edifactUna;
	}

	public static class X12Envelop
	{
		public ISA isa = null;
		public GS gs = null;
	}

	public static class ISA
	{
		/**
		 * Each name ends in _ and the element's 1-based position, and getValues places each value
		 * by that suffix, so I05_05 and I05_07 land in positions 5 and 7.
		 */
		public String I01_01, I02_02, I03_03, I04_04, I05_05, I06_06, I05_07, I07_08;
		public String I08_09, I09_10, I10_11, I11_12, I12_13, I13_14, I14_15, I15_16;
	}

	public static class GS
	{
		public String E479_01, E142_02, E124_03, E373_04, E337_05, E28_06, E455_07, E480_08;
	}

	public static class EdifactEnvelop
	{
		public UNB unb = null;
	}

	public static class UNB
	{
		public String S001_01, S002_02, S003_03, S004_04, E0020_05;
	}
}
