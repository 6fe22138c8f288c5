package com.vellario.android.famy.global;

import android.app.Activity;

public class RoadViewActivity extends Activity {}
