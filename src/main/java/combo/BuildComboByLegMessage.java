/*
 * Builds outgoing requests that assemble a combo one leg at a time. The first request names the
 * underlying and the first leg's type, later ones narrow by expiry and then by month, right and
 * strikes, and a last one asks for the finished combo by its key. Every public factory goes
 * through one private builder. That builder adds the request id, key and symbol, then only the
 * optional tags whose values are given, so the stages differ only in which arguments are null.
 */
package combo;

import contract.Right;
import contract.SecType;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

public class BuildComboByLegMessage extends BaseMessage {

    private static final String TYPE = "C";
    private static final char QUERY_SUBTYPE_BAG_LEG = 'I';

    /**
     * Tags are added in argument order. A missing sec type, flags, reset flag, expiry, right or
     * strike leaves that tag out of the message instead of sending it empty.
     */
    private static BuildComboByLegMessage createBuildComboByLegMessage(String comboKey, String underlyingSymbol,
            String nextLegSecType, Long nextLegDataFlags, Boolean resetSnapshot, String nextLegExpiry, String right,
            String strike) {
        BuildComboByLegMessage ret = new BuildComboByLegMessage();
        ret.addRequestId();
        ret.add(FixTags.CONIDEX.mkTag(comboKey));
        ret.add(FixTags.SYMBOL.mkTag(underlyingSymbol));
        if (S.isNotNull(nextLegSecType)) {
            ret.add(FixTags.SEC_TYPE.mkTag(nextLegSecType));
        }
        if (nextLegDataFlags != null) {
            ret.add(FixTags.DATA_FLAGS.mkTag(nextLegDataFlags));
        }
        // The Boolean has three states: null leaves the tag out, true sends 1 and false sends 0.
        if (resetSnapshot != null) {
            ret.add(FixTags.RESET_SNAPSHOT.mkTag(resetSnapshot ? 1 : 0));
        }
        if (S.isNotNull(nextLegExpiry)) {
            ret.add(FixTags.MONTHS.mkTag(nextLegExpiry));
        }
        if (S.isNotNull(right)) {
            ret.add(FixTags.RIGHT.mkTag(right));
        }
        if (S.isNotNull(strike)) {
            ret.add(FixTags.STRIKE.mkTag(strike));
        }
        return ret;
    }

    /**
     * The sub-message type tag is added in the constructor, so in every message it comes before
     * the request id and all other tags.
     */
    private BuildComboByLegMessage() {
        super(TYPE);
        add(FixTags.SUBMSG_TYPE.mkTag(QUERY_SUBTYPE_BAG_LEG));
    }

    /**
     * Here the key argument is the underlying's conidex rather than a combo key, and only the
     * first leg's type narrows the query.
     */
    public static BuildComboByLegMessage createInitialRequest(String underlyingConidEx, String symbol,
            String firstLegSecType, Long flags, Boolean resetSnapshot) {
        return createBuildComboByLegMessage(underlyingConidEx, symbol, firstLegSecType, flags, resetSnapshot, null, null,
                null);
    }

    public static BuildComboByLegMessage createStrikesRequest(String comboKey, String symbol, String secType,
            String expiry, Long flags, Boolean resetSnapshot) {
        return createBuildComboByLegMessage(comboKey, symbol, secType, flags, resetSnapshot, expiry, null, null);
    }

    /**
     * A stock leg sends only key, symbol, type, flags and reset flag. Any other type also sends
     * the month, the right's code and the strikes list, which is converted by S.toSeparated with a
     * comma separator.
     */
    public static BuildComboByLegMessage createLegDetailsRequest(String comboKey, String symbol, String secType,
            Long flags, Boolean resetSnapshot, String contractMonth, Right contractRight, ArrayList strikes) {
        String month = null;
        String right = null;
        String strike = null;
        if (SecType.STK.keyEquals(secType) == false) {
            month = contractMonth;
            if (contractRight != null) {
                right = contractRight.code();
            }
            strike = S.toSeparated(strikes, ",");
        }
        return createBuildComboByLegMessage(comboKey, symbol, secType, flags, resetSnapshot, month, right, strike);
    }

    /**
     * Only the key and flags are set. Every other null argument drops its tag, except the symbol
     * tag, which the builder always adds.
     */
    public static BuildComboByLegMessage createCompleteComboRequest(String comboKey, Long flags) {
    	return createBuildComboByLegMessage(comboKey, null, null, flags, null, null, null, null);
    }
}
