/*
 * Carries the data of one client request to ASE; Jackson serializes the public fields by name, so
 * each field name becomes a JSON key.
 */
package com.teltatec.intelligence;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request transaction payload sent to ASE.
 */
public class PingAseRequest {
    public String source_ip;
    public String source_port;
    public String method;
    public String url;
    public String http_version;
    /**
     * Each list entry is a one-entry map, so repeated names stay as separate entries in their
     * original order.
     */
    public ArrayList<HashMap<String, String>> user_info = new ArrayList<>();
    public ArrayList<HashMap<String, String>> headers = new ArrayList<>();
}
