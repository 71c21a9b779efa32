/*
 * Holds the order rules returned for one contract. parseMessage fills the scalar rules from the
 * first value of each tag and builds a price-increment table as parallel arrays of low edges and
 * increments. Order types, time-in-force values and option accounts are stored as raw strings and
 * expanded on request. A PriceRule built lazily from the display rule and value is used both to
 * read the table's low edges and to parse price strings for lookup.
 */
package orders;

import control.PriceRule;

import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringTokenizer;

public class OrderRulesResponse {
  private static final String RANGE_SEPARATOR = ";";
  
  private Double m_limitPrice;
  private String m_optAccounts;
  private String m_orderTypes;
  private String m_priceDisplayValue;
  private Integer m_priceDisplayRule;
  private Integer m_sizeIncrement;
  private ArrayList m_tifs;
  
  private Integer m_orderSize;
  private Integer m_requiredMultiple;  
  
  /**
   * Parallel to m_lowEdges: entry i is the increment that applies from m_lowEdges[i] upward.
   */
  private final ArString m_priceIncrement = new ArString();
  private double[] m_lowEdges;
  
  // ********************************************************
  // GETTERS
  
  public Double limitPrice() {
    return m_limitPrice;
  }
  
  public String optAccounts() {
    return m_optAccounts;
  }
  
  public String orderTypes() {
    return m_orderTypes;
  }

  public Integer priceDisplayRule() {
    return m_priceDisplayRule;
  }
  
  public String priceDisplayValue() {
    return m_priceDisplayValue;
  }
  
  public Integer sizeIncrement() {
    return m_sizeIncrement;
  }
  
  public Integer orderSize() {
    return m_orderSize;
  }

  public Integer requiredMultiple() {
    return m_requiredMultiple;
  }
  
  public String priceIncrement( int index) {
    return m_priceIncrement.getString( index);
  }
  
  /**
   * True only when the table holds at least one increment.
   */
  public boolean isPriceIncerementAvailable() {
    return m_priceIncrement == null || m_priceIncrement.size() <= 0 ? false : true;
  }
  
  public ArrayList tifs() {
    return m_tifs;
  }
  
  // ***********************************************
  // SETTERS
  
  public void limitPrice( Double val) {  
    m_limitPrice = val;
  }

  public void priceDisplayRule( Integer val) {  
    m_priceDisplayRule = val;
  }
  
  public void priceDisplayValue( String val) {  
    m_priceDisplayValue = val;
  }
  
  public void sizeIncrement( Integer val) {  
    m_sizeIncrement = val;
  }

  public void orderSize( Integer val) {  
    m_orderSize = val;
  }
  
  public void requiredMultiple( Integer val) {  
    m_requiredMultiple = val;
  }
  
  public void optAccounts( String val) {  
    m_optAccounts = val;
  }
  
  public void orderTypes( String val) {  
    m_orderTypes = val;
  }
  
  public void tifs( String val) {
    m_tifs = parseTifs( val);
  }
  
  //******************************************
  // IMPLEMENTATION
  
  public void add( double lowEdge, String priceIncrement, int index) {
    // m_lowEdges must already be sized, as parseMessage does. Increments are appended in call
    // order, so index must equal the number of earlier calls to keep both arrays aligned.
    m_lowEdges[ index] = lowEdge;
    m_priceIncrement.add( priceIncrement);
  }

  public String priceIncrementForPrice( String priceStr) {
    double price = getPriceRule().getPrice( priceStr).value();
    return priceIncrementForPrice( price);
  }

  /**
   * Picks the last low edge not above the price, assuming the edges ascend. With edges [0, 1, 10],
   * a price of 5 passes 0 and 1, then breaks at 10, giving index 1. A price below the first edge
   * falls back to index 0.
   */
  public String priceIncrementForPrice( double price) {
    int index = 0;
    for (int i = 0; i < m_lowEdges.length; i++) {
      if( price < m_lowEdges[i] ) {
        break;
      }
      index = i;
    }
    return m_priceIncrement.getString(index);
  }

  public ArOrderType getOrderTypes( boolean onlySupported) {
    ArOrderType orderTypes = new ArOrderType();
    
    if( S.isNotNull( m_orderTypes) ) {
      // Order types arrive as one ';'-separated string; with onlySupported set, types whose token
      // is not supported are skipped.
      StringTokenizer tokens = new StringTokenizer( m_orderTypes, ";");
      while( tokens.hasMoreTokens() ) {
        String token = tokens.nextToken();
        OrderType orderType = new OrderType( token);
        if( onlySupported && !orderType.token().supported() ) {
          continue;
        }
        
        orderTypes.add( orderType);
      }
    }
    
    return orderTypes;
  }

  private static ArrayList parseTifs( String tifsStr) {
    ArrayList tifs = new ArrayList();

    if( S.isNotNull( tifsStr) ) {
      StringTokenizer tokens = new StringTokenizer( tifsStr, ";");
      while( tokens.hasMoreTokens() ) {
        String token = tokens.nextToken();
        TimeInForce tif = new TimeInForce( token);
        // Unknown time-in-force keys are logged and dropped, so the list can be shorter than the
        // token count.
        if( tif.token() != null) {
          tifs.add( tif);
        }
        else {
          S.err( "Not found TimeInForce with key='" + token + "'");
        }
      }
    }

    return tifs;
  }

  public ArrayList getOptAccounts() {
    ArrayList optAccounts = new ArrayList();
    
    if( S.isNotNull( m_optAccounts) ) {
      // Each character of the raw string is one option account code.
      int len = m_optAccounts.length();
      for( int i = 0; i < len; i++) {
        optAccounts.add( new Character(m_optAccounts.charAt( i) ) );
      }
    }
    
    return optAccounts;
  }

  public static OrderRulesResponse parseMessage( MessageProxy message) {
    OrderRulesResponse response = new OrderRulesResponse();
    MapIntToString map = FixParsingHelper.splitToGroups( message.message());
    
    // Only group index 0 of each scalar tag is read; any further values are ignored.
    response.limitPrice( FixTags.LIMIT_PRICE.fromStream( map, 0));
    // The display rule and value must be set before the loop below: getPriceRule caches a rule
    // built from them on its first call.
    response.priceDisplayRule( FixTags.PRICE_DISPLAY_RULE.fromStream( map, 0));
    response.priceDisplayValue( FixTags.PRICE_DISPLAY_VALUE.fromStream( map, 0));
    response.sizeIncrement( FixTags.SIZE_INCREMENT.fromStream( map, 0));
    response.orderSize( FixTags.SIZE.fromStream( map, 0));
    response.requiredMultiple( FixTags.REQUIRED_MULTIPLE.fromStream( map, 0));
    
    response.optAccounts( FixTags.OPT_ACCOUNTS.fromStream( map, 0));
    response.orderTypes( FixTags.ORDER_TYPE.fromStream( map, 0));
    response.tifs( FixTags.TIF.fromStream( map, 0));
    
    ArString lowEdges = map.getArr( FixTags.LOW_EDGE.fixId());
    ArString priceIncrementIntervals = map.getArr( FixTags.PRICE_INCREMENT.fixId());
    // The table length comes from the low edges, and increments are read at the same index.
    final int len = lowEdges.size();
    response.m_lowEdges = new double[len];

    for(int i = 0; i < len; i++) {
      response.add( response.getPriceRule().getPriceIncrement( lowEdges.getString(i)).value(), priceIncrementIntervals.getString(i), i);
    }
    
    if( len == 0) {
      // An empty table is only logged; the response is still returned, and
      // isPriceIncerementAvailable then reports false.
      S.err( "Empty price incerement rules received:" + message.message());
    }
    
    return response;
  }

  public PriceRule getPriceRule() {
    // Created once and cached, so setting the display rule or value afterwards does not change the
    // rule in use.
    if( m_priceRule == null) {
      m_priceRule = PriceRule.createPriceRule( m_priceDisplayRule, m_priceDisplayValue);
    }
    return m_priceRule;
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer( "OrderRulesResponse[");
    buffer.append( "limitPrice=");
    buffer.append( m_limitPrice);
    buffer.append( ", ");
    
    buffer.append( "orderSize=");
    buffer.append( m_orderSize);
    buffer.append( ", ");
    
    buffer.append( "sizeIncrement=");
    buffer.append( m_sizeIncrement);
    buffer.append( ", ");
    
    buffer.append( "orderTypes=");
    buffer.append( m_orderTypes);
    buffer.append( ", ");
    
    buffer.append( "optAccounts=");
    buffer.append( m_optAccounts);
    buffer.append( ", ");
    
    buffer.append( "priceDisplayRule=");
    buffer.append( m_priceDisplayRule);
    buffer.append( ", ");

    buffer.append( "priceDisplayValue=");
    buffer.append( m_priceDisplayValue);
    buffer.append( ", ");
    
    if( m_requiredMultiple != null) {
      buffer.append( "requiredMultiple=");
      buffer.append( m_requiredMultiple);
      buffer.append( ", ");
    }
    
    buffer.append( "priceIncrement=");
    // Only the first increment is shown, not the whole table.
    buffer.append( isPriceIncerementAvailable() ? priceIncrement(0) : "NOT AVAILABLE" );
    buffer.append( "]");
    return buffer.toString();
  }

  private PriceRule m_priceRule;

  /**
   * Returns true when the size breaks the rule. With a required multiple of 100, a size of 250
   * gives 2 * 100 = 200, which is not 250, so the result is true; a size of 300 gives false. With
   * no rule or a size of 0 or less, the result is false.
   */
  public boolean verifyRequiredMultiple( int orderSize) {
    if( m_requiredMultiple != null && orderSize > 0) {
      int requiredMultipleInt = m_requiredMultiple.intValue();
      if( ((orderSize / requiredMultipleInt) * requiredMultipleInt) != orderSize) {
        return true;
      }
    }
    return false;
  }
}
