/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.accessor.tps;

public record ThirdPartyServiceModel(String hostPort) {
}
