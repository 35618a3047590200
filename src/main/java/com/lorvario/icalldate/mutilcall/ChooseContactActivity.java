package com.lorvario.icalldate.mutilcall;

import android.app.Activity;

/**
 * Choosing the members of a multi-party call. It exists minimally here so that the multi-party
 * entry (MutilActivity) and the dial tab build; the multi-party issue fills it.
 */
public class ChooseContactActivity extends Activity {
}
