/*
 * Checks the database layer against the shared file target/test-db/demo.db. The handler for
 * fm.db.demo.item, obtained from Commander, inserts, reads, updates, deletes and runs
 * transactions. Criteria, CriteriaCompo and CriteriaGroup turn conditions into SQL WHERE text and
 * LDAP filter text. DatabaseDeployer copies a bundled database to a resolved path. The tests share
 * one file, so each handler test first empties its table, and within a test every count builds on
 * the steps before it.
 */
package com.galrevan.android.framework.database;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.dataobject.DataObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Builds an unsaved row for table item; the first test relies on a new DataObject starting in
     * status NEW.
     */
    private DataObject item(String name, int qty) {
        DataObject item = new DataObject();
        item.setVariable("name", name);
        item.setVariable("qty", qty);
        return item;
    }

    @Test
    public void generatedHandlerReadsWritesAndRunsTransactions() {
        // The database file must exist once the handler has been obtained; the cast is needed
        // because handlerWithName is not typed to DatabaseHandler.
        DatabaseHandler items = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.demo.item");
        assertTrue(new File("target/test-db/demo.db").exists());
        // A null criteria deletes every row, so the counts below start from zero whatever an
        // earlier test left behind.
        items.deleteByCriteria(null);

        DataObject pen = item("pen", 3);
        assertEquals(DataObject.Status.NEW, pen.getStatus());
        assertTrue(items.insertByDataObject(pen));
        // The apostrophe in "it's" must survive quoting both on insert and in the name lookup that
        // follows.
        assertTrue(items.insertByDataObject(item("it's", 5)));
        assertEquals(2, items.getCount(null));

        ArrayList<DataObject> found = items.getDataByCriteria(new Criteria("name", "it's"));
        assertEquals(1, found.size());
        DataObject row = found.get(0);
        // Rows read back are OLD, so inserting this row again updates it in place; the later count
        // of 2 rather than 3 depends on that.
        assertEquals(DataObject.Status.OLD, row.getStatus());
        assertEquals(5, row.getVariable("qty"));

        row.setVariable("qty", 7);
        assertTrue(items.insertByDataObject(row));
        assertEquals(7, items.getDataByPrimaryKey(row.getVariable("id")).getVariable("qty"));

        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("qty", 9);
        assertTrue(items.updateByHashMap(values, new Criteria("name", "pen")));
        // The insert wrote pen's id back into the object, which is why the key lookup works on the
        // original DataObject.
        assertEquals(9, items.getDataByPrimaryKey(pen.getVariable("id")).getVariable("qty"));

        // The rollback drops "lost", so the count stays at 2; end commits "kept", making 3.
        items.begin();
        items.insertByDataObject(item("lost", 1));
        items.rollback();
        assertEquals(2, items.getCount(null));
        items.begin();
        items.insertByDataObject(item("kept", 1));
        items.end();
        assertEquals(3, items.getCount(null));

        // The rows are now pen 9, it's 7 and kept 1: deleting row removes it's, and qty < 5
        // removes kept, so only pen is left for the >= 9 lookup.
        assertTrue(items.deleteByDataObject(row));
        assertTrue(items.deleteByCriteria(new Criteria("qty", 5, "<")));
        assertEquals(1, items.getCount(null));
        assertEquals("pen", items.getDataByCriteria(new Criteria("qty", 9, ">=")).get(0).getVariable("name"));
    }

    @Test
    public void handlerKeepsEveryColumnAndValueAndKeysByText() {
        DatabaseHandler items = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.demo.item");
        items.setTableName("item");
        items.deleteByCriteria(null);
        assertTrue(items.insertByDataObject(item("pen", 3)));
        HashMap<String, Object> values = new HashMap<String, Object>();
        // 5000000000 is beyond int range, and price is a column item() never sets; null criteria
        // makes the update touch every row.
        values.put("qty", 5000000000L);
        values.put("price", 1.5);
        assertTrue(items.updateByHashMap(values, null));
        assertEquals(1, items.getCount(new Criteria("price", 1.5)));
        // The raw query returns the long as the text "5000000000", so the aliased column is
        // compared as a string.
        assertEquals("5000000000", items.invincibleSql("SELECT qty AS total FROM item").get(0).getVariable("total"));

        DatabaseHandler tags = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.demo.tag");
        tags.deleteByCriteria(null);
        // The tag row is written straight through SQLiteDatabase so that a blob can be bound; the
        // handler must hand it back as byte[].
        SQLiteDatabase db = SQLiteDatabase.openDatabase("target/test-db/demo.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO tag VALUES (?, ?)", new Object[] {"it's", new byte[] {1, 2}});
        db.close();
        DataObject tag = tags.getDataByCriteria(null).get(0);
        assertArrayEquals(new byte[] {1, 2}, (byte[]) tag.getVariable("data"));
        // A DataObject with no values deletes nothing and returns false, while the row read back
        // deletes and leaves the table empty.
        assertFalse(tags.deleteByDataObject(new DataObject()));
        assertTrue(tags.deleteByDataObject(tag));
        assertEquals(0, tags.getCount(null));
    }

    @Test
    public void criteriaRenderQuotedClauses() {
        // Values are trimmed and single quotes are doubled, so " it's\n" becomes 'it''s'.
        assertEquals("WHERE `name` = 'it''s'", new Criteria("name", " it's\n").renderWhere());
        // A value wrapped in backticks is kept as a column name, while a value that only starts
        // with one is quoted as text.
        assertEquals("`n` > `other`", new Criteria("n", "`other`", ">").render());
        assertEquals("`n` = 5", new Criteria("n", 5, "=", Criteria.TYPE.SPECIAL).render());
        assertEquals("", new Criteria("n", null).renderWhere());
        // An IN list in parentheses is split on commas, and each item is trimmed and quoted on its
        // own.
        assertEquals("`n` IN ('1','2')", new Criteria("n", "(1,2)", "IN").render());
        assertEquals("`n` IN ('a','it''s')", new Criteria("n", "(a, it's)", "IN").render());
        assertEquals("`n` = '`a''b'", new Criteria("n", "`a'b").render());
        assertEquals("`n` = 'true'", new Criteria("n", true).render());

        CriteriaCompo compo = new CriteriaCompo(new Criteria("a", 1));
        compo.add(new Criteria("b", 2), "OR");
        assertEquals("WHERE ( `a` = '1' OR `b` = '2')", compo.renderWhere());
        assertEquals("", new CriteriaCompo().renderWhere());
        // Criteria with null or blank values are dropped together with their connectors, so only
        // the b clause remains.
        CriteriaCompo blank = new CriteriaCompo(new Criteria("a", null));
        blank.add(new Criteria("b", 2));
        blank.add(new Criteria("c", " "), "OR");
        assertEquals("( `b` = '2')", blank.render());
        assertEquals("", new CriteriaCompo(new Criteria("a", "")).renderWhere());

        // Groups join compos with AND by default and skip a compo that renders to nothing.
        CriteriaGroup group = new CriteriaGroup(compo);
        group.add(new CriteriaCompo(new Criteria("d", null)));
        group.add(new CriteriaCompo(new Criteria("c", 3)));
        assertEquals("( ( `a` = '1' OR `b` = '2') AND ( `c` = '3'))", group.render());
    }

    @Test
    public void criteriaRenderLdap() {
        // In LDAP form ">" is written as ">=", and "!=" becomes a negated equality.
        assertEquals("(n >= 1)", new Criteria("n", 1, ">").renderLdap());
        assertEquals("(!(n = 1))", new Criteria("n", 1, "!=").renderLdap());
        CriteriaCompo compo = new CriteriaCompo(new Criteria("a", 1));
        assertEquals("(a = 1)", compo.renderLdap());
        compo.add(new Criteria("b", 2));
        assertEquals("( & (a = 1) (b = 2) )", compo.renderLdap());
        compo.add(new Criteria("c", 3), "OR");
        // Each added connector wraps everything so far in a new prefix group: a single criterion
        // has no prefix, a second adds "&", and an OR wraps that whole group in "|".
        assertEquals("( | ( & (a = 1) (b = 2) ) (c = 3) )", compo.renderLdap());
        CriteriaGroup group = new CriteriaGroup(new CriteriaCompo(new Criteria("a", 1)));
        group.add(new CriteriaCompo(new Criteria("b", 2)), "AND");
        assertEquals("( & (a = 1) (b = 2) )", group.renderLdap());
    }

    @Test
    public void deployerPathRules() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The {$ExternalStorage} placeholder resolves to the external storage directory, and the
        // returned path must point to a non-empty copy.
        String deployed = DatabaseDeployer.deploy("/demo.db", "{$ExternalStorage}/nhsag/demo.db");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "nhsag/demo.db").toString(), deployed);
        assertTrue(new File(deployed).length() > 0);

        try {
            DatabaseDeployer.deploy("/demo.db", "demo.db");
            fail("a save path without a folder is refused");
        } catch (DatabaseDeployerException e) { }
        try {
            DatabaseDeployer.deploy("/missing.db", "target/test-db/missing.db");
            fail("a database that is not bundled is refused");
        } catch (DatabaseDeployerException e) { }
        // The storage state set here applies only to the remaining call, which must be refused
        // once the card is reported removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try {
            DatabaseDeployer.deploy("/demo.db", "{$ExternalStorage}/other/demo.db");
            fail("a removed card is refused");
        } catch (DatabaseDeployerException e) { }
    }
}
