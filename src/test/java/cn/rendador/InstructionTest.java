/*
 * Tests of the instruction screen, which shows a raw text resource and, for some launch types, a
 * checkbox. shows reads the whole raw resource and compares it with the screen's tv_law text after
 * squeezing whitespace on both sides, then checks the checkbox visibility. Opened from the account
 * page, the statement and about pages hide the box; opened with type 1, ticking the box returns
 * result 104 with agree set to true and finishes the screen.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Scanner;

import cn.rendador.activity.InstructionActivity;
import cn.rendador.activity.MainActivity;
import cn.rendador.activity.R;

/** Job 5: the service statement (types 1 and 2) and about (type 3). */
public class InstructionTest extends AppTestCase {

    /** Asserts that the screen shows the words of the raw text, and whether it shows the checkbox. */
    private void shows(Activity screen, int raw, int box) {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token.
        String words = new Scanner(app.getResources().openRawResource(raw), "UTF-8").useDelimiter("\\A").next();
        // Every run of whitespace becomes one space on both sides, so line breaks and indentation
        // in the layout don't affect the comparison.
        assertEquals(words.replaceAll("\\s+", " ").trim(),
                text(screen.getWindow().getDecorView(), R.id.tv_law).replaceAll("\\s+", " ").trim());
        assertEquals(box, screen.findViewById(R.id.box).getVisibility());
    }

    @Test
    public void accountPageOpensTheStatementAndAboutWithoutCheckbox() {
        signIn("tom@school.edu", "汤姆");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.ib_user);
        click(main, R.id.tv_law);
        // Each click opens a new InstructionActivity, taken through follow and checked before the
        // next click.
        shows(follow(main, InstructionActivity.class), R.raw.law, View.GONE);
        click(main, R.id.tv_us);
        shows(follow(main, InstructionActivity.class), R.raw.about, View.GONE);
    }

    @Test
    public void typeOneTickReturnsAgreement() {
        InstructionActivity law = start(InstructionActivity.class,
                new Intent(app, InstructionActivity.class).putExtra("type", 1));
        shows(law, R.raw.law, View.VISIBLE);
        click(law, R.id.box);
        // Ticking the box does the whole exchange: result code 104, agree true in the result
        // intent, and the screen finishing.
        assertEquals(104, shadowOf(law).getResultCode());
        assertTrue(shadowOf(law).getResultIntent().getBooleanExtra("agree", false));
        assertTrue(law.isFinishing());
    }
}
