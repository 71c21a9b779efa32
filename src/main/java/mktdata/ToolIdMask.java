/*
 * Defines the single tool-id flag and builds the tool id from it by moving the flag into the upper
 * 32 bits of a long.
 */
package mktdata;

import utils.ArrayList;

public class ToolIdMask extends BaseFlagMask {
    public static final long MTA_ALERT = 0x0000000d;

    public static final ArrayList ALL_FIELDS = new ArrayList();

    static {
        ALL_FIELDS.add(new ToolIdMask(MTA_ALERT, "mta_alert_tool"));
    }

    private ToolIdMask(long flag, String name) {
        super(flag, name);
    }

    public static Long createMtaAlertTooldId() {
        return new Long(MTA_ALERT << 32);
    }
}
