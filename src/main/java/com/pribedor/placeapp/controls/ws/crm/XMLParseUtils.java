/*
 * Turns the children of one XML record element from a web-service response into an app model
 * object: a CRM contact, company, project, quote, bill, line, team member, task or step, or an
 * audit project, form, question, item, link or answer. Every parser walks the record's direct
 * child nodes once, in document order. It compares each child's node name with fixed tag strings
 * and passes that child's text content to the matching setter. Numeric tags go through
 * Long.parseLong or Integer.parseInt, and dates through BaseWSControlImpl.getSOAPDateLong. The
 * methods keep no shared state, and each call works only on the node it is given.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.util.Pair;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.crm.AuditFormStructure;
import com.pribedor.placeapp.objects.crm.AuditProject;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectBill;
import com.pribedor.placeapp.objects.crm.ProjectBillLine;
import com.pribedor.placeapp.objects.crm.ProjectQuote;
import com.pribedor.placeapp.objects.crm.ProjectQuoteLine;
import com.pribedor.placeapp.objects.crm.ProjectTeam;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.objects.crm.TaskNextStep;
import com.pribedor.placeapp.objects.crm.TaskTeam;

import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static parsers. Each one takes a single record element, not the whole response, so
 * the caller must find the record nodes and call one parser per record.
 */
public class XMLParseUtils {
	/**
	 * Builds a Contact from one record. If a tag appears twice, the later child wins, because the
	 * loop assigns in document order and never checks whether a field is already set.
	 */
	public static Contact parseContactFromNode(Context context,
			Node nodeResult, Map<Long, Long> companyIds) {
		NodeList nodeProperties = nodeResult.getChildNodes();
		Contact item = new Contact();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			// getTextContent joins the text of all descendants, so a child holding nested elements
			// gives their concatenated text. Whitespace text nodes between elements are named
			// "#text", match no branch, and are passed over.
			String value = node.getTextContent();
			if (node.getNodeName().equals("ContactId")) {
				// There is no empty check here, unlike for CompanyId below. An empty or
				// non-numeric ContactId throws NumberFormatException, which propagates to the
				// caller, and no Contact is returned.
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ContactCivilite")) {
				item.setCilvilite(value);
			} else if (node.getNodeName().equals("ContactFirstName")) {
				item.setFirstName(value);
			} else if (node.getNodeName().equals("ContactLastName")) {
				item.setLastName(value);
			} else if (node.getNodeName().equals("ContactMail")) {
				item.setEmail(value);
			} else if (node.getNodeName().equals("ContactTel")) {
				item.setTel(value);
			} else if (node.getNodeName().equals("ContactTel2")) {
				item.setTel2(value);
			} else if (node.getNodeName().equals("CompanyId")) {
				// An empty CompanyId element skips the parse and leaves the contact's company id
				// as the Contact object holds it. For example, "<CompanyId></CompanyId>" gives the
				// value "" and nothing is set, while "<CompanyId>17</CompanyId>" sets 17.
				if (value.length() > 0) {
					long companyId = Long.parseLong(value);
					item.setCompanyId(companyId);
				}
			} else if (node.getNodeName().equals("CompanyNom")) {
				item.setCompanyName(value);
			} else if (node.getNodeName().equals("FonctionNom")) {
				item.setFunctionName(value);
			} else if (node.getNodeName().equals("CompanyAdresse")) {
				item.setCompanyAddress(value);
			} else if (node.getNodeName().equals("CompanyVille")) {
				item.setCompanyVille(value);
			} else if (node.getNodeName().equals("CompanyZip")) {
				item.setCompanyZip(value);
			}
		}
		return item;
	}

	/**
	 * Builds a Company from one record. Both CompanyId and CompCategorieId are parsed as longs
	 * without an empty check, so an empty element for either one throws NumberFormatException.
	 * Tags with no matching branch are passed over.
	 */
	public static Company parseCompanyFromNode(Context context, Node nodeResult) {
		Company item = new Company();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("CompanyId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("CompanyNom")) {
				item.setName(value);
			} else if (node.getNodeName().equals("CompCategorieName")) {
				item.setCategoryName(value);
			} else if (node.getNodeName().equals("CompCategorieId")) {
				item.setCategoryId(Long.parseLong(value));
			} else if (node.getNodeName().equals("CompanyAdresse")) {
				item.setAddress(value);
			} else if (node.getNodeName().equals("CompanyVille")) {
				item.setVille(value);
			} else if (node.getNodeName().equals("CompanyZip")) {
				item.setZip(value);
			} else if (node.getNodeName().equals("CompanyTel")) {
				item.setTel(value);
			} else if (node.getNodeName().equals("CompanyMail")) {
				item.setEmail(value);
			}
		}
		return item;
	}

	/**
	 * Builds a Project. Only CompanyId and ContactId may be empty. ProjetId, ProjetStepId and
	 * ProjetPriorityLevel are parsed as longs and ProjetStatut as an int, all unguarded, so an
	 * empty value in any of them throws.
	 */
	public static Project parseProjectFromNode(Context context,
			Node nodeResult, Map<Long, Long> companyIds,
			Map<Long, Long> contactIds) {
		Project item = new Project();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("ProjetId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ProjetName")) {
				item.setName(value);
			} else if (node.getNodeName().equals("ProjetDateBegin")) {
				// The SOAP date text becomes a long through the shared helper in
				// BaseWSControlImpl, the same conversion every date tag in this class uses.
				item.setDateBegin(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("ProjetStatut")) {
				item.setStatus(Integer.parseInt(value));
			} else if (node.getNodeName().equals("ProjectComment")) {
				item.setProjectComment(value);
			} else if (node.getNodeName().equals("ProjetStepId")) {
				item.setStepId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ProjetPriorityLevel")) {
				item.setPriorityLevel(Long.parseLong(value));
			} else if (node.getNodeName().equals("CompanyId")) {
				if (value.length() > 0) {
					long companyId = Long.parseLong(value);
					item.setCompanyId(companyId);
				}
			} else if (node.getNodeName().equals("CompanyNom")) {
				item.setCompanyName(value);
			} else if (node.getNodeName().equals("ContactId")) {
				// The same empty-value guard as for CompanyId: an empty ContactId element leaves
				// the contact id unset instead of throwing.
				if (value.length() > 0) {
					long contactId = Long.parseLong(value);
					item.setContactId(contactId);
				}
			} else if (node.getNodeName().equals("contact")) {
				item.setContactName(value);
			} else if (node.getNodeName().equals("FonctionNom")) {
				item.setFunctionName(value);
			} else if (node.getNodeName().equals("manager")) {
				item.setManagerName(value);
			}
		}
		return item;
	}

	/**
	 * Builds a ProjectQuote. Its id and parent project id are parsed as longs and its status as an
	 * int. Money totals and conditions stay as the raw strings received, so any formatting in the
	 * response, such as the decimal separator, reaches the model unchanged.
	 */
	public static ProjectQuote parseProjectQuoteFromNode(Context context,
			Node nodeResult) {
		ProjectQuote item = new ProjectQuote();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("DevisId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("DevisReference")) {
				item.setReference(value);
			} else if (node.getNodeName().equals("DevisDateEmission")) {
				// The emission date tag fills the validate date, not a field named after emission.
				item.setValidateDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("DevisStatut")) {
				item.setStatus(Integer.parseInt(value));
			} else if (node.getNodeName().equals("CreatorName")) {
				item.setCreatorName(value);
			} else if (node.getNodeName().equals("DeviseSigle")) {
				item.setMoneyUnit(value);
			} else if (node.getNodeName().equals("FactureCategorieName")) {
				item.setCategoryName(value);
			} else if (node.getNodeName().equals("DevisCondition")) {
				item.setCondition(value);
			} else if (node.getNodeName().equals("DevisTotalHT")) {
				item.setTotalHT(value);
			} else if (node.getNodeName().equals("DevisTotalTTC")) {
				item.setTotalTTC(value);
			} else if (node.getNodeName().equals("DevisConditionPay")) {
				item.setPayCondition(value);
			} else if (node.getNodeName().equals("DevisDateSend")) {
				item.setSendDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("ProjetId")) {
				item.setProjectId(Long.parseLong(value));
			} else if (node.getNodeName().equals("thecontact")) {
				item.setContactName(value);
			}
		}
		return item;
	}

	/**
	 * Builds one quote line. The line id and the DevisId of its parent quote are parsed as longs.
	 * Unit price, tax, final price and quantity are kept as text, and none is computed from the
	 * others.
	 */
	public static ProjectQuoteLine parseProjectQuoteLineFromNode(
			Context context, Node nodeResult) {
		ProjectQuoteLine item = new ProjectQuoteLine();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("DevisLineId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("DevisId")) {
				item.setQuoteId(Long.parseLong(value));
			} else if (node.getNodeName().equals("DevisLineName")) {
				item.setName(value);
			} else if (node.getNodeName().equals("DevisLinePriceUnit")) {
				item.setPriceUnit(value);
			} else if (node.getNodeName().equals("DevisLineTax")) {
				item.setTax(value);
			} else if (node.getNodeName().equals("DevisLinePriceFinal")) {
				item.setPriceFinal(value);
			} else if (node.getNodeName().equals("DevisLineQuantite")) {
				item.setQuantity(value);
			}
		}
		return item;
	}

	/**
	 * Builds a ProjectBill with the same tag-by-tag pattern as the quote parser plus issuer,
	 * receiver and reminder fields. Along with its Facture* tags it reads the DevisReference and
	 * DevisDateSend tags into the reference and the send date.
	 */
	public static ProjectBill parseProjectBillFromNode(Context context,
			Node nodeResult) {
		ProjectBill item = new ProjectBill();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("FactureId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("FactureDateEmission")) {
				// As with quotes, the emission date is stored as the validate date, and
				// FactureDatePay is converted the same way into the pay date.
				item.setValidateDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("FactureStatut")) {
				item.setStatus(Integer.parseInt(value));
			} else if (node.getNodeName().equals("CreatorName")) {
				item.setCreatorName(value);
			} else if (node.getNodeName().equals("DeviseSigle")) {
				item.setMoneyUnit(value);
			} else if (node.getNodeName().equals("FactureCategorieName")) {
				item.setCategoryName(value);
			} else if (node.getNodeName().equals("FactureDatePay")) {
				item.setPayDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("DevisReference")) {
				item.setReference(value);
			} else if (node.getNodeName().equals("FactureEmetteurNom")) {
				item.setTransmitterName(value);
			} else if (node.getNodeName().equals("FactureEmetteurAdress")) {
				item.setTransmitterAddress(value);
			} else if (node.getNodeName().equals("FactureReceveurNom")) {
				item.setReceiverName(value);
			} else if (node.getNodeName().equals("FactureReceveurAdress")) {
				item.setReceiverAddress(value);
			} else if (node.getNodeName().equals("FactureSIRET")) {
				item.setSiret(value);
			} else if (node.getNodeName().equals("FactureCondition")) {
				item.setCondition(value);
			} else if (node.getNodeName().equals("FactureTotalHT")) {
				item.setTotalHT(value);
			} else if (node.getNodeName().equals("FactureTotalTTC")) {
				item.setTotalTTC(value);
			} else if (node.getNodeName().equals("FactureConditionPay")) {
				item.setPayCondition(value);
			} else if (node.getNodeName().equals("FactureExternalCode")) {
				item.setExternalCode(value);
			} else if (node.getNodeName().equals("FactureNbRelance")) {
				// The reminder count is parsed as an int with no empty check, so an empty
				// FactureNbRelance element throws NumberFormatException.
				item.setRelanceNb(Integer.parseInt(value));
			} else if (node.getNodeName().equals("FactureTitle")) {
				item.setTitle(value);
			} else if (node.getNodeName().equals("DevisDateSend")) {
				item.setSendDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("ProjetId")) {
				item.setProjectId(Long.parseLong(value));
			} else if (node.getNodeName().equals("thecontact")) {
				item.setContactName(value);
			}
		}
		return item;
	}

	/**
	 * Builds one bill line. FactureId ties it to its ProjectBill, and the price, tax and quantity
	 * values stay as strings, as in the quote lines.
	 */
	public static ProjectBillLine parseProjectBillLineFromNode(Context context,
			Node nodeResult) {
		ProjectBillLine item = new ProjectBillLine();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("FactureLineId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("FactureId")) {
				item.setBillId(Long.parseLong(value));
			} else if (node.getNodeName().equals("FactureLineName")) {
				item.setName(value);
			} else if (node.getNodeName().equals("FactureLinePriceUnit")) {
				item.setPriceUnit(value);
			} else if (node.getNodeName().equals("FactureLineTax")) {
				item.setTax(value);
			} else if (node.getNodeName().equals("FactureLinePriceFinal")) {
				item.setPriceFinal(value);
			} else if (node.getNodeName().equals("FactureLineQuantite")) {
				item.setQuantity(value);
			}
		}
		return item;
	}

	/**
	 * Builds a ProjectTeam member from one record. AnnuaireId becomes the member's id, and
	 * ProjetId the project it belongs to.
	 */
	public static ProjectTeam parseProjectTeamFromNode(Context context,
			Node nodeResult) {
		ProjectTeam item = new ProjectTeam();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("AnnuaireId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ProjetId")) {
				item.setProjectId(Long.parseLong(value));
			} else if (node.getNodeName().equals("AnnuaireName")) {
				item.setName(value);
			} else if (node.getNodeName().equals("AnnuaireTel")) {
				item.setTel(value);
			} else if (node.getNodeName().equals("AnnuaireEmail")) {
				item.setEmail(value);
			}
		}
		return item;
	}

	/**
	 * Builds a TaskTeam entry from only AnnuaireId and AnnuaireName. Any other child of the
	 * record, such as a project id, is passed over.
	 */
	public static TaskTeam parseTaskTeamFromNode(Context context,
			Node nodeResult) {
		TaskTeam item = new TaskTeam();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("AnnuaireId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("AnnuaireName")) {
				item.setName(value);
			}
		}
		return item;
	}

	/**
	 * Builds a TaskNextStep. ProjectActionOrder is parsed as an int, so a missing order leaves the
	 * field as the object holds it, while an empty one throws.
	 */
	public static TaskNextStep parseTaskNextStepFromNode(Context context,
			Node nodeResult) {
		TaskNextStep item = new TaskNextStep();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("ProjectActionId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ProjectActionName")) {
				item.setName(value);
			} else if (node.getNodeName().equals("ProjectActionOrder")) {
				item.setOrder(Integer.parseInt(value));
			}
		}
		return item;
	}

	/**
	 * Builds a Task. Tag case varies, with "Actionid" next to "ActionStatut" and lowercase
	 * "action", "begindate" and "enddate", and each must match exactly.
	 */
	public static Task parseTaskFromNode(Context context, Node nodeResult,
			Map<Long, Long> projectIds) {
		Task item = new Task();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("ProjetId")) {
				// ProjetId is parsed unguarded, unlike the CompanyId and ContactId tags in the
				// contact and project parsers.
				long projectId = Long.parseLong(value);
				item.setProjectId(projectId);
			} else if (node.getNodeName().equals("ActionStatut")) {
				item.setStatus(Integer.parseInt(value));
			} else if (node.getNodeName().equals("ActionDate")) {
				// ActionDate, begindate and enddate each go through getSOAPDateLong separately, so
				// the task holds three independent long values.
				item.setActionDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("ActionHour")) {
				// The hour and the minute come as separate integer tags and are stored apart, not
				// folded into the action date.
				item.setHour(Integer.parseInt(value));
			} else if (node.getNodeName().equals("ActionMinute")) {
				item.setMinute(Integer.parseInt(value));
			} else if (node.getNodeName().equals("action")) {
				item.setAction(value);
			} else if (node.getNodeName().equals("begindate")) {
				item.setBeginDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("enddate")) {
				item.setEndDate(BaseWSControlImpl.getSOAPDateLong(value));
			} else if (node.getNodeName().equals("Actionid")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ProjectActionId")) {
				// ProjectActionId carries the same tag name as the TaskNextStep id, which ties a
				// task to a step.
				item.setProjectActionId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ProjetName")) {
				item.setProjectName(value);
			} else if (node.getNodeName().equals("CompanyNom")) {
				item.setCompanyName(value);
			} else if (node.getNodeName().equals("AnnuaireId")) {
				// AnnuaireId here is the same tag that ProjectTeam and TaskTeam use as their own
				// id.
				item.setTeamId(Long.parseLong(value));
			} else if (node.getNodeName().equals("AnnuaireName")) {
				item.setTeamName(value);
			} else if (node.getNodeName().equals("ActionAction")) {
				// ActionAction fills the comment, while the lowercase "action" tag fills the
				// action field.
				item.setComment(value);
			}
		}
		return item;
	}

	// =======================================================AUDIT

	public static AuditProject parseAuditProjectFromNode(Context context,
			Node nodeResult) {
		// Builds an AuditProject. Unlike parseProjectFromNode, ProjetId is stored as the raw
		// string here, so an empty value gives "" instead of an exception.
		AuditProject item = new AuditProject();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("ProjetId")) {
				item.setId(value);
			} else if (node.getNodeName().equals("ProjetName")) {
				item.setName(value);
			}
		}
		return item;
	}

	/**
	 * Builds an audit Form. AppFormId and StructItemId are parsed as longs and can throw on empty
	 * text. ProjetId, type, logo and intro stay as strings, and the intro fills the description.
	 */
	public static Form parseAuditFormFromNode(Context context, Node nodeResult) {
		Form item = new Form();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("AppFormId")) {
				long projectId = Long.parseLong(value);
				item.setId(projectId);
			} else if (node.getNodeName().equals("AppFormTitle")) {
				item.setTitle(value);
			} else if (node.getNodeName().equals("StructItemId")) {
				item.setStructId(Long.parseLong(value));
			} else if (node.getNodeName().equals("ProjetId")) {
				item.setProjectId(value);
			} else if (node.getNodeName().equals("AppFormType")) {
				item.setType(value);
			} else if (node.getNodeName().equals("AppFormLogo")) {
				item.setLogo(value);
			} else if (node.getNodeName().equals("AppFormIntro")) {
				item.setDescription(value);
			}
		}
		return item;
	}

	/**
	 * Builds a Form for a response that has been filled in. It reads the same tags as
	 * parseAuditFormFromNode plus AppResponseId, which is kept as a string response id.
	 */
	public static Form parseAuditValideFormFromNode(Context context,
			Node nodeResult) {
		Form item = new Form();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("AppFormId")) {
				long projectId = Long.parseLong(value);
				item.setId(projectId);
			} else if (node.getNodeName().equals("AppFormTitle")) {
				item.setTitle(value);
			} else if (node.getNodeName().equals("AppResponseId")) {
				item.setResponseId(value);
			} else if (node.getNodeName().equals("ProjetId")) {
				item.setProjectId(value);
			} else if (node.getNodeName().equals("StructItemId")) {
				item.setStructId(Long.parseLong(value));
			} else if (node.getNodeName().equals("AppFormType")) {
				item.setType(value);
			} else if (node.getNodeName().equals("AppFormLogo")) {
				item.setLogo(value);
			} else if (node.getNodeName().equals("AppFormIntro")) {
				item.setDescription(value);
			}
		}
		return item;
	}

	/**
	 * Builds a FormQuestion. AppFormQuestChildType and AppFormQuestPhotoSize are parsed as ints
	 * and throw on empty text. The id, type code, required flag, display type and next-question
	 * reference stay as strings.
	 */
	public static FormQuestion parseAuditFormQuestionFromNode(Context context,
			Node nodeResult) {
		FormQuestion item = new FormQuestion();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("AppFormQuestId")) {
				item.setId(value);
			} else if (node.getNodeName().equals("AppFormQuestTypeId")) {
				item.setType(value);
			} else if (node.getNodeName().equals("AppFormQuestTitle")) {
				item.setTitle(value);
			} else if (node.getNodeName().equals("AppFormQuestChildType")) {
				item.setChildType(Integer.parseInt(value));
			} else if (node.getNodeName().equals("AppFormQuestFile")) {
				item.setFile(value);
			} else if (node.getNodeName().equals("AppFormQuestIsObli")) {
				item.setIsRequired(value);
			} else if (node.getNodeName().equals("AppFormQuestDisplay")) {
				item.setDisplayType(value);
			} else if (node.getNodeName().equals("AppFormQuestNext")) {
				item.setNext(value);
			} else if (node.getNodeName().equals("AppFormQuestPhotoSize")) {
				item.setPhotoSize(Integer.parseInt(value));
			} else if (node.getNodeName().equals("AppFormCategory")) {
				item.setCategoryId(value);
			}
		}
		return item;
	}

	/**
	 * Builds a FormQuestionItem, a choice belonging to a question, with every field kept as a
	 * string. AppFormQuestId records the owning question, and AppFormQItemIdPere holds the parent
	 * item id as it appears.
	 */
	public static FormQuestionItem parseAuditFormQuestionItemFromNode(
			Context context, Node nodeResult) {
		FormQuestionItem item = new FormQuestionItem();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("AppFormQItemId")) {
				item.setId(value);
			} else if (node.getNodeName().equals("AppFormQuestId")) {
				item.setQuestionId(value);
			} else if (node.getNodeName().equals("AppFormQItemValue")) {
				// The two item tags go to different fields: AppFormQItemValue fills itemValue, and
				// AppFormQItemText fills value.
				item.setItemValue(value);
			} else if (node.getNodeName().equals("AppFormQItemText")) {
				item.setValue(value);
			} else if (node.getNodeName().equals("AppFormQItemIdPere")) {
				item.setItemIdPere(value);
			} else if (node.getNodeName().equals("ItemType")) {
				item.setItemType(value);
			}
		}
		return item;
	}

	/**
	 * Returns a (question id, item id) pair. Both start as "", so a record missing a tag gives ""
	 * in that slot, never null. For example, a record with only AppFormQuestId "5" yields ("5",
	 * "").
	 */
	public static Pair<String, String> parseAuditFormQuestionLinkedItemFromNode(
			Context context, Node nodeResult) {
		String questId = "";
		String itemId = "";
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("AppFormQuestId")) {
				questId = value;
			} else if (node.getNodeName().equals("AppFormQItemId")) {
				itemId = value;
			}
		}
		return new Pair<String, String>(questId, itemId);
	}

	/**
	 * Reads one stored answer into locals first and only builds the result after the loop, because
	 * the type code decides which field becomes the answer's id and value. It returns null for any
	 * type code not listed below, including "" when the record has no AppFormQuestTypeId, so
	 * callers must check for null.
	 */
	public static FormQuestionItem parseAuditFormResponseListQuestionFromNode(
			Context context, Node nodeResult) {
		FormQuestionItem item = null;
		String questionType = "";
		String questionId = "";
		String questionText = "";
		// Starts at 0, so a DT answer whose record lacks AppFormRespDate ends up with the value
		// "0".
		long questionDate = 0;
		String questionItemId = "";
		int k = 0;
		// Child nodes are fetched again from nodeResult on each pass instead of being cached, and
		// the loop visits the same children in the same order as the for loops above.
		while (k < nodeResult.getChildNodes().getLength()) {
			Node node = nodeResult.getChildNodes().item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("AppFormQuestId")) {
				questionId = value;
			} else if (node.getNodeName().equals("AppFormQuestTitle")) {
				// the title is not used here
			} else if (node.getNodeName().equals("AppFormQuestTypeId")) {
				questionType = value;
			} else if (node.getNodeName().equals("AppFormRespText")) {
				questionText = value;
			} else if (node.getNodeName().equals("AppFormRespDate")) {
				questionDate = BaseWSControlImpl.getSOAPDateLong(value);
			} else if (node.getNodeName().equals("AppFormQItemId")) {
				questionItemId = value;
			}

			k++;
		}
		// Free-value types TX, TM, UD, DD and UP keep the response text as the value with an empty
		// id, so no predefined choice is referenced.
		if (questionType.equals("TX") || questionType.equals("TM")
				|| questionType.equals("UD") || questionType.equals("DD")
				|| questionType.equals("UP")) {
			item = new FormQuestionItem();
			item.setValue(questionText);
			item.setId("");
			item.setQuestionId(questionId);
		} else if (questionType.equals("RB")) {
			item = new FormQuestionItem();
			item.setId(questionItemId);
			item.setValue(questionText);
			item.setQuestionId(questionId);
		} else if (questionType.equals("DT")) {
			item = new FormQuestionItem();
			item.setId("");
			item.setValue(String.valueOf(questionDate));
			item.setQuestionId(questionId);
		}
		return item;
	}

	/**
	 * Builds a selected-choice answer holding only the item id and the question id. Unlike the
	 * question-level parser, it always returns a new object, even when neither tag is present.
	 */
	public static FormQuestionItem parseAuditFormResponseListQuestionItemFromNode(
			Context context, Node nodeResult) {
		FormQuestionItem answer = new FormQuestionItem();
		int k = 0;
		while (k < nodeResult.getChildNodes().getLength()) {
			Node node = nodeResult.getChildNodes().item(k);
			String value = node.getTextContent();

			if (node.getNodeName().equals("AppFormQItemId")) {
				answer.setId(value);
			} else if (node.getNodeName().equals("AppFormQuestId")) {
				answer.setQuestionId(value);
			}

			k++;
		}
		return answer;
	}

	/**
	 * Builds an AuditFormStructure. StructItemId and AppFormId are parsed as longs, and these are
	 * the same tag names that the form parsers store as structId and id.
	 */
	public static AuditFormStructure parseAuditFormStructureFromNode(
			Context context, Node nodeResult) {
		AuditFormStructure item = new AuditFormStructure();
		NodeList nodeProperties = nodeResult.getChildNodes();
		for (int k = 0; k < nodeProperties.getLength(); k++) {
			Node node = nodeProperties.item(k);
			String value = node.getTextContent();
			if (node.getNodeName().equals("StructItemId")) {
				item.setId(Long.parseLong(value));
			} else if (node.getNodeName().equals("StructItemName")) {
				item.setName(value);
			} else if (node.getNodeName().equals("AppFormId")) {
				item.setFormId(Long.parseLong(value));
			}
		}
		return item;
	}
}
