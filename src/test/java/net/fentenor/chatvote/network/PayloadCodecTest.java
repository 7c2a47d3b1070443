/*
 * Checks each network payload's StreamCodec without a running game. A payload is encoded into a
 * fresh FriendlyByteBuf and decoded again, and the result must equal the original record with
 * every byte consumed. Strings or counts over the limits must throw, either when encoding or when
 * decoding hand-built buffers.
 */
package net.fentenor.chatvote.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fentenor.chatvote.ServerConfig.PermissionLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static final UUID A = UUID.randomUUID();
    private static final UUID B = UUID.randomUUID();

    private static <T> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        // A leftover byte would mean decode read less than encode wrote, so fields would be out of
        // step.
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    private static <T> void same(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        assertEquals(payload, roundTrip(codec, payload));
    }

    @Test
    void payloadsRoundTrip() {
        // The Cyrillic question covers multi-byte UTF-8. A 256-character question is at the limit
        // and must still pass, along with an empty option list.
        same(CreatePollPayload.STREAM_CODEC, new CreatePollPayload("Вопрос?", List.of("a", "b b"), 1, 200, 59, false));
        same(CreatePollPayload.STREAM_CODEC, new CreatePollPayload("q".repeat(256), List.of(), 0, 0, 0, true));
        same(VotePayload.STREAM_CODEC, new VotePayload(A, 3, "Alex"));
        // An empty voter name comes back as null, so that case is compared by hand rather than
        // with same.
        assertEquals(new VotePayload(A, 1, null), roundTrip(VotePayload.STREAM_CODEC, new VotePayload(A, 1, "")));
        // A player vote carries a name map and no option votes. The second case shows that a null
        // name map also survives.
        same(PollDetailsPayload.STREAM_CODEC, new PollDetailsPayload(A, "123a-1", "Who?", List.of(), B, "Dev",
                Map.of(), 5L, true, Map.of(A, "Alex", B, "Dev")));
        same(PollDetailsPayload.STREAM_CODEC, new PollDetailsPayload(A, "123a-2", "Q", List.of("x", "y"), B, "Dev",
                Map.of(A, 1, B, 0), 0L, false, null));
        same(PollListPayload.STREAM_CODEC, new PollListPayload(List.of(
                new PollListPayload.PollEntry(A, "1a-1", "Q", B, "Dev", 2, 9L, false, 7L),
                new PollListPayload.PollEntry(B, "2b-2", "W", A, "Alex", 0, 0L, true, 8L)), true));
        same(OfflinePollsPayload.STREAM_CODEC, new OfflinePollsPayload(List.of(new OfflinePollsPayload.PollEntry("1a-1", "Q", 9L, true))));
        same(SettingsPayload.STREAM_CODEC, new SettingsPayload(PermissionLevel.TRUSTED, PermissionLevel.EVERYONE, "Alex Bob"));
        same(PlayerListPayload.STREAM_CODEC, new PlayerListPayload(List.of("Alex", "Dev")));
    }

    private static <T> void refused(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        assertThrows(RuntimeException.class, () -> codec.encode(new FriendlyByteBuf(), payload));
    }

    @Test
    void lengthLimitsRefused() {
        // Each case is one over its limit: question 257 > 256, option 65 > 64, name 65 > 64,
        // trusted list 257 > 256.
        refused(CreatePollPayload.STREAM_CODEC, new CreatePollPayload("q".repeat(257), List.of("a", "b"), 0, 0, 1, false));
        refused(CreatePollPayload.STREAM_CODEC, new CreatePollPayload("q", List.of("o".repeat(65), "b"), 0, 0, 1, false));
        refused(VotePayload.STREAM_CODEC, new VotePayload(A, 0, "n".repeat(65)));
        refused(SettingsPayload.STREAM_CODEC, new SettingsPayload(PermissionLevel.ADMINS, PermissionLevel.ADMINS, "t".repeat(257)));

        // writeUtf with a 300 limit goes around the payload encoder, so only the decoder's own
        // limit can reject the question.
        FriendlyByteBuf forged = new FriendlyByteBuf().writeUtf("q".repeat(300), 300);
        assertThrows(RuntimeException.class, () -> CreatePollPayload.STREAM_CODEC.decode(forged));
        // A count of Integer.MAX_VALUE must throw rather than be trusted as a list size.
        FriendlyByteBuf huge = new FriendlyByteBuf().writeVarInt(Integer.MAX_VALUE);
        assertThrows(RuntimeException.class, () -> PlayerListPayload.STREAM_CODEC.decode(huge));
    }
}
