/*
 * Runs the conversion from the command line. It loads the definition and the optional settings,
 * reads the data file, parses it, and adds header and transaction info. It then prints the EDI
 * text to standard output and the joined invalid-data messages to standard error.
 */
package cs.b2b.beluga.example;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import cs.b2b.beluga.api.BelugaApiUtil;
import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.StructureXML;

/**
 * A caller's part: writes the EDI text of a data file. Arguments: definition file, data file, optional settings JSON
 * file.
 */
public class XML2EDIExample
{
	public static void main(String[] args) throws Exception
	{
		String settings = args.length > 2 ? Files.readString(Paths.get(args[2])) : null;
		StructureXML s = new StructureXML();
		s.loadConfig(args[0], settings);
		FileReaderXML data = new FileReaderXML(args[1], true);
		s.setXMLFile(data);
		s.parseXMLFile();
		s.setEDIHeader();
		s.setEDITxnInfo();
		StringBuilder sb = new StringBuilder();
		s.toEDIString(sb);
		// Output is encoded with the definition's codepage when one is set, otherwise with the
		// platform default.
		PrintStream out = s.codepage == null ? System.out : new PrintStream(System.out, true, s.codepage);
		out.print(sb);
		out.flush();
		if(data.ediResult != null && data.ediResult.invalidInfo.size() > 0)
		{
			System.err.println(new BelugaApiUtil().getInvalidInfoToSingleString(data.ediResult));
		}
	}
}
