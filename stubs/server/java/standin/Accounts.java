/*
 * Stand-in for the sign-in service's user table, shared by the business (sign-in) stand-in and the
 * IM stand-in: members with account, password, mobile and uid, and the login tickets issued to them.
 */
package standin;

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

    public Accounts() {
        add("M00000001", "advisor", "secret123", "13800000001", "Advisor One");
        add("M00000002", "customer", "secret456", "13800000002", "Customer Two");
    }

    public User add(String uid, String account, String password, String mobile, String name) {
        User user = new User(uid, account, password, mobile, name);
        byUid.put(uid, user);
        return user;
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
        String ticket = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tickets.put(ticket, user.uid);
        return ticket;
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
