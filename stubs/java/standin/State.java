// The memory of the stand-in for the broker's backend (which can't be had): users, MT4 accounts,
// prices, alerts and every request received, seeded from stubs/data/seed.txt at start.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class State {

    static class User {
        String login, password, first, last, email, address, country, phone;
    }

    static class Account {
        String number, password, owner;
        double balance, equity, margin;

        double level() {
            return margin == 0 ? Double.POSITIVE_INFINITY : equity / margin * 100;
        }

        double free() {
            return equity - margin;
        }
    }

    static class Quote {
        String symbol;
        int decimals;
        double open, bid, spread, low, high;
        boolean up; // the bid rose in the last step
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Account> accounts = new TreeMap<>();
    final Map<String, Quote> quotes = new LinkedHashMap<>();
    final List<String[]> sessions = new ArrayList<>();
    // Lower-case currency code -> its event templates, in seed order.
    final Map<String, List<String[]>> events = new LinkedHashMap<>();
    final List<String[]> seminars = new ArrayList<>(); // {yyyy-MM-dd HH:mm (UTC), title, location, level, bullets 1..5}
    final List<String[]> mails = new ArrayList<>();
    final List<String[]> forms = new ArrayList<>();
    final List<String[]> reports = new ArrayList<>();
    // Device token -> its alerts, each {id, symbol, condition, value}.
    final Map<String, List<String[]>> alerts = new LinkedHashMap<>();
    int lastAlertId;
    // Every deposit, withdrawal, advice, live, recommend, meet-us, demo, forgot and upload request.
    final List<Map<String, String>> requests = new ArrayList<>();
    final List<byte[]> uploads = new ArrayList<>();
    final Random random = new Random();

    State(File seed) throws IOException {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            String[] rest = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "user":
                    User u = new User();
                    u.login = f[1];
                    u.password = f[2];
                    u.first = f[3];
                    u.last = f[4];
                    u.email = f[5];
                    u.address = f[6];
                    u.country = f[7];
                    u.phone = f[8];
                    users.put(u.login, u);
                    break;
                case "mt4":
                    Account a = new Account();
                    a.number = f[1];
                    a.password = f[2];
                    a.owner = f[3].equals("-") ? null : f[3];
                    a.balance = Double.parseDouble(f[4]);
                    a.equity = Double.parseDouble(f[5]);
                    a.margin = Double.parseDouble(f[6]);
                    accounts.put(a.number, a);
                    break;
                case "quote":
                    Quote q = new Quote();
                    q.symbol = f[1];
                    q.decimals = f[2].length() - f[2].indexOf('.') - 1;
                    q.open = q.bid = Double.parseDouble(f[2]);
                    q.spread = Double.parseDouble(f[3]);
                    q.low = q.bid * 0.998;
                    q.high = q.bid * 1.002;
                    quotes.put(q.symbol, q);
                    break;
                case "session":
                    sessions.add(rest);
                    break;
                case "event":
                    String category = f[1].toLowerCase();
                    if (!events.containsKey(category)) {
                        events.put(category, new ArrayList<String[]>());
                    }
                    events.get(category).add(rest);
                    break;
                case "seminar":
                    LocalDateTime at = today.plusDays(Integer.parseInt(f[1])).atTime(LocalTime.parse(f[2]));
                    String[] s = Arrays.copyOfRange(f, 2, f.length);
                    s[0] = at.toString().replace('T', ' ');
                    seminars.add(s);
                    break;
                case "mail":
                    mails.add(rest);
                    break;
                case "form":
                    forms.add(rest);
                    break;
                case "report":
                    reports.add(rest);
                    break;
                default:
                    throw new IOException("Unknown seed record: " + line);
            }
        }
    }

    /** Moves every price one random step (at least one pip). */
    void walkQuotes() {
        for (Quote q : quotes.values()) {
            double pip = Math.pow(10, -q.decimals);
            double step = Math.round(random.nextGaussian() * q.bid * 0.0004 / pip) * pip;
            if (step == 0) {
                step = random.nextBoolean() ? pip : -pip;
            }
            q.bid += step;
            q.up = step > 0;
            q.low = Math.min(q.low, q.bid);
            q.high = Math.max(q.high, q.bid);
        }
    }
}
