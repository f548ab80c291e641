// Stand-in for the payment SDK's backend (wallets, legal, cards, merchant transactions and
// suggestions), which can't be had: a small local HTTP server holding its state in memory. It
// answers the endpoints the token manager (at.privatra.sdk.token.BCTokenManager) calls, and takes
// what the SDK's other parties would give it: the legal document (read at start from the JSON file
// named by the setting `standin.backend.legal`, by default stubs/standin/backend/legal.json, and
// replaced by PUT /legal), the suggestion banners (PUT /merchant-suggestion-banners) and cards
// onboarded with a card request token (POST /cards, as the onboarding page does). Every other
// answer is computed from what earlier requests gave it. Wallet-scoped calls name the wallet in
// the Privatra-Id header.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalBackend {

    private static final Pattern CARD_NFC = Pattern.compile("/cards/([^/]+)/nfc-onboarding");
    private static final Pattern TRANSACTION = Pattern.compile(".*/merchant/transactions/([^/]+)");
    private static final Pattern MERCHANT_TOKEN = Pattern.compile("/merchant-tokens/([^/]+)/(approve|cancel)");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private String legal;
    private String banners = "[]";
    private final Map<String, String> wallets = new HashMap<>();        // wallet -> firebase token
    private final Map<String, String> cardRequestTokens = new HashMap<>();     // token -> wallet
    private final Map<String, String> loyaltyClaimTokens = new HashMap<>();    // token -> wallet
    private final Map<String, Map<String, Object>> cards = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> transactions = new LinkedHashMap<>();

    private LocalBackend(int port) throws IOException {
        Path legalFile = Path.of(System.getProperty("standin.backend.legal", "stubs/standin/backend/legal.json"));
        legal = Files.exists(legalFile) ? Files.readString(legalFile) : null;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                Object[] answer;
                synchronized (this) {
                    try {
                        answer = handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                                exchange.getRequestHeaders().getFirst("Privatra-Id"));
                    } catch (RuntimeException e) { // e.g. a body that is not JSON
                        answer = error(400, String.valueOf(e.getMessage()));
                    }
                }
                byte[] bytes = (answer[1] instanceof String ? (String) answer[1] : gson.toJson(answer[1])).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
                exchange.getResponseBody().write(bytes);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the server on port (0 = any free port) of this machine. */
    public static LocalBackend start(int port) throws IOException {
        return new LocalBackend(port);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // Returns {status code, body (a JSON string or an object Gson writes)}.
    private Object[] handle(String method, String path, String body, String wallet) {
        Matcher m;
        if (path.equals("/legal")) {
            if (method.equals("PUT")) {
                legal = body;
                return answer(200, legal);
            }
            return legal == null ? error(404, "No legal information given yet") : answer(200, legal);
        }
        if (path.equals("/merchant-suggestion-banners")) {
            if (method.equals("PUT")) {
                banners = body;
            }
            return answer(200, banners);
        }
        Map<String, Object> in = body.isBlank() ? new HashMap<>() : gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
        if (method.equals("POST") && path.equals("/wallets")) {
            String id = UUID.randomUUID().toString();
            wallets.put(id, (String) in.get("firebase_token"));
            return answer(201, Map.of("privatra_id", id));
        }
        if (method.equals("POST") && path.endsWith("/merchant/transactions")) {
            return newTransaction(in);
        }
        if (method.equals("GET") && (m = TRANSACTION.matcher(path)).matches()) {
            Map<String, Object> transaction = transactions.get(m.group(1));
            return transaction == null ? error(404, "Unknown transaction")
                    : answer(200, Map.of("transaction_state", transaction.get("state")));
        }
        if (method.equals("POST") && path.equals("/cards")) {
            return onboardCard(in);
        }
        // Everything below belongs to a registered wallet.
        if (wallet == null || !wallets.containsKey(wallet)) {
            return error(401, "Unknown wallet");
        }
        if (method.equals("POST") && path.equals("/card-request-tokens")) {
            return answer(201, Map.of("token", newToken(cardRequestTokens, wallet)));
        }
        if (method.equals("POST") && path.equals("/loyalty-claim-tokens")) {
            return answer(201, Map.of("token", newToken(loyaltyClaimTokens, wallet)));
        }
        if (method.equals("GET") && path.equals("/cards")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> card : cards.values()) {
                if (wallet.equals(card.get("wallet"))) {
                    // The card's details go out as an escaped JSON string, as the real service sends them.
                    list.add(Map.of("card_id", card.get("card_id"), "nfc_state", card.get("nfc_state"),
                            "nfc_payment_supported", card.get("scheme_id") != null,
                            "card_details", gson.toJson(card.get("card_details"))));
                }
            }
            return answer(200, list);
        }
        if (method.equals("POST") && (m = CARD_NFC.matcher(path)).matches()) {
            Map<String, Object> card = cards.get(m.group(1));
            if (card == null || !wallet.equals(card.get("wallet"))) {
                return answer(200, Map.of("error_code", 404, "error_message", "Unknown card " + m.group(1)));
            }
            if (card.get("scheme_id") == null) {
                return answer(200, Map.of("error_code", 409, "error_message", "Card does not support NFC payment"));
            }
            card.put("nfc_state", "onboarding");
            return answer(200, Map.of("result", Map.of("scheme_id", card.get("scheme_id"),
                    "activation_token", UUID.randomUUID().toString())));
        }
        if (method.equals("GET") && path.equals("/merchant-suggestions")) {
            // One suggestion per merchant the wallet approved a transaction of, first approval first.
            Set<Object> names = new LinkedHashSet<>();
            for (Map<String, Object> transaction : transactions.values()) {
                Object name = ((Map<?, ?>) transaction.get("body")).get("merchant_name");
                if (wallet.equals(transaction.get("wallet")) && "approved".equals(transaction.get("state")) && name != null) {
                    names.add(name);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object name : names) {
                list.add(Map.of("merchant_name", name));
            }
            return answer(200, list);
        }
        if (method.equals("POST") && (m = MERCHANT_TOKEN.matcher(path)).matches()) {
            // The token is a transaction's check-in code; the wallet approves or cancels it once.
            for (Map<String, Object> transaction : transactions.values()) {
                if (transaction.get("check_in_code").equals(m.group(1))) {
                    if (!"pending".equals(transaction.get("state"))) {
                        return error(409, "Transaction already " + transaction.get("state"));
                    }
                    transaction.put("state", m.group(2).equals("approve") ? "approved" : "failed");
                    transaction.put("wallet", wallet);
                    return answer(200, Map.of("transaction_state", transaction.get("state")));
                }
            }
            return error(404, "Unknown merchant token");
        }
        return error(404, "No endpoint " + method + " " + path);
    }

    private Object[] newTransaction(Map<String, Object> in) {
        // Numbered in the order they are requested, so that a run can name the check-in code it approves.
        int number = transactions.size() + 1;
        String id = "tx-" + number;
        String checkInCode = "CHECKIN" + number;
        Map<String, Object> transaction = new HashMap<>(Map.of("state", "pending", "check_in_code", checkInCode, "body", in));
        transactions.put(id, transaction);
        Map<String, Object> out = new HashMap<>(Map.of("transaction_id", id, "check_in_code", checkInCode));
        Object callbackData = in.get("merchant_callback_data");
        if (callbackData != null) {
            out.put("merchant_callback_data", callbackData instanceof String ? callbackData : gson.toJson(callbackData));
        }
        return answer(201, out);
    }

    // What the onboarding page does: a card request token (used once) onboards a card for its wallet.
    private Object[] onboardCard(Map<String, Object> in) {
        String wallet = cardRequestTokens.remove(String.valueOf(in.get("card_request_token")));
        if (wallet == null) {
            return error(400, "Unknown card request token");
        }
        String id = UUID.randomUUID().toString();
        Map<String, Object> card = new HashMap<>();
        card.put("card_id", id);
        card.put("wallet", wallet);
        card.put("nfc_state", "setup");
        card.put("scheme_id", in.get("scheme_id"));
        card.put("card_details", in.getOrDefault("card_details", Map.of()));
        cards.put(id, card);
        return answer(201, Map.of("card_id", id));
    }

    private static String newToken(Map<String, String> tokens, String wallet) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, wallet);
        return token;
    }

    private static Object[] answer(int code, Object body) {
        return new Object[]{code, body};
    }

    private static Object[] error(int code, String message) {
        return answer(code, Map.of("error_message", message));
    }
}
