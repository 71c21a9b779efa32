/*
 * Bit flags a client advertises about its features, each a distinct power of two so several can be
 * OR-ed into one long, which LoginMessage sends as the client capabilities tag when nonzero. Each
 * instance pairs one flag with a label through BaseFlagMask, and the static block fills ALL_FIELDS
 * with such pairs when the class loads.
 */
package login;

import mktdata.BaseFlagMask;

import utils.ArrayList;

public class ClientCapabilities extends BaseFlagMask {

    /**
     * Values are single bits, not a sequence: for example SUPPORTS_SSL | READONLY_ACCESS is 32768
     * + 512 = 33280, and each flag can be tested back out of that sum with a bitwise AND.
     */
    public static final long SUPPORTS_FUT_ROLL = 1;
    public static final long SUPPORTS_COMBO_CONTRACTS = 2;
    public static final long SUPPORTS_COMBO_PREMIUM_CALCULATION = 8;
    public static final long SUPPRESSIBLE_NOTIFY_POPUP = 16;
    public static final long SUPPORTS_CHART_VOLUME_FACTOR = 32;
    public static final long FARM_SESSION_TOKEN = 64;
    public static final long AUTH_TIMEOUT = 256;
    public static final long REGISTER_TIMEOUT = 128;
    public static final long READONLY_ACCESS = 512;
    public static final long SUPPORTS_DESCRIPTION_4 = 1024;
    public static final long AUTH_SESSION_ID = 2048;
    public static final long ADVERTISE_DEVICE_TABLET_APP = 4096;
    public static final long SUPPORTS_CHART_STUDIES_CONFIG = 16384;
    public static final long SUPPORTS_SSL = 32768;
    public static final long SUPPORTS_BULLETINS = 131072;
    public static final long SUPPORTS_FARMS__SHORT_AUT = 1048576;
    public static final long SUPPORTS_ISIN_IOPT                              = (1L << 18); // 0x40000
    public static final long SUPPORTS_MOC_LOC_TRAILLMT_LIT_MIT_MKTPROT_STPPRT_OPG = (1L << 21); // 0x200000
    public static final long SUPPORTS_CFD_ON_CASH                            = (1L << 19); // 0x80000

    /**
     * Filled only by the static block below, holding 15 flag and label pairs in insertion order
     * rather than bit order.
     */
    public static final ArrayList ALL_FIELDS = new ArrayList();

    public ClientCapabilities(long flag, String name) {
        super(flag, name);
    }

    static {
        // SUPPORTS_FUT_ROLL, SUPPORTS_ISIN_IOPT,
        // SUPPORTS_MOC_LOC_TRAILLMT_LIT_MIT_MKTPROT_STPPRT_OPG and SUPPORTS_CFD_ON_CASH get no
        // entry here, so code walking ALL_FIELDS does not see them.
        ALL_FIELDS.add(new ClientCapabilities(SUPPRESSIBLE_NOTIFY_POPUP, "Supports_suppressibe_notify"));
        ALL_FIELDS.add(new ClientCapabilities(FARM_SESSION_TOKEN, "Supports_farm_session_token"));
        ALL_FIELDS.add(new ClientCapabilities(AUTH_TIMEOUT, "Supports_auth_timeout"));
        ALL_FIELDS.add(new ClientCapabilities(REGISTER_TIMEOUT, "Register_Time-Out"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_COMBO_CONTRACTS, "Combo_Contracts"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_COMBO_PREMIUM_CALCULATION, "Combo_Premium"));
        ALL_FIELDS.add(new ClientCapabilities(READONLY_ACCESS, "ReadOnly Access"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_DESCRIPTION_4, "Supports_description_4"));
        ALL_FIELDS.add(new ClientCapabilities(AUTH_SESSION_ID, "Auth_Session_ID"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_CHART_VOLUME_FACTOR, "Chart_volume_factor"));
        ALL_FIELDS.add(new ClientCapabilities(ADVERTISE_DEVICE_TABLET_APP, "Advertise_tablet_app"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_CHART_STUDIES_CONFIG, "Chart_Studies_Config"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_BULLETINS, "Bulletins"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_SSL, "Supports_ssl"));
        ALL_FIELDS.add(new ClientCapabilities(SUPPORTS_FARMS__SHORT_AUT, "Farms_short_auth"));
    }
}
