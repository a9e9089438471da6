package com.pribedor.placeapp.controls;

import android.content.Context;
import android.util.Pair;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.db.crmclient.BillsTableAdapter;
import com.pribedor.placeapp.controls.db.crmclient.DocumentTableAdapter;
import com.pribedor.placeapp.controls.db.crmclient.MessageTableAdapter;
import com.pribedor.placeapp.controls.db.crmclient.TicketCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.crmclient.TicketExchangeTableAdapter;
import com.pribedor.placeapp.controls.db.crmclient.TicketTableAdapter;
import com.pribedor.placeapp.controls.http.CRMSoapHttpApi;
import com.pribedor.placeapp.controls.http.SoapHttpApi;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.controls.ws.crm.LoginTask;
import com.pribedor.placeapp.controls.ws.crm.XMLParseUtils;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectContactHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectTeamHandler;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.crm.AuditFormStructure;
import com.pribedor.placeapp.objects.crm.AuditProject;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectTeam;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.objects.crmclient.Bill;
import com.pribedor.placeapp.objects.crmclient.Message;
import com.pribedor.placeapp.objects.crmclient.Ticket;
import com.pribedor.placeapp.objects.crmclient.TicketCategory;
import com.pribedor.placeapp.objects.crmclient.TicketExchange;
import com.pribedor.placeapp.objects.crmclient.UserInfo;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.urbanairship.UAirship;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stateless apart from the HTTP helper: each public method runs its whole HTTP round trip on the
 * calling thread and only returns once the reply string is in hand, so callers must keep these
 * calls off any thread that cannot block.
 */
public class CRMApi extends BaseApi {

    private static final Logger LOG = Logger.getLogger(CRMApi.class.getCanonicalName());

    /**
     * The transport that performs the POST and returns the reply body as a string; one instance is
     * created per CRMApi and is reused by every call made through callApiMethod.
     */
    CRMSoapHttpApi mHttpApi;

    /**
     * The context and domain go to the base class, whose mContext and mDomain fields the methods
     * below use for sessions, translations, table adapters and the POST target.
     */
    public CRMApi(Context context, String domain) {
        super(context, domain);
        this.mHttpApi = new CRMSoapHttpApi(context);
    }

    // Escapes XML special characters so parameter values cannot alter the SOAP body.
    private static String escapeXml(String value) {
        if (value == null) return null;
        // The ampersand has to be replaced first. If it ran later, it would re-escape the
        // ampersands of the entities just produced, so "<" would turn into "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Central request builder used by every method in this class. It writes the XML declaration,
     * the soapenv envelope with the tem namespace, and one tem element named after the operation,
     * then posts the result. For apiName "CRMGetCompanies" and params {appcode=A}, the body holds
     * <tem:CRMGetCompanies><tem:appcode>A</tem:appcode></tem:CRMGetCompanies> inside soapenv:Body.
     * Only the parameter values pass through escapeXml; the operation and parameter names are
     * written as given.
     */
    private String callApiMethod(String apiName, Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">");
        builder.append("<soapenv:Header/><soapenv:Body>");
        builder.append("<tem:").append(apiName).append(">");
        // Child elements follow the map's iteration order. Every caller passes a HashMap, so that
        // order is unspecified and can differ from the order in which the keys were put.
        for (String key : params.keySet()) {
            // A null value comes back from escapeXml as null, and StringBuilder.append writes a
            // null String as the four letters null, so such a parameter reaches the server as that
            // text instead of as an empty element.
            builder.append("<tem:").append(key).append(">").append(escapeXml(params.get(key))).append("</tem:").append(key).append(">");
        }
        builder.append("</tem:").append(apiName).append(">");
        builder.append("</soapenv:Body></soapenv:Envelope>");

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("SOAPAction", "\"http://tempuri.org/"+apiName+"\"");

        // Returns the raw reply body. The callers parse it themselves, mostly with
        // SoapHttpApi.getDomElement followed by getElementsByTagName, and two of them with SAX
        // handlers.
        return mHttpApi.doHttpPost(mDomain, headers, builder.toString());
    }

    /**
     * Logs an annuaire user in and returns the identity fields read from the first result element.
     * The device type is fixed to "AD" and the device id is the push token, so the server can tie
     * this device to the user. A parse failure on the version number, a network error or a
     * malformed reply all surface as the translated connection error, because only ApiException
     * bypasses the catch below.
     */
    public LoginTask.CRMLoginOutput login(String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("email", email);
        params.put("pwd", password);
        params.put("devicetype", "AD");
        // The push token comes from the Urban Airship singleton. UAirship.shared() has to be
        // usable at this point, since it is read while the parameters are being built, before any
        // request is sent.
        params.put("deviceid", UAirship.shared().getPushManager().getGcmToken());
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMAppConnexion", params)).getElementsByTagName("result");
            // A reply with no "result" element means the credentials were refused. The message is
            // thrown as an ApiException, so the catch below passes it on unchanged.
            if (results.getLength() == 0) throw new ApiException(TranslationsDataHelper.getInstance(mContext).getTranslation("wrong_connect", "Wrong username or password").getValue());
            // Only the first result element is read; any further result elements in the reply are
            // ignored.
            NodeList result = results.item(0).getChildNodes();
            LoginTask.CRMLoginOutput ouput = new LoginTask.CRMLoginOutput();
            for (int j = 0; j < result.getLength(); j++) {
                Node node = result.item(j);
                String text = node.getTextContent();
                if (node.getNodeName().equals("AnnuaireId")) {
                    ouput.setUserId(text);
                } else if (node.getNodeName().equals("AnnuaireName")) {
                    ouput.setUserName(text);
                } else if (node.getNodeName().equals("AnnuaireEmail")) {
                    ouput.setEmail(text);
                } else if (node.getNodeName().equals("ClientId")) {
                    ouput.setClientId(text);
                } else if (node.getNodeName().equals("CRMTemplateVersion")) {
                    // CRMTemplateVersion must be an integer string. Text such as "12" becomes 12L,
                    // while non-numeric text throws NumberFormatException, which the catch below
                    // turns into the connection error message.
                    ouput.setTemplateVersion(Long.parseLong(text));
                } else if (node.getNodeName().equals("CRMCode")) {
                    ouput.setCrmCode(text);
                } else if (node.getNodeName().equals("AnnuaireIsCommercial")) {
                    // Boolean fields count as true only for the exact lowercase text "true".
                    // "True", "1" or an empty element all give false.
                    ouput.setAnnuaireCommercial(text.equals("true"));
                } else if (node.getNodeName().equals("AnnuaireIsAudit")) {
                    ouput.setAnnuaireAudit(text.equals("true"));
                }
            }
            return ouput;
        } catch (Exception e) {
            // ApiException, such as the wrong credentials message, passes through unchanged. Any
            // other failure, whether parsing or network, reaches the caller as the single
            // translated "Connection error" message.
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Asks the server to send the annuaire user's password reminder in the given language. It
     * returns true only when CRMAppGetPasswordResult exists and its text is exactly "1"; a missing
     * element or any other text gives false. Exceptions are not caught here, so network and parse
     * errors reach the caller as thrown.
     */
    public boolean forgotPassword(String email, String language) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("email", email);
        params.put("langue", language);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMAppGetPassword", params)).getElementsByTagName("CRMAppGetPasswordResult");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }

    /**
     * Reads the CRM template as a name-to-text map built from the children of the first result
     * element. A reply with no result gives an empty map, not null. The map is a LinkedHashMap, so
     * iterating it follows the order of the elements in the reply.
     */
    public LinkedHashMap<String, String> getTemplate() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMAppGetTemplate", params)).getElementsByTagName("result");
        LinkedHashMap<String, String> ouput = null;
        if (results.getLength() == 0) {
            ouput = new LinkedHashMap<>();
        } else {
            NodeList result = results.item(0).getChildNodes();
            ouput = new LinkedHashMap<>();
            for (int j = 0; j < result.getLength(); j++) {
                Node node = result.item(j);
                String text = node.getTextContent();
                // A repeated element name overwrites the earlier value but keeps its first
                // position. Children <A>x</A><B>y</B><A>z</A> give {A=z, B=y}, with A iterated
                // first.
                ouput.put(node.getNodeName(), text);
            }
        }
        return ouput;
    }

    /**
     * Checks that the session for this annuaire user is still valid and returns the template
     * version to compare against, or 0 when there is nothing valid. Examples: nb=2 with
     * CRMTemplateVersion=9 gives 9; nb=0 gives 0 whatever the version is; no nb element but a
     * version of 9 also gives 0, because nb starts at 0; nb=2 with no version element returns the
     * version already stored in preferences.
     */
    public long verify(String userId) throws Exception {        
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("lid", userId);
        params.put("deviceid", UAirship.shared().getPushManager().getGcmToken());
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMAppVerify", params)).getElementsByTagName("result");
        long output = 0;
        // A reply with no result element returns 0 without touching the stored commercial and
        // audit flags.
        if (results.getLength() == 0) {
            output = 0;
        } else {
            // Both flags default to true, so a result element that omits AnnuaireIsCommercial or
            // AnnuaireIsAudit saves true for the missing flag.
            boolean isCommecial = true;
            boolean isAudit = true;
            NodeList result = results.item(0).getChildNodes();
            // Starts from the locally stored template version, so a result element without
            // CRMTemplateVersion reports the version the app already holds.
            output = SharedPreferenceHelper.getInstance(mContext).getCRMTemplateVersion();
            int nb = 0;
            for (int j = 0; j < result.getLength(); j++) {
                Node node = result.item(j);
                String text = node.getTextContent();
                if (node.getNodeName().equals("nb")) {
                    // Integer.parseInt and Long.parseLong throw on non-numeric text, and nothing
                    // in this method catches that, so a malformed nb or version makes verify throw
                    // instead of returning.
                    nb = Integer.parseInt(text);
                } else if (node.getNodeName().equals("CRMTemplateVersion")) {
                    output = Long.parseLong(text);
                } else if (node.getNodeName().equals("AnnuaireIsCommercial")) {
                    isCommecial = text.equals("true");
                } else if (node.getNodeName().equals("AnnuaireIsAudit")) {
                    isAudit = text.equals("true");
                }
            }
            // The flags are saved through the application-wide instance, not through mContext, and
            // they are saved before the nb check below, so they are stored even when the method
            // returns 0.
            CRMConfigsHelper.getInstance(IApplication.getInstance()).saveCRMAnnuaireIsCommercial(isCommecial);
            CRMConfigsHelper.getInstance(IApplication.getInstance()).saveCRMAnnuaireIsAudit(isAudit);
            // nb is the count the server reports for this user; zero overrides whatever version
            // was read above.
            if (nb == 0) output = 0;
        }

        return output;
    }

    /**
     * Returns the raw SOAP reply listing the companies visible to this annuaire user. The caller
     * parses the XML.
     */
    public String getCompanies(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMGetCompanies", params);
    }

    /**
     * Reference list that takes no user id, only the app and CRM codes. The raw reply is returned
     * for the caller to parse.
     */
    public String getCompanyCategory() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        return callApiMethod("CRMGetCompanyCategory", params);
    }

    /**
     * Same shape as getCompanyCategory: the raw reply of a per-CRM reference list with no user
     * parameter.
     */
    public String getCompanyOrigin() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        return callApiMethod("CRMGetCompanyOrigin", params);
    }

    /**
     * Raw reply for the contact category list. Its ids are what createContact later sends as the
     * "category" parameter.
     */
    public String getUserCategory() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        return callApiMethod("CRMGetUserCategory", params);
    }

    /**
     * Raw reply listing this annuaire user's contacts, keyed by the lowercase annuaireid
     * parameter.
     */
    public String getContacts(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMGetContacts", params);
    }

    /**
     * Sends a locally created contact to the server and swaps its local record for the server's.
     * The returned object is the one parsed from the reply, not the argument. The argument is
     * still changed, because its company may be replaced by the server-created one. The contact
     * must carry a company: the companyid parameter below dereferences it, so a contact without
     * one fails there with a NullPointerException.
     */
    public Contact createContact(Contact contact, String userId) throws Exception {
        // A negative company id marks a company that exists only locally. It has to be created
        // first so that companyid carries a server id. createCompany also rewrites the local
        // contact and project rows from the old company id to the new one.
        if (contact.getCompany() != null && contact.getCompany().getId() < 0) {
            contact.setCompany(createCompany(contact.getCompany(), userId));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        // Fields are passed as read from the contact. Null text values reach the server as the
        // text null through callApiMethod, unlike createCompany, which blanks null city and
        // country.
        params.put("civilite", contact.getCilvilite());
        params.put("companyid", String.valueOf(contact.getCompany().getId()));
        params.put("category", String.valueOf(contact.getUserCategoryId()));
        params.put("firstname", contact.getFirstName());
        params.put("lastname", contact.getLastName());
        params.put("email", contact.getEmail());
        params.put("tel", contact.getTel());
        // The contact's second telephone number is sent as the mobile field.
        params.put("mobile", contact.getTel2());
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMContactCreate", params)).getElementsByTagName("result");
        // A reply without a result element is treated as a rejected request. Nothing has been
        // written locally at this point, although a company created above stays created.
        if (results.getLength() == 0) {
            throw new Exception("Data Invalid");
        }
        // The third argument is passed as null to the shared contact parser.
        Contact result = XMLParseUtils.parseContactFromNode(mContext, results.item(0), null);

        // The local row is removed under its old id before the server version is stored, so the
        // contact is not left twice under two ids.
        ContactTableAdapter.getInstance(mContext).delete(contact.getId());
        ContactTableAdapter.getInstance(mContext).addOrUpdate(result);
        // Projects and project-contact links that pointed at the old local id are moved to the
        // server id, so they stay attached to this contact after the old row is gone.
        ProjectTableAdapter.getInstance(mContext).updateContactId(contact.getId(), result.getId());
        ProjectContactTableAdapter.getInstance(mContext).updateContactId(contact.getId(), result.getId());
        return result;
    }

    /**
     * Creates the company on the server and replaces the local record keyed by data.getId() with
     * the parsed reply. Contact and project rows that referenced the old id are moved to the new
     * one. It returns the parsed company; the argument is left unchanged. This is reached
     * directly, or through createContact and createProject when a company id is negative.
     */
    public Company createCompany(Company data, String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        // The key is spelled annuaireId here, unlike the lowercase annuaireid of the read calls.
        // Element names go into the envelope exactly as written, so this spelling is what the
        // server receives.
        params.put("annuaireId", userId);
        params.put("categoryid", String.valueOf(data.getCategoryId()));
        params.put("origineid", String.valueOf(data.getOriginId()));
        params.put("company", data.getName());
        params.put("address", data.getAddress());
        params.put("zip", data.getZip());
        // A null city or country is replaced with an empty string, so those two elements are sent
        // empty instead of as the text null. The other text fields are sent as they are.
        params.put("city", data.getVille() == null ? "" : data.getVille());
        params.put("country", data.getCountry() == null ? "" : data.getCountry());
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMCompanyCreate", params)).getElementsByTagName("result");
        // An empty reply throws before any local table is touched, so the local company, and the
        // contacts and projects pointing at it, keep their negative id.
        if (results.getLength() == 0) {
            throw new Exception("Data Invalid");
        }
        Company result = XMLParseUtils.parseCompanyFromNode(mContext, results.item(0));

        // Same re-keying order as in createContact: delete the old row, add the server row, then
        // move the dependent contact and project rows from the old id to the new one.
        CompanyTableAdapter.getInstance(mContext).delete(data.getId());
        CompanyTableAdapter.getInstance(mContext).addOrUpdate(result);
        ContactTableAdapter.getInstance(mContext).updateCompanyId(data.getId(), result.getId());
        ProjectTableAdapter.getInstance(mContext).updateCompanyId(data.getId(), result.getId());
        return result;
    }

    /**
     * Raw reply listing the projects of this annuaire user. The caller parses it.
     */
    public String getProjects(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMGetProjects", params);
    }

    /**
     * Raw reply of the project type list; the ids are what createProject sends as typeid.
     */
    public String getProjectTypes() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        return callApiMethod("CRMProjectGetType", params);
    }

    /**
     * Raw reply of the project step list; its ids match the stepid sent by createProject and
     * updateStatusProject.
     */
    public String getProjectSteps() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        return callApiMethod("CRMGetProjectStep", params);
    }

    /**
     * Raw reply of the project history for this user, from the CRMGetProjectsHistoric operation.
     */
    public String getProjectHistoric(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMGetProjectsHistoric", params);
    }

    /**
     * Returns the CRMProjectGetContact reply as raw XML. getProjectContacts2 calls the same
     * operation but parses the reply itself.
     */
    public String getProjectContacts(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMProjectGetContact", params);
    }
    /**
     * Same request as getProjectContacts, but the reply is streamed through a SAX parser into
     * pairs of longs, so no DOM tree is built. The pair contents and the result list are whatever
     * ProjectContactHandler collects.
     */
    public ArrayList<Pair<Long, Long>> getProjectContacts2(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        String response = callApiMethod("CRMProjectGetContact", params);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        ProjectContactHandler handler = new ProjectContactHandler(mContext);
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(response));
        // The reply string is wrapped in a character-stream InputSource, so the parser reads the
        // decoded Java string directly and not re-encoded bytes. Parse errors propagate as
        // exceptions from this method.
        saxParser.parse(is, handler);

        return handler.getResults();
    }
    /**
     * Raw reply with the quotes of this user's projects.
     */
    public String getProjectQuotes(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMProjectGetQuotes", params);
    }

    /**
     * Raw quote lines. They are requested for the whole user, like the quotes, and not per quote.
     */
    public String getProjectQuoteLines(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMQuoteGetLines", params);
    }
    /**
     * Raw reply with the bills of this annuaire user's projects, from CRMProjectGetBills. This is
     * not the client-side getBills further down, which parses and caches per project.
     */
    public String getProjectBills(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMProjectGetBills", params);
    }

    /**
     * Raw bill lines for the user, requested in a single call like getProjectQuoteLines.
     */
    public String getProjectBillLines(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMBillGetLines", params);
    }

    /**
     * Raw reply of the CRMProjectGetTeam operation; getProjectTeams2 streams the same reply into
     * objects.
     */
    public String getProjectTeams(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        return callApiMethod("CRMProjectGetTeam", params);
    }
    /**
     * SAX counterpart of getProjectTeams. The ProjectTeam list is built by ProjectTeamHandler
     * while the reply is read, which avoids holding a full DOM tree for a large team list.
     */
    public ArrayList<ProjectTeam> getProjectTeams2(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        String response = callApiMethod("CRMProjectGetTeam", params);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        ProjectTeamHandler handler = new ProjectTeamHandler(mContext);
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(response));
        saxParser.parse(is, handler);

        return handler.getResults();
    }

    /**
     * Keyed by the client id from login, not by the annuaire id, so the team list is the one
     * shared across the whole client.
     */
    public String getTaskTeams(String clientId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("clientid", clientId);
        return callApiMethod("CRMTaskGetTeam", params);
    }

    /**
     * Raw list of next steps, also keyed by client id; its ids are what createTask sends as
     * nextstepid.
     */
    public String getTaskNextStep(String clientId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("clientid", clientId);
        return callApiMethod("CRMTaskGetNextStep", params);
    }

    /**
     * Unlike the other list calls, this one sends the push token as deviceid and the user as lid,
     * as verify does.
     */
    public String getTasks(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("deviceid", UAirship.shared().getPushManager().getGcmToken());
        params.put("lid", userId);
        return callApiMethod("CRMGetTasks", params);
    }

    /**
     * Creates a project on the server, first creating its contact and company when they exist only
     * locally, then re-keys the local project, its contact links and its tasks to the server id.
     * It returns the same data object, which carries the new id only if the reply held a positive
     * ProjetId. The contact is read before any creation, so data.getContact() must not be null.
     */
    public Project createProject(Project data, String userId) throws Exception {
        // A new formatter per call: SimpleDateFormat keeps mutable state and is not thread-safe,
        // so it is not shared between calls.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Contact contact = data.getContact();
        // A negative contact id marks a local-only contact. createContact may also create the
        // contact's company and sets it on this same contact object.
        if (data.getContactId() < 0) {
            data.setContact(createContact(contact, userId));
        }
        // When the project's company is the contact's company, the project takes the company
        // object from the contact returned above, so the company is not created a second time.
        // Otherwise a negative company id of its own triggers a separate createCompany call.
        if (data.getCompany().getId() == contact.getCompany().getId()) {
            data.setCompany(data.getContact().getCompany());
        } else {
            if (data.getCompany().getId() < 0) {
                data.setCompany(createCompany(data.getCompany(), userId));
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireId", userId);
        params.put("typeid", String.valueOf(data.getProjectType()));
        params.put("companyid", String.valueOf(data.getCompany().getId()));
        params.put("contactid", String.valueOf(data.getContact().getId()));
        params.put("titre", data.getName());
        // The formatter's Z pattern gives a zone such as +0200. Removing the text GMT leaves such
        // output unchanged and only affects output that contains it.
        String date = mDateFormat.format(new Date(data.getDateBegin())).replace("GMT", "");
        // Inserts a colon before the last two characters to make an ISO-style offset. The text
        // ...T14:30:00+0200 becomes ...T14:30:00+02:00, and -0500 becomes -05:00. The formatted
        // string must end in four offset digits for this split to land in the right place.
        date = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);
        params.put("begindate", date);
        params.put("statutid", String.valueOf(data.getStatus()));
        params.put("stepid", String.valueOf(data.getStepId()));
        params.put("priority", String.valueOf(data.getPriorityLevel()));
        // A null comment is sent as an empty string, the same handling updateCommentProject uses.
        params.put("thecomment", data.getProjectComment() == null ? "" : data.getProjectComment());
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMProjectCreate", params)).getElementsByTagName("result");
        // An empty reply throws. Any contact or company created above stays created and re-keyed
        // locally even though the project itself was not saved.
        if (results.getLength() == 0) {
            throw new Exception("Data Invalid");
        }
        // Every result element is scanned, and each one holding a positive ProjetId re-keys the
        // project, so several results would re-key it repeatedly, each time starting from the id
        // set by the previous pass.
        for (int i = 0; i < results.getLength(); i++) {
            NodeList result = results.item(i).getChildNodes();
            long newId = 0;
            for (int j = 0; j < result.getLength(); j++) {
                Node node = result.item(j);
                String text = node.getTextContent();
                // Long.parseLong throws on non-numeric ProjetId text, and this method does not
                // catch it.
                if (node.getNodeName().equals("ProjetId")) {
                    newId = Long.parseLong(text);
                }
            }
            // newId stays 0 when the result has no ProjetId element, and then the local project
            // keeps its old id and is returned unchanged.
            if(newId > 0) {
                ProjectTableAdapter.getInstance(mContext).delete(data.getId());
                // The links and tasks are moved before setId changes data, because both updates
                // need the old id that data.getId() still returns at this point.
                ProjectContactTableAdapter.getInstance(mContext).updateProjectId(data.getId(), newId);
                TaskTableAdapter.getInstance(mContext).updateProjectId(data.getId(), newId);
                data.setId(newId);
                ProjectTableAdapter.getInstance(mContext).addOrUpdate(data);
            }
        }
        return data;
    }

    /**
     * Sends the project's comment and returns the server's verdict. Success means the
     * CRMProjectUpdateCommentResult text is exactly "true", not "1" as the password and audit
     * calls expect. The local project table is not updated here.
     */
    public boolean updateCommentProject(Project data, String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireId", userId);
        params.put("projectid", String.valueOf(data.getId()));
        params.put("thecomment", data.getProjectComment() == null ? "" : data.getProjectComment());
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMProjectUpdateComment", params)).getElementsByTagName("CRMProjectUpdateCommentResult");
        return results.getLength() != 0 && "true".equals(results.item(0).getTextContent());
    }

    /**
     * Creates a task, first creating its project when that project is local-only. It then replaces
     * the local task with the parsed server copy and schedules a reminder when the task has not
     * started yet. It returns the parsed task; the argument only gets its project replaced. The
     * project must be non-null, since its id is read first.
     */
    public Task createTask(Task data, String userId) throws Exception {
        if (data.getProject().getId() < 0) {
            data.setProject(createProject(data.getProject(), userId));
        }
        // The date is built with the same formatter and colon insertion as in createProject.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        // The project's id, which is the server's once the project above has been created.
        params.put("projectid", String.valueOf(data.getProject().getId()));
        // The sender is always the current user and the recipient is the task's team id, read from
        // the lists returned by getTaskTeams.
        params.put("nextstepid", String.valueOf(data.getNextStepId()));
        params.put("fromid", userId);
        params.put("toid", String.valueOf(data.getTeamId()));
        String date = mDateFormat.format(new Date(data.getActionDate())).replace("GMT", "");
        date = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);
        params.put("ladate", ""+date);
        // Hour and minute go as separate integer fields next to the date, as the server's
        // CRMTasksCreate operation expects them.
        params.put("thehour", String.valueOf(data.getHour()));
        params.put("theminute", String.valueOf(data.getMinute()));
        params.put("detail", String.valueOf(data.getComment()));
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMTasksCreate", params)).getElementsByTagName("result");
        if (results.getLength() == 0) {
            throw new Exception("Data Invalid");
        }
        // Only the first result element is parsed into the returned task; the third argument is
        // passed as null.
        Task task = XMLParseUtils.parseTaskFromNode(mContext, results.item(0), null);
        // The local task is dropped under its old id before the server copy is stored, the same
        // swap used for contacts and companies.
        TaskTableAdapter.getInstance(mContext).delete(data.getId());
        TaskTableAdapter.getInstance(mContext).addOrUpdate(task);
        Calendar startDate = Calendar.getInstance();
        // A reminder is scheduled only when the task's begin date is now or later. A task that has
        // already begun gets no alarm, and in both cases it is saved locally.
        if (task.getBeginDate() >= startDate.getTimeInMillis()) {
            Utils.addScheduleAlarm(mContext, task);
        }
        return task;
    }

    /**
     * Pushes the project's status and step ids. It returns true only for the exact text "true" in
     * CRMUpdateProjectStatutResult and does not touch the local tables.
     */
    public boolean updateStatusProject(Project data, String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireId", userId);
        params.put("projectid", String.valueOf(data.getId()));
        params.put("statutid", String.valueOf(data.getStatus()));
        params.put("stepid", String.valueOf(data.getStepId()));
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMUpdateProjectStatut", params)).getElementsByTagName("CRMUpdateProjectStatutResult");
        return results.getLength() != 0 && "true".equals(results.item(0).getTextContent());
    }

    /**
     * Removes a task on the server by id. The local task table is left for the caller to update.
     */
    public boolean removeTask(long taskId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("taskid", String.valueOf(taskId));
        // A missing result element or any text other than "true" returns false without throwing.
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMTasksRemove", params)).getElementsByTagName("CRMTasksRemoveResult");
        return results.getLength() != 0 && "true".equals(results.item(0).getTextContent());
    }

    /**
     * Fetches every task of the task's project and stores them locally. Only
     * data.getProject().getId() is used from the argument, so the project id must already be the
     * server's. It returns an empty list when the server has none.
     */
    public ArrayList<Task> getTasksByProjectServerId(Task data) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("projectid", String.valueOf(data.getProject().getId()));
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMGetTasksByProject", params)).getElementsByTagName("result");
        ArrayList<Task> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            // Local synchronized tasks of the project are cleared only when the reply has results.
            // An empty reply therefore leaves the local tasks as they were and does not wipe them.
            TaskTableAdapter.getInstance(mContext).clearSynchronizedTaskByProjectId(data.getProject().getId());
            for (int i = 0; i < results.getLength(); i++) {
                Task task = XMLParseUtils.parseTaskFromNode(mContext, results.item(i), null);
                items.add(task);
                // Each task is stored as soon as it is parsed, so a parse failure part-way through
                // leaves the earlier tasks stored and the later ones missing.
                TaskTableAdapter.getInstance(mContext).addOrUpdate(task);
            }
        }

        return items;
    }

    /**
     * Sends only the task id and its comment. It returns true for the exact text "true" in
     * CRMTasksUpdateResult.
     */
    public boolean updateTask(Task task) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("taskid", String.valueOf(task.getId()));
        params.put("thecomment", task.getComment());
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMTasksUpdate", params)).getElementsByTagName("CRMTasksUpdateResult");
        return results.getLength() != 0 && "true".equals(results.item(0).getTextContent());
    }

    /**
     * Logs a client contact in and returns a UserInfo built from the first result element. It
     * sends the same device fields as the annuaire login. Feature flags are true only for the
     * exact text "true", and each version field must parse as a long, or the login fails with the
     * connection error message.
     */
    public UserInfo loginClient(String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("email", email);
        params.put("pwd", password);
        params.put("devicetype", "AD");
        params.put("deviceid", UAirship.shared().getPushManager().getGcmToken());
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientConnexion", params)).getElementsByTagName("result");
            // As in login, the wrong-credentials message is thrown as ApiException so that the
            // catch below passes it on unchanged instead of replacing it.
            if (results.getLength() == 0) throw new ApiException(TranslationsDataHelper.getInstance(mContext).getTranslation("wrong_connect", "Wrong username or password").getValue());
            NodeList result = results.item(0).getChildNodes();
            UserInfo ouput = new UserInfo();
            for (int j = 0; j < result.getLength(); j++) {
                Node node = result.item(j);
                String text = node.getTextContent();
                if (node.getNodeName().equals("ContactId")) {
                    ouput.setId(text);
                } else if (node.getNodeName().equals("ContactName")) {
                    ouput.setName(text);
                } else if (node.getNodeName().equals("ContactMail")) {
                    ouput.setEmail(text);
                } else if (node.getNodeName().equals("ClientId")) {
                    ouput.setClientId(text);
                } else if(node.getNodeName().equals("CRMId")) {
                    ouput.setCrmId(text);
                } else if (node.getNodeName().equals("CRMTemplateVersion")) {
                    ouput.setTemplateVersion(Long.parseLong(text));
                } else if (node.getNodeName().equals("CRMIsClientBill")) {
                    ouput.setBill("true".equals(text));
                } else if (node.getNodeName().equals("CRMIsClientTicket")) {
                    ouput.setTicket("true".equals(text));
                } else if (node.getNodeName().equals("CRMIsClientMessage")) {
                    ouput.setMessage("true".equals(text));
                } else if (node.getNodeName().equals("CRMIsClientDoc")) {
                    ouput.setDoc("true".equals(text));
                } else if (node.getNodeName().equals("ProjetVersion")) {
                    ouput.setProjectVersion(Long.parseLong(text));
                } else if (node.getNodeName().equals("MessageVersion")) {
                    ouput.setMessageVersion(Long.parseLong(text));
                } else if (node.getNodeName().equals("BillVersion")) {
                    ouput.setBillVersion(Long.parseLong(text));
                } else if (node.getNodeName().equals("TicketVersion")) {
                    ouput.setTicketVersion(Long.parseLong(text));
                } else if (node.getNodeName().equals("DocumentVersion")) {
                    ouput.setDocumentVersion(Long.parseLong(text));
                } else if (node.getNodeName().equals("ProjetName")) {
                    ouput.setProjectName(text);
                } else if (node.getNodeName().equals("ProjetDateBegin")) {
                    // Dates in the reply go through BaseWSControlImpl.getSOAPDateLong to become a
                    // millisecond value.
                    ouput.setProjectBegin(BaseWSControlImpl.getSOAPDateLong(text));
                }
            }
            return ouput;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Fetches the client contact's projects, each with its feature flags and section versions,
     * then makes the local client project table match. Local projects missing from the reply are
     * deleted and the reply's projects are added. Every failure, including a bad number, becomes
     * the connection error unless it is an ApiException.
     */
    public List<com.pribedor.placeapp.objects.crmclient.Project> verifyClient(String userId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("lid", userId);
        params.put("deviceid", UAirship.shared().getPushManager().getGcmToken());

        try {
            Document doc = SoapHttpApi.getDomElement(callApiMethod("CRMClientVerify", params));
            NodeList results = doc.getElementsByTagName("result");
            List<com.pribedor.placeapp.objects.crmclient.Project> output = new ArrayList<>();
            // Every result element yields one project, even if it lacks a ProjetId, in which case
            // its id is left unset.
            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                com.pribedor.placeapp.objects.crmclient.Project project = new com.pribedor.placeapp.objects.crmclient.Project();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("CRMIsClientBill")) {
                        project.setBill("true".equals(text));
                    } else if (node.getNodeName().equals("CRMIsClientQuote")) {
                        project.setQuote("true".equals(text));
                    } else if (node.getNodeName().equals("CRMIsClientTicket")) {
                        project.setTicket("true".equals(text));
                    } else if (node.getNodeName().equals("CRMIsClientMessage")) {
                        project.setMessage("true".equals(text));
                    } else if (node.getNodeName().equals("CRMIsClientDoc")) {
                        project.setDoc("true".equals(text));
                    } else if (node.getNodeName().equals("ProjetVersion")) {
                        // The project version is not stored per project
                    } else if (node.getNodeName().equals("MessageVersion")) {
                        project.setMessageVersion(Long.parseLong(text));
                    } else if (node.getNodeName().equals("BillVersion")) {
                        project.setBillVersion(Long.parseLong(text));
                    } else if (node.getNodeName().equals("TicketVersion")) {
                        project.setTicketVersion(Long.parseLong(text));
                    } else if (node.getNodeName().equals("DocumentVersion")) {
                        project.setDocumentVersion(Long.parseLong(text));
                    } else if (node.getNodeName().equals("ProjetName")) {
                        project.setName(text);
                    } else if (node.getNodeName().equals("ProjetDateBegin")) {
                        project.setBeginDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if (node.getNodeName().equals("ProjetId")) {
                        project.setId(text);
                    }
                }
                output.add(project);
            }

            // The reconciliation runs only after every result has been parsed, so a parse failure
            // leaves the local table unchanged.
            ArrayList<com.pribedor.placeapp.objects.crmclient.Project> projects = com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter.getInstance().getAll();
            ArrayList<String> projectIds = new ArrayList<>();
            // Server ids are collected as strings and compared with the local ids as strings, so
            // "12" and "012" count as different projects.
            for (com.pribedor.placeapp.objects.crmclient.Project project : output) {
                projectIds.add(project.getId());
            }
            for (com.pribedor.placeapp.objects.crmclient.Project project : projects) {
                // A reply with no result elements leaves projectIds empty, so every local project
                // is deleted.
                if (!projectIds.contains(project.getId())) {
                    // The delete takes a numeric id, so a local project id that is not a number
                    // throws here and surfaces as the connection error.
                    com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter.getInstance().delete(Long.parseLong(project.getId()));
                }
            }
            // Projects that already exist locally are passed to add as well, so whether they are
            // replaced or duplicated depends on the adapter's add.
            com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter.getInstance().add(output);
            return output;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    public boolean forgotPasswordClient(String email, String language) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("email", email);
        params.put("langue", language);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientGetPassword", params)).getElementsByTagName("CRMClientGetPasswordResult");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }

    /**
     * Fetches the messages of one client project and replaces the local messages of that project
     * with them. Each message gets the requested project id, since the reply does not carry one.
     * It returns the list stored, which is empty when the reply has no result.
     */
    public List<Message> getMessages(String userId, String projectId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("projetid", projectId);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientGetMessages", params)).getElementsByTagName("result");
            List<Message> output = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                Message message = new Message();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("MessageId")) {
                        message.setId(text);
                    } else if (node.getNodeName().equals("MessageDate")) {
                        message.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if (node.getNodeName().equals("MessageCreator")) {
                        message.setCreator(text);
                    } else if (node.getNodeName().equals("MessageMessage")) {
                        message.setMessage(text);
                    } else if (node.getNodeName().equals("MessageFile")) {
                        message.setFile(text);
                    }
                }
                message.setProjectId(projectId);
                output.add(message);
            }
            // The local messages are cleared only after the whole reply has parsed, so a failure
            // leaves the cached messages in place. An empty reply still clears them.
            MessageTableAdapter.getInstance().clear(projectId);
            MessageTableAdapter.getInstance().add(output);
            return output;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Posts one message, optionally with an attached file given as a name and base64 content. It
     * returns the server's copy, or null when the reply has no result. The new message is not
     * written to the local table here.
     */
    public Message addMessage(String userId, String projectId, String themessage, String fileName, String fileBase64) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("projetid", projectId);
        params.put("themessage", themessage);
        params.put("picture", fileName);
        // The base64 content is placed whole inside the envelope element, so the request grows
        // with the file; a file of about 3 MB becomes about 4 MB of text.
        params.put("picturebase64", fileBase64);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientAddMessage", params)).getElementsByTagName("result");
            List<Message> output = new ArrayList<>();
            Message message = null;
            if (results.getLength() > 0) {
                message = new Message();
                NodeList result = results.item(0).getChildNodes();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("MessageId")) {
                        message.setId(text);
                    } else if (node.getNodeName().equals("MessageDate")) {
                        message.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if (node.getNodeName().equals("MessageCreator")) {
                        message.setCreator(text);
                    } else if (node.getNodeName().equals("MessageMessage")) {
                        message.setMessage(text);
                    } else if (node.getNodeName().equals("MessageFile")) {
                        message.setFile(text);
                    }
                }
                // Each message gets the project id passed in, since the reply does not carry one.
                message.setProjectId(projectId);
            }
            return message;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Same flow as getMessages for documents. The project parameter here is spelled projetId with
     * a capital I, and it is sent exactly as written.
     */
    public List<com.pribedor.placeapp.objects.crmclient.Document> getDocuments(String userId, String projectId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("projetId", projectId);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientGetDocuments", params)).getElementsByTagName("result");
            List<com.pribedor.placeapp.objects.crmclient.Document> output = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                com.pribedor.placeapp.objects.crmclient.Document document = new com.pribedor.placeapp.objects.crmclient.Document();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("DocId")) {
                        document.setId(text);
                    } else if(node.getNodeName().equals("DocDate")) {
                        document.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if(node.getNodeName().equals("DocTitle")) {
                        document.setTitle(text);
                    } else if(node.getNodeName().equals("DocFile")) {
                        document.setFile(text);
                    }
                }
                document.setProjectId(projectId);
                output.add(document);
            }
            // Cached documents of the project are replaced only after a full successful parse. An
            // empty reply clears them.
            DocumentTableAdapter.getInstance().clear(projectId);
            DocumentTableAdapter.getInstance().add(output);
            return output;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Fetches the bills of one client project and replaces the project's cached bills. Besides id,
     * date and title, it reads the status, the DevisUrl link, the DeviseSigle currency code, the
     * total and the reference.
     */
    public List<Bill> getBills(String userId, String projectId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("projetid", projectId);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientGetBills", params)).getElementsByTagName("result");
            List<Bill> output = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                Bill bill = new Bill();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("FactureId")) {
                        bill.setId(text);
                    } else if (node.getNodeName().equals("FactureDate")) {
                        bill.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if (node.getNodeName().equals("FactureStatut")) {
                        // Non-numeric status text leaves the bill's status at whatever default
                        // Bill gives it, instead of failing the whole call.
                        try {
                            int status = Integer.parseInt(text);
                            bill.setStatus(status);
                        } catch (NumberFormatException nfe) {
                            // Don't set
                        }
                    } else if (node.getNodeName().equals("FactureTitle")) {
                        bill.setTitle(text);
                    } else if (node.getNodeName().equals("DevisUrl")) {
                        bill.setUrl(text);
                    } else if (node.getNodeName().equals("DeviseSigle")) {
                        bill.setDeviceSigle(text);
                    } else if (node.getNodeName().equals("FactureTotalTTC")) {
                        // The total is kept as the server's text, with no numeric parsing, so
                        // formats such as "1 200,50" pass through unchanged.
                        bill.setTotalTtc(text);
                    } else if (node.getNodeName().equals("FactureReference")) {
                        bill.setReference(text);
                    }

                }
                bill.setProjectId(projectId);
                output.add(bill);
            }
            // Replaces the project's cached bills only once every bill has parsed.
            BillsTableAdapter.getInstance().clear(projectId);
            BillsTableAdapter.getInstance().add(output);
            return output;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Fetches the ticket categories visible to this contact. Categories are not tied to a project,
     * so the whole local category table is cleared and refilled.
     */
    public List<TicketCategory> getTicketCategory(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientGetTicketCategory", params)).getElementsByTagName("result");
            List<TicketCategory> output = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                TicketCategory category = new TicketCategory();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("TCategoryId")) {
                        category.setId(text);
                    } else if(node.getNodeName().equals("TCategoryName")) {
                        category.setName(text);
                    }
                }
                output.add(category);
            }
            // Because clear() takes no project, an empty reply empties the category table for
            // every project.
            TicketCategoryTableAdapter.getInstance().clear();
            TicketCategoryTableAdapter.getInstance().add(output);
            return output;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Fetches the tickets of one client project and replaces that project's cached tickets.
     * Boolean and status fields follow the same rules as elsewhere: true only for the text "true",
     * and a status that is not a number is left unset.
     */
    public List<Ticket> getTicket(String userId, String projectId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("projetId", projectId);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientGetTickets", params)).getElementsByTagName("result");
            List<Ticket> output = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                Ticket ticket = new Ticket();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("TicketId")) {
                        ticket.setId(text);
                    } else if(node.getNodeName().equals("TCategoryName")) {
                        ticket.setCategoryName(text);
                    } else if(node.getNodeName().equals("TicketDate")) {
                        ticket.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if(node.getNodeName().equals("TicketIsBloquant")) {
                        // TicketIsBloquant counts as true only for the exact text "true".
                        ticket.setBlouquant("true".equals(text));
                    } else if(node.getNodeName().equals("TicketTitle")) {
                        ticket.setTitle(text);
                    } else if(node.getNodeName().equals("TicketDesc")) {
                        ticket.setDescription(text);
                    } else if(node.getNodeName().equals("TicketCloseDate")) {
                        ticket.setCloseDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if(node.getNodeName().equals("TicketCode")) {
                        ticket.setCode(text);
                    } else if(node.getNodeName().equals("TicketStatut")) {
                        try {
                            int status = Integer.parseInt(text);
                            ticket.setStatus(status);
                        } catch (NumberFormatException nfe) {
                            // Don't set
                        }
                    } else if(node.getNodeName().equals("TicketFile1")) {
                        ticket.setFile(text);
                    }
                }
                ticket.setProjectId(projectId);
                output.add(ticket);
            }
            // Ticket rows are cleared and re-added for this project only, after the whole reply
            // has parsed.
            TicketTableAdapter.getInstance().clear(projectId);
            TicketTableAdapter.getInstance().add(output);
            return output;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Fetches the exchange history of all tickets in one client project. The exchanges carry a
     * ticket id but no project id of their own, so the project id is passed to the adapter when
     * they are stored.
     */
    public List<TicketExchange> getTicketExchanges(String userId, String projectId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("projetid", projectId);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientGetTicketsExchange", params)).getElementsByTagName("result");
            List<TicketExchange> output = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                TicketExchange ticketExchange = new TicketExchange();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("TExchangeId")) {
                        ticketExchange.setId(text);
                    } else if(node.getNodeName().equals("TicketId")) {
                        ticketExchange.setTicketId(text);
                    } else if(node.getNodeName().equals("TExchangeType")) {
                        ticketExchange.setType(text);
                    } else if(node.getNodeName().equals("TExchangeDate")) {
                        ticketExchange.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if(node.getNodeName().equals("TExchangeCreator")) {
                        ticketExchange.setCreator(text);
                    } else if(node.getNodeName().equals("TExchangeContent")) {
                        ticketExchange.setContent(text);
                    } else if(node.getNodeName().equals("TExchangeFile")) {
                        ticketExchange.setFile(text);
                    }
                }
                output.add(ticketExchange);
            }
            // The project id is given to add separately because the exchange objects were never
            // assigned one.
            TicketExchangeTableAdapter.getInstance().clear(projectId);
            TicketExchangeTableAdapter.getInstance().add(output, projectId);
            return output;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Posts one reply on a ticket with an optional base64 file and returns the parsed exchange, or
     * null when the reply has no result. The new exchange is not cached here; a later
     * getTicketExchanges call refreshes the local table.
     */
    public TicketExchange addTicketExchange(String userId, String ticketid, String themessage, String fileName, String fileBase64) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("ticketid", ticketid);
        // The text goes in an element named message, while addMessage sends its text as
        // themessage.
        params.put("message", themessage);
        params.put("picture", fileName);
        params.put("picturebase64", fileBase64);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientAddTicketsExchange", params)).getElementsByTagName("result");
            TicketExchange exchange = null;
            if (results.getLength() > 0) {
                exchange = new TicketExchange();
                NodeList result = results.item(0).getChildNodes();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("TExchangeId")) {
                        exchange.setId(text);
                    } else if(node.getNodeName().equals("TicketId")) {
                        exchange.setTicketId(text);
                    } else if(node.getNodeName().equals("TExchangeType")) {
                        exchange.setType(text);
                    } else if(node.getNodeName().equals("TExchangeDate")) {
                        exchange.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if(node.getNodeName().equals("TExchangeCreator")) {
                        exchange.setCreator(text);
                    } else if(node.getNodeName().equals("TExchangeContent")) {
                        exchange.setContent(text);
                    } else if(node.getNodeName().equals("TExchangeFile")) {
                        exchange.setFile(text);
                    }
                }
            }
            return exchange;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Opens a ticket on a client project with an optional base64 attachment and returns the
     * server's copy, or null when the reply has no result. The project id comes from the argument,
     * and the ticket is not written to the local table.
     */
    public Ticket addTicket(String userId, String projectId, String categoryId, String isBlock,
                            String title, String desc, String fileName, String fileBase64) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("contactid", userId);
        params.put("projetid", projectId);
        params.put("categoryid", categoryId);
        // The blocking flag is sent as the caller's string, not as a boolean, so the caller must
        // supply the text the server expects.
        params.put("Isblock", isBlock);
        params.put("title", title);
        params.put("desc", desc);
        params.put("picture", fileName);
        params.put("picturebase64", fileBase64);
        try {
            NodeList results = SoapHttpApi.getDomElement(callApiMethod("CRMClientAddTicket", params)).getElementsByTagName("result");
            Ticket ticket = null;
            if (results.getLength() > 0) {
                NodeList result = results.item(0).getChildNodes();
                ticket = new Ticket();
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);
                    String text = node.getTextContent();
                    if (node.getNodeName().equals("TicketId")) {
                        ticket.setId(text);
                    } else if(node.getNodeName().equals("TCategoryName")) {
                        ticket.setCategoryName(text);
                    } else if(node.getNodeName().equals("TicketDate")) {
                        ticket.setDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if(node.getNodeName().equals("TicketIsBloquant")) {
                        ticket.setBlouquant("true".equals(text));
                    } else if(node.getNodeName().equals("TicketTitle")) {
                        ticket.setTitle(text);
                    } else if(node.getNodeName().equals("TicketDesc")) {
                        ticket.setDescription(text);
                    } else if(node.getNodeName().equals("TicketCloseDate")) {
                        ticket.setCloseDate(BaseWSControlImpl.getSOAPDateLong(text));
                    } else if(node.getNodeName().equals("TicketCode")) {
                        ticket.setCode(text);
                    } else if(node.getNodeName().equals("TicketStatut")) {
                        try {
                            int status = Integer.parseInt(text);
                            ticket.setStatus(status);
                        } catch (NumberFormatException nfe) {
                            // Don't set
                        }
                    } else if(node.getNodeName().equals("TicketFile1")) {
                        ticket.setFile(text);
                    }
                }
                ticket.setProjectId(projectId);
            }
            return ticket;
        } catch (Exception e) {
            if (e instanceof ApiException) throw e;
            throw new Exception(TranslationsDataHelper.getInstance(mContext).getTranslation("error_network", "Connection error").getValue());
        }
    }

    /**
     * Lists the audit projects of this annuaire user, one per result element, parsed by
     * XMLParseUtils. An empty reply gives an empty list; a parse or network failure propagates
     * unchanged, with no translation.
     */
    public ArrayList<AuditProject> getAuditProjetList(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditGetProjetList", params)).getElementsByTagName("result");
        ArrayList<AuditProject> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                AuditProject item = XMLParseUtils.parseAuditProjectFromNode(mContext, results.item(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Lists the audit forms available to the user. It returns an empty list, not null, when there
     * is nothing.
     */
    public ArrayList<Form> getAuditFormList(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditGetFormList", params)).getElementsByTagName("result");
        ArrayList<Form> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                Form item = XMLParseUtils.parseAuditFormFromNode(mContext, results.item(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Lists the forms awaiting validation, using a different parser from getAuditFormList for the
     * same Form type.
     */
    public ArrayList<Form> getAuditValideFormList(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("annuaireid", userId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditGetValideFormList", params)).getElementsByTagName("result");
        ArrayList<Form> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                Form item = XMLParseUtils.parseAuditValideFormFromNode(mContext, results.item(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Fetches the questions of one form. The form id is turned into text by concatenating it with
     * an empty string, the same as String.valueOf would do.
     */
    public ArrayList<FormQuestion> getAuditFormQuestion(long formId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("FormId", "" + formId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormQuestion", params)).getElementsByTagName("result");
        ArrayList<FormQuestion> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                FormQuestion item = XMLParseUtils.parseAuditFormQuestionFromNode(mContext, results.item(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Fetches every choice item for every question of the form in one call.
     */
    public ArrayList<FormQuestionItem> getAuditFormQuestionItem(long formId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("FormId", "" + formId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormQuestionItem", params)).getElementsByTagName("result");
        ArrayList<FormQuestionItem> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                FormQuestionItem item = XMLParseUtils.parseAuditFormQuestionItemFromNode(mContext, results.item(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Fetches the links between question items for the form, each as a pair of strings built by
     * the shared parser.
     */
    public ArrayList<Pair<String, String>> getAuditFormQuestionLinkedItem(long formId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("FormId", "" + formId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormQuestionLinkedItem", params)).getElementsByTagName("result");
        ArrayList<Pair<String, String>> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                Pair<String, String> item = XMLParseUtils.parseAuditFormQuestionLinkedItemFromNode(mContext, results.item(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Fetches the question entries of an existing response to a form. The response id is
     * concatenated with an empty string, so a null id is sent as the text null.
     */
    public ArrayList<FormQuestionItem> getAuditFormResponseListQuestion(long formId, String responseId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("FormId", "" + formId);
        params.put("ResponseId", "" + responseId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormResponseListQuestion", params)).getElementsByTagName("result");
        ArrayList<FormQuestionItem> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                FormQuestionItem item = XMLParseUtils.parseAuditFormResponseListQuestionFromNode(mContext, results.item(i));
                // Entries that the parser returns as null are skipped, so the list can be shorter
                // than the number of result elements.
                if(item != null) items.add(item);
            }
        }

        return items;
    }

    /**
     * Fetches the answered items of a response, dropping null entries from the parser as above.
     */
    public ArrayList<FormQuestionItem> getAuditFormResponseListQuestionItem(String responseId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("ResponseId", responseId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormResponseListQuestionItem", params)).getElementsByTagName("result");
        ArrayList<FormQuestionItem> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                FormQuestionItem item = XMLParseUtils.parseAuditFormResponseListQuestionItemFromNode(mContext, results.item(i));
                if(item != null) items.add(item);
            }
        }

        return items;
    }

    /**
     * Fills the given form with the header data of its response, and returns the same object after
     * changing it. The form must already hold its id and response id. An empty reply returns the
     * form unchanged; fields missing from the reply keep their previous values.
     */
    public Form getResponseData(Form form) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("FormId", String.valueOf(form.getId()));
        params.put("ResponseId", form.getResponseId());
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormResponseMainData", params)).getElementsByTagName("result");
        if (results.getLength() != 0) {
            // The child list is fetched again from the first result on every pass. It is the same
            // list each time, so the loop reads each child once.
            for (int j = 0; j < results.item(0).getChildNodes().getLength(); j++) {
                Node node = results.item(0).getChildNodes().item(j);
                String text = node.getTextContent();
                if (node.getNodeName().equals("AnnuaireName")) {
                    form.setUserName(text);
                } else if (node.getNodeName().equals("StructItemName")) {
                    form.setStructName(text);
                } else if (node.getNodeName().equals("AppFormScan")) {
                    form.setScanResult(text);
                } else if (node.getNodeName().equals("AppResponseComment")) {
                    form.setComment(text);
                } else if (node.getNodeName().equals("AppResponseDate")) {
                    form.setResponseDate(BaseWSControlImpl.getSOAPDateLong(text));
                }
            }
        }

        return form;
    }
    /**
     * Fetches the analysis items of a response using the same item parser as
     * getAuditFormResponseListQuestionItem. Here every parsed item is added as returned, with no
     * null check, so the list has one entry per result element.
     */
    public ArrayList<FormQuestionItem> getAuditFormResponseListQuestionItemAnalyse(String responseId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("ResponseId", responseId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormResponseListQuestionItemAnalyse", params)).getElementsByTagName("result");
        ArrayList<FormQuestionItem> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                items.add(XMLParseUtils.parseAuditFormResponseListQuestionItemFromNode(mContext, results.item(i)));
            }
        }

        return items;
    }
    /**
     * Lists the structures that a form can be filed against for this user; their ids feed
     * auditSaveForm's StructItemId.
     */
    public ArrayList<AuditFormStructure> getAuditStructureList(String userId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("AnnuaireId", "" + userId);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormStructure", params)).getElementsByTagName("result");
        ArrayList<AuditFormStructure> items;
        if (results.getLength() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < results.getLength(); i++) {
                AuditFormStructure item = XMLParseUtils.parseAuditFormStructureFromNode(mContext, results.item(i));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Opens a new response to a form for a structure and scan, and returns the response id that
     * the save calls below need. The result element's whole text is parsed: "57" gives 57, a
     * missing result gives -1, and non-numeric text throws NumberFormatException to the caller.
     */
    public long auditSaveForm(String userId, long formId, long structItemId, String scan) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("Annuaireid", String.valueOf(userId));
        params.put("FormId", String.valueOf(formId));
        params.put("StructItemId", String.valueOf(structItemId));
        params.put("scan", scan);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormSave", params)).getElementsByTagName("result");
        return results.getLength() == 0 ? -1 : Long.parseLong(results.item(0).getTextContent());
    }

    /**
     * Saves a free-text answer. It returns true only when AuditFormTextSaveResult reads exactly
     * "1".
     */
    public boolean auditSaveFormText(long responseId, String questionId, String myResponse) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("ResponseId", String.valueOf(responseId));
        params.put("QuestionId", String.valueOf(questionId));
        params.put("MyResponse", myResponse);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormTextSave", params)).getElementsByTagName("AuditFormTextSaveResult");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }

    /**
     * Saves a date answer already formatted as text by the caller; the method sends it as is and
     * succeeds only on "1".
     */
    public boolean auditSaveFormDate(long responseId, String questionId, String myResponse) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("ResponseId", String.valueOf(responseId));
        params.put("QuestionId", String.valueOf(questionId));
        params.put("MyResponse", myResponse);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormDateSave", params)).getElementsByTagName("AuditFormDateSaveResult");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }

    /**
     * Records one chosen item for a response. It is called once per selected item, and succeeds on
     * "1".
     */
    public boolean auditSaveFormItems(long responseId, String questionItemId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("ResponseId", String.valueOf(responseId));
        params.put("ItemId", String.valueOf(questionItemId));
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormItemSave", params)).getElementsByTagName("AuditFormItemSaveResult");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }
    /**
     * Same request shape as auditSaveFormItems, sent to the analysis operation instead, and also
     * successful only on "1".
     */
    public boolean auditSaveFormAnalyseItem(long responseId, String questionItemId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("ResponseId", String.valueOf(responseId));
        params.put("ItemId", String.valueOf(questionItemId));
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormAnalyseItemSave", params)).getElementsByTagName("AuditFormAnalyseItemSaveResult");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }

    /**
     * Uploads a file answer as its name plus base64 content in the filecode element. Success is
     * the exact text "1".
     */
    public boolean auditSaveFormFileSavebase64(long responseId, String questionId, String fileName, String imageBase64) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("ResponseId", String.valueOf(responseId));
        params.put("QuestionId", String.valueOf(questionId));
        params.put("theFile", fileName);
        params.put("filecode", imageBase64);
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormFileSavebase64", params)).getElementsByTagName("AuditFormFileSavebase64Result");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }

    /**
     * Closes a response. The reply is parsed but its content is never read, so the method returns
     * true whenever the request and the parse do not throw.
     */
    public boolean auditSaveFormEnd(long formId, long responseId) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("FormId", String.valueOf(formId));
        params.put("ResponseId", String.valueOf(responseId));
        SoapHttpApi.getDomElement(callApiMethod("AuditFormEnd", params));
        return true;
    }

    /**
     * Validates or rejects a response with a comment. The flag is sent as the text "true" or
     * "false".
     */
    public boolean auditValidateForm(long formId, String responseId, String userId, String comment,
                                     boolean isValidate) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("crmcode", "YOUR_CRM_CODE");
        params.put("FormId", String.valueOf(formId));
        params.put("ResponseId", String.valueOf(responseId));
        params.put("AnnuaireId", userId);
        params.put("comment", comment);
        params.put("Validate", isValidate ? "true" : "false");
        // Success is read from the first nb element and means its text is exactly "1"; no nb
        // element or any other value gives false.
        NodeList results = SoapHttpApi.getDomElement(callApiMethod("AuditFormResponseValidate", params)).getElementsByTagName("nb");
        return results.getLength() != 0 && "1".equals(results.item(0).getTextContent());
    }

}
