/*
 * Read-only view of the settings a server returns on a successful login: session and heartbeat
 * timing, accounts, upgrade instructions, white-label branding, SSO and storage vendor details.
 * LoginCommand implements it by reading each value from the reply's tags on every call.
 */
package login;

public interface ILoginContext {
    
    int sessionTimeout();
    
    String accounts();
    
    String whiteLabeledShortName();

    String allowedFeatures();
    
    int heartbeatInterval();

    int heartbeatTimeout();

    String waterMark();

    boolean reConnect();

    String serverName();

    String availableChartPeriods();

    String predefinedContracts();

    String upgradeMessage();

    String upgradeType();

    String upgradeUrl();

    String whiteLabeledLogoUrl();

    Integer readOnlyAccessBackendState();

    String ssoBaseUrl();

    String baseSsoAccount();

    String storageVendorType();

    String storageVendorAccessKey();

    String storageVendorServer();

    String advertiseNativeAppUrl();

    String newsMaxCount();

    public String nseLinks();

}
