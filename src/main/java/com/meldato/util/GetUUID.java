/*
 * Returns a new random version 4 UUID string on each call.
 */
package com.meldato.util;

import java.util.UUID;

public class GetUUID {
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
