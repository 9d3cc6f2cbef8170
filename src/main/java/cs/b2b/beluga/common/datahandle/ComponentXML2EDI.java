/*
 * Builds a tree of definition nodes from a parsed definition and copies the file-wide delimiter
 * and trim settings down to every child. addConfigInfoToXmlElement then walks a data tree against
 * that tree. It binds each element to its node, trims and length-checks values, reports undefined
 * children and missing mandatory ones, and puts record contents in definition order. Each problem
 * fails the nearest transaction envelope above the element, or is fatal when there is none.
 * toEDIValue escapes or pads one value at output time.
 */
package cs.b2b.beluga.common.datahandle;

import java.util.ArrayList;
import java.util.List;

import cs.b2b.beluga.common.filereader.FileReaderXML;
import cs.b2b.beluga.common.filereader.XmlElement;

/**
 * One node of the definition: a group, a transaction envelope, a record or an element, with the file settings.
 */
public class ComponentXML2EDI
{
	public String uifTagName = null;
	/**
	 * Each child gets its parent's depth plus one; toString indents two spaces per level beyond 1.
	 */
	public int idepth = 0;
	public int iPositionSeqInGroup = 0;
	public boolean isRecord = false;
	public boolean isTransactionEnvelope = false;
	public boolean isMandatory = false;
	/**
	 * Zero, the default when Length is absent, means no length check and no padding.
	 */
	public int iLength = 0;
	public List<ComponentXML2EDI> list = new ArrayList<ComponentXML2EDI>();

	public boolean isPostional = false;
	public String recordDelimiter = null;
	public String elementDelimiter = null;
	public String subElementDelimiter = null;
	public String codepage = null;
	public boolean isEdifact = false;
	public boolean isX12 = false;
	public String x12ReplacementChar = null;
	public String escapeChar = null;
	public boolean isTrimRightSpace = true;
	public boolean isTrimLeadingSpace = false;
	public boolean isSuppressEmptyNodes = false;

	/**
	 * The file settings must be set on this node first, because each child copies them when it is
	 * created. Only the exact text "true" sets a flag, and a Length that is not an integer makes
	 * parseInt throw.
	 */
	public void setDefinitionFile(XmlElement node)
	{
		uifTagName = node.uifTagName;
		isRecord = "true".equals(node.getAttributeVal("isRecord"));
		isTransactionEnvelope = "true".equals(node.getAttributeVal("isTransactionEnvelope"));
		isMandatory = "true".equals(node.getAttributeVal("isMandatory"));
		if(DataUtil.isNotEmpty(node.getAttributeVal("Length")))
		{
			iLength = Integer.parseInt(node.getAttributeVal("Length"));
		}
		for(int i=0; i < node.list.size(); i++)
		{
			ComponentXML2EDI child = new ComponentXML2EDI();
			child.idepth = idepth + 1;
			child.iPositionSeqInGroup = i + 1;
			child.isPostional = isPostional;
			child.recordDelimiter = recordDelimiter;
			child.elementDelimiter = elementDelimiter;
			child.subElementDelimiter = subElementDelimiter;
			child.codepage = codepage;
			child.isEdifact = isEdifact;
			child.isX12 = isX12;
			child.x12ReplacementChar = x12ReplacementChar;
			child.escapeChar = escapeChar;
			child.isTrimRightSpace = isTrimRightSpace;
			child.isTrimLeadingSpace = isTrimLeadingSpace;
			child.isSuppressEmptyNodes = isSuppressEmptyNodes;
			list.add(child);
			child.setDefinitionFile(node.list.get(i));
		}
	}

	private ComponentXML2EDI getChild(String tag)
	{
		for(int i=0; i < list.size(); i++)
		{
			if(list.get(i).uifTagName.equals(tag))
				return list.get(i);
		}
		return null;
	}

	private XmlElement getDataChild(XmlElement xe, String tag)
	{
		for(int i=0; i < xe.list.size(); i++)
		{
			if(xe.list.get(i).uifTagName.equals(tag))
				return xe.list.get(i);
		}
		return null;
	}

	/**
	 * Attaches the definition to the data and validates it. Invalid data fails its transaction envelope; with none
	 * above it, the data is fatal.
	 */
	public void addConfigInfoToXmlElement(ComponentXML2EDI comp, XmlElement xe, FileReaderXML xml)
	{
		xe.component = comp;
		xe.isRecord = comp.isRecord;
		xe.isTransactionEnvelope = comp.isTransactionEnvelope;
		if(xe.val != null)
		{
			// Only space characters are trimmed, not tabs; with both trims on, "  A1 " becomes
			// "A1".
			if(comp.isTrimRightSpace)
				xe.val = xe.val.replaceAll(" +$", "");
			if(comp.isTrimLeadingSpace)
				xe.val = xe.val.replaceAll("^ +", "");
			// The check runs after trimming; "123456789" against Length 8 is reported, but the
			// value is kept.
			if(comp.iLength > 0 && xe.val.length() > comp.iLength)
				setInvalidData(xe, xml, comp.uifTagName + ": value '" + xe.val + "' is longer than " + comp.iLength);
		}
		// An undefined child is reported on itself, so the envelope above it fails, and its
		// subtree is not visited.
		for(int i=0; i < xe.list.size(); i++)
		{
			XmlElement child = xe.list.get(i);
			ComponentXML2EDI childComp = comp.getChild(child.uifTagName);
			if(childComp == null)
			{
				setInvalidData(child, xml, child.uifTagName + " is not defined in " + xe.uifTagName);
			}else
			{
				addConfigInfoToXmlElement(childComp, child, xml);
			}
		}
		//one element per child component in definition order, so that every value of a record or composite keeps its position
		List<XmlElement> ordered = new ArrayList<XmlElement>();
		for(int i=0; i < comp.list.size(); i++)
		{
			ComponentXML2EDI childComp = comp.list.get(i);
			XmlElement child = getDataChild(xe, childComp.uifTagName);
			// A present leaf with an empty value counts as missing, and the message is raised on
			// this element.
			if(childComp.isMandatory && (child == null || (DataUtil.isEmpty(child.val) && child.list.size() == 0)))
				setInvalidData(xe, xml, childComp.uifTagName + " is missing in " + xe.uifTagName);
			if(child == null)
			{
				// An empty element keeps the slot, so output writes an empty or padded value
				// there.
				child = new XmlElement();
				child.uifTagName = childComp.uifTagName;
				child.component = childComp;
				child.fatherInstance = xe;
			}
			ordered.add(child);
		}
		// Only records and composites inside records take this list, which drops undefined
		// children and repeats of a tag; groups keep data order and their repeated records.
		if(comp.isRecord || (xe.fatherInstance != null && xe.fatherInstance.isRecord))
		{
			xe.list = ordered;
		}
		// Counted last, after every check inside this envelope has had the chance to fail it.
		if(comp.isTransactionEnvelope && !xe.isFailOnValidation)
		{
			xml.getEDIProcessResult().txnSuccessCount++;
		}
	}

	/**
	 * The search starts at xe itself; ancestors already carry isTransactionEnvelope, which is set
	 * before their children are visited.
	 */
	private void setInvalidData(XmlElement xe, FileReaderXML xml, String message)
	{
		XmlElement txn = xe;
		while(txn != null && !txn.isTransactionEnvelope)
		{
			txn = txn.fatherInstance;
		}
		if(txn != null)
		{
			txn.isFailOnValidation = true;
		}
		xml.addInvalidInfo(message, txn == null);
	}

	/**
	 * A delimited value has its delimiters escaped (or replaced in X12); a positional one is padded to Length.
	 */
	public String toEDIValue(String val)
	{
		if(val == null)
			val = "";
		// Pads on the right and never cuts: "A1" with Length 8 gives "A1" plus six spaces.
		if(isPostional)
			return iLength > 0 ? String.format("%-" + iLength + "s", val) : val;
		StringBuilder sb = new StringBuilder();
		for(int i=0; i < val.length(); i++)
		{
			String c = val.substring(i, i+1);
			// With EscapeChar "?", "5+3 ok?" becomes "5?+3 ok??"; without one, an X12 replacement
			// character takes the delimiter's place, and otherwise the character is kept.
			if(isIn(elementDelimiter, c) || isIn(subElementDelimiter, c) || isIn(recordDelimiter, c) || isIn(escapeChar, c))
			{
				if(DataUtil.isNotEmpty(escapeChar))
				{
					sb.append(escapeChar);
				}else if(isX12 && DataUtil.isNotEmpty(x12ReplacementChar))
				{
					sb.append(x12ReplacementChar);
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private boolean isIn(String delimiter, String c)
	{
		return delimiter != null && delimiter.contains(c);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("  ".repeat(idepth-1) + uifTagName + " " + iPositionSeqInGroup);
		if(isRecord)
			sb.append(" record");
		if(isTransactionEnvelope)
			sb.append(" transaction");
		if(isMandatory)
			sb.append(" mandatory");
		if(iLength > 0)
			sb.append(" length " + iLength);
		sb.append("\n");
		for(int i=0; i < list.size(); i++)
		{
			sb.append(list.get(i).toString());
		}
		return sb.toString();
	}
}
