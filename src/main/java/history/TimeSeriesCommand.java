/*
 * Handles a time-series response message and passes the outcome to the processor. An explicit
 * not-OK status is reported through fail with the message's text. A reply carrying a symbol is
 * turned into a TimeSeriesReplayMessage and delivered. Anything else is only logged as a warning.
 */
package history;

import command.ICommand;
import command.ISingleTypeCommand;

import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class TimeSeriesCommand implements ICommand, ISingleTypeCommand {
    private final ITimeSeriesProcessor m_processor;

    public TimeSeriesCommand(ITimeSeriesProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void process(MessageProxy message) {
        MapIntToString idMap = message.idMap();
        // A failure needs IS_OK to be present and false. A missing IS_OK falls through and is
        // treated as a normal reply.
        if (FixTags.IS_OK.isSet(idMap) && !FixTags.IS_OK.isTrue(idMap)) {
            m_processor.fail(FixTags.TEXT.get(idMap));
            return;
        }
        String symbol = FixTags.SYMBOL.get(idMap);
        // Without a symbol, neither callback is invoked, so the processor gets no notification at
        // all.
        if (S.isNotNull(symbol)) {
            m_processor.onTimeSeriesReceived(TimeSeriesReplayMessage.create(message));
        } else {
            S.warning("can't recognize response [" + message + "]");
        }

    }

    @Override
    public String toString() {
        return "TimeSeriesCommand[" + hashCode() + ", m_processor=" + m_processor + "]";
    }

    @Override
    public String typeId() {
        return TIME_SERIES_TYPE;
    }
}
