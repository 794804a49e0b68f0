/*
 * Root path under which the DNS module's config JSON is looked up.
 */
package com.syvero.tdns.constants;

public interface DNSConstants {
    String LEGO_BASE_PATH = "/com_syvero_tdns";
}
