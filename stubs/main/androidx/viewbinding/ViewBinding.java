// Stand-in for the androidx view-binding runtime, which no registry here serves (see README).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
