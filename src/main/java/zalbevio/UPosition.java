/*
 * Keeps one portfolio row as two tag sets: contract data, which is stored whether or not the row
 * is live, and position data, which is stored only while it is live. update sends each incoming
 * tag to one set, records the row in a shared map keyed by the CONIDEX value, and rebuilds the
 * formatted change price when one of its inputs arrives. positionCopy merges both sets into a new
 * Position for listeners. setLive and clear empty the stored tags.
 */
package zalbevio;

import control.Control;
import control.Record;

import java.util.Hashtable;
import java.util.Vector;

import messages.tags.FixTag;
import messages.tags.FixTags;
import messages.tags.StringTag;

import portfolio.Position;

import utils.S;

class UPosition {

    /**
     * Holds the tags that are not contract data; it is filled only while m_live is true and
     * emptied when the row stops being live.
     */
    private Position m_position = new Position();
    /**
     * conid() and symbol() read from this set, so they work even for rows that are not live.
     */
    private Position m_contractData = new Position();

    private boolean m_live;

    boolean live() {
        return m_live;
    }

    boolean halted() {
        return m_position.halted();
    }


    public int conid() {
        return m_contractData.conid();
    }

    public String symbol() {
        return m_contractData.symbol();
    }

    UPosition(Position base, boolean live, Hashtable positionsByConidEx) {
        m_live = live;
        if (base != null) {
            update(base, positionsByConidEx);
        }
    }

    void update(Position update, Hashtable positionsByConidEx) {
        Vector updateTags = update.tags();
        int num = updateTags.size();
        boolean calcChangePriceFormatted = false;
        for (int i = 0; i < num; i++) {
            FixTag updateTag = (FixTag) updateTags.elementAt(i);
            FixTags.FixTagDescription updateDescription = updateTag.tagDescription();
            // contract data tags are kept even when the position is not live
            if ((updateDescription.type() & FixTags.TYPE_CONTRACT_DATA) > 0) {
                m_contractData.update(updateTag);
                if (updateDescription == FixTags.CONIDEX) {
                    registerInContractDataMap(positionsByConidEx, (StringTag) updateTag);
                }
                if (updateDescription == FixTags.SEC_TYPE) {
                    calcChangePriceFormatted = true;
                }
                if (updateDescription == FixTags.PRICE_RENDIRING_HINT) {
                    calcChangePriceFormatted = true;
                }
            } else if (m_live) {
                m_position.update(updateTag);
                if (updateDescription == FixTags.CHANGE_PRICE) {
                    calcChangePriceFormatted = true;
                }
            }
        }
        // Runs after the loop, so all the tags in this update are stored before the price is
        // formatted from change price, security type and rendering hint. It is skipped when the
        // row is not live because the result goes into m_position.
        if (calcChangePriceFormatted && m_live) {
            String changePrice = m_position.changePrice();
            String secType = m_contractData.secType();
            int hint = m_contractData.priceRenderingHint();
            String changePriceFormatted = Record.calcChangePriceFormatted(changePrice, secType, hint);
            FixTag tag = FixTags.CHANGE_PRICE_FORMATTED.fromString(changePriceFormatted);
            m_position.update(tag);
        }
    }

    void mergeContractData( Position incoming ) {
        Vector savedTags = m_contractData.tags();
        final int num = savedTags.size();
        for (int i = 0; i < num; i++) {
            FixTag savedTag = ( FixTag ) savedTags.elementAt( i );
            final FixTags.FixTagDescription savedDescription = savedTag.tagDescription();
            // Only fills gaps: a tag that incoming already holds keeps incoming's value, and this
            // row's saved tag is added only where incoming has none.
            if (incoming.get( savedDescription ) == null ) {
                incoming.add( savedTag );
            }
        }
    }

    /**
     * The map ends up pointing at the row that most recently received this CONIDEX value. If
     * another row held it before, that row's contract tags are first merged into this row's
     * contract data wherever this row lacks them. The map entry is then switched to this row.
     */
    private void registerInContractDataMap(Hashtable positionsByConidEx, StringTag conidExTag) {
        String conidEx = conidExTag.value();

        Object upos = positionsByConidEx.get( conidEx );
        if (upos == null) {
            positionsByConidEx.put( conidEx, this );
        } else {
            if( upos != this ) {
                UPosition saved = (( UPosition ) upos);
                saved.mergeContractData( m_contractData );
                positionsByConidEx.put(conidEx, this);
            }
        }
    }

    void setLive(boolean live) {
        // Clearing on the live-to-not-live change means position values from before do not
        // reappear if the row later becomes live again.
        if (m_live && !live) {
            m_position.tags().removeAllElements();
        }
        m_live = live;

        if (Control.logAll()) {
            S.log(m_contractData.symbol() + " LIVE=" + live, true);
        }
    }

    /**
     * Contract tags are added first and position tags after them, and position tags only while
     * live. The Position is new on each call; the tag objects are passed to add as they are.
     */
    public Position positionCopy() {
        Position copy = new Position();
        copy( m_contractData, copy );
        if( m_live ) {
            copy( m_position, copy );
        }
        return copy;
    }

    private void copy( Position source, Position destination) {
        Vector updateTags = source.tags();
        int num = updateTags.size();
        for (int i = 0; i < num; i++) {
            FixTag updateTag = ( FixTag ) updateTags.elementAt( i );
            destination.add( updateTag );
        }
    }

    /**
     * Empties both tag sets but leaves m_live and any entry in the CONIDEX map as they are.
     */
    void clear() {
       m_contractData.tags().removeAllElements();
       m_position.tags().removeAllElements();
    }
}
