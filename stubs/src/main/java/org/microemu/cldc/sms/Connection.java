/*
 * Stands in for microemu-jsr-120's org.microemu.cldc.sms.Connection (issue 10, SMS), whose
 * "sms://" connection opens nothing. MicroEmulator's Connector loads the class
 * org.microemu.cldc.<protocol>.Connection, so this one wins when the stubs jar comes BEFORE
 * microemu-jsr-120 on the class path. Each message sent is appended to the outbox file named by
 * the system property obrora.sms.log (default sms-outbox.txt in the working directory), one line
 * per message: "<time>\t<address>\t<text>" (line breaks in the text written as \n). An address with
 * no number is refused when the connection is opened, as a phone refuses it.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (number(name).length() == 0) {
            throw new IllegalArgumentException("No number in " + name); // as a phone refuses it
        }
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (type.equals(TEXT_MESSAGE)) {
            return new Sms(address, false);
        }
        if (type.equals(BINARY_MESSAGE)) {
            return new Sms(address, true);
        }
        throw new IllegalArgumentException("Unknown message type " + type);
    }

    public int numberOfSegments(Message msg) {
        return 1;
    }

    public Message receive() throws IOException, InterruptedIOException {
        throw new IOException("The SMS stand-in receives nothing");
    }

    public void send(Message msg) throws IOException, InterruptedIOException {
        if (msg.getAddress() == null) {
            throw new IllegalArgumentException("No address");
        }
        Sms sms = (Sms) msg;
        String text = sms.binary ? new String(sms.data == null ? new byte[0] : sms.data, StandardCharsets.ISO_8859_1) : sms.text;
        String line = new Date().getTime() + "\t" + number(msg.getAddress()) + "\t"
                + String.valueOf(text).replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n") + "\n";
        File log = new File(System.getProperty("obrora.sms.log", "sms-outbox.txt"));
        synchronized (Connection.class) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(log, true), StandardCharsets.UTF_8)) {
                w.write(line);
            }
        }
        sms.timestamp = new Date();
    }

    public void setMessageListener(MessageListener l) throws IOException {
    }

    public void close() throws IOException {
    }

    /** "sms://+254700000000:5000" -> "+254700000000". */
    private static String number(String address) {
        String n = address.startsWith("sms://") ? address.substring(6) : address;
        return n.indexOf(':') >= 0 ? n.substring(0, n.indexOf(':')) : n;
    }

    private static final class Sms implements TextMessage, BinaryMessage {
        private String address;
        private final boolean binary;
        private String text;
        private byte[] data;
        private Date timestamp;

        Sms(String address, boolean binary) {
            this.address = address;
            this.binary = binary;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return binary ? null : text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public byte[] getPayloadData() {
            return binary ? data : null;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }
}
