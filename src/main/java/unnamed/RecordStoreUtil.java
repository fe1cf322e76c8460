/*
 * keeps one string per named record store, in record 1; both methods open the store, creating it
 * when missing, log any error instead of throwing, and readRecord returns "" for an empty store or
 * on failure
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class RecordStoreUtil
{
  /**
   * a null store is skipped and a close error is logged, not thrown
   */
  public static void closeStore(RecordStore store)
  {
    try
    {
      if (store != null)
        store.closeRecordStore();
    }
    catch (Exception e)
    {
      Logger.logError(e.toString());
    }
  }

  public static String readRecord(String record) {
    RecordStore rs = null;
    String value = "";
    try {
      // true creates the store when missing, so reading an unknown name leaves an empty store
      // behind and returns ""
      rs = RecordStore.openRecordStore(record, true);

      if (rs.getNumRecords() > 0) {
        byte[] recv = rs.getRecord(1);
        if (recv == null)
          value = "";
        else {
          // decoded with the platform default encoding, as writeRecord encodes with getBytes
          value = new String(rs.getRecord(1));
        }

      }

      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      Logger.logError(e.toString());
    }
    return value;
  }

  public static void writeRecord(String record, String text)
  {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(record, true);
      byte[] bytes = text.getBytes();
      if (rs.getNumRecords() > 0) {
        // record 1 is the first record added to a store, so later writes overwrite that one value
        rs.setRecord(1, bytes, 0, bytes.length);
      } else {
        rs.addRecord(bytes, 0, bytes.length);
      }
      rs.closeRecordStore();
    }
    catch (Exception e) {
      Logger.logError(e.toString());
      // rs is still null when opening failed, which closeStore allows
      closeStore(rs);
    }
  }
}
