/*
 * Persists application settings in a named RMS record store, each record holding six big-endian
 * ints that saveChannel writes and loadChannels reads back in the same order: syncTime, fetchSize,
 * cacheEnabled, cacheSize, rememberLogin, loadImages. Booleans are stored as 1 or 0, and on load
 * only the value 1 counts as true. Both methods open the store with creation enabled, so a missing
 * store is created empty, and both close it in a finally block. A settings object's recordId ties
 * the two together: loadChannels fills it with the record's id, and saveChannel overwrites that
 * record or adds a new one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record store utility class.
 */
public final class ChannelStore extends RecordStoreUtil {

    /**
     * Read item entries from record store.
     *
     * @param _ref store ref, e.g. persistance name
     * @return collection of AppSettings instances
     */
    public final Vector loadChannels(final String _ref) throws RecordStoreException {
        String ref = _ref;
        RecordStore store =
                RecordStore.openRecordStore(ref, true);
        Vector channels = new Vector();

        try {
            // An empty store skips the scan, and an empty Vector is returned.
            if (store.getNumRecords() > 0) {
                byte[] buff = new byte[250];
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(
                        buff));

                // Ids are probed from 0 up to getNextRecordID; ids with no record, such as 0 or
                // deleted ones, throw InvalidRecordIDException and are skipped.
                for (int i = 0; i < store.getNextRecordID(); i++) {
                    try {
                        int recSize = store.getRecordSize(i);
                        if (recSize > buff.length) {
                            // The buffer is regrown with 100 bytes of slack, and a new stream
                            // wraps it because the old stream still reads from the old array.
                            buff = new byte[recSize + 100];
                            in = new DataInputStream(new ByteArrayInputStream(
                                    buff));
                        }
                        store.getRecord(i, buff, 0);
                        // Rewinds to offset 0, the default mark, so each record is decoded from
                        // its first byte.
                        in.reset();
                        AppSettings settings = new AppSettings();
                        settings.recordId = i;
                        settings.syncTime = in.readInt();
                        settings.fetchSize = in.readInt();
                        settings.cacheEnabled = in.readInt() == 1 ? true : false;
                        settings.cacheSize = in.readInt();
                        settings.rememberLogin = in.readInt() == 1 ? true : false;
                        settings.loadImages = in.readInt() == 1 ? true : false;

                        channels.addElement(settings);
                    } catch (InvalidRecordIDException e) {
                        // invalid record id, continue
                    } catch (Exception ex) {
                        Logger.logError(ex.toString());
                    }
                }

                in.close();
            }
        } catch (Exception exc) {
            Logger.logError(exc.toString());
        } catch (Error err) {
        } finally {
            closeStore(store);
        }

        return channels;
    }

    /**
     * Save given application entry with given ref.
     *
     * @param _ref    store's persistence name
     * @param channel a application entry
     * @return record id
     */
    public final int saveChannel(final String _ref,
            final AppSettings channel) throws Exception {
        String ref = _ref;
        RecordStore store =
                RecordStore.openRecordStore(ref, true);

        ByteArrayOutputStream out = null;
        DataOutputStream dOut = null;
        try {
            // save channel entry
            out = new ByteArrayOutputStream();
            dOut = new DataOutputStream(out);

            dOut.writeInt(channel.syncTime);
            dOut.writeInt(channel.fetchSize);
            dOut.writeInt(channel.cacheEnabled ? 1 : 0);
            dOut.writeInt(channel.cacheSize);
            dOut.writeInt(channel.rememberLogin ? 1 : 0);
            dOut.writeInt(channel.loadImages ? 1 : 0);

            try {
                // Overwrites the record named by recordId; an id with no record, for example 0,
                // raises InvalidRecordIDException, and the entry is then added as a new record
                // whose id is written back into channel.recordId and returned.
                store.setRecord(channel.recordId, out.toByteArray(), 0, out.size());
            } catch (InvalidRecordIDException ex) {
                channel.recordId = store.addRecord(out.toByteArray(), 0, out.size());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (dOut != null) {
                dOut.flush();
                dOut.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }

            closeStore(store);
        }

        return channel.recordId;
    }
}
