/*
 * Stand-in for LitePal (an ORM that no registry serves here); the app has no LitePal models, so
 * only initialize is called.
 */
package org.litepal;

import android.content.Context;

public class LitePal {

    public static void initialize(Context context) {
    }
}
