/*
 * Models one animation trigger condition (a PresentationML p:cond element) and converts it in both
 * directions between XML and object form. The reader constructor reads the delay and evt
 * attributes from the current element, then scans its children for a runtime node (rtn), a target
 * element (tgtEl) and a time node id (tn) until the closing p:cond. toString rebuilds the element
 * from the same fields and omits each part still at its sentinel value. clone copies the target
 * deeply and the other fields by value or reference.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class TimeCondition 
{
	/**
	 * Stays null unless a tgtEl child holding a known target kind was parsed or setTarget was
	 * called; toString then writes no tgtEl.
	 */
	private Target target;
	private TriggerRuntimeNode runtimeNode;
	/**
	 * -1 means no tn child was read; toString writes p:tn only for values above -1.
	 */
	private long timeNodeID;
	/**
	 * -2 means unset, -1 means "indefinite" and values of 0 or more are a literal delay; toString
	 * maps these three cases back to XML.
	 */
	private long delay;
	private TriggerEvent evt;
	
	public TimeCondition()
	{
		runtimeNode = TriggerRuntimeNode.NONE;
		timeNodeID = -1;
		delay = -2;
		evt = TriggerEvent.NONE;
	}
	
	/**
	 * The reader must sit on the p:cond start element, because parse reads that element's
	 * attributes before it advances.
	 */
	TimeCondition(InternalXMLStreamReader reader) throws XMLStreamException
	{		
		runtimeNode = TriggerRuntimeNode.NONE;
		timeNodeID = -1;
		delay = -2;
		evt = TriggerEvent.NONE;
		
		parse(reader);
	}
	
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException
	{
		// Both attributes are read before any next() call, since they belong to the element the
		// reader is on now.
		String text = reader.get().getAttributeValue(null, "delay");
		String text2 = reader.get().getAttributeValue(null, "evt");
		
		if (text != null && text.length() > 0)
		{
			// "indefinite" maps to -1 and any other text goes to Long.parseLong, so "500" gives
			// 500; text that is not a number throws NumberFormatException out of the constructor.
			if (text.equals("indefinite"))
			{
				delay = -1;
			}
			else
			{
				delay = Long.parseLong(text);
			}		
		}
		
		if (text2 != null && text2.length() > 0)
		{
			evt = PresentationEnumUtil.parseTriggerEvent(text2);
		}
		
		while(true)
		{
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("rtn") && reader.get().getNamespaceURI().equals(Util.P))
			{
				text = reader.get().getAttributeValue(null, "val");
				
				if (text != null && text.length() > 0)
				{
					runtimeNode = PresentationEnumUtil.parseTriggerRuntimeNode(text);
				}
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("tgtEl") && reader.get().getNamespaceURI().equals(Util.P))
			{
				// Each recognised target kind replaces the one before it, so the last one wins;
				// the loop stops on the closing tgtEl, and the outer loop then steps past it.
				while(true)
				{
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("inkTgt") && reader.get().getNamespaceURI().equals(Util.P))
					{
						target = new InkTarget(reader);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("spTgt") && reader.get().getNamespaceURI().equals(Util.P))
					{
						target = new ShapeTarget(reader);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sldTgt") && reader.get().getNamespaceURI().equals(Util.P))
					{
						target = new SlideTarget(reader);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sndTgt") && reader.get().getNamespaceURI().equals(Util.P))
					{
						target = new SoundTarget(reader);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("tgtEl") && reader.get().getNamespaceURI().equals(Util.P))
					{
						break;
					}
					
					reader.get().next();
				}
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("tn") && reader.get().getNamespaceURI().equals(Util.P))
			{
				text = reader.get().getAttributeValue(null, "val");
				
				if (text != null && text.length() > 0)
				{
					timeNodeID = Long.parseLong(text);
				}
			}
			
			// This is the only exit, so the scan ends only at a closing p:cond in the P namespace.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cond") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			
			reader.get().next();
		}
	}	
	
	/**
	 * The target is copied with its own clone; the enum values are shared, which is fine because
	 * enum constants are single instances.
	 */
	public TimeCondition clone()
	{
		TimeCondition copy = new TimeCondition();
		copy.runtimeNode = runtimeNode;
		
		if (target != null)
		{
			copy.target = target.clone();
		}
		
		copy.timeNodeID = timeNodeID;
		copy.delay = delay;
		copy.evt = evt;
		
		return copy;
	}
	
	public String toString()
	{
		String temp = "";
		String str = "";
		
		if (evt != TriggerEvent.NONE)
		{
			temp += " evt=\"" + PresentationEnumUtil.formatTriggerEvent(evt) + "\"";
		}
		
		// Unset (-2) writes no delay attribute, -1 writes "indefinite", and 0 or more writes the
		// number, so delay 500 gives delay="500".
		if (delay == -1)
		{
			temp += " delay=\"indefinite\"";
		}	
		else if (delay > -1)
		{
			temp += " delay=\"" + delay + "\"";
		}		
		
		temp = "<p:cond" + temp + ">";
		
		if (target != null)
		{
			temp += "<p:tgtEl>";
			temp += target.toString();
			temp += "</p:tgtEl>";
		}
		
		if (timeNodeID > -1)
		{
			temp += "<p:tn val=\"" + timeNodeID + "\"/>";
		}
		
		// rtn is always written after tgtEl and tn, whatever order the children had in the parsed
		// input.
		str = temp;
		
		if (runtimeNode != TriggerRuntimeNode.NONE)
		{
			str += "<p:rtn val=\"" + PresentationEnumUtil.formatTriggerRuntimeNode(runtimeNode) + "\"/>";
		}
		
		str += "</p:cond>";
		
		return str;
	}
	
	public TriggerRuntimeNode getRuntimeNode()
	{
		return runtimeNode;
	}
	
	public void setRuntimeNode(TriggerRuntimeNode runtimeNode)
	{
		this.runtimeNode = runtimeNode;
	}
	
	public Target getTarget()
	{
		return target;
	}
	
	public void setTarget(Target target)
	{
		this.target = target;
	}
	
	public long getTimeNodeID()
	{
		return timeNodeID;
	}
	
	public void setTimeNodeID(long id)
	{
		this.timeNodeID = id;
	}
	
	public long getDelay()
	{
		return delay;
	}
	
	public void setDelay(long delay)
	{
		this.delay = delay;
	}
	
	public TriggerEvent getEvent()
	{
		return evt;
	}
	
	public void setEvent(TriggerEvent evt)
	{
		this.evt = evt;
	}
	
}
