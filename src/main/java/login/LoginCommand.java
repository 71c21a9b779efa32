/*
 * Handles the server's reply to a login request and routes it to LoginProcessor through one of
 * four outcomes, checked in a fixed order. An OK reply becomes onLogin with an ILoginContext whose
 * getters read the reply's tags on demand; a competition flag becomes onCompetition with the reply
 * text; a redirect peer becomes redirect; anything else becomes fail with either a known server
 * error or a text-based reason. Because the context reads lazily, the MessageProxy it captures
 * must stay usable for as long as the context is held.
 */
package login;

import command.ICommand;

import control.ErrorReason;
import control.ServerErrorReason;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class LoginCommand implements ICommand {

    /**
     * Receives every outcome; the command holds no other state.
     */
    private final LoginProcessor m_loginProcessor;

    public LoginCommand(LoginProcessor loginProcessor) {
        m_loginProcessor = loginProcessor;
    }

    /**
     * The branches are exclusive and ordered: a reply flagged OK is treated as a login even if it
     * also carries a redirect peer or error code, and a competition flag wins over redirect and
     * error handling.
     */
    public void process(final MessageProxy message) {
        if (FixTags.IS_OK.isTrue(message.idMap())) {
            // The context is not a snapshot: each getter re-reads message.idMap(), so values
            // reflect the message at the time the getter is called.
            m_loginProcessor.onLogin(new ILoginContext()
            {
                
                public String accounts()
                {
                    return FixTags.ACCOUNT_LIST.get(message.idMap());
                }

                public String allowedFeatures()
                {
                    return FixTags.ALLOWED_FEATURES.get(message.idMap());
                }

                public int heartbeatInterval()
                {
                    return FixTags.HEARTBEAT_INTERVAL.intFromStream(message.idMap());
                }

                public int heartbeatTimeout()
                {
                    return FixTags.HEARTBEAT_TIMEOUT.intFromStream(message.idMap());
                }

                public boolean reConnect()
                {
                    return FixTags.RECONNECT.isTrue(message.idMap());
                }

                public String serverName()
                {
                    return FixTags.SERVER_NAME.fromStream(message.idMap());
                }

                public String waterMark()
                {
                    return FixTags.WATERMARK.get(message.idMap());
                }

                public String availableChartPeriods()
                {
                    return FixTags.AVAILABLE_CHART_PERIODS.get(message.idMap());
                }
                
                public int sessionTimeout()
                {
                    return FixTags.SESSION_TIMEOUT.intFromStream(message.idMap());
                }
                
                public String predefinedContracts()
                {
                    return FixTags.PREDEFINED_CONTRACTS.get(message.idMap());
                }
                
                public String upgradeMessage() {
                    return FixTags.UPGRADE_MESSAGE.get(message.idMap());
                }
                
                public String upgradeType() {
                    return FixTags.UPGRADE_TYPE.get(message.idMap());
                }
                
                public String upgradeUrl() {
                    return FixTags.UPGRADE_URL.get(message.idMap());
                }
                
                public String whiteLabeledLogoUrl() {
                    return FixTags.WHITE_LABELED_LOGO_ICON_URL.get(message.idMap());
                }
                
                public String whiteLabeledShortName() {
                    return FixTags.WHITE_LABELED_SHORT_NAME.get(message.idMap());
                }
                
                public Integer readOnlyAccessBackendState() {
                    return FixTags.READ_ONLY_ACCESS_STATE.fromStream(message.idMap());
                }

                      public String ssoBaseUrl()
                        {
                            return FixTags.SSO_BASE_URL.fromStream(message.idMap());
                        }

                        public String baseSsoAccount()
                        {
                            return FixTags.ACCOUNT.fromStream(message.idMap());
                        }

                        public String storageVendorType()
                        {
                            return FixTags.STORAGE_VENDOR_TYPE.fromStream(message.idMap());
                        }

                        public String storageVendorAccessKey()
                        {
                            return FixTags.STORAGE_VENDOR_ACCESS_KEY.fromStream(message.idMap());
                        }

                        public String storageVendorServer()
                        {
                            return FixTags.STORAGE_VENDOR_SERVER.fromStream(message.idMap());
                        }

                        public String advertiseNativeAppUrl()
                        {
                            return FixTags.ADVERTISE_URL.get(message.idMap());
                        }

                        public String newsMaxCount()
                        {
                            return FixTags.NEWS_MAX_COUNT.get(message.idMap());
                        }

                        public String nseLinks()
                        {
                            return FixTags.NSE_LINKS.get(message.idMap());
                        }
            }
            
          );
        }
        else if(FixTags.COMPETITION.isTrue(message.idMap())) {
            
           
            // Only the reply text is passed on; what to do about the competing session is left to
            // LoginProcessor.onCompetition.
            String text = FixTags.TEXT.get(message.idMap());
            m_loginProcessor.onCompetition(text);
           
        }
        else {
            // A redirect peer accepted by S.isNotNull sends the processor to another server
            // instead of reporting an error, even if the reply also has an error code.
            String redirectPeer = FixTags.REDIRECT_PEER.fromStream(message.idMap());
            if (S.isNotNull(redirectPeer)) {
                m_loginProcessor.redirect(redirectPeer);
            }
            else {
                ErrorReason errorText = null;
                if (!FixTags.IS_OK.isTrue(message.idMap())) {
                    // A numeric error code is mapped through ServerErrorReason.findError; a code
                    // that findError knows yields fail with that reason and skips the text
                    // fallback.
                    Integer errorCode = FixTags.ERROR_CODE.fromStream(message.idMap());
                    if (errorCode != null) {
                        ServerErrorReason err = ServerErrorReason.findError(errorCode);
                        if (err != null) {
                            m_loginProcessor.fail(err);
                        } else {
                            S.warning("can't recognize failure response [" + message + "]");
                            // Clearing errorCode lets an unrecognized code fall through to the
                            // text-based failure below, so the processor is still told of the
                            // failure after the warning.
                            errorCode = null;
                        }
                    }
                    // Reached when there is no code or an unknown one; fail then gets an
                    // ErrorReason wrapping the reply's TEXT tag.
                    if (errorCode == null) {
                        String text = FixTags.TEXT.get(message.idMap());
                        errorText = new ErrorReason(text);
                        m_loginProcessor.fail(errorText);
                    }
                } else {
                    S.warning("can't recognize response [" + message + "]");
                }
            }
        }
    }

}
