/*
 * Keeps one Record per contract and exchange string and routes market data to them. getRecord
 * creates a record on first lookup and registers it in two tables, one keyed by the conidExch
 * string and one by the record's server id. Incoming market data is matched through the server-id
 * table, while request building and clearing walk the conid table.
 */
package control;

import contract.ConidEx;

import java.util.Enumeration;
import java.util.Hashtable;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.tags.FixTags;

import mktdata.MarketDataMessage;
import mktdata.MarketRequest;

import utils.ArrayList;
import utils.S;

public class RecordManager {
    /**
     * Both tables hold the same records, and nothing here ever removes an entry.
     */
    private final Hashtable m_recordByConidMap = new Hashtable();
    private final Hashtable m_recordByServerIdMap = new Hashtable();

    public Record getRecord(ConidEx conidExch) {
        String conidExchStr = conidExch.conIdExchange();
        Record record = (Record)m_recordByConidMap.get(conidExchStr);
        if (record == null) {
            record = new Record(conidExch);
            m_recordByConidMap.put(conidExchStr, record);
            m_recordByServerIdMap.put(record.serverId(), record);
        }
        return record;
    }

    /**
     * Collects requests only from records whose listeners have a non-zero combined mask.
     */
    public ArrayList createMarketRequestsList() {
        ArrayList list = new ArrayList();
        for (Enumeration elements = m_recordByConidMap.elements(); elements.hasMoreElements();) {
            Record record = (Record)elements.nextElement();
            MarketRequest request = record.createMktDataRequest();
            if (request != null) {
                list.add(request);
            }
        }
        return list;
    }

    /**
     * @param recordServerID   server ID of the record to create the request for.
     * @return list with the record's market request, or with a request without subscriptions if the record has none
     */
    public ArrayList createMarketRequest(String recordServerID) {
        ArrayList list = new ArrayList();
         Record record =  (Record)m_recordByServerIdMap.get(recordServerID);
        if (record != null) {
            MarketRequest request = record.createMktDataRequest();
            if (request != null) {
                list.add(request);
            } else {
                if (S.isNotNull(record.conidExch()) ) {
                    // A record with no active subscription still gets a request, with zero flags
                    // and no expiry type, provided its conidExch passes S.isNotNull.
                    list.add(new MarketRequest(recordServerID, record.conidExch(), 0L, null));
                }
            }
        } else {
            S.err("Unable to find record serverId for add mkt data:" + recordServerID);
        }
        return list;
    }

    /**
     * Splits the combined message at each SERVER_ID tag into one sub-message per record.
     * Sub-messages with an unknown or missing server id are dropped.
     */
    public void onMarketData(MarketDataMessage data) {
        ArrayList list = FixParsingHelper.splitByMarkerToList(FixTags.SERVER_ID.fixId(), data);
        for (int i = 0, len = list.size(); i < len; i++) {
            BaseMessage msg = (BaseMessage)list.get(i);
            String serverId = FixTags.SERVER_ID.get(msg);
            if (S.isNotNull(serverId)) {
                AbstractRecord record = (AbstractRecord)m_recordByServerIdMap.get(serverId);
                if (record != null) {
                    record.onMarketData(msg);
                }
            }
        }
    }

    /**
     * Clears every record. With deep true, each record's listener set is dropped as well.
     */
    public void cleanMktData(boolean deep) {
        for (Enumeration elements = m_recordByConidMap.elements(); elements.hasMoreElements();) {
            AbstractRecord record = (AbstractRecord)elements.nextElement();
            record.clear(deep);
        }
    }
}
