package kotlinx.android.synthetic;

import android.view.View;
import androidx.fragment.app.Fragment;

/**
 * A fragment's view by id, or null while the fragment has no view: what the synthetic-import plugin
 * gave fragment code (its properties are of platform type, so callers use them with or without ?.).
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
