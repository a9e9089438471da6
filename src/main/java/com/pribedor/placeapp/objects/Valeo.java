/*
 * Serializable record for one product item, holding an id, reference number, product name, a
 * status and a state, a saved comment and id, and two PDF references, built empty or from a JSON
 * object.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Valeo implements Serializable
{
    /**
     * Changing this value makes instances serialized before the change fail to deserialize.
     */
    private static final long   serialVersionUID = 2370891365629763368L;
    
    private String          id;
    private String          referenceNumber;
    private String          productName;
    /**
     * Status starts as "Sent" and state as "Good"; the JSON constructor overwrites the status but
     * leaves the state at its default.
     */
    private String          currentStatus         = "Sent";
    private String          currentState         = "Good";
    private String          savedComment;
    private long            savedId;
    private String          setUpPdf;
    private String          keyPdf;
    
    /**
     * super() reaches Object; field initializers still set the default status and state.
     */
    public Valeo() {
        super();
    }

    /**
     * Runs this() first so field defaults apply, then reads five keys; a missing key makes
     * getString throw JSONException and no object is returned. id, savedComment and savedId are
     * not read here and stay null and 0.
     */
    public Valeo(JSONObject json) throws JSONException {
        this();

        productName         = json.getString("product_name");
        referenceNumber     = json.getString("reference_number");
        currentStatus       = json.getString("current_status");
        setUpPdf            = json.getString("setup_pdf");
        keyPdf              = json.getString("key_pdf");
    }

    public String getId()
    {
        return id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public String getReferenceNumber()
    {
        return referenceNumber;
    }
    
    public void setReferenceNumber(String referenceNumber)
    {
        this.referenceNumber = referenceNumber;
    }
    
    public String getProductName()
    {
        return productName;
    }
    
    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getSavedComment() {
        return savedComment;
    }

    public void setSavedComment(String savedComment) {
        this.savedComment = savedComment;
    }

    public long getSavedId() {
        return savedId;
    }

    public void setSavedId(long savedId) {
        this.savedId = savedId;
    }

    public String getSetUpPdf() {
        return setUpPdf;
    }

    public void setSetUpPdf(String setUpPdf) {
        this.setUpPdf = setUpPdf;
    }

    public String getKeyPdf() {
        return keyPdf;
    }

    public void setKeyPdf(String keyPdf) {
        this.keyPdf = keyPdf;
    }
}
