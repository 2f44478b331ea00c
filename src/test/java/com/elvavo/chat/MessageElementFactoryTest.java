package com.elvavo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvavo.channel.provider.ElvavoMessageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class MessageElementFactoryTest {

    private static XmlPullParser startOf(CharSequence xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml.toString()));
        parser.nextTag();
        return parser;
    }

    private static MessageElementFactory.EmbeddedFile videoFile() {
        MessageElementFactory.EmbeddedFile file = new MessageElementFactory.EmbeddedFile();
        file.name = "holiday clip.mp4";
        file.mimeType = "video/mp4";
        file.thumbnail_cid = "thumb-1";
        file.size = 2048;
        file.duration = 3.5f;
        file.expiration = "2030-01-01T00:00:00Z";
        file.url = "https://files.example.org/files/abc";
        return file;
    }

    private static void assertSameFile(MessageElementFactory.EmbeddedFile expected, MessageElementFactory.EmbeddedFile actual) {
        assertEquals(expected.name, actual.name);
        assertEquals(expected.mimeType, actual.mimeType);
        assertEquals(expected.thumbnail_cid, actual.thumbnail_cid);
        assertEquals(expected.size, actual.size);
        assertEquals(expected.duration, actual.duration, 0f);
        assertEquals(expected.expiration, actual.expiration);
        assertEquals(expected.url, actual.url);
    }

    /** A shared file as sent in a message reads back with the same attributes and download URL. */
    @Test
    public void embeddedFileSurvivesTheMessageXml() throws Exception {
        MessageElementFactory.EmbeddedFile sent = videoFile();

        Object parsed = ElvavoMessageProvider.getInstance().parseExtension(startOf(sent.toXML()));

        assertTrue(parsed instanceof MessageElementFactory.EmbeddedFile);
        assertSameFile(sent, (MessageElementFactory.EmbeddedFile) parsed);
    }

    /** The media item keeps the file as JSON; reading it back gives the same file. */
    @Test
    public void embeddedFileSurvivesItsStoredJson() {
        MessageElementFactory.EmbeddedFile stored = videoFile();

        assertSameFile(stored, MessageElementFactory.EmbeddedFile.fromJson(stored.toJsonString()));
    }

    /** An SMS delivery receipt carries its segment counts, error code and cost as attributes. */
    @Test
    public void smsReceiptAttributesAreRead() throws Exception {
        String xml = "<receipt xmlns=\"urn:elvavo:sms\" status=\"failed\" count=\"3\" failed=\"1\" code=\"402\" cost=\"0.05\"/>";

        MessageElementFactory.SMSReceipt receipt =
                (MessageElementFactory.SMSReceipt) ElvavoMessageProvider.getInstance().parseExtension(startOf(xml));

        assertEquals("failed", receipt.getStatus());
        assertEquals(Integer.valueOf(3), receipt.getSegmentCount());
        assertEquals(Integer.valueOf(1), receipt.getFailedSegmentCount());
        assertEquals(Integer.valueOf(402), receipt.getCode());
        assertEquals(0.05, receipt.getCost(), 1e-9);
    }
}
