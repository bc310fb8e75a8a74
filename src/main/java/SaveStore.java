/*
 * Keeps game data in the record store named by storeName: initRecords fills an empty store with
 * seven records, and loadValue returns the int at the start of record 7, reading past its UTF tag.
 * Each call opens and closes the store itself and reports no failure to its caller, so on a
 * missing store or bad record loadValue returns whatever it read so far, 0 if nothing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {
   private static String storeName = "ZJF";

   public static void initRecords() {
      RecordStore store = null;
      ByteArrayOutputStream buffer = null;
      DataOutputStream out = null;

      try {
         store = RecordStore.openRecordStore(storeName, true);
         // A store that already has records is left as it is, so existing data survives later
         // calls.
         if(store.getNumRecords() == 0) {
            // six zeroed records, then record 7 tagged "MissionBuy"
            int i = 1;

            while(true) {
               if(i >= 7) {
                  buffer = new ByteArrayOutputStream();
                  out = new DataOutputStream(buffer);
                  // Every record starts with a 4-byte int, so record 7 can be read with readInt
                  // before its tag.
                  out.writeInt(0);
                  out.writeUTF("MissionBuy");
                  byte[] record = buffer.toByteArray();
                  store.addRecord(record, 0, record.length);
                  break;
               }

               buffer = new ByteArrayOutputStream();
               out = new DataOutputStream(buffer);
               out.writeInt(0);
               byte[] record = buffer.toByteArray();
               store.addRecord(record, 0, record.length);
               ++i;
            }
         }
      } catch (IOException e) {
         ;
      } catch (RecordStoreException e) {
         ;
      } finally {
         if(out != null) {
            try {
               out.close();
            } catch (IOException e) {
               ;
            }
         }

         if(buffer != null) {
            try {
               buffer.close();
            } catch (IOException e) {
               ;
            }
         }

         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreException e) {
               ;
            }
         }

      }

   }

   public static int loadValue(int slot) {
      RecordStore store = null;
      ByteArrayInputStream input = null;
      DataInputStream data = null;
      int value = 0;

      try {
         // Passing false means no store is created; if the store is missing, the
         // RecordStoreException branch prints a trace and 0 is returned.
         store = RecordStore.openRecordStore(storeName, false);
         byte[] record = store.getRecord(7);
         input = new ByteArrayInputStream(record);
         data = new DataInputStream(input);
         value = data.readInt();
         // If readInt succeeds but readUTF then fails, the int already read is still returned.
         data.readUTF();
      } catch (IOException e) {
         ;
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } finally {
         if(data != null) {
            try {
               data.close();
            } catch (IOException e) {
               ;
            }
         }

         if(input != null) {
            try {
               input.close();
            } catch (IOException e) {
               ;
            }
         }

         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreException e) {
               ;
            }
         }

      }

      return value;
   }
}
