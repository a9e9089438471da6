/* Stand-in for the app's back ends (SOAP, Maximo, JSON services, Google, Twitter, files), for tests and the start run; not the real servers. */
package com.pribedor.placeapp.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A stand-in server for the app's back ends, for tests and the start run: one loopback port serves
 * the main and CRM SOAP services (paths ending .asmx), Maximo (/meaweb/services/SERVICE), the JSON
 * services and static files, routing by path. Point the app at it with the system property
 * "placeapp.server" = {@link #getUrl()}.
 *
 * Data file: a JSON object, table name -> list of records (objects, field -> value; a value may be
 * an object or list, giving nested elements). A table given as an object {"k": "v", ...} is read as
 * records {"@name": "k", "#text": "v"} (translations, and the table "files": path -> text served
 * on GET). In XML a field "@x" is an attribute, "#text" the text; a list repeats the element.
 * Files not in "files" are served from the folder named like the data file without ".json".
 *
 * A record matches a request when every request parameter that is also a field of the record has
 * an equal value. Answers leave out the fields named like request parameters. Operations are
 * declared in the table below by method name (SOAP), last path segment or full path (JSON, GET);
 * an operation returns records (XML: one unprefixed {@code <result>} each), a record, a String (XML:
 * {@code <result>text</result>}, JSON: the text as is) or a {@link Raw}.
 */
public class StubServer {

    /** An operation: answers one request from the records. */
    public interface Op {
        Object answer(Req r) throws Exception;
    }

    /** An answer sent as it is, the whole body with its HTTP status (e.g. a fault, or 401 for Maximo). */
    public static class Raw {
        final int code;
        final String text;

        public Raw(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    static final Map<String, Op> OPS = new HashMap<>();

    static void op(String name, Op op) {
        OPS.put(name, op);
    }

    /** Declares operations that answer the matching records of their own table. */
    static void read(String... names) {
        for (String name : names) {
            op(name, r -> r.rows(name));
        }
    }

    static {
        // Launch jobs. A device registers only for an app code of table "apps".
        op("PlaceApplicationGetTraduction", r -> r.rows("translations"));
        op("PlaceApplicationRegisterDevice", r -> r.has("apps") ? r.store("devices", "true") : "false");
        read("PlaceApplicationGetThemeCategory");
        op("PlaceApplicationGetMainDatas", r -> r.rows("configs"));
        op("PlaceApplicationGetMainDatasLangue", r -> r.rows("configs"));
        read("PlaceApplicationGetHomeTab", "PlaceApplicationGetHomeInternalTab", "PlaceApplicationGetLangue",
                "PlaceApplicationGetAlertDevice", "PlaceApplicationGetPlaceEvent", "PlaceApplicationGetCoupon");
        op("PlaceApplicationUnLock", r -> r.has("PlaceApplicationUnLock") ? "true" : "false");
        op("PlaceApplicationConnect", r -> r.value("users", "UserId", "0"));
        op("PlaceAppGetPassword", r -> r.has("users") ? "1" : "0");
        op("PlaceAppGetRegistration", r -> {
            String mail = r.p.get("mail");
            boolean known = !r.find("users", Collections.singletonMap("themail", mail)).isEmpty()
                    || !r.find("PlaceAppGetRegistration", Collections.singletonMap("mail", mail)).isEmpty();
            if (!known) {
                r.store("PlaceAppGetRegistration", null);
            }
            return new JSONObject().put("ok", known ? 2 : 1).put("FirstName", r.p.get("firstname"))
                    .put("LastName", r.p.get("lastname")).put("lemail", mail)
                    .put("PlaceLockType", r.value("configs", "PlaceLockType", ""));
        });
        op("PlaceApplicationSaveAlertDevice", r -> {
            r.p.put("AlertId", r.p.get("thealertId"));
            List<JSONObject> alerts = r.rows("PlaceApplicationGetAlertDevice");
            for (JSONObject alert : alerts) {
                alert.put("IsSelected", r.p.get("selected"));
            }
            return alerts.isEmpty() ? "false" : "true";
        });
        // Google services
        op("/maps/api/directions/json", r -> r.one("directions", "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}"));
        // GMapV2Direction: a record of "directions_xml" in the XML shape (status, route > leg > step...)
        op("/maps/api/directions/xml", r -> {
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xml(b, "DirectionsResponse", r.one("directions_xml", "{\"status\":\"ZERO_RESULTS\"}"), r.p);
            return new Raw(200, b.toString());
        });
        op("/urlshortener/v1/url", r -> {
            Object known = r.one("shortener", null);
            if (known != null) {
                return known;
            }
            List<JSONObject> urls = r.server.table("shortener");
            JSONObject url = new JSONObject().put("longUrl", r.p.get("longUrl"))
                    .put("id", r.server.getUrl() + "/s/" + (urls.size() + 1));
            urls.add(url);
            return url;
        });
        // cart (CartWSControl; CheckoutFragment's countries) and the near-me search (NearMeFragment)
        read("PlaceApplicationCountryList", "PlaceAppNearMeSearch");
        op("PlaceApplicationCreateCommand", r -> {
            List<JSONObject> commands = r.server.table("commands");
            int id = commands.size() + 1;
            commands.add(new JSONObject(r.p).put("thecommandid", id));
            return new JSONObject().put("CommandId", id).put("CommandNumber", "C" + id);
        });
        op("PlaceApplicationAddCommandItem", r -> r.has("commands") ? r.store("commandItems", "true") : "false");
        op("PlaceApplicationValidateCommand", r -> r.has("commands") ? r.store("validations", r.p.get("thecommandid")) : "0");
        op("PlaceApplicationValidateCommandNoPaypal", r -> r.has("commands") ? r.store("validations", r.p.get("thecommandid")) : "0");
        // twitter: twitter4j (TwitterLoginHelper.configuration()) signs with OAuth 1.0a; the tokens
        // and their secrets come from the tables "twitter_requests" and "twitter_users".
        Raw badToken = new Raw(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        op("/oauth/request_token", r -> new Raw(200, "oauth_token=" + r.oauth().value("twitter_requests", "oauth_token", "")
                + "&oauth_token_secret=" + r.value("twitter_requests", "oauth_token_secret", "") + "&oauth_callback_confirmed=true"));
        op("/oauth/access_token", r -> {
            String token = r.oauth().value("twitter_requests", "access_token", null);
            return token == null ? badToken : new Raw(200, "oauth_token=" + token
                    + "&oauth_token_secret=" + r.value("twitter_requests", "access_token_secret", ""));
        });
        op("/1.1/account/verify_credentials.json", r -> {
            Object user = r.oauth().one("twitter_users", null);
            return user == null ? badToken : user;
        });
        // a tweet with a picture (multipart) keeps the picture's file name as "media[]"
        Op tweet = r -> {
            Object user = r.oauth().one("twitter_users", null);
            return user == null ? badToken : r.store("tweets", new JSONObject()
                    .put("id", r.server.table("tweets").size() + 1).put("text", r.p.get("status")).put("user", user));
        };
        op("/1.1/statuses/update.json", tweet);
        op("/1.1/statuses/update_with_media.json", tweet);
        // content sections
        read("PlaceApplicationGetEventCategory", "PlaceApplicationGetEventLanguage", "PlaceApplicationGetEventHomeLangueHomeV2",
                "PlaceApplicationGetNews", "PlaceApplicationGetNewsHomeHome", "PlaceApplicationGetHomeEventNews",
                "PlaceApplicationGetPlacesPlace", "PlaceApplicationGetVideo", "PlaceApplicationGetThemeListApplications",
                "PlaceApplicationGetApplicationsV2", "PlaceAppItinaryList", "PlaceAppItinaryListPlaces",
                "PlaceAppPlanningStreetList", "PlaceAppPlanningServiceList", "PlaceAppPlanningPlanningList");
        // DownloadDataTask also fetches pictures and notify themes (stores, gallery, contacts and ads
        // are read under their own areas)
        read("PlaceApplicationGetPictures", "PlaceApplicationNotifyThemeListForm");

        // ads, stores, profile
        read("PlaceApplicationCityList", "PlaceApplicationAdsThemeListForm", "PlaceApplicationAdsThemeList",
                "PlaceApplicationAdsSubThemeListForm", "PlaceApplicationAdsSubThemeList", "PlaceApplicationAdsList",
                "PlaceApplicationGetAnnonceImage", "PlaceApplicationGetThemeV2", "PlaceApplicationGetSubThemeV2",
                "PlaceApplicationGetItemV2", "PlaceApplicationGetLinkedItem", "PlaceApplicationLoyaltyProgram",
                "PlaceApplicationLoyaltyGift", "PlaceApplicationScanMemberCard", "PlaceApplicationMemberCardList",
                "PlaceApplicationProfileCityList");
        // a posted ad gets the next id; its picture is kept with it
        op("PlaceApplicationAddAnnonce", r -> r.store("PlaceApplicationAddAnnonce", String.valueOf(r.server.table("PlaceApplicationAddAnnonce").size() + 1)));
        op("PlaceApplicationAddAnnoncePicture", r -> r.store("PlaceApplicationAddAnnoncePicture", "true"));
        // a store opens for a password of table "PlaceApplicationGetItemStoreUnlock" (Storeid, password)
        op("PlaceApplicationGetItemStoreUnlock", r -> r.has("PlaceApplicationGetItemStoreUnlock") ? "1" : "0");
        // a card of a known code is bought for the user: it joins the user's card list
        op("PlaceApplicationBuyMemberCard", r -> {
            List<JSONObject> bought = new ArrayList<>();
            for (JSONObject card : r.rows("PlaceApplicationScanMemberCard")) {
                bought.add(new JSONObject().put("theuserid", r.p.get("theuserid"))
                        .put("MCardAnnuId", r.server.table("PlaceApplicationMemberCardList").size() + 1)
                        .put("MCardTitle", card.optString("MCardTitle")).put("MCardAnnuActif", "true")
                        .put("MCCardAnnuCode", card.optString("MCardCode")));
                r.server.table("PlaceApplicationMemberCardList").add(bought.get(bought.size() - 1));
            }
            return bought;
        });
        // profile users (ProfileWSControl): sign in by e-mail and password; registration adds a user
        read("PlaceApplicationProfileLogin");
        op("PlaceApplicationProfileRegister", r -> {
            List<JSONObject> users = r.server.table("PlaceApplicationProfileLogin");
            JSONObject user = new JSONObject(r.p).put("UserId", users.size() + 1)
                    .put("UserName", r.p.get("thefirstname") + " " + r.p.get("thelastname")).put("UserQRCode", "qr" + (users.size() + 1) + ".png");
            users.add(user);
            return user;
        });
        op("PlaceApplicationProfileQRCode", r -> r.find("PlaceApplicationProfileLogin",
                Collections.singletonMap("UserId", r.p.get("theuserid"))).stream().map(u -> u.optString("UserQRCode")).findFirst().orElse(""));

        // gallery, contacts, social
        read("PlaceApplicationGetGalleryPictures", "PlaceApplicationPicturesForGetGallery", "PlaceApplicationGetContactV3",
                "PlaceAppScanContact");
        // Facebook Graph (GraphRequest stand-in): a page's posts are the records of "facebook_posts"
        // whose "page" is the path's first segment; the page itself (/{page}) is a file of table "files".
        op("feed", r -> new JSONObject().put("data", new JSONArray(r.find("facebook_posts",
                Collections.singletonMap("page", r.exchange.getRequestURI().getPath().split("/")[1])))));
        // Twitter Kit timeline (UserTimeline stand-in): records of "timeline" by "screen_name"
        op("/1.1/statuses/user_timeline.json", r -> r.rows("timeline"));

        // surveys and forms
        // Surveys: a participation gets the next id; each answer is kept in "survey_answers".
        read("PlaceApplicationSurveyList", "PlaceApplicationSurveyQuestion", "PlaceApplicationQuestionItem",
                "PlaceAppReportResponseText", "PlaceAppReportResponseDate", "PlaceAppReportResponseItem", "PlaceApplicationGetDemo");
        op("PlaceApplicationSurveyParticipate", r -> r.store("PlaceApplicationSurveyParticipate",
                String.valueOf(r.server.table("PlaceApplicationSurveyParticipate").size() + 1)));
        for (String answer : new String[]{"PlaceAppSurveyText", "PlaceAppSurveyDate", "PlaceAppSurveyItem"}) {
            op(answer, r -> r.store("survey_answers", "true"));
        }
        java.util.function.Supplier<String> now = () -> new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date());
        // Forms: a saved response joins the device's "my forms" (GetMyFormList) with the next
        // response id; answers go to "form_answers", exchanges to the exchange list.
        read("PlaceApplicationGetFormList", "PlaceApplicationGetMyFormList", "PlaceApplicationFormQuestion",
                "PlaceApplicationFormQuestionItem", "PlaceApplicationFormQuestionLinkedItem", "PlaceApplicationFormResponseListQuestion",
                "PlaceApplicationFormResponseListQuestionItem", "PlaceApplicationFormExchangeList");
        op("PlaceApplicationFormSave", r -> {
            List<JSONObject> forms = r.find("PlaceApplicationGetFormList", Collections.singletonMap("AppFormId", r.p.get("FormId")));
            List<JSONObject> mine = r.server.table("PlaceApplicationGetMyFormList");
            if (forms.isEmpty()) {
                return Collections.emptyList();
            }
            String id = "R" + (mine.size() + 1);
            mine.add(new JSONObject().put("themobileid", r.p.get("MobileId")).put("AppFormId", r.p.get("FormId"))
                    .put("AppFormTitle", forms.get(0).opt("AppFormTitle")).put("AppFormType", forms.get(0).opt("AppFormType"))
                    .put("AppFormRespId", id).put("AppFormRespStatut", "1").put("AppFormRespDate", now.get())
                    .put("AppIsEchange", "false").put("AppFormScan", r.p.get("lescan")));
            return id;
        });
        for (String answer : new String[]{"PlaceApplicationFormItemSave", "PlaceApplicationFormTextSave",
                "PlaceApplicationFormDateSave", "PlaceApplicationFormFileSave", "PlaceApplicationFormEnd"}) {
            op(answer, r -> r.store("form_answers", "true"));
        }
        op("PlaceApplicationFormExchangeSave", r -> {
            List<JSONObject> exchanges = r.server.table("PlaceApplicationFormExchangeList");
            String id = String.valueOf(exchanges.size() + 1);
            exchanges.add(new JSONObject().put("ResponseId", r.p.get("ResponseId")).put("AppFormExchId", id)
                    .put("AppFormExchDate", now.get()).put("AppIsClient", "true")
                    .put("AppFormExchFile", r.p.get("thefile")).put("AppFormExchText", r.p.get("thetext")));
            return id;
        });
        op("PlaceApplicationFormRemove", r -> String.valueOf(r.server.table("PlaceApplicationGetMyFormList")
                .removeAll(r.find("PlaceApplicationGetMyFormList", Collections.singletonMap("AppFormRespId", r.p.get("ResponseId"))))));

        // CRM and CRM client
        // CRM: users of "crm_users" (email, pwd) sign in, lose passwords; reads answer their own table, filtered by the
        // user's annuaireid / lid. A create adds a record built from the request (field, parameter, ...) with a new
        // id to the table its reads answer; an update sets fields of the record whose id the request names.
        java.util.function.Function<String[], Op> create = f -> r -> {
            List<JSONObject> rows = r.server.table(f[0]);
            JSONObject row = new JSONObject().put(f[1], String.valueOf(1000 + rows.size()));
            for (int i = 2; i < f.length; i += 2) {
                row.put(f[i], r.p.get(f[i + 1]));
            }
            rows.add(row);
            return row;
        };
        java.util.function.Function<String[], Op> update = f -> r -> {
            for (Iterator<JSONObject> rows = r.server.table(f[0]).iterator(); rows.hasNext(); ) {
                JSONObject row = rows.next();
                if (row.optString(f[1]).equals(r.p.get(f[2]))) {
                    for (int i = 3; i < f.length; i += 2) {
                        row.put(f[i], r.p.get(f[i + 1]));
                    }
                    if (f.length == 3) {
                        rows.remove();
                    }
                    return "true";
                }
            }
            return "false";
        };
        op("CRMAppConnexion", r -> r.rows("crm_users"));
        op("CRMAppGetPassword", r -> r.has("crm_users") ? "1" : "0");
        read("CRMAppGetTemplate", "CRMAppVerify", "CRMGetCompanies", "CRMGetCompanyOrigin", "CRMGetCompanyCategory", "CRMGetContacts",
                "CRMGetUserCategory", "CRMGetProjectsHistoric", "CRMGetProjects", "CRMProjectGetContact", "CRMProjectGetBills",
                "CRMBillGetLines", "CRMProjectGetQuotes", "CRMQuoteGetLines", "CRMGetProjectStep", "CRMProjectGetType",
                "CRMProjectGetTeam", "CRMTaskGetNextStep", "CRMGetTasks", "CRMTaskGetTeam");
        op("CRMCompanyCreate", create.apply(new String[]{"CRMGetCompanies", "CompanyId", "annuaireid", "annuaireId", "CompanyNom", "company",
                "CompCategorieId", "categoryid", "CompanyAdresse", "address", "CompanyZip", "zip", "CompanyVille", "city"}));
        op("CRMContactCreate", create.apply(new String[]{"CRMGetContacts", "ContactId", "annuaireid", "annuaireid", "ContactCivilite", "civilite",
                "ContactFirstName", "firstname", "ContactLastName", "lastname", "ContactMail", "email", "ContactTel", "tel",
                "ContactTel2", "mobile", "CompanyId", "companyid"}));
        op("CRMProjectCreate", create.apply(new String[]{"CRMGetProjects", "ProjetId", "annuaireid", "annuaireId", "ProjetName", "titre",
                "ProjetDateBegin", "begindate", "ProjetStatut", "statutid", "ProjetStepId", "stepid", "ProjetPriorityLevel", "priority",
                "ProjectComment", "thecomment", "CompanyId", "companyid", "ContactId", "contactid"}));
        op("CRMProjectUpdateComment", update.apply(new String[]{"CRMGetProjects", "ProjetId", "projectid", "ProjectComment", "thecomment"}));
        op("CRMUpdateProjectStatut", update.apply(new String[]{"CRMGetProjects", "ProjetId", "projectid", "ProjetStatut", "statutid",
                "ProjetStepId", "stepid"}));
        op("CRMTasksCreate", r -> ((JSONObject) create.apply(new String[]{"CRMGetTasks", "Actionid", "lid", "fromid", "ProjetId", "projectid",
                "ProjectActionId", "nextstepid", "AnnuaireId", "toid", "ActionDate", "ladate", "begindate", "ladate", "enddate", "ladate",
                "ActionHour", "thehour", "ActionMinute", "theminute", "ActionAction", "detail"}).answer(r)).put("ActionStatut", "0"));
        op("CRMTasksUpdate", update.apply(new String[]{"CRMGetTasks", "Actionid", "taskid", "ActionAction", "thecomment"}));
        op("CRMTasksRemove", update.apply(new String[]{"CRMGetTasks", "Actionid", "taskid"}));
        // audits: a saved response gets a new id; the answers, its end and its validation are stored
        read("AuditGetProjetList", "AuditFormStructure", "AuditGetFormList", "AuditGetValideFormList", "AuditFormQuestion",
                "AuditFormQuestionItem", "AuditFormQuestionLinkedItem", "AuditFormResponseMainData", "AuditFormResponseListQuestion",
                "AuditFormResponseListQuestionItem", "AuditFormResponseListQuestionItemAnalyse");
        op("AuditFormSave", r -> ((JSONObject) create.apply(new String[]{"AuditFormSave", "ResponseId", "FormId", "FormId", "StructItemId", "StructItemId",
                "scan", "scan"}).answer(r)).getString("ResponseId"));
        for (String save : new String[]{"AuditFormTextSave", "AuditFormDateSave", "AuditFormItemSave", "AuditFormAnalyseItemSave",
                "AuditFormFileSavebase64"}) {
            op(save, r -> r.store(save, "1"));
        }
        op("AuditFormEnd", r -> r.store("AuditFormEnd", "true"));
        op("AuditFormResponseValidate", r -> r.store("AuditFormResponseValidate", new JSONObject().put("nb", "1")));
        // CRM client: contacts of "crm_clients" (email, pwd); a message, ticket or reply is added to the table its list reads,
        // dated now
        op("CRMClientConnexion", r -> r.rows("crm_clients"));
        op("CRMClientGetPassword", r -> r.has("crm_clients") ? "1" : "0");
        read("CRMClientVerify", "CRMClientGetMessages", "CRMClientGetDocuments", "CRMClientGetBills", "CRMClientGetTicketCategory",
                "CRMClientGetTickets", "CRMClientGetTicketsExchange");
        op("CRMClientAddMessage", r -> ((JSONObject) create.apply(new String[]{"CRMClientGetMessages", "MessageId", "contactid", "contactid",
                "projetid", "projetid", "MessageMessage", "themessage", "MessageFile", "picture"}).answer(r))
                .put("MessageCreator", r.find("crm_clients", Collections.singletonMap("ContactId", r.p.get("contactid"))).get(0).opt("ContactName"))
                .put("MessageDate", now.get()));
        op("CRMClientAddTicketsExchange", r -> ((JSONObject) create.apply(new String[]{"CRMClientGetTicketsExchange", "TExchangeId", "contactid", "contactid",
                "TicketId", "ticketid", "TExchangeContent", "message", "TExchangeFile", "picture"}).answer(r))
                .put("TExchangeCreator", r.find("crm_clients", Collections.singletonMap("ContactId", r.p.get("contactid"))).get(0).opt("ContactName"))
                .put("TExchangeDate", now.get()));
        op("CRMClientAddTicket", r -> ((JSONObject) create.apply(new String[]{"CRMClientGetTickets", "TicketId", "contactid", "contactid", "projetId", "projetid",
                "TicketTitle", "title", "TicketDesc", "desc", "TicketIsBloquant", "Isblock", "TicketFile1", "picture"}).answer(r)).put("TicketStatut", "0")
                .put("TicketDate", now.get())
                .put("TCategoryName", r.find("CRMClientGetTicketCategory", Collections.singletonMap("TCategoryId", r.p.get("categoryid"))).get(0).opt("TCategoryName")));

        // intranet. Members of "intranet_users" (memberid, email, password, name) log in;
        // reads answer their own table; posts add a record in the shape that the matching read
        // gives; sent files go to "uploads" (file, filecode) and are given the URL /upload/<file>.
        op("IntranetConnect", r -> r.value("intranet_users", "memberid", "0"));
        op("IntranetVerif", r -> r.has("intranet_users") ? r.p.get("memberid") : "0");
        op("IntranetGetPassword", r -> r.has("intranet_users") ? "1" : "0");
        op("IntranetChangePassword", r -> {
            for (JSONObject user : r.find("intranet_users", Collections.singletonMap("memberid", r.p.get("memberid")))) {
                if (user.optString("password").equals(r.p.get("oldpwd"))) {
                    user.put("password", r.p.get("pwd"));
                    return "1";
                }
            }
            return "0";
        });
        read("IntranetGetConfig", "IntranetTodayEvent", "IntranetGetEvent", "IntranetGroupeGetEvent", "IntranetGetMessageChild",
                "IntranetGroupGetMessageChild", "IntranetUpdateContact", "IntranetGroupList", "IntranetGroupeGetDocCategory",
                "IntranetGroupeGetDoc", "IntranetGroupeGetDocComment", "IntranetGroupeGetGalery", "IntranetGroupeGetPicture",
                "IntranetGroupeGetPictureComment", "IntranetGetFormList", "IntranetMyFormList", "IntranetManageFormList",
                "IntranetFormQuestion", "IntranetFormQuestionItem", "IntranetFormResponseListQuestion",
                "IntranetFormResponseListQuestionItem", "IntranetFormExchangeList", "IntranetGroupeGetSurveyList",
                "IntranetGroupeResultList", "IntranetGroupeSurveyGetQuestion", "IntranetGroupeSurveyGetItem");
        // paged reads: the rows thebegin to theend of a table (from 1, both included)
        java.util.function.Function<String, Op> paged = table -> r -> {
            int begin = Integer.parseInt(r.p.remove("thebegin")), end = Integer.parseInt(r.p.remove("theend"));
            List<JSONObject> rows = r.rows(table);
            int from = Math.min(begin - 1, rows.size());
            return rows.subList(from, Math.max(from, Math.min(end, rows.size())));
        };
        for (String table : new String[]{"IntranetHomeContent", "IntranetGroupGetContent", "IntranetGetMessage", "IntranetGroupeGetMessage"}) {
            op(table, paged.apply(table));
        }
        // a member's right in a group ("LC", "FR": read only); none recorded answers an unrestricted one
        op("IntranetGroupGetRight", r -> r.value("IntranetGroupGetRight", "right", "MB"));
        // one item by its id: {id field, request parameter, tables...}
        java.util.function.Function<String[], Op> alone = a -> r -> {
            List<JSONObject> found = new ArrayList<>();
            for (int i = 2; i < a.length; i++) {
                found.addAll(r.find(a[i], Collections.singletonMap(a[0], r.p.get(a[1]))));
            }
            return found.subList(0, Math.min(1, found.size()));
        };
        op("IntranetGroupeGetEventAlone", alone.apply(new String[]{"IntraEventId", "eventId", "IntranetGetEvent", "IntranetGroupeGetEvent", "IntranetTodayEvent"}));
        op("IntranetGroupeGetMessageAlone", alone.apply(new String[]{"IntraMessageId", "messageid", "IntranetGetMessage", "IntranetGroupeGetMessage"}));
        op("IntranetGroupeGetDocAlone", alone.apply(new String[]{"IntraDocId", "docid", "IntranetGroupeGetDoc"}));
        op("IntranetGroupeGetPictureAlone", alone.apply(new String[]{"IntraPhotoId", "pictureid", "IntranetGroupeGetPicture"}));
        // contacts: every member is in "intranet_members" (groupeid: the group), my contacts in
        // IntranetUpdateContact (memberid: whose contact)
        Op searchMembers = r -> {
            String text = r.p.remove("thesearch").toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : r.rows("intranet_members")) {
                if ((m.optString("IntraMemberFirstName") + " " + m.optString("IntraMemberLastName")).toLowerCase().contains(text)) {
                    found.add(m);
                }
            }
            return found;
        };
        op("IntranetGetContact", paged.apply("intranet_members"));
        op("IntranetGroupeGetContact", paged.apply("intranet_members"));
        op("IntranetSearchContact", searchMembers);
        op("IntranetGroupeSearchContact", searchMembers);
        op("IntranetAddContact", r -> {
            for (JSONObject m : r.find("intranet_members", Collections.singletonMap("IntraMemberId", r.p.get("contactid")))) {
                r.server.table("IntranetUpdateContact").add(new JSONObject(m.toString()).put("memberid", r.p.get("memberid")));
            }
            return "true";
        });
        op("IntranetRemoveContact", r -> {
            Map<String, String> key = new HashMap<>();
            key.put("memberid", r.p.get("memberid"));
            key.put("IntraMemberId", r.p.get("contactid"));
            r.server.table("IntranetUpdateContact").removeAll(r.find("IntranetUpdateContact", key));
            return "true";
        });
        // a sent file {file parameter, content parameter}: its URL, or "" when none is sent
        java.util.function.BiFunction<Req, String[], String> upload = (r, a) -> {
            String file = StubServer.text(r.p.get(a[0]));
            if (file.isEmpty() || file.equals("0")) {
                return "";
            }
            Map<String, String> sent = new HashMap<>();
            sent.put("file", file);
            sent.put("filecode", r.p.get(a[1]));
            r.server.table("uploads").add(new JSONObject(sent));
            return r.server.getUrl() + "/upload/" + file;
        };
        // a new record of a table: its id field numbered, then {field, request parameter} pairs
        java.util.function.BiFunction<Req, String[], JSONObject> add = (r, a) -> {
            List<JSONObject> table = r.server.table(a[0]);
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put(a[1], String.valueOf(900 + table.size()));
            for (int i = 2; i + 1 < a.length; i += 2) {
                fields.put(a[i], StubServer.text(r.p.get(a[i + 1])));
            }
            JSONObject record = new JSONObject(fields);
            table.add(record);
            return record;
        };
        // the name of the posting member (creatorid)
        java.util.function.Function<Req, String> creator = r -> {
            for (JSONObject user : r.find("intranet_users", Collections.singletonMap("memberid", r.p.get("creatorid")))) {
                return user.optString("name");
            }
            return "";
        };
        // messages: pereid "0" starts a thread, else the post is a reply (messageid: the parent)
        op("IntranetPostMessageDestinataire", r -> {
            boolean reply = !"0".equals(r.p.get("pereid"));
            add.apply(r, new String[]{reply ? "IntranetGetMessageChild" : "IntranetGetMessage", "IntraMessageId",
                    reply ? "messageid" : "memberid", reply ? "pereid" : "destinataire", "IntraMessageMessage", "message", "creatorid", "creatorid"})
                    .put("IntraMessageCreator", creator.apply(r))
                    .put("IntraMessageFile", upload.apply(r, new String[]{"filename", "filecode"}));
            return "true";
        });
        op("IntranetGroupePostMessage", r -> {
            boolean reply = !"0".equals(r.p.get("pereid"));
            add.apply(r, new String[]{reply ? "IntranetGroupGetMessageChild" : "IntranetGroupeGetMessage", "IntraMessageId",
                    reply ? "messageid" : "groupeid", reply ? "pereid" : "groupeid", "IntraMessageMessage", "message", "creatorid", "creatorid"})
                    .put("IntraMessageCreator", creator.apply(r))
                    .put("IntraMessageFile", upload.apply(r, new String[]{"filename", "filecode"}));
            return "true";
        });
        // documents and photos, and their comments
        op("IntranetGroupeDocAdd", r -> {
            add.apply(r, new String[]{"IntranetGroupeGetDoc", "IntraDocId", "groupeid", "groupeid",
                    "category", "categoryid", "IntraMemberId", "creatorid", "IntraDocName", "title", "IntraDocDesc", "description",
                    "IntraDocDoc", "file"}).put("IntraDocDoc1", upload.apply(r, new String[]{"file", "filecode"}));
            return "true";
        });
        op("IntranetGroupeDocPostComment", r -> {
            add.apply(r, new String[]{"IntranetGroupeGetDocComment", "IntraDocCommentId",
                    "groupeid", "groupeid", "documentid", "docid", "IntraDocComment", "message", "IntraDocFile", "file"})
                    .put("IntraDocFile1", upload.apply(r, new String[]{"file", "filecode"})).put("creator", creator.apply(r));
            return "true";
        });
        op("IntranetGroupePictureAdd", r -> {
            add.apply(r, new String[]{"IntranetGroupeGetPicture", "IntraPhotoId", "groupeid", "groupeid",
                    "galery", "galery", "IntraMemberId", "creatorid", "IntraPhotoName", "title", "IntraPhotoDesc", "description"})
                    .put("IntraPhotoPhoto", upload.apply(r, new String[]{"file", "filecode"}));
            return "true";
        });
        op("IntranetGroupePicturePostComment", r -> {
            add.apply(r, new String[]{"IntranetGroupeGetPictureComment", "IntraPhotoCommentId",
                    "groupeid", "groupeid", "pictureid", "pictureid", "IntraPhotoComment", "message", "IntraPhotoFile", "file"})
                    .put("IntraPhotoFile1", upload.apply(r, new String[]{"file", "filecode"})).put("creator", creator.apply(r));
            return "true";
        });
        // forms and surveys: a response (IntranetFormSave) of a group form joins my forms, status 1;
        // answers are stored per operation; a chosen item counts one more "nb" in the survey results
        op("IntranetFormSave", r -> {
            String id = String.valueOf(500 + r.server.table("IntranetFormSave").size());
            r.store("IntranetFormSave", null);
            for (JSONObject form : r.find("IntranetGetFormList", Collections.singletonMap("IntraFormId", r.p.get("FormId")))) {
                r.server.table("IntranetMyFormList").add(new JSONObject(form.toString()).put("membreid", r.p.get("MemberId"))
                        .put("IntraFormRespId", id).put("IntraFormRespStatut", "1"));
            }
            return new JSONObject().put("IntraFormRespId", id);
        });
        op("IntranetFormTextSave", r -> r.store("IntranetFormTextSave", "true"));
        op("IntranetFormDateSave", r -> r.store("IntranetFormDateSave", "true"));
        op("IntranetFormFileSave", r -> {
            upload.apply(r, new String[]{"theFile", "thefilecode"});
            return r.store("IntranetFormFileSave", "true");
        });
        op("IntranetFormItemSave", r -> {
            for (JSONObject item : r.find("IntranetGroupeSurveyGetItem", Collections.singletonMap("IntraFormQItemId", r.p.get("ItemId")))) {
                item.put("nb", item.optInt("nb") + 1);
            }
            return r.store("IntranetFormItemSave", "true");
        });
        op("IntranetFormExchangeSave", r -> {
            add.apply(r, new String[]{"IntranetFormExchangeList", "IntraFormExchId", "ResponseId",
                    "ResponseId", "AppIsClient", "Isclient", "IntraFormExchText", "thetext"})
                    .put("IntraFormExchFile", upload.apply(r, new String[]{"thefile", "thefilecode"}));
            return "true";
        });
        op("IntranetFormClose", r -> {
            for (String table : new String[]{"IntranetMyFormList", "IntranetManageFormList"}) {
                for (JSONObject form : r.find(table, Collections.singletonMap("IntraFormRespId", r.p.get("ResponseId")))) {
                    form.put("IntraFormRespStatut", r.p.get("Statut"));
                }
            }
            return "true";
        });

        // inventory and tournees, Maximo
        // Every Maximo service answers 401 unless the Basic credentials are a record {user, password}
        // of "maximo_users"; "maximo" is the translation file both logins fetch.
        java.util.function.UnaryOperator<Op> maximo = op -> r -> {
            String[] auth = new String(java.util.Base64.getMimeDecoder().decode(String.valueOf(r.exchange.getRequestHeaders()
                    .getFirst("Authorization")).replace("Basic ", "")), "UTF-8").split(":", 2);
            Map<String, String> user = new HashMap<>();
            user.put("user", auth[0]);
            user.put("password", auth.length > 1 ? auth[1] : "");
            return auth.length > 1 && !r.find("maximo_users", user).isEmpty() ? op.answer(r) : new Raw(401, "");
        };
        read("PlaceApplicationGetAdditionnalTraductionFile");
        // Maximo dates: "2020-01-01T10:00:00+01:00" as the app sends them, or "+0100" as the data writes them
        java.util.function.Function<String, java.time.OffsetDateTime> date = s -> java.time.OffsetDateTime.parse(s.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2"));
        op("MOP_AUTHENTIFICATION", maximo.apply(r -> ""));
        // storerooms: records of "storerooms" in the LOCATIONS shape (LOCATION, DESCRIPTION, SITEID)
        op("MOP_MAG_MOB", maximo.apply(r -> {
            List<Object> stores = new ArrayList<>();
            for (JSONObject store : r.server.table("storerooms"))
                stores.add(new JSONObject().put("LOCATIONS", store));
            return stores;
        }));
        // items of "items" (INVENTORY shape) of the store, not counted since the begin date
        op("MOP_MAJ_MOB_INV", maximo.apply(r -> {
            List<Object> items = new ArrayList<>();
            for (JSONObject item : r.find("items", Collections.singletonMap("LOCATION", r.p.get("LOCATION")))) {
                JSONObject balance = item.optJSONObject("INVBALANCES");
                String counted = balance == null ? "" : balance.optString("PHYSCNTDATE");
                if (counted.isEmpty() || date.apply(counted).isBefore(date.apply(r.p.get("PHYSCNTDATE"))))
                    items.add(new JSONObject().put("INVENTORY", item));
            }
            return items;
        }));
        // a count is stored in "counts", unless a record {ITEMNUM, Message} of "refused_counts" refuses it
        op("MOP_MAJ_GMAO_INV", maximo.apply(r -> r.has("refused_counts") ? r.one("refused_counts", null) : r.store("counts", "")));
        // work orders: records of "workorders" (WORKORDER shape, with STATUS, SCHEDSTART, ASSIGNMENT/LABORCODE),
        // planned within 8 days of the date asked; the labor code is a prefix, in any case
        op("MOP_INTER_MOB_TOU", maximo.apply(r -> {
            java.time.OffsetDateTime from = date.apply(r.p.get("SCHEDSTART"));
            List<Object> tours = new ArrayList<>();
            for (JSONObject tour : r.server.table("workorders")) {
                java.time.OffsetDateTime start = date.apply(tour.getString("SCHEDSTART"));
                JSONObject assignment = tour.optJSONObject("ASSIGNMENT");
                if (tour.optString("STATUS").equals(r.p.get("STATUS")) && !start.isBefore(from) && start.isBefore(from.plusDays(8))
                        && (assignment == null ? "" : assignment.optString("LABORCODE")).toUpperCase().startsWith(
                        r.p.containsKey("LABORCODE") ? r.p.get("LABORCODE").toUpperCase() : ""))
                    tours.add(new JSONObject().put("WORKORDER", tour));
            }
            return tours;
        }));
        op("MOP_MAJ_MOB_TOU", maximo.apply(r -> {
            List<Object> tours = new ArrayList<>();
            for (JSONObject tour : r.find("workorders", Collections.singletonMap("WONUM", r.p.get("WONUM"))))
                tours.add(new JSONObject().put("WORKORDER", tour));
            return tours;
        }));
        // a sent tour is stored in "sent_tours", unless a record {WONUM, faultstring} of "refused_tours" refuses it
        op("MOP_MAJ_GMAO_TOU", maximo.apply(r -> r.has("refused_tours") ? new Raw(500, envelope("<soap:Fault><faultcode>soap:Server"
                + "</faultcode><faultstring>" + esc(r.value("refused_tours", "faultstring", "")) + "</faultstring></soap:Fault>"))
                : r.store("sent_tours", "")));

        // maintenance, Valeo, incident
        // Maintenance: managers of "MaintenanceConnect" (email, password, then AppManagerId first of the
        // answer), sessions of "MaintenanceVerif" (managerid, colours); forms, main, last and child forms
        // by scan and pereid; a saved response gets the next id (its answers: the forms' operations).
        read("MaintenanceConnect", "MaintenanceVerif", "PlaceApplicationMaintenanceFormList", "PlaceApplicationMainForm",
                "PlaceApplicationLastForm", "PlaceApplicationFormListChild");
        op("PlaceApplicationMaintenancePassword", r -> String.valueOf(!r.find("MaintenanceConnect",
                Collections.singletonMap("email", r.p.get("theemail"))).isEmpty()));
        op("PlaceApplicationMaintenanceFormSave", r -> r.store("maintenance_responses",
                "M" + (r.server.table("maintenance_responses").size() + 1)));
        // Valeo: invited accounts of "valeo_users" (email, password, user_id), Google accounts of
        // "valeo_google_users" (v_google_id, user_id), products of "valeo_products" (refrence, product_name,
        // current_status, setup_pdf, key_pdf in Base64); saved statuses go to "valeo_statuses", except
        // those that match a record of "valeo_refused", which are refused.
        op("check-user-login", r -> valeoUser(r, "valeo_google_users"));
        op("check-invited-account", r -> valeoUser(r, "valeo_users"));
        op("reset-password", r -> new JSONObject().put("status", r.has("valeo_users") ? "success" : "error"));
        op("scan-product", r -> new JSONObject().put("msg", r.one("valeo_products", "{}")));
        op("save-product-status", r -> r.has("valeo_refused") ? new JSONObject().put("status", "error")
                : r.store("valeo_statuses", new JSONObject().put("status", "success")));
        // incident portal: accounts of "portal_users" (email)
        op("PortailRegistration", r -> new JSONObject().put("ok", portalUser(r) ? 2 : (Integer) r.store("portal_users", 1)));
        op("PortailPasswordLost", r -> portalUser(r) ? new JSONObject().put("ok", 1)
                : new JSONObject().put("ok", 0).put("message", "Unknown email " + r.p.get("email")));
    }

    private static JSONObject valeoUser(Req r, String table) throws Exception {
        return r.has(table) ? new JSONObject().put("status", "success").put("msg",
                new JSONObject().put("user_id", r.value(table, "user_id", ""))) : new JSONObject().put("status", "error");
    }

    private static boolean portalUser(Req r) {
        return !r.find("portal_users", Collections.singletonMap("email", r.p.get("email"))).isEmpty();
    }

    /** One request: its parameters, and the helpers that operations use. */
    public static class Req {
        public final StubServer server;
        public final HttpExchange exchange;
        public final Map<String, String> p = new LinkedHashMap<>();

        Req(StubServer server, HttpExchange exchange) {
            this.server = server;
            this.exchange = exchange;
        }

        public List<JSONObject> find(String table, Map<String, String> params) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject record : server.table(table)) {
                boolean match = true;
                for (Map.Entry<String, String> param : params.entrySet()) {
                    match &= !record.has(param.getKey()) || text(record.opt(param.getKey())).equals(param.getValue());
                }
                if (match) {
                    found.add(record);
                }
            }
            return found;
        }

        /** Adds the oauth_* parameters of the request's OAuth 1.0a Authorization header. */
        public Req oauth() throws IOException {
            Matcher m = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            while (m.find()) {
                p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            }
            return this;
        }

        public List<JSONObject> rows(String table) {
            return find(table, p);
        }

        public boolean has(String table) {
            return !rows(table).isEmpty();
        }

        /** The first matching record, or the JSON text {@code otherwise} (null: none). */
        public Object one(String table, String otherwise) throws Exception {
            List<JSONObject> rows = rows(table);
            return !rows.isEmpty() ? rows.get(0) : otherwise == null ? null : new JSONObject(otherwise);
        }

        public String value(String table, String field, String otherwise) {
            List<JSONObject> rows = rows(table);
            return rows.isEmpty() ? otherwise : rows.get(0).optString(field, otherwise);
        }

        /** Stores the request's parameters as a new record of the table and gives back the answer. */
        public Object store(String table, Object answer) {
            server.table(table).add(new JSONObject(p));
            return answer;
        }
    }

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final File folder;
    private HttpServer http;

    private StubServer(String data, File folder) throws IOException {
        this.folder = folder;
        try {
            JSONObject root = new JSONObject(data);
            for (Iterator<String> names = root.keys(); names.hasNext(); ) {
                String name = names.next();
                List<JSONObject> records = table(name);
                Object value = root.get(name);
                JSONArray list = value instanceof JSONArray ? (JSONArray) value : ((JSONObject) value).names();
                for (int i = 0; list != null && i < list.length(); i++) {
                    Object item = list.get(i);
                    records.add(value instanceof JSONObject ? new JSONObject().put("@name", item).put("#text",
                            ((JSONObject) value).get((String) item)) : item instanceof JSONObject ? (JSONObject) item
                            : new JSONObject().put("#text", item));
                }
            }
        } catch (Exception e) {
            throw new IOException("Bad data: " + e, e);
        }
    }

    public static StubServer start(File dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            String name = dataFile.getName().replaceAll("\\.json$", "");
            return start(in, new File(dataFile.getAbsoluteFile().getParentFile(), name));
        }
    }

    public static StubServer start(InputStream data) throws IOException {
        return start(data, null);
    }

    private static StubServer start(InputStream data, File folder) throws IOException {
        StubServer server = new StubServer(new String(readAll(data), "UTF-8"), folder);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The records of a table (live: what writes stored is there too). */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> records = tables.get(name);
        if (records == null) {
            tables.put(name, records = new ArrayList<>());
        }
        return records;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String text = new String(readAll(ex.getRequestBody()), "UTF-8");
            boolean maximo = path.contains("/meaweb/services/");
            if (path.endsWith(".asmx") || maximo) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                NodeList bodies = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8")))
                        .getElementsByTagNameNS("*", "Body");
                Element call = bodies.getLength() == 0 ? null : first(bodies.item(0));
                String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
                String method = call != null ? call.getLocalName() : action.substring(action.lastIndexOf('/') + 1);
                String name = maximo ? path.substring(path.lastIndexOf('/') + 1) : method;
                Req r = new Req(this, ex);
                if (call != null) {
                    params(r.p, call, maximo);
                }
                Op op = OPS.get(name);
                Object answer = op != null ? op.answer(r) : new Raw(500, envelope("<soap:Fault><faultcode>soap:Client"
                        + "</faultcode><faultstring>Unknown operation " + esc(name) + "</faultstring></soap:Fault>"));
                if (!(answer instanceof Raw)) {
                    StringBuilder b = new StringBuilder("<" + method + "Response xmlns=\""
                            + (maximo ? "http://www.ibm.com/maximo\">" : "http://tempuri.org/\"><" + method + "Result>"));
                    for (Object record : answer instanceof List ? (List<?>) answer : Collections.singletonList(
                            answer instanceof String ? new JSONObject().put("#text", answer) : answer)) {
                        xml(b, maximo ? null : "result", record, maximo ? Collections.emptyMap() : r.p);
                    }
                    answer = new Raw(200, envelope(b + (maximo ? "" : "</" + method + "Result>") + "</" + method + "Response>"));
                }
                send(ex, ((Raw) answer).code, "text/xml; charset=utf-8", ((Raw) answer).text.getBytes("UTF-8"));
                return;
            }
            Req r = new Req(this, ex);
            form(r.p, ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (text.trim().startsWith("{")) {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    r.p.put(key, text(json.get(key)));
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                form(r.p, text);
            } else if (type.startsWith("multipart/form-data")) {
                // each part: its headers, a blank line, its value; a file part gives its file name
                for (String part : text.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                    int end = part.indexOf("\r\n\r\n");
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(end < 0 ? "" : part.substring(0, end));
                    if (m.find()) {
                        r.p.put(m.group(1), m.group(3) != null ? m.group(3) : part.substring(end + 4, part.length() - 2));
                    }
                }
            }
            Op op = OPS.containsKey(path) ? OPS.get(path) : OPS.get(path.substring(path.lastIndexOf('/') + 1));
            if (op != null) {
                Object answer = op.answer(r);
                Raw raw = answer instanceof Raw ? (Raw) answer : new Raw(200, json(answer, r.p).toString());
                send(ex, raw.code, (raw.text.startsWith("<") ? "text/xml" : "application/json") + "; charset=utf-8", raw.text.getBytes("UTF-8"));
                return;
            }
            for (JSONObject file : table("files")) {
                if (path.equals(file.optString("@name"))) {
                    send(ex, 200, URLConnection.guessContentTypeFromName(path), file.optString("#text").getBytes("UTF-8"));
                    return;
                }
            }
            File file = folder == null ? null : new File(folder, path);
            if ("GET".equals(ex.getRequestMethod()) && file != null && file.isFile()) {
                send(ex, 200, URLConnection.guessContentTypeFromName(path), Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, null, ("Not found: " + path).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(ex, 500, null, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The child elements of the call (Maximo: every non-empty leaf element under it, first one wins). */
    private static void params(Map<String, String> p, Element parent, boolean leaves) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (leaves && first(n) != null) {
                    params(p, (Element) n, true);
                } else if (!p.containsKey(n.getLocalName()) && !(leaves && n.getTextContent().isEmpty())) {
                    p.put(n.getLocalName(), n.getTextContent());
                }
            }
        }
    }

    private static void form(Map<String, String> p, String query) throws IOException {
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    /** Writes a value as element {@code tag} (null: its content only), leaving out the fields in hide. */
    private static void xml(StringBuilder b, String tag, Object value, Map<String, ?> hide) {
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                xml(b, tag, ((JSONArray) value).opt(i), hide);
            }
            return;
        }
        StringBuilder attributes = new StringBuilder(), content = new StringBuilder();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object field = ((JSONObject) value).opt(key);
                if (key.startsWith("@")) {
                    attributes.append(' ').append(key.substring(1)).append("=\"").append(esc(field)).append('"');
                } else if (key.equals("#text")) {
                    content.append(esc(field));
                } else if (!hide.containsKey(key)) {
                    xml(content, key, field, Collections.emptyMap());
                }
            }
        } else {
            content.append(esc(value));
        }
        b.append(tag == null ? content : "<" + tag + attributes + ">" + content + "</" + tag + ">");
    }

    /** A record or records as JSON, leaving out the fields named like request parameters. */
    private static Object json(Object answer, Map<String, String> hide) throws Exception {
        if (answer instanceof List) {
            JSONArray list = new JSONArray();
            for (Object record : (List<?>) answer) {
                list.put(json(record, hide));
            }
            return list;
        }
        if (!(answer instanceof JSONObject)) {
            return String.valueOf(answer);
        }
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = ((JSONObject) answer).keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!hide.containsKey(key)) {
                copy.put(key, ((JSONObject) answer).get(key));
            }
        }
        return copy;
    }

    static String text(Object value) {
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    static String esc(Object value) {
        return text(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "text/plain; charset=utf-8" : type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
