/* The ixty API's answers for the stand-in server (https://api.ixty.io), in the shapes of ixty.internal.RestAPI. The
   purchases logged to an install are kept, and its SKU reads are computed from them and from the SKUs the request
   names: the suggested SKUs are the named ones (none named: the ones the install bought), the most bought first;
   all SKUs maps each of them to its price tier, the number of times the install bought it. The other calls (the
   install, its sessions, the purchase itself) are answered with an empty object. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Request;

final class IxtyApi {

    private static final Pattern PURCHASES = Pattern.compile("/installs/([^/]+)/purchases");
    private static final Pattern SKUS = Pattern.compile("/installs/([^/]+)/skus(/suggested)?");

    /** Install guid to SKU to the times it was bought, in the order first bought. */
    private final Map<String, Map<String, Integer>> bought = new HashMap<>();

    synchronized String answer(Request request) {
        Matcher purchase = PURCHASES.matcher(request.path);
        if (request.method.equals("POST") && purchase.matches()) {
            String sku = JsonParser.parseString(request.bodyText()).getAsJsonObject().get("sku").getAsString();
            bought.computeIfAbsent(purchase.group(1), install -> new LinkedHashMap<>()).merge(sku, 1, Integer::sum);
        }
        Matcher skus = SKUS.matcher(request.path);
        if (!request.method.equals("GET") || !skus.matches()) {
            return "{}";
        }
        Map<String, Integer> times = bought.getOrDefault(skus.group(1), Collections.emptyMap());
        List<String> named = request.params("sku");
        List<String> chosen = new ArrayList<>(named.isEmpty() ? times.keySet() : named);
        JsonObject answer = new JsonObject();
        if (skus.group(2) == null) {
            for (String sku : chosen) {
                answer.addProperty(sku, String.valueOf(times.getOrDefault(sku, 0)));
            }
        } else {
            chosen.sort(Comparator.comparing(sku -> -times.getOrDefault(sku, 0)));
            for (int i = 0; i < chosen.size(); i++) {
                answer.addProperty(String.format(Locale.US, "%03d", i + 1), chosen.get(i));
            }
        }
        return answer.toString();
    }

    synchronized void clear() {
        bought.clear();
    }
}
