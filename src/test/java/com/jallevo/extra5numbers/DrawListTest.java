package com.jallevo.extra5numbers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DrawListTest extends AppTest {
    static List<String> rows(MainActivityFragment activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.drawList)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    static void answer(String... inputs) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.view.View view = shadowOf(dialog).getView();
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) (view instanceof EditText ? view : ((LinearLayout) view).getChildAt(i))).setText(inputs[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> false, 3);
    }

    MainActivityFragment startServing() throws Exception {
        serve(draw(1, "2026-11-03 19:00", "1,2,3,4,5"), draw(2, "2026-12-15 19:00", "3,17,22,28,31"));
        appSettings().edit().putString("userChoices", "3,17,22").commit();
        MainActivityFragment activity = start();
        await(() -> rows(activity).size() == 2, 40);
        return activity;
    }

    @Test
    public void loadsDrawsFromServerNewestFirst() throws Exception {
        List<String> rows = rows(startServing());
        assertEquals("2   2026-12-15 19:00   3*(2) 17*(1) 22*(1) 28(1) 31(1)   Rang 3", rows.get(0));
        assertEquals("1   2026-11-03 19:00   1(1) 2(1) 3(2) 4(1) 5(1)   ", rows.get(1));
    }
}
