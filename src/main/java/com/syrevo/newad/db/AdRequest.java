package com.syrevo.newad.db;

import java.util.HashMap;

/**
 * One stored upload: its uuid, the params that are posted, its status ("F" waiting or failed,
 * "S" sent) and its type (the "do" value).
 */
public class AdRequest {

    private String uuid;
    private HashMap<String, String> params;
    private String status;
    private String type;

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
