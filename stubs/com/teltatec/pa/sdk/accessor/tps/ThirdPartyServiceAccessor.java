/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.accessor.tps;

public interface ThirdPartyServiceAccessor {
}
