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
            if (store.getNumRecords() > 0) {
                byte[] buff = new byte[250];
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(
                        buff));

                for (int i = 0; i < store.getNextRecordID(); i++) {
                    try {
                        int recSize = store.getRecordSize(i);
                        if (recSize > buff.length) {
                            buff = new byte[recSize + 100];
                            in = new DataInputStream(new ByteArrayInputStream(
                                    buff));
                        }
                        store.getRecord(i, buff, 0);
                        in.reset();
                        AppSettings settings = new AppSettings();
                        settings.id = i;
                        settings.ordinal = in.readInt();
                        settings.rank = in.readInt();
                        settings.enabled = in.readInt() == 1 ? true : false;
                        settings.limit = in.readInt();
                        settings.hidden = in.readInt() == 1 ? true : false;
                        settings.locked = in.readInt() == 1 ? true : false;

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

            dOut.writeInt(channel.ordinal);
            dOut.writeInt(channel.rank);
            dOut.writeInt(channel.enabled ? 1 : 0);
            dOut.writeInt(channel.limit);
            dOut.writeInt(channel.hidden ? 1 : 0);
            dOut.writeInt(channel.locked ? 1 : 0);

            try {
                store.setRecord(channel.id, out.toByteArray(), 0, out.size());
            } catch (InvalidRecordIDException ex) {
                channel.id = store.addRecord(out.toByteArray(), 0, out.size());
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

        return channel.id;
    }
}
