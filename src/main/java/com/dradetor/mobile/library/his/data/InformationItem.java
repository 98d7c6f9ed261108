package com.dradetor.mobile.library.his.data;

/**
 * One information text of the HIS (Gson), such as "Creg" or "Cinfo"; ApiStatus "Y" means active.
 */
public class InformationItem {
    private String iType;
    private String iContent;
    private String ApiStatus;

    public String getiType() {
        return iType;
    }

    public String getiContent() {
        return iContent;
    }

    public void setiContent(String iContent) {
        this.iContent = iContent;
    }

    public String getApiStatus() {
        return ApiStatus;
    }
}
