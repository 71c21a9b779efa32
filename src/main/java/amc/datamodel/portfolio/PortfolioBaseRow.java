package amc.datamodel.portfolio;

import amc.table.BaseTableRow;

import contract.ConidEx;
import contract.SecType;

import portfolio.Position;

import utils.S;

/**
 * Row for one position. Its security type and ConidEx are rederived each time the position is set.
 */
public abstract class PortfolioBaseRow extends BaseTableRow {

	// MEMBERS
	private Position m_position;
	private ConidEx m_conidEx;
	/**
	 * -1 means the default font, which is what resetFonts() restores.
	 */
	private int m_symbolFont = -1;
	private int m_exchangeFont = -1;
	private SecType m_secType = SecType.UNKNOWN;

	/**
	 * Constructor.
	 * @param position 	{@code Position} Position
	 */
	public PortfolioBaseRow(Position position) {
		// Goes through position(), so a null position throws here.
		position(position);
	}

	/** 
	 * Return symbol font.
	 * @return int Symbol font
	 */
	public int symbolFont() {
		return m_symbolFont;
	}

	/** 
	 * Return exchange font.
	 * @return int Exchange font
	 */
	public int exchangeFont() {
		return m_exchangeFont;
	}

	/** 
	 * Whether this object is forex.
	 * @return boolean
	 */
	public boolean isForex() {
		return m_secType == SecType.CASH;
	}

	/**
	 * Return position.
	 * @return {@code Position} Position
	 */
	public Position position() {
		return m_position;
	}
	
	/**
	 * Return security type of this object {@code SecType}
	 */
	public SecType secType() {
		return m_secType;
	}
	
	/**
	 * Return expander subscription key string.
	 * @return String
	 */
	@Override
	public String expanderSubscriptionKeyString() {
		return m_conidEx == null ? null : m_conidEx.conIdExchange();
	}
	
	/**
	 * Return expander subscription key.
	 * @return 	Object	{@code ConidEx}
	 */
	@Override
	public ConidEx expanderSubscriptionKey() {
		return m_conidEx;
	}
	
	public void position(Position position) {
		m_position = position;
		
		m_secType = SecType.get(position.secType() );
		// Dummy positions get no ConidEx, so both expander keys return null.
		m_conidEx = m_position.isDummy() ? null : new ConidEx(position().conidex() ) ;
	}

	/** Reset fonts to defaults */
	public void resetFonts() {
		m_exchangeFont = -1;
		m_symbolFont = -1;
	}

	/** 
	 * Set symbol and exchange fonts.
	 * @param symbolFont	int		Symbol font.
	 * @param exchangeFont	int		Exchange font.
	 */
	public void setFonts(int symbolFont, int exchangeFont) {
		m_symbolFont = symbolFont;
		m_exchangeFont = exchangeFont;
	}

	/**
	 * Return Listing Exchange.
	 * @return String
	 */
	public String getListingExchange() {
		// Bills never report a listing exchange.
		return SecType.BILL == m_secType ? null : m_position.listingExchange();
	}
	
	/**
	 * For stocks, futures and forex - return company name.
	 * For others - return second line of contract description.
	 * @return String
	 */
	public String getDescription() {
		String res;
		if ( (SecType.STK != m_secType && SecType.FUT != m_secType && SecType.CASH != m_secType) ) {
			res = m_position.contractDescription2();
		} else {
			res = m_position.companyName();
		} 
		return res;
	}
	
	/**
	 * Return second line of contract description.
	 */
	public String getDescription2() {
		return m_position.contractDescription2();
	}
	
	/**
	 * Return symbol label main content.
	 */
	public String getSymbolStr() {
		String s;
		// Futures, cash and symbol-less positions use the truncated description, then the contract
		// description. Any row still without a label falls back to the conidex string.
		if (SecType.FUT == m_secType || SecType.CASH == m_secType || S.isNull( m_position.symbol() ) ) {
			if (S.isNotNull( m_position.truncatedDescription() )) {
				s = m_position.truncatedDescription();
			} else {
				s = m_position.contractDescription();
			}
		} else {
			s = m_position.symbol();
		}
		if (S.isNull(s)) {
			s = m_position.conidex();
		}
		return s;
	}
}
