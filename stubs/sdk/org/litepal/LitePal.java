// Stand-in for LitePal's setup (org.litepal.LitePal): keeps the Context its database is opened with.
package org.litepal;

import android.content.Context;

import org.litepal.crud.DataSupport;

public class LitePal {

    /**
     * Opens (or, with a new Context, reopens) the database "litepal.db" used by DataSupport.
     */
    public static void initialize(Context context) {
        // LitePal reads the database name from litepal.xml.
        DataSupport.open(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
