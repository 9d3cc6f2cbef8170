/*
 * Builds the output-format configuration for turning an XML data document into EDI or flat-file
 * text, then drives that conversion. loadConfig reads a definition XML and an optional JSON
 * settings string, where a JSON value that is present overrides the matching definition attribute,
 * and passes the resulting delimiters and flags to a new ComponentXML2EDI. The data document is
 * supplied separately through setXMLFile. parseXMLFile attaches the definition to that document,
 * setEDIHeader and setEDITxnInfo fill envelope and transaction-numbering placeholders, and
 * toEDIString writes the text. loadConfig must run before parseXMLFile or toString, and setXMLFile
 * must run before any method that reads the data document.
 */
package cs.b2b.beluga.common.filereader;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.api.BelugaApiUtil;
import cs.b2b.beluga.common.datahandle.ComponentXML2EDI;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.datahandle.JsonUtil;
import cs.b2b.beluga.common.datahandle.XMLUtil;
import cs.b2b.beluga.common.edi.BelugaDefinitionJsonSettings;
import cs.b2b.beluga.common.edi.BelugaDefinitionUtil;

/** 
 * This class is used to parse XML and describe the file structure.
 */
public class StructureXML 
{

	/**
	 * Set to true only when the definition asks for positional splitting and gives a length;
	 * RecordFixedLength then holds that length.
	 */
	public boolean isPositionalRecordFile = false;
	public int RecordFixedLength = 0;
	public String elementDelimiter = null;
	public String recordDelimiter = null;
	public String subElementDelimiter = null;
	/**
	 * Taken from the JSON escapeChar when present, otherwise from the EscapeChar attribute, and
	 * used without any decoding.
	 */
	public String escapeChar;
	public boolean isEdifact = false;
	public boolean isX12 = false;
	public String x12ReplacementChar = null;
	public boolean isSuppressEmptyNodes = false;
	public String codepage = null;

	/**
	 * The data document being converted, set by setXMLFile; loadConfig reads its definition
	 * through a separate local reader and never touches this field.
	 */
	FileReaderXML xml = null;
	/**
	 * Created by loadConfig; parseXMLFile and toString call it, so both fail until loadConfig has
	 * run.
	 */
	ComponentXML2EDI component = null;
	public BelugaDefinitionJsonSettings ediHeaderSettings = null; //used by transaction and header/envelop

	
	/**
	 * Although it starts as true, loadConfig always rewrites it, and it becomes false whenever the
	 * chosen source is not "true", including when the attribute is missing.
	 */
	public boolean isFieldValueTrimRightSpace = true;
	public boolean isFieldValueTrimLeadingSpace = false;

	
	public StructureXML()
	{
	}

	public void setXMLFile(FileReaderXML _xml)
	{
		xml = _xml;
	}

	/**
	 * Does nothing without JSON settings; otherwise it hands the data root and the settings to
	 * BelugaDefinitionUtil.getXmlElement.
	 */
	public void setEDIHeader() throws Exception
	{
		if(ediHeaderSettings != null)
		{
			BelugaDefinitionUtil dutil = new BelugaDefinitionUtil();
			dutil.getXmlElement(xml.xe, ediHeaderSettings);			
		}		
	}

	/**
	 * X12 is checked first and needs isX12 to be exactly "true" plus an X12 envelope, giving
	 * ST/SE/GE. Otherwise the EDIFACT test gives UNH/UNT/UNZ, and if neither matches the data is
	 * left unchanged.
	 */
	public void setEDITxnInfo() throws Exception
	{
		if(ediHeaderSettings != null)
		{
			if(ediHeaderSettings.isX12 != null && ediHeaderSettings.isX12.equals("true") && ediHeaderSettings.x12Envelop != null)
			{
				resetTxnControlNumber(xml.xe,"ST","SE","GE");
			}else if(ediHeaderSettings.isEdifact != null && ediHeaderSettings.isEdifact.equals("true") && ediHeaderSettings.edifactEnvelop != null)
			{
				resetTxnControlNumber(xml.xe,"UNH","UNT","UNZ");
			}
		}
	}
	
	/**
	 * Lives on the instance and is never reset, so numbering continues across repeated calls on
	 * the same object.
	 */
	private int txnSequence = 0;
	/**
	 * Depth-first walk over the data tree: each child is judged by the tag of its fatherInstance
	 * and then descended into, so transaction starts are numbered in document order.
	 */
	private void resetTxnControlNumber(XmlElement xmldata, String txnTagStart, String txnTagEnd, String txnCountUpdateTag)
	{
		for(int i=0; xmldata != null && xmldata.list != null && i < xmldata.list.size(); i++)
		{
			XmlElement _xe = xmldata.list.get(i);
			
			if(_xe.fatherInstance != null)
			{
				if(_xe.fatherInstance.isTransactionEnvelope)
				{
					// This return leaves only the current call; callers higher in the recursion go
					// on scanning their remaining children.
					if(_xe.fatherInstance.isFailOnValidation) //stop when the transaction envelope failed validation
						return; 
				}
				if(_xe.fatherInstance.uifTagName != null && _xe.fatherInstance.uifTagName.equals(txnTagStart))
				{
					String currentTxnSeqVal = "";
					if(_xe.val != null && _xe.val.startsWith("%TXN_CTRL_NUM_START%"))
					{
						txnSequence = txnSequence+1;
						
						// Example: the seventh start gives "0007", and the whole value becomes
						// "%GROUP_CTRL_NUM_IN_TXN%0007", so any text after the start marker is
						// dropped.
						currentTxnSeqVal = String.format("%04d", txnSequence); //TODO - 4 is hard code, may need set it by config
						
						_xe.val = "%GROUP_CTRL_NUM_IN_TXN%" + currentTxnSeqVal;	
					}else if(_xe.val != null && _xe.val.indexOf("%TXN_COUNT%") >= 0) 
					{
						txnSequence = txnSequence+1;
						
						currentTxnSeqVal = txnSequence + "";
						_xe.val = _xe.val.replace("%TXN_COUNT%", currentTxnSeqVal);
					}else if(_xe.val != null && _xe.val.indexOf("%TXN_COUNT_FORMAT%") >= 0)
					{
						// "%TXN_COUNT_FORMAT%" does not contain "%TXN_COUNT%", because an
						// underscore follows COUNT, so this branch cannot be captured by the
						// previous one.
						txnSequence = txnSequence+1;
						
						String outputVal = txnSequence + "";
						if(ediHeaderSettings != null)
						{
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCount))
							{
								outputVal = String.format(ediHeaderSettings.formatStringTxnCount, txnSequence);
							}
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCountMaxLength))
							{
								int maxLen = 0;
								try{
									maxLen = Integer.parseInt(ediHeaderSettings.formatStringTxnCountMaxLength);
								}catch(Exception ee){}
								// Keeps the rightmost maxLen characters. Pattern "%06d" with
								// counter 12 gives "000012", and a max length of 4 cuts it to
								// "0012"; an unparsable or zero max length leaves the value whole.
								if(outputVal.length() > maxLen && maxLen > 0)
								{
									outputVal = outputVal.substring(outputVal.length()-maxLen);
								}
							}
						}
						currentTxnSeqVal = outputVal;
						
						_xe.val = _xe.val.replace("%TXN_COUNT_FORMAT%", currentTxnSeqVal);
					}
					// Any start-tag substitution makes this value non-empty. The loop climbs at
					// most ten fatherInstance steps to find the enclosing transaction envelope,
					// whose fields then receive the same value.
					if(currentTxnSeqVal != null && currentTxnSeqVal.length() > 0)
					{ //TODO - set all simple field info in txn loop use txn sequence value, use for composite is not right, it should be component sequence.
						XmlElement txnEnvelopInstance = _xe.fatherInstance;
						int ii = 0;
						while(txnEnvelopInstance != null && ii < 10 && ! txnEnvelopInstance.isTransactionEnvelope)
						{
							txnEnvelopInstance = txnEnvelopInstance.fatherInstance;
							ii++;
						}
						if(txnEnvelopInstance != null && txnEnvelopInstance.isTransactionEnvelope)
						{
							setBodyFieldTxnSeqSetting(txnEnvelopInstance, currentTxnSeqVal, 1);
						}
					}
				}
				// The end tag reuses the counter without incrementing it, so the trailer repeats
				// the most recent start number; for example, SE gets "%GROUP_CTRL_NUM_IN_TXN%0007"
				// right after ST did.
				if(_xe.fatherInstance.uifTagName != null && _xe.fatherInstance.uifTagName.equals(txnTagEnd) && _xe.val != null)
				{
					if(_xe.val.startsWith("%TXN_CTRL_NUM_END%"))
					{	
						_xe.val = "%GROUP_CTRL_NUM_IN_TXN%"+String.format("%04d", txnSequence);
					}else if(_xe.val != null && _xe.val.indexOf("%TXN_COUNT%") >= 0)
					{
						_xe.val = _xe.val.replace("%TXN_COUNT%", txnSequence+"");
					}else if(_xe.val != null && _xe.val.indexOf("%TXN_COUNT_FORMAT%") >= 0)
					{
						// Same formatting and right-truncation as the start-tag branch, applied to
						// the unchanged counter.
						String outputVal = txnSequence + "";
						if(ediHeaderSettings != null)
						{
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCount))
							{
								outputVal = String.format(ediHeaderSettings.formatStringTxnCount, txnSequence);
							}
							if(DataUtil.isNotEmpty(ediHeaderSettings.formatStringTxnCountMaxLength))
							{
								int maxLen = 0;
								try{
									maxLen = Integer.parseInt(ediHeaderSettings.formatStringTxnCountMaxLength);
								}catch(Exception ee){}
								if(outputVal.length() > maxLen && maxLen > 0)
								{
									outputVal = outputVal.substring(outputVal.length()-maxLen);
								}
							}
						}
						
						_xe.val = _xe.val.replace("%TXN_COUNT_FORMAT%", outputVal);
					}
				}				
				
				//update the transaction count field at the footer tag
				if(txnCountUpdateTag != null && _xe.fatherInstance.uifTagName != null && _xe.fatherInstance.uifTagName.equals(txnCountUpdateTag) 
						&& _xe.val != null && _xe.val.startsWith("%TXN_COUNT%"))
				{
					// A footer value starting with %TXN_COUNT% is replaced entirely, not just the
					// marker.
					if(xml != null && xml.ediResult != null)
					{
						//use the count of successful transactions when a process result is available
						_xe.val = xml.ediResult.txnSuccessCount + ""; 
					}else
					{
						_xe.val = txnSequence+"";
					}
				}
				
			}
			
			// Called for every child whether or not it matched, so placeholders at any depth are
			// reached.
			resetTxnControlNumber(_xe, txnTagStart, txnTagEnd, txnCountUpdateTag);
		}
	}
	
	/**
	 * Replaces both placeholders with the already formatted value in each leaf that
	 * XMLUtil.isBOConfigSettingField accepts; elements with children are descended instead of
	 * checked, and recursion stops beyond depth 10.
	 */
	private void setBodyFieldTxnSeqSetting(XmlElement xmldata, String currentTxnSeqVal, int loopDeepLevel) {
		
		if(xmldata == null || loopDeepLevel > 10) return ;
		
		for(int ik=0; xmldata != null && xmldata.list != null && ik < xmldata.list.size(); ik++)
		{
			XmlElement _xe = xmldata.list.get(ik);
			
			if(_xe.list != null && _xe.list.size() > 0)
			{
				setBodyFieldTxnSeqSetting(_xe,currentTxnSeqVal, loopDeepLevel+1);
			}else if(_xe.val != null && 
						XMLUtil.isBOConfigSettingField(_xe)
					)
			{
				_xe.val = _xe.val.replace("%TXN_COUNT_FORMAT%", currentTxnSeqVal);
				_xe.val = _xe.val.replace("%TXN_COUNT%", currentTxnSeqVal);					
			}
		}
	
	}
		
	public void parseXMLFile() throws Exception
	{
		// Needs component from loadConfig and xml from setXMLFile.
		component.addConfigInfoToXmlElement(component, xml.xe, xml);
		
		if(xml.hasFatalInvalidData())
		{
			BelugaApiUtil apiUtil = new BelugaApiUtil();
			// All invalid-data details are joined into a single exception message.
			throw new ValidationException(apiUtil.getInvalidInfoToSingleString(xml.getEDIProcessResult()));
		}
	}


	public void toEDIString(StringBuilder sb) throws Exception {

		// The body is written first and the UNA prefix is inserted at index 0 afterwards, so it
		// precedes everything in sb, including text sb held before the call.
		xml.xe.toEDIString(sb);

		
		// Only a non-empty UNA from the JSON settings is prefixed, and the record delimiter
		// follows it.
		if(ediHeaderSettings != null 
			&& ediHeaderSettings.getEdifactUna() != null && ediHeaderSettings.getEdifactUna().length() > 0){
			sb.insert(0, ediHeaderSettings.getEdifactUna()+this.recordDelimiter);
		}
	}
	
	/**
	 * Delegates to the component, so it requires loadConfig first.
	 */
	@Override
	public String toString()
	{
		return component.toString();
	}


	/**
	 * Parse XML definition to set up main structure of file configuration
	 * @param filePath : the config xml definition
	 * @param specialConfigJsonStr
	 */
	public void loadConfig(String filePath, String specialConfigJsonStr) throws Exception
	{
		// When this parse yields null, every setting below comes from the definition attributes.
		BelugaDefinitionJsonSettings specialConfigs = JsonUtil.loadDefinitionConfigs(specialConfigJsonStr);
		
		
		// Reads the definition file and shadows the field xml, which keeps holding the data
		// document.
		FileReaderXML xml = new FileReaderXML(filePath, true);

		if(specialConfigs != null)
		{
			ediHeaderSettings = specialConfigs;
		}
		
		if(specialConfigs != null && specialConfigs.recordDelimiter != null)
		{
			recordDelimiter = specialConfigs.recordDelimiter;
		}else
		{
			recordDelimiter = xml.xe.getAttributeVal("RecordDelimiter");
		}
		// Decoding applies to whichever source supplied the delimiter.
		recordDelimiter = DataUtil.decodeDelimiter(recordDelimiter);
		
		
		String needSplit = xml.xe.getAttributeVal("FileRecordSplitByPositional");
		// Splitting needs "true" or "1" plus a non-blank length, and Integer.parseInt throws on a
		// non-numeric length. If splitting is requested with a blank length, the file stays
		// non-positional and no default delimiter is applied.
		if(needSplit != null && (needSplit.equals("true") || needSplit.equals("1")))
		{
			String splitLen = xml.xe.getAttributeVal("FileRecordSplitLength");
			if(splitLen != null && splitLen.trim().length() > 0)
			{
				this.isPositionalRecordFile = true;
				RecordFixedLength = Integer.parseInt(splitLen);
			}
		}else
		{
			// The CR LF default applies only on the non-positional path.
			if(recordDelimiter == null || recordDelimiter.length() == 0)
			{
				recordDelimiter = "\r\n";
			}
		}


		// The EDIFACT and X12 flags come only from definition attributes, never from the JSON
		// settings.
		String strIsEdifact = xml.xe.getAttributeVal("isEdifact");
		if(!DataUtil.isEmpty(strIsEdifact) && strIsEdifact.equals("true"))
		{
			isEdifact = true;
		}

		String strIsX12 = xml.xe.getAttributeVal("isX12");
		if(!DataUtil.isEmpty(strIsX12) && strIsX12.equals("true"))
		{
			isX12 = true;
		}

		if(specialConfigs != null && specialConfigs.elementDelimiter != null)
		{
			elementDelimiter = specialConfigs.elementDelimiter;
		}else
		{
			elementDelimiter = xml.xe.getAttributeVal("ElementDelimiter");
		}
		elementDelimiter = DataUtil.decodeDelimiter(elementDelimiter);
		
		if(specialConfigs != null && specialConfigs.subElementDelimiter != null)
		{
			subElementDelimiter = specialConfigs.subElementDelimiter;
		}else
		{
			subElementDelimiter = xml.xe.getAttributeVal("SubElementDelimiter");
		}
		subElementDelimiter = DataUtil.decodeDelimiter(subElementDelimiter);
		// For X12, a non-empty ISA I15_16 from the JSON settings beats both other sources and
		// skips decodeDelimiter.
		if(isX12 && specialConfigs != null && specialConfigs.x12Envelop != null
			&& specialConfigs.x12Envelop.isa != null && DataUtil.isNotEmpty(specialConfigs.x12Envelop.isa.I15_16)
		)
		{
			subElementDelimiter = specialConfigs.x12Envelop.isa.I15_16;
		}
		
		// The definition value is hex-decoded, and a non-empty JSON value replaces it and is
		// decoded the same way. For the delimiters, by contrast, any non-null JSON value wins,
		// even an empty one.
		x12ReplacementChar = xml.xe.getAttributeVal("X12ReplacementChar");
		x12ReplacementChar = DataUtil.decodeHex(x12ReplacementChar);
		//the JSON settings override the definition file value
		if(specialConfigs != null && DataUtil.isNotEmpty(specialConfigs.x12ReplacementChar))
		{
			x12ReplacementChar = specialConfigs.x12ReplacementChar;
			x12ReplacementChar = DataUtil.decodeHex(x12ReplacementChar);
		}

		String strSuppressEmpty = null;
		if(specialConfigs != null && specialConfigs.isSuppressEmptyNodes != null)
		{
			strSuppressEmpty = specialConfigs.isSuppressEmptyNodes;
		}else
		{
			strSuppressEmpty = xml.xe.getAttributeVal("isSuppressEmptyNodes");
		}
		if(!DataUtil.isEmpty(strSuppressEmpty) && strSuppressEmpty.equals("true"))
		{
			isSuppressEmptyNodes = true;
		}


		// Any JSON value other than "true", ignoring case, turns right trimming off.
		if(specialConfigs != null && specialConfigs.isFieldValueTrimRightSpace != null)
		{
			if(specialConfigs.isFieldValueTrimRightSpace.equalsIgnoreCase("true"))
			{
				isFieldValueTrimRightSpace = true;
			}else
			{
				isFieldValueTrimRightSpace = false;
			}
		}else
		{
			String strIsTrimRightSpace = xml.xe.getAttributeVal("isFieldValueTrimRightSpace");
			if(DataUtil.isNotEmpty(strIsTrimRightSpace) && strIsTrimRightSpace.equalsIgnoreCase("true"))
			{
				isFieldValueTrimRightSpace = true;
			}else
			{
				isFieldValueTrimRightSpace = false;
			}
		}		
		// Leading trimming can only be switched on here, never off, so it keeps its false default
		// unless some source says "true".
		if(specialConfigs != null && specialConfigs.isFieldValueTrimLeadingSpace != null)
		{
			if(specialConfigs.isFieldValueTrimLeadingSpace.equalsIgnoreCase("true"))
			{
				this.isFieldValueTrimLeadingSpace = true;
			}
		}else
		{
			String strIsTrimLeadingSpace = xml.xe.getAttributeVal("isFieldValueTrimLeadingSpace");
			if(DataUtil.isNotEmpty(strIsTrimLeadingSpace) && strIsTrimLeadingSpace.equalsIgnoreCase("true"))
			{
				this.isFieldValueTrimLeadingSpace = true;
			}
		}
		
		
		if(specialConfigs != null && specialConfigs.escapeChar != null)
		{
			escapeChar = specialConfigs.escapeChar;
		}else
		{
			escapeChar = xml.xe.getAttributeVal("EscapeChar");
		}
		
		// The codepage has no JSON override.
		codepage = xml.xe.getAttributeVal("Codepage");
		
		
		String elementType = null;
		if(specialConfigs != null && specialConfigs.elementType != null)
		{
			elementType = specialConfigs.elementType;
		}else
		{
			elementType = xml.xe.getAttributeVal("ElementType");
		}
		
		// Rejecting an empty type here means the checks below never see null.
		if(DataUtil.isEmpty(elementType))
		{
			throw new Exception("ElementType is empty, pls validate the definition.");
		}
		if(elementType.equals("delimited") && (elementDelimiter == null || elementDelimiter.length() == 0))
		{
			throw new Exception("Can't find out ElementDelimiter in delimited parser definition.");
		}
		// Positional definitions carry an empty element delimiter into the component, even if one
		// was configured.
		if(!elementType.equals("delimited")) //non-delimited definitions use no element delimiter
		{
			elementDelimiter = ""; 
		}

		//Create components for parsing file
		component = new ComponentXML2EDI();
		component.idepth = 1;
		component.iPositionSeqInGroup = 1;
		// Any element type other than "delimited" is treated as positional.
		component.isPostional = (elementType != null && !elementType.equals("delimited"));
		component.recordDelimiter = recordDelimiter;
		component.elementDelimiter = elementDelimiter;
		component.subElementDelimiter = subElementDelimiter;
		component.codepage = codepage;
		
		component.isEdifact = this.isEdifact;
		component.isX12 = this.isX12;
		component.x12ReplacementChar = this.x12ReplacementChar;
		
		component.escapeChar = escapeChar;
		
		component.isTrimRightSpace = this.isFieldValueTrimRightSpace;
		component.isTrimLeadingSpace = this.isFieldValueTrimLeadingSpace;
		
		component.isSuppressEmptyNodes = isSuppressEmptyNodes;
		//set uif structure file config to all children
		component.setDefinitionFile(xml.xe.list.get(0));
	}

}
