/*
 * Holds fixed option lists for the tournee screens, each entry a CommonObject built from a short
 * code and a text. WAYS has 16 entries whose text equals the code, URGENT has 3 levels, DOMAIN has
 * 11 domains and RECIPIENTS has 10 recipient groups, the last three carrying French labels. The
 * arrays are public and static, so callers read them directly by index or iterate them in the
 * order written here.
 */
package com.pribedor.placeapp.utils;

import com.pribedor.placeapp.objects.tournee.CommonObject;

public class TourneeConstant {
	/**
	 * Code and text are identical here, so whatever displays the text shows the bare code.
	 */
	public static CommonObject[] WAYS = { new CommonObject("V1", "V1"),
			new CommonObject("V2", "V2"), new CommonObject("RFC", "RFC"),
			new CommonObject("RFM", "RFM"), new CommonObject("R1M", "R1M"),
			new CommonObject("R2M", "R2M"), new CommonObject("R1S", "R1S"),
			new CommonObject("R2S", "R2S"), new CommonObject("RAH", "RAH"),
			new CommonObject("R1E", "R1E"), new CommonObject("R2E", "R2E"),
			new CommonObject("R1O", "R1O"), new CommonObject("R2O", "R2O"),
			new CommonObject("TME", "TME"), new CommonObject("TMC", "TMC"),
			new CommonObject("TMO", "TMO") };

	/**
	 * Each text repeats its code before a colon, so the code stays visible next to the
	 * description.
	 */
	public static CommonObject[] URGENT = {
			new CommonObject("U1", "U1 : Intervention à programmer"),
			new CommonObject("U2",
					"U2 : Intervention à réaliser lors du prochain préventif"),
			new CommonObject("U3", "U3 : Anomalie à intégrer dans la banque de données")};

	/**
	 * Unlike URGENT and RECIPIENTS, the texts here do not repeat the code.
	 */
	public static CommonObject[] DOMAIN = { new CommonObject("DIV", "DOMAINE DIVERS"),
			new CommonObject("OTTX", "TTX, MATERIELS ET OUTILLAGES"),
			new CommonObject("SUR",
					"VIDEO SURVEILLANCE, CONTRÔLE ACCES, DÉTECTEURS, INTERPHONE"),
			new CommonObject("TEL", "TELECOM ET TELEPHONIE FERROVIAIRE"),
			new CommonObject("BAT",
					"BATIMENTS: BASES DONT CLIM, SEI+CAI+POSTES HORS CLIM, HORS SHELTER"),
			new CommonObject("OA",
					"OA HORS OH: PRO, PRA, VIA, TRC, ECRAN, SDM, PGF, PPF"),
			new CommonObject("OT", "ABORDS OT, OH, BASSINS, ABORDS, CLÔTURE, ACCES"),
			new CommonObject("VOIE", "VOIE, ADV, AD"),
			new CommonObject("EALE", "SST, POSTES INJECTION, P ET SP"),
			new CommonObject("SIG", "SIGNALISATION EN CAMPAGNE ET EN POSTE"),
			new CommonObject("CAT", "CATÉNAIRE") };

	/**
	 * Texts follow the same "CODE : description" pattern as URGENT.
	 */
	public static CommonObject[] RECIPIENTS = {
			new CommonObject("CTVOIBMS",
					"CTVOIBMS : Conducteur travaux et adjoint voie SABLE"),
			new CommonObject("CDINFRA",
					"CDINFRA : Chef de département infrastructure et adjoint voie"),
			new CommonObject("CTSIGTEL",
					"CTSIGTEL : Conducteur travaux et adjoint secteur signalisation telecom"),
			new CommonObject("CSECTVOI",
					"CSECTVOI : Chefs de secteur voie (CT + Adj CT)"),
			new CommonObject("CDSIGTRA",
					"CDSIGTRA : Chef de département Signalisation Traction"),
			new CommonObject("ADSIGTEL",
					"ADSIGTEL : Adjoint signalisation telecom"),
			new CommonObject("CTTRAC",
					"CTTRAC : Conducteur travaux et adjoint secteur traction"),
			new CommonObject("CTVOIBML",
					"CTVOIBML : Conducteur travaux et adjoint voie LAVAL"),
			new CommonObject("ADPATRI", "ADPATRI : Adjoint patrimoine"),
			new CommonObject("ADTRAC", "ADTRAC : Adjoint traction") };

}
