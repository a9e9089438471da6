/*
 * Maps each IntranetIcon constant to a drawable resource id for one color set, which is chosen by
 * a short code string when the object is built. The constructor compares that code, ignoring case,
 * against a fixed list of codes and fills a map with one drawable per constant; any code not in
 * the list gets the set whose drawables end in blu. getInstance keeps one shared instance in a
 * static field, so the color passed on the first call fixes the set until clear is called, and
 * getIcon reads ids from that instance's map. To switch colors, call clear and then getInstance
 * with the new code; otherwise the new code is ignored.
 */
package com.pribedor.placeapp.utils;

import com.sollatra.cemacsf.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class wraps drawable resources for a given colorset and offers access to an icon by passing its icon name
 *
 */
public class IntranetIconsHelper {

    /**
     * This enum defines all available icon names
     */
    public enum IntranetIcon {
        /**
         * Within this class the constants serve only as map keys; nothing here reads their ordinal
         * or name, and each constant has one put in every constructor branch.
         */
        INTRANET_HOME,
        INTRANET_CONTACT,
        INTRANET_MESSAGE,
        INTRANET_GROUP,
        INTRANET_EVENT,
        INTRANET_EVENT_CALENDAR,
        INTRANET_GROUP_FORM,
        INTRANET_GROUP_MEMBER,
        INTRANET_GROUP_DOC,
        INTRANET_GROUP_PHOTO,
        INTRANET_GROUP_EVENT,
        INTRANET_GROUP_EVENT_CALENDAR,
        INTRANET_GROUP_SURVEY,
        /**
         * Unlike the other constants, this one maps to drawables named intranet_icon_attachment_
         * plus the color code, not intranet_tab_.
         */
        INTRANET_IC_ATTACHMENT
    }

    /**
     * Filled once by the constructor with one entry per constant, then only read by getIcon or
     * emptied by clear. A LinkedHashMap keeps put order, but lookups by key do not depend on it.
     */
    private Map<IntranetIcon, Integer> mIntranetIcons = new LinkedHashMap<IntranetIcon, Integer>();
    /**
     * Process-wide shared instance, created lazily by getInstance and reset to null by clear, so
     * at most one color set is shared at a time. Objects built directly with the public
     * constructor are separate and are not touched by clear.
     */
    private static IntranetIconsHelper mInstance;

    /**
     * @param color The desired colorset for this entries
     * @see #getInstance(String color) <- controller singleton
     */
    public IntranetIconsHelper(String color) {
        // color must not be null, since equalsIgnoreCase is called on it and would throw
        // NullPointerException. Codes are compared as whole strings ignoring case, so "RED" or
        // "Red" selects the red set, and the first matching branch wins.
        if (color.equalsIgnoreCase("bnr")) {
            // When adding an icon to the enum, add a put for it in every branch including the
            // default one; otherwise getIcon for that icon returns 0 for the missing value.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_bnr);
            // Every branch, the default one included, puts all fourteen constants, so on a freshly
            // built instance getIcon finds a stored id for any non-null name.
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_bnr);
            // INTRANET_GROUP_DOC is paired with a drawable named group_document, not group_doc, in
            // every set; search for that name when renaming resources.
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_bnr);

        } else if (color.equalsIgnoreCase("bny")) {
            // The order of puts varies between branches: GROUP_MEMBER comes before GROUP_DOC in
            // the grn set but after GROUP_PHOTO here. Since lookups are by key, this only changes
            // the map's iteration order.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_bny);

        } else if (color.equalsIgnoreCase("gny")) {
            // Drawable names end in the same code as the branch string, so a new color set needs
            // fourteen drawables with its code as suffix, or the R.drawable references will not
            // compile.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_gny);

        } else if (color.equalsIgnoreCase("grn")) { //green colorset
            // A second put for the same key in one branch would silently replace the first value,
            // so keep exactly one put per constant when editing these lists.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_grn);

        } else if (color.equalsIgnoreCase("org")) { //orange colorset
            // The remaining branches keep the same fourteen-entry layout; when changing one set,
            // compare it line by line against another branch to spot a missing or misspelled
            // drawable.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_org);


        } else if (color.equalsIgnoreCase("pin")) { //pink colorset
            // Trace: getInstance("PIN") with no shared instance fails the five earlier tests,
            // matches here ignoring case, and getIcon(INTRANET_HOME) then returns
            // R.drawable.intranet_tab_home_pin.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_pin);

        } else if (color.equalsIgnoreCase("ppl")) { //purple colorset
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_ppl);

        } else if (color.equalsIgnoreCase("red")) { //red colorset
            // Example: on an instance built with "red", getIcon(INTRANET_GROUP_EVENT_CALENDAR)
            // returns R.drawable.intranet_tab_group_event_calendar_red.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_red);

        } else if (color.equalsIgnoreCase("grb")) {
            // Because matching is exact equality, grb and grn never shadow each other even though
            // they share a prefix; a code like "gr" matches neither and falls through to the
            // default set.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_grb);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_grb);

        } else { //blue colorset (default)
            // Reached for any code not tested above. That includes "blu" itself, which has no
            // branch of its own, and misspelled codes, which silently get blue rather than raising
            // an error.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_IC_ATTACHMENT, R.drawable.intranet_icon_attachment_blu);

        }

    }

    /**
     *
     * resets the controller and all stored icons
     */
    public static void clear() {
        // The null check avoids a NullPointerException when clear is called before any getInstance
        // call or twice in a row.
        if (mInstance != null) {
            // Emptying the old map matters for callers that still hold the previous instance:
            // their getIcon calls now return 0 for every name instead of the old color's ids.
            mInstance.mIntranetIcons.clear();
        }
        // After this, the next getInstance call builds a new instance from the color it is given.
        mInstance = null;
    }

    /**
     *
     * @param color a chosen colorset, only used when no controller exists yet
     * @return the shared controller
     */
    public static IntranetIconsHelper getInstance(String color) {
        // Lazy creation means only the first call after startup or after clear reads color; for
        // example getInstance("red") followed by getInstance("org") returns the red set both
        // times.
        if (mInstance == null) {
            mInstance = new IntranetIconsHelper(color);
        }
        return mInstance;
    }

    /**
     * Returns the drawable id that the constructor stored for name in this instance's color set.
     * It reads only this object's map, not the static field, so it reflects whichever instance it
     * is called on.
     */
    public int getIcon(IntranetIcon name) {
        // If no value is found, e.g. after clear has emptied this instance's map or when name is
        // null, 0 is returned, which is never a valid resource id.
        Integer icon = mIntranetIcons.get(name);
        // The null check is required because returning the Integer directly would auto-unbox null
        // and throw NullPointerException.
        return icon != null ? icon : 0;
    }

}
