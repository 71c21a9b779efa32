/*
 * Declares commands bound to a single type identifier, returned by typeId, plus shared constants
 * naming known type identifiers.
 */
package command;

public interface ISingleTypeCommand {
    static final String CHANGEABLE_CAPABILITY_CONFG = "changeable.capability.config";
    static final String ORDERS_TYPE = "orders";
    static final String TIME_SERIES_TYPE = "time.series";
    static final String ZALBEVIO_TYPE = "zalbevio";
    static final String NEWS_DETAILS_ALL_FIELDS_TYPE = "news.details.all.fields";

    String typeId();
}
