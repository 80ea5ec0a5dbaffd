/*
 * Parses hand-written race JSON through SiteRaceSnapshot.fromJson and checks what the snapshot
 * keeps and how it looks up participants, sessions and relay legs.
 */
package dead.biathlonity.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class SiteRaceSnapshotTest {
    private static final String A = "00000000-0000-0000-0000-00000000000a";
    private static final String B = "00000000-0000-0000-0000-00000000000b";

    private static JsonObject json(String text) {
        // Every single quote becomes a double quote, so the fixtures read easily in Java strings
        // but cannot contain a literal apostrophe.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    @Test
    void individualRace() {
        SiteRaceSnapshot snapshot = SiteRaceSnapshot.fromJson(json("{'race':{'id':'r1','code':'SPR1','type':'SPRINT',"
                + "'state':'OPEN','rules':{'laps':3,'shootingStages':2,'penaltyMs':'150000'}},"
                + "'sessions':[{'id':'s1','status':'FINISHED'},{'id':'s2','status':'running'}],"
                + "'participants':[{'uuid':'" + A + "','username':'Anna','bib':7,'sessionId':'s2'},"
                + "{'uuid':'bad','username':'Nobody'},{'uuid':'" + B + "','username':'Bob','bib':null}]}"), null);
        assertEquals("SPR1", snapshot.code());
        // The expected session is s2, the one not marked FINISHED, even though its status is
        // lowercase.
        assertEquals("s2", snapshot.sessionId());
        assertFalse(snapshot.isRelay());
        assertFalse(snapshot.closed());
        assertEquals(3, snapshot.rules().laps());
        // penaltyMs arrives as the string "150000" and is expected back as the number 150000.
        assertEquals(150_000L, snapshot.rules().penaltyMs());
        // The participant with uuid 'bad' is left out, leaving only Anna and Bob.
        assertEquals(2, snapshot.bySiteUuid().size());
        // Looking up 'anna' finds Anna, so the name lookup ignores case.
        assertEquals(7, snapshot.participantByUsername("anna").bib());
        // A null bib stays null rather than becoming a number.
        assertNull(snapshot.bySiteUuid().get(UUID.fromString(B)).bib());
    }

    @Test
    void relayRace() {
        SiteRaceSnapshot snapshot = SiteRaceSnapshot.fromJson(json("{'race':{'id':'r2','code':'REL1','type':'RELAY',"
                + "'state':'RUNNING','rules':{'relayLegs':2,'extraRounds':true,'extraRoundsCount':3}},"
                + "'participants':[{'uuid':'" + A + "','username':'Anna','relayEntryId':'e1','leg':1}],"
                + "'relay':{'entries':[{'id':'e1','name':'Team A','place':null,'legs':["
                + "{'leg':1,'uuid':'" + A + "','username':'Anna'},{'leg':2,'uuid':'" + B + "','username':'Bob'},"
                + "{'leg':0,'uuid':'" + B + "'}]}]}}"), null);
        assertTrue(snapshot.isRelay());
        assertEquals(2, snapshot.rules().relayLegs());
        assertTrue(snapshot.rules().extraRounds());
        // The third leg entry, numbered 0 and without a username, is not counted, leaving legs 1
        // and 2.
        assertEquals(2, snapshot.relayEntry("e1").legs().size());
        assertNull(snapshot.relayEntry("e1").place());
        assertEquals(UUID.fromString(B), snapshot.relayLeg("e1", 2).uuid());
        assertEquals(1, snapshot.participantByUsername("Anna").leg());
    }
}
