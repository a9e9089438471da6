/*
 * Holds the shared settings of a presentation animation behavior (the p:cBhvr element): how its
 * value accumulates, adds and overrides, its from, to and by values, the target it acts on, the
 * attribute names it animates and its timing node. The package-private constructor reads one cBhvr
 * element from a stream reader placed on its start tag. It takes the attributes first, then walks
 * the child elements until the matching end tag. toString writes the same element back, and clone
 * gives a copy for editing. Enum settings use NONE as the unset state, and both reading and
 * writing treat NONE as an absent attribute.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

import java.util.ArrayList;
import java.util.List;

public class CommonBehavior 
{
	/**
	 * Starts as an empty array rather than null, so an element with no attrNameLst yields zero
	 * attributes. setAttributes may still store null, and toString and clone both check for that.
	 */
	private Attribute[] attributes = new Attribute[0];
	/**
	 * Never null in instances built here: both constructors create one and there is no setter.
	 * clone and toString rely on this and call it without a check.
	 */
	private CommonTimeNodeProperties commonTimeNodeProperties;
	/**
	 * Null when the element has no tgtEl; otherwise the last inkTgt, spTgt, sldTgt or sndTgt found
	 * inside it.
	 */
	private Target target;
	private BehaviorAccumulateType accumulate;
	private BehaviorAdditiveType additive;
	/**
	 * by, from, to and rctx are kept as raw strings. An attribute that is present but empty is
	 * stored as an empty string and written back. An absent one stays null and is left out of the
	 * output.
	 */
	private String by;
	private String from;
	private BehaviorOverrideType override;	
	private String runtimeContext;
	private String to;
	private BehaviorTransformType transform;
	
	/**
	 * Blank starting point with every enum setting at NONE and no target or strings; clone builds
	 * on it and then overwrites the fields.
	 */
	public CommonBehavior()
	{
		this.commonTimeNodeProperties = new CommonTimeNodeProperties();
		accumulate = BehaviorAccumulateType.NONE;
		additive = BehaviorAdditiveType.NONE;
		override = BehaviorOverrideType.NONE;
		transform = BehaviorTransformType.NONE;		
	}	
	
	/**
	 * The reader must sit on the cBhvr start tag, because parseXml reads attributes from the
	 * current event before moving. The defaults are set first so that attributes missing from the
	 * XML keep NONE.
	 */
	CommonBehavior(InternalXMLStreamReader parser) throws XMLStreamException
	{
		commonTimeNodeProperties = new CommonTimeNodeProperties();
		accumulate = BehaviorAccumulateType.NONE;
		additive = BehaviorAdditiveType.NONE;
		override = BehaviorOverrideType.NONE;
		transform = BehaviorTransformType.NONE;	
		
		parseXml(parser);
	}
	
	/**
	 * On return the reader sits on the cBhvr end tag, not past it, so the caller's own loop still
	 * sees that end event.
	 */
	private void parseXml(InternalXMLStreamReader parser) throws XMLStreamException
	{
		by = parser.get().getAttributeValue(null, "by");
		from = parser.get().getAttributeValue(null, "from");
		runtimeContext = parser.get().getAttributeValue(null, "rctx");
		to = parser.get().getAttributeValue(null, "to");
		
		String accumulateValue = parser.get().getAttributeValue(null, "accumulate");
		String additiveValue = parser.get().getAttributeValue(null, "additive");
		String overrideValue = parser.get().getAttributeValue(null, "override");
		String transformValue = parser.get().getAttributeValue(null, "xfrmType");
		
		// Empty or absent enum attributes are skipped so the NONE default from the constructor
		// survives. For example, accumulate="" leaves accumulate at NONE.
		if (accumulateValue != null && accumulateValue.length() > 0)
		{
			accumulate = PresentationEnumUtil.parseBehaviorAccumulateType(accumulateValue);
		}
		
		if (additiveValue != null && additiveValue.length() > 0)
		{
			additive = PresentationEnumUtil.parseBehaviorAdditiveType(additiveValue);
		}
		
		if (overrideValue != null && overrideValue.length() > 0)
		{
			override = PresentationEnumUtil.parseBehaviorOverrideType(overrideValue);			
		}
		
		if (transformValue != null && transformValue.length() > 0)
		{
			transform = PresentationEnumUtil.parseBehaviorTransformType(transformValue);			
		}					
		
		// Child elements may arrive in any order. Each branch handles one child, and the end check
		// below runs after every event, including the end tags that the nested loops stop on.
		while (true)
		{	
			if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("attrNameLst") && parser.get().getNamespaceURI().equals(Util.P))
			{
				// Collected in a list because the count is unknown until the closing attrNameLst.
				// A later attrNameLst in the same behavior replaces the array rather than
				// extending it.
				List<Attribute> attributeList = new ArrayList<Attribute>();

				while (true) 
				{
					if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("attrName") && parser.get().getNamespaceURI().equals(Util.P))
					{
						// getElementText leaves the reader on this attrName's end tag, so the
						// next() below moves on to the following sibling.
						String attributeValue = parser.get().getElementText();
						
						// Blank attrName entries are dropped, so the array can be shorter than the
						// number of attrName elements read.
						if (attributeValue != null && attributeValue.length() > 0)
						{
							Attribute newValue = PresentationEnumUtil.parseAttribute(attributeValue);
							attributeList.add(newValue);
						}
					}

					if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("attrNameLst") && parser.get().getNamespaceURI().equals(Util.P))
					{
						break;
					}																
					
					parser.get().next();
				}
				
				// Copied one element at a time into an exact-size array; for example, two parsed
				// names give attributes.length 2.
				attributes = new Attribute[attributeList.size()];
				
				for (int i = 0; i < attributes.length; i++)
				{
					attributes[i] = attributeList.get(i);
				}
			}
			else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("cTn") && parser.get().getNamespaceURI().equals(Util.P))
			{
				commonTimeNodeProperties = new CommonTimeNodeProperties(parser);
			}
			else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("tgtEl") && parser.get().getNamespaceURI().equals(Util.P))
			{
				// Scans until the closing tgtEl. If several target kinds appear, each assignment
				// replaces the one before, so only the last is kept.
				while (true)
				{
					if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("inkTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new InkTarget(parser);							
					}
					else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("spTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new ShapeTarget(parser);							
					}
					else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("sldTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new SlideTarget(parser);							
					}
					else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("sndTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new SoundTarget(parser);							
					}
					
					if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("tgtEl") && parser.get().getNamespaceURI().equals(Util.P))
					{
						break;
					}
					
					parser.get().next();
				}
			}
			
			// Checked after the child branches so the loop stops on the cBhvr end tag without
			// calling next() past it.
			if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("cBhvr") && parser.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			
			parser.get().next();
		}
	}
	
	@Override
	public CommonBehavior clone() 
	{
		CommonBehavior clonedCommonBehavior = new CommonBehavior();
		
		// The array reference itself is shared, so the clone and the original see the same
		// Attribute elements. Replacing the whole array through setAttributes on one leaves the
		// other untouched. A null array leaves the clone with its empty default.
		if (attributes != null)
		{
			clonedCommonBehavior.attributes = this.attributes;
		}
		
		// The timing node and target are cloned, so edits to them in the copy do not reach the
		// original. Enum and String fields are immutable and are assigned directly.
		clonedCommonBehavior.commonTimeNodeProperties = commonTimeNodeProperties.clone();
		
		if (target != null)
		{
			clonedCommonBehavior.target = target.clone();
		}
		
		clonedCommonBehavior.accumulate = accumulate;
		clonedCommonBehavior.additive = additive;
		clonedCommonBehavior.by = by;
		clonedCommonBehavior.from = from;
		clonedCommonBehavior.override = override;
		clonedCommonBehavior.runtimeContext = runtimeContext;
		clonedCommonBehavior.to = to;
		clonedCommonBehavior.transform = transform;
		
		return clonedCommonBehavior;
	}
	
	@Override
	public String toString()
	{
		// Attribute text is built separately so override can be added last, just before the
		// closing >. The output order is additive, accumulate, xfrmType, from, to, by, rctx,
		// override.
		String xml = "";
		
		if (additive != BehaviorAdditiveType.NONE)
		{
			xml = xml + " additive=" + "\"" + PresentationEnumUtil.formatBehaviorAdditiveType(additive) + "\"";
		}
		
		if (accumulate != BehaviorAccumulateType.NONE)
		{
			xml = xml + " accumulate=" + "\"" + PresentationEnumUtil.formatBehaviorAccumulateType(accumulate) + "\"";
		}
		
		if (transform != BehaviorTransformType.NONE)
		{
			xml = xml + " xfrmType=" + "\"" + PresentationEnumUtil.formatBehaviorTransformType(transform) + "\"";
		}
		
		// String values pass through Util.encodeEscapeCharacters before quoting, while enum values
		// come straight from the PresentationEnumUtil format helpers.
		if (from != null)
		{
			xml = xml + " from=" + "\"" + Util.encodeEscapeCharacters(from) + "\"";
		}
		
		if (to != null)
		{
			xml = xml + " to=" + "\"" + Util.encodeEscapeCharacters(to) + "\"";
		}
		
		if (by != null)
		{
			xml = xml + " by=" + "\"" + Util.encodeEscapeCharacters(by) + "\"";
		}
		
		if (runtimeContext != null)
		{
			xml = xml + " rctx=" + "\"" + Util.encodeEscapeCharacters(runtimeContext) + "\"";
		}
		
		String result = "<p:cBhvr";
			
		if (override != BehaviorOverrideType.NONE)
		{
			result = result + xml + " override=" + "\"" + PresentationEnumUtil.formatBehaviorOverrideType(override) + "\"" + ">";
		}
		else
		{
			result = result + xml + ">";
		}
			
		// The timing node is written only when CommonTimeNodeProperties.isEmptyNode rejects its
		// text, so a default timing node adds nothing.
		String commonTimeNodeProperitesPropertiesString = commonTimeNodeProperties.toString();
			
		if (!CommonTimeNodeProperties.isEmptyNode(commonTimeNodeProperitesPropertiesString))
		{
			result = result + commonTimeNodeProperitesPropertiesString;
		}
		
		// Children are always written in the order cTn, tgtEl, attrNameLst, whatever order they
		// were read in.
		if (target != null)
		{
			result = result + "<p:tgtEl>";
			result = result + target.toString();
			result = result + "</p:tgtEl>";
		}
		
		// An empty or null array writes no attrNameLst, so parsing the output back gives an empty
		// array.
		if (attributes != null && attributes.length > 0)
		{
			result = result + "<p:attrNameLst>";
			
			for (int i = 0; i < attributes.length; i++)
			{
				result = result + "<p:attrName>" + PresentationEnumUtil.formatAttribute(attributes[i]) + "</p:attrName>";
			}

			result = result + "</p:attrNameLst>";
		}
			
		result = result + "</p:cBhvr>";
			
		return result;
	}
	
	/**
	 * Returns the internal array, not a copy, so changing its elements changes what toString
	 * writes.
	 */
	public Attribute[] getAttributes() 
	{
		return attributes;
	}

	public void setAttributes(Attribute[] attributes) 
	{
		this.attributes = attributes;
	}

	public CommonTimeNodeProperties getCommonTimeNodeProperties() 
	{
		return commonTimeNodeProperties;
	}
	
	public Target getTarget() 
	{
		return target;
	}

	public void setTarget(Target target) 
	{
		this.target = target;
	}

	public BehaviorAccumulateType getAccumulate() 
	{
		return accumulate;
	}

	public void setAccumulate(BehaviorAccumulateType accumulate) 
	{
		this.accumulate = accumulate;
	}

	public BehaviorAdditiveType getAdditive() 
	{
		return additive;
	}

	public void setAdditive(BehaviorAdditiveType additive) 
	{
		this.additive = additive;
	}

	public String getBy() 
	{
		return by;
	}

	public void setBy(String by) 
	{
		this.by = by;
	}

	public String getFrom() 
	{
		return from;
	}

	public void setFrom(String from) 
	{
		this.from = from;
	}

	public BehaviorOverrideType getOverride() 
	{
		return override;
	}

	public void setOverride(BehaviorOverrideType override) 
	{
		this.override = override;
	}

	public String getRuntimeContext() 
	{
		return runtimeContext;
	}

	public void setRuntimeContext(String runtimeContext) 
	{
		this.runtimeContext = runtimeContext;
	}

	public String getTo() 
	{
		return to;
	}

	public void setTo(String to) 
	{
		this.to = to;
	}

	public BehaviorTransformType getTransform() 
	{
		return transform;
	}

	public void setTransform(BehaviorTransformType transform) 
	{
		this.transform = transform;
	}	
}
