package cs.b2b.beluga.common.filereader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cs.b2b.beluga.common.datahandle.ComponentXML2EDI;

/**
 * One element of an XML file; after parseXMLFile, a data element with its definition node.
 */
public class XmlElement
{
	public String uifTagName = null;
	public String val = null;
	public XmlElement fatherInstance = null;
	public List<XmlElement> list = new ArrayList<XmlElement>();
	public HashMap<String, String> attributes = new HashMap<String, String>();
	public ComponentXML2EDI component = null;
	public boolean isRecord = false;
	public boolean isTransactionEnvelope = false;
	public boolean isFailOnValidation = false;

	public String getAttributeVal(String name)
	{
		return attributes.get(name);
	}

	public void toEDIString(StringBuilder sb)
	{
		if(isFailOnValidation) //a transaction that failed validation is left out
			return;
		if(!isRecord)
		{
			for(int i=0; i < list.size(); i++)
			{
				list.get(i).toEDIString(sb);
			}
			return;
		}
		String vals = joinValues(component.elementDelimiter);
		if(component.isSuppressEmptyNodes && vals.replace(component.elementDelimiter, "").trim().length() == 0)
			return;
		sb.append(uifTagName);
		if(vals.length() > 0)
		{
			sb.append(component.elementDelimiter).append(vals);
		}
		if(component.recordDelimiter != null)
		{
			sb.append(component.recordDelimiter);
		}
	}

	/**
	 * The children's values joined, a composite's with the sub-element delimiter; empty values at the end are dropped.
	 */
	private String joinValues(String delimiter)
	{
		List<String> vals = new ArrayList<String>();
		for(int i=0; i < list.size(); i++)
		{
			XmlElement el = list.get(i);
			if(el.list.size() > 0)
			{
				vals.add(el.joinValues(component.subElementDelimiter));
			}else if(el.component != null)
			{
				vals.add(el.component.toEDIValue(el.val));
			}else
			{
				vals.add(el.val == null ? "" : el.val);
			}
		}
		while(vals.size() > 0 && vals.get(vals.size()-1).length() == 0)
		{
			vals.remove(vals.size()-1);
		}
		return String.join(delimiter, vals);
	}
}
