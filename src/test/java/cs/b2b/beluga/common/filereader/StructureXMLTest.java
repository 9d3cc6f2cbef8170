/*
 * JUnit 4 tests that run StructureXML through the example program's call sequence and compare the
 * whole EDI output. They cover X12 and EDIFACT interchanges, a positional file, a failing
 * transaction, fatal invalid data and definition loading. Inline definitions go to temporary files
 * because loadConfig takes a path for them.
 */
package cs.b2b.beluga.common.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cs.b2b.beluga.ValidationException;

public class StructureXMLTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String X12 = "examples/x12/";
	static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *261217*1200*U*00401*000000001*0*P*>~\n"
		+ "GS*PO*SENDER*RECEIVER*20261217*1200*1*X*004010~\n";
	static final String TXN1 = "ST*850*%GROUP_CTRL_NUM_IN_TXN%0001~\nBEG*00*SA*PO-0001**20261217~\nN1*ST*Smith#Sons~\nSE*4*%GROUP_CTRL_NUM_IN_TXN%0001~\n";
	/**
	 * OrderNo is mandatory with Length 8, and both trims are on.
	 */
	static final String POSITIONAL = "<D ElementType=\"positional\" RecordDelimiter=\"\\n\" isSuppressEmptyNodes=\"true\" isFieldValueTrimRightSpace=\"true\" isFieldValueTrimLeadingSpace=\"true\">"
		+ "<F><HDR isRecord=\"true\"><OrderNo Length=\"8\" isMandatory=\"true\"/><OrderDate Length=\"8\"/></HDR>"
		+ "<LIN isRecord=\"true\"><Item Length=\"6\"/><Qty Length=\"4\"/></LIN></F></D>";

	StructureXML s;
	FileReaderXML data;

	/**
	 * Keeps s and data in fields so that tests can inspect them afterwards.
	 */
	String run(String definitionPath, String settings, String dataXml) throws Exception
	{
		s = new StructureXML();
		s.loadConfig(definitionPath, settings);
		data = new FileReaderXML(dataXml, false);
		s.setXMLFile(data);
		s.parseXMLFile();
		s.setEDIHeader();
		s.setEDITxnInfo();
		StringBuilder sb = new StringBuilder();
		s.toEDIString(sb);
		return sb.toString();
	}

	String file(String text) throws Exception
	{
		File f = tmp.newFile();
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	String read(String path) throws Exception
	{
		return Files.readString(Paths.get(path));
	}

	@Test
	public void x12Interchange() throws Exception
	{
		// The second transaction is the first with its control number, name and date changed, and
		// GE counts 2.
		String edi = run(X12 + "definition.xml", read(X12 + "settings.json"), read(X12 + "data.xml"));
		assertEquals(ISA + TXN1 + TXN1.replace("0001", "0002").replace("Smith#Sons", "Jones Ltd").replace("1217~", "1218~")
			+ "GE*2*1~\nIEA*1*000000001~\n", edi);
	}

	@Test
	public void edifactInterchange() throws Exception
	{
		String def = file("<D ElementType=\"delimited\" ElementDelimiter=\"+\" SubElementDelimiter=\":\" RecordDelimiter=\"'\" EscapeChar=\"?\" isEdifact=\"true\">"
			+ "<I><M isTransactionEnvelope=\"true\"><UNH isRecord=\"true\"><UNH01/><UNH02><S1/><S2/><S3/><S4/></UNH02></UNH>"
			+ "<FTX isRecord=\"true\"><FTX01/><FTX02/><FTX03/><FTX04/></FTX><UNT isRecord=\"true\"><UNT01/><UNT02/></UNT></M></I></D>");
		String settings = "{\"isEdifact\":\"true\",\"edifactUna\":\"UNA:+.? \",\"formatStringTxnCount\":\"M%05d\",\"formatStringTxnCountMaxLength\":\"4\","
			+ "\"edifactEnvelop\":{\"unb\":{\"S001_01\":\"UNOC:3\",\"S002_02\":\"SENDER\",\"S003_03\":\"RECEIVER\",\"S004_04\":\"261217:1200\",\"E0020_05\":\"REF1\"}}}";
		// The absent FTX02 and FTX03 become empty slots, giving "+++", and "5+3 ok?" is escaped to
		// "5?+3 ok??".
		String edi = run(def, settings, "<I><M><UNH><UNH01>%TXN_COUNT_FORMAT%</UNH01><UNH02><S1>ORDERS</S1><S2>D</S2><S3>96A</S3><S4>UN</S4></UNH02></UNH>"
			+ "<FTX><FTX01>AAI</FTX01><FTX04>5+3 ok?</FTX04></FTX><UNT><UNT01>3</UNT01><UNT02>%TXN_COUNT_FORMAT%</UNT02></UNT></M></I>");
		assertEquals("UNA:+.? 'UNB+UNOC:3+SENDER+RECEIVER+261217:1200+REF1'UNH+0001+ORDERS:D:96A:UN'FTX+AAI+++5?+3 ok??'UNT+3+0001'UNZ+1+REF1'", edi);
	}

	@Test
	public void positionalFile() throws Exception
	{
		// OrderNo is written before OrderDate, in definition order. "  A1 " is trimmed, then
		// padded to 8, and the second LIN, empty after trimming, is suppressed.
		String edi = run(file(POSITIONAL), null, "<F><HDR><OrderDate>20261217</OrderDate><OrderNo>  A1 </OrderNo></HDR>"
			+ "<LIN><Item>X1</Item><Qty>5</Qty></LIN><LIN><Item> </Item></LIN></F>");
		assertEquals("HDRA1      20261217\nLINX1    5   \n", edi);
	}

	@Test
	public void failedTransactionIsLeftOutAndNotCounted() throws Exception
	{
		// Without BEG03 the second transaction fails its mandatory check, so it is left out and GE
		// counts 1.
		String dataXml = read(X12 + "data.xml").replace("<BEG03>PO-%TXN_COUNT%</BEG03><BEG05>20261218", "<BEG05>20261218");
		String edi = run(X12 + "definition.xml", read(X12 + "settings.json"), dataXml);
		assertEquals(ISA + TXN1 + "GE*1*1~\nIEA*1*000000001~\n", edi);
		assertEquals("[BEG03 is missing in BEG]", data.ediResult.invalidInfo.toString());
	}

	@Test
	public void invalidDataOutsideTransactionsIsFatal() throws Exception
	{
		try
		{
			// Both errors lie outside any transaction envelope, so they are fatal and their
			// messages are joined with "; ".
			run(file(POSITIONAL), null, "<F><HDR><OrderNo>123456789</OrderNo></HDR><TRL/></F>");
			fail();
		}catch(ValidationException e)
		{
			assertEquals("OrderNo: value '123456789' is longer than 8; TRL is not defined in F", e.getMessage());
		}
	}

	@Test
	public void definitionLoading() throws Exception
	{
		// The Java literal yields the JSON text \\n, which Gson reads as a backslash and n, the
		// form DataUtil.decodeDelimiter maps to a newline.
		String edi = run(X12 + "definition.xml", "{\"elementDelimiter\":\"|\",\"recordDelimiter\":\"\\\\n\"}",
			"<PurchaseOrders><Transaction><ST><ST01>850</ST01></ST></Transaction></PurchaseOrders>");
		assertEquals("ST|850\n", edi);
		// Each line is indented two spaces per level and shows the node's 1-based position and
		// flags.
		assertTrue(s.toString(), s.toString().startsWith("PurchaseOrders 1\n  Transaction 1 transaction\n    ST 1 record\n      ST01 1\n"));
		assertTrue(s.toString().contains("      BEG03 3 mandatory\n"));
		refused("<D ElementDelimiter=\"*\"><F/></D>", "ElementType is empty, pls validate the definition.");
		refused("<D ElementType=\"delimited\"><F/></D>", "Can't find out ElementDelimiter in delimited parser definition.");
	}

	/**
	 * Passes only if loadConfig throws with exactly this message.
	 */
	void refused(String definition, String message) throws Exception
	{
		try
		{
			new StructureXML().loadConfig(file(definition), null);
			fail();
		}catch(Exception e)
		{
			assertEquals(message, e.getMessage());
		}
	}
}
