/*
 * Stores notes as ContentItem records in a named RMS record store, each record being UTF strings
 * in the order title, body, category, link and an optional date. Newlines in the body are written
 * as the token "&ldquo;n" and turned back into newlines on load. loadNotes and deleteNote share
 * the same scan: probe every id below getNextRecordID, decode the record into a ContentItem, and
 * skip ids that hold no record. saveNote always adds a new record and, in edit mode, then removes
 * the old one, so a saved note gets a new id on every save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Note persistence.
 */
public class NoteStore extends RecordStoreUtil {

    /**
     * Load notes from given store.
     *
     * @param _ref base store name
     * @return collection of notes
     */
    public final Vector loadNotes(final String _ref) throws RecordStoreException {
        String ref = _ref;
        RecordStore store =
                RecordStore.openRecordStore(ref, true);
        Vector notes = new Vector();

        try {
            // An empty store has nothing to read, so the Vector comes back empty.
            if (store.getNumRecords() > 0) {
                byte[] buff = new byte[250];
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(buff));

                // Ids that hold no record, such as 0 or ids of deleted notes, throw
                // InvalidRecordIDException and are skipped; other decode failures are logged and
                // the scan carries on.
                for (int i = 0; i < store.getNextRecordID(); i++) {
                    try {
                        int recSize = store.getRecordSize(i);
                        if (recSize > buff.length) {
                            buff = new byte[recSize + 100];
                            in = new DataInputStream(
                                    new ByteArrayInputStream(buff));
                        }
                        // The record is copied to the front of the shared buffer, and the stream
                        // is rewound to offset 0 before decoding.
                        store.getRecord(i, buff, 0);
                        in.reset();
                        ContentItem note = new ContentItem();
                        // The note's id is its record id as a decimal string, which saveNote later
                        // parses to find the record to replace.
                        note.setId(i + "");
                        note.setTitle(in.readUTF());
                        note.setBody(StringUtils.replace(in.readUTF(),
                                "&ldquo;n", "\n"));
                        note.setCategory(in.readUTF());
                        note.setLink(in.readUTF());
                        // The date is the last field, and saveNote writes it only when the note
                        // has one, so a failed read or parse leaves the date unset instead of
                        // dropping the note.
                        try {
                            note.setDate(FeedParser.parseRssDate(in.readUTF()));
                        } catch (Exception ex) {
                            // note has no date field
                        }

                        notes.addElement(note);
                    } catch (InvalidRecordIDException e) {
                        // invalid note id, continue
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

        return notes;
    }

    /**
     * Save received note to store.
     *
     * @param _ref     store name
     * @param response received note
     * @return note's record id
     */
    public final int saveNote(final String _ref,
            final ContentItem response) throws RecordStoreException {
        String ref = _ref;
        RecordStore store =
                RecordStore.openRecordStore(ref, true);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(out);

            // Mode 0 means the note is being edited, so the old record is deleted after the new
            // one is added.
            boolean isMod = ContentItem.mode ==
                    0 ? true : false;

            // title
            dOut.writeUTF(response.getTitle());
            // body
            dOut.writeUTF(StringUtils.replace(
                    response.getBody(), "\n", "&ldquo;n"));
            // category
            dOut.writeUTF(response.getCategory());
            // link
            dOut.writeUTF(response.getLink());
            // note timestamp
            if (response.getDate() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(response.getDate());
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+3"));
                // The date is stored as Date.toString() text, which loadNotes reads back through
                // FeedParser.parseRssDate.
                dOut.writeUTF(calendar.getTime().toString());
            }

            // an item without a numeric id (a new item) has no old record to replace
            try {
                // An id that isn't numeric, such as an empty one on a new note, becomes -1 so the
                // parse below cannot fail.
                Integer.parseInt(response.getId());
            } catch (NumberFormatException ex) {
                response.setId("-1");
            }
            int cnt = Integer.parseInt(response.getId());
            // The note always gets a new record id; for example, an edited note with id "7" may
            // become "12", and record 7 is then deleted below.
            response.setId(store.addRecord(out.toByteArray(), 0,
                    out.size()) + "");

            if (isMod) {
                try {
                    // Deletion errors, such as for id -1, are ignored so the newly added record is
                    // kept.
                    store.deleteRecord(cnt);
                } catch (Exception ex) {
                }
            }
            dOut.close();
            out.close();
        } catch (Exception e) {
            // Any failure reaches the caller as a RecordStoreException carrying the original
            // exception's text.
            throw new RecordStoreException(e.toString());
        } finally {
            closeStore(store);
        }

        // Returns the new record id set by addRecord above.
        return Integer.parseInt(response.getId());
    }

    /**
     * Delete given note from store.
     *
     * @param _ref  store name
     * @param _note note to delete
     */
    public final void deleteNote(final String _ref,
            final ContentItem _note) throws RecordStoreException {

        String ref = _ref;
        RecordStore store =
                RecordStore.openRecordStore(ref, true);

        try {
            if (store.getNumRecords() > 0) {
                byte[] buff = new byte[250];
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(buff));

                for (int i = 0; i < store.getNextRecordID(); i++) {
                    try {
                        int recSize = store.getRecordSize(i);
                        if (recSize > buff.length) {
                            buff = new byte[recSize + 100];
                            in = new DataInputStream(
                                    new ByteArrayInputStream(buff));
                        }
                        store.getRecord(i, buff, 0);
                        in.reset();
                        ContentItem note = new ContentItem();
                        note.setId(i + "");
                        note.setTitle(in.readUTF());
                        note.setBody(StringUtils.replace(
                                in.readUTF(), "&ldquo;n", "\n"));
                        note.setCategory(in.readUTF());
                        note.setLink(in.readUTF());
                        try {
                            note.setDate(FeedParser.parseRssDate(in.readUTF()));
                        } catch (Exception ex) {
                            // note has no date field
                        }
                        // Notes are matched by title, not by id; only the first record in id order
                        // with an equal title is deleted, and then the scan stops.
                        if (note.getTitle().equals(_note.getTitle())) {
                            store.deleteRecord(i);
                            break;
                        }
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
    }

    /**
     * Delete given store.
     *
     * @param store store name
     */
    public static void deleteStore(String store) {
        try {
            // Removes the whole store and all its notes; any failure, such as the store not
            // existing or still being open, is ignored.
            RecordStore.deleteRecordStore(store);
        } catch (Exception excp) {
            // do nothing
        }
    }
}
