package com.pribedor.placeapp.controls.ws.tournee;

/**
 * The element data of one MULTIASSETLOCCI block, kept until a MOP_VIEWLOCAL entry claims it.
 */
public class ElementTempData {
    /**
     * A plain holder with no checks: all three fields stay null until set, and values are kept
     * exactly as given.
     */
    private String code;
    private String serialNumber;
    private String constructor;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getConstructor() {
        return constructor;
    }

    public void setConstructor(String constructor) {
        this.constructor = constructor;
    }
}
