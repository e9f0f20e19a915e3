/*
 * Checks the picture store against a fresh database in each test. Picture rows are kept apart by
 * list type, and tag rows by table name. Each test resets the app's singletons first, so the DAO
 * it gets opens a new database instead of reusing an earlier test's rows.
 */
package com.lordavia.doutu.db;

import com.lordavia.doutu.FreshApp;

import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.bean.PicTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PicDaoTest {
    private PicDao dao;

    @Before
    public void freshDao() throws Exception {
        FreshApp.reset();
        dao = PicDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Joins every tag field into one string, so whole rows compare in one assertion and a failure
     * shows which field differs.
     */
    private static String row(PicTag t) {
        return t.getPosition() + "," + t.getTag1() + "," + t.getTag2() + "," + t.getTag3() + ","
                + t.getType() + "," + t.getPath();
    }

    /**
     * Each of the three list types gets one row, and the list types not touched by the delete must
     * still hold exactly that row.
     */
    @Test
    public void picturesAreStoredReadAndDeletedPerListType() {
        for (int type = 0; type < 3; type++) {
            dao.insertPic(new PicBean("/p/" + type + ".png", "n" + type, type % 2), type);
        }
        for (int type = 0; type < 3; type++) {
            List<PicBean> pics = dao.getPics(type);
            assertEquals(1, pics.size());
            assertEquals("/p/" + type + ".png", pics.get(0).getPath());
            assertEquals("n" + type, pics.get(0).getPicName());
            assertEquals(type % 2, pics.get(0).getType());
        }
        // A second row in list 1. The row deleted is whichever getPics(1) returns first, and the
        // test expects /p/x.png to remain, so the earlier row must come first.
        dao.insertPic(new PicBean("/p/x.png", "x", 1), 1);
        int id = dao.getPics(1).get(0).getId();
        dao.deletePic(id, 1);
        List<PicBean> left = dao.getPics(1);
        assertEquals(1, left.size());
        assertEquals("/p/x.png", left.get(0).getPath());
        assertEquals(1, dao.getPics(0).size());
        assertEquals(1, dao.getPics(2).size());
    }

    @Test
    public void tagsAreStoredReadUpdatedAndSearchedPerTable() {
        PicTag a = new PicTag(0, "angry", "red", "circle", 0, "pic/hot/hot1.png");
        PicTag b = new PicTag(1, "love", "pink", "square", 1, "/sd/b.png");
        dao.insertTag("hot", a);
        dao.insertTag("hot", b);
        assertEquals(row(a), row(dao.getTagByPath("hot", a.getPath())));
        assertNull(dao.getTagByPath("cute", a.getPath()));
        assertNull(dao.getTagByPath("hot", "pic/hot/none.png"));
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), dao.getPaths("hot"));
        assertTrue(dao.getPaths("cute").isEmpty());

        // The update is keyed by path. The three tags change, but the expected row keeps position
        // 0 and type 0, so the 7 and 1 passed here are not written.
        dao.updateTag("hot", new PicTag(7, "calm", "blue", "oval", 1, a.getPath()));
        assertEquals("0,calm,blue,oval,0," + a.getPath(), row(dao.getTagByPath("hot", a.getPath())));
        assertEquals(row(b), row(dao.getTagByPath("hot", b.getPath())));

        for (String q : new String[]{"ove", "pin", "squ"}) {
            List<PicTag> found = dao.searchTags("hot", q);
            assertEquals(1, found.size());
            assertEquals(row(b), row(found.get(0)));
        }
        // After the update, a holds calm, blue and oval, so "l" hits both rows and the replaced
        // "angry" hits neither. A search only looks in the table it names.
        assertEquals(2, dao.searchTags("hot", "l").size());
        assertTrue(dao.searchTags("hot", "angry").isEmpty());
        assertTrue(dao.searchTags("cute", "love").isEmpty());
    }
}
