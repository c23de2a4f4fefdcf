/*
 * Stand-in HR server for the HR mobile app (stubs/hr-server). The real server can't be had here:
 * this one serves every path the app calls, on 127.0.0.1 at a free port, from hr-data.json beside
 * it, and keeps its state (OTPs, session keys, acceptances, hits, support requests) in memory.
 * The OTP of each login is printed on the console, standing in for the SMS.
 */
package hrserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrServer {

    public static final String DATA_FILE = "stubs/hr-server/hr-data.json";
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    private final JSONObject data;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** Pending OTPs by otpValidationId: {mobileNumber, otp}. */
    private final Map<String, String[]> pendingOtps = new ConcurrentHashMap<>();
    private final Map<String, String> lastOtpByMobile = new ConcurrentHashMap<>();
    private final Map<String, String> keyByMobile = new ConcurrentHashMap<>();
    public final Set<String> poshAccepted = ConcurrentHashMap.newKeySet();
    public final Set<String> appointmentLetterAccepted = ConcurrentHashMap.newKeySet();
    public final List<String> videoHits = new ArrayList<>();
    public final List<Map<String, String>> supportRequests = new ArrayList<>();
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    /** The app versions this server still serves, as the status check reports them. */
    public volatile String supportedVersions;

    public HrServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        supportedVersions = data.getString("supportedVersions");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/onboarding/hrMobile/";
    }

    public String lastOtp(String mobileNumber) {
        return lastOtpByMobile.get(mobileNumber);
    }

    public void stop() {
        http.stop(0);
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/onboarding/hrMobile/", "");
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                form.putAll(parseForm(new String(readAll(in), StandardCharsets.UTF_8)));
            }
            reply = route(exchange.getRequestMethod(), path.split("/"), form);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private JSONObject employee(String mobileNumber, String employeeNumber) throws JSONException {
        JSONArray employees = data.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject e = employees.getJSONObject(i);
            if (e.getString("mobileNumber").equals(mobileNumber)
                    && (employeeNumber == null || e.getString("employeeNumber").equals(employeeNumber))) {
                return e;
            }
        }
        return null;
    }

    /** A request is authenticated by the key issued to that mobile number at OTP validation. */
    private boolean authenticated(JSONObject employee, Map<String, String> form) throws JSONException {
        if (employee == null) {
            return false;
        }
        String key = form.get("mitraAppKey");
        if (key == null) {
            return employee.optBoolean("passwordless");
        }
        return key.equals(keyByMobile.get(employee.getString("mobileNumber")));
    }

    private Reply route(String method, String[] p, Map<String, String> form) throws Exception {
        String first = p[0];
        // Paths that carry the mobile (and employee) number: name/.../{mobile}[/{employee}]
        if (first.equals("login")) {
            return login(form);
        } else if (first.equals("validateOTP")) {
            return validateOtp(form);
        } else if (first.equals("validateEmployeeStatus")) {
            return status(employee(form.get("mobileNumber"), form.get("employeeNumber")), form);
        } else if (first.equals("acceptPoshNew")) {
            JSONObject e = employee(form.get("mobileNumber"), form.get("employeeNumber"));
            if (e == null) {
                return text(404, "Unknown employee");
            }
            poshAccepted.add(e.getString("employeeNumber"));
            return json("responseCode", "200");
        } else if (first.equals("registerSupportRequest")) {
            return supportRequest(form);
        } else if (first.equals("accept") && p.length == 5) {
            // accept/appointmentLetter/{employee}/{mobile}/accept
            JSONObject e = employee(p[3], p[2]);
            if (!authenticated(e, form)) {
                return json("responseCode", "206");
            }
            appointmentLetterAccepted.add(e.getString("employeeNumber"));
            return json("responseCode", "200");
        }
        JSONObject e;
        if (first.equals("messageList") || first.equals("videoList") || (first.equals("download") && p.length == 4
                && !p[1].equals("esiMedicalCard") && !p[1].equals("paySlip"))
                || (first.equals("download") && p.length == 5)) {
            e = employee(p[p.length - 2], p[p.length - 1]);
        } else if (first.equals("download")) {
            e = employee(p[p.length - 1], null);
        } else {
            e = employee(form.get("mobileNumber"), form.get("employeeNumber"));
        }
        boolean get = method.equals("GET");
        if (!get && !authenticated(e, form)) {
            return text(401, "notAuthenticated");
        }
        if (e == null) {
            return text(404, "Unknown employee");
        }
        String employeeNumber = e.getString("employeeNumber");
        switch (first) {
            case "messageList": {
                JSONArray messages = e.getJSONArray("messages");
                seen.add(employeeNumber + "/messages");
                return messages.length() == 0 ? json("responseCode", "204") : json("responseCode", "200", "messages", messages);
            }
            case "videoList": {
                JSONArray videos = e.getJSONArray("announcements");
                seen.add(employeeNumber + "/videos");
                return videos.length() == 0 ? json("responseCode", "204") : json("responseCode", "200", "videos", videos);
            }
            case "recordVideoHit":
                synchronized (videoHits) {
                    videoHits.add(employeeNumber + ":" + form.get("title"));
                }
                return json("responseCode", "200");
            case "fetchFileOfAnnoucement":
                return announcementFile(e, Long.parseLong(p[1]));
            case "downloadMediclaim":
                return has(e, "mediclaim") ? json("encodedFile", encode(pdf("Mediclaim card", e))) : json("responseCode", "205");
            case "downloadIDCard":
                return !has(e, "idCard") ? text(404, "ID card not available")
                        : e.getJSONObject("documents").getString("idCard").equals("error") ? json("responseCode", "500")
                        : json("responseCode", "200", "file", encode(pdf("ID card", e)));
            case "download":
                return download(get, p, e, form);
            default:
                return text(404, "No such path");
        }
    }

    private Reply login(Map<String, String> form) throws JSONException {
        JSONObject e = employee(String.valueOf(form.get("mobileNumber")), form.get("employeeNumber"));
        if (e == null || form.get("employeeNumber") == null) {
            return json("responseCode", "205");
        } else if (e.getString("status").equals("terminated")) {
            return json("responseCode", "208");
        } else if (e.getString("status").equals("inactive")) {
            return json("responseCode", "209");
        } else if (e.optBoolean("passwordless")) {
            return json("responseCode", "200");
        }
        String mobileNumber = e.getString("mobileNumber");
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String otpValidationId = Long.toHexString(random.nextLong());
        pendingOtps.put(otpValidationId, new String[]{mobileNumber, otp});
        lastOtpByMobile.put(mobileNumber, otp);
        System.out.println("[hr-server SMS] OTP for " + mobileNumber + ": " + otp);
        return json("responseCode", "201", "otpValidationId", otpValidationId);
    }

    private Reply validateOtp(Map<String, String> form) throws JSONException {
        String[] pending = pendingOtps.get(String.valueOf(form.get("otpValidationId")));
        if (pending == null || !pending[0].equals(form.get("mobileNumber")) || !pending[1].equals(form.get("otp"))) {
            return json("responseCode", "208");
        }
        pendingOtps.remove(form.get("otpValidationId"));
        JSONObject e = employee(pending[0], null);
        String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        keyByMobile.put(pending[0], key);
        return json("responseCode", "200", "mitraAppKey", key, "firstName", e.getString("firstName"));
    }

    /** A terminated or inactive employee is told so whatever key the device still holds. */
    private Reply status(JSONObject e, Map<String, String> form) throws JSONException {
        if (e == null) {
            return json("responseCode", "206");
        } else if (e.getString("status").equals("terminated")) {
            return json("responseCode", "204");
        } else if (e.getString("status").equals("inactive")) {
            return json("responseCode", "205");
        } else if (!authenticated(e, form)) {
            return json("responseCode", "206");
        }
        String employeeNumber = e.getString("employeeNumber");
        JSONObject reply = new JSONObject();
        reply.put("responseCode", "200");
        reply.put("supportedVersions", supportedVersions);
        for (String key : new String[]{"firstName", "esiNumber", "pfNumber", "idNumber", "dob", "bloodGroup", "doj",
                "currentAddress", "fatherName", "hideAppointmentLetterAndAnnexure", "skipWatchHistoryCheck"}) {
            if (e.has(key)) {
                reply.put(key, e.get(key));
            }
        }
        reply.put("appointmentLetterAccepted", appointmentLetterAccepted.contains(employeeNumber));
        reply.put("noOfNewMessages", seen.contains(employeeNumber + "/messages") ? 0 : e.getJSONArray("messages").length());
        reply.put("noOfNewVideos", seen.contains(employeeNumber + "/videos") ? 0 : e.getJSONArray("announcements").length());
        return new Reply(200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply announcementFile(JSONObject e, long id) throws IOException, JSONException {
        JSONArray items = e.getJSONArray("announcements");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getLong("id") == id) {
                byte[] file = item.getString("type").equalsIgnoreCase("Image") ? png() : pdf(item.getString("title"), e);
                return json("responseCode", "200", "encodedFile", encode(file));
            }
        }
        return text(404, "No such announcement");
    }

    private static boolean has(JSONObject e, String kind) throws JSONException {
        return e.getJSONObject("documents").has(kind);
    }

    /** The download/... paths: the v2 and POST ones answer JSON, a legacy record or a GET the file itself. */
    private Reply download(boolean get, String[] p, JSONObject e, Map<String, String> form) throws Exception {
        String kind = p[1].equals("appointmentLetterDownload") ? "appointmentLetter" : p[1];
        String title = kind.equals("esiMedicalCard") ? "ESI medical card" : kind.equals("offerLetter") ? "Offer letter"
                : kind.equals("annexure") ? "Annexure" : kind.equals("paySlip") ? "Payslip " + form.get("monthAndYear")
                : "Appointment letter";
        String mode = e.getJSONObject("documents").optString(kind, null);
        if (kind.equals("paySlip") && mode != null && !payslipExists(e, form.get("monthAndYear"))) {
            mode = null;
        }
        if (form.containsKey("languageChosen")) {
            title += " (" + form.get("languageChosen") + ")";
        }
        if (mode != null && !mode.equals("error") && (get || mode.equals("legacy"))) {
            return new Reply(200, "application/pdf", pdf(title, e));
        } else if (kind.equals("offerLetter") && mode == null) {
            return text(404, "Offer letter not available");
        } else if (mode == null) {
            return json("responseCode", kind.equals("esiMedicalCard") ? "204" : "205");
        } else if (mode.equals("error")) {
            return json("responseCode", "500");
        }
        return json("responseCode", "200", "file", encode(pdf(title, e)));
    }

    /** A payslip exists for each month from the month of joining up to the one before the current month. */
    private static boolean payslipExists(JSONObject e, String monthAndYear) throws Exception {
        if (monthAndYear == null) {
            return false;
        }
        String[] parts = monthAndYear.split(" ");
        int month = java.util.Arrays.asList(MONTHS).indexOf(parts[0]);
        int asked = Integer.parseInt(parts[1]) * 12 + month;
        Calendar now = Calendar.getInstance();
        Calendar joined = Calendar.getInstance();
        joined.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(e.getString("doj")));
        return asked < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)
                && asked >= joined.get(Calendar.YEAR) * 12 + joined.get(Calendar.MONTH);
    }

    /** Each sub-category names the fields it needs beside category and sub-category. */
    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("Less Salary Received", new String[]{"monthAndYear", "noOfDays"});
        REQUIRED.put("Salary Not Received", new String[]{"monthAndYear"});
        REQUIRED.put("Blood Group", new String[]{"bloodGroupValue"});
        REQUIRED.put("Discrimination and Harassment", new String[]{"againstWhom", "designation", "remarks"});
        REQUIRED.put("Wrong Practise at Site", new String[]{"byWhom", "designation", "remarks"});
        REQUIRED.put("Sexual Harassment", new String[]{"byWhom", "designation", "remarks"});
        REQUIRED.put("KYC Approval", new String[]{"kycApprovalValue", "aadhaarAttachment"});
        REQUIRED.put("Date of leaving update", new String[]{"dateOfLeaving"});
        REQUIRED.put("Update Dependents details", new String[]{"familyMemberNameValue1", "familyMemberDobValue1",
                "familyMemberGenderValue1", "familyMemberRelationshipValueChosen1"});
    }

    private Reply supportRequest(Map<String, String> form) throws JSONException {
        JSONObject e = employee(String.valueOf(form.get("mobileNumber")), form.get("employeeNumber"));
        if (!authenticated(e, form)) {
            return text(200, "notAuthenticated");
        }
        List<String> required = new ArrayList<>(java.util.Arrays.asList("category", "subCategory"));
        String[] more = REQUIRED.get(form.get("subCategory"));
        if (more != null) {
            required.addAll(java.util.Arrays.asList(more));
        }
        for (String field : required) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty() || value.equals("-- Select --")) {
                return text(200, "failure");
            }
        }
        synchronized (supportRequests) {
            supportRequests.add(form);
        }
        System.out.println("[hr-server] support request " + supportRequests.size() + " from " + e.getString("employeeNumber")
                + ": " + form.get("category") + " / " + form.get("subCategory"));
        return text(200, "success");
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** A one-page PDF naming the document and the employee. */
    public static byte[] pdf(String title, JSONObject e) throws JSONException {
        String line = (title + " - " + e.getString("firstName") + " (" + e.getString("employeeNumber") + ")")
                .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 14 Tf 40 780 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small PNG: a blue square on white. */
    public static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(21, 101, 192));
        g.fillRect(16, 16, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
