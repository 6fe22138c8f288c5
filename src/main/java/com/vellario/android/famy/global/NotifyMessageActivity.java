package com.vellario.android.famy.global;

public class NotifyMessageActivity extends android.app.Activity {}
