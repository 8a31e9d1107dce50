package com.renrilin.telemetry;

/**
 * Builds one InfluxDB line-protocol line from a serializer's calls: the measurement, then its
 * tags, then its fields. A null tag or field value, and an empty tag value, is left out, as line
 * protocol has neither. No timestamp is written: the database stamps the line.
 */
public class InfluxEventConsumer {
    private final StringBuilder line = new StringBuilder();
    private int fieldCount;
    private String finishedLine = "";

    public void acceptStart() {
        line.setLength(0);
        fieldCount = 0;
    }

    /** Key tags are not written: each one that is set comes again through acceptTag. */
    public void acceptKeyTag(String key, String value) {
    }

    public void acceptName(String name) {
        line.append(escape(name, ", "));
    }

    public void acceptTag(String key, String value) {
        if (value != null && !value.isEmpty()) {
            line.append(',').append(escape(key, ",= ")).append('=').append(escape(value, ",= "));
        }
    }

    public void acceptField(String key, int value) {
        appendField(key, value + "i");
    }

    public void acceptField(String key, long value) {
        appendField(key, value + "i");
    }

    public void acceptField(String key, boolean value) {
        appendField(key, String.valueOf(value));
    }

    public void acceptField(String key, String value) {
        if (value != null) {
            appendField(key, '"' + escape(value, "\"\\") + '"');
        }
    }

    public void acceptFinish() {
        finishedLine = line.toString();
    }

    /** The line of the last finished event. */
    @Override
    public String toString() {
        return finishedLine;
    }

    private void appendField(String key, String value) {
        line.append(fieldCount++ == 0 ? ' ' : ',').append(escape(key, ",= ")).append('=').append(value);
    }

    /** Puts a backslash before each of the special characters. */
    private static String escape(String text, String special) {
        final StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (special.indexOf(c) >= 0) {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }
}
