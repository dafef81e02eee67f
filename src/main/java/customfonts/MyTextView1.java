/*
 * A TextView that only passes its context and attributes on to TextView.
 */
package customfonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView1 extends TextView {

    public MyTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
