package com.vellario.android.famy.global;

import android.app.Activity;

public class BleDeviceScan extends Activity {}
