/*
 * Shows the about screen, turning e-mail addresses in the about text into tappable mailto links
 * before rendering it as HTML.
 */
package uk.co.lanvino.besun;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);

        String simpleString = getString(R.string.about_text);
        String regex = "(\\S+@[a-z]+[.][a-z]+)";
        String updatedString = simpleString.replaceAll(regex, "<a href='mailto:$1'>$1</a>");
        TextView text = findViewById(R.id.about_text);
        text.setText(Html.fromHtml(updatedString));
        // Without this movement method the links render but taps do nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
