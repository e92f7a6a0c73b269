/*
 * Holds the fixed strings used to talk to ASE: the two POST paths, the correlation and token
 * header names, and the exchange property namespace and key.
 */
package com.teltatec.intelligence;

public class PingAseConstants {

    public static final String ASE_REQUEST_PATH =  "/ase/request";
    public static final String ASE_RESPONSE_PATH =  "/ase/response";
    public static final String ASE_CORRELATION_HEADER =  "X-CorrelationID";
    public static final String ASE_AUTH_HEADER =  "ASE-Token";
    public static final String ASE_NAMESPACE = "ase";
    public static final String ASE_PROPERTY_KEY = "uuid";

}
