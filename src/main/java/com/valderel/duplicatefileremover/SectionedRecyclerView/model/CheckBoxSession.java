/*
 * Keeps each path's tick state as a boolean in the private "myapp" preferences file, keyed by the
 * path string itself.
 */
package com.valderel.duplicatefileremover.SectionedRecyclerView.model;

import android.content.Context;
import android.content.SharedPreferences;

public class CheckBoxSession {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context ctx;

    public CheckBoxSession(Context ctx) {
        this.ctx = ctx;
        prefs = ctx.getSharedPreferences("myapp", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    public void setCheckedStatus(String name, boolean status_check) {



        editor.putBoolean(name, status_check);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public boolean getCheckedStatus(String name){

        // A path never stored reads as true, so every path starts ticked unless set otherwise.
        return prefs.getBoolean(name,true);
    }


}
