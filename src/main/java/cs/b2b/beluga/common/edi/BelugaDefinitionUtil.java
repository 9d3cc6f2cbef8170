/*
 * Adds envelope records from the settings around the root's children. X12 gets ISA and GS first
 * and GE and IEA last; EDIFACT gets UNB first and UNZ last. Header values come from the settings
 * fields by position. Each trailer takes a %TXN_COUNT% placeholder plus the matching header's
 * control value.
 */
package cs.b2b.beluga.common.edi;

import java.lang.reflect.Field;

import cs.b2b.beluga.common.filereader.XmlElement;

/**
 * Adds the interchange envelope records from the settings to the data's root element.
 */
public class BelugaDefinitionUtil
{
	public XmlElement getXmlElement(XmlElement root, BelugaDefinitionJsonSettings settings) throws Exception
	{
		if("true".equals(settings.isX12) && settings.x12Envelop != null)
		{
			BelugaDefinitionJsonSettings.X12Envelop env = settings.x12Envelop;
			// GS is inserted at 0 before ISA is, so ISA ends up first and GS second.
			root.list.add(0, newRecord(root, "GS", getValues(BelugaDefinitionJsonSettings.GS.class, env.gs)));
			root.list.add(0, newRecord(root, "ISA", getValues(BelugaDefinitionJsonSettings.ISA.class, env.isa)));
			// The IEA count is fixed at 1 because this code writes one GS group.
			root.list.add(newRecord(root, "GE", new String[]{"%TXN_COUNT%", env.gs == null ? null : env.gs.E28_06}));
			root.list.add(newRecord(root, "IEA", new String[]{"1", env.isa == null ? null : env.isa.I12_13}));
		}else if("true".equals(settings.isEdifact) && settings.edifactEnvelop != null)
		{
			BelugaDefinitionJsonSettings.UNB unb = settings.edifactEnvelop.unb;
			root.list.add(0, newRecord(root, "UNB", getValues(BelugaDefinitionJsonSettings.UNB.class, unb)));
			root.list.add(newRecord(root, "UNZ", new String[]{"%TXN_COUNT%", unb == null ? null : unb.E0020_05}));
		}
		return root;
	}

	private String[] getValues(Class<?> recordClass, Object record) throws Exception
	{
		Field[] fields = recordClass.getFields();
		String[] vals = new String[fields.length];
		for(int i=0; i < fields.length; i++)
		{
			String name = fields[i].getName();
			// getFields returns fields in no guaranteed order, so the position is taken from the
			// name: GS has eight fields, and E28_06 fills vals[5].
			int position = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
			vals[position-1] = record == null ? null : (String)fields[i].get(record);
		}
		return vals;
	}

	/**
	 * The values have no component, so they go out as they are.
	 */
	private XmlElement newRecord(XmlElement root, String tag, String[] vals)
	{
		XmlElement rec = new XmlElement();
		rec.uifTagName = tag;
		rec.isRecord = true;
		rec.component = root.component;
		rec.fatherInstance = root;
		for(int i=0; i < vals.length; i++)
		{
			XmlElement el = new XmlElement();
			el.uifTagName = tag + String.format("%02d", i+1);
			el.val = vals[i] == null ? "" : vals[i];
			el.fatherInstance = rec;
			rec.list.add(el);
		}
		return rec;
	}
}
