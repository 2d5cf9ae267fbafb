/*
 * Stand-in for the member's person-info services: common passengers and invoice titles, kept in
 * memory per member (or guest), who is known by the ticket in the request head ("auth"). Created by
 * SignIn; answers POST /sotp/{code} like the other business services:
 *   95006101 passengers          queryConditionPairList PageIndex (from 1), PageSize
 *                                -> passengerCount, commonPassengerInfoGetItemList (one page)
 *   95006201 save a passenger    id 0 adds, id > 0 updates, isDelete 1 deletes; the ID cards of
 *                                memberUserIDCardInfoSavRetList are set by type (isDelete 1 removes
 *                                one), the frequent-flyer cards by airline (an empty number removes
 *                                one) -> commonPassengerInfoBackItemModel (the passenger as saved)
 *   95008101 invoice titles      -> invoiceTitleList [{inforID, title}], newest first
 *   95008201 save an invoice title operateType Add/Update/Delete, invoiceModel {inforID, title} -> inforID
 * Errors: 2001 no valid ticket, 1 unknown id or missing name/title.
 * Test-facing: passengerNames(uid), invoiceTitles(uid); addPassenger(uid, nameCN) and
 * addInvoiceTitle(uid, title) put data in place as another device would.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonInfo {

    /** The passenger fields a save sends and a list returns under the same names. */
    private static final String[] PASSENGER_FIELDS = {
            "passengerType", "nameCN", "eNFirstName", "eNMiddleName", "eNLastName", "birthday", "gender",
            "nationality", "mobilePhone", "contactTel", "contactEmail", "mobilePhoneHK", "mobilePhoneForeign",
            "birthPlace"};

    /** One common passenger of a member. */
    private static class Passenger {
        final int id;
        final JSONObject fields = new JSONObject(true);
        final Map<String, JSONObject> idCards = new LinkedHashMap<String, JSONObject>();
        final Map<String, JSONObject> ffpCards = new LinkedHashMap<String, JSONObject>();

        Passenger(int id) {
            this.id = id;
        }

        /** The passenger as a list item ("Get") or a save answer ("Back"). */
        JSONObject toJson(String kind) {
            JSONObject json = new JSONObject(true);
            json.put("id", id);
            json.putAll(fields);
            json.put("memberUserIDCardInfo" + kind + "List", new JSONArray(new ArrayList<Object>(idCards.values())));
            json.put("memberUserFFPInfo" + kind + "List", new JSONArray(new ArrayList<Object>(ffpCards.values())));
            return json;
        }
    }

    private final Accounts accounts;
    private final Map<String, Map<Integer, Passenger>> passengers = new HashMap<String, Map<Integer, Passenger>>();
    private final Map<String, Map<Integer, String>> invoiceTitles = new HashMap<String, Map<Integer, String>>();
    private int lastId;

    PersonInfo(StandInServer server) {
        this.accounts = server.accounts;
        for (final String code : new String[] {"95006101", "95006201", "95008101", "95008201"}) {
            server.route("/sotp/" + code, new StandInServer.Route() {
                @Override
                public StandInServer.Reply answer(StandInServer.Request request) {
                    JSONObject root = JSON.parseObject(request.body);
                    JSONObject head = root.getJSONObject("head");
                    JSONObject body = root.getJSONObject("body");
                    return StandInServer.Reply.json(serve(code, head == null ? null : head.getString("auth"),
                            body == null ? new JSONObject() : body).toJSONString());
                }
            });
        }
    }

    // ---------------------------------------------------------------- test-facing

    /** The Chinese (else English) names of a member's passengers, in the order they were added. */
    public synchronized List<String> passengerNames(String uid) {
        List<String> names = new ArrayList<String>();
        Map<Integer, Passenger> list = passengers.get(uid);
        if (list != null) {
            for (Passenger p : list.values()) {
                String cn = p.fields.getString("nameCN");
                names.add(cn != null && !cn.isEmpty() ? cn
                        : p.fields.getString("eNFirstName") + " " + p.fields.getString("eNLastName"));
            }
        }
        return names;
    }

    /** Adds a passenger with a Chinese name to a member's list, as a save from another device would. */
    public synchronized void addPassenger(String uid, String nameCN) {
        Passenger passenger = new Passenger(++lastId);
        for (String field : PASSENGER_FIELDS) {
            passenger.fields.put(field, "");
        }
        passenger.fields.put("nameCN", nameCN);
        passengersOf(uid).put(passenger.id, passenger);
    }

    /** Adds an invoice title to a member's titles, as a save from another device would. */
    public synchronized void addInvoiceTitle(String uid, String title) {
        titlesOf(uid).put(++lastId, title);
    }

    /** A member's invoice titles, newest first. */
    public synchronized List<String> invoiceTitles(String uid) {
        List<String> titles = new ArrayList<String>(titlesOf(uid).values());
        Collections.reverse(titles);
        return titles;
    }

    // ---------------------------------------------------------------- services

    private synchronized JSONObject serve(String code, String ticket, JSONObject body) {
        String owner = accounts.idOfTicket(ticket);
        if (owner == null) {
            return result(SignIn.TICKET_UNKNOWN, "请先登录");
        }
        switch (code) {
            case "95006101":
                return passengerList(owner, body);
            case "95006201":
                return savePassenger(owner, body);
            case "95008101":
                return invoiceTitleList(owner);
            default:
                return saveInvoiceTitle(owner, body);
        }
    }

    private JSONObject passengerList(String owner, JSONObject body) {
        int pageIndex = Math.max(1, condition(body, "PageIndex", 1));
        int pageSize = Math.max(1, condition(body, "PageSize", 20));
        List<Passenger> all = new ArrayList<Passenger>(passengersOf(owner).values());
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < all.size() && i < pageIndex * pageSize; i++) {
            page.add(all.get(i).toJson("Get"));
        }
        JSONObject reply = result(0, "");
        reply.put("passengerCount", all.size());
        reply.put("commonPassengerInfoGetItemList", page);
        return reply;
    }

    private JSONObject savePassenger(String owner, JSONObject body) {
        Map<Integer, Passenger> list = passengersOf(owner);
        int id = body.getIntValue("id");
        if (body.getIntValue("isDelete") == 1) {
            Passenger removed = list.remove(id);
            if (removed == null) {
                return result(1, "常用旅客不存在");
            }
            JSONObject reply = result(0, "删除成功");
            reply.put("commonPassengerInfoBackItemModel", removed.toJson("Back"));
            return reply;
        }
        if (text(body, "nameCN").isEmpty() && (text(body, "eNFirstName").isEmpty() || text(body, "eNLastName").isEmpty())) {
            return result(1, "请填写中文姓名或英文姓名");
        }
        Passenger passenger = id > 0 ? list.get(id) : new Passenger(++lastId);
        if (passenger == null) {
            return result(1, "常用旅客不存在");
        }
        for (String field : PASSENGER_FIELDS) {
            passenger.fields.put(field, text(body, field));
        }
        JSONArray cards = body.getJSONArray("memberUserIDCardInfoSavRetList");
        for (int i = 0; cards != null && i < cards.size(); i++) {
            JSONObject card = cards.getJSONObject(i);
            String type = text(card, "iDCardType");
            if (card.getIntValue("isDelete") == 1) {
                passenger.idCards.remove(type);
            } else {
                JSONObject saved = new JSONObject(true);
                saved.put("iDCardType", type);
                saved.put("iDCardNo", text(card, "iDCardNo"));
                saved.put("iDCardTimelimit", text(card, "iDCardTimelimit"));
                saved.put("passportType", text(card, "passportType"));
                passenger.idCards.put(type, saved);
            }
        }
        JSONArray ffps = body.getJSONArray("memberUserFFPInfoSavRetList");
        for (int i = 0; ffps != null && i < ffps.size(); i++) {
            JSONObject ffp = ffps.getJSONObject(i);
            String airline = text(ffp, "airline");
            if (text(ffp, "fFPNO").isEmpty()) {
                passenger.ffpCards.remove(airline);
            } else {
                JSONObject saved = new JSONObject(true);
                saved.put("airline", airline);
                saved.put("fFPNO", text(ffp, "fFPNO"));
                passenger.ffpCards.put(airline, saved);
            }
        }
        list.put(passenger.id, passenger);
        JSONObject reply = result(0, "保存成功");
        reply.put("commonPassengerInfoBackItemModel", passenger.toJson("Back"));
        return reply;
    }

    private JSONObject invoiceTitleList(String owner) {
        JSONArray list = new JSONArray();
        List<Map.Entry<Integer, String>> entries = new ArrayList<Map.Entry<Integer, String>>(titlesOf(owner).entrySet());
        for (int i = entries.size() - 1; i >= 0; i--) {
            JSONObject item = new JSONObject(true);
            item.put("inforID", entries.get(i).getKey());
            item.put("title", entries.get(i).getValue());
            list.add(item);
        }
        JSONObject reply = result(0, "");
        reply.put("invoiceTitleList", list);
        return reply;
    }

    private JSONObject saveInvoiceTitle(String owner, JSONObject body) {
        Map<Integer, String> titles = titlesOf(owner);
        String operation = text(body, "operateType");
        JSONObject invoice = body.getJSONObject("invoiceModel");
        int id = invoice == null ? 0 : invoice.getIntValue("inforID");
        String title = text(invoice, "title");
        if (!"Delete".equals(operation) && title.isEmpty()) {
            return result(1, "请填写发票抬头");
        }
        if ("Add".equals(operation)) {
            id = ++lastId;
            titles.put(id, title);
        } else if (!titles.containsKey(id)) {
            return result(1, "发票抬头不存在");
        } else if ("Delete".equals(operation)) {
            titles.remove(id);
        } else {
            titles.put(id, title);
        }
        JSONObject reply = result(0, "保存成功");
        reply.put("inforID", id);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private Map<Integer, Passenger> passengersOf(String owner) {
        Map<Integer, Passenger> list = passengers.get(owner);
        if (list == null) {
            list = new LinkedHashMap<Integer, Passenger>();
            passengers.put(owner, list);
        }
        return list;
    }

    private Map<Integer, String> titlesOf(String owner) {
        Map<Integer, String> titles = invoiceTitles.get(owner);
        if (titles == null) {
            titles = new LinkedHashMap<Integer, String>();
            invoiceTitles.put(owner, titles);
        }
        return titles;
    }

    /** A number from queryConditionPairList [{key, value}], or the default. */
    private static int condition(JSONObject body, String key, int defaultValue) {
        JSONArray pairs = body.getJSONArray("queryConditionPairList");
        for (int i = 0; pairs != null && i < pairs.size(); i++) {
            JSONObject pair = pairs.getJSONObject(i);
            if (key.equals(pair.getString("key"))) {
                try {
                    return Integer.parseInt(text(pair, "value"));
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    private static JSONObject result(int code, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", code);
        reply.put("resultMessage", message);
        return reply;
    }

    private static String text(JSONObject json, String key) {
        String value = json == null ? null : json.getString(key);
        return value == null ? "" : value.trim();
    }
}
