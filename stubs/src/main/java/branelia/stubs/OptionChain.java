// Stand-in for the trading server, which can't be had here: option chains and the combos built from
// them (35=C 6040=I; combo/BuildComboByLegMessage, combo/ComboCommand). The chain
// of an underlying is the expiries and strikes of Market; a leg details request gives each
// strike's option of the right (strikes and "from-to" ranges) with a quote snapshot, and a complete combo key
// (conid;strategy;options;leg/ratio,...) is checked leg by leg and priced. A combo's quotes and
// contract details, when a watchlist or contract details ask for them, are made from its legs, and
// an order takes the combo as a contract of its own (Combo) that fills as its legs.
package branelia.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OptionChain {

    private final Session m_session;
    private final Market m_market;
    private final String m_availability;

    OptionChain(Session session, Market market, String availability) {
        m_session = session;
        m_market = market;
        m_availability = availability;
    }

    /**
     * What the request holds tells which step it is (BuildComboByLegMessage's factories): a combo
     * key with legs completes a combo; 202 or 6070=STK asks for leg details; 6072 for the strikes
     * of an expiry; else the initial request for the expiries.
     */
    boolean handle(Fix.Msg msg) throws IOException {
        String key = msg.get(7094);
        Fix.Msg reply = new Fix.Msg("C").add(320, msg.get(320));
        if (key != null && key.indexOf(';') >= 0) {
            m_session.send(combo(reply, key));
            return true;
        }
        Market.Contract under = m_market.find(key);
        if (under == null || under.isOption()) {
            m_session.send(reply.add(7000, "0").add(58, "No option chain for " + key));
            return true;
        }
        if ("STK".equals(msg.get(6070))) {
            if (!"STK".equals(under.secType)) {
                m_session.send(reply.add(7000, "0").add(58, under.symbol + " has no stock leg"));
                return true;
            }
            reply.add(7000, "1").add(7094, key);
            m_session.send(leg(reply, under));
            return true;
        }
        String month = msg.get(6072);
        if (month != null && Market.expiry(month) == null) {
            m_session.send(reply.add(7000, "0").add(58, "No expiry " + month + " for " + under.symbol));
            return true;
        }
        if (msg.has(202)) {
            boolean call = !"PUT".equals(msg.get(201));
            reply.add(7000, "1").add(7094, key).add(6072, month).add(201, call ? "CALL" : "PUT");
            for (String strike : strikes(under, msg.get(202))) {
                Market.Contract opt = m_market.option(under, month, strike, call);
                if (opt != null) {
                    leg(reply.add(202, strike), opt);
                }
            }
            m_session.send(reply);
        } else if (month != null) {
            List<String> strikes = m_market.strikes(under);
            String all = String.join(";", strikes);
            m_session.send(reply.add(7000, "1").add(7094, key).add(6072, month).add(201, "CALL;PUT").add(7093, all).add(7092, all)
                    .add(203, atm(under, strikes)).add(7219, under.symbol).add(7220, month));
        } else {
            List<String> months = m_market.months();
            m_session.send(reply.add(7000, "1").add(7094, String.valueOf(under.conid)).add(6072, String.join(";", months))
                    .add(6073, months.get(0)));
        }
        return true;
    }

    /** The strikes of "a,b,c-d": single strikes, and ranges (OptionChainTableAdapter.end_of_range) at the chain's strike step. */
    private List<String> strikes(Market.Contract under, String text) {
        List<String> chain = m_market.strikes(under);
        double step = Double.parseDouble(chain.get(1)) - Double.parseDouble(chain.get(0));
        List<String> ret = new ArrayList<>();
        for (String item : text.split(",")) {
            int dash = item.indexOf('-', 1);
            if (dash < 0) {
                ret.add(item);
                continue;
            }
            try {
                double from = Double.parseDouble(item.substring(0, dash));
                double to = Double.parseDouble(item.substring(dash + 1));
                for (double k = from; k <= to + step / 2; k += step) {
                    ret.add(Market.format(k, under.tick));
                }
            } catch (NumberFormatException e) {
                ret.add(item);
            }
        }
        return ret;
    }

    /** The strike nearest the underlying's price. */
    private static String atm(Market.Contract under, List<String> strikes) {
        String ret = strikes.get(0);
        double price = under.price();
        for (String s : strikes) {
            if (Math.abs(Double.parseDouble(s) - price) < Math.abs(Double.parseDouble(ret) - price)) {
                ret = s;
            }
        }
        return ret;
    }

    /** A leg's description (combo/LegContractDescription) and quote snapshot (LegSnapshotData). */
    private Fix.Msg leg(Fix.Msg msg, Market.Contract c) {
        double change = Market.round(c.price() - c.close(), c.tick);
        return msg.add(6008, c.conid).add(6070, c.secType).add(7219, c.description1()).add(7220, c.description2())
                .add(7221, c.listing).add(6509, m_availability).add(55, c.symbol).add(7095, c.conid).add(7051, c.company)
                .add(7226, Trading.multiplier(c)).add(31, c.format(c.price())).add(82, (change > 0 ? "+" : "") + c.format(change))
                .add(84, c.format(c.bid())).add(86, c.format(c.ask())).add(88, depth(c, 1)).add(85, depth(c, 2));
    }

    /** Bid/ask sizes of an option: a few contracts, moving with its price. */
    private static long depth(Market.Contract c, int side) {
        long h = Double.doubleToLongBits(c.price()) * (side == 1 ? 13 : 7);
        return 1 + Math.floorMod(h ^ (h >>> 31), 50);
    }

    /** One leg of a combo key: the contract and its signed ratio. */
    static final class Leg {
        final Market.Contract contract;
        final int ratio;

        Leg(Market.Contract contract, int ratio) {
            this.contract = contract;
            this.ratio = ratio;
        }

        /** The leg's part of a combo price: ratio times the price, in the combo's multiplier. */
        double part(double price, int comboMultiplier) {
            return ratio * price * Trading.multiplier(contract) / comboMultiplier;
        }
    }

    /**
     * A combo as a contract of its own, as orders take it: sec type BAG, known by its key, priced
     * from its legs: the bid sells the bought legs at their bids and buys the sold legs at their
     * asks, the ask the other way round.
     */
    static final class Combo extends Market.Contract {
        final String key;
        final List<Leg> legs;
        private final int m_multiplier;

        Combo(String key, Market.Contract under, List<Leg> legs) {
            super(under.conid, under.symbol, "BAG", "SMART", under.listing, under.company, 0.01, under.vol, 0, null, null, 0, false);
            this.key = key;
            this.legs = legs;
            m_multiplier = multiplier(legs);
        }

        /** 'l' last, 'c' close, 'b' bid, 'a' ask. */
        private double sum(char what) {
            double ret = 0;
            for (Leg l : legs) {
                Market.Contract c = l.contract;
                ret += l.part(what == 'l' ? c.price() : what == 'c' ? c.close() : (what == 'b') == (l.ratio > 0) ? c.bid() : c.ask(), m_multiplier);
            }
            return Market.round(ret, tick);
        }

        @Override double price() { return sum('l'); }
        @Override double close() { return sum('c'); }
        @Override double bid() { return sum('b'); }
        @Override double ask() { return sum('a'); }
        @Override String description4() { return describe(legs, false); }
        @Override String conidEx() { return key; }
        @Override public String toString() { return symbol + " " + description4(); }
    }

    /** The combo of a key, every leg known; null when it is none. */
    Combo contract(String key) {
        try {
            return new Combo(key, m_market.find(key), legs(key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A combo key (contract/ConidEx): "conid;strategy;options;leg/ratio,...". */
    static boolean isCombo(String conidEx) {
        return conidEx != null && conidEx.indexOf(';') >= 0;
    }

    /** The combo types an underlying offers (6078; ContractInfo.canHaveCombos shows the options button when set). */
    static String comboTypes(Market.Contract c) {
        return c.isOption() ? null : "STK".equals(c.secType) ? "OPT;STK" : "OPT";
    }

    /** The legs of a combo key, every one known and on the key's underlying; IllegalArgumentException tells what is wrong. */
    private List<Leg> legs(String key) {
        String[] parts = key.split(";", -1);
        String legsText = parts.length < 4 ? "" : parts[parts.length - 1];
        Market.Contract under = m_market.find(parts[0]);
        List<Leg> ret = new ArrayList<>();
        for (String leg : legsText.split(",")) {
            int slash = leg.indexOf('/');
            Market.Contract c = slash < 0 ? null : m_market.find(leg.substring(0, slash));
            int ratio;
            try {
                ratio = slash < 0 ? 0 : Integer.parseInt(leg.substring(slash + 1).replace("+", ""));
            } catch (NumberFormatException e) {
                ratio = 0;
            }
            if (c == null || ratio == 0) {
                throw new IllegalArgumentException("Bad combo leg \"" + leg + "\"");
            }
            Market.Contract legUnder = c.isOption() ? c.underlying : c;
            if (under == null || legUnder.conid != under.conid) {
                throw new IllegalArgumentException("The legs of a combo must be on one underlying");
            }
            ret.add(new Leg(c, ratio));
        }
        return ret;
    }

    /** The combo's multiplier: the largest of its legs'. */
    private static int multiplier(List<Leg> legs) {
        int ret = 1;
        for (Leg l : legs) {
            ret = Math.max(ret, Trading.multiplier(l.contract));
        }
        return ret;
    }

    /** "+1 JAN27 185 Call -1 JAN27 185 Put" (descriptions 2 and 4), or with "BUY"/"SELL" and the symbol, a leg a line (description 3, the legs' text). */
    private static String describe(List<Leg> legs, boolean full) {
        StringBuilder sb = new StringBuilder();
        for (Leg l : legs) {
            Market.Contract c = l.contract;
            String what = c.isOption() ? c.description2() : c.symbol;
            if (full) {
                sb.append(sb.length() == 0 ? "" : "<br>").append(l.ratio > 0 ? "BUY " : "SELL ").append(Math.abs(l.ratio)).append(' ').append(c);
            } else {
                sb.append(sb.length() == 0 ? "" : " ").append(l.ratio > 0 ? "+" : "").append(l.ratio).append(' ').append(what);
            }
        }
        return sb.toString();
    }

    /** The combo of a complete combo request: every leg known, priced at the legs' mid prices. */
    private Fix.Msg combo(Fix.Msg reply, String key) {
        List<Leg> legs;
        try {
            legs = legs(key);
        } catch (IllegalArgumentException e) {
            return reply.add(7000, "0").add(58, e.getMessage());
        }
        int multiplier = multiplier(legs);
        double premium = 0;
        for (Leg l : legs) {
            premium += l.part((l.contract.bid() + l.contract.ask()) / 2, multiplier);
        }
        return reply.add(7000, "1").add(7094, key).add(7220, describe(legs, false)).add(7222, describe(legs, true))
                .add(7225, describe(legs, false)).add(7223, String.format(Locale.US, "%.2f", premium)).add(7231, multiplier);
    }

    /**
     * The quote of a combo as the market data mask asks for it (mktdata/MktDataField bits), each
     * price made from its legs: the bid sells the bought legs at their bids and buys the sold legs
     * at their asks, the ask the other way round; sizes are what all legs have at their ratios.
     */
    Map<Integer, String> quote(String key, long mask) {
        Map<Integer, String> v = new LinkedHashMap<>();
        Combo combo = contract(key);
        if (combo == null) {
            v.put(6509, "N");
            return v;
        }
        long bidSize = Long.MAX_VALUE;
        long askSize = Long.MAX_VALUE;
        for (Leg l : combo.legs) {
            bidSize = Math.min(bidSize, depth(l.contract, l.ratio > 0 ? 1 : 2) / Math.abs(l.ratio));
            askSize = Math.min(askSize, depth(l.contract, l.ratio > 0 ? 2 : 1) / Math.abs(l.ratio));
        }
        double change = combo.price() - combo.close();
        put(v, mask, 1L << 14, 55, combo.symbol);
        put(v, mask, 1L << 15, 7219, combo.symbol);
        put(v, mask, 1L << 15, 7222, describe(combo.legs, true));
        put(v, mask, 1L << 17, 7051, combo.company);
        put(v, mask, 1L << 18, 6070, combo.secType);
        put(v, mask, 1L << 51, 7225, combo.description4());
        put(v, mask, 1, 31, money(combo.price()));
        put(v, mask, 2, 82, (change > 0 ? "+" : "") + money(change));
        put(v, mask, 8, 88, Long.toString(Math.max(1, bidSize)));
        put(v, mask, 16, 84, money(combo.bid()));
        put(v, mask, 32, 85, Long.toString(Math.max(1, askSize)));
        put(v, mask, 64, 86, money(combo.ask()));
        put(v, mask, 1L << 44, 7296, money(combo.close()));
        v.put(6509, m_availability);
        return v;
    }

    /** The contract details of a combo (35=g): its underlying, the legs as its description. */
    Fix.Msg details(Fix.Msg reply, String key) {
        List<Leg> legs;
        try {
            legs = legs(key);
        } catch (IllegalArgumentException e) {
            return reply.add(7000, "0").add(58, e.getMessage());
        }
        Market.Contract under = m_market.find(key);
        return reply.add(7000, "1").add(55, under.symbol).add(7051, under.company).add(58, describe(legs, false))
                .add(7221, under.listing).add(6070, "BAG").add(7219, under.symbol).add(7225, describe(legs, false));
    }

    private static void put(Map<Integer, String> v, long mask, long bit, int tag, String value) {
        if ((mask & bit) != 0 && value != null) {
            v.put(tag, value);
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
