/*
 * Serializes a filled CdtpVCardInfo with VCardCodec.serial, parses it back, and then parses cards
 * in the style of other programs. The round trip checks that separator characters, backslashes and
 * newlines in values survive escaping. It also checks that long values are folded so no line is
 * longer than 75 characters. The second test covers LF line endings, a group prefix, TYPE
 * parameters, a continuation line, a missing FN, and input that is not a card.
 */
package com.calsatec.sdk.chat;

import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.entitys.CdtpVCardTag;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The vCard codec behind BusinessServer.jVcardSerial/jVcardParse: round trip, escaping and
 * folding, and cards written by other programs.
 */
public class VCardCodecTest {

    @Test
    public void roundTripKeepsEveryFieldIncludingSpecialCharacters() {
        CdtpVCardInfo card = new CdtpVCardInfo();
        // The value holds ';', ',' and '\', which vCard uses as separators or escapes, so they
        // must be escaped and restored.
        card.N = new CdtpVCardTag("张三; 李, 四\\五");
        // Thirty copies of a five-character phrase make the value longer than 150 characters,
        // which forces folding; the embedded newline must also be escaped.
        card.NOTE = new CdtpVCardTag("第一行\n第二行 " + repeat("很长的备注", 30));
        card.PHOTO = new CdtpVCardTag("file:///data/cloud/a.png");
        card.TITLE = new CdtpVCardTag("经理");
        card.ORG = new CdtpVCardTag("消息印");
        card.UID = new CdtpVCardTag("42");
        card.X_MSGSEAL_SPELL = new CdtpVCardTag("zhangsan");
        card.EMAIL = Arrays.asList(new CdtpVCardTag("zs@t.email"), new CdtpVCardTag("zs@temail.com"));
        card.TEL = Arrays.asList(new CdtpVCardTag("+86 138 0000 0000"));

        String vcf = VCardCodec.serial(card);
        // The split is on CRLF, so the line-length check only works if the serializer ends its
        // lines with CRLF.
        for (String line : vcf.split("\r\n")) {
            assertTrue(line, line.length() <= 75);
        }
        CdtpVCardInfo back = VCardCodec.parse(vcf);
        assertEquals(card.N.m_value, back.N.m_value);
        assertEquals(card.NOTE.m_value, back.NOTE.m_value);
        assertEquals(card.PHOTO.m_value, back.PHOTO.m_value);
        assertEquals("经理 消息印 42 zhangsan", back.TITLE.m_value + " " + back.ORG.m_value + " " + back.UID.m_value + " "
                + back.X_MSGSEAL_SPELL.m_value);
        assertEquals("zs@temail.com", back.EMAIL.get(1).m_value);
        assertEquals("+86 138 0000 0000", back.TEL.get(0).m_value);
    }

    @Test
    public void cardsOfOtherProgramsAreRead() {
        String vcf = "BEGIN:VCARD\nVERSION:3.0\nN:Smith;John;;;\nFN:John Smith\n"
                + "item1.EMAIL;TYPE=WORK:john@t.email\nTEL;TYPE=CELL:123\nNOTE:a long\n  note\nEND:VCARD\n";
        CdtpVCardInfo card = VCardCodec.parse(vcf);
        // When an FN line is present, N is expected to hold the FN text, not the structured N
        // parts.
        assertEquals("John Smith", card.N.m_value);
        assertEquals("john@t.email", card.EMAIL.get(0).m_value);
        // The continuation line starts with two spaces; unfolding removes one of them, so " note"
        // is appended to "a long".
        assertEquals("a long note", card.NOTE.m_value);
        // Without FN, the structured parts are joined with no separator, and CRLF line endings are
        // accepted.
        assertEquals("李四", VCardCodec.parse("BEGIN:VCARD\r\nN:李;四;;;\r\nEND:VCARD").N.m_value);
        // Input without a card gives null, not an empty card.
        assertNull(VCardCodec.parse("not a card"));
    }

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
