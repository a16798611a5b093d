/*
 * Keeps at most one pending invitation envelope and a bounded list of recently retired ids as one
 * string in a caller-supplied Storage. Each public method, under the instance lock, loads and
 * validates that text, applies its change and saves it back, so the text is the only state carried
 * between calls. A random generation token ties receive calls to the current state; clear rotates
 * it, so a receive carrying the old token is refused. Receipts block an id from being accepted
 * again until they expire, and a pending envelope older than LIFETIME_MS becomes a receipt on
 * load.
 */
package com.belretor.neonabyss2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class TapInvitationCache {
    /**
     * 300,000 ms, five minutes: the maximum age of a pending envelope and the lifetime of each
     * receipt.
     */
    public static final long LIFETIME_MS = 300_000L;

    private static final int MAX_RECEIPTS = 128;

    /**
     * read may return null or empty for no data; a false from write makes save throw
     * IllegalStateException.
     */
    public interface Storage {
        String read();
        boolean write(String value);
    }

    public static final class Envelope {
        public final String id;
        public final String serverId;
        public final long receivedAt;

        Envelope(String invitationId, String serverInvitationId, long receivedAtValue) {
            id = invitationId;
            serverId = serverInvitationId;
            receivedAt = receivedAtValue;
        }
    }

    private static final class State {
        /**
         * Every fresh State draws a new random generation, so empty or rejected stored text also
         * rotates the generation.
         */
        String generation = UUID.randomUUID().toString();
        Envelope pending;
        final List<Receipt> receipts = new ArrayList<>();
    }

    /**
     * An id that was finished, replaced or cleared, and the time until which receive refuses it.
     */
    private static final class Receipt {
        final String id;
        final long until;

        Receipt(String invitationId, long expiry) {
            id = invitationId;
            until = expiry;
        }
    }

    private final Storage storage;

    public TapInvitationCache(Storage storage) {
        this.storage = storage;
    }

    /**
     * Loading then saving persists the pruning of expired entries, or a new state and generation
     * when nothing valid was stored.
     */
    public synchronized String generation(long now) {
        State state = load(now);
        save(state);
        return state.generation;
    }

    public synchronized Envelope peek(long now) {
        State state = load(now);
        save(state);
        return state.pending;
    }

    public synchronized Envelope receive(
            String invitationId,
            String serverInvitationId,
            long receivedAt,
            String expectedGeneration,
            long now) {
        State state = load(now);
        String id = normalize(serverInvitationId);

        // Example with now 1,000,000: receivedAt 700,000 is exactly LIFETIME_MS old and refused,
        // 700,001 is accepted, and any receivedAt after now is refused.
        if (!state.generation.equals(expectedGeneration)
                || !validId(invitationId)
                || id == null
                || receivedAt < 0L
                || receivedAt > now
                || now - receivedAt >= LIFETIME_MS) {
            save(state);
            return null;
        }

        // An id with a live receipt is never accepted again, such as a redelivery of a finished
        // invitation.
        for (Receipt receipt : state.receipts) {
            if (receipt.id.equals(invitationId)) {
                save(state);
                return null;
            }
        }

        // Same id redelivered: returns the existing envelope unchanged only if the server id
        // matches too, otherwise null.
        if (state.pending != null && state.pending.id.equals(invitationId)) {
            save(state);
            return state.pending.serverId.equals(id) ? state.pending : null;
        }

        // A second delivery for the same server invitation merges into the pending one.
        if (state.pending != null && state.pending.serverId.equals(id)) {
            // The new id becomes a receipt while the envelope keeps its first id and the earlier
            // receivedAt; example: pending at 500 and a duplicate at 400 leave 400, so the merged
            // envelope expires no later than either.
            addReceipt(state, invitationId, now);
            state.pending = new Envelope(
                    state.pending.id, id, Math.min(state.pending.receivedAt, receivedAt));
        } else {
            // A different server invitation replaces the pending one, whose id becomes a receipt
            // so it cannot return.
            if (state.pending != null) {
                addReceipt(state, state.pending.id, now);
            }
            state.pending = new Envelope(invitationId, id, receivedAt);
        }

        save(state);
        return state.pending;
    }

    public synchronized boolean finish(String invitationId, long now) {
        State state = load(now);
        // Only the pending id can be finished; any other id returns false and only the pruning is
        // saved.
        boolean matched = state.pending != null && state.pending.id.equals(invitationId);
        if (matched) {
            addReceipt(state, invitationId, now);
            state.pending = null;
        }
        save(state);
        return matched;
    }

    public synchronized void clear(long now) {
        State state = load(now);
        if (state.pending != null) {
            addReceipt(state, state.pending.id, now);
        }
        state.pending = null;
        // Rotating the generation invalidates any token callers obtained before.
        state.generation = UUID.randomUUID().toString();
        save(state);
    }

    private State load(long now) {
        String raw = storage.read();
        if (raw == null || raw.isEmpty()) {
            return new State();
        }

        State state = new State();
        try {
            // Limit -1 keeps trailing empty strings, so the empty part after the final newline
            // survives and is skipped below.
            String[] lines = raw.split("\\n", -1);
            // The part limit is 4 + 128 = 132: version, generation, pending, 128 receipts and the
            // trailing empty part; text over 32,768 characters is rejected before any field is
            // read.
            if (raw.length() > 32 * 1024 || lines.length < 3 || !lines[0].equals("1")
                    || !validId(lines[1]) || lines.length > 4 + MAX_RECEIPTS) {
                throw new IllegalArgumentException();
            }
            state.generation = lines[1];

            if (!lines[2].isEmpty()) {
                String[] pending = lines[2].split("\\|", -1);
                if (pending.length != 3 || !validId(pending[0])
                        || normalize(pending[1]) == null) {
                    throw new IllegalArgumentException();
                }
                long receivedAt = Long.parseLong(pending[2]);
                // An expired or future-dated pending envelope is kept as a receipt rather than
                // dropped, so its id stays blocked.
                if (receivedAt < 0L || receivedAt > now || now - receivedAt >= LIFETIME_MS) {
                    addReceipt(state, pending[0], now);
                } else {
                    state.pending = new Envelope(pending[0], normalize(pending[1]), receivedAt);
                }
            }

            for (int i = 3; i < lines.length; i++) {
                if (lines[i].isEmpty()) {
                    continue;
                }
                String[] receipt = lines[i].split("\\|", -1);
                if (receipt.length != 2 || !validId(receipt[0])) {
                    throw new IllegalArgumentException();
                }
                long until = Long.parseLong(receipt[1]);
                // Keeps receipts that are unexpired and at most LIFETIME_MS ahead, discarding
                // until values too far in the future.
                if (until > now && until - now <= LIFETIME_MS) {
                    state.receipts.add(new Receipt(receipt[0], until));
                }
            }
            // Receipts are appended in order, so the front holds the oldest and is trimmed first.
            while (state.receipts.size() > MAX_RECEIPTS) {
                state.receipts.remove(0);
            }
        } catch (RuntimeException rejected) {
            return new State();
        }
        return state;
    }

    // Format: version line, generation line, pending "id|serverId|receivedAt" line, then one "id|until" line per receipt.
    private void save(State state) {
        StringBuilder builder = new StringBuilder("1\n").append(state.generation).append('\n');
        if (state.pending != null) {
            builder.append(state.pending.id)
                    .append('|')
                    .append(state.pending.serverId)
                    .append('|')
                    .append(state.pending.receivedAt);
        }
        builder.append('\n');
        for (Receipt receipt : state.receipts) {
            builder.append(receipt.id).append('|').append(receipt.until).append('\n');
        }

        String encoded = builder.toString();
        // Storage is written only when the text differs from what it holds, so calls that change
        // nothing do not write.
        if (!encoded.equals(storage.read()) && !storage.write(encoded)) {
            throw new IllegalStateException("Invitation cache commit failed");
        }
    }

    private static void addReceipt(State state, String invitationId, long now) {
        for (Receipt receipt : state.receipts) {
            if (receipt.id.equals(invitationId)) {
                return;
            }
        }
        // Evicts from the front so the list holds at most 128 after the add.
        while (state.receipts.size() >= MAX_RECEIPTS) {
            state.receipts.remove(0);
        }
        state.receipts.add(new Receipt(invitationId, now + LIFETIME_MS));
    }

    private static boolean validId(String value) {
        // Allows 1 to 128 ASCII letters, digits or hyphens, which also keeps the pipe and newline
        // separators out of stored text.
        return value != null && value.matches("[A-Za-z0-9-]{1,128}");
    }

    /**
     * Accepts exactly eight ASCII letters or digits and upper-cases them with Locale.ROOT, so
     * abcd1234 and ABCD1234 become the same server id regardless of device locale; anything else
     * yields null.
     */
    public static String normalize(String value) {
        if (value == null || value.length() != 8) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            boolean digit = character >= '0' && character <= '9';
            boolean upper = character >= 'A' && character <= 'Z';
            boolean lower = character >= 'a' && character <= 'z';
            if (!digit && !upper && !lower) {
                return null;
            }
        }
        return value.toUpperCase(Locale.ROOT);
    }
}
