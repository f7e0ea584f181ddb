/*
 * Wraps MIDP RMS stores. The "record" store keeps the save-name list at record 2, and the "game"
 * store keeps one record per slot at slot+1. Writes pad earlier ids with one-byte placeholders so
 * the target id exists, and reads treat any one-byte record as empty. Errors are printed and
 * swallowed, and failed reads return null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

// RMS 记录存储，负责游戏存档的读写。
public final class RecordStorage {

    // 写入记录到指定商店（3参，内部使用）
    private static final void writeRecord(byte[] data, String storeName, int recordId) {
        RecordStore store = null; // 记录商店实例
        try {
            store = RecordStore.openRecordStore(storeName, true); // 打开或创建记录商店
            // RMS ids start at 1 and addRecord takes the next free id, so gaps are filled first.
            // Example: an empty store with recordId 3 gets placeholders at 1 and 2, then data at
            // 3.
            if (store.getNumRecords() < recordId) { // 记录数不够，需要填充
                for (int i = 1; i < recordId; ++i) { // 从第1条开始补
                    byte[] existing = null; // 已存在的记录
                    try {
                        existing = store.getRecord(i); // 读取记录
                    } catch (Exception e) {
                        existing = null; // 读取失败视为不存在
                    }
                    if (existing == null) { // 记录不存在则添加占位
                        store.addRecord(new byte[]{0}, 0, 1); // 添加1字节占位数据
                    }
                }
                store.addRecord(data, 0, data.length); // 添加新记录
            } else {
                // When the store already has enough records, the id is overwritten in place.
                store.setRecord(recordId, data, 0, data.length); // 覆盖已有记录
            }
            store.closeRecordStore(); // 关闭商店
            store = null;
        } catch (Exception e) {
            // On failure, the store is closed if it was opened, and the error is printed.
            try {
                if (store != null) {
                    store.closeRecordStore(); // 出错时也确保关闭
                }
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 从指定商店读取记录（2参，内部使用）
    private static final byte[] readRecord(String storeName, int recordId) {
        Object object = null; // 占位变量
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true); // 打开记录商店
            String[] listed;
            // Returns null early only when listing the stores yields null and the store has too
            // few records. Otherwise a failed getRecord gives null below.
            if ((listed = RecordStore.listRecordStores()) == null && store.getNumRecords() < recordId) {
                return null; // 无存储且记录不足
            }
            byte[] record = null; // 读取结果
            try {
                record = store.getRecord(recordId); // 读取指定记录
            } catch (Exception e) {
                record = null; // 读取失败
            }
            store.closeRecordStore(); // 关闭商店
            if (record == null) {
                return null; // 无记录
            }
            // One-byte records are the padding written by writeRecord, so padded slots read as
            // having no save.
            if (record.length == 1) { // 占位数据视为无存档
                return null;
            }
            return record;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception excc) {
                excc.printStackTrace(); // 打印异常堆栈
            }
            return null;
        }
    }

    // 保存字节数据到指定 ID（1参）
    public final static void saveRecord(byte[] data, int recordId) {
        try {
            writeRecord(data, "record", recordId); // 写入"record"商店
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取指定 ID 的字节数据
    public final static byte[] loadRecord(int recordId) {
        try {
            return readRecord("record", recordId); // 从"record"商店读取
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 加载所有存档名称
    public final static String[] loadSaveNames() {
        byte[] saved;
        String[] namesArray;
        // With no stored list, three default entries are returned.
        if ((saved = RecordStorage.loadRecord(2)) == null) { // 读取存档名称记录
            namesArray = new String[3]; // 默认 3 个空存档
            for (int i = 0; i < namesArray.length; ++i) {
                namesArray[i] = "\u6ca1\u6709\u5b58\u6863"; // "没有存档"
            }
        } else {
            namesArray = ArrayCodec.unpackStrings(saved); // 反序列化存档名列表
        }
        return namesArray;
    }

    // 保存所有存档名称
    public final static void saveSaveNames(String[] names) {
        // The names are packed into bytes and written to record 2 of the "record" store.
        RecordStorage.saveRecord(ArrayCodec.packStrings(names), 2); // 序列化并保存到记录 2
    }

    // 保存游戏数据到指定存档槽
    public final static void saveGame(byte[] data, int slot) {
        try {
            // Slot 0 maps to record 1, since RMS ids start at 1.
            writeRecord(data, "game", slot + 1); // slot+1 为实际记录 ID
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 从指定存档槽加载游戏数据
    public final static byte[] loadGame(int slot) {
        try {
            return readRecord("game", slot + 1); // slot+1 为实际记录 ID
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
