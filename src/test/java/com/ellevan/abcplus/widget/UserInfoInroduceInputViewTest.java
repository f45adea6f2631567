/*
 * Checks the count/max text that UserInfoInroduceInputView shows in tv_limit_tip, and that text
 * beyond the maximum length is cut off. One test sets android:maxLength to 5 through a built
 * attribute set, and the other builds the view with no attributes and expects DEFAULT_MAX_LENGTH.
 */
package com.ellevan.abcplus.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ellevan.abcplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoInroduceInputViewTest {

    @Test
    public void countsTheTextAndCapsItAtMaxLength() {
        UserInfoInroduceInputView view = new UserInfoInroduceInputView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLength, "5").build());
        TextView counter = view.findViewById(R.id.tv_limit_tip);
        assertEquals("0/5", counter.getText().toString());

        // The two characters count as 2, so the counter reads 2/5.
        view.setText("篮球");
        assertEquals("2/5", counter.getText().toString());
        assertEquals("篮球", view.getInputContent());

        // Setting 8 characters straight on the inner EditText keeps only the first 5, and the
        // counter shows that same cap.
        view.getEtContent().setText("abcdefgh");
        assertEquals("abcde", view.getInputContent());
        assertEquals("5/5", counter.getText().toString());
    }

    @Test
    public void defaultsToFiftyCharacters() {
        UserInfoInroduceInputView view = new UserInfoInroduceInputView(RuntimeEnvironment.getApplication());
        TextView counter = view.findViewById(R.id.tv_limit_tip);
        assertEquals("0/" + UserInfoInroduceInputView.DEFAULT_MAX_LENGTH, counter.getText().toString());
    }
}
