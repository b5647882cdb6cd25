/*
 * Common AppCompatActivity base that declares no members of its own.
 */
package com.ss.common.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

}
