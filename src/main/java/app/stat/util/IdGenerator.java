package app.stat.util;

import java.util.UUID;

/**
 * Ids for cached stat rows.
 */
public class IdGenerator {

    /**
     * A new random id (32 hex digits) on every call.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
