/*
 * STAND-IN: a small working replacement of the shop's web server (the PHP scripts the app calls on
 * www.vendor.example, www.appserver.example, www.vendor-host.example, www.orders.example and
 * www.orderbook.example), which does not exist here. JDK only. It answers by the script's file name,
 * whatever host or folder, from the seed file (admins, users, companies, items, ledgers) and keeps
 * what the app sends (device keys, orders, order items) while it runs.
 * The device licence check stays in force: a device key it stores is never active.
 *
 * Run alone: java stubs/OrderServer.java [seed file] [port]   (defaults: stubs/seed.txt, 18765)
 * The app reaches it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {

    /** Seed rows by kind; each row is the line's words after the kind. */
    private final Map<String, List<String[]>> seed = new LinkedHashMap<>();
    private final Map<String, String> deviceKeys = new LinkedHashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> orderItems = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        Path seedFile = Path.of(args.length > 0 ? args[0] : "stubs/seed.txt");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18765;
        start(port, seedFile);
        System.out.println("OrderServer listening on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port, Path seedFile) throws IOException {
        OrderServer server = new OrderServer();
        for (String line : Files.readAllLines(seedFile)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            server.seed.computeIfAbsent(words[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(words, 1, words.length));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        return http;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String answer;
        synchronized (this) {
            answer = answer(script, p);
        }
        byte[] body = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String script, Map<String, String> p) {
        switch (script) {
            case "GetAdminID": {
                String[] admin = find("admin", 0, p.get("AdminUser"));
                if (admin == null) return "INVALIDUSER";
                return json(row("CustomerNo", admin[1].equals(p.get("AdminPwd")) ? admin[2] : "INVALIDPASSWORD"));
            }
            case "GetAndroidDeviceKey": {
                String key = p.get("DeviceKey");
                if (!deviceKeys.containsKey(key)) return "NOTFOUND";
                return json(row("DeviceKey", key, "Active", deviceKeys.get(key)));
            }
            case "SaveAndroidDeviceKey":
                deviceKeys.put(p.get("AndroidDeviceKey"), "0");
                return "SAVED";
            case "GetUserID": {
                String[] user = null;
                for (String[] u : rows("user")) {
                    if (u[0].equals(p.get("CustomerEMailNo")) && u[1].equals(p.get("User"))) user = u;
                }
                if (user == null) return "INVALIDUSER";
                if (!user[2].equals(p.get("Pwd"))) return json(row("UserNo", "INVALIDPASSWORD", "UserLevel", "0"));
                return json(row("UserNo", user[3], "UserLevel", user[4]));
            }
            case "GetWorkingYear": {
                LocalDate today = LocalDate.now();
                int first = today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1;
                return json(row("WorkingYear", first + "-" + (first + 1)));
            }
            case "GetCompanyList": {
                List<Map<String, String>> result = new ArrayList<>();
                for (String[] c : rows("company")) {
                    if (c[0].equals(p.get("CustomerEMail_No"))) result.add(row("CompanyNo", c[1], "CompanyName", c[2]));
                }
                return json(result);
            }
            case "GetMasterItem": {
                List<Map<String, String>> result = new ArrayList<>();
                for (String[] i : companyRows("item", p)) {
                    result.add(row("ItemNo", i[2], "ItemName", i[3], "GroupNo", i[4], "GroupName", i[5],
                            "UnitNo", i[6], "UnitName", i[7], "Rate", i[8]));
                }
                return result.isEmpty() ? "NOITEMS" : json(result);
            }
            case "GetMasterLedger": {
                List<Map<String, String>> result = new ArrayList<>();
                for (String[] l : companyRows("ledger", p)) result.add(row("LedgerNo", l[2], "LedgerName", l[3]));
                return result.isEmpty() ? "NOITEMS" : json(result);
            }
            case "BookOrder":
                return bookOrder(p);
            case "BookOrderItems": {
                Map<String, String> item = row("UniqueNo", p.get("UniqueOrder_No"), "SrNo", p.get("iSr_No"),
                        "ItemNo", p.get("iItem_No"), "ItemName", p.get("iItem_Name"), "GroupName", p.get("iGroup_Name"),
                        "Unit", p.get("i_Unit"), "Rate", p.get("i_Rate"), "Qty", p.get("i_Qty"), "Discount", p.get("i_Discount"),
                        "SubTotal", p.get("i_SubTotal"), "Amount", p.get("i_Amount"), "OrderStatus", p.get("iOrder_Status"));
                item.put("Customer", p.get("glbMainCompanyEmail_No"));
                item.put("Company", p.get("glbCompany_No"));
                orderItems.add(item);
                return "SAVED";
            }
            case "GetOrder": {
                List<Map<String, String>> result = new ArrayList<>();
                for (Map<String, String> o : orders) {
                    if (sameCompany(o, p.get("glbCustomerEMail_No"), p.get("Company_No"))
                            && between(o.get("EntryDate"), p.get("start_date"), p.get("end_date"))) {
                        result.add(row("UniqueNo", o.get("UniqueNo"), "EntryNo", o.get("EntryNo"), "EntryDate", o.get("EntryDate"),
                                "LedgerName", o.get("LedgerName"), "Amount", o.get("Amount")));
                    }
                }
                return json(result);
            }
            case "GetOrderItems": {
                List<Map<String, String>> result = new ArrayList<>();
                String unique = p.get("unique_entryNo");
                for (Map<String, String> i : orderItems) {
                    if (!sameCompany(i, p.get("glbCustomerEMail_No"), p.get("Company_No"))) continue;
                    if (unique != null && !unique.equals(i.get("UniqueNo"))) continue;
                    Map<String, String> order = orderOf(i.get("UniqueNo"));
                    Map<String, String> out = row("UniqueNo", i.get("UniqueNo"), "EntryNo", order.get("EntryNo"), "EntryDate", order.get("EntryDate"));
                    for (String name : List.of("SrNo", "ItemNo", "ItemName", "GroupName", "Unit", "Rate", "Qty", "Discount", "SubTotal", "Amount", "OrderStatus")) {
                        out.put(name, i.get(name));
                    }
                    result.add(out);
                }
                return json(result);
            }
            default:
                return null;
        }
    }

    private String bookOrder(Map<String, String> p) {
        String customer = p.get("glbMainCompanyEmail_No"), company = p.get("glbCompany_No");
        String start = p.get("start_date"), end = p.get("end_date"), date = p.get("Entry_Date");
        if (!between(date, start, end)) return "ERROR";
        int entryNo = 1;
        for (Map<String, String> o : orders) {
            if (sameCompany(o, customer, company) && between(o.get("EntryDate"), start, end)) {
                entryNo = Math.max(entryNo, Integer.parseInt(o.get("EntryNo")) + 1);
            }
        }
        String unique = String.format("%05d%04d%s%d", Integer.parseInt(customer), Integer.parseInt(company), date.replace("-", ""), entryNo);
        Map<String, String> order = row("UniqueNo", unique, "EntryNo", String.valueOf(entryNo), "EntryDate", date,
                "LedgerNo", p.get("i_LedgerNo"), "LedgerName", p.get("i_LedgerName"), "TotalQty", p.get("i_TotalQty"),
                "Amount", p.get("i_Amount"), "UserNo", p.get("i_UserNo"));
        order.put("Customer", customer);
        order.put("Company", company);
        orders.add(order);
        return unique;
    }

    private Map<String, String> orderOf(String unique) {
        for (Map<String, String> o : orders) {
            if (o.get("UniqueNo").equals(unique)) return o;
        }
        return row("EntryNo", "", "EntryDate", "");
    }

    private static boolean sameCompany(Map<String, String> row, String customer, String company) {
        return row.get("Customer").equals(customer) && row.get("Company").equals(company);
    }

    /** Dates are yyyy-MM-dd, so they compare as text. */
    private static boolean between(String date, String start, String end) {
        return date != null && start != null && end != null && date.compareTo(start) >= 0 && date.compareTo(end) <= 0;
    }

    private List<String[]> rows(String kind) {
        return seed.getOrDefault(kind, List.of());
    }

    private List<String[]> companyRows(String kind, Map<String, String> p) {
        List<String[]> result = new ArrayList<>();
        for (String[] r : rows(kind)) {
            if (r[0].equals(p.get("CustomerEMail_No")) && r[1].equals(p.get("Company_No"))) result.add(r);
        }
        return result;
    }

    private String[] find(String kind, int column, String value) {
        for (String[] r : rows(kind)) {
            if (r[column].equals(value)) return r;
        }
        return null;
    }

    private static Map<String, String> row(String... namesAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) row.put(namesAndValues[i], namesAndValues[i + 1]);
        return row;
    }

    private static String json(Map<String, String> row) {
        return json(List.of(row));
    }

    /** {"result":[...]} of the rows' fields, in their order. */
    private static String json(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("{\"result\":[");
        for (int r = 0; r < rows.size(); r++) {
            sb.append(r == 0 ? "{" : ",{");
            boolean first = true;
            for (Map.Entry<String, String> field : rows.get(r).entrySet()) {
                sb.append(first ? "" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                first = false;
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
