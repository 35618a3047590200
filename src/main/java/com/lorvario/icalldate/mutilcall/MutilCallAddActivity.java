package com.lorvario.icalldate.mutilcall;

import android.app.Activity;

/**
 * Adding members to a running multi-party call. Started for a result with "selectedList"; it
 * answers result code 20 with "addlist".
 */
public class MutilCallAddActivity extends Activity {
}
