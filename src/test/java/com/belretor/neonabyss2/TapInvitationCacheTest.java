/*
 * Tests TapInvitationCache against an in-memory Storage and passes every time explicitly.
 * Envelopes expire after LIFETIME_MS, and ids that were handled or displaced stay refused for a
 * while. Clearing, or storage the cache cannot read, switches to a new generation that voids
 * receive calls made with the old one. Team ids are normalized.
 */
package com.belretor.neonabyss2;

import static com.belretor.neonabyss2.TapInvitationCache.LIFETIME_MS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapInvitationCacheTest {
    private static final long T = 1_000_000L;
    private String stored = "";
    /**
     * Storage backed by the stored field; writes always succeed, and a test can overwrite stored
     * to plant content.
     */
    private final TapInvitationCache cache = new TapInvitationCache(new TapInvitationCache.Storage() {
        public String read() {
            return stored;
        }

        public boolean write(String value) {
            stored = value;
            return true;
        }
    });

    @Test
    public void anInvitationLivesForItsLifetimeOnly() {
        String generation = cache.generation(T);
        // An envelope received exactly LIFETIME_MS before now has already expired, while one
        // received a millisecond later still lives, with its team id upper-cased.
        assertNull(cache.receive("d1", "ab12cd34", T - LIFETIME_MS, generation, T));
        assertEquals("AB12CD34", cache.receive("d1", "ab12cd34", T - LIFETIME_MS + 1, generation, T).serverId);
        assertEquals("d1", cache.peek(T).id);

        assertNull(cache.peek(T + 1));
        // The expired envelope does not free its id at once: d1 is refused again a millisecond
        // later.
        assertNull(cache.receive("d1", "ab12cd34", T + 1, generation, T + 1));
    }

    @Test
    public void handledOrDisplacedIdsAreRefusedUntilTheirReceiptsLapse() {
        String generation = cache.generation(T);
        cache.receive("d1", "AAAA0000", T, generation, T);
        assertTrue(cache.finish("d1", T));
        // Finishing succeeds once, and a second finish reports false.
        assertFalse(cache.finish("d1", T));
        assertNull(cache.receive("d1", "AAAA0000", T + 10, generation, T + 10));
        // At T + LIFETIME_MS the receipt has lapsed, and d1 is accepted again.
        assertEquals("d1", cache.receive("d1", "AAAA0000", T + LIFETIME_MS, generation, T + LIFETIME_MS).id);

        long now = T + LIFETIME_MS;
        assertEquals("d2", cache.receive("d2", "BBBB0000", now, generation, now).id);
        // d2 displaced d1, so d1 is refused, and d2 with another team id is refused too.
        assertNull(cache.receive("d1", "AAAA0000", now, generation, now));
        assertNull(cache.receive("d2", "CCCC0000", now, generation, now));
        // A new id for the same team, ignoring case, merges into d2's envelope, which keeps the id
        // d2 and takes the earlier receipt time.
        TapInvitationCache.Envelope merged = cache.receive("d3", "bbbb0000", now - 5, generation, now);
        assertEquals("d2", merged.id);
        assertEquals(now - 5, merged.receivedAt);
        assertNull(cache.receive("d3", "BBBB0000", now, generation, now));
        assertEquals("d2", cache.peek(now).id);
    }

    @Test
    public void clearingOrUnreadableStorageStartsANewGeneration() {
        String first = cache.generation(T);
        cache.receive("d1", "AAAA0000", T, first, T);
        cache.clear(T);
        assertNull(cache.peek(T));
        String second = cache.generation(T);
        assertNotEquals(first, second);
        // After the clear, a receive made with the old generation is refused.
        assertNull(cache.receive("d2", "AAAA0000", T, first, T));
        assertEquals("d2", cache.receive("d2", "AAAA0000", T, second, T).id);

        // Content the cache cannot read leaves nothing to peek and forces a new generation.
        stored = "1\n" + second + "\nd2|AAAA0000\n";
        assertNull(cache.peek(T));
        assertNotEquals(second, cache.generation(T));
    }

    @Test
    public void teamIdsAreEightAsciiLettersOrDigits() {
        // A team id must be exactly eight ASCII letters or digits and comes back upper-cased;
        // seven characters, a hyphen, a non-ASCII letter or null all give null.
        assertEquals("AB12CD34", TapInvitationCache.normalize("ab12cd34"));
        assertNull(TapInvitationCache.normalize("ab12cd3"));
        assertNull(TapInvitationCache.normalize("ab12-d34"));
        assertNull(TapInvitationCache.normalize("ab12cd3é"));
        assertNull(TapInvitationCache.normalize(null));
    }
}
