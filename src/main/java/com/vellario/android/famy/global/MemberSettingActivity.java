package com.vellario.android.famy.global;

import android.app.Activity;

public class MemberSettingActivity extends Activity {}
