/*
 * Models a fade slide transition, the p:fade element, whose single setting is whether it passes
 * through black. The reader constructor reads thruBlk and runs the reader to the closing p:fade
 * tag. toString gives a self-closing element carrying thruBlk="1" only when the flag is true.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class FadeSlideTransition extends Transition
{
	private boolean transitionThroughBlack;

	public FadeSlideTransition()
	{
	}

	FadeSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException
	{
		// An absent or empty thruBlk leaves the flag at its default of false.
		String throughBlackString = reader.get().getAttributeValue(null, "thruBlk");

		if (throughBlackString != null && throughBlackString.length() > 0)
		{
			transitionThroughBlack = PresentationEnumUtil.parseBoolean(throughBlackString);
		}

		// Skips any inner content and halts on p:fade's end tag, leaving the reader there for the
		// caller.
		while (true)
		{
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("fade") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public FadeSlideTransition clone()
	{
		FadeSlideTransition clone = new FadeSlideTransition();
		clone.transitionThroughBlack = transitionThroughBlack;
		return clone;
	}
	
	public String toString()
	{
		// Only true is written, so reading thruBlk="0" and writing it back drops the attribute.
		String outputString = "<p:fade" + (transitionThroughBlack ? "" + " thruBlk=\"1\"" : "");

		outputString += "/>";

		return outputString;
	}

	public boolean isTransitionThroughBlack()
	{
		return transitionThroughBlack;
	}

	public void setTransitionThroughBlack(boolean transitionThroughBlack)
	{
		this.transitionThroughBlack = transitionThroughBlack;
	}
}
