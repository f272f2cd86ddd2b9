/*
 * Checks that BasicActivity.getToken reads the login saved in the app's token table. It returns
 * null while the table is empty, and after a row is added the username comes from the JSON held in
 * that row's token column.
 */
package com.dradeto.base;

import com.dradeto.AppTestCase;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.v1.db.dao.DbDao;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TokenTest extends AppTestCase {

    @Test
    public void storedLoginIsReadBackAsToken() {
        assertNull(BasicActivity.getToken());
        Map<String, String> row = new HashMap<>();
        row.put("phonenumber", "13800000000");
        row.put("token", "{\"token\":\"abc\",\"username\":\"13800000000\"}");
        DbDao.getInstance(AnnieApplication.getContext()).addInfo(row, "token");
        assertEquals("13800000000", BasicActivity.getToken().getUsername());
    }
}
