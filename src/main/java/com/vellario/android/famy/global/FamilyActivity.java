package com.vellario.android.famy.global;

import android.app.Activity;

public class FamilyActivity extends Activity {}
