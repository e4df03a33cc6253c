/*
 * Checks the five-slot score table by writing its record directly, dropping the cached store and
 * loading it again, so each test sees what a restart would load. writeRecord and restart share two
 * things with the game: the MIDlet's record store and the store's static singleton field. Every
 * test starts from the empty table that emptyTable writes and loads before it, because the cached
 * instance would otherwise carry the previous test's scores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The score table kept across a restart, and its rules, on the record store the MIDlet opened. */
public class HighScoreStoreTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
    }

    /** Empties the table and its record, as a first run leaves them. */
    @Before
    public void emptyTable() throws Exception {
        // A count of zero with no pairs is an empty table; restart makes the store load it, and
        // the null first name shows the previous test's scores are gone.
        writeRecord(new String[0], new int[0]);
        HighScoreStore store = restart();
        assertNull(store.names[0]);
    }

    /** Drops the singleton so the next getInstance loads the record again, as a restart does. */
    private static HighScoreStore restart() throws Exception {
        // The private static field is cleared through reflection, so getInstance has to build a
        // new store instead of returning the cached one.
        Field instance = HighScoreStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return HighScoreStore.getInstance(midlet);
    }

    private static void writeRecord(String[] names, int[] scores) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record is a count, then one name and one score per entry, the score written as
        // decimal text, both in writeUTF form.
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeUTF(Integer.toString(scores[i]));
        }
        byte[] data = bytes.toByteArray();
        RecordStore rs = RecordStore.openRecordStore("eggnbasket", true);
        // setRecord overwrites record 1 but does not create it, so that record must already exist
        // in the store.
        rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
    }

    private static HighScoreStore fill(int... scores) throws Exception {
        HighScoreStore store = HighScoreStore.getInstance(midlet);
        for (int i = 0; i < scores.length; i++) {
            store.addScore("P" + i, scores[i]);
        }
        return store;
    }

    @Test
    public void tableOfFiveSurvivesARestart() throws Exception {
        HighScoreStore store = fill(500, 900, 100, 700, 300);
        // save(true) writes the table to the record, so the restart below reads it back.
        store.save(true);
        HighScoreStore again = restart();
        assertArrayEquals(new int[] {900, 700, 500, 300, 100}, again.scores);
        // P1 held 900 and P2 held 100, so after sorting they come first and last.
        assertEquals("P1", again.names[0]);
        assertEquals("P2", again.names[4]);
        assertSame(again, HighScoreStore.getInstance(midlet));
    }

    @Test
    public void loadSortsTheStoredTableHighestFirst() throws Exception {
        writeRecord(new String[] {"A", "B", "C"}, new int[] {10, 30, 20});
        HighScoreStore store = restart();
        // Stored as 10, 30, 20, the table is sorted on load to 30, 20, 10; the two unused slots
        // keep a null name and score 0.
        assertArrayEquals(new String[] {"B", "C", "A", null, null}, store.names);
        assertArrayEquals(new int[] {30, 20, 10, 0, 0}, store.scores);
    }

    @Test
    public void fullTableReplacesOnlyItsLowestWithAHigherScore() throws Exception {
        HighScoreStore store = fill(50, 40, 30, 20, 10);
        // 5 is below the lowest score, 10, and the second 10 only equals it, so neither enters.
        store.addScore("LOW", 5);
        store.addScore("SAME", 10);
        assertFalse(contains(store, "LOW"));
        assertFalse(contains(store, "SAME"));
        store.addScore("NEW", 35);
        // 35 takes slot 4, where the lowest was, and the table is not sorted again.
        assertEquals("NEW", store.names[4]);
        assertEquals(35, store.scores[4]);
        assertArrayEquals(new int[] {50, 40, 30, 20, 35}, store.scores);
    }

    @Test
    public void exactDuplicateIsIgnoredWhileTheTableHasRoom() throws Exception {
        HighScoreStore store = fill(100);
        // The same name with the same score is ignored, so slot 1 stays empty; a new score or a
        // new name goes into the next free slot.
        store.addScore("P0", 100);
        assertNull(store.names[1]);
        store.addScore("P0", 200);
        store.addScore("Q", 100);
        assertEquals("P0", store.names[1]);
        assertEquals("Q", store.names[2]);
    }

    @Test
    public void isHighScoreOnAPartAndAFullTable() throws Exception {
        HighScoreStore store = fill(50, 40, 30, 20);
        // With four of the five slots used, even a score of 1 qualifies.
        assertTrue("any score while there is room", store.isHighScore(1));
        store.addScore("P4", 10);
        // Once the table is full with 10 as its lowest, a score must be strictly higher.
        assertFalse(store.isHighScore(10));
        assertTrue(store.isHighScore(11));
        store.addScore("P5", 35);
        // 35 replaced 10 in slot 4, so the lowest is now 20 in slot 3; 25 qualifies because the
        // check compares against the minimum, not the last slot.
        assertTrue("above the lowest, 20, though below the unsorted last slot", store.isHighScore(25));
    }

    private static boolean contains(HighScoreStore store, String name) {
        for (int i = 0; i < 5; i++) {
            // Calling equals on the searched name lets the null empty slots simply fail to match.
            if (name.equals(store.names[i])) {
                return true;
            }
        }
        return false;
    }
}
