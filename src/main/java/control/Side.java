/*
 * Models the buy or sell side of an order as a few shared instances, picked from a one-character
 * code by get. Codes other than 'B' and 'S' map to NO_SIDE, whose name is empty.
 */
package control;

import lang.CL;

/**
 * Class represents order or order flow side:
 * Buy or Sell.
 */
public class Side 
{
    //constants
    public final static char BUY = 'B';
    public final static char SELL = 'S';

    //default value for no-side situations
    public final static Side NO_SIDE = new Side('?', "");

    //frequently used
    public final static Side BUY_SIDE = new Side(BUY, CL.get(CL.BUY));
    public final static Side SELL_SIDE = new Side(SELL, CL.get(CL.SELL));


    //content
    private final char m_code;
    private final String m_name;

    public char code()
    {
        return m_code;
    }


    public String name()
    {
        return m_name;
    }


    private Side(char code, String name)
    {
        m_code = code;
        m_name = name;
    }


    public String toString()
    {
        return m_name;
    }


    public boolean isBuySide()
    {
        // Identity comparison works because the constructor is private and get only hands out the
        // shared instances.
        return this == BUY_SIDE;
    }


    public static Side get(char code)
    {
        Side retVal;
        switch(code)
        {
            case BUY: retVal = BUY_SIDE; break;
            case SELL: retVal = SELL_SIDE; break;
            default: retVal = NO_SIDE; break;
        }
        return retVal;
    }


    public boolean equals(Object obj)
    {
        boolean retVal = this == obj;
        // Two sides are equal when their codes match, even if they are distinct objects.
        if(!retVal && obj != null && getClass() == obj.getClass())
            retVal = m_code == ((Side) obj).code();
        return retVal;
    }


    public int hashCode()
    {
        return m_name.hashCode();
    }
}
