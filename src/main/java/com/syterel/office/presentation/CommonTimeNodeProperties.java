/*
 * Holds the shared timing settings of a presentation animation node and converts them to and from
 * a p:cTn XML element. The reader constructor first copies the attributes of the current element
 * into typed fields. It then walks the stream up to the matching cTn end tag, handing each nested
 * element to its own type's constructor and putting the results into child and sub node lists,
 * start and end condition lists, or the single endSync and iterate slots. toString writes the same
 * data back, leaving out attributes that still hold their "unset" markers. clone makes a deep copy
 * by cloning each nested object.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

import java.util.ArrayList;
import java.util.List;

public class CommonTimeNodeProperties 
{
	/**
	 * Filled from p:childTnLst in document order; each entry is one of thirteen element kinds,
	 * from anim to video, all handled as TimeNode.
	 */
	private List<TimeNode> childTimeNodes;
	private List<TimeCondition> endConditions;
	/**
	 * Null until an endSync element is read or set; toString and clone skip it while null, and a
	 * second endSync element would replace the first.
	 */
	private EndSync endSync;
	private Iterate iterate;
	private List<TimeCondition> startConditions;
	private List<TimeNode> subTimeNodes;
	/**
	 * Stored as the attribute value divided by 1000; -1 marks it unset, and toString leaves the
	 * attribute out.
	 */
	private double acceleration;
	private boolean afterEffect;
	private boolean autoReverse;
	/**
	 * Integer.MIN_VALUE marks it unset; toString writes any larger value, negatives included.
	 */
	private int buildLevel;
	private double deceleration;
	private boolean display;
	/**
	 * Uses -2 for unset and -1 for "indefinite"; values from 0 up are written as plain numbers.
	 * repeatCount and repeatDuration use the same encoding.
	 */
	private long duration;
	/**
	 * Neither constructor assigns this, so it starts as null, which toString treats as absent. The
	 * same holds for timeFilter.
	 */
	private String eventFilter;	
	private TimeNodeFillType fill;	
	/**
	 * -1 marks it unset; toString writes 0 and above. id uses the same rule.
	 */
	private long groupID;
	private long id;
	private TimeNodeMasterRelation masterRelation;
	private boolean nodePlaceholder;
	private TimeNodeType type;
	private TimeNodePresetClassType presetClass;
	/**
	 * Integer.MIN_VALUE marks it unset, the same as presetSubtype.
	 */
	private int presetID;
	private int presetSubtype;
	private long repeatCount;
	private long repeatDuration;
	private TimeNodeRestartType restart;
	/**
	 * Scaled by 1000 like acceleration, with -1 for unset, but toString sets no upper limit on it.
	 */
	private double speed;
	private TimeNodeSyncType syncBehavior;
	private String timeFilter;
			
	/**
	 * Sets every field to its unset marker and gives each list a fresh empty ArrayList. clone
	 * depends on those lists existing so it can add copies to them, and callers can fill them
	 * through the getters.
	 */
	public CommonTimeNodeProperties()
	{		
		acceleration = -1;
		afterEffect = false;
		autoReverse = false;
		buildLevel = Integer.MIN_VALUE;
		childTimeNodes = new ArrayList<TimeNode>();
		deceleration = -1;
		display = false;
		duration = -2;
		endConditions = new ArrayList<TimeCondition>();
		fill = TimeNodeFillType.NONE;
		groupID = -1;
		id = -1;
		masterRelation = TimeNodeMasterRelation.NONE;
		nodePlaceholder = false;
		startConditions = new ArrayList<TimeCondition>();
		subTimeNodes = new ArrayList<TimeNode>();
		type = TimeNodeType.NONE;
		presetClass = TimeNodePresetClassType.NONE;
		presetID = Integer.MIN_VALUE;
		presetSubtype = Integer.MIN_VALUE;	
		repeatCount = -2;	
		repeatDuration = -2;	
		restart = TimeNodeRestartType.NONE;
		speed = -1;	
		syncBehavior = TimeNodeSyncType.NONE;
	}
	
	/**
	 * Attributes are read from whatever event the reader is on, so it must be on the p:cTn start
	 * element. The assignments here match the public constructor. The boolean and string fields it
	 * leaves out already default to false and null in Java. parse then uses up the stream through
	 * the cTn end element.
	 */
	CommonTimeNodeProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		childTimeNodes = new ArrayList<TimeNode>();
		endConditions = new ArrayList<TimeCondition>();
		startConditions = new ArrayList<TimeCondition>();
		subTimeNodes = new ArrayList<TimeNode>();
		acceleration = -1;
		buildLevel = Integer.MIN_VALUE;
		deceleration = -1;
		duration = -2;	
		fill = TimeNodeFillType.NONE;
		groupID = -1;
		id = -1;
		masterRelation = TimeNodeMasterRelation.NONE;
		type = TimeNodeType.NONE;
		presetClass = TimeNodePresetClassType.NONE;
		presetID = Integer.MIN_VALUE;
		presetSubtype = Integer.MIN_VALUE;	
		repeatCount = -2;	
		repeatDuration = -2;	
		restart = TimeNodeRestartType.NONE;
		speed = -1;	
		syncBehavior = TimeNodeSyncType.NONE;
		
		parse(reader);
	}
	
	/**
	 * Reads the attributes first, then loops over events. Each recognised list element opens an
	 * inner loop that runs to its own end tag. The method returns with the reader on the p:cTn end
	 * element.
	 */
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException
	{			
		// Both filters are kept as raw text. An attribute that is present but empty is stored as
		// "", and toString writes it back as an empty attribute.
		eventFilter = reader.get().getAttributeValue(null, "evtFilter");
		timeFilter = reader.get().getAttributeValue(null, "tmFilter");		
					
		String accAttribute = reader.get().getAttributeValue(null, "accel");
		String afterEffectAttribute = reader.get().getAttributeValue(null, "afterEffect");
		String autoRevAttribute = reader.get().getAttributeValue(null, "autoRev");
		String bldLvlAttribute = reader.get().getAttributeValue(null, "bldLvl");
		String decelAttribute = reader.get().getAttributeValue(null, "decel");
		String displayAttribute = reader.get().getAttributeValue(null, "display");
		String durAttribute = reader.get().getAttributeValue(null, "dur");
		String fillAttribute = reader.get().getAttributeValue(null, "fill");
		String grpIdAttribute = reader.get().getAttributeValue(null, "grpId");
		String idAttribute = reader.get().getAttributeValue(null, "id");
		String masterRelAttribute = reader.get().getAttributeValue(null, "masterRel");
		String nodePhAttribute = reader.get().getAttributeValue(null, "nodePh");
		String nodeTypeAttribute = reader.get().getAttributeValue(null, "nodeType");
		String presetClassAttribute = reader.get().getAttributeValue(null, "presetClass");
		String presetIDAttribute = reader.get().getAttributeValue(null, "presetID");
		String presetSubtypeAttribute = reader.get().getAttributeValue(null, "presetSubtype");
		String repeatCountAttribute = reader.get().getAttributeValue(null, "repeatCount");
		String repeatDurAttribute = reader.get().getAttributeValue(null, "repeatDur");
		String restartAttribute = reader.get().getAttributeValue(null, "restart");
		String spdAttribute = reader.get().getAttributeValue(null, "spd");
		String syncBehaviorAttribute = reader.get().getAttributeValue(null, "syncBehavior");
		
		// The division is done in double, so any remainder below 1000 is kept as a fraction. For
		// example, "75000" gives 75.0 and "1500" gives 1.5. deceleration and speed are read the
		// same way.
		if (accAttribute != null && accAttribute.length() > 0)
		{
			acceleration = Integer.parseInt(accAttribute) / 1000.0;
		}
		
		// An absent or empty boolean attribute leaves the field false. Otherwise
		// PresentationEnumUtil decides the value from the text.
		if (afterEffectAttribute != null && afterEffectAttribute.length() > 0)
		{
			afterEffect = PresentationEnumUtil.parseBoolean(afterEffectAttribute);
		}
		
		if (autoRevAttribute != null && autoRevAttribute.length() > 0)
		{
			autoReverse = PresentationEnumUtil.parseBoolean(autoRevAttribute);
		}
		
		if (bldLvlAttribute != null && bldLvlAttribute.length() > 0)
		{
			// Integer.parseInt throws NumberFormatException on text that is not a number. Nothing
			// here catches it, so it escapes from the constructor, as it does for the other
			// numeric attributes.
			buildLevel = Integer.parseInt(bldLvlAttribute);
		}
		
		if (decelAttribute != null && decelAttribute.length() > 0)
		{
			deceleration = Integer.parseInt(decelAttribute) / 1000.0;
		}
		
		if (displayAttribute != null && displayAttribute.length() > 0)
		{
			display = PresentationEnumUtil.parseBoolean(displayAttribute);
		}
		
		// "indefinite" maps to -1 and any other text is parsed as a long. For example, "500" gives
		// 500, "indefinite" gives -1, and an absent attribute leaves -2.
		if (durAttribute != null && durAttribute.length() > 0)
		{
			if (durAttribute.equals("indefinite"))
			{
				duration = -1;
			}
			else
			{
				duration = Long.parseLong(durAttribute);
			}
		}
		
		// Enum attributes are converted by PresentationEnumUtil. If the attribute is absent they
		// stay NONE, which toString then leaves out.
		if (fillAttribute != null && fillAttribute.length() > 0)
		{
			fill = PresentationEnumUtil.parseTimeNodeFillType(fillAttribute);
		}
		
		if (grpIdAttribute != null && grpIdAttribute.length() > 0)
		{
			groupID = Long.parseLong(grpIdAttribute);
		}
		
		if (idAttribute != null && idAttribute.length() > 0)
		{
			id = Long.parseLong(idAttribute);
		}
		
		if (masterRelAttribute != null && masterRelAttribute.length() > 0)
		{
			masterRelation = PresentationEnumUtil.parseTimeNodeMasterRelation(masterRelAttribute);
		}
		
		if (nodePhAttribute != null && nodePhAttribute.length() > 0)
		{
			nodePlaceholder = PresentationEnumUtil.parseBoolean(nodePhAttribute);
		}
		
		if (nodeTypeAttribute != null && nodeTypeAttribute.length() > 0)
		{
			type = PresentationEnumUtil.parseTimeNodeType(nodeTypeAttribute);
		}
		
		if (presetClassAttribute != null && presetClassAttribute.length() > 0)
		{
			presetClass = PresentationEnumUtil.parseTimeNodePresetClassType(presetClassAttribute);
		}
		
		if (presetIDAttribute != null && presetIDAttribute.length() > 0)
		{
			presetID = Integer.parseInt(presetIDAttribute);
		}
		
		if (presetSubtypeAttribute != null && presetSubtypeAttribute.length() > 0)
		{
			presetSubtype = Integer.parseInt(presetSubtypeAttribute);
		}
		
		// Same three-way encoding as dur: "indefinite" gives -1, digits give their value, and an
		// absent attribute leaves -2.
		if (repeatCountAttribute != null && repeatCountAttribute.length() > 0)
		{
			if (repeatCountAttribute.equals("indefinite"))
			{
				repeatCount = -1;
			}
			else
			{
				repeatCount = Long.parseLong(repeatCountAttribute);
			}
		}
		
		if (repeatDurAttribute != null && repeatDurAttribute.length() > 0)
		{
			if (repeatDurAttribute.equals("indefinite"))
			{
				repeatDuration = -1;
			}
			else
			{
				repeatDuration = Long.parseLong(repeatDurAttribute);
			}
		}
		
		if (restartAttribute != null && restartAttribute.length() > 0)
		{
			restart = PresentationEnumUtil.parseTimeNodeRestartType(restartAttribute);
		}
		
		if (spdAttribute != null && spdAttribute.length() > 0)
		{
			speed = Integer.parseInt(spdAttribute) / 1000.0;
		}
		
		if (syncBehaviorAttribute != null && syncBehaviorAttribute.length() > 0)
		{
			syncBehavior = PresentationEnumUtil.parseTimeNodeSyncType(syncBehaviorAttribute);
		}
		
		// The loop starts on the cTn start element itself. No branch matches it, so it falls
		// through to next(). Matching needs both the local name and the namespace in Util.P, so
		// elements with the same name in another namespace are stepped over. Nested constructors
		// get this same reader. A p:cTn end tag reaching the check below ends this node's parsing,
		// so nested parsers must move past their own cTn end tags.
		while (true)
		{			
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("childTnLst") && reader.get().getNamespaceURI().equals(Util.P))
			{
				// After a node constructor returns, the end-tag check and next() still run, so the
				// reader moves one event past where that constructor left it. Elements with other
				// names are passed over one event at a time.
				while (true)
				{
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("anim") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Animation animation = new Animation(reader);
						childTimeNodes.add(animation);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animClr") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationColorBehavior animationColorBehavior = new AnimationColorBehavior(reader);
						childTimeNodes.add(animationColorBehavior);
					}	
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animEffect") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationEffect animationEffect = new AnimationEffect(reader);
						childTimeNodes.add(animationEffect);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animMotion") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationMotion animationMotion = new AnimationMotion(reader);
						childTimeNodes.add(animationMotion);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animRot") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationRotation animationRotation = new AnimationRotation(reader);
						childTimeNodes.add(animationRotation);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animScale") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationScale animationScale = new AnimationScale(reader);
						childTimeNodes.add(animationScale);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("audio") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Audio audio = new Audio(reader);
						childTimeNodes.add(audio);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cmd") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Command command = new Command(reader);
						childTimeNodes.add(command);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("excl") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Exclusive exclusive = new Exclusive(reader);
						childTimeNodes.add(exclusive);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("par") && reader.get().getNamespaceURI().equals(Util.P))
					{
						ParallelTimeNode parallelTimeNode = new ParallelTimeNode(reader);
						childTimeNodes.add(parallelTimeNode);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("seq") && reader.get().getNamespaceURI().equals(Util.P))
					{
						SequenceTimeNode sequenceTimeNode = new SequenceTimeNode(reader);
						childTimeNodes.add(sequenceTimeNode);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("set") && reader.get().getNamespaceURI().equals(Util.P))
					{
						SetTimeNodeBehavior setTimeNodeBehavior = new SetTimeNodeBehavior(reader);
						childTimeNodes.add(setTimeNodeBehavior);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("video") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Video video = new Video(reader);
						childTimeNodes.add(video);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("childTnLst") && reader.get().getNamespaceURI().equals(Util.P))
					{
						break;							
					}
					
					reader.get().next();
				}
			}						
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("endCondLst") && reader.get().getNamespaceURI().equals(Util.P))
			{
				while (true)
				{
					// Only cond elements become conditions. The loop stops on the endCondLst end
					// tag and leaves the reader on it for the outer loop.
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cond") && reader.get().getNamespaceURI().equals(Util.P))
					{
						TimeCondition timeCondition = new TimeCondition(reader);
						endConditions.add(timeCondition);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("endCondLst") && reader.get().getNamespaceURI().equals(Util.P))
					{
						break;							
					}
					
					reader.get().next();
				}
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("endSync") && reader.get().getNamespaceURI().equals(Util.P))
			{
				endSync = new EndSync(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("iterate") && reader.get().getNamespaceURI().equals(Util.P))
			{			
				// Like endSync, a later iterate element replaces an earlier one.
				iterate = new Iterate(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("stCondLst") && reader.get().getNamespaceURI().equals(Util.P))
			{
				// Same pattern as endCondLst, but the conditions go to startConditions.
				while (true)
				{
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cond") && reader.get().getNamespaceURI().equals(Util.P))
					{
						TimeCondition timeCondition = new TimeCondition(reader);
						startConditions.add(timeCondition);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("stCondLst") && reader.get().getNamespaceURI().equals(Util.P))
					{
						break;							
					}
					
					reader.get().next();
				}
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("subTnLst") && reader.get().getNamespaceURI().equals(Util.P))
			{
				// Same dispatch over the same thirteen element kinds as childTnLst, but entries go
				// to subTimeNodes.
				while (true)
				{
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("anim") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Animation animation = new Animation(reader);
						subTimeNodes.add(animation);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animClr") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationColorBehavior animationColorBehavior = new AnimationColorBehavior(reader);
						subTimeNodes.add(animationColorBehavior);
					}	
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animEffect") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationEffect animationEffect = new AnimationEffect(reader);
						subTimeNodes.add(animationEffect);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animMotion") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationMotion animationMotion = new AnimationMotion(reader);
						subTimeNodes.add(animationMotion);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animRot") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationRotation animationRotation = new AnimationRotation(reader);
						subTimeNodes.add(animationRotation);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("animScale") && reader.get().getNamespaceURI().equals(Util.P))
					{
						AnimationScale animationScale = new AnimationScale(reader);
						subTimeNodes.add(animationScale);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("audio") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Audio audio = new Audio(reader);
						subTimeNodes.add(audio);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cmd") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Command command = new Command(reader);
						subTimeNodes.add(command);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("excl") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Exclusive exclusive = new Exclusive(reader);
						subTimeNodes.add(exclusive);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("par") && reader.get().getNamespaceURI().equals(Util.P))
					{
						ParallelTimeNode parallelTimeNode = new ParallelTimeNode(reader);
						subTimeNodes.add(parallelTimeNode);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("seq") && reader.get().getNamespaceURI().equals(Util.P))
					{
						SequenceTimeNode sequenceTimeNode = new SequenceTimeNode(reader);
						subTimeNodes.add(sequenceTimeNode);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("set") && reader.get().getNamespaceURI().equals(Util.P))
					{
						SetTimeNodeBehavior setTimeNodeBehavior = new SetTimeNodeBehavior(reader);
						subTimeNodes.add(setTimeNodeBehavior);
					}
					else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("video") && reader.get().getNamespaceURI().equals(Util.P))
					{
						Video video = new Video(reader);
						subTimeNodes.add(video);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("subTnLst") && reader.get().getNamespaceURI().equals(Util.P))
					{
						break;							
					}
					
					reader.get().next();
				}
			}
			
			// This check comes after the branches, so the loop ends on the cTn end tag before
			// next() can move past it.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cTn") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;							
			}	
			
			reader.get().next();
		}
	}
	
	/**
	 * Lists, endSync and iterate are copied by cloning each element, so the copy shares no nested
	 * objects. String and enum fields are shared by reference, which Java allows because both are
	 * immutable.
	 */
	@Override
	public CommonTimeNodeProperties clone()
	{
		// The public constructor supplies empty lists and defaults. The assignments below then
		// replace every scalar field, so no default survives unless the source held it too.
		CommonTimeNodeProperties copy = new CommonTimeNodeProperties();
		
		for (TimeNode item : childTimeNodes) 
		{
			copy.childTimeNodes.add(item.clone());
		}
		
		for (TimeCondition item : endConditions) 
		{
			copy.endConditions.add(item.clone());
		}
		
		if (endSync != null)
		{
			copy.endSync = endSync.clone();
		}
		
		if (iterate != null)
		{
			copy.iterate = iterate.clone();
		}
		
		for (TimeCondition item : startConditions) 
		{
			copy.startConditions.add(item.clone());
		}
		
		for (TimeNode item : subTimeNodes) 
		{
			copy.subTimeNodes.add(item.clone());
		}
				
		copy.acceleration = acceleration;
		copy.afterEffect = afterEffect;
		copy.autoReverse = autoReverse;
		copy.buildLevel = buildLevel;
		copy.deceleration = deceleration;
		copy.display = display;
		copy.duration = duration;
		copy.eventFilter = eventFilter;
		copy.fill = fill;
		copy.groupID = groupID;
		copy.id = id;
		copy.masterRelation = masterRelation;		
		copy.nodePlaceholder = nodePlaceholder;		
		copy.type = type;
		copy.presetClass = presetClass;
		copy.presetID = presetID;
		copy.presetSubtype = presetSubtype;
		copy.repeatCount = repeatCount;
		copy.repeatDuration = repeatDuration;
		copy.restart = restart;
		copy.speed = speed;
		copy.syncBehavior = syncBehavior;
		copy.timeFilter = timeFilter;						
		
		return copy;
	}
	
	/**
	 * Attributes are written in alphabetical order, ending with tmFilter, and only when set. Child
	 * elements follow in a fixed order: stCondLst, endCondLst, endSync, iterate, childTnLst,
	 * subTnLst. parse accepts them in any order, so a round trip can reorder them. Each list
	 * element is left out when its list is empty.
	 */
	@Override
	public String toString()
	{
		String xml = "";
		
		// Writes the value when it is in the range 0 to 100 inclusive, scaled back by 1000. For
		// example, 0.5 is written as accel="500" and 100 as accel="100000". A value of 0 is
		// written as accel="0", while -1 or anything above 100 leaves the attribute out. decel
		// uses the same range, while spd has no upper limit.
		if (acceleration > -1 && acceleration <= 100)
		{
			xml += " accel=\"" + (int)Math.round(acceleration * 1000) + "\"";
		}
		
		// Booleans are written as "1" only when true. A false value, whether parsed from the
		// document or the default, produces no attribute.
		if (afterEffect)
		{
			xml += " afterEffect=\"1\"";
		}
		
		if (autoReverse)
		{
			xml += " autoRev=\"1\"";
		}
		
		// Any value above Integer.MIN_VALUE is written, so setting buildLevel to 0 or -3 still
		// produces the attribute.
		if (buildLevel > Integer.MIN_VALUE)
		{
			xml += " bldLvl=\"" + buildLevel + "\"";
		}
		
		if (deceleration > -1 && deceleration <= 100)
		{
			xml += " decel=\"" + (int)Math.round(deceleration * 1000) + "\"";
		}
		
		if (display)
		{
			xml += " display=\"1\"";
		}
		
		// -1 is written as "indefinite" and 0 or more as the number. -2, or any other value below
		// -1, leaves dur out.
		if (duration == -1)
		{
			xml += " dur=\"indefinite\"";
		}
		else if (duration > -1)
		{
			xml += " dur=\"" + duration + "\"";
		}
		
		// Escaped through Util.encodeEscapeCharacters. Only null is skipped, so an empty string
		// still gives evtFilter="".
		if (eventFilter != null)
		{
			xml += " evtFilter=\"" + Util.encodeEscapeCharacters(eventFilter) + "\"";
		}
		
		// NONE means absent. Other values are turned back into attribute text by
		// PresentationEnumUtil.
		if (fill != TimeNodeFillType.NONE)
		{
			xml += " fill=\"" + PresentationEnumUtil.formatTimeNodeFillType(fill) + "\"";
		}
		
		// The test is > -1, so 0 is written and only negative ids are left out.
		if (groupID > -1)
		{
			xml += " grpId=\"" + groupID + "\"";
		}
		
		if (id > -1)
		{
			xml += " id=\"" + id + "\"";
		}
		
		if (masterRelation != TimeNodeMasterRelation.NONE)
		{
			xml += " masterRel=\"" + PresentationEnumUtil.formatTimeNodeMasterRelation(masterRelation) + "\"";
		}
		
		if (nodePlaceholder)
		{
			xml += " nodePh=\"1\"";
		}
		
		if (type != TimeNodeType.NONE)
		{
			xml += " nodeType=\"" + PresentationEnumUtil.formatTimeNodeType(type) + "\"";
		}
		
		if (presetClass != TimeNodePresetClassType.NONE)
		{
			xml += " presetClass=\"" + PresentationEnumUtil.formatTimeNodePresetClassType(presetClass) + "\"";
		}
		
		// Both preset numbers use Integer.MIN_VALUE as their only "absent" value.
		if (presetID > Integer.MIN_VALUE)
		{
			xml += " presetID=\"" + presetID + "\"";
		}
		
		if (presetSubtype > Integer.MIN_VALUE)
		{
			xml += " presetSubtype=\"" + presetSubtype + "\"";
		}
		
		// Same encoding as dur. For example, 3 gives repeatCount="3" and -1 gives
		// repeatCount="indefinite".
		if (repeatCount == -1)
		{
			xml += " repeatCount=\"indefinite\"";
		}
		else if (repeatCount > -1)
		{
			xml += " repeatCount=\"" + repeatCount + "\"";
		}
		
		if (repeatDuration == -1)
		{
			xml += " repeatDur=\"indefinite\"";
		}
		else if (repeatDuration > -1)
		{
			xml += " repeatDur=\"" + repeatDuration + "\"";
		}
		
		if (restart != TimeNodeRestartType.NONE)
		{
			xml += " restart=\"" + PresentationEnumUtil.formatTimeNodeRestartType(restart) + "\"";
		}
		
		// Rounded back to thousandths. For example, 2.0 gives spd="2000" and 0.25 gives spd="250".
		// Only values at or below -1 are left out.
		if (speed > -1)
		{
			xml += " spd=\"" + (int)Math.round(speed * 1000) + "\"";
		}
		
		if (syncBehavior != TimeNodeSyncType.NONE)
		{
			xml += " syncBehavior=\"" + PresentationEnumUtil.formatTimeNodeSyncType(syncBehavior) + "\"";
		}
						
		// The element name goes in front of the attributes built so far. tmFilter is then added to
		// result, so it comes last in the start tag.
		String result = "<p:cTn" + xml;
		
		if (timeFilter != null)
		{
			result += " tmFilter=\"" + Util.encodeEscapeCharacters(timeFilter) + "\"";
		}	
		
		result += ">";
		
		// The lists are written in this order no matter where they appeared in the parsed input.
		// Each entry supplies its own markup through toString.
		if (startConditions.size() > 0)
		{
			result += "<p:stCondLst>";
			
			for (int i = 0; i < startConditions.size(); i++)
			{
				result += startConditions.get(i).toString();
			}
			
			result += "</p:stCondLst>";
		}
		
		if (endConditions.size() > 0)
		{
			result += "<p:endCondLst>";
			
			for (int i = 0; i < endConditions.size(); i++)
			{
				result += endConditions.get(i).toString();
			}
			
			result += "</p:endCondLst>";
		}
		
		if (endSync != null)
		{
			result += endSync.toString();
		}
		
		if (iterate != null)
		{
			result += iterate.toString();
		}
		
		if (childTimeNodes.size() > 0)
		{
			result += "<p:childTnLst>";
			
			for (int i = 0; i < childTimeNodes.size(); i++)
			{
				result += childTimeNodes.get(i).toString();
			}
			
			result += "</p:childTnLst>";
		}
		
		if (subTimeNodes.size() > 0)
		{
			result += "<p:subTnLst>";
			
			for (int i = 0; i < subTimeNodes.size(); i++)
			{
				result += subTimeNodes.get(i).toString();
			}
			
			result += "</p:subTnLst>";
		}
		
		// The closing tag is always written, even with no content. An unset node therefore gives
		// exactly the string that isEmptyNode tests for.
		result += "</p:cTn>";
		
		return result;
	}
	
	/**
	 * True only for the exact text toString gives when all attributes are unset, all lists are
	 * empty and endSync and iterate are null. For example, new
	 * CommonTimeNodeProperties().toString() returns "<p:cTn></p:cTn>". Passing null throws
	 * NullPointerException.
	 */
	static boolean isEmptyNode(String value)
	{
		return value.equals("<p:cTn></p:cTn>");
	}
	
	/**
	 * Returns the live list, not a copy. Items added or removed through it show up in toString and
	 * clone. The other list getters behave the same way.
	 */
	public List<TimeNode> getChildrenTimeNodes()
	{
		return childTimeNodes;
	}

	public List<TimeCondition> getEndConditions()
	{
		return endConditions;
	}
	
	public EndSync getEndSync()
	{
		return endSync;
	}

	/**
	 * Passing null removes the endSync element from toString output.
	 */
	public void setEndSync(EndSync endSync)
	{
		this.endSync = endSync;
	}
	
	public Iterate getIterate()
	{
		return iterate;
	}

	public void setIterate(Iterate iterate)
	{
		this.iterate = iterate;
	}

	public List<TimeCondition> getStartConditions()
	{
		return startConditions;
	}
	
	public List<TimeNode> getSubTimeNodes()
	{
		return subTimeNodes;
	}
	
	/**
	 * Returns the scaled value, for example 0.5 for accel="500", or -1 when unset.
	 */
	public double getAcceleration()
	{
		return acceleration;
	}

	/**
	 * Any value is stored, but toString writes only values above -1 and up to 100. Pass -1 to
	 * leave the attribute out.
	 */
	public void setAcceleration(double acceleration)
	{
		this.acceleration = acceleration;
	}

	public boolean isAfterEffect()
	{
		return afterEffect;
	}

	public void setAfterEffect(boolean afterEffect)
	{
		this.afterEffect = afterEffect;
	}
	
	public boolean isAutoReverse()
	{
		return autoReverse;
	}

	public void setAutoReverse(boolean autoReverse)
	{
		this.autoReverse = autoReverse;
	}

	public int getBuildLevel()
	{
		return buildLevel;
	}

	public void setBuildLevel(int buildLevel)
	{
		this.buildLevel = buildLevel;
	}
	
	public double getDeceleration()
	{
		return deceleration;
	}

	public void setDeceleration(double deceleration)
	{
		this.deceleration = deceleration;
	}

	public boolean isDisplay()
	{
		return display;
	}

	public void setDisplay(boolean display)
	{
		this.display = display;
	}
	
	public long getDuration()
	{
		return duration;
	}

	/**
	 * Pass -1 for "indefinite" or -2 to leave dur out. Values from 0 up are written as they are.
	 */
	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public String getEventFilter()
	{
		return eventFilter;
	}

	public void setEventFilter(String eventFilter)
	{
		this.eventFilter = eventFilter;
	}

	public TimeNodeFillType getFill()
	{
		return fill;
	}

	public void setFill(TimeNodeFillType fill)
	{
		this.fill = fill;
	}

	public long getGroupID()
	{
		return groupID;
	}
	
	public void setGroupID(long groupID)
	{
		this.groupID = groupID;
	}
	
	public long getID()
	{
		return id;
	}
	
	/**
	 * Values of 0 and above are written. Pass -1 to leave the id attribute out.
	 */
	public void setID(long id)
	{
		this.id = id;
	}
	
	public TimeNodeMasterRelation getMasterRelation()
	{
		return masterRelation;
	}
	
	public void setMasterRelation(TimeNodeMasterRelation masterRelation)
	{
		this.masterRelation = masterRelation;
	}
	
	public boolean isNodePlaceholder()
	{
		return nodePlaceholder;
	}

	public void setNodePlaceholder(boolean nodePlaceholder)
	{
		this.nodePlaceholder = nodePlaceholder;
	}
	
	public TimeNodeType getType()
	{
		return type;
	}
	
	public void setType(TimeNodeType type)
	{
		this.type = type;
	}

	public TimeNodePresetClassType getPresetClass()
	{
		return presetClass;
	}
	
	public void setPresetClass(TimeNodePresetClassType presetClass)
	{
		this.presetClass = presetClass;
	}
	
	public int getPresetID()
	{
		return presetID;
	}

	/**
	 * Pass Integer.MIN_VALUE to leave presetID out. Every other value is written.
	 */
	public void setPresetID(int presetID)
	{
		this.presetID = presetID;
	}

	public int getPresetSubtype()
	{
		return presetSubtype;
	}
	
	public void setPresetSubtype(int presetSubtype)
	{
		this.presetSubtype = presetSubtype;
	}
	
	public long getRepeatCount()
	{
		return repeatCount;
	}

	/**
	 * Same encoding as setDuration: -1 writes "indefinite", -2 leaves the attribute out.
	 */
	public void setRepeatCount(long repeatCount)
	{
		this.repeatCount = repeatCount;
	}
	
	public long getRepeatDuration()
	{
		return repeatDuration;
	}

	public void setRepeatDuration(long repeatDuration)
	{
		this.repeatDuration = repeatDuration;
	}
	
	public TimeNodeRestartType getRestart()
	{
		return restart;
	}

	public void setRestart(TimeNodeRestartType restart)
	{
		this.restart = restart;
	}
		
	public double getSpeed()
	{
		return speed;
	}
	
	/**
	 * Stored unscaled. toString multiplies by 1000 and rounds, so 1.5 becomes spd="1500". Pass -1
	 * to leave the attribute out.
	 */
	public void setSpeed(double speed)
	{
		this.speed = speed;
	}
	
	public TimeNodeSyncType getSyncBehavior()
	{
		return syncBehavior;
	}
	
	public void setSyncBehavior(TimeNodeSyncType syncBehavior)
	{
		this.syncBehavior = syncBehavior;
	}

	public String getTimeFilter()
	{
		return timeFilter;
	}

	/**
	 * A null value leaves tmFilter out of the start tag. Any other value, empty text included, is
	 * escaped and written.
	 */
	public void setTimeFilter(String timeFilter)
	{
		this.timeFilter = timeFilter;
	}
}
