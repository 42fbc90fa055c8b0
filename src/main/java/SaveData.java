/*
 * Keeps one player's progress and a seven-row score table in an RMS record store named from the
 * nickname. The constructor fills defaults, then reads a record, or writes the defaults as a new
 * record when reading fails. save updates the fields and rewrites record 1 in the same layout.
 * pendingScore is static, so every instance shares it, and it travels at the end of each record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveData {
    public int[] scores = {0, 0};
    public String storeName = "";
    public short stage = 1;
    public short health = 8;
    public short maxHealth = 8;
    /**
     * Row 0 is blank, row 1 holds the latest points and a text read from the record, and rows 2 to
     * 6 are five name and score pairs.
     */
    public String[][] highScores = new String[7][2];
    public int score = 0;
    public static int pendingScore = 0;

    /**
     * The read order here must match the write order below and in save: int score, int best, int
     * last, short health, maxHealth, stage, the row-1 text, five name/score UTF pairs, then int
     * pendingScore.
     */
    public SaveData(String nick) {
        this.storeName = nick;
        RecordStore rs = null;
        this.highScores[0][0] = "";
        this.highScores[0][1] = "";
        this.highScores[1][0] = "0";
        this.highScores[1][1] = "0";
        for (int i = 0; i < 5; i++) {
            this.highScores[i + 2][0] = "Player";
            this.highScores[i + 2][1] = "0";
        }
        System.out.println("SM " + this.highScores[2][1]);
        try {
            // Opening with true creates the store when missing; an empty store makes nextRecordId
            // throw, which sends control to the default write below.
            rs = RecordStore.openRecordStore(this.storeName + "Assassin", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            byte[] data = rs.getRecord(re.nextRecordId());
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            this.score = dis.readInt();
            this.scores[0] = dis.readInt();
            this.scores[1] = dis.readInt();
            this.health = dis.readShort();
            this.maxHealth = dis.readShort();
            this.stage = dis.readShort();
            // Row 1's first cell is rebuilt from the latest points rather than read from the
            // record.
            this.highScores[1][0] = "" + this.scores[1];
            this.highScores[1][1] = dis.readUTF();
            for (int i = 0; i < 5; i++) {
                this.highScores[i + 2][0] = dis.readUTF();
                this.highScores[i + 2][1] = dis.readUTF();
            }
            pendingScore = dis.readInt();
            rs.closeRecordStore();
        } catch (Exception e) {
            // no saved record yet: write the defaults
            try {
                // On a fresh store addRecord yields record id 1, which save overwrites with
                // setRecord(1, ...). If opening the store failed, rs is null and this write ends
                // in the inner catch.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(this.score);
                dos.writeInt(this.scores[0]);
                dos.writeInt(this.scores[1]);
                dos.writeShort(this.health);
                dos.writeShort(this.maxHealth);
                dos.writeShort(this.stage);
                dos.writeUTF(this.highScores[1][1]);
                for (int i = 0; i < 5; i++) {
                    dos.writeUTF(this.highScores[i + 2][0]);
                    dos.writeUTF(this.highScores[i + 2][1]);
                }
                // A 0 is written in place of pendingScore, while the static field keeps its
                // current value.
                dos.writeInt(0);
                dos.flush();
                dos.close();
                byte[] data2 = baos.toByteArray();
                rs.addRecord(data2, 0, data2.length);
            } catch (Exception ex) {
            }
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * scores[0] keeps the highest points and scores[1] the latest; maxHealth is written unchanged.
     * A health or stage outside the short range throws NumberFormatException before the store is
     * opened. table needs 7 rows with non-null strings at [1][1] and [2..6]; otherwise writeUTF
     * throws and nothing is saved.
     */
    public final void save(int score, int points, int health, int stage, String[][] table) {
        // The fields change before the store is opened, so a failed write leaves them ahead of the
        // stored record.
        this.score = score;
        // Example: a best of 500 and points of 300 leave scores[0] at 500 and set scores[1] to
        // 300.
        if (points > this.scores[0]) {
            this.scores[0] = points;
        }
        this.scores[1] = points;
        this.health = Short.parseShort("" + health);
        this.stage = Short.parseShort("" + stage);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(this.storeName + "Assassin", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(this.score);
            dos.writeInt(this.scores[0]);
            dos.writeInt(this.scores[1]);
            dos.writeShort(this.health);
            dos.writeShort(this.maxHealth);
            dos.writeShort(this.stage);
            dos.writeUTF(table[1][1]);
            for (int i = 0; i < 5; i++) {
                dos.writeUTF(table[i + 2][0]);
                dos.writeUTF(table[i + 2][1]);
            }
            dos.writeInt(pendingScore);
            dos.flush();
            dos.close();
            byte[] data = baos.toByteArray();
            // Errors while writing are swallowed, so a failed save is silent.
            rs.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e2) {
                }
            }
        }
    }
}
