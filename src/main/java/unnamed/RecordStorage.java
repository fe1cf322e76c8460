/*
 * Persists image items in MIDP record stores and reads them back. saveImageRecord writes one
 * record per item: title, artist, album and URL as UTF strings, then width, height, a timestamp,
 * the pixel count and every ARGB pixel as an int. loadAllRecords walks record ids in order,
 * reading the same layout back into items keyed by a running counter. deleteRecordsNamed removes
 * records whose first string matches a title, and get and set wrap loading and saving. Each method
 * opens its store, creating it if absent, and closes it in a finally block.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Record Storage
 *
 * Class used to handle record storage
 *
 */
public final class RecordStorage extends NoteStore {

    /**
     * Saves an image
     *
     * @param recordName the image record name
     * @param photoObject the image reference
     * @param image the image
     */
    public static void saveImageRecord(String recordName, ActionCallback photoObject, Image image) {
        RecordStore rs = null;
        // Items without a title are not stored.
        if (photoObject.getTitle() == null) {
            return;
        }

        final int imgHeight = image.getHeight();
        final int imgWidth = image.getWidth();

        // One int per pixel, row by row; a 100x100 image gives 10000 ints, 40000 bytes of pixel
        // data in the record.
        int[] rgb = new int[imgWidth * imgHeight];
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            image.getRGB(rgb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            rs = RecordStore.openRecordStore(recordName, true);

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The field order here is the record layout and must match the reads in
            // loadAllRecords.
            dos.writeUTF(photoObject.getTitle());
            dos.writeUTF(photoObject.getArtist());
            dos.writeUTF(photoObject.getAlbum());
            dos.writeUTF(photoObject.getImageUrl());
            dos.writeInt(imgWidth);
            dos.writeInt(imgHeight);
            // Save time; the loader reads it only to step past it.
            dos.writeLong(System.currentTimeMillis());
            dos.writeInt(rgb.length);
            for (int i = 0; i < rgb.length; i++) {
                dos.writeInt(rgb[i]);
            }

            int id = rs.addRecord(baos.toByteArray(), 0, baos.size());
            // Stores the new record id on the item as a decimal string.
            photoObject.setId(id + "");

        } catch (Exception e) {
            // rethrow lets a checked exception such as a record store failure leave this method
            // without a throws clause.
            throw rethrow(e);
        } finally {
            try {
                if (dos != null) {
                    dos.flush();
                    dos.close();
                }
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loads all image records of the given store
     *
     * @param storeId the store name
     * @return the loaded records keyed by their order
     */
    public final Hashtable loadAllRecords(String storeId) {
        RecordStore rs = null;
        Hashtable records = new Hashtable();
        ByteArrayInputStream bais = null;
        ByteArrayInputStream bstream = null;
        DataInputStream is = null;
        try {
            int length;
            // The second argument creates the store when it is missing, so a new store yields an
            // empty table.
            rs = RecordStore.openRecordStore(storeId, true);
            if (rs.getNumRecords() > 0) {
                byte[] data = new byte[250];
                bstream = new ByteArrayInputStream(data);
                is = new DataInputStream(bstream);
                int counter = 0;
                // Tries every id below the next free one; ids that were never used or were deleted
                // throw InvalidRecordIDException and are skipped. MIDP record ids start at 1, so
                // id 0 is always skipped.
                for (int recordId = 0, i = rs.getNextRecordID(); recordId < i; recordId++) {
                    try {
                        data = rs.getRecord(recordId);
                        bais = new ByteArrayInputStream(data);
                        is = new DataInputStream(bais);
                        ActionCallback photoObject;
                        (photoObject = new ActionCallback()).setId(recordId + "");
                        photoObject.setTitle(is.readUTF());
                        photoObject.setArtist(is.readUTF());
                        photoObject.setAlbum(is.readUTF());
                        photoObject.setImageUrl(is.readUTF());
                        int imgWidth = is.readInt();
                        int imgHeight = is.readInt();
                        long dateTime = is.readLong();
                        length = is.readInt();
                        // The array is sized from width and height, and the stored count says how
                        // many ints to read into it.
                        int[] rgb = new int[imgWidth * imgHeight];
                        for (int k = 0; k < length; k++) {
                            rgb[k] = is.readInt();
                        }
                        // Rebuilds the image with alpha processing so stored transparency is kept.
                        photoObject.setImage(Image.createRGBImage(rgb, imgWidth, imgHeight, true));
                        // Keys run 0, 1, 2… in id order, with no gaps even where ids were skipped.
                        records.put(new Integer(counter), photoObject);
                        counter++;
                    } catch (InvalidRecordIDException e) {
                    } catch (Exception e) {
                        // A record that cannot be parsed is logged and skipped; loading continues
                        // with the next id.
                        Logger.logError("EOFException: " + e.toString());
                    }
                }
            }
        } catch (InvalidRecordIDException ignore) {
        } catch (Exception e) {
            Logger.logError(e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bstream != null) {
                    bstream.close();
                }
                if (bais != null) {
                    bais.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
        // Holds whatever records were read before any store-level failure.
        return records;
    }

    /**
     * Deletes records with the given title. Used to delete saved items
     *
     * @param storageId the storage objectId
     * @param title the title of records to delete
     * @return number of records deleted
     */
    public static int deleteRecordsNamed(String storageId, String title) {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        int deleted = 0;
        try {
            rs = RecordStore.openRecordStore(storageId, true);
            // No filter or comparator, so every record is visited in no guaranteed order.
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            int totalRecords = re.numRecords();

            for (int i = 0; i < totalRecords; i++) {
                int recordId = re.nextRecordId();
                byte[] data = rs.getRecord(recordId);
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                // The first UTF string of a record is its title, the field that is compared below.
                String recordTitle = dis.readUTF();
                int recordWidth = dis.readInt();
                int recordHeight = dis.readInt();
                if (recordTitle.equals(title)) {
                    rs.deleteRecord(recordId);
                    deleted++;
                }
            }
        } catch (InvalidRecordIDException ignored) {
        } catch (Exception e) {
            Logger.logError(e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
        // Returns the number of records removed before any failure ended the loop.
        return deleted;
    }

    /**
     * Loads the records of a store (home widgets "~F5", "~M5")
     */
    public final Hashtable get(String storeId) {
        // Delegates straight to loadAllRecords.
        return loadAllRecords(storeId);
    }

    /**
     * Stores an item with its image
     */
    public final void set(String storeId, ActionCallback item) {
        // Saves the item together with its own image.
        saveImageRecord(storeId, item, item.getImage());
    }

    /**
     * Rethrows the given throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write throw rethrow(e) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
