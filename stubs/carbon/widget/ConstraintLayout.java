// Stand-in for the Carbon UI library's ConstraintLayout: a plain androidx ConstraintLayout.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Only the XML constructor exists, and Carbon's own attributes have no effect here, unlike the
 * Carbon layout.
 */
public class ConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
