/*
 * Encodes a FIX message with a request id, two text and URL pairs and a binary field, then takes
 * the frame apart. The test checks the begin string, the four-digit length, the body, the checksum
 * trailer and each field value. The links command then reads the repeated pairs back as an ordered
 * list.
 */
package messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import links.ILinksProcessor;
import links.LinkData;
import links.LinksRequestCommand;

import messages.tags.FixTags;

import org.junit.Test;

import utils.ArrayList;

/**
 * A frame encoded by BaseMessage is taken apart again the way the receiving side does it.
 */
public class FixFramingTest {
    /**
     * The FIX field separator, the character with code 1.
     */
    private static final char SOH = 1;

    @Test
    public void frameRoundTrip() {
        // These bytes cover zero, the largest positive signed byte and two values that are
        // negative when signed, so the binary field must keep them exactly.
        byte[] raw = {0x00, 0x7f, (byte) 0x80, (byte) 0xff};
        BaseMessage message = new BaseMessage("B");
        message.add(FixTags.REQUEST_ID.mkTag("7"));
        message.add(FixTags.TEXT.mkTag("About"));
        message.add(FixTags.URL.mkTag("http://a.example/about"));
        message.add(FixTags.TEXT.mkTag("Help"));
        message.add(FixTags.URL.mkTag("http://a.example/help"));
        message.add(FixTags.NEWS_CONTENT.mkTag(raw));

        String frame = message.encodeMessage();

        // header "8=FIX.4.1<SOH>9=LLLL<SOH>", body, trailer "10=CCC<SOH>"
        FixTokenizer tokenizer = new FixTokenizer(frame);
        FixToken begin = tokenizer.next();
        assertEquals(8, begin.tag());
        assertEquals("FIX.4.1", begin.getString());
        FixToken length = tokenizer.next();
        assertEquals(9, length.tag());
        assertEquals(4, length.getString().length());

        // The body starts right after the second separator, the one that ends the length field.
        int bodyStart = frame.indexOf(SOH, frame.indexOf(SOH) + 1) + 1;
        // The trailer starts just after the last separator that is followed by "10=".
        int trailerStart = frame.lastIndexOf(SOH + "10=") + 1;
        String body = frame.substring(bodyStart, trailerStart);
        assertEquals(body.length(), length.getInt());
        assertTrue(body.startsWith("35=B" + SOH));

        // The checksum adds the codes of every character before the trailer. For example, a total
        // of 1290 gives 1290 % 256 = 10, written as "010".
        int sum = 0;
        for (int i = 0; i < trailerStart; i++) {
            sum += frame.charAt(i);
        }
        String trailer = frame.substring(trailerStart);
        assertEquals(String.format("10=%03d", sum % 256) + SOH, trailer);

        // The proxy parses only the body, without the header or the trailer.
        MessageProxy proxy = new MessageProxy(body);
        assertEquals("7", proxy.tagValue(FixTags.REQUEST_ID.fixId()));
        assertArrayEquals(raw, FixTags.NEWS_CONTENT.fromStream(proxy.idMap()));

        // the repeated 58/7259 fields come back as a list, item by item, in order
        final ArrayList links = new ArrayList();
        // The processor collects the links, and any failure it reports is raised as an assertion
        // error so the test fails.
        new LinksRequestCommand(new ILinksProcessor() {
            public void onLinks(ArrayList list) { links.addAll(list); }
            public void fail(String msg) { throw new AssertionError(msg); }
        }).process(proxy);
        assertEquals(2, links.size());
        assertEquals("About", ((LinkData) links.get(0)).header());
        assertEquals("http://a.example/about", ((LinkData) links.get(0)).url());
        assertEquals("Help", ((LinkData) links.get(1)).header());
        assertEquals("http://a.example/help", ((LinkData) links.get(1)).url());
    }
}
