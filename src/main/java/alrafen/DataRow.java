/*
 * Turns one market-data message into the values a price row shows: bid and ask sizes, price, focus
 * flag, three color pairs, and the bid and ask order lists with any parent order split out. Each
 * new message is parsed into a spare DataWrapper, which is then swapped with the live one, so the
 * public getters read only the last fully built snapshot. Color strings are parsed once and
 * memoized in a Hashtable supplied by the caller, keyed by the raw string. A color value of -1
 * means no color.
 */
package alrafen;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArString;
import utils.CoreSettings;
import utils.StringUtils;

public class DataRow
{
    /**
     * Last message applied; null means the row is empty, and the next update clears it.
     */
    private BaseMessage m_message;
    /**
     * Maps a raw color string to its parsed ColorPair; it comes from the constructor, so rows
     * built with the same table share parsed results.
     */
    private Hashtable m_colorCache;
    /**
     * Snapshot the getters read; it is only replaced by the swap at the end of updateData.
     */
    private DataWrapper m_data;
    /**
     * Scratch snapshot filled during updateData; after the swap it holds the previous data and is
     * reused on the next update.
     */
    private DataWrapper m_buffer;

    /**
     * Both wrappers are built before parsing because updateData writes into m_buffer; a null
     * message gives an empty row.
     */
    public DataRow(BaseMessage message, Hashtable colorCache)
    {
        m_message = message;
        m_colorCache = colorCache;
        m_data = new DataWrapper();
        m_buffer = new DataWrapper();
        updateData();
    }
    
    /**
     * Replaces the message and rebuilds the snapshot at once, so the getters reflect the new
     * message as soon as this returns.
     */
    protected void message(BaseMessage message)
    {
        m_message = message;
        updateData();
    }
    
    private void updateData()
    {
        // With no message every field resets: colors to -1, sizes and orders to null, and price to
        // the empty string.
        if (m_message == null)
        {
            m_buffer.clear();
        }
        else
        {
            m_buffer.bidSize(FixTags.ROW_BID.get(m_message));
            m_buffer.askSize(FixTags.ROW_ASK.get(m_message));
            m_buffer.price(FixTags.ROW_PRICE.get(m_message));
            // An absent focus tag counts as not focused.
            m_buffer.focus(FixTags.ROW_HAS_FOCUS.get(m_message) == null ? false :
                FixTags.ROW_HAS_FOCUS.get(m_message).booleanValue());
            // Each tag yields a pair {first, second}, and both stay -1 when the tag is missing.
            int [] colors = updateColor(FixTags.ROW_ASK_STATUS_COLOR);
            m_buffer.askColor1(colors[0]);
            m_buffer.askColor2(colors[1]);
            colors = updateColor(FixTags.ROW_BID_STATUS_COLOR);
            m_buffer.bidColor1(colors[0]);
            m_buffer.bidColor2(colors[1]);
            colors = updateColor(FixTags.ROW_PRICE_COLOR);
            m_buffer.priceFGColor(colors[0]);
            m_buffer.priceBGColor(colors[1]);
            String bidOrders = FixTags.ROW_BID_ORDERS.get(m_message);
            if(bidOrders != null)
            {
                // Orders are separated by semicolons, so "A;B/P;C" gives three ids.
                m_buffer.bidOrders(StringUtils.stringSplit(bidOrders, ";"));
                m_buffer.bidParent(null);
                for(int i = 0; i < m_buffer.bidOrders().size(); i ++)
                {
                    String order = m_buffer.bidOrders().getString(i);
                    // A parent is marked by PARENT_SUFFIX, and the two characters cut below are
                    // that suffix's length. For "B/P" the parent becomes "B", and the entry is
                    // removed and "B" is passed to add. If several ids carry the suffix, the last
                    // one found is kept as the parent.
                    if(isParentOrder(order))
                    {
                        m_buffer.bidParent(order.substring(0, order.length() - 2));
                        m_buffer.bidOrders().remove(order);
                        m_buffer.bidOrders().add(m_buffer.bidParent());
                    }
                }
            }
            else
            {
                // A missing orders tag clears both the list and the parent, so the older contents
                // left in this reused buffer are not carried over.
                m_buffer.bidOrders(null);
                m_buffer.bidParent(null);
            }
            String askOrders = FixTags.ROW_ASK_ORDERS.get(m_message);
            if(askOrders != null)
            {
                m_buffer.askOrders(StringUtils.stringSplit(askOrders, ";"));
                m_buffer.askParent(null);
                for(int i = 0; i < m_buffer.askOrders().size(); i ++)
                {
                    String order = m_buffer.askOrders().getString(i);
                    if(isParentOrder(order))
                    {
                        m_buffer.askParent(order.substring(0, order.length() - 2));
                        m_buffer.askOrders().remove(order);
                        m_buffer.askOrders().add(m_buffer.askParent());
                    }
                }
            }
            else
            {
                m_buffer.askOrders(null);
                m_buffer.askParent(null);
            }
        }
        
        // Swapping rather than copying makes the old snapshot the next scratch buffer, so no
        // wrapper is allocated per message and the live snapshot is not touched while fields are
        // being written.
        DataWrapper tmp = m_data;
        m_data = m_buffer;
        m_buffer = tmp;
    }

    /**
     * Resolves a color tag to two ints, trying the cache first. For example, "#FF0000/#00FF00"
     * parses to {0xFF0000, 0x00FF00} the first time and is served from the cache afterwards; a
     * value with no slash, such as "#00FF00", fills only the second slot.
     */
    private int[] updateColor(FixTags.StringTagDescription tag)
    {
        int noColor = -1;
        int[] ret = {
            -1, -1
        };
        String colorString = tag.get(m_message);
        if(colorString != null)
        {
            // A cache hit skips parsing entirely; a miss stores the result, including -1 halves,
            // so each distinct string is parsed once per table.
            ColorPair colorPair = (ColorPair) m_colorCache.get(colorString);
            if(colorPair == null)
            {
                String[] colors = splitColor(colorString);
                ret[0] = colors[0] == null ? noColor : parseHexColor(colors[0]);
                ret[1] = colors[1] == null ? noColor : parseHexColor(colors[1]);
                m_colorCache.put(colorString, new ColorPair(ret[0], ret[1]));
            }
            else
            {
                ret[0] = colorPair.m_color1;
                ret[1] = colorPair.m_color2;
            }
        }
        return ret;
    }

    /**
     * These getters read only the live snapshot; each color is -1 when its tag was missing or no
     * message is set.
     */
    public int askColor1()
    {
        return m_data.askColor1();
    }

    public int askColor2()
    {
        return m_data.askColor2();
    }

    public int bidColor1()
    {
        return m_data.bidColor1();
    }

    public int bidColor2()
    {
        return m_data.bidColor2();
    }

    public int priceBGColor()
    {
        return m_data.priceBGColor();
    }

    public int priceFGColor()
    {
        return m_data.priceFGColor();
    }

    public String rowAsk()
    {
        return m_data.askSize();
    }

    public String rowBid()
    {
        return m_data.bidSize();
    }

    public String rowPrice()
    {
        return m_data.price();
    }
    
    public boolean focus()
    {
        return m_data.focus();
    }
    
    /**
     * Returns the snapshot's own list reference, which is null when the message had no orders tag
     * or no message is set.
     */
    public ArString bidOrders()
    {
        return m_data.bidOrders();
    }
    
    public ArString askOrders()
    {
        return m_data.askOrders();
    }
    
    public String bidParent()
    {
        return m_data.bidParent();
    }
    
    public String askParent()
    {
        return m_data.askParent();
    }
    
    /**
     * Splits on semicolons only; unlike updateData, it does not separate out a parent order.
     */
    public static ArString parseOrders(String ordersString)
    {
        return StringUtils.stringSplit(ordersString, ";");
    }

    private static boolean isParentOrder(String orderId)
    {
        return orderId.endsWith(PARENT_SUFFIX);
    }

    /**
     * Parses a hex RGB string with or without a leading '#'; a string that is not hex makes
     * Integer.parseInt throw NumberFormatException.
     */
    protected static int parseHexColor(String color)
    {
        int res = Integer.parseInt(color.startsWith("#") ? color.substring(1) : color, 16);
        
        // In alpha mode the top byte is forced to 0xFF so the color is fully opaque; for example,
        // "#FF8000" becomes 0xFFFF8000, which is a negative int.
        if(CoreSettings.s_colorAlphaMode)
        {
            res |= 0xFF000000;
        }
        
        return res;
    }

    /**
     * Splits at the first '/', and with no slash the whole string becomes the second color. For
     * example, "a/b" gives [a, b], "b" gives [null, b] and "a/" gives [a, null]; a null input
     * gives [null, null].
     */
    private static String[] splitColor(String color)
    {
        String[] ret = new String[2];
        if(color != null)
        {
            int index = color.indexOf('/');
            if(index == -1)
            {
                ret[0] = null;
                ret[1] = color;
            }
            else
            {
                ret[0] = color.substring(0, index);
                ret[1] = index + 1 < color.length() ? color.substring(index + 1) : null;
            }
        }
        return ret;
    }

    /**
     * Holds one parsed snapshot; two instances alternate between the live and scratch roles in
     * DataRow.
     */
    private static class DataWrapper
    {
        private String m_askSize;
        private String m_bidSize;
        private String m_price;
        /**
         * Colors default to -1, the same no-color value that updateColor returns for a missing
         * tag.
         */
        private int m_bidColor1 = -1;
        private int m_bidColor2 = -1;
        private int m_askColor1 = -1;
        private int m_askColor2 = -1;
        private int m_priceBGColor = -1;
        private int m_priceFGColor = -1;
        private boolean m_focus;
        private ArString m_bidOrders;
        private ArString m_askOrders;
        private String m_bidParent;
        private String m_askParent;

        ArString askOrders() { return m_askOrders; }
        
        String askParent() { return m_askParent;}
        
        ArString bidOrders() { return m_bidOrders; }
        
        String bidParent() { return m_bidParent;}
        
        String bidSize()
        {
            return m_bidSize;
        }

        String askSize()
        {
            return m_askSize;
        }

        String price()
        {
            return m_price;
        }
        
        boolean focus()
        {
            return m_focus;
        }

        int bidColor1()
        {
            return m_bidColor1;
        }

        int bidColor2()
        {
            return m_bidColor2;
        }

        int askColor1()
        {
            return m_askColor1;
        }

        int askColor2()
        {
            return m_askColor2;
        }

        int priceBGColor()
        {
            return m_priceBGColor;
        }

        int priceFGColor()
        {
            return m_priceFGColor;
        }
        
        void askOrders(ArString orders) { m_askOrders = orders; }
        
        void askParent(String parent) { m_askParent = parent; }
        
        void bidOrders(ArString orders) { m_bidOrders = orders; }
        
        void bidParent(String parent) { m_bidParent = parent; }
        
        void bidSize(String size)
        {
            m_bidSize = size;
        }

        void askSize(String size)
        {
            m_askSize = size;
        }

        void price(String price)
        {
            m_price = price;
        }
        
        void focus(boolean focus)
        {
            m_focus = focus;
        }

        void bidColor1(int color1)
        {
            m_bidColor1 = color1;
        }

        void bidColor2(int color2)
        {
            m_bidColor2 = color2;
        }

        void askColor1(int color1)
        {
            m_askColor1 = color1;
        }

        void askColor2(int color2)
        {
            m_askColor2 = color2;
        }

        void priceBGColor(int color)
        {
            m_priceBGColor = color;
        }

        void priceFGColor(int color)
        {
            m_priceFGColor = color;
        }            

        /**
         * Resets to the empty-row state used when the message is null.
         */
        private void clear()
        {
            m_bidColor1 = -1;
            m_bidColor2 = -1;
            m_askColor1 = -1;
            m_askColor2 = -1;
            m_priceBGColor = -1;
            m_priceFGColor = -1;
            m_askOrders = null;
            m_askParent = null;
            m_bidOrders = null;
            m_bidParent = null;
            m_bidSize = null;
            m_askSize = null;            
            // Price is reset to the empty string rather than null, unlike the sizes.
            m_price = "";
            m_focus = false;
        }
    }

    /**
     * Immutable pair of parsed colors stored in the cache; DataRow reads the fields directly
     * because it encloses this class.
     */
    protected static class ColorPair
    {
        private int m_color1;
        private int m_color2;

        public int color1()
        {
            return m_color1;
        }

        public int color2()
        {
            return m_color2;
        }

        public ColorPair(int color1, int color2)
        {
            super();
            m_color1 = color1;
            m_color2 = color2;
        }
    }

    /**
     * Marks a parent order id in the order lists; isParentOrder tests for it and updateData strips
     * it.
     */
    public static final String PARENT_SUFFIX = "/P";
}
