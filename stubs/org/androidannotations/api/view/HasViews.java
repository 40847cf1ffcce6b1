// Stand-in for androidannotations-api 3.x's HasViews: the same interface, with findViewById declared
// generic as API 26+ declares View and Activity's, so the hand-written X_ classes compile against
// android-all 15. Its erasure is the library's, so the two are interchangeable at run time.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
