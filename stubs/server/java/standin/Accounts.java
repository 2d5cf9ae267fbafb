/*
 * Stand-in for the sign-in service's user table, shared by the business (sign-in) stand-in and the
 * IM stand-in: members with account, password, mobile and uid, and the login tickets issued to them.
 * Non-members (guests) get a stable id per device (or per mobile, for order look-ups) and tickets too;
 * byTicket answers members only, idOfTicket members and guests. Tickets of a member whose password
 * changed are retired: unknown from then on, but remembered as retired.
 */
package standin;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    public static class User {
        public final String uid;
        public final String account;
        public volatile String password;
        public final String mobile;
        public final String name;

        User(String uid, String account, String password, String mobile, String name) {
            this.uid = uid;
            this.account = account;
            this.password = password;
            this.mobile = mobile;
            this.name = name;
        }
    }

    private final Map<String, User> byUid = new ConcurrentHashMap<String, User>();
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> retiredTickets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> guests = new ConcurrentHashMap<String, String>();
    private int lastNumber = 2;

    public Accounts() {
        add("M00000001", "advisor", "secret123", "13800000001", "Advisor One");
        add("M00000002", "customer", "secret456", "13800000002", "Customer Two");
    }

    public User add(String uid, String account, String password, String mobile, String name) {
        User user = new User(uid, account, password, mobile, name);
        byUid.put(uid, user);
        return user;
    }

    /** A new member with the next free uid; the account name is the mobile when none is given. */
    public synchronized User register(String account, String password, String mobile, String name) {
        String uid;
        do {
            lastNumber++;
            uid = String.format("M%08d", lastNumber);
        } while (byUid.containsKey(uid));
        String login = account == null || account.isEmpty() ? mobile : account;
        return add(uid, login, password, mobile, name == null || name.isEmpty() ? login : name);
    }

    /** The member whose bound mobile is {@code mobile}, or null. */
    public User byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (User u : byUid.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The member whose uid, account or mobile is {@code id}, or null. */
    public User find(String id) {
        if (id == null) {
            return null;
        }
        for (User u : byUid.values()) {
            if (id.equals(u.uid) || id.equalsIgnoreCase(u.account) || id.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The member if the password is right, else null. */
    public User check(String id, String password) {
        User u = find(id);
        return u != null && u.password.equals(password) ? u : null;
    }

    public String issueTicket(User user) {
        return issueTicket(user.uid);
    }

    /** A new ticket for a member's uid or a guest id. */
    public String issueTicket(String id) {
        String ticket = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tickets.put(ticket, id);
        return ticket;
    }

    /** The uid or guest id a live ticket was issued to, or null. */
    public String idOfTicket(String ticket) {
        return ticket == null ? null : tickets.get(ticket);
    }

    /** The guest id of a device (or other key such as a mobile), the same on every call. */
    public synchronized String guestId(String key) {
        String k = key == null || key.isEmpty() ? UUID.randomUUID().toString() : key;
        String id = guests.get(k);
        if (id == null) {
            id = String.format("G%08d", guests.size() + 1);
            guests.put(k, id);
        }
        return id;
    }

    /**
     * Sets a member's password and retires every ticket of the member except {@code keepTicket}
     * (may be null): the member's other logins must sign in again.
     */
    public void changePassword(User user, String password, String keepTicket) {
        user.password = password;
        for (Iterator<Map.Entry<String, String>> it = tickets.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(user.uid) && !e.getKey().equals(keepTicket)) {
                retiredTickets.put(e.getKey(), e.getValue());
                it.remove();
            }
        }
    }

    /** Whether the ticket was retired by a password change. */
    public boolean isRetired(String ticket) {
        return ticket != null && retiredTickets.containsKey(ticket);
    }

    /** The member a ticket was issued to, or null for an unknown or revoked ticket. */
    public User byTicket(String ticket) {
        String uid = ticket == null ? null : tickets.get(ticket);
        return uid == null ? null : byUid.get(uid);
    }

    public void revoke(String ticket) {
        if (ticket != null) {
            tickets.remove(ticket);
        }
    }
}
