/*
 * Parses XML from a path, or from the text itself, with the JDK DOM parser and copies it into an
 * XmlElement tree of element nodes only. It also owns the EDIProcessResult and a fatal flag.
 * Validation code reports through addInvalidInfo, which sets that flag.
 */
package cs.b2b.beluga.common.filereader;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import cs.b2b.beluga.api.EDIProcessResult;

/**
 * Reads an XML file (or the XML text itself) into XmlElements, and keeps what the validation of its data records.
 */
public class FileReaderXML
{
	public XmlElement xe = null;
	public EDIProcessResult ediResult = null;
	/**
	 * Set by the first fatal message and never cleared.
	 */
	private boolean isFatalInvalidData = false;

	public FileReaderXML(String source, boolean isFilePath) throws Exception
	{
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		if(isFilePath)
		{
			xe = toXmlElement(builder.parse(new File(source)).getDocumentElement(), null);
		}else
		{
			xe = toXmlElement(builder.parse(new InputSource(new StringReader(source))).getDocumentElement(), null);
		}
	}

	/**
	 * An element with element children gets no val and its text nodes are skipped; a leaf gets its
	 * whole text content, whitespace included. Attributes are copied by name.
	 */
	private XmlElement toXmlElement(Element node, XmlElement father)
	{
		XmlElement el = new XmlElement();
		el.uifTagName = node.getTagName();
		el.fatherInstance = father;
		NamedNodeMap attrs = node.getAttributes();
		for(int i=0; i < attrs.getLength(); i++)
		{
			el.attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		NodeList children = node.getChildNodes();
		for(int i=0; i < children.getLength(); i++)
		{
			if(children.item(i) instanceof Element)
			{
				el.list.add(toXmlElement((Element)children.item(i), el));
			}
		}
		if(el.list.size() == 0)
		{
			el.val = node.getTextContent();
		}
		return el;
	}

	public EDIProcessResult getEDIProcessResult()
	{
		// Created on first use, so ediResult stays null until something is reported or counted.
		if(ediResult == null)
		{
			ediResult = new EDIProcessResult();
		}
		return ediResult;
	}

	/**
	 * Invalid data that no transaction envelope holds is fatal: the whole file is refused.
	 */
	public void addInvalidInfo(String message, boolean isFatal)
	{
		getEDIProcessResult().invalidInfo.add(message);
		if(isFatal)
		{
			isFatalInvalidData = true;
		}
	}

	public boolean hasFatalInvalidData()
	{
		return isFatalInvalidData;
	}
}
