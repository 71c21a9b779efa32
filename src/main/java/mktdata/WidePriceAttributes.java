/*
 * Declares the halted price-attribute flag and registers it, with its display name, in the
 * ALL_FIELDS list.
 */
package mktdata;

import utils.ArrayList;

public class WidePriceAttributes extends BaseFlagMask {
    public static final long HALTED = 0x0001;

    public static final ArrayList ALL_FIELDS = new ArrayList();

    static {
        ALL_FIELDS.add(new WidePriceAttributes(HALTED, "Halted"));
    }

    public WidePriceAttributes(long flag, String name) {
        super(flag, name);
    }
}
