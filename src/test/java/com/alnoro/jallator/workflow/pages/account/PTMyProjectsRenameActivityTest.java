/*
 * Tests PTMyProjectsRenameActivity, opened with a project's mode, uuid and current name. Tapping
 * done stores the new name and returns it, and the edit field cuts long names.
 */
package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alnoro.jallator.project.tile.PTProject;
import com.zalrolix.easytiles.ww.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cart.CartManager;

@RunWith(RobolectricTestRunner.class)
public class PTMyProjectsRenameActivityTest {

    private static PTMyProjectsRenameActivity open(String uuid, String name) {
        Intent intent = new Intent().putExtra("BookMode", "InProgress").putExtra("BookUID", uuid).putExtra("BookName", name);
        return Robolectric.buildActivity(PTMyProjectsRenameActivity.class, intent).setup().get();
    }

    @Test
    public void renameSavesTheNameAndReturnsIt() throws Exception {
        PTProject project = new PTProject();
        // The project is saved first, so the uuid passed in names a stored project.
        CartManager.getInstance().saveProject(project);
        PTMyProjectsRenameActivity activity = open(project.uuid, "old");
        ((EditText) activity.findViewById(R.id.rename_edit)).setText("Kitchen wall");
        activity.findViewById(R.id.rename_done).performClick();

        // Result code 1022 and the NewBookName extra carry the name back. The stored project, the
        // only one saved, is renamed too.
        assertEquals(1022, shadowOf(activity).getResultCode());
        assertEquals("Kitchen wall", shadowOf(activity).getResultIntent().getStringExtra("NewBookName"));
        assertEquals("Kitchen wall", CartManager.getInstance().getProjects().get(0).name);
    }

    @Test
    public void longNameIsCutBeforeAnEmojiNotThroughIt() {
        // This test uses only the edit field, so the uuid need not name a stored project.
        EditText edit = open("u1", "old").findViewById(R.id.rename_edit);
        String text = "aaaaaaaaaaaaaaaaaaaaaaa\uD83D\uDE00b";   // 23 letters, an emoji at 23-24, 26 chars
        edit.setText(text);
        edit.setText(text);   // the second change in a row over the limit trims
        assertEquals("aaaaaaaaaaaaaaaaaaaaaaa", edit.getText().toString());

        edit.setText("aaaaaaaaaaaaaaaaaaaaaaaaaa");
        edit.setText("aaaaaaaaaaaaaaaaaaaaaaaaab");
        // The first 26-character text is left alone as the first change over the limit; the next
        // 26-character text is cut to 24.
        assertEquals(24, edit.getText().length());
    }

    @Test
    public void nameIsStillCutAfterItReachedTwentyFiveCharactersTwiceInARow() {
        EditText edit = open("u1", "old").findViewById(R.id.rename_edit);
        edit.setText("Summer holiday in Lisbon");   // 24 characters
        edit.append("s");
        // the last letter typed over: 25 characters a second time
        edit.getText().replace(24, 25, "!");
        assertEquals("Summer holiday in Lisbon!", edit.getText().toString());

        // After two changes at 25 characters, appending five more gives 30, and the text is cut
        // back to its first 24.
        edit.append(" 2024");
        assertEquals("Summer holiday in Lisbon", edit.getText().toString());
    }
}
