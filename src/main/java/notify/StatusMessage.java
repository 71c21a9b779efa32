/*
 * Carries client capability settings in a notify message of the status sub-type. The incoming
 * constructor splits a capability tag such as "k1=v1;k2=v2" into a ClientSettings. The outgoing
 * path goes the other way: createChangeCapabilityRequest serializes a ClientSettings with
 * capabilitiesToStream, and createAndSendStatusMessage hands the result to Control.
 */
package notify;

import command.BaseOkFailCommand;

import control.Control;

import messages.BaseMessage;
import messages.FixPair;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArString;
import utils.S;
import utils.StringUtils;

public class StatusMessage extends BaseMessage {
	public static final String CAPABILITY_SET_SEPARATOR = ";";
	public static final String CAPABILITY_KEY_VALUE_SEPARATOR = "=";
	
	/**
	 * Filled only by the parsing constructor. Requests built by createChangeCapabilityRequest
	 * leave it empty and serialize the settings passed in instead.
	 */
	private final ClientSettings m_status = new ClientSettings();
	
	private StatusMessage() {
		super(NotifyMessage.TYPE);
	}

	public ClientSettings status() {
		return m_status;
	}
	
	/**
	 * An empty capability tag is logged along with the raw message and leaves the settings empty.
	 */
	public StatusMessage(MessageProxy msg) {
		this();
		MapIntToString idMap = msg.idMap();
		String capabilities = FixTags.CHANGEABLE_CAPABILITY.fromStream(idMap);
		if (S.isNotNull(capabilities)) {
			ArString list = StringUtils.stringSplit(capabilities, CAPABILITY_SET_SEPARATOR);
			for (int i = 0; i < list.size(); i++) {
				String nextPrope = list.getString(i);
				if (S.isNotNull(nextPrope)) {
				    // "a=1" gives key a and value 1. An entry such as "a" with no value part is
				    // logged and skipped.
				    ArString keyValue = StringUtils.stringSplit(nextPrope, CAPABILITY_KEY_VALUE_SEPARATOR);
				    String key;
				    if (keyValue.size() > 0) {
				        key = keyValue.getString(0);
				    } else {
				        key = null;
				    }
				    String value;
                    if (keyValue.size() > 1) {
                        value = keyValue.getString(1);
                    } else {
                        value = null;
                    }
                    // Only pairs in which both parts are non-null end up in the settings.
                    if (S.isNotNull(key) && S.isNotNull(value)) {
                        m_status.set(key, value);
                    } else {
                        S.err("Capability wrong format(key=value):" + nextPrope);
                    }
				}
			}
		} else {
		    S.err("CHANGEABLE_CAPABILITY field is empty:" + msg.message());
		}
	}

	/**
	 * Every status message carries the status sub-message type. The request subclass appends the
	 * capabilities after it.
	 */
	@Override
	protected void addExtra(StringBuffer buf) {
		FixTags.SUBMSG_TYPE.toStream(buf, NotifyMessage.STATUS_SUB_MSG_TYPE);
	}

	/**
	 * Captures status in an anonymous subclass whose addExtra writes the capability tag after the
	 * sub-type. A request id is attached before the message is returned.
	 */
	public static StatusMessage createChangeCapabilityRequest(final ClientSettings status) {
		StatusMessage message = new StatusMessage() {
			@Override
			protected void addExtra(StringBuffer buf) {
				super.addExtra(buf);
				FixTags.CHANGEABLE_CAPABILITY.toStream(buf, capabilitiesToStream(status));
			}
		};
		message.addRequestId();
		return message;
	}

	/**
	 * Null or empty settings are logged and give an empty string. Otherwise the pairs are joined
	 * as tag=value separated by ";". For example, settings a=1 and b=2 give "a=1;b=2" or
	 * "b=2;a=1", following the Hashtable's enumeration order.
	 */
	public static String capabilitiesToStream(ClientSettings status) {
	    String s;
		if (status == null) {
            S.err("Empty capabilities change-request");
            s = "";
        } else {
            FixPair[] capabilities = status.getSettings();
            if (capabilities == null || capabilities.length == 0) {
                S.err("Empty capabilities change-request");
                s = "";
            } else {
                StringBuffer capValue = new StringBuffer();
                for (int i = 0; i < capabilities.length; i++) {
                    // The separator goes only before the second and later pairs, so there is no
                    // leading or trailing ";".
                    if (capValue.length() > 0) {
                        capValue.append(CAPABILITY_SET_SEPARATOR);
                    }
                    FixPair fixPair = capabilities[i];
                    capValue.append(fixPair.tag()).append(CAPABILITY_KEY_VALUE_SEPARATOR).append(fixPair.val());
                }
                s = capValue.toString();
            }
        }
        return s;
	}
	
	/**
	 * Sends the request through the shared Control instance, passing command along with it.
	 */
	public static void createAndSendStatusMessage(ClientSettings status, BaseOkFailCommand command) {
		Control.instance().sendMessage(createChangeCapabilityRequest(status), command);
	}
	
}
