/*
 * Builds AboutUsActivity with the resolved title string as the "page_title" extra. Checks that the
 * page shows that title and the body text belonging to it, for both the about-us page and the
 * feedback page.
 */
package com.pellevik.indiascience;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    private static void assertPage(int title, int text) {
        Context context = RuntimeEnvironment.getApplication();
        // The extra holds the text of the title, not its resource id, so the activity chooses the
        // page from the string it receives.
        Intent intent = new Intent(context, AboutUsActivity.class).putExtra("page_title", context.getString(title));
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals(context.getString(title), ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        assertEquals(context.getString(text), ((TextView) activity.findViewById(R.id.page_text)).getText().toString());
    }

    @Test
    public void showsTheAboutUsAndFeedbackPagesByPageTitle() {
        assertPage(R.string.about_us, R.string.about_us_text);
        assertPage(R.string.menu_feedback, R.string.feedback_text);
    }
}
