// The backend replacement's data: Gson JSON seeded from backend/seed.json, plus saved images.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Store {
    private JsonObject data;
    private final Map<String, byte[]> images = new HashMap<>();
    /** Image paths the seed names; each is drawn on first request. */
    private final Set<String> seedImages = new HashSet<>();
    private final Map<String, Integer> numbers = new HashMap<>();
    private static final Pattern ISO_DATE = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(T[\\d:.]*|)");
    private static final Pattern DMY_DATE = Pattern.compile("(\\d{2})/(\\d{2})/(\\d{4})");

    Store() {
        reset();
    }

    /** Forgets every change: the data is read again from seed.json. */
    public synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/seed.json is not on the class path");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        images.clear();
        numbers.clear();
        seedImages.clear();
        collectImages(data);
        JsonElement seedToday = data.get("seedToday");
        if (seedToday != null) {
            long days = ChronoUnit.DAYS.between(LocalDate.parse(seedToday.getAsString()), LocalDate.now());
            for (JsonElement t : data.getAsJsonArray("datesRelativeToToday")) {
                shiftDates(table(t.getAsString()), days);
            }
        }
    }

    /** Moves the dates of the seed ("yyyy-MM-dd..." and "dd/MM/yyyy" texts) by that many days, so "seedToday" becomes today. */
    private static JsonElement shiftDates(JsonElement e, long days) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(shiftDates(en.getValue(), days));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, shiftDates(e.getAsJsonArray().get(i), days));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher iso = ISO_DATE.matcher(e.getAsString()), dmy = DMY_DATE.matcher(e.getAsString());
            if (iso.matches()) {
                return new JsonPrimitive(LocalDate.parse(iso.group(1)).plusDays(days) + iso.group(2));
            }
            if (dmy.matches()) {
                return new JsonPrimitive(LocalDate.parse(dmy.group(3) + "-" + dmy.group(2) + "-" + dmy.group(1))
                        .plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            }
        }
        return e;
    }

    /** The top-level array of that name; an empty one is added when missing. */
    public synchronized JsonArray table(String name) {
        JsonElement t = data.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            data.add(name, t);
        }
        return t.getAsJsonArray();
    }

    /** A top-level object of the seed (e.g. "applicationConfig"); an empty one is added when missing. */
    public synchronized JsonObject object(String name) {
        JsonElement t = data.get(name);
        if (t == null || !t.isJsonObject()) {
            t = new JsonObject();
            data.add(name, t);
        }
        return t.getAsJsonObject();
    }

    /** A top-level value of the seed other than a table (e.g. "vatRate"); null when missing. */
    public synchronized JsonElement value(String name) {
        return data.get(name);
    }

    /** The first row whose field equals value as text (case-sensitive); null if none. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && text(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** All rows whose field equals value as text. */
    public synchronized JsonArray where(String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && text(e.getAsJsonObject(), field).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * The next running document number for the prefix, e.g. "PP000007": one above the highest
     * number with that prefix anywhere in the data (so seeded documents are never repeated).
     */
    public synchronized String nextNumber(String prefix) {
        Integer last = numbers.get(prefix);
        if (last == null) {
            last = highest(data, Pattern.compile(Pattern.quote(prefix) + "(\\d+)"), 0);
        }
        numbers.put(prefix, last + 1);
        return prefix + String.format("%06d", last + 1);
    }

    /** A fresh GUID (upper case, as the app shows them). */
    public String guid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /** Saves base64 image content (a data: prefix is allowed); returns the path GET serves it at. */
    public String saveImage(String base64, String extension) throws Fail {
        String b = base64 == null ? "" : base64.trim();
        int comma = b.indexOf(',');
        if (b.startsWith("data:") && comma > 0) {
            b = b.substring(comma + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b);
        } catch (IllegalArgumentException e) {
            throw new Fail("รูปภาพไม่ถูกต้อง");
        }
        if (bytes.length == 0) {
            throw new Fail("ไม่มีรูปภาพ");
        }
        return saveImage(bytes, extension);
    }

    public synchronized String saveImage(byte[] bytes, String extension) {
        String ext = extension == null || extension.isEmpty() ? ".png"
                : (extension.startsWith(".") ? extension : "." + extension).toLowerCase();
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = ".png";
        }
        String path = "img/upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
        images.put(path, bytes);
        return path;
    }

    /** The bytes GET serves at that path (no leading slash): a saved image, a seed image or a seed page; null if none. */
    public synchronized byte[] file(String path) {
        byte[] b = images.get(path);
        if (b == null && seedImages.contains(path)) {
            b = draw(path);
            images.put(path, b);
        }
        if (b == null && object("pages").has(path)) {
            b = object("pages").get(path).getAsString().getBytes(StandardCharsets.UTF_8);
        }
        return b;
    }

    /** The value as text: "" when missing or null; numbers and booleans as written. */
    public static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number or numeric string; def when missing, empty or not a number. */
    public static double number(JsonObject o, String key, double def) {
        String s = text(o, key).trim().replace(",", "");
        if (s.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A boolean, "true"/"1" text or a non-zero number. */
    public static boolean flag(JsonObject o, String key) {
        String s = text(o, key);
        return s.equalsIgnoreCase("true") || (!s.isEmpty() && number(o, key, 0) != 0);
    }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                collectImages(en.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectImages(x);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && e.getAsString().startsWith("img/")) {
            seedImages.add(e.getAsString());
        }
    }

    private static int highest(JsonElement e, Pattern p, int max) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                max = highest(en.getValue(), p, max);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = highest(x, p, max);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = p.matcher(e.getAsString());
            if (m.matches() && m.group(1).length() < 10) {
                max = Math.max(max, Integer.parseInt(m.group(1)));
            }
        }
        return max;
    }

    /** A small PNG with one solid disc whose colour comes from the path. */
    private static byte[] draw(String path) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f)));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
