// Stand-in server (not the app's real servers): the store front (urn:elvavo:rpc node "store"):
// catalogue, checkout, claim (paid items only with a receipt signed by the configured store key),
// apply, cancel, fail and the user's applyings; gifts notify both ends.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StoreRpc {

    private final Management management;
    private final Store store;
    private final XmppServer xmpp;

    StoreRpc(Management management, Store store, XmppServer xmpp) {
        this.management = management;
        this.store = store;
        this.xmpp = xmpp;
    }

    Map<String, Object> handle(Store.Account me, Map<String, Object> req) throws Management.Refused {
        String type = String.valueOf(Json.str(req, "@type"));
        switch (type) {
            case "GetCategoriesRequest":
                return Json.obj("@type", "GetCategoriesResponse", "categories", new ArrayList<>(store.storeCategories.values()));
            case "GetItemsRequest": {
                String category = Json.str(req, "category");
                List<Object> all = new ArrayList<>();
                for (Map<String, Object> item : store.storeItems.values()) {
                    if (category == null || Json.list(item, "categories").contains(category)) {
                        all.add(item);
                    }
                }
                int first = (int) Json.num(req, "first", 0);
                int max = (int) Json.num(req, "max", all.size());
                List<Object> page = all.subList(Math.min(first, all.size()), Math.min(all.size(), first + Math.max(0, max)));
                return Json.obj("@type", "GetItemsResponse", "first", (long) first, "max", (long) max,
                        "total", (long) all.size(), "items", new ArrayList<>(page));
            }
            case "GetItemDetailsRequest":
                return Json.obj("@type", "GetItemDetailsResponse", "item", item(Json.str(req, "identifier")));
            case "CheckoutRequest": {
                Map<String, Object> item = item(Json.str(req, "item"));
                boolean free = Json.bool(item, "freeItem");
                String payment = Json.str(req, "paymentType");
                if ("Free".equals(payment) && !free) {
                    throw new Management.Refused(403, 403, "forbidden", "this item is not free");
                }
                Store.Transaction t = new Store.Transaction();
                t.id = "T" + Store.token(14);
                t.buyer = me.jid;
                t.item = Json.str(item, "identifier");
                t.paymentType = payment;
                t.created = System.currentTimeMillis();
                String beneficiary = Json.str(req, "beneficiaryName");
                if (beneficiary != null && !beneficiary.isEmpty()) {
                    Store.Account b = store.account(beneficiary);
                    if (b == null) {
                        throw new Management.Refused(404, 404, "item-not-found", "no such beneficiary");
                    }
                    t.beneficiary = b.jid;
                }
                store.transactions.put(t.id, t);
                return Json.obj("@type", "CheckoutResponse", "transactionId", t.id);
            }
            case "ClaimRequest": {
                Store.Transaction t = transaction(me, Json.str(req, "transactionId"), true);
                Map<String, Object> item = item(t.item);
                if (!"CLAIMED".equals(t.state) && !"APPLIED".equals(t.state)) {
                    if (!"CHECKED_OUT".equals(t.state)) {
                        throw new Management.Refused(409, 409, "conflict", "transaction is " + t.state);
                    }
                    if (!Json.bool(item, "freeItem")) {
                        Map<String, Object> attrs = Json.map(req, "attributes");
                        String receipt = Json.str(attrs, "receipt");
                        if (!management.receiptValid(receipt, Json.str(attrs, "signature")) || !receiptMatches(receipt, t)) {
                            throw new Management.Refused(402, 402, "payment-required", "the payment cannot be verified");
                        }
                    }
                    claim(t, item);
                }
                return Json.obj("@type", "ClaimResponse", "applying", applying(t, item));
            }
            case "ApplyRequest": {
                Store.Transaction t = applyOne(me, Json.str(req, "transactionId"));
                return Json.obj("@type", "ApplyResponse", "applying", applying(t, item(t.item)));
            }
            case "BulkApplyRequest": {
                List<Object> applyings = new ArrayList<>();
                for (Object id : Json.list(req, "transactionIds")) {
                    Store.Transaction t = applyOne(me, String.valueOf(id));
                    applyings.add(applying(t, item(t.item)));
                }
                return Json.obj("@type", "BulkApplyResponse", "applyings", applyings);
            }
            case "CancelRequest":
            case "FailRequest": {
                Store.Transaction t = transaction(me, Json.str(req, "transactionId"), true);
                if ("CHECKED_OUT".equals(t.state)) {
                    t.state = "CancelRequest".equals(type) ? "CANCELLED" : "FAILED";
                }
                return Json.obj("@type", type.replace("Request", "Response"));
            }
            case "GetMyApplyingsRequest": {
                List<Object> applyings = new ArrayList<>();
                for (Store.Transaction t : store.transactions.values()) {
                    String owner = t.beneficiary != null ? t.beneficiary : t.buyer;
                    if (owner.equals(me.jid) && ("CLAIMED".equals(t.state) || "APPLIED".equals(t.state))) {
                        applyings.add(applying(t, item(t.item)));
                    }
                }
                return Json.obj("@type", "GetMyApplyingsResponse", "applyings", applyings);
            }
            default:
                throw new Management.Refused(501, 501, "feature-not-implemented", "no such request: " + type);
        }
    }

    /** The receipt names this transaction (developer payload) and the item bought. */
    private static boolean receiptMatches(String receipt, Store.Transaction t) {
        try {
            Map<String, Object> r = Json.parseObject(receipt);
            return t.id.equals(Json.str(r, "developerPayload")) && t.item.equals(Json.str(r, "productId"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void claim(Store.Transaction t, Map<String, Object> item) {
        t.state = "CLAIMED";
        t.downloadToken = Store.token(24);
        String owner = t.beneficiary != null ? t.beneficiary : t.buyer;
        if ("credit".equals(Json.str(item, "product"))) {
            Store.Account a = store.account(owner);
            if (a != null) {
                a.credit += Json.num(item, "amount", 0);
            }
        }
        if (t.beneficiary != null) {
            Store.Account buyer = store.account(t.buyer);
            String name = buyer == null ? t.buyer : buyer.profile.getOrDefault("com.elvavo.user.profile.name", buyer.phone);
            String icon = Json.str(item, "icon");
            xmpp.notify(t.buyer, t.beneficiary, "c.m.n.s.g.r", name, XmppServer.attrs("name", name, "item", t.item, "icon", icon,
                    "applying", Json.write(applying(t, item))));
            xmpp.notify(t.beneficiary, t.buyer, "c.m.n.s.g.s", name, XmppServer.attrs("name", t.beneficiary, "item", t.item, "icon", icon));
        }
    }

    private Store.Transaction applyOne(Store.Account me, String id) throws Management.Refused {
        Store.Transaction t = transaction(me, id, false);
        if (!"CLAIMED".equals(t.state) && !"APPLIED".equals(t.state)) {
            throw new Management.Refused(409, 409, "conflict", "transaction is " + t.state);
        }
        t.state = "APPLIED";
        return t;
    }

    /** A transaction of this user: as buyer (buyerOnly), or as its owner (beneficiary, or buyer of no gift). */
    private Store.Transaction transaction(Store.Account me, String id, boolean buyerOnly) throws Management.Refused {
        Store.Transaction t = id == null ? null : store.transactions.get(id);
        String owner = t == null ? null : (t.beneficiary != null ? t.beneficiary : t.buyer);
        if (t == null || !(buyerOnly ? t.buyer : owner).equals(me.jid)) {
            throw new Management.Refused(404, 404, "item-not-found", "no such transaction");
        }
        return t;
    }

    private Map<String, Object> item(String id) throws Management.Refused {
        Map<String, Object> item = id == null ? null : store.storeItems.get(id);
        if (item == null) {
            throw new Management.Refused(404, 404, "item-not-found", "no such item: " + id);
        }
        return item;
    }

    private Map<String, Object> applying(Store.Transaction t, Map<String, Object> item) {
        Map<String, Object> attrs = Json.obj("download", "/store/download/" + t.id, "downloadToken", t.downloadToken);
        return Json.obj("transactionId", t.id, "item", t.item, "consumable", Json.bool(item, "consumable"),
                "product", item.get("product"), "name", item.get("name"), "icon", item.get("icon"),
                "categories", item.get("categories"), "purchaseTimestamp", Store.iso(t.created), "attributes", attrs);
    }
}
