/*
 * Carries a chosen contract between Android components by wrapping a QuotePersistentItem. The item
 * is written to a Parcel as its single encoded string and rebuilt through the QuotePersistentItem
 * string constructor, so a round trip keeps only what encode preserves. The constructors differ
 * only in which fields they fill; the shorter ones pass null for description3, description4 and
 * availableComboTypes. contractInfo derives a ContractInfo from the item once and keeps it.
 */
package branelia.shared.activity.selectcontract;

import amc.persistent.QuotePersistentItem;

import android.os.Parcel;
import android.os.Parcelable;

import contract.ConidEx;
import contract.ContractInfo;

import utils.S;

public class ContractSelectedParcelable implements Parcelable {
	private QuotePersistentItem m_quoteItem;
	
	public QuotePersistentItem quoteItem() { return m_quoteItem; }
	public ConidEx conidExchObj() { return m_quoteItem.conidEx(); }
	
    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so the content bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Must stay in step with the private Parcel constructor, which reads exactly one string
    	// back.
    	dest.writeString( m_quoteItem.encode() );
    }
	
    public static final Parcelable.Creator<ContractSelectedParcelable> CREATOR
            = new Parcelable.Creator<ContractSelectedParcelable>() {
        @Override
        public ContractSelectedParcelable createFromParcel(Parcel in) {
            return new ContractSelectedParcelable(in);
        }

        @Override
        public ContractSelectedParcelable[] newArray(int size) {
            return new ContractSelectedParcelable[size];
        }
    };
    
    private ContractSelectedParcelable( Parcel in) {
    	m_quoteItem = new QuotePersistentItem( in.readString() );
    }
    
	/**
	 * The integer conId and exchange form is kept apart from the conIdEx string forms; this
	 * overload leaves description3 and description4 null.
	 */
	public ContractSelectedParcelable( int conId, String exchange, String underlying, String companyName, String secType, String periods, String symbol,
			String description1, String description2, String listingExchange) {
		this( conId, exchange, underlying, companyName, secType, periods, symbol, description1, description2, null, null, listingExchange);
	}
	
	public ContractSelectedParcelable( int conId, String exchange, String underlying, String companyName, String secType, String periods, String symbol,
			String description1, String description2, String description3, String description4, String listingExchange) {
		m_quoteItem = new QuotePersistentItem( conId, exchange, underlying, companyName, secType, periods, symbol,
				description1, description2, description3, description4, listingExchange);
	}
	
	public ContractSelectedParcelable( String conIdEx, String underlying, String companyName, String secType, String periods, String symbol,
			String description1, String description2, String listingExchange) {
		this( conIdEx, underlying, companyName, secType, periods, symbol, description1, description2, null, null, listingExchange, null);
	}
	
	public ContractSelectedParcelable( String conIdEx, String underlying, String companyName, String secType, String periods, String symbol,
			String description1, String description2, String description3, String description4, String listingExchange) {
		this( conIdEx, underlying, companyName, secType, periods, symbol, description1, description2, description3, description4, listingExchange, null);
	}
	
	public ContractSelectedParcelable( String conIdEx, String underlying, String companyName, String secType, String periods, String symbol,
			String description1, String description2, String description3, String description4, String listingExchange, String availableComboTypes) {
		m_quoteItem = new QuotePersistentItem( conIdEx, underlying, companyName, secType, periods, symbol, description1,
				description2, description3, description4, listingExchange, availableComboTypes);
	}
	
	public ContractSelectedParcelable( QuotePersistentItem item) {
		m_quoteItem = item;
	}

	
	public String conidExch() { return m_quoteItem.getConidExch(); }
	
	/** Lazily created from the quote item and cached. */
	private ContractInfo m_contractInfo;
	public ContractInfo contractInfo() {
		// Built once, so later calls return the same object; null is returned while no quote item
		// is held. The symbol falls back to the underlying when S.isNotNull rejects it.
		if (m_contractInfo == null && m_quoteItem != null) {
			String symbol = m_quoteItem.symbol();
			m_contractInfo = new ContractInfo(
					S.isNotNull( symbol) ? symbol : m_quoteItem.underlying(),
					m_quoteItem.description1(), m_quoteItem.description2(),
					m_quoteItem.listingExchange(), m_quoteItem.secType(),
					m_quoteItem.description3(), m_quoteItem.description4(),
					m_quoteItem.availableComboTypes(), m_quoteItem.conidEx());
		}
		return m_contractInfo; 
	}

	
	public String getString() {
		// Returns "EMPTY" rather than null when no item is held; otherwise the same encoded string
		// that writeToParcel writes.
		return m_quoteItem == null ? "EMPTY" : m_quoteItem.encode();
	}
}
