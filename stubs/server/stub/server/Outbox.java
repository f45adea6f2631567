package stub.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SMS and mail gateway the server sends verification codes through: a code sent to
 * a phone number or an address waits here, the newest one per receiver, as a phone's inbox would
 * hold it; the person (a test, or the runner's user) reads it with lastCode.
 */
public final class Outbox {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private Outbox() {
    }

    /** Sends a new six-digit code to the receiver and returns it. */
    static String send(String receiver) {
        String code = String.format("%06d", Store.randomInt(1_000_000));
        CODES.put(receiver, code);
        return code;
    }

    /** True once for the code last sent to the receiver: a code is good for one use. */
    static boolean use(String receiver, String code) {
        return receiver != null && code != null && CODES.remove(receiver, code.trim());
    }

    /** The newest code sent to a phone number or an address, or null. */
    public static String lastCode(String receiver) {
        return CODES.get(receiver);
    }
}
