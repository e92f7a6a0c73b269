/*
 * Carries the status and headers of one backend response to ASE, serialized by Jackson using the
 * field names as JSON keys.
 */
package com.teltatec.intelligence;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Response transaction payload sent to ASE.
 */
public class PingAseResponse {
    public String response_code;
    public String response_status;
    public String http_version;
    public ArrayList<HashMap<String, String>> headers = new ArrayList<>();
}
