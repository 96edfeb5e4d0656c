package hostapp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * STAND-IN: the host app's quit button that floats over a game; RouterBridge finds the host's
 * context through its first child. A test adds it to a window.
 */
public class QuitGameFloatView extends FrameLayout {

    public QuitGameFloatView(Context hostContext) {
        super(hostContext);
        addView(new View(hostContext));
    }
}
