package com.vellario.android.famy.global;

public class MyFamyActivity extends android.app.Activity {}
