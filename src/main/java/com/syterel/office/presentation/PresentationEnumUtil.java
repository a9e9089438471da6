/*
 * Converts between the short text tokens used in presentation markup and the enum constants that
 * model them, with one static parse and one format method per enum. Each parser walks an if/else
 * chain of exact, case-sensitive equals tests and returns a fallback constant (usually NONE,
 * sometimes NOT_DEFINED or EXTRUSION_COLOR_MODE) for null, empty or unknown text, so no parser
 * throws. Each formatter compares its argument with == and returns a fixed fallback string
 * ("none", "notdefined" or "extrusion.colormode") for null or unlisted constants. For most pairs
 * that fallback string is absent from the matching parser, so it parses back to the fallback
 * constant and a format-then-parse round trip stays stable. The class keeps no state, so its
 * methods may be called in any order and from any thread.
 */
package com.syterel.office.presentation;

import com.syterel.office.presentation.drawing.OleObjectFollowColorScheme;
import com.syterel.office.presentation.drawing.PlaceholderSize;
import com.syterel.office.presentation.drawing.PlaceholderType;

/**
 * Holds only static conversion methods. The public ones (parseBoolean, both parseDirection
 * overloads and the OLE colour scheme, placeholder size and placeholder type pairs) can be called
 * from other packages. The rest are package-private and serve callers in this package only.
 */
public class PresentationEnumUtil {
	/**
	 * The constructor is private and empty so the class cannot be instantiated. It has no fields,
	 * and every method is static.
	 */
	private PresentationEnumUtil()
	{
		
	}
	
	/**
	 * Returns true only for the exact strings "1" and "true". Null, the empty string, "0",
	 * "false", "TRUE", "True" and " true" all give false, because equals is case-sensitive and the
	 * input is not trimmed. Anything that is not one of those two literals is therefore read as
	 * false rather than rejected.
	 */
	public static boolean parseBoolean(String booleanString)
	{
		// The null test comes first and && short-circuits, so equals is never called on a null
		// reference and a null argument drops to the else branch.
		if (booleanString != null && (booleanString.equals("1") || booleanString.equals("true"))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Writes a ScreenSize as width, lowercase "x", height, e.g. SIZE_1024X768 gives "1024x768".
	 * NONE, null and any constant not listed here all give "none". parseScreenSize has no branch
	 * for "none", so that text falls through to its NONE default and the round trip holds.
	 */
	static String formatScreenSize(ScreenSize size) {
		// This default also covers a null argument: null fails every == test below, so it comes
		// out as "none".
		String screenSize = "none";
		
		if(size == ScreenSize.SIZE_1024X768) {
			screenSize = "1024x768";
		} else if(size == ScreenSize.SIZE_1152X882) {
			screenSize = "1152x882";
		} else if(size == ScreenSize.SIZE_1152X900) {
			screenSize = "1152x900";
		} else if(size == ScreenSize.SIZE_1280X1024) {
			screenSize = "1280x1024";
		} else if(size == ScreenSize.SIZE_1600X1200) {
			screenSize = "1600x1200";
		} else if(size == ScreenSize.SIZE_1800X1440) {
			screenSize = "1800x1440";
		} else if(size == ScreenSize.SIZE_1920X1200) {
			screenSize = "1920x1200";
		} else if(size == ScreenSize.SIZE_544X376) {
			screenSize = "544x376";
		} else if(size == ScreenSize.SIZE_640X480) {
			screenSize = "640x480";
		} else if(size == ScreenSize.SIZE_720X512) {
			screenSize = "720x512";
		} else if(size == ScreenSize.SIZE_800X600) {
			screenSize = "800x600";
		}
		
		return screenSize;
	}
	
	/**
	 * Inverse of formatScreenSize, matching only the exact lowercase "x" form. "1024X768" or "1024
	 * x 768" fails every test and returns NONE. Each branch tests a different literal, so
	 * reordering the branches does not change any result.
	 */
	static ScreenSize parseScreenSize(String value) {
		ScreenSize screenSize = ScreenSize.NONE;
		
		// Each branch repeats the null test instead of guarding once at the top. A null value
		// fails all of them and the NONE default is returned.
		if(value != null && value.equals("1024x768")) {
			screenSize = ScreenSize.SIZE_1024X768;
		} else if(value != null && value.equals("1152x882")) {
			screenSize = ScreenSize.SIZE_1152X882;
		} else if(value != null && value.equals("1152x900")) {
			screenSize = ScreenSize.SIZE_1152X900;
		} else if(value != null && value.equals("1280x1024")) {
			screenSize = ScreenSize.SIZE_1280X1024;
		} else if(value != null && value.equals("1600x1200")) {
			screenSize = ScreenSize.SIZE_1600X1200;
		} else if(value != null && value.equals("1800x1440")) {
			screenSize = ScreenSize.SIZE_1800X1440;
		} else if(value != null && value.equals("1920x1200")) {
			screenSize = ScreenSize.SIZE_1920X1200;
		} else if(value != null && value.equals("544x376")) {
			screenSize = ScreenSize.SIZE_544X376;
		} else if(value != null && value.equals("640x480")) {
			screenSize = ScreenSize.SIZE_640X480;
		} else if(value != null && value.equals("720x512")) {
			screenSize = ScreenSize.SIZE_720X512;
		} else if(value != null && value.equals("800x600")) {
			screenSize = ScreenSize.SIZE_800X600;
		}
		
		return screenSize;
	}
	
	/**
	 * Maps an animated property name to its Attribute constant. Names are grouped by dotted prefix
	 * (style., imageData., fill., stroke., shadow., skew., extrusion.), plus the two bare names
	 * "ppt_x" and "ppt_y". "extrusion.colormode" has no branch of its own, yet it still yields
	 * EXTRUSION_COLOR_MODE through the default, which is how formatAttribute's fallback string
	 * reads back. Null also yields EXTRUSION_COLOR_MODE.
	 */
	static Attribute parseAttribute(String value) {
		// Unrecognised names fall back to EXTRUSION_COLOR_MODE
		Attribute attribute = Attribute.EXTRUSION_COLOR_MODE;
		
		// The style.* names are mixed case (fontSize, textDecorationUnderline), while fill.* and
		// extrusion.* names are all lower case after the prefix. Each literal has to stay exactly
		// as written, because equals is case-sensitive: "Style.opacity" or "fill.Color" falls back
		// to EXTRUSION_COLOR_MODE.
		if(value != null && value.equals("style.opacity")) {
			attribute = Attribute.STYLE_OPACITY;
		} else if(value != null && value.equals("style.rotation")) {
			// "style.rotation" maps to STYLE_ROTATION_, the constant with the trailing underscore.
			// It is a separate entry from "style.sRotation", which maps to STYLE_S_ROTATION below.
			attribute = Attribute.STYLE_ROTATION_;
		} else if(value != null && value.equals("style.visibility")) {
			attribute = Attribute.STYLE_VISIBILITY;
		} else if(value != null && value.equals("style.color")) {
			attribute = Attribute.STYLE_COLOR;
		} else if(value != null && value.equals("style.fontSize")) {
			attribute = Attribute.STYLE_FONT_SIZE;
		} else if(value != null && value.equals("style.fontWeight")) {
			attribute = Attribute.STYLE_FONT_WEIGHT;
		} else if(value != null && value.equals("style.fontStyle")) {
			attribute = Attribute.STYLE_FONT_STYLE;
		} else if(value != null && value.equals("style.fontFamily")) {
			attribute = Attribute.STYLE_FONT_FAMILY;
		} else if(value != null && value.equals("style.textEffectEmboss")) {
			attribute = Attribute.STYLE_TEXT_EFFECT_EMBOSS;
		} else if(value != null && value.equals("style.textShadow")) {
			attribute = Attribute.STYLE_TEXT_SHADOW;
		} else if(value != null && value.equals("style.textTransform")) {
			attribute = Attribute.STYLE_TEXT_TRANSFORM;
		} else if(value != null && value.equals("style.textDecorationUnderline")) {
			attribute = Attribute.STYLE_TEXT_DECORATION_UNDER_LINE;
		} else if(value != null && value.equals("style.textEffectOutline")) {
			attribute = Attribute.STYLE_TEXT_EFFECT_OUTLINE;
		} else if(value != null && value.equals("style.textDecorationLineThrough")) {
			attribute = Attribute.STYLE_TEXT_DECORATION_LINE_THROUGH;
		} else if(value != null && value.equals("style.sRotation")) {
			attribute = Attribute.STYLE_S_ROTATION;
		} else if(value != null && value.equals("imageData.cropTop")) {
			// The imageData crop entries are one name per side. A bare "imageData.crop" matches
			// none of them and gets the fallback.
			attribute = Attribute.IMAGE_DATA_CROP_TOP;
		} else if(value != null && value.equals("imageData.cropBottom")) {
			attribute = Attribute.IMAGE_DATA_CROP_BOTTOM;
		} else if(value != null && value.equals("imageData.cropLeft")) {
			attribute = Attribute.IMAGE_DATA_CROP_LEFT;
		} else if(value != null && value.equals("imageData.cropRight")) {
			attribute = Attribute.IMAGE_DATA_CROP_RIGHT;
		} else if(value != null && value.equals("imageData.gain")) {
			attribute = Attribute.IMAGE_DATA_GAIN;
		} else if(value != null && value.equals("imageData.blacklevel")) {
			// The literal here is all lower case ("blacklevel"), while the constant splits it as
			// BLACK_LEVEL. "imageData.blackLevel" would not match.
			attribute = Attribute.IMAGE_DATA_BLACK_LEVEL;
		} else if(value != null && value.equals("imageData.gamma")) {
			attribute = Attribute.IMAGE_DATA_GAMMA;
		} else if(value != null && value.equals("imageData.grayscale")) {
			attribute = Attribute.IMAGE_DATA_GRAY_SCALE;
		} else if(value != null && value.equals("imageData.chromakey")) {
			attribute = Attribute.IMAGE_DATA_CHROMA_KEY;
		} else if(value != null && value.equals("fill.on")) {
			attribute = Attribute.FILL_ON;
		} else if(value != null && value.equals("fill.type")) {
			attribute = Attribute.FILL_TYPE;
		} else if(value != null && value.equals("fill.color")) {
			attribute = Attribute.FILL_COLOR;
		} else if(value != null && value.equals("fill.opacity")) {
			attribute = Attribute.FILL_OPACITY;
		} else if(value != null && value.equals("fill.color2")) {
			attribute = Attribute.FILL_COLOR_2;
		} else if(value != null && value.equals("fill.method")) {
			attribute = Attribute.FILL_METHOD;
		} else if(value != null && value.equals("fill.opacity2")) {
			attribute = Attribute.FILL_OPACITY_2;
		} else if(value != null && value.equals("fill.angle")) {
			attribute = Attribute.FILL_ANGLE;
		} else if(value != null && value.equals("fill.focus")) {
			attribute = Attribute.FILL_FOCUS;
		} else if(value != null && value.equals("fill.focusposition.x")) {
			// Dotted axis suffixes such as ".x" and ".y" each get their own constant.
			// "fill.focusposition" with no suffix matches nothing and gets the fallback.
			attribute = Attribute.FILL_FOCUS_POSITION_X;
		} else if(value != null && value.equals("fill.focusposition.y")) {
			attribute = Attribute.FILL_FOCUS_POSITION_Y;
		} else if(value != null && value.equals("fill.focussize.x")) {
			attribute = Attribute.FILL_FOCUS_SIZE_X;
		} else if(value != null && value.equals("fill.focussize.y")) {
			attribute = Attribute.FILL_FOCUS_SIZE_Y;
		} else if(value != null && value.equals("stroke.on")) {
			attribute = Attribute.STROKE_ON;
		} else if(value != null && value.equals("stroke.color")) {
			attribute = Attribute.STROKE_COLOR;
		} else if(value != null && value.equals("stroke.weight")) {
			attribute = Attribute.STROKE_WEIGHT;
		} else if(value != null && value.equals("stroke.opacity")) {
			attribute = Attribute.STROKE_OPACITY;
		} else if(value != null && value.equals("stroke.linestyle")) {
			attribute = Attribute.STROKE_LINE_STYLE;
		} else if(value != null && value.equals("stroke.dashstyle")) {
			attribute = Attribute.STROKE_DASH_STYLE;
		} else if(value != null && value.equals("stroke.filltype")) {
			attribute = Attribute.STROKE_FILL_TYPE;
		} else if(value != null && value.equals("stroke.src")) {
			attribute = Attribute.STROKE_SRC;
		} else if(value != null && value.equals("stroke.color2")) {
			attribute = Attribute.STROKE_COLOR_2;
		} else if(value != null && value.equals("stroke.imagesize.x")) {
			attribute = Attribute.STROKE_IMAGE_SIZE_X;
		} else if(value != null && value.equals("stroke.imagesize.y")) {
			attribute = Attribute.STROKE_IMAGE_SIZE_Y;
		} else if(value != null && value.equals("stroke.startArrow")) {
			// The arrow names are camel case ("startArrow", "endArrowWidth") unlike the other
			// lowercase stroke.* names, so they must be matched with that exact casing.
			attribute = Attribute.STROKE_START_ARROW;
		} else if(value != null && value.equals("stroke.endArrow")) {
			attribute = Attribute.STROKE_END_ARROW;
		} else if(value != null && value.equals("stroke.startArrowWidth")) {
			attribute = Attribute.STROKE_START_ARROW_WIDTH;
		} else if(value != null && value.equals("stroke.startArrowLength")) {
			attribute = Attribute.STROKE_START_ARROW_LENGTH;
		} else if(value != null && value.equals("stroke.endArrowWidth")) {
			attribute = Attribute.STROKE_END_ARROW_WIDTH;
		} else if(value != null && value.equals("stroke.endArrowLength")) {
			attribute = Attribute.STROKE_END_ARROW_LENGTH;
		} else if(value != null && value.equals("shadow.on")) {
			attribute = Attribute.SHADOW_ON;
		} else if(value != null && value.equals("shadow.type")) {
			attribute = Attribute.SHADOW_TYPE;
		} else if(value != null && value.equals("shadow.color")) {
			attribute = Attribute.SHADOW_COLOR;
		} else if(value != null && value.equals("shadow.color2")) {
			attribute = Attribute.SHADOW_COLOR_2;
		} else if(value != null && value.equals("shadow.opacity")) {
			attribute = Attribute.SHADOW_OPACITY;
		} else if(value != null && value.equals("shadow.offset.x")) {
			// "shadow.offset.x" and "shadow.offset2.x" are different entries. The second maps to
			// SHADOW_OFFSET_2X, and the y variants follow the same pattern.
			attribute = Attribute.SHADOW_OFFSET_X;
		} else if(value != null && value.equals("shadow.offset.y")) {
			attribute = Attribute.SHADOW_OFFSET_Y;
		} else if(value != null && value.equals("shadow.offset2.x")) {
			attribute = Attribute.SHADOW_OFFSET_2X;
		} else if(value != null && value.equals("shadow.offset2.y")) {
			attribute = Attribute.SHADOW_OFFSET_2Y;
		} else if(value != null && value.equals("shadow.origin.x")) {
			attribute = Attribute.SHADOW_ORIGIN_X;
		} else if(value != null && value.equals("shadow.origin.y")) {
			attribute = Attribute.SHADOW_ORIGIN_Y;
		} else if(value != null && value.equals("shadow.matrix.xtox")) {
			// The shadow matrix entries are read as source-to-target axis pairs: "xtox" gives
			// SHADOW_MATRIX_X_TO_X and "ytox" gives SHADOW_MATRIX_Y_TO_X.
			attribute = Attribute.SHADOW_MATRIX_X_TO_X;
		} else if(value != null && value.equals("shadow.matrix.ytox")) {
			attribute = Attribute.SHADOW_MATRIX_Y_TO_X;
		} else if(value != null && (value.equals("shadow.matrix.xtoy") || value.equals("shadow.matrix.xoy"))) {
			attribute = Attribute.SHADOW_MATRIX_X_TO_Y;
		} else if(value != null && (value.equals("shadow.matrix.ytoy") || value.equals("shadow.matrix.yoy"))) {
			attribute = Attribute.SHADOW_MATRIX_Y_TO_Y;
		} else if(value != null && value.equals("shadow.matrix.perspectiveX")) {
			// "perspectiveX" and "perspectiveY" end in an uppercase axis letter, unlike the
			// ".x"/".y" suffix style used elsewhere in this chain.
			attribute = Attribute.SHADOW_MATRIX_PERSPECTIVE_X;
		} else if(value != null && value.equals("shadow.matrix.perspectiveY")) {
			attribute = Attribute.SHADOW_MATRIX_PERSPECTIVE_Y;
		} else if(value != null && value.equals("skew.on")) {
			attribute = Attribute.SKEW_ON;
		} else if(value != null && value.equals("skew.offset.x")) {
			attribute = Attribute.SKEW_OFFSET_X;
		} else if(value != null && value.equals("skew.offset.y")) {
			attribute = Attribute.SKEW_OFFSET_Y;
		} else if(value != null && value.equals("skew.origin.x")) {
			attribute = Attribute.SKEW_ORIGIN_X;
		} else if(value != null && value.equals("skew.origin.y")) {
			attribute = Attribute.SKEW_ORIGIN_Y;
		} else if(value != null && value.equals("skew.matrix.xtox")) {
			// The skew matrix branches accept only the "xtox", "ytox", "xtoy" and "ytoy"
			// spellings. Unlike the shadow matrix, "skew.matrix.xoy" has no branch and falls back
			// to EXTRUSION_COLOR_MODE.
			attribute = Attribute.SKEW_MATRIX_X_TO_X;
		} else if(value != null && value.equals("skew.matrix.ytox")) {
			attribute = Attribute.SKEW_MATRIX_Y_TO_X;
		} else if(value != null && value.equals("skew.matrix.xtoy")) {
			attribute = Attribute.SKEW_MATRIX_X_TO_Y;
		} else if(value != null && value.equals("skew.matrix.ytoy")) {
			attribute = Attribute.SKEW_MATRIX_Y_TO_Y;
		} else if(value != null && value.equals("skew.matrix.perspectiveX")) {
			attribute = Attribute.SKEW_MATRIX_PERSPECTIVE_X;
		} else if(value != null && value.equals("skew.matrix.perspectiveY")) {
			attribute = Attribute.SKEW_MATRIX_PERSPECTIVE_Y;
		} else if(value != null && value.equals("extrusion.on")) {
			attribute = Attribute.EXTRUSION_ON;
		} else if(value != null && value.equals("extrusion.type")) {
			attribute = Attribute.EXTRUSION_TYPE;
		} else if(value != null && value.equals("extrusion.render")) {
			attribute = Attribute.EXTRUSION_RENDER;
		} else if(value != null && value.equals("extrusion.viewpointorigin.x")) {
			// "extrusion.viewpointorigin.*" and "extrusion.viewpoint.*" are separate groups. The
			// origin group has only x and y, while the viewpoint group also has z.
			attribute = Attribute.EXTRUSION_VIEW_POINT_ORIGIN_X;
		} else if(value != null && value.equals("extrusion.viewpointorigin.y")) {
			attribute = Attribute.EXTRUSION_VIEW_POINT_ORIGIN_Y;
		} else if(value != null && value.equals("extrusion.viewpoint.x")) {
			attribute = Attribute.EXTRUSION_VIEW_POINT_X;
		} else if(value != null && value.equals("extrusion.viewpoint.y")) {
			attribute = Attribute.EXTRUSION_VIEW_POINT_Y;
		} else if(value != null && value.equals("extrusion.viewpoint.z")) {
			attribute = Attribute.EXTRUSION_VIEW_POINT_Z;
		} else if(value != null && value.equals("extrusion.plane")) {
			attribute = Attribute.EXTRUSION_PLANE;
		} else if(value != null && value.equals("extrusion.skewangle")) {
			attribute = Attribute.EXTRUSION_SKEW_ANGLE;
		} else if(value != null && value.equals("extrusion.skewamt")) {
			attribute = Attribute.EXTRUSION_SKEW_AMT;
		} else if(value != null && value.equals("extrusion.backdepth")) {
			attribute = Attribute.EXTRUSION_BACK_DEPTH;
		} else if(value != null && value.equals("extrusion.foredepth")) {
			attribute = Attribute.EXTRUSION_FORE_DEPTH;
		} else if(value != null && value.equals("extrusion.orientation.x")) {
			attribute = Attribute.EXTRUSION_ORIENTATION_X;
		} else if(value != null && value.equals("extrusion.orientation.y")) {
			attribute = Attribute.EXTRUSION_ORIENTATION_Y;
		} else if(value != null && value.equals("extrusion.orientation.z")) {
			attribute = Attribute.EXTRUSION_ORIENTATION_Z;
		} else if(value != null && value.equals("extrusion.orientationangle")) {
			// "extrusion.orientationangle" is a single name with no axis suffix.
			// "extrusion.orientation.x/y/z" above are three other entries.
			attribute = Attribute.EXTRUSION_ORIENTATION_ANGLE;
		} else if(value != null && value.equals("extrusion.color")) {
			attribute = Attribute.EXTRUSION_COLOR;
		} else if(value != null && value.equals("extrusion.rotationangle.x")) {
			attribute = Attribute.EXTRUSION_ROTATION_ANGLE_X;
		} else if(value != null && value.equals("extrusion.rotationangle.y")) {
			attribute = Attribute.EXTRUSION_ROTATION_ANGLE_Y;
		} else if(value != null && value.equals("extrusion.lockrotationcenter")) {
			// The lock and auto rotation-centre names carry no axis suffix, whereas
			// "extrusion.rotationcenter" needs ".x", ".y" or ".z" to match.
			attribute = Attribute.EXTRUSION_LOCK_ROTATION_CENTER;
		} else if(value != null && value.equals("extrusion.autorotationcenter")) {
			attribute = Attribute.EXTRUSION_AUTO_ROTATION_CENTER;
		} else if(value != null && value.equals("extrusion.rotationcenter.x")) {
			attribute = Attribute.EXTRUSION_ROTATION_CENTER_X;
		} else if(value != null && value.equals("extrusion.rotationcenter.y")) {
			attribute = Attribute.EXTRUSION_ROTATION_CENTER_Y;
		} else if(value != null && value.equals("extrusion.rotationcenter.z")) {
			attribute = Attribute.EXTRUSION_ROTATION_CENTER_Z;
		} else if(value != null && value.equals("ppt_x")) {
			// "ppt_x" and "ppt_y" have no group prefix and use an underscore instead of a dot, so
			// they only match those exact strings.
			attribute = Attribute.PPT_X;
		} else if(value != null && value.equals("ppt_y")) {
			attribute = Attribute.PPT_Y;
		}
		
		return attribute;
	}
	
	/**
	 * Inverse of parseAttribute: it tests the constant with == and returns the same literal that
	 * parseAttribute reads for it. For example, SHADOW_OFFSET_2X gives "shadow.offset2.x", which
	 * parses back to SHADOW_OFFSET_2X. A null argument fails every test and gets the fallback
	 * name.
	 */
	static String formatAttribute(Attribute attribute) {
		// Anything not listed below is written as the extrusion color mode
		String attributeName = "extrusion.colormode";
		
		if(attribute == Attribute.STYLE_OPACITY) {
			// The literals in this chain mirror those in parseAttribute. When a name is changed or
			// added, both methods need the same text, or a written value will no longer read back
			// as the same constant.
			attributeName = "style.opacity";
		} else if(attribute == Attribute.STYLE_ROTATION_) {
			attributeName = "style.rotation";
		} else if(attribute == Attribute.STYLE_VISIBILITY) {
			attributeName = "style.visibility";
		} else if(attribute == Attribute.STYLE_COLOR) {
			attributeName = "style.color";
		} else if(attribute == Attribute.STYLE_FONT_SIZE) {
			attributeName = "style.fontSize";
		} else if(attribute == Attribute.STYLE_FONT_WEIGHT) {
			attributeName = "style.fontWeight";
		} else if(attribute == Attribute.STYLE_FONT_STYLE) {
			attributeName = "style.fontStyle";
		} else if(attribute == Attribute.STYLE_FONT_FAMILY) {
			attributeName = "style.fontFamily";
		} else if(attribute == Attribute.STYLE_TEXT_EFFECT_EMBOSS) {
			attributeName = "style.textEffectEmboss";
		} else if(attribute == Attribute.STYLE_TEXT_SHADOW) {
			attributeName = "style.textShadow";
		} else if(attribute == Attribute.STYLE_TEXT_TRANSFORM) {
			attributeName = "style.textTransform";
		} else if(attribute == Attribute.STYLE_TEXT_DECORATION_UNDER_LINE) {
			attributeName = "style.textDecorationUnderline";
		} else if(attribute == Attribute.STYLE_TEXT_EFFECT_OUTLINE) {
			attributeName = "style.textEffectOutline";
		} else if(attribute == Attribute.STYLE_TEXT_DECORATION_LINE_THROUGH) {
			attributeName = "style.textDecorationLineThrough";
		} else if(attribute == Attribute.STYLE_S_ROTATION) {
			attributeName = "style.sRotation";
		} else if(attribute == Attribute.IMAGE_DATA_CROP_TOP) {
			attributeName = "imageData.cropTop";
		} else if(attribute == Attribute.IMAGE_DATA_CROP_BOTTOM) {
			attributeName = "imageData.cropBottom";
		} else if(attribute == Attribute.IMAGE_DATA_CROP_LEFT) {
			attributeName = "imageData.cropLeft";
		} else if(attribute == Attribute.IMAGE_DATA_CROP_RIGHT) {
			attributeName = "imageData.cropRight";
		} else if(attribute == Attribute.IMAGE_DATA_GAIN) {
			attributeName = "imageData.gain";
		} else if(attribute == Attribute.IMAGE_DATA_BLACK_LEVEL) {
			attributeName = "imageData.blacklevel";
		} else if(attribute == Attribute.IMAGE_DATA_GAMMA) {
			attributeName = "imageData.gamma";
		} else if(attribute == Attribute.IMAGE_DATA_GRAY_SCALE) {
			attributeName = "imageData.grayscale";
		} else if(attribute == Attribute.IMAGE_DATA_CHROMA_KEY) {
			attributeName = "imageData.chromakey";
		} else if(attribute == Attribute.FILL_ON) {
			attributeName = "fill.on";
		} else if(attribute == Attribute.FILL_TYPE) {
			attributeName = "fill.type";
		} else if(attribute == Attribute.FILL_COLOR) {
			attributeName = "fill.color";
		} else if(attribute == Attribute.FILL_OPACITY) {
			attributeName = "fill.opacity";
		} else if(attribute == Attribute.FILL_COLOR_2) {
			attributeName = "fill.color2";
		} else if(attribute == Attribute.FILL_METHOD) {
			attributeName = "fill.method";
		} else if(attribute == Attribute.FILL_OPACITY_2) {
			attributeName = "fill.opacity2";
		} else if(attribute == Attribute.FILL_ANGLE) {
			attributeName = "fill.angle";
		} else if(attribute == Attribute.FILL_FOCUS) {
			attributeName = "fill.focus";
		} else if(attribute == Attribute.FILL_FOCUS_POSITION_X) {
			attributeName = "fill.focusposition.x";
		} else if(attribute == Attribute.FILL_FOCUS_POSITION_Y) {
			attributeName = "fill.focusposition.y";
		} else if(attribute == Attribute.FILL_FOCUS_SIZE_X) {
			attributeName = "fill.focussize.x";
		} else if(attribute == Attribute.FILL_FOCUS_SIZE_Y) {
			attributeName = "fill.focussize.y";
		} else if(attribute == Attribute.STROKE_ON) {
			attributeName = "stroke.on";
		} else if(attribute == Attribute.STROKE_COLOR) {
			attributeName = "stroke.color";
		} else if(attribute == Attribute.STROKE_WEIGHT) {
			attributeName = "stroke.weight";
		} else if(attribute == Attribute.STROKE_OPACITY) {
			attributeName = "stroke.opacity";
		} else if(attribute == Attribute.STROKE_LINE_STYLE) {
			attributeName = "stroke.linestyle";
		} else if(attribute == Attribute.STROKE_DASH_STYLE) {
			attributeName = "stroke.dashstyle";
		} else if(attribute == Attribute.STROKE_FILL_TYPE) {
			attributeName = "stroke.filltype";
		} else if(attribute == Attribute.STROKE_SRC) {
			attributeName = "stroke.src";
		} else if(attribute == Attribute.STROKE_COLOR_2) {
			attributeName = "stroke.color2";
		} else if(attribute == Attribute.STROKE_IMAGE_SIZE_X) {
			attributeName = "stroke.imagesize.x";
		} else if(attribute == Attribute.STROKE_IMAGE_SIZE_Y) {
			attributeName = "stroke.imagesize.y";
		} else if(attribute == Attribute.STROKE_START_ARROW) {
			attributeName = "stroke.startArrow";
		} else if(attribute == Attribute.STROKE_END_ARROW) {
			attributeName = "stroke.endArrow";
		} else if(attribute == Attribute.STROKE_START_ARROW_WIDTH) {
			attributeName = "stroke.startArrowWidth";
		} else if(attribute == Attribute.STROKE_START_ARROW_LENGTH) {
			attributeName = "stroke.startArrowLength";
		} else if(attribute == Attribute.STROKE_END_ARROW_WIDTH) {
			attributeName = "stroke.endArrowWidth";
		} else if(attribute == Attribute.STROKE_END_ARROW_LENGTH) {
			attributeName = "stroke.endArrowLength";
		} else if(attribute == Attribute.SHADOW_ON) {
			attributeName = "shadow.on";
		} else if(attribute == Attribute.SHADOW_TYPE) {
			attributeName = "shadow.type";
		} else if(attribute == Attribute.SHADOW_COLOR) {
			attributeName = "shadow.color";
		} else if(attribute == Attribute.SHADOW_COLOR_2) {
			attributeName = "shadow.color2";
		} else if(attribute == Attribute.SHADOW_OPACITY) {
			attributeName = "shadow.opacity";
		} else if(attribute == Attribute.SHADOW_OFFSET_X) {
			attributeName = "shadow.offset.x";
		} else if(attribute == Attribute.SHADOW_OFFSET_Y) {
			attributeName = "shadow.offset.y";
		} else if(attribute == Attribute.SHADOW_OFFSET_2X) {
			attributeName = "shadow.offset2.x";
		} else if(attribute == Attribute.SHADOW_OFFSET_2Y) {
			attributeName = "shadow.offset2.y";
		} else if(attribute == Attribute.SHADOW_ORIGIN_X) {
			attributeName = "shadow.origin.x";
		} else if(attribute == Attribute.SHADOW_ORIGIN_Y) {
			attributeName = "shadow.origin.y";
		} else if(attribute == Attribute.SHADOW_MATRIX_X_TO_X) {
			attributeName = "shadow.matrix.xtox";
		} else if(attribute == Attribute.SHADOW_MATRIX_Y_TO_X) {
			attributeName = "shadow.matrix.ytox";
		} else if(attribute == Attribute.SHADOW_MATRIX_X_TO_Y) {
			// Only the "xtoy" spelling is written here, so of the two spellings parseAttribute
			// accepts for this constant, only "xtoy" ever appears in output.
			attributeName = "shadow.matrix.xtoy";
		} else if(attribute == Attribute.SHADOW_MATRIX_Y_TO_Y) {
			attributeName = "shadow.matrix.ytoy";
		} else if(attribute == Attribute.SHADOW_MATRIX_PERSPECTIVE_X) {
			attributeName = "shadow.matrix.perspectiveX";
		} else if(attribute == Attribute.SHADOW_MATRIX_PERSPECTIVE_Y) {
			attributeName = "shadow.matrix.perspectiveY";
		} else if(attribute == Attribute.SKEW_ON) {
			attributeName = "skew.on";
		} else if(attribute == Attribute.SKEW_OFFSET_X) {
			attributeName = "skew.offset.x";
		} else if(attribute == Attribute.SKEW_OFFSET_Y) {
			attributeName = "skew.offset.y";
		} else if(attribute == Attribute.SKEW_ORIGIN_X) {
			attributeName = "skew.origin.x";
		} else if(attribute == Attribute.SKEW_ORIGIN_Y) {
			attributeName = "skew.origin.y";
		} else if(attribute == Attribute.SKEW_MATRIX_X_TO_X) {
			attributeName = "skew.matrix.xtox";
		} else if(attribute == Attribute.SKEW_MATRIX_Y_TO_X) {
			attributeName = "skew.matrix.ytox";
		} else if(attribute == Attribute.SKEW_MATRIX_X_TO_Y) {
			attributeName = "skew.matrix.xtoy";
		} else if(attribute == Attribute.SKEW_MATRIX_Y_TO_Y) {
			attributeName = "skew.matrix.ytoy";
		} else if(attribute == Attribute.SKEW_MATRIX_PERSPECTIVE_X) {
			attributeName = "skew.matrix.perspectiveX";
		} else if(attribute == Attribute.SKEW_MATRIX_PERSPECTIVE_Y) {
			attributeName = "skew.matrix.perspectiveY";
		} else if(attribute == Attribute.EXTRUSION_ON) {
			attributeName = "extrusion.on";
		} else if(attribute == Attribute.EXTRUSION_TYPE) {
			attributeName = "extrusion.type";
		} else if(attribute == Attribute.EXTRUSION_RENDER) {
			attributeName = "extrusion.render";
		} else if(attribute == Attribute.EXTRUSION_VIEW_POINT_ORIGIN_X) {
			attributeName = "extrusion.viewpointorigin.x";
		} else if(attribute == Attribute.EXTRUSION_VIEW_POINT_ORIGIN_Y) {
			attributeName = "extrusion.viewpointorigin.y";
		} else if(attribute == Attribute.EXTRUSION_VIEW_POINT_X) {
			attributeName = "extrusion.viewpoint.x";
		} else if(attribute == Attribute.EXTRUSION_VIEW_POINT_Y) {
			attributeName = "extrusion.viewpoint.y";
		} else if(attribute == Attribute.EXTRUSION_VIEW_POINT_Z) {
			attributeName = "extrusion.viewpoint.z";
		} else if(attribute == Attribute.EXTRUSION_PLANE) {
			attributeName = "extrusion.plane";
		} else if(attribute == Attribute.EXTRUSION_SKEW_ANGLE) {
			attributeName = "extrusion.skewangle";
		} else if(attribute == Attribute.EXTRUSION_SKEW_AMT) {
			attributeName = "extrusion.skewamt";
		} else if(attribute == Attribute.EXTRUSION_BACK_DEPTH) {
			attributeName = "extrusion.backdepth";
		} else if(attribute == Attribute.EXTRUSION_FORE_DEPTH) {
			attributeName = "extrusion.foredepth";
		} else if(attribute == Attribute.EXTRUSION_ORIENTATION_X) {
			attributeName = "extrusion.orientation.x";
		} else if(attribute == Attribute.EXTRUSION_ORIENTATION_Y) {
			attributeName = "extrusion.orientation.y";
		} else if(attribute == Attribute.EXTRUSION_ORIENTATION_Z) {
			attributeName = "extrusion.orientation.z";
		} else if(attribute == Attribute.EXTRUSION_ORIENTATION_ANGLE) {
			attributeName = "extrusion.orientationangle";
		} else if(attribute == Attribute.EXTRUSION_COLOR) {
			attributeName = "extrusion.color";
		} else if(attribute == Attribute.EXTRUSION_ROTATION_ANGLE_X) {
			attributeName = "extrusion.rotationangle.x";
		} else if(attribute == Attribute.EXTRUSION_ROTATION_ANGLE_Y) {
			attributeName = "extrusion.rotationangle.y";
		} else if(attribute == Attribute.EXTRUSION_LOCK_ROTATION_CENTER) {
			attributeName = "extrusion.lockrotationcenter";
		} else if(attribute == Attribute.EXTRUSION_AUTO_ROTATION_CENTER) {
			attributeName = "extrusion.autorotationcenter";
		} else if(attribute == Attribute.EXTRUSION_ROTATION_CENTER_X) {
			attributeName = "extrusion.rotationcenter.x";
		} else if(attribute == Attribute.EXTRUSION_ROTATION_CENTER_Y) {
			attributeName = "extrusion.rotationcenter.y";
		} else if(attribute == Attribute.EXTRUSION_ROTATION_CENTER_Z) {
			attributeName = "extrusion.rotationcenter.z";
		} else if(attribute == Attribute.PPT_X) {
			// PPT_X and PPT_Y are written without any prefix, exactly as parseAttribute expects
			// them.
			attributeName = "ppt_x";
		} else if(attribute == Attribute.PPT_Y) {
			attributeName = "ppt_y";
		}
		
		return attributeName;
	}
	
	/**
	 * Recognises "fast", "med" and "slow". The medium token is the abbreviation "med", so "medium"
	 * gives NONE, as do null, "" and "Fast".
	 */
	static TransitionSpeed parseTransitionSpeed(String value) {
		TransitionSpeed speed = TransitionSpeed.NONE;
		
		if(value != null && value.equals("fast")) {
			speed = TransitionSpeed.FAST;
		} else if(value != null && value.equals("med")) {
			speed = TransitionSpeed.MEDIUM;
		} else if(value != null && value.equals("slow")) {
			speed = TransitionSpeed.SLOW;
		}
		
		return speed;
	}
	
	/**
	 * Writes FAST, MEDIUM and SLOW as "fast", "med" and "slow". NONE and null give "none", which
	 * parseTransitionSpeed leaves unmatched and turns back into NONE.
	 */
	static String formatTransitionSpeed(TransitionSpeed speed) {
		String value = "none";
		
		if(speed == TransitionSpeed.FAST) {
			value = "fast";
		} else if(speed == TransitionSpeed.MEDIUM) {
			value = "med";
		} else if(speed == TransitionSpeed.SLOW) {
			value = "slow";
		}
		
		return value;
	}
	
	/**
	 * Recognises eight direction tokens. The four sides are single letters ("d", "l", "r", "u"),
	 * and the four corners are two letters with the horizontal one first ("ld", "lu", "rd", "ru").
	 * A reversed pair such as "dl" or "ul" matches nothing and gives NONE.
	 */
	static TransitionEightDirection parseTransitionEightDirection(String value) {
		TransitionEightDirection direction = TransitionEightDirection.NONE;
		
		if(value != null && value.equals("d")) {
			direction = TransitionEightDirection.DOWN;
		} else if(value != null && value.equals("l")) {
			direction = TransitionEightDirection.LEFT;
		} else if(value != null && value.equals("r")) {
			direction = TransitionEightDirection.RIGHT;
		} else if(value != null && value.equals("u")) {
			direction = TransitionEightDirection.UP;
		} else if(value != null && value.equals("ld")) {
			direction = TransitionEightDirection.LEFT_DOWN;
		} else if(value != null && value.equals("lu")) {
			direction = TransitionEightDirection.LEFT_UP;
		} else if(value != null && value.equals("rd")) {
			direction = TransitionEightDirection.RIGHT_DOWN;
		} else if(value != null && value.equals("ru")) {
			direction = TransitionEightDirection.RIGHT_UP;
		}
		
		return direction;
	}
	
	/**
	 * Writes each of the eight directions as the same one- or two-letter token
	 * parseTransitionEightDirection reads, e.g. RIGHT_UP gives "ru". NONE and null give "none".
	 */
	static String formatTransitionEightDirection(TransitionEightDirection direction) {
		String value = "none";
		
		if(direction == TransitionEightDirection.DOWN) {
			value = "d";
		} else if(direction == TransitionEightDirection.LEFT) {
			value = "l";
		} else if(direction == TransitionEightDirection.RIGHT) {
			value = "r";
		} else if(direction == TransitionEightDirection.UP) {
			value = "u";
		} else if(direction == TransitionEightDirection.LEFT_DOWN) {
			value = "ld";
		} else if(direction == TransitionEightDirection.LEFT_UP) {
			value = "lu";
		} else if(direction == TransitionEightDirection.RIGHT_DOWN) {
			value = "rd";
		} else if(direction == TransitionEightDirection.RIGHT_UP) {
			value = "ru";
		}
		
		return value;
	}
	
	/**
	 * Accepts only the four single-letter side tokens. A corner token such as "lu" returns NONE
	 * here, even though parseTransitionEightDirection accepts it, so the caller must choose the
	 * parser that matches the attribute being read.
	 */
	static TransitionSideDirection parseTransitionSideDirection(String value) {
		TransitionSideDirection direction = TransitionSideDirection.NONE;
		
		if(value != null && value.equals("d")) {
			direction = TransitionSideDirection.DOWN;
		} else if(value != null && value.equals("l")) {
			direction = TransitionSideDirection.LEFT;
		} else if(value != null && value.equals("r")) {
			direction = TransitionSideDirection.RIGHT;
		} else if(value != null && value.equals("u")) {
			direction = TransitionSideDirection.UP;
		}
		
		return direction;
	}
	
	/**
	 * Writes the side directions as "d", "l", "r" and "u". Any other value, including null, gives
	 * "none".
	 */
	static String formatTransitionSideDirection(TransitionSideDirection direction) {
		String value = "none";
		
		if(direction == TransitionSideDirection.DOWN) {
			value = "d";
		} else if(direction == TransitionSideDirection.LEFT) {
			value = "l";
		} else if(direction == TransitionSideDirection.RIGHT) {
			value = "r";
		} else if(direction == TransitionSideDirection.UP) {
			value = "u";
		}
		
		return value;
	}
	
	/**
	 * Accepts only the two-letter corner tokens, horizontal letter first. A single letter such as
	 * "l" returns NONE here.
	 */
	static TransitionCornerDirection parseTransitionCornerDirection(String value) {
		TransitionCornerDirection direction = TransitionCornerDirection.NONE;
		
		if(value != null && value.equals("ld")) {
			direction = TransitionCornerDirection.LEFT_DOWN;
		} else if(value != null && value.equals("lu")) {
			direction = TransitionCornerDirection.LEFT_UP;
		} else if(value != null && value.equals("rd")) {
			direction = TransitionCornerDirection.RIGHT_DOWN;
		} else if(value != null && value.equals("ru")) {
			direction = TransitionCornerDirection.RIGHT_UP;
		}
		
		return direction;
	}
	
	/**
	 * Writes the corner directions as "ld", "lu", "rd" and "ru". NONE and null give "none", which
	 * the parser maps back to NONE.
	 */
	static String formatTransitionCornerDirection(TransitionCornerDirection direction) {
		String value = "none";
		
		if(direction == TransitionCornerDirection.LEFT_DOWN) {
			value = "ld";
		} else if(direction == TransitionCornerDirection.LEFT_UP) {
			value = "lu";
		} else if(direction == TransitionCornerDirection.RIGHT_DOWN) {
			value = "rd";
		} else if(direction == TransitionCornerDirection.RIGHT_UP) {
			value = "ru";
		}
		
		return value;
	}
	
	/**
	 * Recognises "allAtOnce", "cust", "p" and "whole". The custom token is the abbreviation
	 * "cust", so "custom" gives NONE. "p" maps to PARAGRAPH.
	 */
	static ParagraphBuildType parseParagraphBuildType(String value) {
		ParagraphBuildType type = ParagraphBuildType.NONE;
		
		if(value != null && value.equals("allAtOnce")) {
			type = ParagraphBuildType.ALL_AT_ONCE;
		} else if(value != null && value.equals("cust")) {
			type = ParagraphBuildType.CUSTOM;
		} else if(value != null && value.equals("p")) {
			type = ParagraphBuildType.PARAGRAPH;
		} else if(value != null && value.equals("whole")) {
			type = ParagraphBuildType.WHOLE;
		}
		
		return type;
	}
	
	/**
	 * Writes the paragraph build type with the same abbreviated tokens the parser reads, e.g.
	 * CUSTOM gives "cust" and PARAGRAPH gives "p". Null gives "none".
	 */
	static String formatParagraphBuildType(ParagraphBuildType type) {
		String value = "none";
		
		if(type == ParagraphBuildType.ALL_AT_ONCE) {
			value = "allAtOnce";
		} else if(type == ParagraphBuildType.CUSTOM) {
			value = "cust";
		} else if(type == ParagraphBuildType.PARAGRAPH) {
			value = "p";
		} else if(type == ParagraphBuildType.WHOLE) {
			value = "whole";
		}
		
		return value;
	}
	
	/**
	 * Recognises only "in" and "out". Anything else, including "In" and null, gives NONE.
	 */
	static TransitionInOutDirection parseTransitionInOutDirection(String value) {
		TransitionInOutDirection direction = TransitionInOutDirection.NONE;
		
		if(value != null && value.equals("in")) {
			direction = TransitionInOutDirection.IN;
		} else if(value != null && value.equals("out")) {
			direction = TransitionInOutDirection.OUT;
		}
		
		return direction;
	}
	
	/**
	 * Writes IN and OUT as "in" and "out", and everything else as "none".
	 */
	static String formatTransitionInOutDirection(TransitionInOutDirection direction) {
		String value = "none";
		
		if(direction == TransitionInOutDirection.IN) {
			value = "in";
		} else if(direction == TransitionInOutDirection.OUT) {
			value = "out";
		}
		
		return value;
	}
	
	/**
	 * "skipTimed" is the only recognised token. Any other text, including "none", gives NONE
	 * through the default.
	 */
	static PreviousActionType parsePreviousActionType(String value) {
		PreviousActionType type = PreviousActionType.NONE;
		
		if(value != null && value.equals("skipTimed")) {
			type = PreviousActionType.SKIP_TIMED;
		} 
		
		return type;
	}
	
	/**
	 * SKIP_TIMED gives "skipTimed". Every other value, null included, gives "none".
	 */
	static String formatPreviousActionType(PreviousActionType type) {
		String value = "none";
		
		if(type == PreviousActionType.SKIP_TIMED) {
			value = "skipTimed";
		} 
		
		return value;
	}
	
	/**
	 * "seek" is the only recognised token. Other input, including null, gives NONE.
	 */
	static NextActionType parseNextActionType(String value) {
		NextActionType type = NextActionType.NONE;
		
		if(value != null && value.equals("seek")) {
			type = NextActionType.SEEK;
		} 
		
		return type;
	}
	
	/**
	 * SEEK gives "seek". All other values give "none", which the parser also maps to NONE.
	 */
	static String formatNextActionType(NextActionType type) {
		String value = "none";
		
		if(type == NextActionType.SEEK) {
			value = "seek";
		} 
		
		return value;
	}
	
	/**
	 * Reads "horz" and "vert" as HORIZONTAL and VERTICAL. Full words such as "horizontal" are not
	 * matched and give NONE, as do null and "".
	 */
	public static Direction parseDirection(String direction) {
		Direction value = Direction.NONE;
		
		if(direction !=null && direction.equals("horz")) {
			value = Direction.HORIZONTAL;
		} else if(direction !=null && direction.equals("vert")) {
			value = Direction.VERTICAL;
		} 
		
		return value;
	}
	
	/**
	 * This overload takes a Direction and returns its text, so it is the reverse of the String
	 * overload above. Java chooses between them by the argument's static type. For that reason, a
	 * bare null literal matches both overloads and does not compile without a cast.
	 */
	public static String parseDirection(Direction direction) {
		String value = "none";
		
		// HORIZONTAL gives "horz" and VERTICAL gives "vert". NONE and null keep "none".
		if(direction == Direction.HORIZONTAL) {
			value = "horz";
		} else if(direction  == Direction.VERTICAL) {
			value = "vert";
		}
		
		return value;
	}
	
	/**
	 * Recognises "v3", "v3v4" and "v4". Matching is exact, so the combined token is not mistaken
	 * for "v3", and "V3" or "v4v3" gives NONE.
	 */
	static WebBrowserSupport parseWebBrowserSupport(String value) {
		WebBrowserSupport support = WebBrowserSupport.NONE;
		
		if(value != null && value.equals("v3")) {
			support = WebBrowserSupport.VERSION_3;
		} else if(value != null && value.equals("v3v4")) {
			support = WebBrowserSupport.VERSION_3_AND_4;
		} else if(value != null && value.equals("v4")) {
			support = WebBrowserSupport.VERSION_4;
		} 
		
		return support;
	}
	
	/**
	 * Writes the browser support level as "v3", "v3v4" or "v4". Any other value gives "none",
	 * which parses back to NONE.
	 */
	static String formatWebBrowserSupport(WebBrowserSupport support) {
		String value = "none";
		
		if(support == WebBrowserSupport.VERSION_3) {
			value = "v3";
		} else if(support == WebBrowserSupport.VERSION_3_AND_4) {
			value = "v3v4";
		} else if(support == WebBrowserSupport.VERSION_4) {
			value = "v4";
		} 
		
		return value;
	}
	
	/**
	 * Writes BLACK_WHITE, COLOR and GRAYSCALE as "bw", "clr" and "gray". NONE and null give
	 * "none". In this pair the format method comes before the parse method, unlike most pairs in
	 * the class.
	 */
	static String formatPrintColorMode(PrintColorMode mode) {
		String value = "none";
		
		if(mode == PrintColorMode.BLACK_WHITE) {
			value = "bw";
		} else if(mode == PrintColorMode.COLOR) {
			value = "clr";
		} else if(mode == PrintColorMode.GRAYSCALE) {
			value = "gray";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "bw", "clr" and "gray". Spelled-out forms such as "color" or "grayscale" give
	 * NONE.
	 */
	static PrintColorMode parsePrintColorMode(String value) {
		PrintColorMode mode = PrintColorMode.NONE;
		
		if(value != null && value.equals("bw")) {
			mode = PrintColorMode.BLACK_WHITE;
		} else if(value != null && value.equals("clr")) {
			mode = PrintColorMode.COLOR;
		} else if(value != null && value.equals("gray")) {
			mode = PrintColorMode.GRAYSCALE;
		} 
		
		return mode;
	}
	
	/**
	 * Writes each diagram build order as its token. Clockwise orders use "cw"/"ccw" with an
	 * optional "In" or "Out" suffix, e.g. COUNTER_CLOCKWISE_OUT gives "ccwOut". The level orders
	 * use "breadthByLvl" with the "Lvl" abbreviation. NONE and null give "none".
	 */
	static String formatDiagramBuildType(DiagramBuildType type) {
		String value = "none";
		
		if(type == DiagramBuildType.ALL_AT_ONCE) {
			value = "allAtOnce";
		} else if(type == DiagramBuildType.BREADTH_BY_LEVEL) {
			value = "breadthByLvl";
		} else if(type == DiagramBuildType.BREADTH_BY_NODE) {
			value = "breadthByNode";
		} else if(type == DiagramBuildType.COUNTER_CLOCKWISE) {
			value = "ccw";
		} else if(type == DiagramBuildType.COUNTER_CLOCKWISE_IN) {
			value = "ccwIn";
		} else if(type == DiagramBuildType.COUNTER_CLOCKWISE_OUT) {
			value = "ccwOut";
		} else if(type == DiagramBuildType.CUSTOM) {
			value = "cust";
		} else if(type == DiagramBuildType.CLOCKWISE) {
			value = "cw";
		} else if(type == DiagramBuildType.CLOCKWISE_IN) {
			value = "cwIn";
		} else if(type == DiagramBuildType.CLOCKWISE_OUT) {
			value = "cwOut";
		} else if(type == DiagramBuildType.DEPTH_BY_BRANCH) {
			value = "depthByBranch";
		} else if(type == DiagramBuildType.DEPTH_BY_NODE) {
			value = "depthByNode";
		} else if(type == DiagramBuildType.DOWN) {
			value = "down";
		} else if(type == DiagramBuildType.IN_BY_RING) {
			value = "inByRing";
		} else if(type == DiagramBuildType.OUT_BY_RING) {
			value = "outByRing";
		} else if(type == DiagramBuildType.UP) {
			value = "up";
		} else if(type == DiagramBuildType.WHOLE) {
			value = "whole";
		} 
		
		return value;
	}
	
	/**
	 * Inverse of formatDiagramBuildType. Because each test uses equals, "ccw" does not capture
	 * "ccwIn" or "ccwOut", so branch order does not matter. "breadthByLevel" spelled out matches
	 * nothing and gives NONE.
	 */
	static DiagramBuildType parseDiagramBuildType(String value) {
		DiagramBuildType type = DiagramBuildType.NONE;
		
		if(value != null && value.equals("allAtOnce")) {
			type = DiagramBuildType.ALL_AT_ONCE;
		} else if(value != null && value.equals("breadthByLvl")) {
			type = DiagramBuildType.BREADTH_BY_LEVEL;
		} else if(value != null && value.equals("breadthByNode")) {
			type = DiagramBuildType.BREADTH_BY_NODE;
		} else if(value != null && value.equals("ccw")) {
			type = DiagramBuildType.COUNTER_CLOCKWISE;
		} else if(value != null && value.equals("ccwIn")) {
			type = DiagramBuildType.COUNTER_CLOCKWISE_IN;
		} else if(value != null && value.equals("ccwOut")) {
			type = DiagramBuildType.COUNTER_CLOCKWISE_OUT;
		} else if(value != null && value.equals("cust")) {
			type = DiagramBuildType.CUSTOM;
		} else if(value != null && value.equals("cw")) {
			type = DiagramBuildType.CLOCKWISE;
		} else if(value != null && value.equals("cwIn")) {
			type = DiagramBuildType.CLOCKWISE_IN;
		} else if(value != null && value.equals("cwOut")) {
			type = DiagramBuildType.CLOCKWISE_OUT;
		} else if(value != null && value.equals("depthByBranch")) {
			type = DiagramBuildType.DEPTH_BY_BRANCH;
		} else if(value != null && value.equals("depthByNode")) {
			type = DiagramBuildType.DEPTH_BY_NODE;
		} else if(value != null && value.equals("down")) {
			type = DiagramBuildType.DOWN;
		} else if(value != null && value.equals("inByRing")) {
			type = DiagramBuildType.IN_BY_RING;
		} else if(value != null && value.equals("outByRing")) {
			type = DiagramBuildType.OUT_BY_RING;
		} else if(value != null && value.equals("up")) {
			type = DiagramBuildType.UP;
		} else if(value != null && value.equals("whole")) {
			type = DiagramBuildType.WHOLE;
		} 
		
		return type;
	}
	
	/**
	 * Writes the web colour types as camel-case words, e.g. WHITE_TEXT_ON_BLACK gives
	 * "whiteTextOnBlack". Any other value gives "none".
	 */
	static String formatWebColorType(WebColorType type) {
		String value = "none";
		
		if(type == WebColorType.BLACK_TEXT_ON_WHITE) {
			value = "blackTextOnWhite";
		} else if(type == WebColorType.BROWSER) {
			value = "browser";
		} else if(type == WebColorType.PRESENTATION_ACCENT) {
			value = "presentationAccent";
		} else if(type == WebColorType.PRESENTATION_TEXT) {
			value = "presentationText";
		} else if(type == WebColorType.WHITE_TEXT_ON_BLACK) {
			value = "whiteTextOnBlack";
		} 
		
		return value;
	}
	
	/**
	 * Recognises the five camel-case web colour tokens. "BlackTextOnWhite" with a capital first
	 * letter does not match and gives NONE.
	 */
	static WebColorType parseWebColorType(String value) {
		WebColorType type = WebColorType.NONE;
		
		if(value != null && value.equals("blackTextOnWhite")) {
			type = WebColorType.BLACK_TEXT_ON_WHITE;
		} else if(value != null && value.equals("browser")) {
			type = WebColorType.BROWSER;
		} else if(value != null && value.equals("presentationAccent")) {
			type = WebColorType.PRESENTATION_ACCENT;
		} else if(value != null && value.equals("presentationText")) {
			type = WebColorType.PRESENTATION_TEXT;
		} else if(value != null && value.equals("whiteTextOnBlack")) {
			type = WebColorType.WHITE_TEXT_ON_BLACK;
		} 
		
		return type;
	}
	
	/**
	 * Recognises "allAtOnce", "category", "categoryEl", "series" and "seriesEl". The element
	 * variants end in "El" and are matched exactly, so "category" never yields CATEGORY_ELEMENT.
	 */
	static AnimationChartBuildType parseAnimationChartBuildType(String value) {
		AnimationChartBuildType type = AnimationChartBuildType.NONE;
		
		if(value != null && value.equals("allAtOnce")) {
			type = AnimationChartBuildType.ALL_AT_ONCE;
		} else if(value != null && value.equals("category")) {
			type = AnimationChartBuildType.CATEGORY;
		} else if(value != null && value.equals("categoryEl")) {
			type = AnimationChartBuildType.CATEGORY_ELEMENT;
		} else if(value != null && value.equals("series")) {
			type = AnimationChartBuildType.SERIES;
		} else if(value != null && value.equals("seriesEl")) {
			type = AnimationChartBuildType.SERIES_ELEMENT;
		} 
		
		return type;
	}
	
	/**
	 * Writes the animation chart build types with the same five tokens the parser reads. NONE and
	 * null give "none".
	 */
	static String formatAnimationChartBuildType(AnimationChartBuildType type) {
		String value = "none";
		
		if(type == AnimationChartBuildType.ALL_AT_ONCE) {
			value = "allAtOnce";
		} else if(type == AnimationChartBuildType.CATEGORY) {
			value = "category";
		} else if(type == AnimationChartBuildType.CATEGORY_ELEMENT) {
			value = "categoryEl";
		} else if(type == AnimationChartBuildType.SERIES) {
			value = "series";
		} else if(type == AnimationChartBuildType.SERIES_ELEMENT) {
			value = "seriesEl";
		} 
		
		return value;
	}
	
	/**
	 * Uses exactly the same five tokens as parseAnimationChartBuildType but returns
	 * EmbeddedChartBuildType constants. The caller picks the parser by the element it reads, not
	 * by the text.
	 */
	static EmbeddedChartBuildType parseEmbeddedChartBuildType(String value) {
		EmbeddedChartBuildType type = EmbeddedChartBuildType.NONE;
		
		if(value != null && value.equals("allAtOnce")) {
			type = EmbeddedChartBuildType.ALL_AT_ONCE;
		} else if(value != null && value.equals("category")) {
			type = EmbeddedChartBuildType.CATEGORY;
		} else if(value != null && value.equals("categoryEl")) {
			type = EmbeddedChartBuildType.CATEGORY_ELEMENT;
		} else if(value != null && value.equals("series")) {
			type = EmbeddedChartBuildType.SERIES;
		} else if(value != null && value.equals("seriesEl")) {
			type = EmbeddedChartBuildType.SERIES_ELEMENT;
		} 
		
		return type;
	}
	
	/**
	 * Writes the embedded chart build types with the same tokens as the animation chart formatter.
	 * Any other value gives "none".
	 */
	static String formatEmbeddedChartBuildType(EmbeddedChartBuildType type) {
		String value = "none";
		
		if(type == EmbeddedChartBuildType.ALL_AT_ONCE) {
			value = "allAtOnce";
		} else if(type == EmbeddedChartBuildType.CATEGORY) {
			value = "category";
		} else if(type == EmbeddedChartBuildType.CATEGORY_ELEMENT) {
			value = "categoryEl";
		} else if(type == EmbeddedChartBuildType.SERIES) {
			value = "series";
		} else if(type == EmbeddedChartBuildType.SERIES_ELEMENT) {
			value = "seriesEl";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "bg" as BACKGROUND and "sp" as SHAPE. Spelled-out forms such as "background" give
	 * NONE.
	 */
	static DiagramAnimationBuildStep parseDiagramAnimationBuildStep(String value) {
		DiagramAnimationBuildStep step = DiagramAnimationBuildStep.NONE;
		
		if(value != null && value.equals("bg")) {
			step = DiagramAnimationBuildStep.BACKGROUND;
		} else if(value != null && value.equals("sp")) {
			step = DiagramAnimationBuildStep.SHAPE;
		} 
		
		return step;
	}
	
	/**
	 * BACKGROUND gives "bg" and SHAPE gives "sp". Everything else, including null, gives "none".
	 */
	static String formatDiagramAnimationBuildStep(DiagramAnimationBuildStep step) {
		String value = "none";
		
		if(step == DiagramAnimationBuildStep.BACKGROUND) {
			value = "bg";
		} else if(step == DiagramAnimationBuildStep.SHAPE) {
			value = "sp";
		} 
		
		return value;
	}
	
	/**
	 * Recognises six build-step tokens. "allPts" gives ALL_POINTS, while "ptInCategory" and
	 * "ptInSeries" give CATEGORY_POINTS and SERIES_POINTS. The same tokens read by
	 * parseChartSubElementType produce differently named constants there.
	 */
	static ChartAnimationBuildStep parseChartAnimationBuildStep(String value) {
		ChartAnimationBuildStep step = ChartAnimationBuildStep.NONE;
		
		if(value != null && value.equals("allPts")) {
			step = ChartAnimationBuildStep.ALL_POINTS;
		} else if(value != null && value.equals("category")) {
			step = ChartAnimationBuildStep.CATEGORY;
		} else if(value != null && value.equals("gridLegend")) {
			step = ChartAnimationBuildStep.GRID_LEGEND;
		} else if(value != null && value.equals("ptInCategory")) {
			step = ChartAnimationBuildStep.CATEGORY_POINTS;
		} else if(value != null && value.equals("ptInSeries")) {
			step = ChartAnimationBuildStep.SERIES_POINTS;
		} else if(value != null && value.equals("series")) {
			step = ChartAnimationBuildStep.SERIES;
		} 
		
		return step;
	}
	
	/**
	 * Writes each chart build step with the token parseChartAnimationBuildStep reads, e.g.
	 * CATEGORY_POINTS gives "ptInCategory". NONE and null give "none".
	 */
	static String formatChartAnimationBuildStep(ChartAnimationBuildStep step) {
		String value = "none";
		
		if(step == ChartAnimationBuildStep.ALL_POINTS) {
			value = "allPts";
		} else if(step == ChartAnimationBuildStep.CATEGORY) {
			value = "category";
		} else if(step == ChartAnimationBuildStep.GRID_LEGEND) {
			value = "gridLegend";
		} else if(step == ChartAnimationBuildStep.CATEGORY_POINTS) {
			value = "ptInCategory";
		} else if(step == ChartAnimationBuildStep.SERIES_POINTS) {
			value = "ptInSeries";
		} else if(step == ChartAnimationBuildStep.SERIES) {
			value = "series";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "ccw" and "cw" as the two colour rotation directions. Anything else gives NONE.
	 */
	static AnimationColorDirection parseAnimationColorDirection(String value) {
		AnimationColorDirection direction = AnimationColorDirection.NONE;
		
		if(value != null && value.equals("ccw")) {
			direction = AnimationColorDirection.COUNTER_CLOCKWISE;
		} else if(value != null && value.equals("cw")) {
			direction = AnimationColorDirection.CLOCKWISE;
		} 
		
		return direction;
	}
	
	/**
	 * COUNTER_CLOCKWISE gives "ccw" and CLOCKWISE gives "cw". All other values give "none".
	 */
	static String formatAnimationColorDirection(AnimationColorDirection direction) {
		String value = "none";
		
		if(direction == AnimationColorDirection.COUNTER_CLOCKWISE) {
			value = "ccw";
		} else if(direction == AnimationColorDirection.CLOCKWISE) {
			value = "cw";
		} 
		
		return value;
	}
	
	/**
	 * Recognises lowercase "hsl" and "rgb" only. "RGB" or "Hsl" gives NONE.
	 */
	static AnimationColorSpace parseAnimationColorSpace(String value) {
		AnimationColorSpace space = AnimationColorSpace.NONE;
		
		if(value != null && value.equals("hsl")) {
			space = AnimationColorSpace.HSL;
		} else if(value != null && value.equals("rgb")) {
			space = AnimationColorSpace.RGB;
		} 
		
		return space;
	}
	
	/**
	 * HSL and RGB are written in lower case, matching what the parser expects. Anything else gives
	 * "none".
	 */
	static String formatAnimationColorSpace(AnimationColorSpace space) {
		String value = "none";
		
		if(space == AnimationColorSpace.HSL) {
			value = "hsl";
		} else if(space == AnimationColorSpace.RGB) {
			value = "rgb";
		} 
		
		return value;
	}
	
	/**
	 * Uses the same "in"/"out" tokens as parseTransitionInOutDirection but returns
	 * AnimationEffectTransition constants. Unknown text and null give NONE.
	 */
	static AnimationEffectTransition parseAnimationEffectTransition(String value) {
		AnimationEffectTransition transition = AnimationEffectTransition.NONE;
		
		if(value != null && value.equals("in")) {
			transition = AnimationEffectTransition.IN;
		} else if(value != null && value.equals("out")) {
			transition = AnimationEffectTransition.OUT;
		} 
		
		return transition;
	}
	
	/**
	 * IN gives "in" and OUT gives "out". Any other value gives "none", which parses back to NONE.
	 */
	static String formatAnimationEffectTransition(AnimationEffectTransition transition) {
		String value = "none";
		
		if(transition == AnimationEffectTransition.IN) {
			value = "in";
		} else if(transition == AnimationEffectTransition.OUT) {
			value = "out";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "layout" and "parent" as motion path origins. Other text gives NONE.
	 */
	static AnimationMotionOrigin parseAnimationMotionOrigin(String value) {
		AnimationMotionOrigin origin = AnimationMotionOrigin.NONE;
		
		if(value != null && value.equals("layout")) {
			origin = AnimationMotionOrigin.LAYOUT;
		} else if(value != null && value.equals("parent")) {
			origin = AnimationMotionOrigin.PARENT;
		} 
		
		return origin;
	}
	
	/**
	 * LAYOUT and PARENT are written in lower case. NONE and null give "none".
	 */
	static String formatAnimationMotionOrigin(AnimationMotionOrigin origin) {
		String value = "none";
		
		if(origin == AnimationMotionOrigin.LAYOUT) {
			value = "layout";
		} else if(origin == AnimationMotionOrigin.PARENT) {
			value = "parent";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "fixed" and "relative" as path edit modes. "Relative" with a capital letter gives
	 * NONE.
	 */
	static AnimationMotionPathEditMode parseAnimationMotionPathEditMode(String value) {
		AnimationMotionPathEditMode mode = AnimationMotionPathEditMode.NONE;
		
		if(value != null && value.equals("fixed")) {
			mode = AnimationMotionPathEditMode.FIXED;
		} else if(value != null && value.equals("relative")) {
			mode = AnimationMotionPathEditMode.RELATIVE;
		} 
		
		return mode;
	}
	
	/**
	 * FIXED gives "fixed" and RELATIVE gives "relative". Everything else gives "none".
	 */
	static String formatAnimationMotionPathEditMode(AnimationMotionPathEditMode mode) {
		String value = "none";
		
		if(mode == AnimationMotionPathEditMode.FIXED) {
			value = "fixed";
		} else if(mode == AnimationMotionPathEditMode.RELATIVE) {
			value = "relative";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "call", "evt" and "verb". The event token is the abbreviation "evt", so "event"
	 * gives NONE.
	 */
	static CommandType parseCommandType(String value) {
		CommandType type = CommandType.NONE;
		
		if(value != null && value.equals("call")) {
			type = CommandType.CALL;
		} else if(value != null && value.equals("evt")) {
			type = CommandType.EVENT;
		} else if(value != null && value.equals("verb")) {
			type = CommandType.VERB;
		} 
		
		return type;
	}
	
	/**
	 * EVENT is written as "evt", matching the parser. CALL and VERB are written as "call" and
	 * "verb". Other values give "none".
	 */
	static String formatCommandType(CommandType type) {
		String value = "none";
		
		if(type == CommandType.CALL) {
			value = "call";
		} else if(type == CommandType.EVENT) {
			value = "evt";
		} else if(type == CommandType.VERB) {
			value = "verb";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "discrete", "fmla" and "lin". The formula and linear tokens are abbreviated, so
	 * "formula" or "linear" gives NONE.
	 */
	static AnimationCalculationMode parseAnimationCalculationMode(String value) {
		AnimationCalculationMode mode = AnimationCalculationMode.NONE;
		
		if(value != null && value.equals("discrete")) {
			mode = AnimationCalculationMode.DISCRETE;
		} else if(value != null && value.equals("fmla")) {
			mode = AnimationCalculationMode.FORMULA;
		} else if(value != null && value.equals("lin")) {
			mode = AnimationCalculationMode.LINEAR;
		} 
		
		return mode;
	}
	
	/**
	 * FORMULA gives "fmla" and LINEAR gives "lin". NONE and null give "none".
	 */
	static String formatAnimationCalculationMode(AnimationCalculationMode mode) {
		String value = "none";
		
		if(mode == AnimationCalculationMode.DISCRETE) {
			value = "discrete";
		} else if(mode == AnimationCalculationMode.FORMULA) {
			value = "fmla";
		} else if(mode == AnimationCalculationMode.LINEAR) {
			value = "lin";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "clr", "num" and "str" as the value kinds. "clr" is also the colour token in
	 * parsePrintColorMode, and the parser chosen decides which enum it becomes.
	 */
	static AnimationValueType parseAnimationValueType(String value) {
		AnimationValueType type = AnimationValueType.NONE;
		
		if(value != null && value.equals("clr")) {
			type = AnimationValueType.COLOR;
		} else if(value != null && value.equals("num")) {
			type = AnimationValueType.NUMBER;
		} else if(value != null && value.equals("str")) {
			type = AnimationValueType.STRING;
		} 
		
		return type;
	}
	
	/**
	 * COLOR, NUMBER and STRING are written as "clr", "num" and "str". Any other value gives
	 * "none".
	 */
	static String formatAnimationValueType(AnimationValueType type) {
		String value = "none";
		
		if(type == AnimationValueType.COLOR) {
			value = "clr";
		} else if(type == AnimationValueType.NUMBER) {
			value = "num";
		} else if(type == AnimationValueType.STRING) {
			value = "str";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "all", "first" and "last" as the runtime node selector. Other text gives NONE.
	 */
	static TriggerRuntimeNode parseTriggerRuntimeNode(String value) {
		TriggerRuntimeNode node = TriggerRuntimeNode.NONE;
		
		if(value != null && value.equals("all")) {
			node = TriggerRuntimeNode.ALL;
		} else if(value != null && value.equals("first")) {
			node = TriggerRuntimeNode.FIRST;
		} else if(value != null && value.equals("last")) {
			node = TriggerRuntimeNode.LAST;
		} 
		
		return node;
	}
	
	/**
	 * ALL, FIRST and LAST are written in lower case. Null and NONE give "none".
	 */
	static String formatTriggerRuntimeNode(TriggerRuntimeNode node) {
		String value = "none";
		
		if(node == TriggerRuntimeNode.ALL) {
			value = "all";
		} else if(node == TriggerRuntimeNode.FIRST) {
			value = "first";
		} else if(node == TriggerRuntimeNode.LAST) {
			value = "last";
		} 
		
		return value;
	}
	
	/**
	 * "begin"/"end" and "onBegin"/"onEnd" are separate tokens mapping to separate constants.
	 * Abbreviated tokens map to spelled-out constants, e.g. "onDblClick" gives ON_DOUBLE_CLICK and
	 * "onPrev" gives ON_PREVIOUS. "onDoubleClick" gives NONE.
	 */
	static TriggerEvent parseTriggerEvent(String value) {
		TriggerEvent event = TriggerEvent.NONE;
		
		if(value != null && value.equals("begin")) {
			event = TriggerEvent.BEGIN;
		} else if(value != null && value.equals("end")) {
			event = TriggerEvent.END;
		} else if(value != null && value.equals("onBegin")) {
			event = TriggerEvent.ON_BEGIN;
		} else if(value != null && value.equals("onClick")) {
			event = TriggerEvent.ON_CLICK;
		} else if(value != null && value.equals("onDblClick")) {
			event = TriggerEvent.ON_DOUBLE_CLICK;
		} else if(value != null && value.equals("onEnd")) {
			event = TriggerEvent.ON_END;
		} else if(value != null && value.equals("onMouseOut")) {
			event = TriggerEvent.ON_MOUSE_OUT;
		} else if(value != null && value.equals("onMouseOver")) {
			event = TriggerEvent.ON_MOUSE_OVER;
		} else if(value != null && value.equals("onNext")) {
			event = TriggerEvent.ON_NEXT;
		} else if(value != null && value.equals("onPrev")) {
			event = TriggerEvent.ON_PREVIOUS;
		} else if(value != null && value.equals("onStopAudio")) {
			event = TriggerEvent.ON_STOP_AUDIO;
		} 
		
		return event;
	}
	
	/**
	 * Writes each trigger event with the abbreviated token the parser reads, e.g. ON_PREVIOUS
	 * gives "onPrev". NONE and null give "none".
	 */
	static String formatTriggerEvent(TriggerEvent event) {
		String value = "none";
		
		if(event == TriggerEvent.BEGIN) {
			value = "begin";
		} else if(event == TriggerEvent.END) {
			value = "end";
		} else if(event == TriggerEvent.ON_BEGIN) {
			value = "onBegin";
		} else if(event == TriggerEvent.ON_CLICK) {
			value = "onClick";
		} else if(event == TriggerEvent.ON_DOUBLE_CLICK) {
			value = "onDblClick";
		} else if(event == TriggerEvent.ON_END) {
			value = "onEnd";
		} else if(event == TriggerEvent.ON_MOUSE_OUT) {
			value = "onMouseOut";
		} else if(event == TriggerEvent.ON_MOUSE_OVER) {
			value = "onMouseOver";
		} else if(event == TriggerEvent.ON_NEXT) {
			value = "onNext";
		} else if(event == TriggerEvent.ON_PREVIOUS) {
			value = "onPrev";
		} else if(event == TriggerEvent.ON_STOP_AUDIO) {
			value = "onStopAudio";
		} 
		
		return value;
	}
	
	/**
	 * Recognises the time node kinds. Abbreviations map to longer constant names: "clickPar" gives
	 * CLICK_PARAGRAPH, "interactiveSeq" gives INTERACTIVE_SEQUENCE and "tmRoot" gives TIMING_ROOT.
	 * Unknown text gives NONE.
	 */
	static TimeNodeType parseTimeNodeType(String value) {
		TimeNodeType type = TimeNodeType.NONE;
		
		if(value != null && value.equals("afterEffect")) {
			type = TimeNodeType.AFTER_EFFECT;
		} else if(value != null && value.equals("afterGroup")) {
			type = TimeNodeType.AFTER_GROUP;
		} else if(value != null && value.equals("clickEffect")) {
			type = TimeNodeType.CLICK_EFFECT;
		} else if(value != null && value.equals("clickPar")) {
			type = TimeNodeType.CLICK_PARAGRAPH;
		} else if(value != null && value.equals("interactiveSeq")) {
			type = TimeNodeType.INTERACTIVE_SEQUENCE;
		} else if(value != null && value.equals("mainSeq")) {
			type = TimeNodeType.MAIN_SEQUENCE;
		} else if(value != null && value.equals("tmRoot")) {
			type = TimeNodeType.TIMING_ROOT;
		} else if(value != null && value.equals("withEffect")) {
			type = TimeNodeType.WITH_EFFECT;
		} else if(value != null && value.equals("withGroup")) {
			type = TimeNodeType.WITH_GROUP;
		} 
		
		return type;
	}
	
	/**
	 * Writes each time node kind back in its abbreviated form, e.g. MAIN_SEQUENCE gives "mainSeq".
	 * Any other value gives "none".
	 */
	static String formatTimeNodeType(TimeNodeType type) {
		String value = "none";
		
		if(type == TimeNodeType.AFTER_EFFECT) {
			value = "afterEffect";
		} else if(type == TimeNodeType.AFTER_GROUP) {
			value = "afterGroup";
		} else if(type == TimeNodeType.CLICK_EFFECT) {
			value = "clickEffect";
		} else if(type == TimeNodeType.CLICK_PARAGRAPH) {
			value = "clickPar";
		} else if(type == TimeNodeType.INTERACTIVE_SEQUENCE) {
			value = "interactiveSeq";
		} else if(type == TimeNodeType.MAIN_SEQUENCE) {
			value = "mainSeq";
		} else if(type == TimeNodeType.TIMING_ROOT) {
			value = "tmRoot";
		} else if(type == TimeNodeType.WITH_EFFECT) {
			value = "withEffect";
		} else if(type == TimeNodeType.WITH_GROUP) {
			value = "withGroup";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "canSlip" and "locked". Other text, including "canslip", gives NONE.
	 */
	static TimeNodeSyncType parseTimeNodeSyncType(String value) {
		TimeNodeSyncType type = TimeNodeSyncType.NONE;
		
		if(value != null && value.equals("canSlip")) {
			type = TimeNodeSyncType.CAN_SLIP;
		} else if(value != null && value.equals("locked")) {
			type = TimeNodeSyncType.LOCKED;
		} 
		
		return type;
	}
	
	/**
	 * CAN_SLIP gives "canSlip" and LOCKED gives "locked". Everything else gives "none".
	 */
	static String formatTimeNodeSyncType(TimeNodeSyncType type) {
		String value = "none";
		
		if(type == TimeNodeSyncType.CAN_SLIP) {
			value = "canSlip";
		} else if(type == TimeNodeSyncType.LOCKED) {
			value = "locked";
		} 
		
		return value;
	}
	
	/**
	 * Recognises six preset classes. "emph" and "entr" are abbreviations for EMPHASIS and
	 * ENTRANCE, and "mediacall" is all lower case. "verb" is shared with parseCommandType but
	 * yields TimeNodePresetClassType.VERB here.
	 */
	static TimeNodePresetClassType parseTimeNodePresetClassType(String value) {
		TimeNodePresetClassType type = TimeNodePresetClassType.NONE;
		
		if(value != null && value.equals("emph")) {
			type = TimeNodePresetClassType.EMPHASIS;
		} else if(value != null && value.equals("entr")) {
			type = TimeNodePresetClassType.ENTRANCE;
		} else if(value != null && value.equals("exit")) {
			type = TimeNodePresetClassType.EXIT;
		} else if(value != null && value.equals("mediacall")) {
			type = TimeNodePresetClassType.MEDIA_CALL;
		} else if(value != null && value.equals("path")) {
			type = TimeNodePresetClassType.PATH;
		} else if(value != null && value.equals("verb")) {
			type = TimeNodePresetClassType.VERB;
		} 
		
		return type;
	}
	
	/**
	 * Writes the preset classes with the tokens the parser reads, e.g. MEDIA_CALL gives
	 * "mediacall". NONE and null give "none".
	 */
	static String formatTimeNodePresetClassType(TimeNodePresetClassType type) {
		String value = "none";
		
		if(type == TimeNodePresetClassType.EMPHASIS) {
			value = "emph";
		} else if(type == TimeNodePresetClassType.ENTRANCE) {
			value = "entr";
		} else if(type == TimeNodePresetClassType.EXIT) {
			value = "exit";
		} else if(type == TimeNodePresetClassType.MEDIA_CALL) {
			value = "mediacall";
		} else if(type == TimeNodePresetClassType.PATH) {
			value = "path";
		} else if(type == TimeNodePresetClassType.VERB) {
			value = "verb";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "always", "never" and "whenNotActive". Any other text, including null, gives
	 * NONE.
	 */
	static TimeNodeRestartType parseTimeNodeRestartType(String value) {
		TimeNodeRestartType type = TimeNodeRestartType.NONE;
		
		if(value != null && value.equals("always")) {
			type = TimeNodeRestartType.ALWAYS;
		} else if(value != null && value.equals("never")) {
			type = TimeNodeRestartType.NEVER;
		} else if(value != null && value.equals("whenNotActive")) {
			type = TimeNodeRestartType.WHEN_NOT_ACTIVE;
		} 
		
		return type;
	}
	
	/**
	 * ALWAYS, NEVER and WHEN_NOT_ACTIVE are written as the parser's tokens. Other values give
	 * "none".
	 */
	static String formatTimeNodeRestartType(TimeNodeRestartType type) {
		String value = "none";
		
		if(type == TimeNodeRestartType.ALWAYS) {
			value = "always";
		} else if(type == TimeNodeRestartType.NEVER) {
			value = "never";
		} else if(type == TimeNodeRestartType.WHEN_NOT_ACTIVE) {
			value = "whenNotActive";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "lastClick", "nextClick" and "sameClick". Unknown text gives NONE.
	 */
	static TimeNodeMasterRelation parseTimeNodeMasterRelation(String value) {
		TimeNodeMasterRelation relation = TimeNodeMasterRelation.NONE;
		
		if(value != null && value.equals("lastClick")) {
			relation = TimeNodeMasterRelation.LAST_CLICK;
		} else if(value != null && value.equals("nextClick")) {
			relation = TimeNodeMasterRelation.NEXT_CLICK;
		} else if(value != null && value.equals("sameClick")) {
			relation = TimeNodeMasterRelation.SAME_CLICK;
		} 
		
		return relation;
	}
	
	/**
	 * Each relation is written as its camel-case click token. NONE and null give "none".
	 */
	static String formatTimeNodeMasterRelation(TimeNodeMasterRelation relation) {
		String value = "none";
		
		if(relation == TimeNodeMasterRelation.LAST_CLICK) {
			value = "lastClick";
		} else if(relation == TimeNodeMasterRelation.NEXT_CLICK) {
			value = "nextClick";
		} else if(relation == TimeNodeMasterRelation.SAME_CLICK) {
			value = "sameClick";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "freeze", "hold", "remove" and "transition". Anything else gives NONE.
	 */
	static TimeNodeFillType parseTimeNodeFillType(String value) {
		TimeNodeFillType type = TimeNodeFillType.NONE;
		
		if(value != null && value.equals("freeze")) {
			type = TimeNodeFillType.FREEZE;
		} else if(value != null && value.equals("hold")) {
			type = TimeNodeFillType.HOLD;
		} else if(value != null && value.equals("remove")) {
			type = TimeNodeFillType.REMOVE;
		} else if(value != null && value.equals("transition")) {
			type = TimeNodeFillType.TRANSITION;
		} 
		
		return type;
	}
	
	/**
	 * The four fill types are written in lower case, matching the parser. Other values give
	 * "none".
	 */
	static String formatTimeNodeFillType(TimeNodeFillType type) {
		String value = "none";
		
		if(type == TimeNodeFillType.FREEZE) {
			value = "freeze";
		} else if(type == TimeNodeFillType.HOLD) {
			value = "hold";
		} else if(type == TimeNodeFillType.REMOVE) {
			value = "remove";
		} else if(type == TimeNodeFillType.TRANSITION) {
			value = "transition";
		} 
		
		return value;
	}
	
	/**
	 * Here "none" is a real token that maps to NONE, so the default for null and unknown text is
	 * the separate NOT_DEFINED constant. "always" gives ALWAYS.
	 */
	static BehaviorAccumulateType parseBehaviorAccumulateType(String value) {
		BehaviorAccumulateType type = BehaviorAccumulateType.NOT_DEFINED;
		
		if(value != null && value.equals("always")) {
			type = BehaviorAccumulateType.ALWAYS;
		} else if(value != null && value.equals("none")) {
			type = BehaviorAccumulateType.NONE;
		} 
		
		return type;
	}
	
	/**
	 * The fallback is "notdefined" rather than "none", which keeps NOT_DEFINED and NONE apart.
	 * "notdefined" has no branch in parseBehaviorAccumulateType, so it reads back as NOT_DEFINED,
	 * while NONE writes "none" and reads back as NONE.
	 */
	static String formatBehaviorAccumulateType(BehaviorAccumulateType type) {
		String value = "notdefined";
		
		if(type == BehaviorAccumulateType.ALWAYS) {
			value = "always";
		} else if(type == BehaviorAccumulateType.NONE) {
			value = "none";
		} 
		
		return value;
	}
	
	/**
	 * As with the accumulate type, "none" is a listed token giving NONE, and null or unknown text
	 * gives NOT_DEFINED. "mult" and "repl" are abbreviations for MULTIPLY and REPLACE, so
	 * "multiply" gives NOT_DEFINED.
	 */
	static BehaviorAdditiveType parseBehaviorAdditiveType(String value) {
		BehaviorAdditiveType type = BehaviorAdditiveType.NOT_DEFINED;
		
		if(value != null && value.equals("base")) {
			type = BehaviorAdditiveType.BASE;
		} else if(value != null && value.equals("mult")) {
			type = BehaviorAdditiveType.MULTIPLY;
		} else if(value != null && value.equals("none")) {
			type = BehaviorAdditiveType.NONE;
		} else if(value != null && value.equals("repl")) {
			type = BehaviorAdditiveType.REPLACE;
		} else if(value != null && value.equals("sum")) {
			type = BehaviorAdditiveType.SUM;
		} 
		
		return type;
	}
	
	/**
	 * Writes the additive types with the parser's tokens, e.g. REPLACE gives "repl". NOT_DEFINED
	 * and null give "notdefined", which parses back to NOT_DEFINED.
	 */
	static String formatBehaviorAdditiveType(BehaviorAdditiveType type) {
		String value = "notdefined";
		
		if(type == BehaviorAdditiveType.BASE) {
			value = "base";
		} else if(type == BehaviorAdditiveType.MULTIPLY) {
			value = "mult";
		} else if(type == BehaviorAdditiveType.NONE) {
			value = "none";
		} else if(type == BehaviorAdditiveType.REPLACE) {
			value = "repl";
		} else if(type == BehaviorAdditiveType.SUM) {
			value = "sum";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "childStyle" and "normal". Unknown text gives NONE.
	 */
	static BehaviorOverrideType parseBehaviorOverrideType(String value) {
		BehaviorOverrideType type = BehaviorOverrideType.NONE;
		
		if(value != null && value.equals("childStyle")) {
			type = BehaviorOverrideType.CHILD_STYLE;
		} else if(value != null && value.equals("normal")) {
			type = BehaviorOverrideType.NORMAL;
		} 
		
		return type;
	}
	
	/**
	 * CHILD_STYLE gives "childStyle" and NORMAL gives "normal". Other values give "none".
	 */
	static String formatBehaviorOverrideType(BehaviorOverrideType type) {
		String value = "none";
		
		if(type == BehaviorOverrideType.CHILD_STYLE) {
			value = "childStyle";
		} else if(type == BehaviorOverrideType.NORMAL) {
			value = "normal";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "img" as IMAGE and "pt" as POINT. Spelled-out words give NONE.
	 */
	static BehaviorTransformType parseBehaviorTransformType(String value) {
		BehaviorTransformType type = BehaviorTransformType.NONE;
		
		if(value != null && value.equals("img")) {
			type = BehaviorTransformType.IMAGE;
		} else if(value != null && value.equals("pt")) {
			type = BehaviorTransformType.POINT;
		} 
		
		return type;
	}
	
	/**
	 * IMAGE gives "img" and POINT gives "pt". Any other value gives "none".
	 */
	static String formatBehaviorTransformType(BehaviorTransformType type) {
		String value = "none";
		
		if(type == BehaviorTransformType.IMAGE) {
			value = "img";
		} else if(type == BehaviorTransformType.POINT) {
			value = "pt";
		} 
		
		return value;
	}
	
	/**
	 * Recognises the iteration units "el", "lt" and "wd" for element, letter and word. Other text
	 * gives NONE.
	 */
	static IterateType parseIterateType(String value) {
		IterateType type = IterateType.NONE;
		
		if(value != null && value.equals("el")) {
			type = IterateType.ELEMENT;
		} else if(value != null && value.equals("lt")) {
			type = IterateType.LETTER;
		} else if(value != null && value.equals("wd")) {
			type = IterateType.WORD;
		} 
		
		return type;
	}
	
	/**
	 * ELEMENT, LETTER and WORD are written as "el", "lt" and "wd". NONE and null give "none".
	 */
	static String formatIterateType(IterateType type) {
		String value = "none";
		
		if(type == IterateType.ELEMENT) {
			value = "el";
		} else if(type == IterateType.LETTER) {
			value = "lt";
		} else if(type == IterateType.WORD) {
			value = "wd";
		} 
		
		return value;
	}
	
	/**
	 * Uses the same five tokens as parseChartAnimationBuildStep, apart from "allPts", but
	 * different constant names. For example, "ptInCategory" gives POINT_IN_CATEGORY here rather
	 * than CATEGORY_POINTS.
	 */
	static ChartSubElementType parseChartSubElementType(String value) {
		ChartSubElementType type = ChartSubElementType.NONE;
		
		if(value != null && value.equals("category")) {
			type = ChartSubElementType.CATEGORY;
		} else if(value != null && value.equals("gridLegend")) {
			type = ChartSubElementType.GRID_LEGEND;
		} else if(value != null && value.equals("ptInCategory")) {
			type = ChartSubElementType.POINT_IN_CATEGORY;
		} else if(value != null && value.equals("ptInSeries")) {
			type = ChartSubElementType.POINT_IN_SERIES;
		} else if(value != null && value.equals("series")) {
			type = ChartSubElementType.SERIES;
		} 
		
		return type;
	}
	
	/**
	 * Writes the chart sub-element types with the parser's tokens, e.g. POINT_IN_SERIES gives
	 * "ptInSeries". Other values give "none".
	 */
	static String formatChartSubElementType(ChartSubElementType type) {
		String value = "none";
		
		if(type == ChartSubElementType.CATEGORY) {
			value = "category";
		} else if(type == ChartSubElementType.GRID_LEGEND) {
			value = "gridLegend";
		} else if(type == ChartSubElementType.POINT_IN_CATEGORY) {
			value = "ptInCategory";
		} else if(type == ChartSubElementType.POINT_IN_SERIES) {
			value = "ptInSeries";
		} else if(type == ChartSubElementType.SERIES) {
			value = "series";
		} 
		
		return value;
	}
	
	/**
	 * Recognises four diagram animation orders. "lvlAtOnce" gives EACH_LEVEL_AT_ONCE, "lvlOne"
	 * gives LEVEL_ONE_BY_ONE and the bare "one" gives ELEMENTS_ONE_BY_ONE. Because matching is
	 * exact, "one" does not capture "lvlOne".
	 */
	static AnimationDiagramBuildType parseAnimationDiagramBuildType(String value) {
		AnimationDiagramBuildType type = AnimationDiagramBuildType.NONE;
		
		if(value != null && value.equals("allAtOnce")) {
			type = AnimationDiagramBuildType.ALL_AT_ONCE;
		} else if(value != null && value.equals("lvlAtOnce")) {
			type = AnimationDiagramBuildType.EACH_LEVEL_AT_ONCE;
		} else if(value != null && value.equals("lvlOne")) {
			type = AnimationDiagramBuildType.LEVEL_ONE_BY_ONE;
		} else if(value != null && value.equals("one")) {
			type = AnimationDiagramBuildType.ELEMENTS_ONE_BY_ONE;
		} 
		
		return type;
	}
	
	/**
	 * Writes the diagram animation orders back with the parser's tokens, e.g. ELEMENTS_ONE_BY_ONE
	 * gives "one". NONE and null give "none".
	 */
	static String formatAnimationDiagramBuildType(AnimationDiagramBuildType type) {
		String value = "none";
		
		if(type == AnimationDiagramBuildType.ALL_AT_ONCE) {
			value = "allAtOnce";
		} else if(type == AnimationDiagramBuildType.EACH_LEVEL_AT_ONCE) {
			value = "lvlAtOnce";
		} else if(type == AnimationDiagramBuildType.LEVEL_ONE_BY_ONE) {
			value = "lvlOne";
		} else if(type == AnimationDiagramBuildType.ELEMENTS_ONE_BY_ONE) {
			value = "one";
		} 
		
		return value;
	}
	
	/**
	 * Writes the default print output. Handout layouts use "handouts" followed by the page count
	 * (1, 2, 3, 4, 6 or 9), e.g. HANDOUTS_6 gives "handouts6". NONE and null give "none".
	 */
	static String formatDefaultPrintOutput(DefaultPrintOutput output) {
		String value = "none";
		
		if(output == DefaultPrintOutput.HANDOUTS_1) {
			value = "handouts1";
		} else if(output == DefaultPrintOutput.HANDOUTS_2) {
			value = "handouts2";
		} else if(output == DefaultPrintOutput.HANDOUTS_3) {
			value = "handouts3";
		} else if(output == DefaultPrintOutput.HANDOUTS_4) {
			value = "handouts4";
		} else if(output == DefaultPrintOutput.HANDOUTS_6) {
			value = "handouts6";
		} else if(output == DefaultPrintOutput.HANDOUTS_9) {
			value = "handouts9";
		} else if(output == DefaultPrintOutput.NOTES) {
			value = "notes";
		} else if(output == DefaultPrintOutput.OUTLINE) {
			value = "outline";
		} else if(output == DefaultPrintOutput.SLIDES) {
			value = "slides";
		} 
		
		return value;
	}
	
	/**
	 * Recognises only the listed handout counts. "handouts5" or "handouts" with no number gives
	 * NONE, as does any capitalised form such as "Slides".
	 */
	static DefaultPrintOutput parseDefaultPrintOutput(String value) {
		DefaultPrintOutput output = DefaultPrintOutput.NONE;
		
		if(value != null && value.equals("handouts1")) {
			output = DefaultPrintOutput.HANDOUTS_1;
		} else if(value != null && value.equals("handouts2")) {
			output = DefaultPrintOutput.HANDOUTS_2;
		} else if(value != null && value.equals("handouts3")) {
			output = DefaultPrintOutput.HANDOUTS_3;
		} else if(value != null && value.equals("handouts4")) {
			output = DefaultPrintOutput.HANDOUTS_4;
		} else if(value != null && value.equals("handouts6")) {
			output = DefaultPrintOutput.HANDOUTS_6;
		} else if(value != null && value.equals("handouts9")) {
			output = DefaultPrintOutput.HANDOUTS_9;
		} else if(value != null && value.equals("notes")) {
			output = DefaultPrintOutput.NOTES;
		} else if(value != null && value.equals("outline")) {
			output = DefaultPrintOutput.OUTLINE;
		} else if(value != null && value.equals("slides")) {
			output = DefaultPrintOutput.SLIDES;
		} 
		
		return output;
	}
	
	/**
	 * Recognises slide size tokens in several styles: "35mm" starts with a digit, "A3" and "B4ISO"
	 * are upper case, and "hagakiCard" is camel case. Matching is exact, so "a4" gives NONE, and
	 * "screen16x9" and "screen16x10" never capture each other.
	 */
	static SlideSizeType parseSlideSizeType(String value) {
		SlideSizeType type = SlideSizeType.NONE;
		
		if(value != null && value.equals("35mm")) {
			type = SlideSizeType.FILM_35_MM;
		} else if(value != null && value.equals("A3")) {
			type = SlideSizeType.A3;
		} else if(value != null && value.equals("A4")) {
			type = SlideSizeType.A4;
		} else if(value != null && value.equals("B4ISO")) {
			type = SlideSizeType.B4_ISO;
		} else if(value != null && value.equals("B4JIS")) {
			type = SlideSizeType.B4_JIS;
		} else if(value != null && value.equals("B5ISO")) {
			type = SlideSizeType.B5_ISO;
		} else if(value != null && value.equals("B5JIS")) {
			type = SlideSizeType.B5_JIS;
		} else if(value != null && value.equals("banner")) {
			type = SlideSizeType.BANNER;
		} else if(value != null && value.equals("custom")) {
			type = SlideSizeType.CUSTOM;
		} else if(value != null && value.equals("hagakiCard")) {
			type = SlideSizeType.HAGAKI_CARD;
		} else if(value != null && value.equals("ledger")) {
			type = SlideSizeType.LEDGER;
		} else if(value != null && value.equals("letter")) {
			type = SlideSizeType.LETTER;
		} else if(value != null && value.equals("overhead")) {
			type = SlideSizeType.OVERHEAD;
		} else if(value != null && value.equals("screen16x10")) {
			type = SlideSizeType.SCREEN_16X10;
		} else if(value != null && value.equals("screen16x9")) {
			type = SlideSizeType.SCREEN_16X9;
		} else if(value != null && value.equals("screen4x3")) {
			type = SlideSizeType.SCREEN_4X3;
		} 
		
		return type;
	}
	
	/**
	 * Writes each slide size with the token the parser reads, e.g. FILM_35_MM gives "35mm" and
	 * B5_JIS gives "B5JIS". Any other value gives "none".
	 */
	static String formatSlideSizeType(SlideSizeType type) {
		String value = "none";
		
		if(type == SlideSizeType.FILM_35_MM) {
			value = "35mm";
		} else if(type == SlideSizeType.A3) {
			value = "A3";
		} else if(type == SlideSizeType.A4) {
			value = "A4";
		} else if(type == SlideSizeType.B4_ISO) {
			value = "B4ISO";
		} else if(type == SlideSizeType.B4_JIS) {
			value = "B4JIS";
		} else if(type == SlideSizeType.B5_ISO) {
			value = "B5ISO";
		} else if(type == SlideSizeType.B5_JIS) {
			value = "B5JIS";
		} else if(type == SlideSizeType.BANNER) {
			value = "banner";
		} else if(type == SlideSizeType.CUSTOM) {
			value = "custom";
		} else if(type == SlideSizeType.HAGAKI_CARD) {
			value = "hagakiCard";
		} else if(type == SlideSizeType.LEDGER) {
			value = "ledger";
		} else if(type == SlideSizeType.LETTER) {
			value = "letter";
		} else if(type == SlideSizeType.OVERHEAD) {
			value = "overhead";
		} else if(type == SlideSizeType.SCREEN_16X10) {
			value = "screen16x10";
		} else if(type == SlideSizeType.SCREEN_16X9) {
			value = "screen16x9";
		} else if(type == SlideSizeType.SCREEN_4X3) {
			value = "screen4x3";
		} 
		
		return value;
	}
	
	/**
	 * Recognises the photo album layouts. The count comes first ("1pic", "2pic", "4pic"), and a
	 * "Title" suffix selects the titled variant, so "2picTitle" gives
	 * TWO_PHOTOS_PER_SLIDE_WITH_TITLES. "3pic" gives NONE.
	 */
	static PhotoAlbumLayout parsePhotoAlbumLayout(String value) {
		PhotoAlbumLayout layout = PhotoAlbumLayout.NONE;
		
		if(value != null && value.equals("1pic")) {
			layout = PhotoAlbumLayout.ONE_PHOTO_PER_SLIDE;
		} else if(value != null && value.equals("1picTitle")) {
			layout = PhotoAlbumLayout.ONE_PHOTO_PER_SLIDE_WITH_TITLE;
		} else if(value != null && value.equals("2pic")) {
			layout = PhotoAlbumLayout.TWO_PHOTOS_PER_SLIDE;
		} else if(value != null && value.equals("2picTitle")) {
			layout = PhotoAlbumLayout.TWO_PHOTOS_PER_SLIDE_WITH_TITLES;
		} else if(value != null && value.equals("4pic")) {
			layout = PhotoAlbumLayout.FOUR_PHOTOS_PER_SLIDE;
		} else if(value != null && value.equals("4picTitle")) {
			layout = PhotoAlbumLayout.FOUR_PHOTOS_PER_SLIDE_WITH_TITLES;
		} else if(value != null && value.equals("fitToSlide")) {
			layout = PhotoAlbumLayout.FIT_PHOTOS_TO_SLIDE;
		} 
		
		return layout;
	}
	
	/**
	 * Writes each layout with its count-first token, e.g. FIT_PHOTOS_TO_SLIDE gives "fitToSlide".
	 * NONE and null give "none".
	 */
	static String formatPhotoAlbumLayout(PhotoAlbumLayout layout) {
		String value = "none";
		
		if(layout == PhotoAlbumLayout.ONE_PHOTO_PER_SLIDE) {
			value = "1pic";
		} else if(layout == PhotoAlbumLayout.ONE_PHOTO_PER_SLIDE_WITH_TITLE) {
			value = "1picTitle";
		} else if(layout == PhotoAlbumLayout.TWO_PHOTOS_PER_SLIDE) {
			value = "2pic";
		} else if(layout == PhotoAlbumLayout.TWO_PHOTOS_PER_SLIDE_WITH_TITLES) {
			value = "2picTitle";
		} else if(layout == PhotoAlbumLayout.FOUR_PHOTOS_PER_SLIDE) {
			value = "4pic";
		} else if(layout == PhotoAlbumLayout.FOUR_PHOTOS_PER_SLIDE_WITH_TITLES) {
			value = "4picTitle";
		} else if(layout == PhotoAlbumLayout.FIT_PHOTOS_TO_SLIDE) {
			value = "fitToSlide";
		} 
		
		return value;
	}

	/**
	 * Maps "frameStyle1" to "frameStyle7" onto the seven frame shapes by number, e.g.
	 * "frameStyle3" gives SIMPLE_WHITE_PHOTO_FRAME. "frameStyle8" and "frameStyle0" give NONE.
	 */
	static PhotoAlbumFrameShape parsePhotoAlbumFrameShape(String value) {
		PhotoAlbumFrameShape shape = PhotoAlbumFrameShape.NONE;
		
		if(value != null && value.equals("frameStyle1")) {
			shape = PhotoAlbumFrameShape.RECTANGLE_PHOTO_FRAME;
		} else if(value != null && value.equals("frameStyle2")) {
			shape = PhotoAlbumFrameShape.ROUNDED_RECTANGLE_PHOTO_FRAME;
		} else if(value != null && value.equals("frameStyle3")) {
			shape = PhotoAlbumFrameShape.SIMPLE_WHITE_PHOTO_FRAME;
		} else if(value != null && value.equals("frameStyle4")) {
			shape = PhotoAlbumFrameShape.SIMPLE_BLACK_PHOTO_FRAME;
		} else if(value != null && value.equals("frameStyle5")) {
			shape = PhotoAlbumFrameShape.COMPOUND_BLACK_PHOTO_FRAME;
		} else if(value != null && value.equals("frameStyle6")) {
			shape = PhotoAlbumFrameShape.CENTER_SHADOW_PHOTO_FRAME;
		} else if(value != null && value.equals("frameStyle7")) {
			shape = PhotoAlbumFrameShape.SOFT_EDGE_PHOTO_FRAME;
		}
		
		return shape;
	}
	
	/**
	 * Writes each frame shape as its numbered "frameStyle" token, using the same numbering as the
	 * parser. Other values give "none".
	 */
	static String formatPhotoAlbumFrameShape(PhotoAlbumFrameShape shape) {
		String value = "none";
		
		if(shape == PhotoAlbumFrameShape.RECTANGLE_PHOTO_FRAME) {
			value = "frameStyle1";
		} else if(shape == PhotoAlbumFrameShape.ROUNDED_RECTANGLE_PHOTO_FRAME) {
			value = "frameStyle2";
		} else if(shape == PhotoAlbumFrameShape.SIMPLE_WHITE_PHOTO_FRAME) {
			value = "frameStyle3";
		} else if(shape == PhotoAlbumFrameShape.SIMPLE_BLACK_PHOTO_FRAME) {
			value = "frameStyle4";
		} else if(shape == PhotoAlbumFrameShape.COMPOUND_BLACK_PHOTO_FRAME) {
			value = "frameStyle5";
		} else if(shape == PhotoAlbumFrameShape.CENTER_SHADOW_PHOTO_FRAME) {
			value = "frameStyle6";
		} else if(shape == PhotoAlbumFrameShape.SOFT_EDGE_PHOTO_FRAME) {
			value = "frameStyle7";
		} 
		
		return value;
	}
	
	/**
	 * Recognises the slide layout tokens. The mapping is not always literal: "obj" gives
	 * TITLE_OBJECT while "objOnly" gives OBJECT, "objTx" gives OBJECT_CAPTION_TEXT and "picTx"
	 * gives PICTURE_CAPTION_TEXT. "cust" is the custom token, so "custom" gives NONE.
	 */
	static SlideLayoutType parseSlideLayoutType(String value) {
		SlideLayoutType type = SlideLayoutType.NONE;
		
		if(value != null && value.equals("blank")) {
			type = SlideLayoutType.BLANK;
		} else if(value != null && value.equals("chart")) {
			type = SlideLayoutType.CHART;
		} else if(value != null && value.equals("chartAndTx")) {
			type = SlideLayoutType.CHART_TEXT;
		} else if(value != null && value.equals("clipArtAndTx")) {
			type = SlideLayoutType.CLIP_ART_TEXT;
		} else if(value != null && value.equals("clipArtAndVertTx")) {
			type = SlideLayoutType.CLIP_ART_VERTICAL_TEXT;
		} else if(value != null && value.equals("cust")) {
			type = SlideLayoutType.CUSTOM;
		} else if(value != null && value.equals("dgm")) {
			type = SlideLayoutType.DIAGRAM;
		} else if(value != null && value.equals("fourObj")) {
			type = SlideLayoutType.FOUR_OBJECTS;
		} else if(value != null && value.equals("mediaAndTx")) {
			type = SlideLayoutType.MEDIA_TEXT;
		} else if(value != null && value.equals("obj")) {
			// "obj" maps to TITLE_OBJECT, not OBJECT. parsePlaceholderType reads the same "obj"
			// token as PlaceholderType.OBJECT, so the enum produced depends on which parser the
			// caller uses.
			type = SlideLayoutType.TITLE_OBJECT;
		} else if(value != null && value.equals("objAndTwoObj")) {
			type = SlideLayoutType.OBJECT_TWO_OBJECTS;
		} else if(value != null && value.equals("objAndTx")) {
			type = SlideLayoutType.OBJECT_TEXT;
		} else if(value != null && value.equals("objOnly")) {
			type = SlideLayoutType.OBJECT;
		} else if(value != null && value.equals("objOverTx")) {
			type = SlideLayoutType.OBJECT_OVER_TEXT;
		} else if(value != null && value.equals("objTx")) {
			type = SlideLayoutType.OBJECT_CAPTION_TEXT;
		} else if(value != null && value.equals("picTx")) {
			type = SlideLayoutType.PICTURE_CAPTION_TEXT;
		} else if(value != null && value.equals("secHead")) {
			type = SlideLayoutType.SECTION_HEADER;
		} else if(value != null && value.equals("tbl")) {
			type = SlideLayoutType.TABLE;
		} else if(value != null && value.equals("title")) {
			type = SlideLayoutType.TITLE;
		} else if(value != null && value.equals("titleOnly")) {
			type = SlideLayoutType.TITLE_ONLY;
		} else if(value != null && value.equals("twoColTx")) {
			type = SlideLayoutType.TWO_COLUMN_TEXT;
		} else if(value != null && value.equals("twoObj")) {
			type = SlideLayoutType.TWO_OBJECTS;
		} else if(value != null && value.equals("twoObjAndObj")) {
			type = SlideLayoutType.TWO_OBJECTS_OBJECT;
		} else if(value != null && value.equals("twoObjAndTx")) {
			type = SlideLayoutType.TWO_OBJECTS_TEXT;
		} else if(value != null && value.equals("twoObjOverTx")) {
			type = SlideLayoutType.TWO_OBJECTS_OVER_TEXT;
		} else if(value != null && value.equals("twoTxTwoObj")) {
			type = SlideLayoutType.TWO_TEXT_TWO_OBJECTS;
		} else if(value != null && value.equals("tx")) {
			type = SlideLayoutType.TEXT;
		} else if(value != null && value.equals("txAndChart")) {
			type = SlideLayoutType.TEXT_CHART;
		} else if(value != null && value.equals("txAndClipArt")) {
			type = SlideLayoutType.TEXT_CLIP_ART;
		} else if(value != null && value.equals("txAndMedia")) {
			type = SlideLayoutType.TEXT_MEDIA;
		} else if(value != null && value.equals("txAndObj")) {
			type = SlideLayoutType.TEXT_OBJECT;
		} else if(value != null && value.equals("txAndTwoObj")) {
			type = SlideLayoutType.TEXT_TWO_OBJECTS;
		} else if(value != null && value.equals("txOverObj")) {
			type = SlideLayoutType.TEXT_OVER_OBJECT;
		} else if(value != null && value.equals("vertTitleAndTx")) {
			type = SlideLayoutType.VERTICAL_TITLE_TEXT;
		} else if(value != null && value.equals("vertTitleAndTxOverChart")) {
			type = SlideLayoutType.VERTICAL_TITLE_TEXT_OVER_CHART;
		} else if(value != null && value.equals("vertTx")) {
			type = SlideLayoutType.VERTICAL_TEXT;
		} 
		
		return type;
	}
	
	/**
	 * Writes each slide layout with the token the parser reads, e.g. TITLE_OBJECT gives "obj" and
	 * OBJECT gives "objOnly", so both round trip to their own constant. NONE and null give "none".
	 */
	static String formatSlideLayoutType(SlideLayoutType type) {
		String value = "none";
		
		if(type == SlideLayoutType.BLANK) {
			value = "blank";
		} else if(type == SlideLayoutType.CHART) {
			value = "chart";
		} else if(type == SlideLayoutType.CHART_TEXT) {
			value = "chartAndTx";
		} else if(type == SlideLayoutType.CLIP_ART_TEXT) {
			value = "clipArtAndTx";
		} else if(type == SlideLayoutType.CLIP_ART_VERTICAL_TEXT) {
			value = "clipArtAndVertTx";
		} else if(type == SlideLayoutType.CUSTOM) {
			value = "cust";
		} else if(type == SlideLayoutType.DIAGRAM) {
			value = "dgm";
		} else if(type == SlideLayoutType.FOUR_OBJECTS) {
			value = "fourObj";
		} else if(type == SlideLayoutType.MEDIA_TEXT) {
			value = "mediaAndTx";
		} else if(type == SlideLayoutType.TITLE_OBJECT) {
			value = "obj";
		} else if(type == SlideLayoutType.OBJECT_TWO_OBJECTS) {
			value = "objAndTwoObj";
		} else if(type == SlideLayoutType.OBJECT_TEXT) {
			value = "objAndTx";
		} else if(type == SlideLayoutType.OBJECT) {
			value = "objOnly";
		} else if(type == SlideLayoutType.OBJECT_OVER_TEXT) {
			value = "objOverTx";
		} else if(type == SlideLayoutType.OBJECT_CAPTION_TEXT) {
			value = "objTx";
		} else if(type == SlideLayoutType.PICTURE_CAPTION_TEXT) {
			value = "picTx";
		} else if(type == SlideLayoutType.SECTION_HEADER) {
			value = "secHead";
		} else if(type == SlideLayoutType.TABLE) {
			value = "tbl";
		} else if(type == SlideLayoutType.TITLE) {
			value = "title";
		} else if(type == SlideLayoutType.TITLE_ONLY) {
			value = "titleOnly";
		} else if(type == SlideLayoutType.TWO_COLUMN_TEXT) {
			value = "twoColTx";
		} else if(type == SlideLayoutType.TWO_OBJECTS) {
			value = "twoObj";
		} else if(type == SlideLayoutType.TWO_OBJECTS_OBJECT) {
			value = "twoObjAndObj";
		} else if(type == SlideLayoutType.TWO_OBJECTS_TEXT) {
			value = "twoObjAndTx";
		} else if(type == SlideLayoutType.TWO_OBJECTS_OVER_TEXT) {
			value = "twoObjOverTx";
		} else if(type == SlideLayoutType.TWO_TEXT_TWO_OBJECTS) {
			value = "twoTxTwoObj";
		} else if(type == SlideLayoutType.TEXT) {
			value = "tx";
		} else if(type == SlideLayoutType.TEXT_CHART) {
			value = "txAndChart";
		} else if(type == SlideLayoutType.TEXT_CLIP_ART) {
			value = "txAndClipArt";
		} else if(type == SlideLayoutType.TEXT_MEDIA) {
			value = "txAndMedia";
		} else if(type == SlideLayoutType.TEXT_OBJECT) {
			value = "txAndObj";
		} else if(type == SlideLayoutType.TEXT_TWO_OBJECTS) {
			value = "txAndTwoObj";
		} else if(type == SlideLayoutType.TEXT_OVER_OBJECT) {
			value = "txOverObj";
		} else if(type == SlideLayoutType.VERTICAL_TITLE_TEXT) {
			value = "vertTitleAndTx";
		} else if(type == SlideLayoutType.VERTICAL_TITLE_TEXT_OVER_CHART) {
			value = "vertTitleAndTxOverChart";
		} else if(type == SlideLayoutType.VERTICAL_TEXT) {
			value = "vertTx";
		} 
		
		return value;
	}
	
	/**
	 * Recognises the view tokens, each ending in "View". "sldView" gives NORMAL_SLIDE and
	 * "sldThumbnailView" gives SLIDE_THUMBNAIL. Tokens without the suffix, such as "notes", give
	 * NONE.
	 */
	static ViewType parseViewType(String value) {
		ViewType type = ViewType.NONE;
		
		if(value != null && value.equals("handoutView")) {
			type = ViewType.HANDOUT;
		} else if(value != null && value.equals("notesMasterView")) {
			type = ViewType.NOTES_MASTER;
		} else if(value != null && value.equals("notesView")) {
			type = ViewType.NOTES;
		} else if(value != null && value.equals("outlineView")) {
			type = ViewType.OUTLINE;
		} else if(value != null && value.equals("sldMasterView")) {
			type = ViewType.SLIDE_MASTER;
		} else if(value != null && value.equals("sldSorterView")) {
			type = ViewType.SLIDE_SORTER;
		} else if(value != null && value.equals("sldThumbnailView")) {
			type = ViewType.SLIDE_THUMBNAIL;
		} else if(value != null && value.equals("sldView")) {
			type = ViewType.NORMAL_SLIDE;
		} 
		
		return type;
	}
	
	/**
	 * Writes each view type with its "View"-suffixed token, e.g. NORMAL_SLIDE gives "sldView".
	 * Other values give "none".
	 */
	static String formatViewType(ViewType type) {
		String value = "none";
		
		if(type == ViewType.HANDOUT) {
			value = "handoutView";
		} else if(type == ViewType.NOTES_MASTER) {
			value = "notesMasterView";
		} else if(type == ViewType.NOTES) {
			value = "notesView";
		} else if(type == ViewType.OUTLINE) {
			value = "outlineView";
		} else if(type == ViewType.SLIDE_MASTER) {
			value = "sldMasterView";
		} else if(type == ViewType.SLIDE_SORTER) {
			value = "sldSorterView";
		} else if(type == ViewType.SLIDE_THUMBNAIL) {
			value = "sldThumbnailView";
		} else if(type == ViewType.NORMAL_SLIDE) {
			value = "sldView";
		} 
		
		return value;
	}
	
	/**
	 * Recognises "maximized", "minimized" and "restored". Other text gives NONE.
	 */
	static SplitterBarState parseSplitterBarState(String value) {
		SplitterBarState state = SplitterBarState.NONE;
		
		if(value != null && value.equals("maximized")) {
			state = SplitterBarState.MAXIMIZED;
		} else if(value != null && value.equals("minimized")) {
			state = SplitterBarState.MINIMIZED;
		} else if(value != null && value.equals("restored")) {
			state = SplitterBarState.RESTORED;
		} 
		
		return state;
	}
	
	/**
	 * The three splitter states are written in lower case, matching the parser. NONE and null give
	 * "none".
	 */
	static String formatSplitterBarState(SplitterBarState state) {
		String value = "none";
		
		if(state == SplitterBarState.MAXIMIZED) {
			value = "maximized";
		} else if(state == SplitterBarState.MINIMIZED) {
			value = "minimized";
		} else if(state == SplitterBarState.RESTORED) {
			value = "restored";
		} 
		
		return value;
	}
	
	/**
	 * "none" is a listed token here, giving NONE, while null and unknown text give NOT_DEFINED.
	 * "textAndBackground" must match in camel case exactly.
	 */
	public static OleObjectFollowColorScheme parseOleObjectFollowColorScheme(String scheme) {
		OleObjectFollowColorScheme value = OleObjectFollowColorScheme.NOT_DEFINED;
		
		if(scheme !=null && scheme.equals("full")) {
			value = OleObjectFollowColorScheme.FULL;
		} else if(scheme !=null && scheme.equals("none")) {
			value = OleObjectFollowColorScheme.NONE;
		} else if(scheme !=null && scheme.equals("textAndBackground")) {
			value = OleObjectFollowColorScheme.TEXT_AND_BACKGROUND;
		}
		
		return value;
	}
	
	/**
	 * This overload takes the enum and returns its text. NONE, NOT_DEFINED and null all give
	 * "none", and the String overload reads "none" as NONE, so NOT_DEFINED becomes NONE after a
	 * write and a read. A bare null argument matches both overloads and needs a cast to compile.
	 */
	public static String parseOleObjectFollowColorScheme(OleObjectFollowColorScheme scheme) {
		String value = "none";
		
		if(scheme == OleObjectFollowColorScheme.FULL) {
			value = "full";
		} else if(scheme == OleObjectFollowColorScheme.NONE) {
			value = "none";
		} else if(scheme == OleObjectFollowColorScheme.TEXT_AND_BACKGROUND) {
			value = "textAndBackground";
		}
		
		return value;
	}
	
	/**
	 * Recognises "full", "half" and "quarter". Null, "" and other text give NONE.
	 */
	public static PlaceholderSize parsePlaceholderSize(String size) {
		PlaceholderSize value = PlaceholderSize.NONE;
		
		if(size != null && size.equals("full")) {
			value = PlaceholderSize.FULL;
		} else if(size != null && size.equals("half")) {
			value = PlaceholderSize.HALF;
		} else if(size != null && size.equals("quarter")) {
			value = PlaceholderSize.QUARTER;
		} 
		
		return value;
	}
	
	/**
	 * This overload takes a PlaceholderSize and returns its token. Java picks it over the String
	 * overload by the argument's static type, and a bare null literal is ambiguous between the
	 * two.
	 */
	public static String parsePlaceholderSize(PlaceholderSize size) {
		String value = "none";
		
		if(size == PlaceholderSize.FULL) {
			value = "full";
		} else if(size == PlaceholderSize.HALF) {
			value = "half";
		} else if(size == PlaceholderSize.QUARTER) {
			value = "quarter";
		} 
		
		return value;
	}
	
	/**
	 * Recognises the placeholder tokens, several of them abbreviated: "ctrTitle" gives
	 * CENTERED_TITLE, "dt" gives DATE_AND_TIME, "sldNum" gives SLIDE_NUMBER and "subTitle" gives
	 * SUBTITLE. "obj", "tbl", "chart" and "dgm" also appear in parseSlideLayoutType but yield
	 * PlaceholderType constants here.
	 */
	public static PlaceholderType parsePlaceholderType(String type) {
		PlaceholderType value = PlaceholderType.NONE;
		
		if(type != null && type.equals("body")) {
			value = PlaceholderType.BODY;
		} else if(type != null && type.equals("chart")) {
			value = PlaceholderType.CHART;
		} else if(type != null && type.equals("clipArt")) {
			value = PlaceholderType.CLIP_ART;
		} else if(type != null && type.equals("ctrTitle")) {
			value = PlaceholderType.CENTERED_TITLE;
		} else if(type != null && type.equals("dgm")) {
			value = PlaceholderType.DIAGRAM;
		} else if(type != null && type.equals("dt")) {
			value = PlaceholderType.DATE_AND_TIME;
		} else if(type != null && type.equals("dgm")) {
			value = PlaceholderType.DIAGRAM;			
		} else if(type != null && type.equals("ftr")) {
			value = PlaceholderType.FOOTER;
		} else if(type != null && type.equals("hdr")) {
			value = PlaceholderType.HEADER;
		} else if(type != null && type.equals("media")) {
			value = PlaceholderType.MEDIA;
		} else if(type != null && type.equals("obj")) {
			value = PlaceholderType.OBJECT;
		} else if(type != null && type.equals("pic")) {
			value = PlaceholderType.PICTURE;
		} else if(type != null && type.equals("sldImg")) {
			value = PlaceholderType.SLIDE_IMAGE;
		} else if(type != null && type.equals("sldNum")) {
			value = PlaceholderType.SLIDE_NUMBER;
		} else if(type != null && type.equals("subTitle")) {
			value = PlaceholderType.SUBTITLE;
		} else if(type != null && type.equals("tbl")) {
			value = PlaceholderType.TABLE;
		} else if(type != null && type.equals("title")) {
			value = PlaceholderType.TITLE;
		} 
		
		return value;
	}
	
	/**
	 * This overload writes a PlaceholderType as the token the String overload reads, e.g.
	 * CENTERED_TITLE gives "ctrTitle" and SLIDE_IMAGE gives "sldImg". NONE and null give "none",
	 * which parses back to NONE.
	 */
	public static String parsePlaceholderType(PlaceholderType type) {
		String value = "none";
		
		if(type == PlaceholderType.BODY) {
			value = "body";
		} else if(type == PlaceholderType.CHART) {
			value = "chart";
		} else if(type == PlaceholderType.CLIP_ART) {
			value = "clipArt";
		} else if(type == PlaceholderType.CENTERED_TITLE) {
			value = "ctrTitle";
		} else if(type == PlaceholderType.DIAGRAM) {
			value = "dgm";
		} else if(type == PlaceholderType.DATE_AND_TIME) {
			value = "dt";
		} else if(type == PlaceholderType.DIAGRAM) {
			value = "dgm";			
		} else if(type == PlaceholderType.FOOTER) {
			value = "ftr";
		} else if(type == PlaceholderType.HEADER) {
			value = "hdr";
		} else if(type == PlaceholderType.MEDIA) {
			value = "media";
		} else if(type == PlaceholderType.OBJECT) {
			value = "obj";
		} else if(type == PlaceholderType.PICTURE) {
			value = "pic";
		} else if(type == PlaceholderType.SLIDE_IMAGE) {
			value = "sldImg";
		} else if(type == PlaceholderType.SLIDE_NUMBER) {
			value = "sldNum";
		} else if(type == PlaceholderType.SUBTITLE) {
			value = "subTitle";
		} else if(type == PlaceholderType.TABLE) {
			value = "tbl";
		} else if(type == PlaceholderType.TITLE) {
			value = "title";
		}
		
		return value;
	}
}
