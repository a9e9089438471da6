/*
 * Models the p:endSync condition of an animation time node: an optional trigger event and delay,
 * plus optional children naming a target, a time node id and a runtime node. readElement reads the
 * two attributes and then walks the stream. A p:tgtEl child is scanned in a nested loop that picks
 * one of four target kinds, while p:tn and p:rtn supply their val attributes. Each field starts at
 * a sentinel, and toString writes only the parts whose sentinel has been replaced.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class EndSync 
{
	/**
	 * NONE here, and the -1, -2 and NONE defaults below, are the not-set markers toString tests
	 * before writing each part.
	 */
	private TriggerRuntimeNode runtimeNode = TriggerRuntimeNode.NONE;
	private Target target;
	private long timeNodeID = -1;
	/**
	 * -2 means no delay attribute, -1 stands for indefinite, and 0 or more is a parsed numeric
	 * delay.
	 */
	private long delay = -2;
	private TriggerEvent event = TriggerEvent.NONE;
	
	public EndSync()
	{
	}
	
	EndSync(InternalXMLStreamReader reader) throws XMLStreamException
	{
		readElement(reader);
	}
	
	private void readElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String delayString = reader.get().getAttributeValue(null, "delay");
		String eventString = reader.get().getAttributeValue(null, "evt");
		
		if (delayString != null && delayString.length() > 0) 
		{
			// The literal indefinite is mapped to -1 before any parsing; other non-numeric text
			// makes Long.parseLong throw NumberFormatException.
			if (delayString.equals("indefinite")) 
			{
				delay = -1;
			}
			else
			{
				delay = Long.parseLong(delayString);
			}
		}
		
		if (eventString != null && eventString.length() > 0) 
		{
			event = PresentationEnumUtil.parseTriggerEvent(eventString);
		}
		
		while (true)
		{
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("rtn") && reader.get().getNamespaceURI().equals(Util.P))
			{
				String runtimeNodeString = reader.get().getAttributeValue(null, "val");
				
				if (runtimeNodeString != null && runtimeNodeString.length() > 0) 
				{
					runtimeNode = PresentationEnumUtil.parseTriggerRuntimeNode(runtimeNodeString);
				}
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("tgtEl") && reader.get().getNamespaceURI().equals(Util.P))
			{
				// Scans inside p:tgtEl until its end tag; if several target children appear, the
				// last one read replaces the earlier ones.
				while (true)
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
					
					// After a target constructor returns, this check sees the event it left the
					// reader at; breaking leaves the cursor on the p:tgtEl end tag, which the
					// outer loop then advances past.
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("tgtEl") && reader.get().getNamespaceURI().equals(Util.P))
					{
						break;
					}
					
					reader.get().next();
				}
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("tn") && reader.get().getNamespaceURI().equals(Util.P))
			{
				String timeNodeIDString = reader.get().getAttributeValue(null, "val");
				
				if (timeNodeIDString != null && timeNodeIDString.length() > 0) 
				{
					// A negative id is stored but never written, since toString emits p:tn only
					// for 0 or more.
					timeNodeID = Long.parseLong(timeNodeIDString);
				}
			}
			
			// Stops on p:endSync's end tag without consuming it.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("endSync") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public EndSync clone()
	{
		EndSync newEndSync = new EndSync();
		newEndSync.runtimeNode = runtimeNode;
		
		if (target != null) 
		{
			// The target is copied through its own clone; enums and numbers are copied directly.
			newEndSync.target = target.clone();
		}
		
		newEndSync.timeNodeID = timeNodeID;
		newEndSync.delay = delay;
		newEndSync.event = event;
		
		return newEndSync;
	}
	
	public String toString()
	{
		String attributes = "";
		
		if (event != TriggerEvent.NONE) 
		{
			attributes += " evt=\"" + PresentationEnumUtil.formatTriggerEvent(event) + "\"";
		}

		// Example: delay -1 writes delay="indefinite", 500 writes delay="500", and -2 or any value
		// below -1 writes nothing.
		if (delay == -1) 
		{
			attributes += " delay=\"" + "indefinite" + "\"";
		}
		else if (delay > -1) 
		{
			attributes += " delay=\"" + delay + "\"";
		}
		
		// Children are written in the order tgtEl, tn, rtn, whatever order they were read in.
		String outputString = "<p:endSync" + attributes + ">";
	
		if (target != null) 
		{
			outputString += "<p:tgtEl>" + target.toString() + "</p:tgtEl>";
		}

		if (timeNodeID > -1) 
		{
			outputString += "<p:tn val=\"" + timeNodeID + "\"/>";
		}

		if (runtimeNode != TriggerRuntimeNode.NONE) 
		{
			outputString += "<p:rtn val=\"" + PresentationEnumUtil.formatTriggerRuntimeNode(runtimeNode) + "\"/>";
		}
	
		outputString += "</p:endSync>";
		
		return outputString;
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

	public void setTimeNodeID(long timeNodeID) 
	{
		this.timeNodeID = timeNodeID;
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
		return event;
	}

	public void setEvent(TriggerEvent event) 
	{
		this.event = event;
	}
}
